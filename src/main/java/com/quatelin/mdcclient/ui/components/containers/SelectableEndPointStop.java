/*
 * Builds one row of a stop list. The row shows a stop's time, a one-letter type code, its address,
 * the customer name and phone, and a comments icon, plus an optional checkbox that toggles
 * selection. The constructor reads everything from the AddressDO and from the unit of work that
 * the record manager returns for the address's id. It fills the labels in a fixed order, and later
 * steps overwrite earlier ones. changeSelection keeps the stored flag, the checkbox and the
 * background opacity in step. isSelected reports the stored flag.
 */
package com.quatelin.mdcclient.ui.components.containers;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.enumerations.DebugEnum;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.CustomerDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.ui.components.buttons.MediumFontCheckBox;
import com.quatelin.mdcclient.ui.components.labels.MediumFontLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

import java.io.IOException;

public class SelectableEndPointStop extends Container {

    private MediumFontLabel m_StopTime;
    private MediumFontLabel m_StopType;
    private MediumFontLabel m_StopAddress;
    private MediumFontLabel m_CustomerName;
    private MediumFontLabel m_PhoneNum;
    private Label           m_Image;
    private MediumFontCheckBox m_Selected;
    /**
     * The selection state as this class tracks it; isSelected returns this value rather than
     * reading the checkbox.
     */
    private boolean          m_SelectedChecked;
    private MainAnchorPoint  m_AnchorPt;
    private AddressDO        m_Address;
    private ManifestUnitOfWorkDO m_MUW;
    /**
     * When false, the checkbox is never added and changeSelection does nothing.
     */
    private boolean          m_Changeable;

