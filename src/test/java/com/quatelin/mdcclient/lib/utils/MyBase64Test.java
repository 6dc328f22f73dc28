package com.quatelin.mdcclient.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.quatelin.mdcclient.SandboxRunner;

/** The admin password check reads the server's salt and SHA-1 hash through MyBase64. */
@RunWith(SandboxRunner.class)
public class MyBase64Test {

    @Test
    public void decodesWhatStandardBase64EncodesForEveryPaddingLength() {
        for (int n = 22; n <= 24; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 37 - 100);
            String text = Base64.getEncoder().encodeToString(data);
            assertArrayEquals(data, MyBase64.decode(text));
            assertEquals(text, MyBase64.encode(data).trim());
        }
    }
}
