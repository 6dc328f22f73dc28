package com.quatelin.mdcclient.framework.listitem;

/**
 * Base of the configuration list items (break types, canned messages, reasons, payment types,
 * prompts): a key, its text and flags. Subclasses fill the fields.
 */
public abstract class AbstractListItem
{
    protected int key;
    protected String value;
    protected int flags;

    public int getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public int getFlags()
    {
        return flags;
    }

    /**
     * The item's fields joined by '\u0007', as sent in list messages.
     */
    public abstract String toProtocolString();
}