    public SelectableEndPointStop(MainAnchorPoint anchor, MUW_RecordManager manager, AddressDO address, boolean selected, boolean changeable, Component refocus) {
        m_StopTime       = new MediumFontLabel("", Label.LEFT);
        m_StopType       = new MediumFontLabel("", Label.LEFT);
        m_StopAddress    = new MediumFontLabel("", Label.LEFT);
        m_CustomerName   = new MediumFontLabel("", 0);
        m_PhoneNum       = new MediumFontLabel("", 0);
        m_Image          = new Label("");
        m_Selected       = new MediumFontCheckBox("", 0);
        m_SelectedChecked = selected;
        m_AnchorPt       = anchor;
        m_Address        = address;
        // The result is used below without a null check, so the manager must hold a unit of work
        // for this address's id.
        m_MUW            = manager.getMUW(m_Address.getMUWID());
        m_Selected.setSelected(selected);
        m_Changeable     = changeable;

        // Paint screen
        setLayout(new BorderLayout());
        m_Selected.setFocusable(true);
        // The row starts opaque when selected and clear otherwise. The background is set on all three
        // styles so focus changes do not alter it, and the children are made transparent so it shows through.
        getStyle().setBgTransparency(selected ? 255 : 0, false);
        getUnselectedStyle().setBgTransparency(selected ? 255 : 0, false);
        getSelectedStyle().setBgTransparency(selected ? 255 : 0, false);
        // The same colour is set whatever the selection, so only the transparency set above
        // decides whether it shows.
        getStyle().setBgColor(0xff00ff00);
        getUnselectedStyle().setBgColor(0xff00ff00);
        getSelectedStyle().setBgColor(0xff00ff00);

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

        // Build the layout
        Container container = new Container(new BorderLayout());
        Container col1Adj   = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        Container col1      = new Container(new BoxLayout(BoxLayout.X_AXIS));
        col1.addComponent(m_StopTime);
        col1.addComponent(m_StopType);
        col1Adj.addComponent(col1);
        col1Adj.addComponent(m_Image);
        container.addComponent(BorderLayout.WEST, col1Adj);
        Container col2      = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        Container col2row2  = new Container(new BorderLayout());
        if (m_Changeable) {
            // The checkbox goes on this row, not on the inner container, so it sits to the left of
            // the whole layout.
            addComponent(BorderLayout.WEST, m_Selected);
        }
        col2row2.addComponent(BorderLayout.CENTER, m_CustomerName);
        col2row2.addComponent(BorderLayout.EAST, m_PhoneNum);
        col2.addComponent(m_StopAddress);
        col2.addComponent(col2row2);
        container.addComponent(BorderLayout.CENTER, col2);
        addComponent(BorderLayout.CENTER, container);

        // Populate screen data
        String path = "";
        // Set the image
        if (m_MUW.getComments() != null && m_MUW.getComments().length() > 0) {
            path = "/2_action_about.png";
        } else {
            path = "/empty.png";
        }
        try {
            m_Image.setIcon(Image.createImage(path));
        } catch (IOException e) {
            if ((DebugEnum.DEBUG_FLAG & 4L) == 4L) {
                m_AnchorPt.logSynchOutput("MUWActionCentralContainer", "Failed to create image icon: " + path, 4L);
            }
            e.printStackTrace();
        }
        m_StopTime.setText(m_Address.getFormattedStopTime());
        // Pickup and delivery codes (0 and 1) get an apostrophe when the address status is 1.
        // Codes 2 to 4 map to fixed letters, and any other code shows "?".
        switch (m_Address.getEndPointType()) {
            case 0: {
                if (m_Address.getStatus() == 1) {
                    m_StopType.setText("P'");
                } else {
                    m_StopType.setText("P");
                }
            } break;
            case 1: {
                if (m_Address.getStatus() == 1) {
                    m_StopType.setText("D'");
                } else {
                    m_StopType.setText("D");
                }
            } break;
            case 2: {
                m_StopType.setText("B");
            } break;
            case 3: {
                m_StopType.setText("O");
            } break;
            case 4: {
                m_StopType.setText("I");
            } break;
            default: {
                m_StopType.setText("?");
            } break;
        }
        String city = "";
        if (m_Address.getCity().length() > 0) {
            city = ", " + m_Address.getCity();
        }
        // There are four cases: with only an address line, it shows line and city; with only a
        // common name, it shows the name and may change the type letter; with both, it shows line
        // and city; with neither, the label stays empty.
        if ((m_Address.getAddrLine1().length() > 0) && (m_Address.getCommonName().length() <= 0)) {
            m_StopAddress.setText(m_Address.getAddrLine1() + city);
        } else if ((m_Address.getCommonName().length() > 0) && (m_Address.getAddrLine1().length() <= 0)) {
            m_StopAddress.setText(m_Address.getCommonName());
            // A word at the very first character also matches. The checks run in order, so
            // "break" beats "run", which beats "route".
            if ((m_Address.getCommonName().indexOf("route") >= 0) || (m_Address.getCommonName().indexOf("Route") >= 0)) {
                m_StopType.setText("G");
            }
            if ((m_Address.getCommonName().indexOf("run") >= 0) || (m_Address.getCommonName().indexOf("Run") >= 0)) {
                m_StopType.setText("R");
            }
            if ((m_Address.getCommonName().indexOf("break") >= 0) || (m_Address.getCommonName().indexOf("Break") >= 0)) {
                m_StopType.setText("B");
            }
        } else if ((m_Address.getCommonName().length() > 0) && (m_Address.getAddrLine1().length() > 0)) {
            m_StopAddress.setText(m_Address.getAddrLine1() + city);
        }
        CustomerDO customerDO = m_MUW.getCustomerDO();
        // Without a customer, the name and phone labels keep their empty text.
        if (customerDO != null) {
            // Example: a 30-character name becomes its first 22 characters plus "...", 25
            // characters in all.
            if (customerDO.getName().length() > 22) {
                m_CustomerName.setText(customerDO.getName().substring(0, 22) + "...");
            } else {
                m_CustomerName.setText(customerDO.getName());
            }
            // A formatted phone number wins. Otherwise a mobility value longer than 8 characters
            // is cut to 7 plus "...", so 9 characters become 10, while exactly 8 are shown whole.
            if (customerDO.getFormattedPhoneNum().length() > 0) {
                m_PhoneNum.setText(customerDO.getFormattedPhoneNum());
            } else if (customerDO.getMobility().length() > 8) {
                m_PhoneNum.setText(customerDO.getMobility().substring(0, 7) + "...");
            } else if (customerDO.getMobility().length() > 0) {
                m_PhoneNum.setText(customerDO.getMobility());
            } else {
                m_PhoneNum.setText("");
            }
        }
        // Applied last, so it overrides address, city, time and type from the second address.
        if (m_MUW.isMUWNoPart1()) {
            // The address text uses the second address's common name, not its address line.
            m_StopAddress.setText(m_MUW.getAddressTwoDO().getCommonName() + (m_MUW.getAddressTwoDO().getCity().length() > 0 ? ", " + m_MUW.getAddressTwoDO().getCity() : ""));
            m_StopTime.setText(m_MUW.getAddressTwoDO().getFormattedStopTime());
            m_StopType.setText("F");
        }

        // Add the listener
        m_Selected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeSelection();
            }
        });
    }

    /**
     * The row flips its flag, syncs the checkbox, and applies the same three-style transparency as
     * the constructor, then repaints so the new background appears. A row that is not changeable
     * ignores the call, even when it is called directly.
     */
    public void changeSelection() {
        if (m_Changeable) {
            m_SelectedChecked = !m_SelectedChecked;
            m_Selected.setSelected(m_SelectedChecked);
            if (m_SelectedChecked) {
                getStyle().setBgTransparency(255, false);
                getUnselectedStyle().setBgTransparency(255, false);
                getSelectedStyle().setBgTransparency(255, false);
            } else {
                getStyle().setBgTransparency(0, false);
                getUnselectedStyle().setBgTransparency(0, false);
                getSelectedStyle().setBgTransparency(0, false);
            }
            repaint();
        }
    }

    public boolean isSelected() {
        return m_SelectedChecked;
    }

    public ManifestUnitOfWorkDO getMUW() {
        return m_MUW;
    }

    public AddressDO getEndPoint() {
        return m_Address;
    }
}
