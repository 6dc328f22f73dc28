package com.quatelin.mdcclient.lib.objects.prompts;

import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.framework.listitem.PromptsListItem;
import com.quatelin.mdcclient.lib.utils.StringHelpers;

public class PromptItemPickPay extends PromptItem {

	// bit options
	public static final int OPTION_NFC     = 1 << 0;
	public static final int OPTION_QR_CODE = 1 << 1;

	// payment attributes
	public static final int ATTR_LINKAGE  = 1 << 0;
	public static final int ATTR_RESTORE  = 1 << 1;

	private String m_Question;
	private String m_Default;
	private PaymentChoice[] m_Choices;
	private int m_Options;

	public PromptItemPickPay(PromptsListItem p){
		super(p);
		extract();
	}

	/* (non-Javadoc)
	 * @see com.quatelin.mdcclient.lib.objects.prompts.PromptItem#getLabelString()
	 */
	@Override
	public String getLabelString() {
		return m_Question;
	}
	
	public PaymentChoice[] getChoices(){
		return m_Choices;
	}


	/**
	 * @return Payment options precoded for nfc or qr codes. 
	 */
	public int getOptions(){
		return m_Options;
	}

	/**
	 * @return the index of the default card selection.
	 */
	public int getDefault(){
		try
		{
		    // m_Default is only ever set to "0" in this class, so this returns 0 unless that
		    // changes.
		    return Integer.parseInt(m_Default);
		}
		catch(Exception e)
		{
			// A parse failure is logged under flag 4 and falls back to index 0.
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0)
				RMLogger.getInstance().log(this,
						"Could not parse default value for pick pay item!",
						RMLogger.DEBUG_CAT_WARN);
			return 0;
		}
	}

	/**
	 * extracts the question, options and payment choices from the prompt data
	 */
	private void extract(){
		// question<tab>options<tab>payment_choice_0<tab>payment_choice_1<tab>payment_choice_2...
		String[] tokens = StringHelpers.split(m_PromptData, (char)0x09, false);
		
		m_Question = tokens[0];
		m_Default = "0";
		// Options are hexadecimal: "3" sets both OPTION_NFC and OPTION_QR_CODE. Fewer than two tab
		// fields throws ArrayIndexOutOfBoundsException here.
		m_Options = Integer.parseInt(tokens[1], 16);

		// get the payment choices
		String[] choiceTokens = new String[tokens.length - 2];
		// Every field after the options is one payment choice. With exactly two fields the choice
		// array is empty.
		for(int i = 2; i < tokens.length; i++){
			choiceTokens[i - 2] = tokens[i];
		}

		// fill in the payment choices
		m_Choices = new PaymentChoice[choiceTokens.length];
		for(int i = 0; i < m_Choices.length; i++){

			// An empty choice field makes charAt(0) throw StringIndexOutOfBoundsException.
			String currentChoice = choiceTokens[i];

			// the first character in the payment choice is the delimiter designated by the server for label|attr
			char delim = currentChoice.charAt(0);

			// split the tokens.
			String[] pcTokens = StringHelpers.split(currentChoice.substring(1), delim, false);

			// if 3 tokens, attributes are defined, else leave empty
			String attrs = (pcTokens.length == 3 ? pcTokens[2] : "");

			// construct payment choice
			m_Choices[i] = new PaymentChoice(pcTokens[0], 
					Integer.parseInt(pcTokens[1]),
					attrs,
					delim);
		}

	}


	/**
	 *<p>Payment choices are delimited by a first character.  This character is designated by the server.
	 * This first character should be stripped out before the data is passed to the class.  The delimiter
	 * exists to facilitate the use of the question mark character in the label when payment options are
	 * concatenated.</p>
	 */
	public class PaymentChoice{

		private String m_Label;
		private String m_Attrs;
		private int m_Bits;
		private char m_Delimiter;
		/**
		 * This is an inner class, so instances exist only within a PromptItemPickPay, which builds
		 * them in extract().
		 */
		PaymentChoice(String label,
				int bitAttributes, 
				String stringAttributes, 
				char delimiter){
			m_Label = label;
			m_Attrs = stringAttributes;
			m_Bits = bitAttributes;
			m_Delimiter = delimiter;
		}

		public String getLabel(){
			return m_Label;
		}
		
		public char getDelimiter(){
			return m_Delimiter;
		}

		public String getAttributes(){
			return m_Attrs;
		}

		public boolean isLinkage(){
			return (m_Bits & ATTR_LINKAGE) != 0;
		}

		public boolean isRestore(){
			return(m_Bits & ATTR_RESTORE) != 0;
		}
	}

}
