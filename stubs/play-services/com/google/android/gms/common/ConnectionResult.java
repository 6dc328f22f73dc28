// Stand-in for Google Play services: com.google.android.gms.common.ConnectionResult (outcome of a connection).
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int m_errorCode;

	public ConnectionResult(int errorCode)
	{
		m_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}
}
