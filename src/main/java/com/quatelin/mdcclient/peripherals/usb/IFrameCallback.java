package com.quatelin.mdcclient.peripherals.usb;

import java.nio.ByteBuffer;

/**
 * Receives the preview frames of a UVCCamera, in the pixel format given to setFrameCallback.
 */
public interface IFrameCallback
{
	void onFrame(ByteBuffer frame);
}
