/*
 * Dims a Form through its glass pane, except over one highlighted component, and paints a
 * centered, non-editable text block just below that component. The overlay stays until the user
 * drags from the left edge toward the right. The Painter reads the component's absolute bounds on
 * every paint, so the uncovered area follows scrolling. A drag listener and a short-lived release
 * listener share the triggered flag to detect that swipe.
 */
package com.sun.lwuit.impl;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Painter;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Rectangle;
import com.sun.lwuit.layouts.BorderLayout;

/**
 * Shows a tutorial text over a dimmed <code>Form</code>, leaving the highlighted component uncovered.
 */
public class LWUITToast {
    public static void showTutorialOverlay(final Component highlightComponent, final Form form, final String tutorialText) {
        final TextArea ui = new TextArea(tutorialText, 30, 30);
        ui.setGrowByContent(false);
        ui.setUIID("Label");
        ui.setFocusable(false);
        ui.setEditable(false);
        ui.getUnselectedStyle().setAlignment(Component.CENTER);
        
        // Use this fullscreen width... with a little margin
        Container container = new Container(new BorderLayout());
        // width is the shorter screen side, and the integer division floors before scaling: a
        // 480x800 screen gives 480/10*8 = 384.
        int width = Math.min(Display.getInstance().getDisplayWidth(), Display.getInstance().getDisplayHeight());
        container.setWidth((width / 10) * 8); // use 80% of the shortest width as the width (should accommodate both the widescreen and the square screens)
        container.setHeight(form.getHeight());
        
        container.addComponent(BorderLayout.CENTER, ui);
        // The text area is sized by hand because the container is not added to the form here.
        // paint centers the text using this width.
        ui.setWidth(container.getWidth());
        ui.setHeight(container.getHeight());
        
        form.setGlassPane(new Painter(){
        
            public void paint(Graphics g, Rectangle rect) {
                // An alpha of 190 out of 255 makes the black fill translucent.
                g.setAlpha(255 - 65);
                
                // overlay color
                g.setColor(0x000000);
                
                Component cmp = highlightComponent;
                int compX = 0;
                int compY = 0;
                int compWidth = 0;
                int compHeight = 0;
                
                // The four fills cover the bands above and below the component and the strips to
                // its left and right, leaving its rectangle undimmed. With no component the whole
                // form is dimmed and the text starts at y 0.
                if (cmp != null) {
                    compX = cmp.getAbsoluteX();
                    compY = cmp.getAbsoluteY();
                    compWidth = cmp.getWidth();
                    compHeight = cmp.getHeight();
                    g.fillRect(0, 0, form.getWidth(), compY);
                    g.fillRect(0, compY + compHeight, form.getWidth(), form.getHeight() - (compY + compHeight));
                    g.fillRect(0, compY, compX, compHeight);
                    g.fillRect(compX + compWidth, compY, form.getWidth() - (compX + compWidth), compHeight);
                } else {
                    g.fillRect(0, 0, form.getWidth(), form.getHeight());
                }
                
                
            
                int x = (Display.getInstance().getDisplayWidth() / 2) - (ui.getWidth() / 2);
                int y = compY + compHeight;
                // The translation is undone after painting, and alpha is restored to opaque, so
                // the Graphics is returned with its original origin.
                g.translate(x, y);
                ui.paintComponent(g);
            
                g.setAlpha(255);
                g.translate(-x, -y);                     
            }
        });
        form.scrollComponentToVisible(highlightComponent);
            
        // Dismissal takes two stages. A drag point left of a fifth of the display width arms the
        // swipe; a later drag point right of width minus a fifth of the shorter side removes the
        // overlay and this listener. On a 480-wide portrait screen that means x < 96, then x >
        // 384. A pointer release in between disarms it.
        form.addPointerDraggedListener(new ActionListener(){
            boolean triggered;
            public void actionPerformed(ActionEvent evt) {
                int x = evt.getX();

                if (triggered) {
                    if ((width - (width / 5) ) < x) {
                        form.setGlassPane(null);
                        form.removePointerDraggedListener(this);
                    }
                } else {
                    if (x < (Display.getInstance().getDisplayWidth() / 5)) {
                        triggered = true;
                        form.addPointerReleasedListener(new ActionListener(){
                            public void actionPerformed(ActionEvent e) {
                                triggered = false;
                                form.removePointerReleasedListener(this);
                            }
                        });
                    }
                }
            }
        });
	
       
    }
}
