/*
 * Renders each row of a list of stops as one reused container: a left block with the stop time, a
 * one-letter stop type and an icon slot, and a centre block of labels whose content comes from a
 * layout string. The constructor parses the layout once and builds one label per layout column,
 * keyed by the column's spec text. For each row, getListCellRendererComponent looks up the stop's
 * unit of work through the record manager and fills the left block. It then calls generateLabel to
 * fill the column labels from getValue's numbered fields, and then setRenderedColors to colour,
 * strike or highlight them. The same component is returned for every row, so each call overwrites
 * the text and styles of its labels rather than creating new ones.
 */
package com.quatelin.mdcclient.ui.components.renderers.listcell;

import android.graphics.Color;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.StringHelpers;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.layouts.GridLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Border;

import java.util.HashMap;

public class HistoryListItemRenderer extends Container implements ListCellRenderer {

    int tstNum = 0;
    /**
     * Holds no text; it sits under the stop time and type and carries only the icon that shows
     * whether the unit of work has comments.
     */
    private Label m_EmptyLabel = new Label("");
    private MUW_RecordManager m_MUW_Manager;
    private MainAnchorPoint m_AnchorPt;
    
    private Container m_MainContainer;
    
    private Container m_InfoContainer;
    
    private MediumFontLabel m_StopTime;
    private MediumFontLabel m_StopType;
    private MediumFontLabel m_ETA;
    
    /**
     * Blank label handed back as the list's focus component, so focus draws nothing of its own.
     */
    private Label m_Focus = new Label("");
    
    /**
     * One label per layout column, keyed by that column's spec text (for example "13+12");
     * generateLabel finds its target label by the same text, so keys and column specs must match
     * exactly.
     */
    private HashMap<String, MediumFontLabel> m_LabelMap;
    /**
     * Layout lines, each shown as one row of columns: ';' separates columns, ':' separates
     * alternatives of which the first non-empty one is shown, ',' separates groups joined with ",
     * ", and '+' separates field numbers joined with a space. Both constructor branches replace
     * this initial value.
     */
    private String[] m_Layout = {"19:20,22", "13+12;16:14"};

    private static final String COMMA = ", ";
    private static final String PLUS = " ";
    
    /**
     * True for the manifest reading of the layout, false for the history reading; when true,
     * getValue refuses field numbers of 1000 and up.
     */
    private boolean m_IsActive;


    /**
     * The layout is either the literal "(default)" or lines separated by '^'; compareTo is called
     * on it directly, so it must not be null.
     */
    public HistoryListItemRenderer(MainAnchorPoint anchorPt, MUW_RecordManager MUW_Manager, boolean isActive, String layout) {
    	
    	m_AnchorPt = anchorPt;
    	m_MUW_Manager = MUW_Manager;
    	m_IsActive = isActive;
        setLayout(new BorderLayout());
        m_MainContainer = new Container(new BorderLayout());
        
        if (layout.compareTo("(default)") == 0) {
			m_LabelMap = new HashMap<String, MediumFontLabel>();
			// setupInfoContainer later puts a new label under each of these keys, replacing these
			// entries with the labels it actually lays out.
			m_LabelMap.put("19:20,22", new MediumFontLabel("", Font.STYLE_BOLD));
			m_LabelMap.put("13+12", new MediumFontLabel("", Font.STYLE_BOLD));
			m_LabelMap.put("16:14", new MediumFontLabel("", Font.STYLE_BOLD));
			
			m_Layout = new String[] {"19:20,22", "13+12;16:14"};
        }
        else {
			m_LabelMap = new HashMap<String, MediumFontLabel>();
			m_Layout = StringHelpers.split(layout, '^', true);
        }

    	
        //Create Render Label Pertinent Fields.
        m_StopTime = new MediumFontLabel("", Font.STYLE_BOLD);
        m_StopType = new MediumFontLabel("", Font.STYLE_BOLD);
        m_ETA = new MediumFontLabel("", Font.STYLE_BOLD);
        
        
        //Create Containers
        Container StopTypeStopTimeETALabelContainer;
        
        StopTypeStopTimeETALabelContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
        
        //Add Labels
        StopTypeStopTimeETALabelContainer.addComponent(m_StopTime);        
        StopTypeStopTimeETALabelContainer.addComponent(m_StopType);        

        // Stacks the time and type row above m_EmptyLabel so the comments icon appears beneath
        // them.
        Container StopTypeStopTimeETALabelContainerAdj = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        StopTypeStopTimeETALabelContainerAdj.addComponent(StopTypeStopTimeETALabelContainer);
        StopTypeStopTimeETALabelContainerAdj.addComponent(m_EmptyLabel);
        
        //Add these details to Main Container.
        m_MainContainer.addComponent(BorderLayout.WEST, StopTypeStopTimeETALabelContainerAdj);        

        // Add info Labels.
        m_InfoContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // Must run after m_Layout and m_LabelMap are set, since it reads the layout lines and adds
        // one label per column to the map.
        setupInfoContainer();
        m_MainContainer.addComponent(BorderLayout.CENTER, m_InfoContainer);
        
        //Add everything to Me.
        addComponent(BorderLayout.CENTER, m_MainContainer);
    }

