/*
 * Builds one selectable row for a stop address. The row shows its time, a one-letter type code,
 * the address, the customer's name and phone, and an icon marking whether its unit of work has a
 * comment. The unit of work is looked up through the record manager by the address's key, and the
 * customer and second-address data come from it. When the row is changeable, a checkbox at its
 * west edge calls changeSelection, which flips the selected flag and switches the row's background
 * between opaque and clear; isSelected reports that flag.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.CustomerDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontCheckBox;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.io.IOException;

public class SelectableEndPointStopContainer extends Container{

	private MediumLabel m_StopTime = new MediumLabel("", Label.LEFT);
	private MediumLabel m_StopType = new MediumLabel("", Label.LEFT);
	private MediumLabel m_StopAddress = new MediumLabel("", Label.LEFT);
	private MediumLabel m_CustomerName = new MediumLabel("", 0);
	private MediumLabel m_PhoneNum = new MediumLabel("", 0);
	private Label m_Image = new Label("");
	private MediumFontCheckBox m_Selected = new MediumFontCheckBox("", 0);
	/**
	 * Set from the constructor's selected argument. changeSelection toggles this
	 * flag and copies it to the checkbox.
	 */
	private boolean m_SelectedChecked = true;
	private AddressDO m_Address;
	private ManifestUnitOfWorkDO m_MUW;
	/**
	 * Set from the enable argument; when false the checkbox is not added and changeSelection does
	 * nothing.
	 */
	private boolean m_Changeable;
	
	
	public SelectableEndPointStopContainer(MainAnchorPoint anchor, MUW_RecordManager recordMgr, AddressDO endPoint, boolean selected, boolean enable, Component additionalLayer) {
		m_Address = endPoint;
		// The unit of work is looked up once here by the address's key and kept for the rest of
		// the build and for getMUW.
		m_MUW = recordMgr.getMUW(m_Address.getMUWkey());
		m_Selected.setSelected(selected);
		m_SelectedChecked = selected;
		m_Changeable = enable;
		setLayout(new BorderLayout());
		m_Selected.setFocusable(true);
		// The row is opaque when selected and clear otherwise, in all three styles, so it looks the
		// same whether or not it has focus. changeSelection switches this.
		getStyle().setBgTransparency(selected ? 255 : 0,false);
		getUnselectedStyle().setBgTransparency(selected ? 255 : 0, false);
		getSelectedStyle().setBgTransparency(selected ? 255 : 0, false);
		getStyle().setBgColor(0xFF00FF00);
		getUnselectedStyle().setBgColor(0xFF00FF00);
		getSelectedStyle().setBgColor(0xFF00FF00);
		m_Image.getStyle().setBgTransparency(0, false);
		m_StopTime.getStyle().setBgTransparency(0, false);
		m_StopType.getStyle().setBgTransparency(0, false);
		m_StopAddress.getStyle().setBgTransparency(0, false);
		m_CustomerName.getStyle().setBgTransparency(0, false);
		m_CustomerName.setEndsWith3Points(true);
		m_PhoneNum.getStyle().setBgTransparency(0, false);
		m_Selected.getStyle().setBgTransparency(0, false);
		m_Selected.getUnselectedStyle().setBgTransparency(0, false);
		m_Selected.getSelectedStyle().setBgTransparency(0, false);
		m_Selected.getPressedStyle().setBgTransparency(0, false);
		
		// Row layout: the west column holds time and type side by side above the comment icon; the
		// center column holds the address above the customer name, with the phone on its east
		// side.
		Container outerLayer = new Container(new BorderLayout());
			Container panel1 = new Container(new BoxLayout(BoxLayout.Y_AXIS));
				Container panel1_1 = new Container(new BoxLayout(BoxLayout.X_AXIS));
					panel1_1.addComponent(m_StopTime);
					panel1_1.addComponent(m_StopType);
				panel1.addComponent(panel1_1);
				panel1.addComponent(m_Image);
			outerLayer.addComponent(BorderLayout.WEST, panel1);
			
			Container panel2 = new Container(new BoxLayout(BoxLayout.Y_AXIS));
				Container panel2_1 = new Container(new BorderLayout());
				if (m_Changeable) {
					// The checkbox goes on the row's own west edge, outside outerLayer, and only
					// for changeable rows.
					addComponent(BorderLayout.WEST,m_Selected);
				}
				panel2_1.addComponent(BorderLayout.CENTER, m_CustomerName);
				panel2_1.addComponent(BorderLayout.EAST, m_PhoneNum);
				panel2.addComponent(m_StopAddress);
				panel2.addComponent(panel2_1);
			outerLayer.addComponent(BorderLayout.CENTER,panel2);
			
		addComponent(BorderLayout.CENTER, outerLayer);
		String imageFileName;
		// A null or empty comment gives the blank image, so the icon label gets an image either
		// way.
		if (m_MUW.getComments() != null && m_MUW.getComments().length() > 0) {
			imageFileName = "/2_action_about.png"; // a comment was entered
		} else {
			imageFileName = "/empty.png";
		}
		try {
			m_Image.setIcon(Image.createImage(imageFileName));
		} catch (IOException e) {
			if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
				RMLogger.getInstance().log( this,  "Failed to create image icon: "+imageFileName+'\n'+UsefulTools.getExceptionStackTrace( e ), RMLogger.DEBUG_CAT_WARN);
			}
		}

		m_StopTime.setText(m_Address.getFormattedStopTime());
		// Type 0 shows P and type 1 shows D, each followed by an apostrophe when the status is 1;
		// 2 is B, 3 is O, 4 is I, and any other value shows a question mark.
		switch (m_Address.getEndPointType()) {
			case 0 :
				m_StopType.setText(m_Address.getStatus() == 1 ? "P'" : "P");	
				break;
			case 2 :
				m_StopType.setText("B");
				break;
			case 1 :
				m_StopType.setText(m_Address.getStatus() == 1 ? "D'" : "D");
				break;
			case 4 :
				m_StopType.setText("I");
				break;
			case 3 :
				m_StopType.setText("O");
				break;
			default:
				m_StopType.setText("?");			
				break;
		}
		// The city is appended after a comma only when it is non-empty, so an empty city leaves
		// just the street line.
		String cityStr = m_Address.getCity().length() > 0 ? ", " + m_Address.getCity() : "";
		// An address line alone, or an address line with a name, shows the line and city. A name
		// alone shows the name and may replace the type. If neither is present, the label stays
		// empty.
		if (m_Address.getAddrLine1().length() > 0 && m_Address.getCommonName().length() <= 0) {
			m_StopAddress.setText(m_Address.getAddrLine1()+cityStr);
		} else if (m_Address.getCommonName().length() > 0 && m_Address.getAddrLine1().length() <= 0){
			m_StopAddress.setText(m_Address.getCommonName());
			// The checks run in order and a later match wins, so a name containing both "route"
			// and "break" shows "B". A word at the very start of the name also matches.
			if ((m_Address.getCommonName().indexOf("route") >= 0) || (m_Address.getCommonName().indexOf("Route") >= 0)) {
				m_StopType.setText("G");
			}
			if ((m_Address.getCommonName().indexOf("run") >= 0) || (m_Address.getCommonName().indexOf("Run") >= 0)) {
				m_StopType.setText("R");
			} 
			if ((m_Address.getCommonName().indexOf("break") >= 0) || (m_Address.getCommonName().indexOf("Break") >= 0)) {
				m_StopType.setText("B");
			}
		} else if (m_Address.getCommonName().length() > 0 && m_Address.getAddrLine1().length() > 0){
			m_StopAddress.setText(m_Address.getAddrLine1()+cityStr);
		}
		
		CustomerDO customerDO = m_MUW.getCustomerDO();
		// With no customer the name and phone stay empty.
		if (customerDO != null) {
			// Names over 22 characters keep the first 22 plus three dots, so a 30-character name
			// shows as 25 characters.
			if (customerDO.getName().length() > 22) {
				m_CustomerName.setText(customerDO.getName().substring(0, 22)+"...");
			} else {
				m_CustomerName.setText(customerDO.getName());
			}
			// A formatted phone number wins. Otherwise a mobility value longer than 8 characters
			// keeps its first 7 plus dots, so 10 characters show as 7 and "...", while values of 1
			// to 8 characters show whole.
			if (customerDO.getFormattedPhoneNum().length() > 0) {
				m_PhoneNum.setText(customerDO.getFormattedPhoneNum());
			} else if (customerDO.getMobility().length() > 8) {
				m_PhoneNum.setText(customerDO.getMobility().substring(0, 7)+"...");
			} else if (customerDO.getMobility().length() > 0) {
				m_PhoneNum.setText(customerDO.getMobility());
			} else {
				m_PhoneNum.setText("");
			}
		}
		
		// Runs last, so in this case the second address's name and city, its time and the type F
		// override everything set above.
		if (m_MUW.isMUWNoPart1()) {
			m_StopAddress.setText(m_MUW.getAddressTwoDO().getCommonName()+(m_MUW.getAddressTwoDO().getCity().length() > 0 ? ", " + m_MUW.getAddressTwoDO().getCity() : ""));
			m_StopTime.setText(m_MUW.getAddressTwoDO().getFormattedStopTime());
			m_StopType.setText("F");
		}
		
		m_Selected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Each checkbox action flips the selection through changeSelection, which also
				// sets the checkbox to the new flag.
				changeSelection();
			}			
		});
	}
	
	public SelectableEndPointStopContainer(AddressDO endPoint, boolean selected, boolean enable) {
		// Uses the shared anchor and record manager and no extra layer.
		this(MainAnchorPoint.getAnchor(), MUW_RecordManager.getInstance(), endPoint, selected, enable, null);
	}
	

	public void changeSelection() {
		// Rows built with enable false ignore the call and keep their initial flag.
		if (!m_Changeable) return;
		m_SelectedChecked = !m_SelectedChecked;
		m_Selected.setSelected(m_SelectedChecked);
		if (m_SelectedChecked) {
			getStyle().setBgTransparency(255,false);
			getUnselectedStyle().setBgTransparency(255, false);
			getSelectedStyle().setBgTransparency(255, false);
		}
		else {
			getStyle().setBgTransparency(0, false);
			getUnselectedStyle().setBgTransparency(0, false);
			getSelectedStyle().setBgTransparency(0, false);
		}
		repaint();
	}
	
	
	public boolean isSelected() {
		// Returns the tracked flag rather than asking the checkbox.
		return m_SelectedChecked;
	}
	
	public ManifestUnitOfWorkDO getMUW() { return m_MUW; }
	
	public AddressDO getEndPoint() { return m_Address; }
	
}
