/*
 * A single shared instance places a camera-scanning overlay on top of the LWUIT activity's decor
 * view. It uses one reused FrameLayout that holds either the internal or a USB camera surface,
 * with a ScannerView above it. Each add or remove is posted to the UI thread, and the calling
 * thread then waits on lock until the created flag reaches the expected value. selectCamera opens
 * the internal camera directly when no UVC devices are listed. Otherwise it shows a spinner dialog
 * to choose a camera. QRMode is read from the prompt configuration when the instance is built.
 */
package com.quatelin.mdcclient.peripherals.qrcodereader;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItem;
import com.quatelin.mdcclient.lib.objects.prompts.PromptItemPickPay;
import com.quatelin.mdcclient.peripherals.qrcodereader.client.android.ScannerView;
import com.quatelin.mdcclient.peripherals.usb.ExternalCameraSurface;
import com.quatelin.mdcclient.peripherals.usb.UsbMonitor;
import com.sun.lwuit.Display;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.ArrayList;

public class QRScanViewHandler {

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static QRScanViewHandler INSTANCE;
    private InternalCameraSurface mCameraSurface;
    private ExternalCameraSurface mExternalCameraSurface;
    private Activity mActivity;
    private ViewGroup mDecorView;
    private ScannerView mScannerView;
    private FrameLayout fl;
    /**
     * Set to true once an overlay is added and to false once it is removed. It is written under
     * lock on the UI thread, and callers wait on lock for it to change.
     */
    private boolean created = false;
    private Dialog dialog;
    private View mPopup;
    private Spinner mSpinner;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private ArrayList<String> spinnerArray;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private TextView mTextView;
    private ArrayList<UsbDevice> deviceList;
    /**
     * A spinner position. 0 is the internal camera, and any other value n refers to deviceList
     * entry n-1.
     */
    private int selected;
    private boolean QRMode = false;
    /**
     * Monitor used for both the created handoff and its notifyAll calls.
     */
    public final Object lock = new Object();



    /**
     * Takes whichever activity LWUITActivity.currentActivity holds at the first getInstance call.
     * The FrameLayout built here is reused for every add and remove.
     */
    private QRScanViewHandler() {
        mActivity = LWUITActivity.currentActivity;
        mDecorView = (ViewGroup) mActivity.getWindow().getDecorView();
        fl = new FrameLayout(mActivity);
        checkQRMode();
    }

    /**
     * Only ever sets QRMode to true, never back to false. A null prompt list leaves it unchanged.
     */
    public void checkQRMode() {
        PromptsListItem[] promptsList = MainAnchorPoint.getAnchor().getConfigData().getPromptsList();
        if (promptsList != null) {
            for (PromptsListItem item : promptsList) {
                PromptItem curItem = PromptItem.createPromptItem(item);
                // The cast relies on createPromptItem returning a PromptItemPickPay for items
                // whose flags equal 10.
                if (item.getFlags() == 10) {
                    if (((PromptItemPickPay) curItem).getOptions() == 1) {
                        QRMode = true;
                        Log.e("QRScanViewHandler", "qr mode enabled");
                    }
                }
            }
        }
    }

