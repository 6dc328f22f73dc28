package com.quatelin.mdcclient.ui.components.buttons;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Button;
import com.sun.lwuit.Container;

/**
 * Twice the left-container button in both directions, so 60 high by 120 wide becomes 120 by 240.
 */
public class LargeButton extends Button {
    public LargeButton() {
        setPreferredH(UIController.ScreenSize.getLeftContainerButtonHeight(true) * 2);
        setPreferredW(UIController.ScreenSize.getLeftContainerWidth() * 2);
    }

    /**
     * Removal goes through the direct parent container; a button with no parent is left untouched.
     */
    @Override
    public void removeFromParent()
    {
        Container p = getParent();
        if (p != null)
        {
            p.removeComponent(this);
        }
    }
}
