/*
 * Asks the user to re-enter an odometer reading, showing a fixed notice, a labelled text field and
 * a centred row of buttons built from the single Enter command. showPrompt logs the anchor's
 * current odometer, shows the dialog and then returns odometer_new. Only the Enter button's
 * listener assigns that field, so if the dialog closes any other way the result stays null or
 * keeps an earlier entry. isOdometerWithinThreshold is a separate check a caller can run on the
 * returned text against the anchor's odometer.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.LabelsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.plaf.UIManager;

public class OdometerPrompt extends Dialog {
	private static String ENTER_BUTTON  = "Enter";
	private static String INVALID_MESSAGE = "Please enter your odometer again.";
	private static String ODOMETER_TEXT = "Odometer";
	public static OdometerPrompt myInstance;
	private Container dialogContentPane;
	private Command[] m_CommandList;
	private MediumTextField odoCopy;
	/**
	 * Set from the field text by the first button's listener and read by showPrompt after the
	 * dialog closes.
	 */
	private String odometer_new;
	private boolean enterPressed;
	
	public OdometerPrompt() {
		dialogContentPane = new Container(); 
		dialogContentPane.setUIID("DialogContentPane");
		TextArea theMessage = new TextArea(INVALID_MESSAGE, 3, 30);
		theMessage.setUIID("DialogBody");
		theMessage.setEditable(false);
		theMessage.getStyle().setFont(Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		theMessage.setFocusable(false);
		theMessage.setGrowByContent(false);
		this.addComponent(theMessage);
		m_CommandList = new Command[1];
		m_CommandList[0] = new Command(ENTER_BUTTON, 0);
		
		// The last field argument is TextArea.NUMERIC when isTruncateOdometer is set and 8
		// otherwise. Every other argument is the same.
		if(MainAnchorPoint.getAnchor().isTruncateOdometer())
			this.odoCopy = new MediumTextField(ODOMETER_TEXT, "", 10, TextArea.NUMERIC);
		else
			odoCopy = new MediumTextField(ODOMETER_TEXT, "", 10, 8);
		
		this.addComponent(UsefulTools.createPairScaled(LabelsText.odometer(), odoCopy));
		// The Enter listener added here reads odoCopy, so the field must be created before this
		// call.
		placeButtonCommands(m_CommandList);
		enterPressed = false;
	}
	
	public String showPrompt(){
		if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0L){
			RMLogger.getInstance().log(this, "Invalid Odometer entered, correct Odometer: " + MainAnchorPoint.getAnchor().getOdometer(), RMLogger.DEBUG_CAT_FLOW);	
		}
		// LWUIT's showDialog is modal and returns once the dialog is disposed, so the next line
		// reads whatever the button listener stored.
		this.showDialog();
		
		return odometer_new;
	}
	
	/**
	 * Closes only after Enter has run. enterPressed is set true there and is never cleared by the one
	 * command built in the constructor.
	 */
	public void closePrompt(){
		if(enterPressed)
			close();
	}
	
	@Override
	public void placeButtonCommands(Command[] cmds) {
		Container cnt = new Container(new FlowLayout(Component.CENTER));
		cnt.setUIID("DialogCommandArea");

		getContentPane().addComponent(cnt);
		
		if (cmds.length > 0) {
			// All buttons end up the same width. The theme constant (default 0) is the floor, and
			// each button's preferred width can raise it; for example, theme 0 and buttons of 80
			// and 120 give 120 for both. A non-numeric constant makes parseInt throw.
			int widestButton = Integer.parseInt(UIManager.getInstance().getThemeConstant("dlgCommandButtonSizeInt", "0"));
			for (int i = 0; i < cmds.length; i++) {
				MediumButton btn = new MediumButton(cmds[i].toString());
				// Only the first command captures the field text and sets enterPressed. Any
				// further command closes with enterPressed cleared and odometer_new unchanged.
				if(i == 0){
					btn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							odometer_new = odoCopy.getText();
							enterPressed = true;
							close();
						}
					});
				}
				else{
					btn.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							enterPressed = false;
							close();
						}
					});
				}
				widestButton = Math.max(btn.getPreferredW(), widestButton);
				cnt.addComponent(btn);
			}
			for (int i = 0; i < cmds.length; i++) {
				cnt.getComponentAt(i).setPreferredW(widestButton);
			}
			// Focus starts on the first button, the Enter button.
			cnt.getComponentAt(0).requestFocus();
		}
	}
	
	@Override
	public void addComponent(Object arg0, Component arg1) {
		this.dialogContentPane.addComponent(arg0, arg1);
	}

	/**
	 * Disposes immediately; closePrompt is the variant that first checks enterPressed.
	 */
	public void close() {
		this.dispose();
	}
	
	/**
	 * Checks whether the entered odometer differs from the current one by no more than the threshold.
	 */
	public boolean isOdometerWithinThreshold(String odometer, int threshold){
		Double newOdometer;
		try{
			// Both readings are parsed as doubles and their absolute gap is compared, so a drop
			// counts the same as a rise, and a gap equal to the threshold passes. For example,
			// current "1000" and entry "1012" give a gap of 12, which fails with threshold 10 and
			// passes with 12.
			newOdometer = Double.parseDouble(odometer);
			Double prevOdometer = Double.parseDouble(MainAnchorPoint.getAnchor().getOdometer());
			Double amount = Math.abs(prevOdometer - newOdometer);
			if(amount > threshold)
				return false;
		} catch(Exception e){
			if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0L){
				RMLogger.getInstance().log(this, "Somthing went wrong with thresholds!: " + UsefulTools.getExceptionStackTrace(e), RMLogger.DEBUG_CAT_ERROR);
			}
			return false;
		}
		return true;
	}
}