    public static QRScanViewHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QRScanViewHandler();
        }
        return INSTANCE;
    }

    public ViewGroup getDecorView() {
        return mDecorView;
    }

    public ExternalCameraSurface getExternalCameraSurface() {
        return mExternalCameraSurface;
    }

    public InternalCameraSurface getInternalCameraSurface() {
        return mCameraSurface;
    }

    public ScannerView getScannerView() {
        return mScannerView;
    }

    /**
     * Blocks the caller until the UI thread has built the overlay. When called on the UI thread,
     * runOnUiThread runs the runnable at once, so the wait ends immediately.
     */
    public void addExternalCameraSurface(final UsbDevice device, final UsbDeviceConnection connection) {
        RMLogger.getInstance().f(this, "calling on on UiThread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When an overlay already exists, nothing is added. created is then already true,
                // so the caller's wait loop exits at once.
                if (!isCreated()) {
                    mDecorView.addView(fl);
                    mScannerView = new ScannerView(mActivity);
                    mExternalCameraSurface = new ExternalCameraSurface(mActivity, device, connection);
                    fl.addView(mExternalCameraSurface);
                    fl.addView(mScannerView);
                    mScannerView.bringToFront();
                    // The flag is set and notified under lock so a waiting caller sees the new
                    // value when it wakes.
                    synchronized (lock) {
                        created = true;
                        lock.notifyAll();
                    }
                }
            }

            ;
        });
        // The while loop re-checks the flag after each wake-up. Interruptions are only logged, and
        // the loop keeps waiting.
        synchronized (lock) {
            while (!isCreated()) {
                try {
                    lock.wait();
                } catch (Exception e) {
                    Log.e("QRScanViewHandler","external camera addition " + e.toString());
                }
            }
        }
    }

    /**
     * Same handoff as addExternalCameraSurface, but built around InternalCameraSurface, which
     * opens the camera itself once its surface exists.
     */
    public void addInternalCameraSurface() {
        RMLogger.getInstance().f(this, "calling on on UiThread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isCreated()) {
                    mDecorView.addView(fl);
                    mScannerView = new ScannerView(mActivity);
                    mCameraSurface = new InternalCameraSurface(mActivity);
                    fl.addView(mCameraSurface);
                    fl.addView(mScannerView);
                    mScannerView.bringToFront();
                }
                // Unlike the external variant, this sets the flag even when the overlay already
                // existed, so the caller's wait always ends.
                synchronized (lock) {
                    created = true;
                    lock.notifyAll();
                }
            }

            ;
        });

        //notify() can get called before wait() for the same pattern
        //fix with lock object

        synchronized (lock) {
            while (!isCreated()) {
                try {
                    lock.wait();
                } catch (Exception e) {
                    Log.e("QRScanViewHandler","add loop broken: " + e.toString());
                }
            }
        }

    }

    /**
     * Removes whichever surface is present, checking the external one first, then clears the flag.
     * The caller waits until the flag is false. If neither surface exists, only the flag is
     * cleared.
     */
    public void removeViews() {
        RMLogger.getInstance().f(this.getClass(), "calling removeViews() on on UiThread");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mExternalCameraSurface != null) {
                    fl.removeView(mExternalCameraSurface);
                    fl.removeView(mScannerView);
                    mDecorView.removeView(fl);
                    mExternalCameraSurface = null;
                    mScannerView = null;
                } else if (mCameraSurface != null) {
                    fl.removeView(mCameraSurface);
                    fl.removeView(mScannerView);
                    mDecorView.removeView(fl);
                    mCameraSurface = null;
                    mScannerView = null;
                    created = false;
                }
                synchronized (lock) {
                    created = false;
                    lock.notifyAll();
                }
            }
        });
        //notify() can get called before wait() for the same pattern
        //fix with lock object
        synchronized (lock) {
            while (isCreated()) {
                try {
                    lock.wait();
                } catch (Exception e) {
                    Log.e("QRScanViewHandler","remove loop broken: " + e.toString());
                }
            }
        }
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * With no UVC devices, this goes straight to the blocking internal-camera path. Otherwise it
     * only posts the dialog to the UI thread and returns without waiting.
     */
    public void selectCamera() {
        deviceList = UsbMonitor.getInstance().getUVCDevices();
        if (deviceList.isEmpty()) {
            addInternalCameraSurface();
        } else {
            RMLogger.getInstance().f(this.getClass(), "calling selectCamera on on UiThread");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    spinnerArray = new ArrayList<String>();
                    // The internal camera is entry 0, so each USB device's spinner position is its
                    // deviceList index plus one.
                    spinnerArray.add("Internal Camera");
                    for (UsbDevice device : deviceList) {
                        spinnerArray.add("USB: " + device.getDeviceName());
                    }
                    dialog = new Dialog(mActivity, R.style.CustomDialog);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mPopup = View.inflate(mActivity, R.layout.spinner_base, null);
                    mSpinner = (Spinner) mPopup.findViewById(R.id.spinner);
                    // The spinner width is set to 75% of the LWUIT display width.
                    mSpinner.setLayoutParams(new LinearLayout.LayoutParams((int)(Display.getInstance().getDisplayWidth() * 0.75), LinearLayout.LayoutParams.WRAP_CONTENT));

                    spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, spinnerArray);
                    mSpinner.setAdapter(spinnerArrayAdapter);
                    mTextView = (TextView) mPopup.findViewById(R.id.spinner_title);
                    mTextView.setText("Select Camera to Open:");
                    mTextView.setTextSize(40);
                    mButton1 = (Button) mPopup.findViewById(R.id.spinner_button1);
                    mButton1.setText("Cancel");
                    mButton1.setTextSize(20);
                    mButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    mButton2 = (Button) mPopup.findViewById(R.id.spinner_button2);
                    mButton2.setText("Refresh");
                    mButton2.setTextSize(20);
                    // Replaces deviceList along with the spinner entries, so the Ok handler's
                    // index maps onto the refreshed list. The spinner's selection resets with the
                    // new adapter.
                    mButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deviceList = UsbMonitor.getInstance().getUVCDevices();
                            spinnerArray = new ArrayList<String>();
                            spinnerArray.add("Internal Camera");
                            for (UsbDevice device : deviceList) {
                                spinnerArray.add("USB: " + device.getDeviceName());
                            }
                            spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, spinnerArray);
                            mSpinner.setAdapter(spinnerArrayAdapter);

                        }
                    });
                    mButton3 = (Button) mPopup.findViewById(R.id.spinner_button3);
                    mButton3.setText("Ok");
                    mButton3.setTextSize(20);
                    mButton3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position 0 adds the internal overlay. Any other position asks
                            // UsbMonitor for permission to open deviceList entry position-1.
                            selected = mSpinner.getSelectedItemPosition();
                            if (selected == 0) {
                                addInternalCameraSurface();
                            } else {
                                UsbMonitor.getInstance().requestPermissionAndOpen(deviceList.get(selected - 1));
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(mPopup);
                    dialog.show();
                    // Cancel, Ok, Back and touching outside the dialog all end here. The listener
                    // detaches the inflated popup and drops the dialog and button references, so
                    // the next selectCamera call inflates fresh views.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            ((ViewGroup)mPopup.getParent()).removeView(mPopup);
                            mPopup = null;
                            dialog = null;
                            mButton1 = null;
                            mButton2 = null;
                            mButton3 = null;
                            dialog = null;
                        }
                    });
                }
            });
        }

    }

    public boolean isQRMode() {
        return QRMode;
    }


}
