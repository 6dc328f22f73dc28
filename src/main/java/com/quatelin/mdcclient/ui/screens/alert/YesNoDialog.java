package com.quatelin.mdcclient.ui.screens.alert;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontButton;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.plaf.Border;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates a Dialog box that will ask the user a yes/no question. If the user
 * does answer, an action of their choice can be performed based on the answer.
 *
 * Each user can customize what the action is that happens and each of them can
 * call the same function if it was desired to perform the same action for
 * either or both cases.
 *
 */
public class YesNoDialog extends Dialog implements ActionListener
{
  /*
   * Holds the buttons on the bottom of the dialog
   */
  private Container m_Buttons = new Container(new BorderLayout());
  
  /*
   * The Yes button
   */
  private MediumFontButton  m_Yes = new MediumFontButton(ButtonText.yes());
  
  /*
   * the no button 
   */
  private MediumFontButton  m_No  = new MediumFontButton(ButtonText.no());

  /*
   * the cancel button, only shown when the dialog is cancellable
   */
  private MediumFontButton  m_Cancel  = new MediumFontButton(ButtonText.cancel());
  
  /*
   * Holds the result of the question.
   * 0 = cancelled
   * -1 = no is pressed
   * 1 = yes is pressed
   * 
   * Default will be 0 for a cancelled action
   */
  private int               m_Result = 0;
  private MainAnchorPoint   m_AnchorPt;
  private TextArea          m_Body;
  
  /*
   * the method container for yes
   */
  private Method            m_YesAction;
  
  /*
   * the method container for no
   */
  private Method            m_NoAction;
  
  /*
   * The objects containing the methods for the yes button
   */
  private Object            m_YesReceiver = null;
  
  /*
   * The object containing the method for the no button
   */
  private Object            m_NoReceiver = null;
  
  /*
   * The argument objects for the yes button
   */
  private Object[]          m_YesArgs;
  
  /*
   * The argument objects for the no button
   */
  private Object[]          m_NoArgs;
  
  
  /**
   * Initializes the dialog box and shows it
   *
   * @param anchor the anchor point
   * @param head the heading of the dialog box
   * @param msg the body (text) of the dialog box
   * @param cancellable Is it cancellable  
   */
  public YesNoDialog(MainAnchorPoint anchor, String head, String msg, boolean cancellable)
  {
	// Kept for callers; the dialog itself never reads it after this.
	m_AnchorPt = anchor; 
	setTitle(head);

    // Setup the message panel
    m_Body = new TextArea(100, 100, TextArea.ANY);
    m_Body.setEditable(false);
    m_Body.getStyle().setBgTransparency(0);
    m_Body.getSelectedStyle().setBgTransparency(0);
    m_Body.getStyle().setBorder(Border.createEmpty());
    m_Body.getSelectedStyle().setBorder(Border.createEmpty());
    m_Body.getUnselectedStyle().setBorder(Border.createEmpty());
    m_Body.getSelectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    m_Body.getStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    m_Body.getUnselectedStyle().setFont(Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    m_Body.setText(msg);

    // Setuo the button panel
    m_Yes.addActionListener(this);
    m_No.addActionListener(this);
    // Cancel gets a listener even when it is not added. It can only fire once it is placed in the
    // panel.
    m_Cancel.addActionListener(this);
    // Yes is always on the left and No on the right. Cancel takes the centre slot only when the
    // dialog is cancellable.
    m_Buttons.addComponent(BorderLayout.WEST, m_Yes);

    if(cancellable)
    {
      m_Buttons.addComponent(BorderLayout.CENTER, m_Cancel);
    }
    
    m_Buttons.addComponent(BorderLayout.EAST, m_No);

    // Set up the whole dialog
    setLayout(new BorderLayout());
    this.setScrollable(false);
    addComponent(BorderLayout.CENTER, m_Body);
    addComponent(BorderLayout.SOUTH, m_Buttons);
    
    // Non-blocking: the constructor returns at once, so getResult() reads 0 until a button is
    // pressed. Set the yes and no actions right after construction, before the user can answer.
    showModeless();
  }

  /**
   * Parses out which button is being pressed and call the accompanying method
   * 
   * @param evt the action event that occurred with the buttons
   */
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    // A source that matches none of the three buttons is ignored, and the result keeps its current
    // value.
    if (evt.getSource().equals(m_Yes))
    {
      yesPressed();
    }
    else if (evt.getSource().equals(m_No))
    {
      noPressed();
    }
    else if(evt.getSource().equals(m_Cancel))
    {
      cancelPressed();
    }
  }

  /**
   * sets the action for the yes button
   * @param receiver the object containing the method the desired method
   * @param args the arguments required for the method, can be built through new Object[]{arg1,arg,...}
   * @param method the desired method <code>method</code>.class.getMethod("<name of method>", new Class[]{Object[].class})
   */
  public void setYesAction(Object receiver, Object[] args, Method method)
  {
    // The action runs only if both receiver and method are non-null. Passing null for either
    // leaves Yes as a plain close.
    m_YesReceiver = receiver;
    m_YesArgs     = args;
    m_YesAction   = method;
  }
  
  /**
   * sets the action for the no button
   * @param receiver the object containing the method the desired method
   * @param args the arguments required for the method, can be built through new Object[]{arg1,arg,...}
   * @param method the desired method <code>method</code>.class.getMethod("<name of method>", new Class[]{Object[].class})
   */
  public void setNoAction(Object receiver, Object[] args, Method method)
  {
    m_NoReceiver = receiver;
    m_NoArgs     = args;
    m_NoAction   = method;
  }
  
  /**
   * Sets the dialog to answer yes and calls the method for what to do with it
   */
  private void yesPressed()
  {
    // The result is set and the dialog closed before the action runs. Even if the action fails,
    // the dialog is gone and the result stays 1.
    m_Result = 1;
    dispose();
    
    if( m_YesAction != null && m_YesReceiver != null )
    {
      try
      {
        // The array is spread across the method's parameters, so its length and types must fit the
        // method's signature. A mismatch becomes the IllegalArgumentException below.
        m_YesAction.invoke(m_YesReceiver, m_YesArgs);
      }
      catch (IllegalArgumentException e)
      {
        // Failures are printed and not rethrown, so the caller is never told that the action did
        // not run.
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Sets the dialog to answer no and call the method for what to do with it
   */
  private void noPressed()
  {
    m_Result = -1;
    dispose();
    
    if( m_NoAction != null && m_NoReceiver != null )
    {
      try
      {
        m_NoAction.invoke(m_NoReceiver, m_NoArgs);
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
    }   
  }

  /**
   * Sets the result of the dialog to 0
   */
  private void cancelPressed()
  {
    // Cancel invokes no action. The result 0 is the same value as "not answered yet".
    m_Result = 0;
    dispose();
  }

  /**
   * get the result of the dialog
   * @return the result of the dialog
   */
  public int getResult()
  {
    // 1 for yes, -1 for no, 0 for cancel or no answer so far.
    return m_Result;
  }
  
}
