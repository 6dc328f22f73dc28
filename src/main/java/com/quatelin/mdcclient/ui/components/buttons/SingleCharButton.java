/*
 * Provides a square or double-width button for a short label in a bold, centred medium system
 * font. Both constructors style the states the same way, then size the button from its own
 * text-based preferred height.
 */
package com.quatelin.mdcclient.ui.components.buttons;

import com.sun.lwuit.Button;
import com.sun.lwuit.Component;
import com.sun.lwuit.Font;

public class SingleCharButton extends Button {
        public SingleCharButton(String msg)    {
                super();
                setText(msg);
                setEnabled(true);
                Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                getStyle().setFont(font, false);
                getUnselectedStyle().setFont(font, false);
                getSelectedStyle().setFont(font, false);
                getPressedStyle().setFont(font, false);
                getDisabledStyle().setFont(font,false);

                // Centring is set on the unselected, default, pressed and disabled styles, so the
                // selected style keeps its theme alignment.
                getUnselectedStyle().setAlignment(Component.CENTER,true);
                getStyle().setAlignment(Component.CENTER,true);
                getPressedStyle().setAlignment(Component.CENTER,true);
                getDisabledStyle().setAlignment(Component.CENTER,true);

                // The preferred height is multiplied by 1.25 and truncated to int, and the width
                // then equals that height: a height of 40 becomes 50, giving a 50 by 50 button.
                setPreferredH((int) (getPreferredH() *1.25));
            setPreferredW(getPreferredH());

            }
         public SingleCharButton(String msg, int extraWide) {
                super();
                setText(msg);
                setEnabled(true);
                Font font = Font.createSystemFontScaled(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                getStyle().setFont(font, false);
                getUnselectedStyle().setFont(font, false);
                getSelectedStyle().setFont(font, false);
                getPressedStyle().setFont(font, false);
                getDisabledStyle().setFont(font,false);

                getUnselectedStyle().setAlignment(Component.CENTER,true);
                getStyle().setAlignment(Component.CENTER,true);
                getPressedStyle().setAlignment(Component.CENTER,true);
                getDisabledStyle().setAlignment(Component.CENTER,true);

                setPreferredH((int) (getPreferredH() * 1.25));
                // The width is twice the enlarged height, so the same height of 40 gives a button
                // 50 high and 100 wide.
                setPreferredW(getPreferredH() * 2);
        }
}
