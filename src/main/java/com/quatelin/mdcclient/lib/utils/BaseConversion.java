package com.quatelin.mdcclient.lib.utils;

import java.util.Arrays;

public class BaseConversion {

/**
 * Convert a given byte array (assumes to contain a number represented as ASCII encoded string) and returns the associated long value
 *
 * @param hex a byte array such as { '2','c', '4', 'e' }
 * @return the long value corresponding to a byte array that represents an
 *         encoded number
 */
public static long hexToLong(byte[] hex) {
    long lval = 0;
    // Sixteen hex digits are eight bytes, the full width of a long.
    if (hex.length > 16)
        throw new IllegalArgumentException(
                "Byte array too long (max 16 elements)" );
    // Digits are read in pairs, most significant first, so an even length is expected. After every
    // pair except the last the value shifts left 8 bits. For example, {'2','c','4','e'} gives
    // 0x2c, then 0x2c00 | 0x4e = 11342.
    for (int i = 0; i < hex.length;) {
        byte b1 = (byte) ((hex[i] & 0xFF) - '0');
        // Only lowercase letters pass: 'a' gives 97 - 48 = 49, minus 39 = 10, while 'A' gives -22
        // and is rejected.
        if (b1 > 9)
            b1 -= 39;
        if (b1 < 0 || b1 > 0x0F)
            throw new IllegalArgumentException( "Illegal hex value: "
                    + hex[i] );
        b1 = (byte) (b1 << 4);
        i++;
        byte b0 = (byte) ((hex[i] & 0xFF) - '0');
        if (b0 > 9)
            b0 -= 39;
        if (b0 < 0 || b0 > 0x0F)
            throw new IllegalArgumentException( "Illegal hex value: "
                    + hex[i] );
        long turn = ((long) ((b1 & 0xF0) | (b0 & 0x0F))) & 0xFF;
        lval |= turn;
        i++;
        if (i < hex.length)
            lval <<= 8;
    }
    return lval;
}


/**
 * Convert a given long value to its hexadecimal representation as an ASCII encoded byte array
 *
 * @param val  a long number such as 11342
 * @return A 16 byte array of lowercase hex digits, most significant first, such as { '0', ..., '2','c', '4', 'e' }
 */
public static byte[] longToHex(long val) {
    long v = val;
    byte[] hex = new byte[16];
    Arrays.fill(hex, (byte) 0x00);
    // Each pass writes two digits from the top byte, since i also advances in the body, then
    // shifts the next byte up. Eight passes cover all 64 bits, so leading zeros are kept and
    // hexToLong reads the result back to the same long.
    for (int i = 0; i < hex.length; i++) {
      byte b = (byte)((v&0xFF00000000000000L)>>56);
      byte b0 = (byte)(b & 0x0F);
      byte b1 = (byte)((b >> 4) & 0x0F);
      // Ten plus 39 plus '0' is 97, or 'a', so letters come out lowercase, as hexToLong requires.
      if ( b1 > 9 )
         b1 += 39;
      b1 += '0';  // ascii char value of byte
      if ( b0 > 9 )
         b0 += 39;
      b0 += '0';  // ascii char value of byte
      hex[i] = (byte)(b1&0xff);
      i++;
      hex[i] = (byte)(b0&0xff);
      v=v<<8;
    }
    return hex;
}


/**
 * Convert a given string (could be comprised of ASCII chars) to a representative hexadecimal code in a string i.e. AA BB.
 *
 * Even parity logic is implemented: if the number of bit positions set to 1 in a character is odd,
 * the high bit (128) is added so that the total number of set bits becomes even.
 *
 * @param str the string to convert
 * @return hexadecimal representation of the string, each character followed by a space
 */
public static String stringToHex(String str) {
    StringBuffer hexBuffer = new StringBuffer();
    for( int i=0 ; i<str.length() ; i++)
    {
        int n = (int)str.charAt(i);

        String binary = new String(Integer.toBinaryString(str.charAt(i)));
        int ones = 0;

        for( int bi=0 ; bi<binary.length() ; bi++)
        {
            char cc = binary.charAt(bi);
            if (cc == '1')
                ones++;
        }

        // For example, 'C' (0x43) has three set bits and becomes 0xc3, while 'A' (0x41) has two
        // and stays 0x41.
        if ( (ones%2) > 0 )
            n += 128;

        // Digits are not zero padded: newline (0x0a, two set bits) gives "a". An empty string
        // returns "".
        String m = Integer.toHexString(n);
        hexBuffer.append(m+" ");
    }
    return hexBuffer.toString();
}

} // BaseConversion
