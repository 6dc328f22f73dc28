/*
 * Shows a vertically scrollable list of PropertiesItem components. The constructor stores the
 * given list and calls arrangeContents. That method clears the container, adds each non-null item
 * in list order and revalidates.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.ui.components.containers.centralcontainers.AutoSizedCentralContainer;
import com.quatelin.mdcclient.ui.screens.properties.PropertiesItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropertiesCentralContainer extends AutoSizedCentralContainer
{
    /**
     * The constructor replaces this with the caller's list itself, so later edits to that list
     * show only after arrangeContents runs again.
     */
    protected List<PropertiesItem> m_Properties = new ArrayList<PropertiesItem> ();
    
    private int m_Cols = 1;
    private int m_Rows = 0;
    private int m_Height = 0;
    private int m_Width = 0;
    private int m_Padding;
    private int m_MaxWidth;
    private boolean m_useDivider = false;
    private int m_maxQuestionWidth = 0;
    private int m_maxAnswerWidth = 0;

    public PropertiesCentralContainer(List<PropertiesItem> properties)
    {
        super();
        m_Properties = properties;
        
        setScrollableY(true);
        
        arrangeContents();
    }

    public List<PropertiesItem> getProperties()
    {
        return m_Properties;
    }

    public int getMaxWidth()
    {
        return m_maxQuestionWidth + m_maxAnswerWidth;
    }

    @Override
    public void arrangeContents()
    {
        // Clearing first means repeated calls rebuild the contents instead of adding the items
        // twice.
        removeAll();
        
        Iterator<PropertiesItem> iter = m_Properties.iterator();
        PropertiesItem item = null;
        
        while (iter.hasNext())
        {
            item = iter.next();
            
            // Null entries are skipped and leave no gap.
            if (item != null)
            {
                addComponent(item);
            }
        }
        
        // Revalidate so the layout takes in the new set of children.
        revalidate();
    }
}
