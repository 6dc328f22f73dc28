package com.quatelin.mdcclient.lib.utils;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;

import java.io.UnsupportedEncodingException;

/**
 * Calculates and checks the CRC used in the RMP.
 * 
 * The algorithm is CRC-16/X-25: polynomial 0x1021, initial value 0xFFFF,
 * reflected input and output, final XOR value 0xFFFF.
 *
 */

public class RMP_CRC
{
	// S(x) = X16 + X12 + X5 + 1
	private static final int POLYNOMIAL = 0x1021;	// 0001 0000 0010 0001
	private static final int TOPBIT = 0x8000;		// 1000 0000 0000 0000

	private static final int INITIAL_REMAINDER = 0xFFFF;
	/**
	 * Residue left when the base CRC runs over data followed by its own CRC, low byte first,
	 * before the final XOR.
	 */
	private static final int CRC_VALID = 0xF0B8; 

	private final int[] m_crcTable;

	public RMP_CRC()
	{
		// Table-driven form of the most-significant-bit-first division. The bit reversals in
		// computeBaseCRC make the result match the reflected CRC-16/X-25.
		this.m_crcTable = new int[256]; // 256 possible byte values

		// Fill in the table of all possible byte values
		for (int b = 0; b < 256; ++b)
		{
			int remainder = b << 8;

			// Run through the polynomial division using XOR
			for (int j = 8; j > 0; --j)
			{
				if ((remainder & TOPBIT) == 0)
				{
					remainder <<= 1;
				}
				else
				{
					remainder = (remainder << 1) ^ POLYNOMIAL;
				}
			}

			// Bits shifted above bit 15 never feed back into the TOPBIT test, so masking once here
			// is enough. For b = 1, the eighth shift gives 0x10000 ^ 0x1021, and the entry is
			// 0x1021.
			this.m_crcTable[b] = remainder & 0xFFFF; // Only get the lowest two bytes
		}
	}

	/**
	 * Calculate the CRC based on the inputBytes string.
	 * @param input to calculate the CRC for.
	 * @return CRC as an int of the two byte CRC.
	 * @throws UnsupportedEncodingException 
	 */
	public int calc(String input) throws UnsupportedEncodingException
	{
		final byte[] inputStringBytes = input.getBytes(MainAnchorPoint.getCharset());
		int crc = computeBaseCRC(inputStringBytes);		
		// validate compares the result before this XOR, against CRC_VALID.
		return crc ^ 0xFFFF; // Final XOR with 0xFFFF
	}


	/**
	 * Use the known valid CRC to determine if the inputString passes the CRC.
	 * 
	 * @param inputString to check for CRC.
	 * @param crc CRC of the message. Contained as the last two bytes.
	 * @return true if the CRC validates.
	 */
	public boolean validate(String inputString, int crc)
	{
		// Tack on the crc from the original data as the last two bytes
		final byte[] inputStringBytes;
		try
		{
			inputStringBytes = inputString.getBytes(MainAnchorPoint.getCharset());
		}
		catch (UnsupportedEncodingException e)
		{
			return false;
		}
		final int length = inputStringBytes.length;
		final byte[] byteString = new byte[length + 2];
		System.arraycopy(inputStringBytes, 0, byteString, 0, length);
		// Order matters: low byte first, then high byte. Swapping them never yields CRC_VALID.
		byteString[length] = (byte) (crc & 0x00FF);
		byteString[length + 1] = (byte) ((crc >>> 8) & 0x00FF);

		return computeBaseCRC(byteString) == CRC_VALID;
	}

	private int computeBaseCRC(byte[] inputBytes)
	{
		int remainder = INITIAL_REMAINDER;

		// Go through each byte for the string
		for (int i = 0; i < inputBytes.length; i++)
		{
			// reverse8BitByte can return a negative byte that sign-extends, so the index is masked
			// to 0..255 below.
			final int data = reverse8BitByte(inputBytes[i]) ^ (remainder >>> 8);
			remainder = (remainder << 8) ^ m_crcTable[data & 0xFF];

			// Only work with the lowest two bytes, not an int
			remainder = remainder & 0xFFFF; 
		}

		return reverse16BitInt(remainder);
	}

	private int reverse16BitInt(int input) {
		// Allocate an integer to store the value in
		int reversed = 0;

		// Check each bit of the value starting at the right
		for (int i = 0; i < 16; i++) {
			// If the value's current least significant bit is set...
			if ((input & 1) != 0) {
				// ...set the value's current moving left-shifted bit as well
				reversed = reversed | (1 << (15 - i));
				// Constrain result to 2^16;
				reversed = reversed & 0xFFFF;
			}
			// Shift the the data over one right, throwing away its least significant bit
			input = input >>> 1;
		}

		return reversed;
	}

	private byte reverse8BitByte(byte b) {
		// Allocate an integer to store the value in
		byte reversed = 0;

		// Check each bit of the value starting at the right
		for (int i = 0; i < 8; i++) {
			// If the value's current least significant bit is set...
			if ((b & 1) != 0) {
				// ...set the value's current moving left-shifted bit as well
				reversed = (byte) ((reversed | (1 << (7 - i))) & 0x00FF);
			}
			// Shift the the data over one right, throwing away its least significant bit
			b = (byte) (b >>> 1);
		}

		return reversed;
	}
}
