package com.quatelin.mdcclient.lib.utils.portal.fare;

import android.util.Base64;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;

/**
 * NOTE:
 * Did NOT implement the 'Cloneable' interface.
 */
public class FareInfo {

	// one byte length, two bytes version, then the fields and the checksum
	private static final int TOTAL_BYTE_LENGTH = 83;

	/**
	 * Version 'Major' byte
	 * */
	public static final byte VERSION_MAJOR = 0x01;

	/**
	 * Version 'Minor' byte
	 * */
	public static final byte VERSION_MINOR = 0x00;

	/** stored as an int */
	private char originatorCode;

	/** long */
	private long type;

	/** 2 chars */
	private char[] deviceSerialNumber = new char[2];

	/** Date Time */
	private Date issueDate = new Date(0);

	/** long */
	private long id;

	/** Date Time */
	private Date expirationDate = new Date(0);

	/** long */
	private long userClass;

	/** int */
	private int route;

	/** int */
	private int origin;

	/** int */
	private int destination;

	/** long */
	private long options;

	/**
	 * CRC32 checksum, stored as 4 bytes.
	 */
	private long checksum;

	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * 
	 * @param cap
	 *            The encoded and encrypted base64 capsule
	 * @throws FareInfoChecksumMismatchException
	 *             if the provided checksum does not match the calculated
	 *             checksum.
	 * @throws FareInfoInvalidFormatException
	 *             if the capsule doesn't meet the specifications defined by
	 *             VERSION_MAJOR.VERSION_MINOR
	 * @throws FareInfoBridgeException
	 */
	public void initFareInfoFromBase64EncodedEncryptedBytes(String cap)
			throws FareInfoChecksumMismatchException,
			FareInfoInvalidFormatException, FareInfoBridgeException, Exception {

		initFareInfoFromEncryptedBytes(base64Decode(cap));
	}

	/**
	 * 
	 * @param cap
	 *            The encrypted capsule
	 * @throws FareInfoChecksumMismatchException
	 *             if the provided checksum does not match the calculated
	 *             checksum.
	 * @throws FareInfoInvalidFormatException
	 *             if the capsule doesn't meet the specifications defined by
	 *             VERSION_MAJOR.VERSION_MINOR
	 * @throws FareInfoBridgeException
	 */
	public void initFareInfoFromEncryptedBytes(byte[] cap)
			throws FareInfoChecksumMismatchException,
			FareInfoInvalidFormatException, FareInfoBridgeException, Exception {

		initFareInfoFromRawBytes(decryptBytes(cap));
	}

