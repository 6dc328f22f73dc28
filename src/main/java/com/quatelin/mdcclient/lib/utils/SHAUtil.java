package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.debug.RMLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class: SHAUtil
 * 
 * Utility for performing SHA1 hash on passed bytes. This version is not synchronized which 
 * means that it may not be threadsafe.
 * 
 */
public class SHAUtil
{
  private static SHAUtil m_Instance        = null;
  private MessageDigest  m_MessageDigest;
  private RMLogger       m_RMLogger;

  /**
   * getInstance - get an instance of this class
   * @return SHAUtil
   */
  public static SHAUtil getInstance()
  {
    if (m_Instance == null)
    {
      m_Instance = new SHAUtil();
    }
    return m_Instance;

  }

  /* private constructor */
  private SHAUtil()
  {
    try
    {
      m_MessageDigest = MessageDigest.getInstance("SHA-1");
      m_RMLogger = RMLogger.getInstance();
    }
    catch (NoSuchAlgorithmException e)
    {
      if ((m_RMLogger.getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
        m_RMLogger.log(this, "No Such Algorithm\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
    }
  }

  /**
   * hash (byte[] dataBytes) - perform hash on passed bytes
   * @param dataBytes - byte array
   * @return byte[]
   */
  public byte[] hash(byte[] dataBytes) throws UnsupportedEncodingException
  {

    return m_MessageDigest.digest(dataBytes);
  }
  
}
