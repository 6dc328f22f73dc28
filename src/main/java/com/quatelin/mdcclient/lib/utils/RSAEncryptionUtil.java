package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*
 * Class: RSAEncryptionUtil
 * 
 * Encryption Utilities (RSA Support for now)
 */
public class RSAEncryptionUtil {
  
  private Cipher              m_Cipher;
  
  /**
   * List of all blocks sizes
   * Block size with no padding (including 11 bytes) and with padding (the same as the 
   * key size which is 128 bytes)
   */
  /** 
   * TODO -- We actually need to use calculated chunk size - because the key size is dependent 
   * on the particular public key that was used to encrypt the payload. So for the first pass, 
   * let's use 1024 bit keys (128 byte chunks) 
   */
  public static final int     RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING = 117 /* RSA 1024 bit key */;
  /* This is actually the encrypted block size for 1024 bit keys */
  public static final int     RSA_BLOCK_SIZE_WITH_PADDING     = 128 /* RSA 1024 bit key */;
  public static final int     RSA_BLOCK_SIZE                  = 128 /* RSA 1024 bit key */;

  public static final String  ENCRYPTION_ALGORITHM            = "RSA";
  /* Static RSAEncrytionUtil object */
  public static RSAEncryptionUtil  myInstance;
  public static PublicKey     PUBLIC_KEY;
  public static PrivateKey    PRIVATE_KEY;

  /*
   * getInstance - Small wrapper around private constructor
   */
  public static RSAEncryptionUtil getInstance()
  {
    if (myInstance == null)
      myInstance = new RSAEncryptionUtil();
    
    return myInstance;
    
  }
  
  /*
   * private constructor - creates object and cipher
   */
  private RSAEncryptionUtil()
  {
    try
    {
      MainAnchorPoint.getAnchor();
      Security.addProvider(new BouncyCastleProvider());
      m_Cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM + "/None/PKCS1Padding", "BC");
    }
    catch (NoSuchAlgorithmException e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
      RMLogger.getInstance().log(this, "private constructor - NoSuchAlgorithmException: " + e.getMessage()
          + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
    }
    catch (NoSuchPaddingException e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "private constructor - NoSuchPaddingException: " + e.getMessage()
            + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
    }
    catch (Exception e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "private constructor - NoSuchProviderException: " + e.getMessage()
            + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
    } 

  }
  