    /**
     * Returns this same container for every row after refilling it. A null list or value leaves
     * the previous row's content in place and only logs under the flow debug flag. An exception
     * while filling, such as a ClassCastException when value is not an AddressDO or a
     * NumberFormatException from a non-numeric layout token, is caught and logged, and the row
     * keeps whatever state the fill had reached.
     */
    public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
		if (list != null && value != null) {
			try {
		        AddressDO currAddressDO = (AddressDO)value;
		        if (currAddressDO != null) {
			        //Get the Actual MUWKey
			        ManifestUnitOfWorkDO currMUW = m_MUW_Manager.getMUW(currAddressDO.getMUWkey());
			
			        // A stop with no matching unit of work in the record manager is skipped
			        // entirely, keeping the previous row's content.
			        if (currMUW != null) {
			
			            m_MainContainer.getStyle().setBorder(Border.createLineBorder(2), true);
			
			            if (currMUW.getComments() != null && currMUW.getComments().length() > 0) {
			                // Both icons are loaded from the classpath root on every render.
			                m_EmptyLabel.setIcon(Image.createImage("/2_action_about.png"));
			            } else {
			                m_EmptyLabel.setIcon(Image.createImage("/empty.png"));
			            }
			
			            m_StopTime.setText(currAddressDO.getFormattedStopTime());
			            
			            // Stop type: 1 = delivery, 0 = pickup, 2 = break, 4 = internal, 3 = other; status 1 marks a no show
			            if  (currAddressDO.isEndPointType(1)) {
			            	// Status 1 adds a prime mark, so a delivery shows "D'" instead of "D".
			            	if (currAddressDO.getStatus() == 1) {
			            		m_StopType.setText("D'");
			            	} else {
			            		m_StopType.setText("D");	
			            	}
			            }
			            else if  (currAddressDO.isEndPointType(0)) {
			            	if (currAddressDO.getStatus() == 1) {
			            		m_StopType.setText("P'");
			            	} else {
			            		m_StopType.setText("P");	
			            	}
			            }
			            else if  (currAddressDO.isEndPointType(2)) {
			            	m_StopType.setText("B");
			            }
			            else if  (currAddressDO.isEndPointType(4)) {
			            	m_StopType.setText("I");
			            }
			            else if  (currAddressDO.isEndPointType(3)) {
			            	m_StopType.setText("O");
			            }
			            else {
			            	m_StopType.setText("?");
			            }
			            
						// When the configuration shows common names, keywords in the common name
						// override the letter chosen above. The checks run in the order route,
						// run, break, so a name containing both "Route" and "Break" ends as "B".
						// indexOf is case-sensitive, so only the lower-case and capitalised
						// spellings match.
						if (currAddressDO.getCommonName().length() > 0 && m_AnchorPt.getConfigData().displayAddressCommonName()) {
							if (currAddressDO.getCommonName().indexOf("route") >= 0 || currAddressDO.getCommonName().indexOf("Route") >= 0) {
				            	m_StopType.setText("G");
							}
							if (currAddressDO.getCommonName().indexOf("run") >= 0 || currAddressDO.getCommonName().indexOf("Run") >= 0) {
				            	m_StopType.setText("R");
							}
							if (currAddressDO.getCommonName().indexOf("break") >= 0 || currAddressDO.getCommonName().indexOf("Break") >= 0) {
				            	m_StopType.setText("B");
							}
						}
			            
			            // Handle MUW's with only the second stop. (F)orce Delivery
			            // Notes: A ManifestUnitOfWork (MUW) consists of two stops.  The first stop is a pickup (P), and the second stop is a delivery (D) point.
			            //        It's possible for a MUW to have data in the second stop bu not the first.  We are going to display an "F" (Force Delivery)
			            //        next to the stop time of the second stop's time.
			            if (currMUW.isMUWNoPart1()) {
			            	// Because this runs after all the letter choices, a unit with no first
			            	// part always shows the second stop's time and "F".
			            	m_StopTime.setText(currMUW.getAddressTwoDO().getFormattedStopTime());
			            	m_StopType.setText("F");
			            }
			
			            // Generate the Label
			            generateLabel(currAddressDO, currMUW);
			
			            //Set the RenderColor.
			            setRenderedColors(list, currAddressDO, isSelected, currMUW);
			        }
		        }
			} catch (IndexOutOfBoundsException e) {
	        	// Logged only when masking DEBUG_FLAG with the warn category gives exactly 4; the
	        	// stack trace prints either way.
	        	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
	        		RMLogger.logOutput(this.getClass().getSimpleName(), "ManifestListCellRendere - getListCellRendererComponent(): " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);        	
	        	}
	        	e.printStackTrace();
	        } catch (Exception e) {
	        	if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) {
	        		RMLogger.logOutput(this.getClass().getSimpleName(), "ManifestListCellRendere - getListCellRendererComponent(): " + e.getMessage(), RMLogger.DEBUG_CAT_WARN);        	
	        	}
	        	e.printStackTrace();
	        }
		}
		else if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 0x100L) {
			RMLogger.logOutput(getClass().getSimpleName(), "getListCellRendererComponent - list || endpoint == null", RMLogger.DEBUG_CAT_FLOW);
		}
        return this;
    }


    public void generateLabel(AddressDO currAddressDO, ManifestUnitOfWorkDO currMUW) {
    	
    	int i, j, k, p;
    	String display;
        for (String line : m_Layout) {
            String[] cols = StringHelpers.split(line, ';', true);												// Column
            for (i = 0; i < cols.length; i++) {
                String[] orStr = StringHelpers.split(cols[i], ':', true);										// Or Data
            	// count is per column and is not reset between alternatives, but it can only
            	// become non-zero at the alternative that breaks out, so in effect it measures
            	// that alternative alone.
            	int count = 0;
                for (j = 0; j < orStr.length; j++) {
                	String[] sepStr = StringHelpers.split(orStr[j], ',', true);									// Separated Data
                	display = "";
                	for (k = 0; k < sepStr.length; k++) {
                			String[] plusStr = StringHelpers.split(sepStr[k], '+', true);						// + Data
                			for (p = 0; p < plusStr.length; p++) {
                				// Each token is replaced in place by its field text;
                				// Integer.parseInt throws on a non-numeric token, and the caller
                				// catches it.
                				plusStr[p] = getValue(currAddressDO, currMUW, Integer.parseInt(plusStr[p])); 
                				if (plusStr != null && plusStr[p] != null) {
                					count += plusStr[p].length();
                				}
                				else {
                					System.out.println("amcclain : plus = " + plusStr + "\tplus[p] = " + plusStr[p]);
                				}
                			}

                		for (p = 0; p < plusStr.length; p++) {
                			// Once display has text, an empty piece is skipped, so no doubled
                			// spaces appear: ["", "Lee"] gives "Lee" and ["Ann", ""] gives "Ann".
                			if (display.length() <= 0)
                				display += plusStr[p];
                			else if (plusStr[p].length() > 0)
                				display += PLUS + plusStr[p];
                			
                		}
                		sepStr[k] = display;
                		display = "";
                	}
                	if (count > 0) {
                		for (k = 0; k < sepStr.length; k++) {
                    		if (display.length() <= 0)
                				display += sepStr[k];
                    		else if (sepStr[k].length() > 0)
                				display += COMMA + sepStr[k];
                    	}
                		// The label is looked up by the column spec text, which setupInfoContainer
                		// put into the map for every column of every line.
                		m_LabelMap.get(cols[i]).setText(display);
                		break;
                	}
                }
                if (count == 0)
                	m_LabelMap.get(cols[i]).setText("");
            }
        }          	
    }

    public Component getListFocusComponent(List list) {
        return m_Focus;
    }

    /**
     * Builds one grid row per layout line with one cell per ';' column; each cell is a flow
     * container around a new label stored under the column text. Two columns with identical text
     * share one map key, so only the last label created for that key receives text.
     */
    private void setupInfoContainer() {
    	m_InfoContainer.removeAll();
        for (int i = 0; i < m_Layout.length; i++) {
            String strLine = m_Layout[i];
            String[] strBrkLine = StringHelpers.split(strLine, ';', true);
            Container col = new Container(new GridLayout(1,strBrkLine.length));
            for (int j = 0; j < strBrkLine.length; j++) {
	        	Container col_p1 = new Container(new FlowLayout());
	            m_LabelMap.put(strBrkLine[j], new MediumFontLabel("", Font.STYLE_BOLD));
	            col_p1.addComponent(m_LabelMap.get(strBrkLine[j]));
	            col.addComponent(col_p1);
            }
            m_InfoContainer.addComponent(col);
        }
    }




    /**
     * Colours are reapplied on every render because one component is shared by all rows. The
     * selected look needs three things: the row is selected, the list has focus, and the list's
     * selected item equals this stop.
     */
    private void setRenderedColors(List list, AddressDO address, boolean isSelected, ManifestUnitOfWorkDO muw) {
        m_MainContainer.getStyle().setBgTransparency(255, false);
        m_EmptyLabel.getStyle().setBgTransparency(0, false);
        m_StopTime.getStyle().setBgTransparency(0, false);
        m_StopType.getStyle().setBgTransparency(0, false);
        int bgColor, fgColor;
        boolean showStrike;
        
        if (isSelected && list.hasFocus() && list.getSelectedItem().equals(address)) {
            bgColor = 0xff000000;
            fgColor = 0xffffffff;
            
            m_MainContainer.getStyle().setBgColor(bgColor);
            m_MainContainer.getStyle().setFgColor(fgColor);
            m_StopTime.setFgColor(fgColor);
            m_StopType.setFgColor(fgColor);
            
        } else {
            // render non-selected
            switch (muw.getRenderState()) {
	            case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_CHANGED:
	            	// All colours are opaque: changed units show yellow, removed red, new green,
	            	// and any other state light blue; outside the selected look the text is black.
	            	bgColor = Color.argb(0xff, 0xff, 0xff, 0x00);
	                break;
	            case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED:
	            	bgColor = Color.argb(0xff, 0xff, 0x00, 0x00);
	                break;
	            case ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_NEW:
	            	bgColor = Color.argb(0xff, 0x00, 0xff, 0x00);
	                break;
	            default:
	            	bgColor = Color.argb(0xff, 0x9b, 0xcd, 0xfe);
	                break;
            }
            fgColor = 0xff000000;
            
            m_MainContainer.getStyle().setBgColor(bgColor);
            m_MainContainer.getStyle().setFgColor(fgColor);
            m_StopTime.setFgColor(fgColor);
            m_StopType.setFgColor(fgColor);
            
        }

        // Removed units are struck through; status 1 highlighting is applied only when the row is
        // not struck, so a removed unit with status 1 shows only the strike.
        showStrike = (muw.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED);
        m_StopTime.getStyle().setStrikeThru(showStrike);
        m_StopType.getStyle().setStrikeThru(showStrike);
        if (address.getStatus() == 1 && !showStrike) {
        	m_StopTime.setAsHighLighted();
        	m_StopType.setAsHighLighted();
        }

        // Column labels get the same foreground, strike and highlight as the stop time and type,
        // and their own backgrounds are made transparent so the container colour shows through.
        for (MediumFontLabel label : m_LabelMap.values()) {
        	label.setFgColor(fgColor);
            label.getStyle().setBgTransparency(0, false);
            label.getStyle().setStrikeThru(showStrike);
            if (address.getStatus() == 1 && !showStrike) {
            	label.setAsHighLighted();
            }
        }
    }


    /**
     * Maps a field number to text from the stop or its unit of work. Several pairs (17/29, 18/30
     * through 27/39) read the same field, and 42 and 44 repeat 18's no-earlier time. Null values
     * and unknown numbers come back as "", and unknown numbers also log a warning.
     */
    private String getValue(AddressDO address, ManifestUnitOfWorkDO muw, int num) {
        String retVal = "";

        // Fields 1000 and up are refused on the active manifest, so payment amount at 1000,
        // performed time, odometer and ETA reach only the history layout.
        if (m_IsActive && num >= 1000) {
        	RMLogger.logOutput(this.getClass().getSimpleName(), "Out of range format number " + num + " is being skipped for manifest layout.", RMLogger.DEBUG_CAT_WARN);
        	return retVal;
        }
    	
        switch (num) {
            case 5:
                retVal = muw.getFundingSource();
                break;
            case 6:
                retVal = muw.getPaymentType();
                break;
            case 7:
                retVal = muw.getPaymentAmountAsDisplayableDollars();
                break;
            case 8:
                retVal = muw.getComments();
                break;
            case 9:
                retVal = "" + muw.getNumAttendants();
                break;
            case 10:
                retVal = "" + muw.getNumGuests();
                break;
            case 11:
                retVal = muw.getApptTime();
                break;
            case 12:
                retVal = muw.getCustomerDO().getLastName();
                break;
            case 13:
                retVal = muw.getCustomerDO().getFirstName();
                break;
            case 14:
                retVal = muw.getCustomerDO().getMobility();
                break;
            case 15:
                retVal = muw.getCustomerDO().getAssistance();
                break;
            case 16:
            	retVal = muw.getCustomerDO().getFormattedPhoneNum();
                break;
            case 17:
            case 29:
                retVal = address.getStopTime();
                break;
            case 18:
            case 30:
                retVal = address.getNoEarlierTime();
                break;
            case 19:
            case 31:
                retVal = address.getCommonName();
                break;
            case 20:
            case 32:
                retVal = address.getAddrLine1();
                break;
            case 21:
            case 33:
                retVal = address.getAddrLine2();
                break;
            case 22:
            case 34:
                retVal = address.getCity();
                break;
            case 23:
            case 35:
                retVal = address.getZip();
                break;
            case 26:
            case 38:
                retVal = address.getLatitude();
                break;
            case 27:
            case 39:
                retVal = address.getLongitude();
                break;
            case 41:
                retVal = "" + muw.getNumSvcAnimals();
                break;
            case 42:
            case 44:
                retVal = address.getNoEarlierTime();
                break;
            case 43:
            case 45:
                retVal = address.getNoLaterTime();
                break;
            case 1000:
            	retVal = muw.getPaymentAmountAsDisplayableDollars();
            	break;
            case 1001:
            	retVal = address.getPerformedTime();
            	break;
            case 1002:
            	// truncateOdometer picks zero decimals, otherwise one decimal is shown: 12.36
            	// becomes "12" or "12.4".
            	retVal = m_AnchorPt.truncateOdometer() ? String.format("%1$.0f", Double.valueOf(address.getOdometer())) : String.format("%1$.1f", Double.valueOf(address.getOdometer()));
            	break;
            case 2000:
                retVal = address.getETA();
                break;
            default:
            	RMLogger.logOutput(this.getClass().getSimpleName(), "Unexpected format number " + num + " is being skipped on the " +
            			(m_IsActive  ? "manifest layout" : "history layout") + ".", RMLogger.DEBUG_CAT_WARN);
                break;
        }

        return retVal == null ? "" : retVal;

    }

}
