package com.quatelin.mdcclient.framework.listitem;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.rms.RMSPersistableDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PromptsListItem
    extends AbstractListItem implements RMSPersistableDO
{
    private String m_promptEnteredValue;
    private String[] m_ZubFields;
    private String m_ExtractedValue;
    private int m_SelectedComboBoxIndex;
    private int m_Options = 0;
    
    /**
     * Prompts list item constructor
     * @param m_mainAnchPt Main Anchor point
     * @param id the key
     * @param type type
     * @param flags the flags
     */
    public PromptsListItem(MainAnchorPoint m_mainAnchPt, int id, String type, int flags)
    {
        key = id;
        value = type;
        this.flags = flags;
    }

    public PromptsListItem(MainAnchorPoint m_AnchorPt, String protocolStr)
    {
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_DEV_ONLY) != 0)
            RMLogger.getInstance().log(this, "PromptsList - Protocol string: " + protocolStr, RMLogger.DEBUG_CAT_DEV_ONLY);
        try
        {
            String[] tokens = StringHelpers.split(protocolStr, '\u0007', false);
            // return if the split gave nothing
            if (tokens == null)
                    return;
            key = Integer.parseInt(tokens[0]);
            value = tokens[1];

            if (tokens[2].compareTo("2001") == 0)
                flags = 2;
            else if (tokens[2].compareTo("2002") == 0)
                flags = 2;
            else if (tokens[2].compareTo("2003") == 0)
                flags = 2;
            else if (tokens[2].compareTo("2004") == 0)
                flags = 2;
            else
                flags = Integer.parseInt(tokens[2],16);
            checkForZubFields(tokens);
            
        }
        catch (NumberFormatException e)
        {
            if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
                RMLogger.getInstance().log(this, "PromptsList - parsing fields for protocol string: " + protocolStr +
                    " \n" + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_WARN);

            e.toString();
        }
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
     * Return readable representation of this object.
     *
     * @return String
     */
    @Override
    public String toString()
    {
        return "Key: " + key + " - " + value;
    }

    @Override
    public String toProtocolString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(key);
        sb.append('\u0007');
        sb.append(m_promptEnteredValue);
        sb.append('\u0007');
        sb.append(flags);

        return sb.toString();
    }

    public String enteredValueToProtocolString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(m_promptEnteredValue);
        sb.append('\u0007');

        return sb.toString();
    }

    /**
     * set the value of answer
     * @param m_promptEnteredValue
     */
    public void setPromptEnteredValue(String m_promptEnteredValue)
    {
        this.m_promptEnteredValue = m_promptEnteredValue;

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
            switch (flags&255)
            {
                case 1:
                //This input format is intended to allow for imput of a money value into a text box. Numbers input in string of interger format
                //who's least significant 2 digits converted to dollars and cents.
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_MONEY: dollars and cents.  note that inbound data is sent as cents only (no decimal).",  RMLogger.DEBUG_CAT_FLOW);
                    break;
                case 2:
                //non-negative integer.  Explicitely provided by displaying a text box field that is limited to numeric keypad entry.
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_NUMBER: non negative integer with explicit input from keyboard. ",  RMLogger.DEBUG_CAT_FLOW);
                    break;
                case 3:
                //an alphanumeric entry.
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_ALPHANUM: alpha numeric",  RMLogger.DEBUG_CAT_FLOW);
                    break;
                case 4:
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_PICKLIST: dropdown-pick-list.",  RMLogger.DEBUG_CAT_FLOW);
                    break;
                case 5:
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_COUNTER: counter.",  RMLogger.DEBUG_CAT_FLOW);
                    break;
                case 6:
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_PICKBTNS: radio buttons.",  RMLogger.DEBUG_CAT_FLOW);
                    break;
                case 7:
                    RMLogger.getInstance().log(this, "m_proptType - PRMTYPE_ANSWERFORMAT_SIGNATURE: signature collection",  RMLogger.DEBUG_CAT_FLOW);
            }
        }

    }
    
    /**
     * set the value of prompt which was chosen via combo box or radio buttons
     * @param newSelectedcomboBoxIndex
     * @param newEnteredValue
     */
    public void setPromptChosenComboBox(int newSelectedcomboBoxIndex, String newEnteredValue)
    {
        m_SelectedComboBoxIndex = newSelectedcomboBoxIndex;
        m_promptEnteredValue = newEnteredValue;
    }

    /**
     * get the value string of answer
     * @return String m_promptEnteredValue
     */
    public String getPromptEnteredValue()
    {
       return m_promptEnteredValue;
    }

    /**
     * clear answer
     */
    public void clearPromptEnteredValue()
    {
        m_promptEnteredValue = "";
    }
    
    /**
     * check to see if this prompt item has ZUB fields in it
     * @param tokens
     */
    private void checkForZubFields(String[] tokens)
    {
        // an empty value has no fields: split gives null for it
        if (tokens[1].length() > 0)
            m_ZubFields = getZubFields(tokens[1]);
    }
    
    /**
     * If field has zub fields, get them and extract the first value
     * 
     * @param field
     * @return String[]
     */
    public String[] getZubFields(String field)
    { 
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            RMLogger.getInstance().log(this, "getZubFields - field: " + field, RMLogger.DEBUG_CAT_FLOW);

        String[] tempFields = null;
        // get the fields which are delimited by tabs in model editor list
        tempFields = StringHelpers.split(field, '\t', false);
        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            RMLogger.getInstance().log(this, "getZubFields.length: " + tempFields.length, RMLogger.DEBUG_CAT_FLOW);

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
        {
            for (int i = 0; i < tempFields.length; i++)
                RMLogger.getInstance().log(this, "getZubFields: " + i +tempFields[i], RMLogger.DEBUG_CAT_FLOW);
        }
        
        // create a new array for just the zubfields in this zub tab delimited
        // list in the model editor
        m_ZubFields = new String[tempFields.length-1];
        // the first field in the list is always the value 
        // skip the first field beginning loop at index 1; 
        for (int i = 1; i < tempFields.length; i++)
            m_ZubFields[i-1] = tempFields[i];

        // if there are elements then get the first one 
        if (tempFields.length>0)
            m_ExtractedValue = tempFields[0];

        if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0)
            RMLogger.getInstance().log(this, "m_ExtractedValue: "+ m_ExtractedValue, RMLogger.DEBUG_CAT_FLOW);
        
        return m_ZubFields;
    }

    public String[] getZubFields()
    { 
        return m_ZubFields;
    }
    /**
     * get the selected combo index
     * 
     * @return int 
     */
    public int getSelectedComboIndex()
    { 
        return m_SelectedComboBoxIndex;
    }

    /**
     * gets the first value in the list
     * 
     * @return String
     */
    public String getExtractedValue()
    { 
        if (m_ExtractedValue == null)
            getZubFields(value);

        return m_ExtractedValue;
    }

    /**
     * sets the options flags, this is a bitmask
     * @param opts
     */
    public void setOptions(int opts)
    {
        this.m_Options = opts;
    }
    
    /**
     * gets the option bitmask
     * @return m_Options
     */
    public int getOptions()
    {
        return m_Options;
    }
    
    /**
     * output contents to log
     * @return String
     */
    public String toLogString()
    {
        return "Key: " + this.key + ", Prompt Entered: " + this.m_promptEnteredValue + ", Flags: " + this.flags;
    }    

    /**
     * output contents to selection screen string
     * @return String
     */
    public String toSimpleString()
    {
        return "\n    Key: " + this.key + ", \n    Value: " + this.value + ", \n    Flags: " + this.flags;
    }
}
