package com.quatelin.mdcclient.lib.utils;

/**
 * Implements Base64 algorithm for encoding and decoding byte arrays from/to string representations.
 */
public class MyBase64
{
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * The table is indexed by character code. Characters outside the alphabet, including '=', read
     * as 0, and codes of 128 or more exceed the table.
     */
    private static int[]  toInt = new int[128];

    static {
        for(int i=0; i< ALPHABET.length; i++){
            toInt[ALPHABET[i]]= i;
        }
    }

    /**
     * Translates the specified byte array into Base64 string.
     *
     * @param  data the byte array (not null)
     * @return the translated Base64 string (not null)
     */
    public static String encode(byte[] data){
        int len = data.length;
        // Every 3 bytes become 4 characters, rounding up: 4 bytes give 8 characters, and empty
        // input gives "".
        char[] out = new char[((len + 2) / 3) * 4];

        for (int i = 0, index = 0; i < len; i += 3, index += 4) {
            byte b0 = data[i];
            byte b1 = (i + 1) < len ? data[i + 1] : 0;
            byte b2 = (i + 2) < len ? data[i + 2] : 0;

            out[index + 0] = ALPHABET[(b0 >> 2) & 0x3F];
            // The & 0xFF before the shift keeps a negative byte from sign-extending, and & 0x3F
            // keeps only the 6-bit group.
            out[index + 1] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & 0x3F];
            out[index + 2] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & 0x3F];
            out[index + 3] = ALPHABET[b2 & 0x3F];
        }

        // padding for incomplete final group
        int rest = len % 3;
        // The last group was encoded from zero bytes, and those positions become '='. A single
        // byte 'M' gives "TQ==".
        if (rest == 1) {
            out[out.length - 1] = '=';
            out[out.length - 2] = '=';
        } else if (rest == 2) {
            out[out.length - 1] = '=';
        }

        return new String(out);
    }

    /**
     * Translates the Base64 string into byte arrays.
     *
     * @param  s the Base64 string (not null)
     * @return the decoded Base64 out (not null)
     */
    public static byte[] decode(String s){

        int numEquals = s.endsWith("==") ?2:s.endsWith("=")?1:0;
        // Input must be a multiple of 4 characters with no line breaks. For example, "TQ==" gives
        // 4*3/4 - 2 = 1 byte.
        byte[] out = new byte[s.length()*3/4-numEquals];

        for(int j=0, i=0;i< s.length();j+=3, i+=4){

            int val, val1, val2, val3;

            val= toInt[s.charAt(i)];
            val1 = toInt[s.charAt(i+1)];
            out[j]=(byte)((val<<2 | val1>>4) & 0xFF);

            // These breaks stop before writing bytes that come only from padding.
            if(j+1>= out.length) break;

            val2 = toInt[s.charAt(i+2)];
            out[j+1]=(byte)((val1<<4 | val2>>2) & 0xFF);

            if(j+2>= out.length) break;

            val3 = toInt[s.charAt(i+3)];
            out[j+2]=(byte)((val2<<6 | val3) & 0xFF);
        }

        return out;
    }

} // MyBase64