	/**
	 * 
	 * @param rawBytes
	 *            The unencrypted capsule raw bytes.
	 * @throws FareInfoChecksumMismatchException
	 *             if the provided checksum does not match the calculated
	 *             checksum.
	 * @throws FareInfoInvalidFormatException
	 *             if the capsule doesn't meet the specifications defined by
	 *             VERSION_MAJOR.VERSION_MINOR
	 * @throws Exception
	 */
	public void initFareInfoFromRawBytes(byte[] rawBytes) throws Exception {

		// Make sure we got something.
		if (rawBytes == null) {
			throw new Exception("No data provided.");
		}

		if (rawBytes.length != TOTAL_BYTE_LENGTH) {
			throw new FareInfoInvalidFormatException("received a capsule of "
					+ rawBytes.length + " bytes in length, but "
					+ TOTAL_BYTE_LENGTH + " are required.");
		}

		if (rawBytes[0] != TOTAL_BYTE_LENGTH) {
			throw new FareInfoInvalidFormatException(
					"payment capsule specifies " + rawBytes[0]
							+ " byte length, but " + TOTAL_BYTE_LENGTH
							+ " are required.");
		}

		if (rawBytes[0] != rawBytes.length) {
			throw new FareInfoInvalidFormatException(
					"payment capsule specifies " + rawBytes[0]
							+ " byte length, but the capsule is "
							+ rawBytes.length + " bytes in length.");
		}

		// Check the version.
		int[] i = new int[] { 1 };
		if (rawBytes[i[0]++] != VERSION_MAJOR
				|| rawBytes[i[0]++] != VERSION_MINOR) {
			throw new FareInfoInvalidFormatException("capsule version is '"
					+ rawBytes[1] + "." + rawBytes[2]
					+ "'; this class can only parse version '"
					+ VERSION_MAJOR + "."
					+ VERSION_MINOR + "'");
		}
		
		// OriginatorCode
		originatorCode = (char)byteArrayToInt(rawBytes, i);
		
		// Type
		type = byteArrayToLong(rawBytes, i);
		
		// deviceSerialNumber [0]
		deviceSerialNumber[0] = (char) byteArrayToInt(rawBytes, i);

		// deviceSerialNumber [1]
		deviceSerialNumber[1] = (char) byteArrayToInt(rawBytes, i);

		// issueDate
		issueDate = new Date(byteArrayToLong(rawBytes, i));

		// ID
		id = byteArrayToLong(rawBytes, i);

		// expirationDate
		expirationDate = new Date(byteArrayToLong(rawBytes, i));

		// userClass
		userClass = byteArrayToLong(rawBytes, i);

		// route
		route = byteArrayToInt(rawBytes, i);

		// origin
		origin = byteArrayToInt(rawBytes, i);

		// destination
		destination = byteArrayToInt(rawBytes, i);

		// options
		options = byteArrayToLong(rawBytes, i);

		// checksum
		checksum = fourByteArrayToLong(rawBytes, i);

		// Verify the checkum!
		CRC32 cs = new CRC32();
		cs.update(rawBytes, 0, TOTAL_BYTE_LENGTH - 8);

		if (checksum != cs.getValue()) {
			throw new FareInfoChecksumMismatchException(
					"the provided checksum value was " + checksum
							+ ", but the calculated checksum of the given fields is "
							+ cs.getValue());
		}
	}

	/**
	 * Converts 4 bytes starting at index <code>i[0]</code> to a long using a mask
	 * 
	 * @param rawBytes
	 * @param i
	 * @return
	 */
	private static long fourByteArrayToLong(byte[] rawBytes, int[] i) {
		long value = 0;
		int o = i[0] + 4;

		while (i[0] < o) {
			value = (value << 8) | rawBytes[i[0]] & 0xFFL;
			i[0]++;
		}

		return value;
	}

	/**
	 * 
	 * @return returns a Base64 String of the stuff.
	 * @throws FareInfoBridgeException
	 */
	public String getBase64EncodedEncryptedString()
			throws FareInfoBridgeException {
		return base64Encode(getEncryptedBytes());
	}


	/**
	 * Retrieves the encrypted capsule information as a byte array.
	 * 
	 * @throws FareInfoBridgeException
	 * */
	public byte[] getEncryptedBytes() throws FareInfoBridgeException {
		return encryptBytes(getBytes());
	}

	/**
	 * Retrieves the capsule information as a byte array.
	 * */
	public byte[] getBytes() {

		byte[] b = new byte[TOTAL_BYTE_LENGTH];
		int idx = 0;

		b[idx++] = TOTAL_BYTE_LENGTH;
		b[idx++] = VERSION_MAJOR;
		b[idx++] = VERSION_MINOR;
		
		idx = addIntToByteArray(originatorCode, b, idx);
		idx = addLongToByteArray(type, b, idx);
		idx = addIntToByteArray(((int) deviceSerialNumber[0]), b, idx);
		idx = addIntToByteArray(((int) deviceSerialNumber[1]), b, idx);
		idx = addLongToByteArray(issueDate.getTime(), b, idx);
		idx = addLongToByteArray(id, b, idx);
		idx = addLongToByteArray(expirationDate.getTime(), b, idx);
		idx = addLongToByteArray(userClass, b, idx);
		idx = addIntToByteArray(route, b, idx);
		idx = addIntToByteArray(origin, b, idx);
		idx = addIntToByteArray(destination, b, idx);
		idx = addLongToByteArray(options, b, idx);

		// Add the Checksum.
		CRC32 cs = new CRC32();
		cs.update(b, 0, TOTAL_BYTE_LENGTH - 8);
		checksum = cs.getValue();

		idx = add4BytesLongToByteArray(checksum, b, idx);

		return b;
	}

