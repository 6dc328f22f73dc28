/*
 * Base Container for the central panels of screens. Each constructor fixes the preferred width to
 * the central panel width read at construction, and one also applies a given BorderLayout; a
 * previous-container link lets screens chain back.
 */
package com.quatelin.mdcclient.ui.components.containers.centralcontainers;

import com.quatelin.mdcclient.ui.screens.BaseScreen;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.BorderLayout;

/**
 * Base class for the central panels of the screens
 *
 */
public class CentralContainer extends Container {
    protected int m_ScreenValue;
    /**
     * Null until setPrevious is called.
     */
    private CentralContainer m_Previous;
    private int m_width;
    
    private BorderLayout m_layout;
    
    public CentralContainer() {
        super();
        m_width = BaseScreen.getCentralPanelWidth();
        setPreferredW(m_width);
    }
    
    public CentralContainer(BorderLayout borderLayout) {
        super();
        m_width = BaseScreen.getCentralPanelWidth();
        setPreferredW(m_width);
        m_layout = borderLayout;
        setLayout(m_layout);
    }
    
    public void setPrevious(CentralContainer prev){
        m_Previous = prev;
    }
    
    public CentralContainer getPrevious(){
        return m_Previous;
    }
    
    /**
     * Returns the width cached at construction, not the laid-out width of the component.
     */
    public int getWidth(){
        return m_width;
    }
    
    /**
     * Does nothing when the container has no parent.
     */
    public void removeFromParent(){
        Container p = getParent();
        
        if(p != null)
            p.removeComponent(this);
    }
    
    public int getScreenValue(){
        return m_ScreenValue;
    }
}
