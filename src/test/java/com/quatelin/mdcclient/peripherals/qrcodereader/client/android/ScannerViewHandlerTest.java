/*
 * Drives the QR scanner end to end under Robolectric. The app is started and a camera selected,
 * then the surface's creation callbacks run so that its camera can be read. A QR code is painted
 * into a blank preview frame, and that frame goes through the shadow camera's preview callback.
 * The test passes once a dialog is showing.
 */
package com.quatelin.mdcclient.peripherals.qrcodereader.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quatelin.mdcclient.SandboxRunner;
import com.quatelin.mdcclient.StartFixture;
import com.quatelin.mdcclient.peripherals.qrcodereader.InternalCameraSurface;
import com.quatelin.mdcclient.peripherals.qrcodereader.QRScanViewHandler;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera the scanner selects (no USB camera: the internal one) hands its preview frames (NV21,
 * luminance plane first) through ScannerViewHandler.decode, which shows a dialog on a hit.
 */
@RunWith(SandboxRunner.class)
public class ScannerViewHandlerTest {

    @Test
    public void aQrCodeBeforeTheSelectedCameraIsDecodedAndTheResultShown() throws Exception {
        StartFixture.start();
        QRScanViewHandler.getInstance().selectCamera();
        InternalCameraSurface surface = QRScanViewHandler.getInstance().getInternalCameraSurface();
        // Android creates the surface of the attached view
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(surface.getHolder());
        // The camera is read from the surface's private field, after the callbacks above have run.
        Field open = InternalCameraSurface.class.getDeclaredField("mCamera");
        open.setAccessible(true);
        Camera camera = (Camera) open.get(surface);

        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("RMPAY-TICKET-42", BarcodeFormat.QR_CODE, 200, 200);
        // An NV21 frame holds width*height luminance bytes plus half as many chroma bytes: a 640
        // by 480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so the luminance plane is white around the code.
        Arrays.fill(frame, (byte) 255);
        // The code goes into the top-left 200 by 200 corner of the luminance plane, stepping rows
        // by the preview width. Dark modules become 0 and light ones 255.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        // The decode may end on another thread, so the test waits for the dialog rather than
        // asserting at once.
        StartFixture.waitFor("the scanner's result dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