	/**
	 * Adds an int to a byte array.
	 * 
	 * @param intToAdd
	 * @param byteArray
	 * @param index
	 */
	private static int addIntToByteArray(int intToAdd, byte[] byteArray,
			int index) {
		byte[] tempBytes = intToByteArray(intToAdd);

		byteArray[index++] = tempBytes[0];
		byteArray[index++] = tempBytes[1];
		byteArray[index++] = tempBytes[2];
		byteArray[index++] = tempBytes[3];

		return index;
	}

	/**
	 * adds a Long to a byte array.
	 * 
	 * @param longToAdd
	 * @param byteArray
	 * @param index
	 */
	private static int addLongToByteArray(long longToAdd, byte[] byteArray,
			int index) {
		byte[] tempBytes = longToByteArray(longToAdd);

		byteArray[index++] = tempBytes[0];
		byteArray[index++] = tempBytes[1];
		byteArray[index++] = tempBytes[2];
		byteArray[index++] = tempBytes[3];

		byteArray[index++] = tempBytes[4];
		byteArray[index++] = tempBytes[5];
		byteArray[index++] = tempBytes[6];
		byteArray[index++] = tempBytes[7];

		return index;
	}

	/**
	 * Adds a 4Byte Long to a byte array.
	 * 
	 * @param longToAdd
	 * @param byteArray
	 * @param index
	 */
	private static int add4BytesLongToByteArray(long longToAdd,
			byte[] byteArray, int index) {
		byte[] tempBytes = longToByteArray(longToAdd);

		// skip the first four
		byteArray[index++] = tempBytes[4];
		byteArray[index++] = tempBytes[5];
		byteArray[index++] = tempBytes[6];
		byteArray[index++] = tempBytes[7];

		return index;
	}

	/**
	 * Converts an int into a byte array.
	 * 
	 * @param intToConvert
	 * @return The byte array with an array size of 4.
	 */
	private static byte[] intToByteArray(int intToConvert) {
		return new byte[] { (byte) (intToConvert >>> 24),
				(byte) (intToConvert >>> 16), (byte) (intToConvert >>> 8),
				(byte) intToConvert };
	}

	/**
	 * Converts the given long into a byte array.
	 * 
	 * @param longToConvert
	 * @return A byte array of length 8.
	 */
	private static byte[] longToByteArray(long longToConvert) {
		return new byte[] { (byte) (longToConvert >>> 56),
				(byte) (longToConvert >>> 48), (byte) (longToConvert >>> 40),
				(byte) (longToConvert >>> 32), (byte) (longToConvert >>> 24),
				(byte) (longToConvert >>> 16), (byte) (longToConvert >>> 8),
				(byte) longToConvert };
	}

	/**
	 * Converts 4 Bytes starting at index <code>idx</code> within the given
	 * <code>byteArray</code> to an int.
	 * 
	 * @param byteArray
	 * @param idx
	 * @return
	 */
	private static int byteArrayToInt(byte[] byteArray, int[] idx) {
		int intValue = 0;
		int len = idx[0] + 4;

		while (idx[0] < len) {
			intValue = (intValue << 8) | byteArray[idx[0]] & 0xFF;
			idx[0]++;
		}

		return intValue;
	}

	/**
	 * Converts 8 bytes starting at index <code>idx</code> within the given
	 * <code>byteArray</code> to a long.
	 * 
	 * @param byteArray
	 * @param idx
	 * @return
	 */
	private static long byteArrayToLong(byte[] byteArray, int[] idx) {
		long longValue = 0;
		int len = idx[0] + 8;

		while (idx[0] < len) {
			longValue = (longValue << 8) | byteArray[idx[0]] & 0xFFL;
			idx[0]++;
		}

		return longValue;
	}

