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
      m_Cipher = Cipher.getInstance("DES/ECB/NoPadding");
    }
    catch (NoSuchAlgorithmException e)
    {
      if ((RMLogger.getInstance().getLogFlags() & 8L) != 0)
        RMLogger.getInstance().log(this, "No Such Algorithm\n" + UsefulTools.getExceptionStackTrace(e), 8L);
    }
    catch (NoSuchPaddingException e)
    {
      if ((RMLogger.getInstance().getLogFlags() & 8L) != 0)
        RMLogger.getInstance().log(this, "No Such Padding\n" + UsefulTools.getExceptionStackTrace(e), 8L);
    }
  }

public byte[] encrypt(byte[] inputBytes)
{
  if ((RMLogger.getInstance().getLogFlags() & 0x100L) != 0)
    RMLogger.getInstance().log(this, "encrypt - Provider is: " + m_Cipher.getProvider().getInfo(), 0x100L);
  return null;
  
 }    
  
  
}
