package com.quatelin.mdcclient.ui.components.textareas;

import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.VirtualKeyboard;
import com.sun.lwuit.plaf.Style;

/**
 * Sizeable TextField that lets you set the font size.
 * 
 */
public class SizeableTextField extends TextField
{

   /**
    * Font size handed to createSystemFontSize when the constructor applies the style.
    */
   private int m_TextSize;
   private VirtualKeyboard m_VirtualKB;

   /**
    * Creates SizeableTextField from default parameters, maxNum value will be 0, defaultValue
    * will be empty String
    * 
    * @param title - the title of the VirtualKeyboard
    * @param text - the text for the TextField
    * @param size - the size of the TextField
    * @param constraint - the TextField constraint
    */
   public SizeableTextField(String title, String text, int size, int constraint)
   {
      // maxNum 0 skips setMaxNum, because only values above 0 are applied; "" is still passed to
      // setDefault.
      this(title, text, size, constraint, 0, "");
   }

   /**
    * Creates SizeableTextField from default parameters, constraint will be
    * 0, maxNum value will be 0, defaultValue will be empty String
    * 
    * @param title - the title of the VirtualKeyboard
    * @param text - the text for the TextField
    * @param size - the size of the TextField
    */
   public SizeableTextField(String title, String text, int size)
   {
      // Constraint 0 is applied to the field but matches no keyboard mode, so no virtual keyboard
      // is bound.
      this(title, text, size, TextArea.ANY);
   }

   /**
    * Creates SizeableTextField
    * 
    * @param title - the title of the VirtualKeyboard
    * @param text - the text for the TextField
    * @param size - the size of the TextField
    * @param constraint - the constraint for the TextField
    * @param maxNum - maximum number of digits for the TextField
    * @param defaultValue - default value for TextField
    */
   public SizeableTextField(String title, String text, int size, int constraint, int maxNum,
            String defaultValue)
   {
      m_TextSize = size;
      // One column plus setGrowByContent(true) below lets the field widen with its text rather
      // than reserve a fixed width.
      setColumns(1);
      // Negative constraints leave the field's existing constraint in place.
      if (constraint >= 0)
      {
         setConstraint(constraint);
      }
      // The keyboard is always created, but only setKeyboardMode binds it, and only for some
      // constraints.
      m_VirtualKB = new VirtualKeyboard(title);
      if (maxNum > 0)
         m_VirtualKB.setMaxNum(maxNum);
      // Null skips setDefault and keeps the keyboard's own default.
      if (null != defaultValue)
         m_VirtualKB.setDefault(defaultValue);

      // Must run after the keyboard exists, because every mode setter configures and binds
      // m_VirtualKB.
      setKeyboardMode(constraint);

      // Null text leaves the field's current text unchanged rather than setting it to null.
      if (text != null)
      {
         setText(text);
      }

      getStyle().setBgTransparency(0);

      setGrowByContent(true);
      // set font size
      setMediumFontStyle(m_TextSize);
   }

   /**
    * Set keyboard mode
    * 
    * @param constraint the TextField constraint
    */
   public void setKeyboardMode(int constraint)
   {
      // Only constraints 2, 6, 7, 8 and 9 pick a keyboard; any other value leaves the input modes
      // as they are and binds no virtual keyboard.
      if (constraint == TextArea.NUMERIC || constraint == 9
               || constraint == 7 || constraint == 8
               || constraint == 6)
      {
         switch (constraint)
         {
         case TextArea.NUMERIC:
            setNumeric();
            break;
         case 6:
            setShiftDecimalHundredths();
            break;
         case 7:
            setHexadecimal();
            break;
         case 8:
            setShiftDecimalTenths();
            break;
         case 9:
            setQwerty();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Gets the virtual keyboard for this text field.
    * 
    * @return the VirtualKeyboard instance.
    */
   public final VirtualKeyboard getVirtualKeyboard()
   {
      return m_VirtualKB;
   }

   /**
    * Sets NUMERIC keyboard
    */
   private void setNumeric()
   {
      // Zero decimal digits keeps numeric input whole-number only.
      setDecimalDigits(0);
      setInputModeOrder(new String[] { "123" });
      setInputMode("123");

      // The mode name given to addInputMode must match the name passed to setInputModeOrder, or
      // the keyboard has no valid mode to show.
      m_VirtualKB.addInputMode("Z_MODE", VirtualKeyboard.Z_NUMBERS);
      m_VirtualKB.setInputModeOrder(new String[] { "Z_MODE" });

      VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
   }

   @Override
   public void removeFromParent()
   {
      // Removes the field only when its parent is a Container; otherwise the call does nothing.
      if ((getParent() instanceof Container))
      {
         Container parent = getParent();

         if (parent != null)
            parent.removeComponent(this);
      }
   }


   /**
    * Sets decimal hundredths keyboard
    */
   private void setShiftDecimalHundredths()
   {
      // Two decimal digits, against one in setShiftDecimalTenths; otherwise both set up the
      // keyboard the same way.
      setDecimalDigits(2);
      setInputModeOrder(new String[] { "123" });
      setInputMode("123");
      m_VirtualKB.addInputMode("SHIFT_DECIMAL_MODE", VirtualKeyboard.Z_NUMBERS);
      m_VirtualKB.setInputModeOrder(new String[] { "SHIFT_DECIMAL_MODE" });

      VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
   }

   /**
    * Sets hexadecimal keyboard
    */
   private void setHexadecimal()
   {
      // The field opens in the ".,123" input mode; the virtual keyboard uses HEX_NUMBERS.
      setInputModeOrder(new String[] { ".,123" });
      setInputMode(".,123");

      m_VirtualKB.addInputMode("HEX_MODE", VirtualKeyboard.HEX_NUMBERS);
      m_VirtualKB.setInputModeOrder(new String[] { "HEX_MODE" });
      VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);
   }

   /**
    * Sets decimal tenths keyboard
    */
   private void setShiftDecimalTenths()
   {
      setDecimalDigits(1);
      setInputModeOrder(new String[] { "123" });
      setInputMode("123");
      m_VirtualKB.addInputMode("SHIFT_DECIMAL_MODE", VirtualKeyboard.Z_NUMBERS);
      m_VirtualKB.setInputModeOrder(new String[] { "SHIFT_DECIMAL_MODE" });
      VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);

   }

   /**
    * Sets QWERTY keyboard
    */
   private void setQwerty()
   {
      // Text mode comes first and is the starting mode; the virtual keyboard lists its modes in
      // the same order, letters then numbers.
      setInputModeOrder(new String[] { "ABC", "123" });
      setInputMode("ABC");
      m_VirtualKB.addInputMode("abc", VirtualKeyboard.CUSTOM_QWERTY);
      m_VirtualKB.addInputMode("1234", VirtualKeyboard.CUSTOM_NUMBERS);
      m_VirtualKB.setInputModeOrder(new String[] { "abc", "1234" });
      VirtualKeyboard.bindVirtualKeyboard(this, m_VirtualKB);

   }

   /**
    * Sets the font of the given size for this text field
    */
   private void setMediumFontStyle(int textSize)
   {
      Style s = getStyle();
      Font f = Font.createSystemFontSize(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, textSize);
      s.setFont(f, false);
      s = getUnselectedStyle();
      s.setFont(f, false);
      s = getSelectedStyle();
      s.setFont(f, false);
   }
}