	@Override
	public String toString() {
		String s = "{\r\n";
		s += "\toriginatorCode: '" + originatorCode + "',\r\n";
		s += "\ttype: " + type + ",\r\n";
		s += "\tdeviceSerialNumber: '" + new String(deviceSerialNumber)
				+ "',\r\n";
		s += "\tissueDate: '" + sdf.format(issueDate) + "',\r\n";
		s += "\tid: " + id + ",\r\n";
		s += "\texpirationDate: '" + sdf.format(expirationDate) + "',\r\n";
		s += "\tuserClass: " + userClass + ",\r\n";
		s += "\troute: " + route + ",\r\n";
		s += "\torigin: " + origin + ",\r\n";
		s += "\tdestination: " + destination + ",\r\n";
		s += "\toptions: " + options + ",\r\n";
		s += "\tchecksum: " + getChecksum() + "\r\n";
		s += "}";
		return s;
	}

	private static byte[] base64Decode(String base64)
			throws FareInfoBridgeException {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	private static String base64Encode(byte[] bin) throws FareInfoBridgeException {
		return Base64.encodeToString(bin, Base64.DEFAULT);
	}

	private static byte[] encryptBytes(byte[] data) throws FareInfoBridgeException {
		byte[] dataBytes;
		try {
			dataBytes = RSAEncryptionUtil.getInstance().encryptBlocksWithPadding(data, MainAnchorPoint.getAnchor().getConfigData().getPublicKey());
			return dataBytes;
		}
		catch (Exception e) {
			throw new FareInfoBridgeException("Capsule encryption failed", e);
		}
	}

	private static byte[] decryptBytes(byte[] encryptedData) throws FareInfoBridgeException {
		byte[] dataBytes;

		try
		{
			dataBytes = RSAEncryptionUtil.getInstance().decryptDataWithPadding(encryptedData, MainAnchorPoint.getAnchor().getConfigData().getPrivateKey());
			return dataBytes;
		}
		catch (BadPaddingException e)
		{
			throw new FareInfoBridgeException("Capsule decryption failed", e);
		}
	}

	public char getOriginatorCode()
	{
		return originatorCode;
	}

	public void setOriginatorCode(char originatorCode)
	{
		this.originatorCode = originatorCode;
	}

	public long getType()
	{
		return type;
	}

	public void setType(long type)
	{
		this.type = type;
	}

	public char[] getDeviceSerialNumber()
	{
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(char[] deviceSerialNumber)
			throws FareInfoInvalidFormatException {
		if (deviceSerialNumber == null || deviceSerialNumber.length != 2) {
			throw new FareInfoInvalidFormatException(
					"deviceSerialNumber must be exactly 2 chars");
		}

		this.deviceSerialNumber = deviceSerialNumber;
	}

	/**
	 * sets the Issue Date of the ticket.
	 * 
	 * @param issueDate
	 * @throws FareInfoInvalidFormatException
	 */
	public void setIssueDate(Date issueDate)
			throws FareInfoInvalidFormatException {
		if (issueDate == null) {
			throw new FareInfoInvalidFormatException(
					"issueDate must not be null");
		}

		this.issueDate = issueDate;
	}

	/**
	 * gets the Ticket's issuance date.
	 * 
	 * @return
	 */
	public Date getIssueDate()	{
		return issueDate;
	}

	public long getId()	{
		return id;
	}

	public void setId(long id){
		this.id = id;
	}

	public Date getExpirationDate(){
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) throws FareInfoInvalidFormatException	{
		if (expirationDate == null)
		{
			throw new FareInfoInvalidFormatException("expirationDate must not be null");
		}

		this.expirationDate = expirationDate;
	}

	public long getUserClass(){
		return userClass;
	}

	public void setUserClass(long userClass){
		this.userClass = userClass;
	}

	public int getRoute(){
		return route;
	}

	public void setRoute(int route){
		this.route = route;
	}

	public int getOrigin(){
		return origin;
	}

	public void setOrigin(int origin){
		this.origin = origin;
	}

	public int getDestination(){
		return destination;
	}

	public void setDestination(int destination){
		this.destination = destination;
	}

	public long getOptions(){
		return options;
	}

	public void setOptions(long options){
		this.options = options;
	}

	public long getChecksum(){
		getBytes();

		return checksum;
	}
}
