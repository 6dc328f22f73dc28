/*
 * Checked exception for client errors, created either bare or with a message that getMessage later
 * returns.
 */
package com.quatelin.mdcclient.lib.objects;

public class RMMobileClientException
        extends Exception
{
    private static final long serialVersionUID = -2766343165630181834L;

    public RMMobileClientException()
    {
        super();
    }

    public RMMobileClientException(String sMsg)
    {
        super(sMsg);
    }
}
