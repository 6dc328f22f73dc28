/*
 * Keeps one lazily created shared instance that wraps a DES cipher in ECB mode with no padding.
 * getInstance builds it on the first call and returns that same object afterwards. A missing
 * algorithm or padding during construction is logged at error level rather than thrown, which
 * leaves the cipher unset.
 */
package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/*
 * Class: TripleDESEncryptionUtil
 * 
 * Encryption Utilities
 */
public class TripleDESEncryptionUtil
{
  
  private Cipher              m_Cipher;
    
  /* Static TripleDESEncryptionUtil object */
  private static TripleDESEncryptionUtil  myInstance                = null;

  /*
   * getInstance - Small wrapper around private constructor
   */
  public static TripleDESEncryptionUtil getInstance()
  {
    if (myInstance == null)
      myInstance = new TripleDESEncryptionUtil();
    
    return myInstance;
    
  }
  
  /*
   * private constructor - creates object and cipher
   */
  private TripleDESEncryptionUtil()
  {
    try
    {
      MainAnchorPoint.getAnchor();
      // With NoPadding, any input given to this cipher must be a whole multiple of the 8-byte DES
      // block size.
      m_Cipher = Cipher.getInstance("DES/ECB/NoPadding");
    }
    catch (NoSuchAlgorithmException e)
    {
      // The error flag is tested first, so the stack trace is formatted only when error logging is
      // enabled.
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
        RMLogger.getInstance().log(this, "No Such Algorithm\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
    }
    catch (NoSuchPaddingException e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
        RMLogger.getInstance().log(this, "No Such Padding\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
    }
  }

public byte[] encrypt(byte[] inputBytes)
{
  // This flag test keeps the provider lookup and the string building out of the call unless flow
  // logging is on.
  if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
    RMLogger.getInstance().log(this, "encrypt - Provider is: " + m_Cipher.getProvider().getInfo(), RMLogger.DEBUG_CAT_FLOW);
  return null;
  
 }    
  
  
}
