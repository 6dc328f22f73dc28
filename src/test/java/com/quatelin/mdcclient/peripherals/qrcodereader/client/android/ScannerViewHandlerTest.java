package com.quatelin.mdcclient.peripherals.qrcodereader.client.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quatelin.mdcclient.SandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Camera preview frames (YUV, luminance plane first) go through ScannerViewHandler.decode. */
@RunWith(SandboxRunner.class)
public class ScannerViewHandlerTest {

    private static final int W = 320, H = 240;

    @Test
    public void aFrameHoldingAQrCodeIsDecodedAndTheResultShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScannerViewHandler handler = new ScannerViewHandler(activity);

        handler.decode(new byte[W * H * 3 / 2], W, H);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        BitMatrix code = new QRCodeWriter().encode("RMPAY-TICKET-42", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                frame[y * W + x] = (byte) (x < 200 && y < 200 && code.get(x, y) ? 0 : 255);
        handler.decode(frame, W, H);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
