package com.quatelin.mdcclient.lib.utils;

/**
 * A class to provide methods to compute the CRC32 checksum of data.
 */

public class CRC32
{
   static private Object oLock = new Object();
   static private int[] crc_table = make_crc_table();
   /**
    * Builds the 256-entry table for the reflected CRC-32 polynomial, with one entry per possible
    * low byte of the running value.
    */
   private static int[] make_crc_table()
   {
      int c;
      int[] crc_table = new int[256];
      for (int n = 0; n < 256; n++)
      {
         c = n;
         for (int k = 8; --k >= 0;)
         {
            if ((c & 1) != 0)
            {
               c = 0xedb88320 ^ (c >>> 1);
            }
            else
            {
               c = c >>> 1;
            }
         }
         crc_table[n] = c;
      }
      return crc_table;
   }

   /**
    * Calculate the CRC32 checksum by starting at a defined offset in the data
    * for a defined length, and then converting this value into a long.
    * 
    * @param data
    *           -- The data to used to calculate the CRC32 checksum.
    * @param off
    *           -- The offset in the data at which to begin calculating.
    * @param len
    *           -- The length into 'data' from 'off' to calculate.
    * @return the CRC32 checksum as an unsigned 32-bit value
    */
   public static long calculateCRC32(byte[] data, int off, int len)
   {
      synchronized (oLock)
      {
         // Starts from all ones and inverts at the end. A len of 0 gives 0, and "123456789" gives
         // cbf43926.
         int crc = 0xffffffff;

         for (--len; len >= 0; --len)
         {
            crc = (crc >>> 8) ^ crc_table[(data[off++] ^ crc) & 0xff];
         }

         // Masking to 32 bits keeps the result non-negative as a long.
         return (~crc & 0xffffffffL);
      }
   }

   public static long calculateCRC32(byte[] data)
   {
      return calculateCRC32(data, 0, data.length);
   }

   public static long calculateCRC32(String s)
   {
      // Uses the platform default charset, so non-ASCII text can checksum differently between
      // devices.
      byte[] data = s.getBytes();
      return calculateCRC32(data, 0, data.length);
   }

   public static String getCRC32HexString(String s)
   {
      String result;

      long crc32 = calculateCRC32(s);
      // Leading zeros are dropped, so a checksum of 0x0000abcd becomes "abcd". Use the padded
      // variant for a fixed width.
      result = Long.toString(crc32, 16);

      return result;
   }

   public static String getCRC32HexString(byte[] data)
   {
      String result;

      long crc32 = calculateCRC32(data);
      result = Long.toString(crc32, 16);

      return result;
   }

   public static String getCRC32PaddedHexString(byte[] data)
   {
      String result;

      long crc32 = calculateCRC32(data);
      result = UsefulTools.convertLongToPaddedHexString(crc32);

      return result;
   }
}
