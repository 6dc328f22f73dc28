/*
 * Base pane that places a left button container and a central content container in a 2×2 table and
 * sends their action events to the pane. Subclasses supply both containers through the setters;
 * each setter redoes the three-cell layout. build() then clears and rebuilds the contents of both
 * containers. A container that was never set is replaced on demand by a default one. The back code
 * and the escape key call backPressed, which dismisses the pane unless a subclass overrides it.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DefaultCentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DefaultLeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.table.TableLayout;

public abstract class LeftButtonPane extends Pane implements ActionListener
{
    /**
     * keyPressed matches this code in negated form.
     */
    public static final int ANDROID_BACK_KEY_CODE = 23452;
    private CentralContainer m_CentralContainer;
    private LeftContainer m_LeftContainer;
    private TableLayout m_Layout = new TableLayout(2, 2);
    /**
     * Gives the central container a vertical span of 2 rows. Cells fill in add order: left
     * container at top left, central container to its right spanning both rows, and an empty
     * Container in the bottom-left cell.
     */
    TableLayout.Constraint m_CenterConstraint = m_Layout.createConstraint();
    
    public LeftButtonPane(boolean fullScreen)
    {
        super(fullScreen);
        m_CenterConstraint.setVerticalSpan(2);
        setLayout(m_Layout);
        setScrollable(false);
        
    }

    /**
     * The central container is built before its preferred height is taken from getScrollDimension,
     * so the height fits the new content. The left height comes from the screen size and the
     * full-screen flag. The three addComponent calls must stay in this order to land in the cells
     * set up by the constraint.
     */
    public void build()
    {
        removeAll();
        getCentralContainer().removeAll();
        getCentralContainer().build();
        getCentralContainer().setActionListener(this);
        getCentralContainer().setPreferredH(getCentralContainer().getScrollDimension().getHeight());

        getLeftContainer().resetButtons();
        getLeftContainer().setActionListener(this);
        getLeftContainer().build();
        getLeftContainer().setScrollable(false);
        getLeftContainer().setPreferredH(UIController.ScreenSize.getLeftContainerHeight(isFullScreen()));

        addComponent(getLeftContainer());
        addComponent(m_CenterConstraint, getCentralContainer());
        addComponent(new Container());
  
    }

    public void setActionListener(ActionListener listener)
    {
        // Both containers' listeners are removed before the new listener is set on each.
        removeActionListener();
        getLeftContainer().setActionListener(listener);
        getCentralContainer().setActionListener(listener);
    }

    public void removeActionListener()
    {
        getLeftContainer().removeActionListener();
        getCentralContainer().removeActionListener();
    }

    public void actionPerformed(ActionEvent evt)
    {
        // Clearing the field makes the next getLeftContainer call create a DefaultLeftContainer.
        // HelpPane and InfoPane override this method without calling it.
        m_LeftContainer = null;
    }

    public LeftContainer getLeftContainer()
    {

        // Lazily creates a DefaultLeftContainer when none is set, so callers always receive a
        // container.
        if(m_LeftContainer == null)
        {
            m_LeftContainer = new DefaultLeftContainer();
            if(m_LeftContainer == null)
                m_LeftContainer = new DefaultLeftContainer();
            if(m_LeftContainer == null)
                throw new IllegalStateException("Left container was 'null' in LeftButtonPane, and setupLeftContainer does not properly instantiate it." +
                        "There is no LeftContainer to draw for this LeftButtonPane.");
        }
        return m_LeftContainer;
    }

    public void setLeftContainer(LeftContainer container)
    {

        // The outgoing container's buttons are reset before it is replaced.
        if(m_LeftContainer != null)
        {
            m_LeftContainer.resetButtons();
        }
        m_LeftContainer = container;
        if(getLeftContainer() == null)
            throw new IllegalArgumentException("can't have a null left container");

        // getCentralContainer never returns null, so the layout is always redone here. A default
        // central container is created if none was set yet.
        if(getCentralContainer() != null)
        {
            removeAll();
            addComponent(m_LeftContainer);
            addComponent(m_CenterConstraint, getCentralContainer());
            addComponent(new Container());
            
        }
    }

    public CentralContainer getCentralContainer()
    {

        if(m_CentralContainer == null)
        {
            m_CentralContainer = new DefaultCentralContainer();
            if(m_CentralContainer == null)
                m_CentralContainer = new DefaultCentralContainer();
            if(m_CentralContainer == null)
                throw new IllegalStateException("Central container was 'null' in LeftButtonPane, and setupCentralContainer does not properly instantiate it." +
                        "There is no CentralContainer to draw for this LeftButtonPane.");
        }
        return m_CentralContainer;

    }

    public void setCentralContainer(CentralContainer container)
    {
        m_CentralContainer = container;
        if(m_CentralContainer == null)
            throw new IllegalArgumentException("can't set a null central container");

        // getLeftContainer never returns null, so this always lays out again. If no left container
        // is set yet, a default one is created; HelpPane's constructor goes through that case
        // before it sets its own.
        if(getLeftContainer() != null)
        {
            removeAll();
            addComponent(getLeftContainer());
            addComponent(m_CenterConstraint, getCentralContainer());
            addComponent(new Container());
            
        }
    }

    @Override
    public void keyPressed(int keyCode)
    {
        switch(keyCode)
        {
            case -ANDROID_BACK_KEY_CODE:
                backPressed();
                break;
            // escape key
            case 27:
                backPressed();
                break;
            // Other keys go on to the Pane handler unchanged.
            default:
                super.keyPressed(keyCode);
        }
      
    }

    /**
     * The default back action. InfoPane overrides it to do nothing.
     */
    public void backPressed()
    {
        dismiss();       
    }               
    
}
