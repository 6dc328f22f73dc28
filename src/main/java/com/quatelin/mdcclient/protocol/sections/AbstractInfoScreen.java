/*
 * Shows a form whose centre holds a single medium-font text label, and decides which form comes
 * after it. The constructor stores the parent and next forms, builds the label, and calls paint().
 * paint() loads a default image into m_image if none is set, adds the label and shows the form
 * straight away. switchToNextDisplayable moves to the next form, preceded by a dialog if one is
 * set, or else returns to the parent. A static field shared by all instances holds the last form
 * that switchToDisplayable showed without a dialog, and showNotify adopts that form as the parent.
 */
package com.quatelin.mdcclient.protocol.sections;

import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.io.IOException;

public class AbstractInfoScreen extends Form {
    // -----------------------------------------------------------------------
    // Class members
    private static Form           m_currentScreen;
    // -----------------------------------------------------------------------
    // Private members
    private Form                m_parentScreen;
    private Label                 m_textLbl;
    private ActionListener      m_actionListener;
    private Image                 m_image;
    private Form                m_nextScreen;
    private Dialog                m_nextAlert;

    public AbstractInfoScreen(Form parentScr, Form nextScr) {
        setLayout(new BorderLayout());
        m_parentScreen   = parentScr;
        m_nextScreen     = nextScr;
        m_textLbl        = new MediumFontLabel("");
        // The fields and label must be set before this call, because paint() adds the label and
        // shows the form, so building the object also displays it.
        paint();
    }

    /**
     * Sets the text of the centre label and revalidates the form.
     * @param text the text to show
     */
    public void setText(String text) {
        m_textLbl.setText(text);
        revalidate();
    }

    public String getText() {
        return this.m_textLbl.getText();
    }

    public Image getImage() {
        return m_image;
    }

    public void setImage(Image image) {
        this.m_image = image;
        revalidate();
    }

    protected final ActionListener getActionListener() {
        return m_actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        // Each call adds one more command listener to the form, but the field keeps only the
        // latest, so getActionListener returns the last one passed.
        super.addCommandListener(actionListener);
        this.m_actionListener = actionListener;
    }

    public void setNextDisplayable(Form nextScreen) {
        this.m_nextScreen = nextScreen;
    }

    /**
     * Passing null for both clears the dialog and the next form, so switchToNextDisplayable falls
     * back to the parent.
     */
    public void setNextDisplayable(Dialog nextAlert, Form nextDisplayable) throws IllegalArgumentException {
        if (nextAlert != null && nextDisplayable == null) {
            throw new IllegalArgumentException("A nextDisplayable parameter cannot be null if the nextAlert parameter is not null.");
        }
        // LWUIT's Dialog is a Form subclass, so the parameter type accepts dialogs and this check
        // rejects them at run time.
        if (nextDisplayable instanceof Dialog) {
            throw new IllegalArgumentException("nextDisplayable paremter cannot be Alert.");
        }
        m_nextAlert  = nextAlert;
        m_nextScreen = nextDisplayable;
    }

    private void paint() {
        if (m_image == null) {
            try {
                m_image = Image.createImage("/RMLogo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        addComponent(BorderLayout.CENTER, m_textLbl);
        show();
    }

    protected Form getNextDisplayable() {
        return m_nextScreen;
    }

    protected Dialog getNextAlert() {
        return m_nextAlert;
    }

    /**
     * The next form takes priority, and its dialog is used only alongside it. If there is neither
     * a next form nor a parent, nothing is shown.
     */
    protected void switchToNextDisplayable() {
        if (m_nextScreen != null) {
            switchToDisplayable(m_nextAlert, m_nextScreen);
        } else if (m_parentScreen != null) {
            m_parentScreen.show();
        }
    }

    /**
     * When displayable is null, nothing happens and any dialog passed in is not shown either.
     */
    protected static void switchToDisplayable(Dialog alert, Form displayable) throws IllegalArgumentException {
        if (displayable != null) {
            if (alert != null) {
                // Shown modal, so the alert stays until it is dismissed and the form is shown after
                // it.
                alert.show();
                displayable.show();
            } else {
                // Only this branch records the form, so a form reached after a dialog never
                // becomes the parent of later screens.
                m_currentScreen = displayable;
                displayable.show();
            }
        }
    }

    @Override
    protected void showNotify() {
        // On every show the parent becomes the last form recorded by switchToDisplayable. The
        // constructor argument is kept until a form other than this one has been recorded.
        if (m_currentScreen != null && m_currentScreen != this) {
            m_parentScreen = m_currentScreen;
        }
        super.showNotify();
    }
}
