package com.quatelin.mdcclient.ui.components.textareas;

import com.sun.lwuit.Font;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.plaf.Style;

/**
 * Medium Font TextArea Class.
 * 
 */
public class MediumFontTextArea extends TextArea
{
   /**
    * Creates a read-only MediumFontTextArea with five rows and 250 columns.
    * 
    * @param text The text value to be displayed.
    * @param startEditIndex unused
    */
   public MediumFontTextArea(String text, int startEditIndex)
   {
      // startEditIndex is ignored, so this constructor ends in the same state as the one-argument
      // form.
      setRows(5);
      setColumns(250);
      setText(text);

      setEditable(false);
      // Transparency 0 in both the normal and the selected style lets the parent's background show
      // through, focused or not.
      getStyle().setBgTransparency(0);
      getSelectedStyle().setBgTransparency(0);
      setMediumFontStyle();
   }

   /**
    * Creates a read-only MediumFontTextArea with five rows and 250 columns.
    * 
    * @param text The text value to be displayed.
    */
   public MediumFontTextArea(String text)
   {
      // Keep these steps in step with the two-argument constructor; both must build the same
      // component.
      setRows(5);
      setColumns(250);
      setText(text);

      setEditable(false);
      getStyle().setBgTransparency(0);
      getSelectedStyle().setBgTransparency(0);
      setMediumFontStyle();
   }

   /**
    * Sets the medium size text for this text area
    */
   private void setMediumFontStyle()
   {
      Style s = getStyle();
      // The one font object is applied to all three styles so the text size does not change when
      // focus moves.
      Font f = Font.createSystemFontSize(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      s.setFont(f, false);
      s = getUnselectedStyle();
      s.setFont(f, false);
      s = getSelectedStyle();
      s.setFont(f, false);
   }
}
