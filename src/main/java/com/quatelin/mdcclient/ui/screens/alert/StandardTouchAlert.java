/*
 * Shows a titled alert with a body text and an OK button plus an OK command, and can hand over to
 * a follow-up screen once dismissed. The constructors store the text and the optional screen, then
 * setupAlert builds the layout and wires both controls. The OK button and the OK command both
 * reach okPressed. okPressed asks the UIController to dequeue an alert, closes this dialog and,
 * when a follow-up screen was given, makes it the current screen. displayAlert plays the anchor's
 * alert sound and opens the dialog without blocking.
 */
package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.CommandsText;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.textareas.MediumFontTextArea;
import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.Command;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

public class StandardTouchAlert extends Dialog implements ActionListener {

    private Command okCommand = new Command(CommandsText.ok());

    /**
     * Holds the single OK command added in setupAlert.
     */
    private Command m_Commands[];

    private MainAnchorPoint m_AnchorPt;

    private MediumFontButton m_OKButton;

    private String m_title;

    private String m_body;
    
    /**
     * Screen shown after dismissal; stays null with the three-argument constructor.
     */
    private BaseScreen m_theForm;

    private Container m_ContainerBtn;

    private Command m_SelectedCommand;

    private UIController m_theUIController;

    /**
     * No follow-up screen, so dismissing only closes the alert.
     */
    public StandardTouchAlert(MainAnchorPoint mainAnchor, String title, String body) {

        super();
        m_AnchorPt = mainAnchor;
        m_theUIController = UIController.getInstance();
        m_title = title;
        m_body = body;
        setupAlert();
    }

    public StandardTouchAlert(MainAnchorPoint mainAnchor, String title, String body, BaseScreen displayafterAlert) {
        super();
        m_AnchorPt = mainAnchor;
        m_theUIController = UIController.getInstance();
        m_title = title;
        m_body = body;
        m_theForm = displayafterAlert;
        setupAlert();
    }

    /**
     * Registered only as the command listener; a null event is logged and ignored.
     */
    public void actionPerformed(ActionEvent event) {
    	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
    		RMLogger.logOutput(this.getClass().getSimpleName(), "actionPerformed", RMLogger.DEBUG_CAT_INFO);
        if (event == null) {
        	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        		RMLogger.logOutput(this.getClass().getSimpleName(), "actionPerformed - event==null", RMLogger.DEBUG_CAT_FLOW);
			return;
		} else if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
			RMLogger.logOutput(this.getClass().getSimpleName(),
					"actionPerformed - event!=null",
					RMLogger.DEBUG_CAT_FLOW);
		}
        // A button-sourced event closes the dialog and shows the follow-up screen directly,
        // without dequeuing; a command event goes through okPressed instead.
        if (event.getSource().equals(m_OKButton)) {
        	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
        		RMLogger.logOutput(this.getClass().getSimpleName(),
        				"event.getSource().equals(m_OKButton)",
        				RMLogger.DEBUG_CAT_FLOW);
        	}
        	this.dispose();
			if (m_theForm != null) {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
					RMLogger.logOutput(this.getClass().getSimpleName(),
							"m_theForm!=null", RMLogger.DEBUG_CAT_FLOW);
				}
				m_theForm.show();
			} else {
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
				RMLogger.logOutput(this.getClass().getSimpleName(),
						"m_theForm==null", RMLogger.DEBUG_CAT_FLOW);
			}
		} else if (event.getCommand().equals(okCommand)) {
			if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L){
				RMLogger.logOutput(this.getClass().getSimpleName(),
						"event.getCommand().equals(okCommand))", RMLogger.DEBUG_CAT_FLOW);
			}
        	okPressed();
        }
    }

    /**
     * The sound plays before the dialog appears; modeless, so the caller continues at once.
     */
    public void displayAlert() {
    	m_AnchorPt.alertSound();
    	showModeless();
    }

    /**
     * Returns the stored title rather than asking the dialog.
     */
    public String getTitle() {
        return m_title;
    }

    public String getBody() {
        return m_body;
    }

    public BaseScreen getNextDisplayableForm() {
        return m_theForm;
    }

    private void okPressed() {
    	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 0x1000L)
    		RMLogger.logOutput(this.getClass().getSimpleName(), "okPressed", RMLogger.DEBUG_CAT_UI);
        // The UIController is told before the dialog is disposed and before the follow-up screen
        // is made current.
        m_theUIController.dequeueAlert();
        this.dispose();
        if (m_theForm != null) {
        	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L)
        		RMLogger.logOutput(this.getClass().getSimpleName(), "okPressed - m_theForm!=null", RMLogger.DEBUG_CAT_FLOW);
            m_theUIController.setCurrentScreen(m_theForm);
        }
    }

    private void setupAlert() {
    	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L)
    		RMLogger.logOutput(this.getClass().getSimpleName(), "setupAlert", RMLogger.DEBUG_CAT_INFO);
        m_ContainerBtn = new Container();
        // One-element array holding the OK command.
        m_Commands = new Command[1];

        m_Commands[0] = okCommand;

        addCommand(m_Commands[0]);

        this.addCommandListener(this);

        m_OKButton = new MediumFontButton(ButtonText.ok());

        if (m_SelectedCommand == okCommand) {

        }

        // The button does not pass through actionPerformed; its own listener calls okPressed
        // directly.
        m_OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                okPressed();

            }
        });

        m_ContainerBtn.setLayout(new BorderLayout());

        m_ContainerBtn.addComponent(BorderLayout.CENTER, m_OKButton);

        // A vertical box puts the body text above the OK button row.
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // setTitle receives the same stored text that getTitle returns.
        setTitle(m_title);
        addComponent(new MediumFontTextArea(m_body));
        addComponent(m_ContainerBtn);

    }

}
