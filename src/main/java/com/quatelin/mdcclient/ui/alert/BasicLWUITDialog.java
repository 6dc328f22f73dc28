package com.quatelin.mdcclient.ui.alert;

import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.quatelin.mdcclient.ui.components.labels.SizeableFontLabel;
import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;

/**
 * Dialog with the title in NORTH, the body in CENTER and the centered buttons in SOUTH.
 */
public class BasicLWUITDialog extends Dialog {

    /**
     * Default text size for the body.
     */
    public static final int BODY_TEXT_SIZE = 32;

    /**
     * Default text size for the title.
     */
    public static final int TITLE_TEXT_SIZE = 48;

    /**
     * The default action listener. Does nothing except dispose of dialog
     * regardless of which button is pressed.
     */
    protected final ActionListener m_DefaultActionListener = new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent evt) {
            dispose();
        }
    };

    /**
     * The body of the dialog that contains the text.
     */
    protected Container m_Body;

    /**
     * The title of the dialog, which goes above {@link #m_Body}.
     */
    protected final SizeableFontLabel m_Title;

    /**
     * The footer contains the buttons, centered.
     */
    protected final Container m_Footer;

    /**
     * The OK button.
     */
    protected final MediumFontButton m_OKButton;

    /**
     * The Cancel button.
     */
    protected final MediumFontButton m_CancelButton;

    /**
     * Construct a Dialog
     *
     * @param title Dialog title text
     * @param hasCancelButton if true, shows "Cancel" button
     */
    public BasicLWUITDialog(final String title,
                       final boolean hasCancelButton) {
        // Provide north, center, south regions
        setLayout(new BorderLayout());

        m_Body = new Container();
        m_Body.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // The title is left aligned at size 48.
        m_Title = new SizeableFontLabel(title, TITLE_TEXT_SIZE, Component.LEFT);

        // Footer container holding the buttons, centered
        m_Footer = new Container(new FlowLayout(Component.CENTER));
        m_Footer.getStyle().setAlignment(Component.CENTER);
        // Add buttons
        m_OKButton = new MediumFontButton("OK");
        // The Cancel button is always created so setActionListener can wire it. It is added to the
        // footer only when hasCancelButton is true.
        m_CancelButton = new MediumFontButton("Cancel");
        // Until setActionListener is called, either button only disposes the dialog.
        m_OKButton.addActionListener(m_DefaultActionListener);
        m_CancelButton.addActionListener(m_DefaultActionListener);
        m_Footer.addComponent(m_OKButton);
        if (hasCancelButton) {
            m_Footer.addComponent(m_CancelButton);
        }

        // Show layout stuff
        addComponent(BorderLayout.NORTH, m_Title);
        addComponent(BorderLayout.CENTER, m_Body);
        addComponent(BorderLayout.SOUTH, m_Footer);
    }

    /**
     * Construct a Dialog containing a text message
     *
     * @param title Dialog title text
     * @param hasCancelButton if true, shows "Cancel" button
     * @param text will be displayed in center of dialog
     */
    public BasicLWUITDialog(final String title,
                       final boolean hasCancelButton, final String text) {

        // This dialog will provide a title, OK button, and optional Cancel.
        this(title, hasCancelButton);

        // Simply add the text as a component to the Center.
        final SizeableFontLabel body = new SizeableFontLabel(text, BODY_TEXT_SIZE);
        // The text goes into the empty box-layout body built by the two-argument constructor.
        m_Body.addComponent(body);
    }

    /**
     * Construction a Dialog with arbitrary components
     *
     * @param title Dialog title text
     * @param hasCancelButton if true, shows "Cancel" button
     * @param body lets you have complete control over the center of the dialog
     */
    public BasicLWUITDialog(final String title,
                       final boolean hasCancelButton, final Container body) {
        this(title, hasCancelButton);
        if (body != null) {
            // The default body is removed first so that CENTER holds only the caller's container.
            removeComponent(m_Body);
            m_Body = body;
            addComponent(BorderLayout.CENTER, m_Body);
        } else {
            removeComponent(m_Body);
            m_Body = new Container();
            addComponent(BorderLayout.CENTER, m_Body);
        }
    }

    /**
     * Uses the same action listener for the OK and Cancel buttons.
     *
     * @param al the action listener to respond to clicks of the OK and Cancel
     * buttons. If both the OK and Cancel buttons remain visible, you'll need
     * to check depending on which button was pressed, which you can get with
     * {@link Button#getCommand() }.
     */
    public void setActionListener(final ActionListener al) {
        // Only the default listener is removed. Calling this twice leaves both supplied listeners
        // attached.
        m_OKButton.removeActionListener(m_DefaultActionListener);
        m_CancelButton.removeActionListener(m_DefaultActionListener);
        m_OKButton.addActionListener(al);
        m_CancelButton.addActionListener(al);
    }

    /**
     * Gets the OK button so that you can change its value or add an action
     * listener.
     *
     * @return the dialog's OK button.
     */
    public final Button getOKButton() {
        return m_OKButton;
    }
}
