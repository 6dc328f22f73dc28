package com.quatelin.mdcclient.peripherals.qrcodereader.common.reedsolomon;

/**
 * Thrown when an exception occurs during Reed-Solomon decoding.
 */
@SuppressWarnings("serial")
public final class ReedSolomonException extends Exception {

  /**
   * The message is the only detail kept; no cause is chained.
   */
  public ReedSolomonException(String message) {
    super(message);
  }

}
