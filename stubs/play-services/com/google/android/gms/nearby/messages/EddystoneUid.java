// Stand-in for Google Play services: com.google.android.gms.nearby.messages.EddystoneUid (the id of an
// Eddystone-UID beacon: namespace and instance).
package com.google.android.gms.nearby.messages;

public class EddystoneUid
{
	private final String m_hex;

	private EddystoneUid(String hex)
	{
		m_hex = hex;
	}

	/** @throws IllegalArgumentException when message is not an Eddystone-UID sighting */
	public static EddystoneUid from(Message message)
	{
		if (!Message.MESSAGE_TYPE_EDDYSTONE_UID.equals(message.getType()) || message.getContent().length != 16)
			throw new IllegalArgumentException("Not an Eddystone-UID message: " + message.getType());
		return new EddystoneUid(hex(message.getContent()));
	}

	/** The 6 byte instance in hex. */
	public String getInstance()
	{
		return m_hex.substring(20);
	}

	static String hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}
}
