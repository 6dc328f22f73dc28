/*
 * Shows the device's built-in camera preview in the bottom-right quarter of the window and passes
 * each preview frame to a PreviewCallback sized to the chosen resolution. The SurfaceHolder
 * callbacks drive the camera's lifetime. When the surface is created, the camera is opened, a
 * preview size is picked and reported to the shared ScannerView, the preview is started, and an
 * orientation listener is enabled. When the surface is destroyed, the listener is disabled and the
 * camera is released. The rotation field is shared with the listener and records whether the
 * preview is currently flipped by 180 degrees.
 */
package com.quatelin.mdcclient.peripherals.qrcodereader;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quatelin.mdcclient.peripherals.qrcodereader.client.android.camera.PreviewCallback;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class InternalCameraSurface extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder surfaceHolder;
    private Point largestSize;
    private Iterator<Camera.Size> iterator;
    private Camera mCamera;
    private PreviewCallback mPreviewCallback;
    private List<Camera.Size> previewSizes;
    /**
     * 0 means the preview is drawn at 0 degrees and 1 means it is drawn at 180; only the
     * orientation listener changes it.
     */
    private int rotation = 0;
    private Activity mActivity;
    private OrientationEventListener mOrientationListener;

    public InternalCameraSurface(Activity context) {
        super(context);
        mActivity = context;
        // Half the display width and half its height, anchored bottom-right, so the preview fills
        // the bottom-right quarter of the parent FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((mActivity.getWindowManager().getDefaultDisplay().getWidth() / 2), (mActivity.getWindowManager().getDefaultDisplay().getHeight() / 2), Gravity.BOTTOM | Gravity.RIGHT);
        this.setLayoutParams(params);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setEnabled(true);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setZOrderMediaOverlay(true);
        this.setWillNotCacheDrawing(false);
        this.setScrollContainer(true);
        surfaceHolder = this.getHolder();
        // Once registered, the surfaceCreated and surfaceDestroyed callbacks below open and
        // release the camera.
        surfaceHolder.addCallback(this);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.e("CameraViewSurface", "cameraview changed");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = Camera.open();
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        } else {
            previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            iterator = previewSizes.iterator();
            largestSize = new Point();
            // Keeps a size only if its height is at most 720 and both its width and height are at
            // least the best so far. For 1920x1080, 1280x720 and 640x480, this keeps 1280x720. A
            // size that is wider but shorter than the current best is skipped, so the result can
            // depend on list order. If no size qualifies, the result stays 0x0.
            while (iterator.hasNext()) {
                Camera.Size current = iterator.next();
                int tempX = current.width;
                int tempY = current.height;
                Log.e("CameraSurface","camera size: " + tempX + "x" + tempY);
                if (tempY <= 720 && tempX >= largestSize.x && tempY >= largestSize.y) {
                    largestSize.x = tempX;
                    largestSize.y = tempY;
                }
            }
            Log.e("CameraSurface", "largest camera size: " + largestSize.x + "x" + largestSize.y);

            // If setParameters fails, the error is only logged, yet the callback and the scanner
            // view below are still given largestSize.
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(largestSize.x, largestSize.y);
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CameraSurface", "failed to set parameters: " + e.toString());
            }

            mPreviewCallback = new PreviewCallback(largestSize.x, largestSize.y);
            // Relies on QRScanViewHandler having created its ScannerView before this surface was
            // added.
            QRScanViewHandler.getInstance().getScannerView().setCameraResolution(largestSize.x, largestSize.y);
            mCamera.startPreview();
            Log.e("ScannerView", "preview resolution: " + mCamera.getParameters().getPreviewSize().width + "x" + mCamera.getParameters().getPreviewSize().height);
            mCamera.setPreviewCallback(mPreviewCallback);
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException ioe) {
                Log.e("CameraSurface", ioe.toString());
            }
            OrientationEventListener listener = new OrientationEventListener(LWUITActivity.currentActivity, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (mCamera == null) {
                        return;
                    }
                    // Keeps only the screen-size bits of screenLayout, so it can be compared with
                    // SCREENLAYOUT_SIZE_LARGE.
                    int screenSize = (LWUITActivity.currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                    if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        // Large or bigger screens
                        if (orientation > 150 && orientation < 210) {
                            if (rotation == 0) {
                                rotation = 1;
                                mCamera.stopPreview();
                                mCamera.setDisplayOrientation(180);
                                mCamera.startPreview();
                            }
                        } else if (orientation > 330 || orientation < 30) {
                            if (rotation == 1) {
                                rotation = 0;
                                mCamera.stopPreview();
                                mCamera.setDisplayOrientation(0);
                                mCamera.startPreview();
                            }
                        }
                    } else {
                        // Smaller screens
                        if (orientation > 60 && orientation < 120) {
                            if (rotation == 0) {
                                rotation = 1;
                                mCamera.stopPreview();
                                mCamera.setDisplayOrientation(180);
                                mCamera.startPreview();
                            }
                        } else if (orientation > 240 && orientation < 300) {
                            if (rotation == 1) {
                                rotation = 0;
                                mCamera.stopPreview();
                                mCamera.setDisplayOrientation(0);
                                mCamera.startPreview();
                            }
                        }
                    }
                }
            };
            mOrientationListener = listener;
            // If the sensors cannot report orientation, the listener is never enabled and the
            // preview stays at 0 degrees.
            if (listener.canDetectOrientation()) {
                listener.enable();
            }
            Log.e("CameraViewSurface", "cameraview created");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The listener is disabled first so it cannot call into a camera that is being released;
        // it also returns early once mCamera is null.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        if (mCamera != null) {
            // The frame callback is cleared before the preview stops and the camera is released,
            // so no frame reaches PreviewCallback after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        Log.e("CameraViewSurface", "cameraview destroyed");
    }

    public boolean isOpaque() {
        return true;
    }

}
