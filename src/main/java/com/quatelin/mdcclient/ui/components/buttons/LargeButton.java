package com.quatelin.mdcclient.ui.components.buttons;

import com.quatelin.mdcclient.ui.UIController;
import com.sun.lwuit.Button;
import com.sun.lwuit.Form;

/**
 * Twice the left-container button in both directions, so 60 high by 120 wide becomes 120 by 240.
 */
public class LargeButton extends Button {
    public LargeButton() {
        int height =UIController.ScreenSize.getLeftContainerButtonHeight(true);


        setPreferredH(height * 2);
        setPreferredW(UIController.ScreenSize.getLeftContainerWidth() * 2);
    }

    /**
     * Removal goes through the owning form; a button not yet on a form is left untouched.
     */
    @Override
    public void removeFromParent()
    {
        Form f = getComponentForm();
        if (f != null)
        {
            f.removeComponent(this);
        }
    }
}
