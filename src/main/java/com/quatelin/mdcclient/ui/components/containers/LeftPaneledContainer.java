/*
 * Lays out a screen with BorderLayout: the left panel from UIController goes west and a lazily
 * created central panel goes in the centre. Every instance gets the same left container from the
 * UIController singleton. For that reason addPanels and the left-panel setup in setCentralPanel
 * act only when this container's tab is the interface's current tab. setDefaultActionListener
 * sends the left panel's button events to abstract handlers that subclasses supply. The back and
 * escape keys go to backPressed.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.lib.interfaces.ILeftPanelController;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.screens.DriverTouchScreenInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

public abstract class LeftPaneledContainer extends Container
{
    protected CentralContainer m_pnlCenter;
    /**
     * Compared with the interface's current tab index to decide whether panels are attached and
     * whether the left panel is set up.
     */
    protected int m_TabIndex;
    protected UIController m_UIController;
    
    public LeftPaneledContainer(int tabIndex)
    {
        super();
        m_TabIndex = tabIndex;
        m_UIController = UIController.getInstance();
        setLayout(new BorderLayout());
    }
    
    public void setDefaultActionListener()
    {
        getLeftPanel().setActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent a)
            {
                // Each source check is a separate if, so an event from none of the six buttons is
                // ignored.
                if (a.getSource().equals(getLeftPanel().getActionBtn()))
                {
                    actionPressed(); 
                }
                
                if (a.getSource().equals(getLeftPanel().getExtraBtn()))
                {
                    extraBtnPressed();
                }
                
                if (a.getSource().equals(getLeftPanel().getUpBtn()))
                {
                    upBtnPressed();
                }
                
                if (a.getSource().equals(getLeftPanel().getDownBtn()))
                {
                    downBtnPressed();
                } 
                
                if (a.getSource().equals(getLeftPanel().getScrNavBtn()))
                {
                    scrNavBtnPressed();
                } 
                
                if (a.getSource().equals(getLeftPanel().getLastBtn()))
                {
                    lastBtnPressed();
                } 
            }
        });
    }
    
    public void addPanels()
    {
        // Does nothing unless the interface exists and is showing this tab, so a hidden tab never
        // takes the shared left panel.
        if(DriverTouchScreenInterface.isInstantiated() 
            && DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == m_TabIndex)
        {
            // Clearing this container and detaching the left panel from its current holder lets
            // the panel be added here even if another tab's container held it.
            removeAll(); // to be safe
            getLeftPanel().removeFromParent(); // to be safe
            addComponent(BorderLayout.WEST, getLeftPanel());
            addComponent(BorderLayout.CENTER, getCentralPanel());
        }
    }
    
    public int getContainingTabIndex()
    {
        return m_TabIndex;
    }
    
    public LeftContainer getLeftPanel()
    {
        return UIController.getInstance().getLeftContainer();
    }
    
    public CentralContainer getCentralPanel()
    {
        // The default panel is created through setCentralPanel so that the left-panel setup check
        // still runs.
        if(m_pnlCenter == null)
        {
            setCentralPanel(new CentralContainer());
        }
        return m_pnlCenter;
    }
    
    public void setCentralPanel(CentralContainer cont)
    {
        m_pnlCenter = cont;
        
        // Only an ILeftPanelController sets up the left panel, and only when this tab is current
        // and the screen is unlocked. Otherwise, and for null, the reference is only stored.
        if(cont instanceof ILeftPanelController)
        {
            ILeftPanelController instance = (ILeftPanelController)m_pnlCenter;
            
            if (DriverTouchScreenInterface.isInstantiated() 
                    && DriverTouchScreenInterface.getInstance().getCurrentTabIndex() == m_TabIndex
                    && !UIController.getInstance().isScreenLocked())
            {
                instance.setupLeftPanel();
            }
        }
    }
    
    public void setToPrevious()
    {
        // m_pnlCenter must be non-null here. This replaces the stored reference but adds no
        // component; addPanels is what places the central panel in the layout.
        setCentralPanel(m_pnlCenter.getPrevious());
    }

    @Override
    public void keyPressed(int keyCode)
    {
        // Default key handling always runs first. Only the two back-style keys get extra handling.
        super.keyPressed(keyCode);
        
        switch(keyCode){
        case -23452: // Android back key
            backPressed();
            break;
        case 27: // escape key
            backPressed();
            break;
        default:
            break;
        }
    }
    /*
     * ----------
     * LEFT PANEL
     * ----------
     */
    
    public abstract LeftContainer setupLeftPanel();
    
    /**
     * Called by the default listener when the left panel's action button is the event source; the
     * methods below map likewise to their buttons.
     */
    protected abstract void actionPressed();
    
    protected abstract void extraBtnPressed();
    
    protected abstract void upBtnPressed();
    
    protected abstract void downBtnPressed();
    
    protected abstract void scrNavBtnPressed();
    
    protected abstract void lastBtnPressed();
    
    /**
     * Called from keyPressed for both the Android back key and the escape key.
     */
    protected abstract void backPressed();
    
    /*
     * ------------
     * CENTER PANEL
     * ------------
     */
    
    public abstract CentralContainer setupCentralPanel();
}
