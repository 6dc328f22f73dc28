package com.quatelin.mdcclient.framework.listitem;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.rms.RMSPersistableDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PaymentTypeListItem
    extends AbstractListItem implements RMSPersistableDO
{

    private String subtype = "";

    public static final String ULTIMATE_PASS = "*";

    protected String[] attrs;

    public final static int MULTIPASS_MASK = 0x0f00;
    public final static int ACCOUNT_MASK = 0xf000;

    public final static int AMOUNT_REQUIRED         = 0x0001;
    public final static int ENFORCE_NON_ZERO_FARE   = 0x0002;
    public final static int IS_COAGULATED               = 0x0004;
    public final static int ACCOUNT_NUMBER_REQ      = 0x0008;
    public final static int IS_SWIPE_AVAILABLE      = 0x0010;
    public final static int IS_SWIPE_REQUIRED      = 0x0020;
    public final static int IS_INSUFFICIENT_FUNDS = 0x0040;
    public final static int IS_FREE_TYPE      = 0x0080;
    public final static int IS_INTEGER        = 0x0100;
    public final static int HAS_ACCOUNT       = 0x1000;
    public final static int IS_NFC_ALLOWED       = 0x2000;

    // attribute identifiers
    public final static int ATTR_AMOUNT      = 0;
    public final static int ATTR_TRACK_NUMBER = 1;
    public final static int ATTR_REGEX = 2;
    public final static int ATTR_CARD_DATA = 3;
    public final static int ATTR_VALIDATION_REGEX = 4;
    public final static int ATTR_VALIDATION_ERROR_MSG = 5;
    public final static int ATTR_ID_FIELD_DESCRIPTOR = 6;

    public final static class SwipeCodes
    {
        public final static int SUCCESS_MANUAL = 1;
        public final static int SUCCESS_MANUAL_AFTER_SWIPE = 2;
        public final static int SUCCESS_SWIPE = 3;
        public final static int FAIL_CONNECT_READER = -1;
        public final static int FAIL_BAD_DATA = -2;
        public final static int FAIL_REGEX = -3;
        public static final int FAIL_UNKNOWN = -9;
    }

    MainAnchorPoint m_AnchorPt;

    /**
     *
     * @param m_AnchorPt a reference to the MainAnchorPt anchor point
     * @param protocolStr the protocol string from the host.
     */
    public PaymentTypeListItem(MainAnchorPoint m_AnchorPt, String protocolStr)
    {
        try
        {
            this.m_AnchorPt = m_AnchorPt;

            // parse protcol tring and set fields
            String[] tokens = StringHelpers.split(protocolStr, '\u0007', false);
            key = Integer.parseInt(tokens[0]);
            value = tokens[1];
            if (tokens[1].contains(";"))
            {
                String stringTokens[] = tokens[1].split(";");
                subtype = stringTokens[1];
                if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                    RMLogger.getInstance().log(this, "PaymentTypeListItem- subtype parsed: " + stringTokens[0] + " of subtype " + subtype, RMLogger.DEBUG_CAT_FLOW);
            }
            flags = Integer.parseInt(tokens[2],16);

            if (tokens.length > 3)
            {
                tokens = StringHelpers.split(tokens[3], '\t', false);
                if (tokens != null && tokens.length > 0)
                    attrs = tokens;
            }

            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
                RMLogger.getInstance().log(this, "PaymentTypeListItem- parsing fields: " + protocolStr, RMLogger.DEBUG_CAT_FLOW);

        }
        catch (NumberFormatException e)
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
                RMLogger.getInstance().log(this, "PaymentTypeListItem- parsing fields: " + e.toString(), RMLogger.DEBUG_CAT_WARN);
            e.printStackTrace();
        }
    }

    public boolean hasAccount()
    { return (flags & ACCOUNT_MASK & HAS_ACCOUNT) != 0; }

    public boolean isNFCAllowed()
    { return (flags & ACCOUNT_MASK & IS_NFC_ALLOWED) != 0; }

    // returns null when attrs is null or the index is past its end
    public String getAttr(int index)
        { return attrs != null && index < attrs.length? attrs[index] : null; }

    public String[] getAttrs(){ return attrs; }
    public void setAttrs(String[] attrs){ this.attrs = attrs; }

    // assumes that attrs is null or has somthing in it
    public String getAttrAmount()
    { return attrs != null && attrs.length >= 0? getAttr(ATTR_AMOUNT) : null; }

    public String getAttrSwipeTrackNumber()
    {
        return isSwipeAllowed() && attrs != null && attrs.length >= ATTR_TRACK_NUMBER + 1 ?
        getAttr(ATTR_TRACK_NUMBER) :  null;
    }

    public String getAttrRegex()
    {
        return isSwipeAllowed() && attrs != null && attrs.length >= ATTR_REGEX + 1 ?
        getAttr(ATTR_REGEX) : null;
    }

    public String getAttrRawCardData()
    {
        return isSwipeAllowed() && attrs != null && attrs.length >= ATTR_CARD_DATA + 1?
        getAttr(ATTR_CARD_DATA) : null;
    }

    public String getAttrValidationRegex()
    {
        return attrs != null && attrs.length >= ATTR_VALIDATION_REGEX + 1?
        getAttr(ATTR_VALIDATION_REGEX) : null;
    }

    public String getAttrValidationErrorMessage()
    {
        return attrs != null && attrs.length >= ATTR_VALIDATION_ERROR_MSG + 1?
            getAttr(ATTR_VALIDATION_ERROR_MSG) : "a valid value";
    }

    public String getAttrIDFieldDescriptor()
    {
        return  attrs != null && attrs.length >= ATTR_ID_FIELD_DESCRIPTOR + 1?
            getAttr(ATTR_ID_FIELD_DESCRIPTOR) : "Account Number";
    }

    /**
     * Returns a byte array
     */
    @Override
    public byte[] toByteArray()
        throws IOException
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        dataOut.writeInt(key);
        dataOut.writeUTF(value);
        dataOut.writeInt(flags);
        dataOut.close();
        byteOut.close();
        return byteOut.toByteArray();
    }

    /**
     * Returns the attributes for this payment type
     */
    public String[] getAttributes()
    {
        return attrs;
    }

    /**
     * Checks to see if this is an unlimited pass
     *
     * @return boolean
     */
    public boolean isMultiPass()
    {
        return (flags & AMOUNT_REQUIRED) == 0;
    }

    /**
     * Non zero fare is enforced for this payment type
     * @return boolean
     */
    public boolean isNonZeroFareEnforced()
    {
        return (flags & ENFORCE_NON_ZERO_FARE) != 0;
    }

    /**
     * Check to see if the payment type is a coagulated payment.
     * @return boolean
     */
    public boolean isCoagulated()
    {
        return (flags & IS_COAGULATED) != 0;
    }

    /**
     * Account number is required flag
     * @return boolean
     */
    public boolean isAccountNumberRequired()
    {
        return (flags & ACCOUNT_NUMBER_REQ) != 0 && !isCoagulated();
    }

    /**
     * Swipe is allowed with this payment type
     * @return boolean
     */
    public boolean isSwipeAllowed()
    {
        return (flags & IS_SWIPE_AVAILABLE) != 0;
    }

    /**
     * Swipe is required with this payment type
     * @return boolean
     */
    public boolean isSwipeRequired()
    {
        return (flags & IS_SWIPE_REQUIRED) != 0 && isSwipeAllowed();
    }

    /**
     * Insufficent funds flag for this payment type
     * @return boolean
     */
    public boolean isInsufficientFundsType()
    {
        return (flags & IS_INSUFFICIENT_FUNDS) != 0;
    }

    /**
     * Free of charge flag for this payment type
     * @return boolean
     */
    public boolean isFreeType()
    {
        return (flags & IS_FREE_TYPE) != 0;
    }

    /**
     * Is the payment type count based?
     * @return boolean
     */
    public boolean isCount()
    {
        return (flags & MULTIPASS_MASK) == IS_INTEGER && !isMultiPass();
    }

    /**
     * Return readable representation of this object.
     *
     * @return String
     */
    @Override
    public String toString()
    {
        return "Key: " + key + " - " + value;
    }

    public final String getTypeString()
    {
        return value;
    }

    public final int getTypeId()
    {
        return key;
    }

    public final String getSubtypeString()
    {
        return subtype;
    }

    @Override
    public String toProtocolString()
    {
        return toProtocolStringWithAttrs();
    }

    /**
     * Builds the protocol string including the attributes
     * @return String
     */
    public String toProtocolStringWithAttrs()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(key);
        sb.append('\u0007');
        sb.append(value);
        sb.append('\u0007');
        sb.append(Integer.toHexString(flags).toUpperCase());
        if (attrs != null)
        {
            char sep = '\u0007';
            for (String attr : attrs)
            {
                sb.append(sep);
                sb.append(attr);
                sep = '\t';
            }
        }
        else
            sb.append('\u0007');
        return sb.toString();
    }
}