  /*
   * encryt(byte[] inputBytes, PublicKey key) - straightforward encryption using 
   * passed key.
   */
  synchronized public byte[] encrypt(byte[] inputBytes, PublicKey key) throws Exception
  {
    byte[] encryptedBytes = null;
    
    try
    {
      
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "encrypt - Provider is: " + m_Cipher.getProvider().getInfo(), RMLogger.DEBUG_CAT_DEV_ONLY);

      m_Cipher.init(Cipher.ENCRYPT_MODE, key);
      encryptedBytes = m_Cipher.doFinal(inputBytes);
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "encrypt - original bytes: " + inputBytes.toString() + "  encrypted bytes: " + encryptedBytes.toString(), RMLogger.DEBUG_CAT_DEV_ONLY);
    }
    catch (Exception e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "encrypt - exception: " + e.getMessage()
            + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
    }
    
    return encryptedBytes;
  }
  
  /*
   * decryt(byte[] messageBytes, PrivateKey key) - straightforward decryption using 
   * passed key.
   */
  synchronized public byte[] decrypt(byte[] messageBytes, PrivateKey key) throws Exception
  {
    byte[] decryptedBytes;
    
    try
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
        RMLogger.getInstance().log(this, "decrypt - Start Decryption", RMLogger.DEBUG_CAT_DEV_ONLY);

      m_Cipher.init(Cipher.DECRYPT_MODE, key);
      decryptedBytes = m_Cipher.doFinal(messageBytes);
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
        RMLogger.getInstance().log(this, "decrypt - decrypted text is: " + decryptedBytes, RMLogger.DEBUG_CAT_DEV_ONLY);
    }
    catch (Exception e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "decrypt - exception: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
      throw e; 
    }
    
    return decryptedBytes;
  }
  
  /*
   * decryt(String messageText) - does decryption with private key
   * and decodes it into a string
   */
  synchronized public String decrypt(String messageText, PrivateKey privateKey) throws Exception
  {
    String decryptedText = "";

    try
    {
      final byte[] decryptedBytes = decrypt(MyBase64.decode(messageText), privateKey);
      decryptedText = new String(decryptedBytes, "UTF8");
      
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
        RMLogger.getInstance().log(this, "Decrypted text length is: " + decryptedText.length(), RMLogger.DEBUG_CAT_DEV_ONLY);
      
    }
    catch (Exception e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "decrypt string - exception: " + e.getMessage()
            + "\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
    } 

    return decryptedText;
  }
  
  /*
   * generateKey() - straightforward 1024 bit RSA key pair generator.
   */
  public static KeyPair generateKey() throws NoSuchAlgorithmException
  {
    
    final KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ENCRYPTION_ALGORITHM);
    keyPairGen.initialize(1024);
    final KeyPair keyPair = keyPairGen.generateKeyPair();
    
    return keyPair;
  }

  /*
   * getPrivateKeyFromString(String keyString) - just converts a 
   * Base64 encoded string to a PrivateKey object
   */
  public static PrivateKey getPrivateKeyFromString(String keyString) throws Exception
  {
    final KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM);
    final EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(MyBase64.decode(keyString));
    final PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
    
    return privateKey;
  }

  /*
   * getPublicKeyFromString(String keyString) - just converts a 
   * Base64 encoded string to a PublicKey object
   */
  public static PublicKey getPublicKeyFromString(String keyString) throws Exception
  {
    final KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM);
    final EncodedKeySpec keySpec = new X509EncodedKeySpec(MyBase64.decode(keyString));
    final PublicKey publicKey = keyFactory.generatePublic(keySpec);
    
    return publicKey;
  }

  /*
   * encryptBlocksWithPadding(byte[] inputData, PublicKey key)
   * - Encryption with padding - allows you to send large packets of 
   * data for encryption. Input data is encrypted in chunks of
   * RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING bytes, each giving one encrypted
   * block of RSA_BLOCK_SIZE_WITH_PADDING bytes, and the encrypted blocks
   * come back joined into a single array.
   * 
   * For 1024 bit encryption (using 128 byte blocks) - this means we can 
   * send up to 117 bytes of data in each separate block.
   */
  synchronized public byte[] encryptBlocksWithPadding(byte[] inputData, PublicKey key)
  {
    byte[] encryptedData = null;
    
    if ((inputData == null) || (inputData.length < 1))
      return inputData;
    
    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
      RMLogger.getInstance().log(this, "encryptBlocksWithPadding - data.length: " + inputData.length, RMLogger.DEBUG_CAT_DEV_ONLY);
    
    try
    {
      if (inputData.length > RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING)
      {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "data.length > RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING", RMLogger.DEBUG_CAT_DEV_ONLY);
      
        /* Figure out how much memory we need for the data by dividing the incoming
         * data size by RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING 
         */
        int quotient = inputData.length / RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING;
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "quotient: " + quotient, RMLogger.DEBUG_CAT_DEV_ONLY);
        if (quotient > 0)
        {
          int remainder = inputData.length % RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING;
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          {
            RMLogger.getInstance().log(this, "remainder: " + remainder, RMLogger.DEBUG_CAT_DEV_ONLY);
            RMLogger.getInstance().log(this, "encryptBlocksWithPadding - data.length: " + inputData.length + "  quotient: " + quotient + "  remainder: " + remainder, RMLogger.DEBUG_CAT_DEV_ONLY);
          }
          if (remainder > 0)
          {
            /* There is a leftover of less than RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING bytes so
             * we add another RSA block for that remaining data
             */
            quotient++;
          }
        }
        else
        {
          /* data.length < RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING 
           * so just allocate one block of memory for the data */
          quotient++;
        }
        /* Create byte array large enough to hold all blocks */
        encryptedData = new byte[quotient * RSA_BLOCK_SIZE_WITH_PADDING];
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "encryptBlocksWithPadding - encryptedData.length: " + encryptedData.length, RMLogger.DEBUG_CAT_DEV_ONLY);

        /* 
         * Now for each of the data blocks, we'll take up to 
         * RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING bytes at a time for 
         * that block and encrypt it, appending the output to our 
         * byte array. A shorter last block is filled up with zeros
         * to the full block size before it is encrypted.
         */
        for (int i = 0; i < quotient; i++)
        {
          byte[] incomingDataBlock = new byte[RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING];
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "i*RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING: " + i*RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING, RMLogger.DEBUG_CAT_DEV_ONLY);
          System.arraycopy(inputData, (i * RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING) /* start pos */, incomingDataBlock, 0, (inputData.length - (i * RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING) > RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING ? RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING : inputData.length - (i * RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING)) /* length */);
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "encryptBlocksWithPadding - i: " + i + " blockData.length: " + incomingDataBlock.length, RMLogger.DEBUG_CAT_DEV_ONLY);
          byte[] encryptedBlock = encrypt(incomingDataBlock, key);
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "encryptBlocksWithPadding - encryptedBlock.length: " + encryptedBlock.length, RMLogger.DEBUG_CAT_DEV_ONLY);
          
          System.arraycopy(encryptedBlock /*src*/, 0 /*start position*/, encryptedData /*dest*/, i * RSA_BLOCK_SIZE_WITH_PADDING, encryptedBlock.length);
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "encryptBlocksWithPadding - encryptedData.length: " + encryptedData.length, RMLogger.DEBUG_CAT_DEV_ONLY);

        }
      }
      else
      {
        encryptedData = encrypt(inputData, key);
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "encryptBlocksWithPadding - toEncryptData < RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING - encryptedData.length: " + encryptedData.length, RMLogger.DEBUG_CAT_DEV_ONLY);
      }
    }
    catch (Exception e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
        RMLogger.getInstance().log(this, "encryptBlocksWithPadding - exception: " + e.getMessage() + "\n" +                                                                                 UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_DEV_ONLY);
    }

    
    return encryptedData;
  }
  
  /*
   * decryptDataWithPadding(byte[] inputData, PrivateKey key)
   * - Reverses encryptBlocksWithPadding by splitting the input into
   * blocks of RSA_BLOCK_SIZE_WITH_PADDING bytes, decrypting each
   * block and assembling each block's output.
   */
  synchronized public byte[] decryptDataWithPadding(byte[] inputData, PrivateKey key) throws BadPaddingException
  {
    byte[] decryptedData = null;
    
    if ((inputData == null) || (inputData.length < 1))
      return inputData;
    
    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
      RMLogger.getInstance().log(this, "decryptDataWithPadding - data.length: " + inputData.length, RMLogger.DEBUG_CAT_DEV_ONLY);
    
    try
    {
      if (inputData.length > (RSA_BLOCK_SIZE_WITH_PADDING))
      {
        /* Figure out how many blocks there are by dividing the incoming
         * data size by RSA_BLOCK_SIZE_WITH_PADDING
         */
        int quotient = inputData.length / RSA_BLOCK_SIZE_WITH_PADDING;
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "encryptBlocksWithPadding - data.length: " + inputData.length + "  quotient: " + quotient, RMLogger.DEBUG_CAT_DEV_ONLY);
        
        /* Allocate space for all blocks but the last one; the array
         * is grown below when a block does not fit.
         */
        decryptedData = new byte[(quotient-1) * RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING];
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "encryptBlocksWithPadding - data.length: " + inputData.length + "  quotient: " + quotient, RMLogger.DEBUG_CAT_DEV_ONLY);
        
        int desStartingPos = 0;
        
        for (int i = 0; i < quotient; i++)
        {
          byte[] incomingDataBlock = new byte[RSA_BLOCK_SIZE_WITH_PADDING];
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "encryptBlocksWithPadding - data.length: " + inputData.length + "  quotient: " + quotient, RMLogger.DEBUG_CAT_DEV_ONLY);
          System.arraycopy(inputData, (i * RSA_BLOCK_SIZE_WITH_PADDING) /* start pos */, incomingDataBlock, 0, incomingDataBlock.length /* length */);
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "decryptDataWithPadding - i: " + i + " blockData.length: " + incomingDataBlock.length, RMLogger.DEBUG_CAT_DEV_ONLY);
          byte[] encryptedBlock = decrypt(incomingDataBlock, key);
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "decryptDataWithPadding - decryptedBlock.length: " + encryptedBlock.length, RMLogger.DEBUG_CAT_DEV_ONLY);
          
          if (desStartingPos < decryptedData.length)
          {
            System.arraycopy(encryptedBlock /*src*/, 0 /*start position*/, decryptedData /*dest*/, desStartingPos, encryptedBlock.length);
          }
          else
          {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
              RMLogger.getInstance().log(this, "Need to increase Array size....", RMLogger.DEBUG_CAT_DEV_ONLY);

            byte[] tempArray = new byte[encryptedBlock.length + desStartingPos];
            System.arraycopy(decryptedData /*src*/, 0 /*start position*/, tempArray /*dest*/, 0, decryptedData.length);
            decryptedData = tempArray;
            
            System.arraycopy(encryptedBlock /*src*/, 0 /*start position*/, decryptedData /*dest*/, desStartingPos, encryptedBlock.length);
          }
          
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "decryptDataWithPadding - dectyptedData.length: " + decryptedData.length, RMLogger.DEBUG_CAT_DEV_ONLY);
          
          desStartingPos += encryptedBlock.length;
          if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "desStartingPos: " + desStartingPos, RMLogger.DEBUG_CAT_DEV_ONLY);
        }
      }
      else
      {
        decryptedData = decrypt(inputData, key);
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
          RMLogger.getInstance().log(this, "decryptDataWithPadding - toDecryptData < RSA_DATA_BLOCK_SIZE_WITHOUT_PADDING - encryptedData.length: " + decryptedData.length, RMLogger.DEBUG_CAT_DEV_ONLY);

      }
    }
    catch (BadPaddingException e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "decryptDataWithPadding - bad padding exception: " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);
      throw e;
    }
    catch (Exception e)
    {
      if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
        RMLogger.getInstance().log(this, "decryptDataWithPadding - exception: " + e.getMessage() + "\n" +                                                                                 UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);
    }

    
    return decryptedData;
  }

  /*
   * encryptDoFinal - Performs encryption on passed byte array as a single block
   */
  synchronized public byte[] encryptDoFinal(byte[] inputData)
  {
    byte[] encryptedData = null;
    
    if ((inputData == null) || (inputData.length < 1))
      return inputData;
    
    if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
      RMLogger.getInstance().log(this, "encryptBlocksWithPadding - data.length: " + inputData.length, RMLogger.DEBUG_CAT_DEV_ONLY);
    
      try
      {

      encryptedData = m_Cipher.doFinal(inputData);

      }
      catch (IllegalBlockSizeException e)
      {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
            RMLogger.getInstance().log(this, "Invalid block size\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
      }
      catch (BadPaddingException e)
      {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0)
            RMLogger.getInstance().log(this, "Bad Padding\n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
      }
    
    return encryptedData;
  }
  
}
