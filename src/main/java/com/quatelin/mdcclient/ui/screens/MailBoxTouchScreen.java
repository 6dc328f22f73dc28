/*
 * Holds one shared mailbox screen whose message Vector, newest first, backs a LWUIT List in the
 * central panel. addMessage and the delete button change the Vector and then call updateTable,
 * which refreshes the mail count label on DriverTouchScreenInterface and rebuilds the List from
 * the Vector. The action button opens the selected message in a popup chosen by its type and
 * response state. The scrNav and back buttons switch the driver interface to its manifest tab.
 * getNext and getPrev walk the same Vector and wrap around through getFirst and getLast.
 */
package com.quatelin.mdcclient.ui.screens;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftPaneledContainer;
import com.quatelin.mdcclient.ui.components.containers.centralcontainers.CentralContainer;
import com.quatelin.mdcclient.ui.components.renderers.listcell.MailBoxItemRenderer;
import com.sun.lwuit.List;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

/**
 * The view mail screen for the Touch Screen driver screen client
 */

public class MailBoxTouchScreen extends LeftPaneledContainer {	
	/**
	 * actionPressed masks the current screen value with SCR_VAL_MASK, which clears the lowest and
	 * highest bytes; 0x100 & mask stays 0x100, which is 256 as an int and matches the SCR_MAILBOX
	 * case.
	 */
	public static final long SCR_MAILBOX							= 0x0000000000000100L;
	public static final long SCR_VAL_MASK							= 0x00ffffffffffff00L;
	
	private static MailBoxTouchScreen myInstance;
	
	/**
	 * Starts as SCR_MAILBOX, and nothing in this class reassigns it, so actionPressed takes the
	 * view branch.
	 */
	private long m_scrCurrentVal = SCR_MAILBOX;
	
	/**
	 * addMessage inserts at index 0, so the newest message comes first, and the List is built from
	 * this Vector in the same order; lastBtnPressed and getSelectedMessage rely on list indices
	 * matching Vector indices.
	 */
	private Vector<AbstractMailMessageDO> m_vMessages 				= null;
	/**
	 * Stays null until createMessageList first runs with a non-empty Vector; after that, the old
	 * List is kept and returned even when the Vector is empty.
	 */
	private List m_messageList 										= null;
	private MailBoxItemRenderer m_listItemRenderer;
	
	/************************************************************************************************************
	 * 
	 * Constructors
	 * 
	 ************************************************************************************************************/
	
	private MailBoxTouchScreen() {
		super(DriverTouchScreenInterface.TAB_MAILBOX_COUNT);
		m_vMessages = new Vector<AbstractMailMessageDO>();		
		this.setCentralPanel(new CentralContainer());
		
		this.setScrollable(false);
		// The screen itself does not scroll; only the central panel scrolls vertically.
		this.getCentralPanel().setScrollableY(true);
	}
	
	public static MailBoxTouchScreen getInstance() {
		if (myInstance == null)
			myInstance = new MailBoxTouchScreen();
		return myInstance;
	}

	/**
	 * Sets up the left panel.
	 * 
	 */
	@Override
	public LeftContainer setupLeftPanel() {
		// Only the action button (View) and the last button (Delete) are active; the extra, up,
		// down and scrNav buttons are greyed out.
		this.getLeftPanel().setActionButtonText(ButtonText.view()); 
		this.getLeftPanel().getActionBtn().setDefaultAttributes(); 
		this.getLeftPanel().getExtraBtn().setGreyedOutBtnAttributes();
		this.getLeftPanel().getUpBtn().setGreyedOutBtnAttributes();
		this.getLeftPanel().getDownBtn().setGreyedOutBtnAttributes();
		this.getLeftPanel().getScrNavBtn().setGreyedOutBtnAttributes();
		this.getLeftPanel().setLastButtonText(ButtonText.delete());
		this.getLeftPanel().getLastBtn().setDefaultAttributes();
		setDefaultActionListener();
		return this.getLeftPanel();
	}
	/************************************************************************************************************
	 * 
	 * Button Action Methods
	 * 
	 ************************************************************************************************************/
	
	/** 
	 * This method is used to call methods for each mode at the prompt to process an action request by the user.
	 */
	@Override
	protected void actionPressed() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) == 4096L) 
		{ RMLogger.logOutput(this.getClass().getSimpleName(), "Processing action button/command.", RMLogger.DEBUG_CAT_UI); }
		
		// Any value whose masked bits equal 0x100 runs viewMessagePressed; every other value does
		// nothing.
		switch ((int)(this.m_scrCurrentVal & SCR_VAL_MASK)) {
			case (int)SCR_MAILBOX: this.viewMessagePressed(); break;
			default: break;
		}
	}
	
	/** 
	 * This method is used to process an 'extra' button command.
	 */
	@Override
	protected void extraBtnPressed() {
	}
	
	/** 
	 * This method is used to process an 'up' button command on the remote.
	 */
	@Override
	protected void upBtnPressed()
	{
	}
	
	/** 
	 * This method is used to process a 'down' button command on the remote.
	 */
	@Override
	protected void downBtnPressed()
	{
	}
	
	/** 
	 * This method is used to process a 'scrNav' button command on the remote
	 */
	@Override
	protected void scrNavBtnPressed()
	{
		// Returns to the driver interface's manifest tab, the same as backPressed.
		DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
	}
	
	/** 
	 * This method is used to process a 'delete' (last btn) command on the remote
	 */
	 
	@Override
	protected void lastBtnPressed() {
		// Deletes by the List's selected index, which equals the Vector index; updateTable then
		// rebuilds the List so the display matches.
		if (m_messageList != null && m_vMessages != null && !m_vMessages.isEmpty() && m_messageList.getSelectedItem() != null){
			m_vMessages.remove(m_messageList.getSelectedIndex());
			this.updateTable();
		}
	}
	
	public void viewMessage(AbstractMailMessageDO mail) {
		// Does nothing unless the List exists and the Vector holds this exact message (by equals).
		if (m_messageList != null && m_vMessages != null && !m_vMessages.isEmpty() && m_vMessages.contains(mail)) {
			try {
				int location = m_vMessages.indexOf(mail);
				if (location >= 0) {
					// Get the selected object `dynamic cast` to a mail message
					if (mail instanceof DispatchMessageDO) {
						DispatchMessageDO message = (DispatchMessageDO)mail;
						// An unread, unanswered dispatch message gets a "Dispatch Message" popup:
						// yes/no if it needs a yes/no answer, acknowledge if it needs another
						// answer, plain if it needs none.
						if (message.isUnread() && !message.isAnswered()){
							if (message.isResponseRequired()) {
								if (message.isYesNoResponse()) {
									m_UIController.popupYesNoMessage("Dispatch Message",message.getMessageText(),message,false);
								} else {
									m_UIController.popupAckMessage("Dispatch Message",message.getMessageText(),message,false);
								}
							} else {
								m_UIController.popupMessage("Dispatch Message",message.getMessageText(),message,false);
							}
						} else {
							// Read or answered dispatch messages, and other mail types below, get
							// a plain "Mail Message" popup.
							m_UIController.popupMessage("Mail Message",mail.getMessageText(),message,false);
						}
					} else {
						m_UIController.popupMessage("Mail Message",mail.getMessageText(),mail,false);
					}
				}
			} catch (Exception e) {
				// Any exception while choosing or showing the popup is printed and then ignored.
				e.printStackTrace();
			}
		}
	}
	
	/***************************************************
	 * ViewMessagePressed
	 ***************************************************/
	private void viewMessagePressed() {
		// Runs only when a list item is selected; the selected item is cast to a mail message and
		// passed to viewMessage.
		if (m_messageList != null && m_vMessages != null && !m_vMessages.isEmpty() && m_messageList.getSelectedItem() != null)
			viewMessage(((AbstractMailMessageDO)m_messageList.getSelectedItem()));

	}
	
	/************************************************************************************************************
	 * 
	 * Screen Initialization Methods
	 * 
	 ************************************************************************************************************/

	@Override
	public CentralContainer setupCentralPanel() {
		this.getCentralPanel().setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		// The List is added only when its model has at least one item; otherwise the panel is left
		// without it.
		if (this.createMessageList() != null && m_messageList.getModel().getSize() >0) {
			this.getCentralPanel().addComponent(m_messageList);
			this.getCentralPanel().revalidate();
		}
		return this.getCentralPanel();
	}  
	
	private List createMessageList() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_INFO) == 2L) { RMLogger.logOutput(this.getClass().getSimpleName(), "createMessageList - Test the vector and them build the TableItem.", RMLogger.DEBUG_CAT_INFO); }
		if (m_vMessages != null && m_vMessages.size() > 0) {
			// Each call builds a new List and renderer from the current Vector contents.
			m_messageList = new List(m_vMessages);
			m_listItemRenderer = new MailBoxItemRenderer(getCentralPanel());
			m_messageList.getStyle().setBgTransparency(0);
			m_messageList.setRenderer(m_listItemRenderer);
			m_messageList.setOrientation(List.VERTICAL);
		}
		return m_messageList;
	}
	
	
	/***************************************************
	 * updateTable
	 ***************************************************/
	
	public void updateTable() {
		if (this.getCentralPanel() != null) {
			// Clears the panel first, so an empty Vector leaves it blank after revalidate.
			this.getCentralPanel().removeAll();
			try {
				DriverTouchScreenInterface.getInstance().setMailCountLabel();
				this.createMessageList();
				if (m_messageList != null && m_messageList.getModel().getSize() >0) {
					this.getCentralPanel().addComponent(m_messageList);	
				}
				this.getCentralPanel().revalidate();
			} catch (ArrayIndexOutOfBoundsException e) {
				// An ArrayIndexOutOfBoundsException is logged when warn logging is on and is
				// otherwise ignored.
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_WARN) == 4L) { RMLogger.logOutput(this.getClass().getSimpleName(), "ArrayIndexOutOfBoundsException in updateTable - Add: "+e.getMessage(), RMLogger.DEBUG_CAT_WARN); }
			}
		}
	}
	
	/************************************************************************************************************
	 * 
	 * Additional Methods
	 * 
	 ************************************************************************************************************/

	public void addMessage(AbstractMailMessageDO message) {
		if (m_vMessages != null) {
			// Inserting at index 0 keeps newest-first order, for example adding C to [B, A] gives
			// [C, B, A].
			m_vMessages.add(0, message);
			this.updateTable();
		}
	}
	
	public void markMessageRead(AbstractMailMessageDO mail) {
		if (mail != null)
			mail.markAsRead();
		// The count label is refreshed even when mail is null.
		DriverTouchScreenInterface.getInstance().setMailCountLabel();

	}
	
	public AbstractMailMessageDO getSelectedMessage() {
		AbstractMailMessageDO message = null;
		if ( m_vMessages != null && m_messageList != null ) {
			// Reads the Vector at the List's selected index.
			message = m_vMessages.elementAt(m_messageList.getSelectedIndex());
		}
		return message;
	}
	
	public int getNumMessages() {
		if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) { RMLogger.logOutput(this.getClass().getSimpleName(), "m_vMessage.size(): ", RMLogger.DEBUG_CAT_FLOW); }
		return (m_vMessages != null)?m_vMessages.size():0;
	}
	
	public int getNumMessagesUnread() {
		int unread = 0;
		if (m_vMessages != null && !m_vMessages.isEmpty()) {
			// Counts entries whose isUnread is true; an empty or null Vector gives 0.
			for (AbstractMailMessageDO mail : m_vMessages) {
				if (mail.isUnread())
					unread++;
			}
		}
		return unread;
	}
	
	public int getSelectedMessageIndex() {
		return m_messageList.getSelectedIndex();
	}
	
	public boolean contains(AbstractMailMessageDO mail) {
		return m_vMessages.contains(mail);
	}
	
	public int indexOf(AbstractMailMessageDO mail) {
		// Compares by reference (==), unlike contains and getNext and getPrev, which use the
		// Vector's equals-based lookup.
		for (int i = 0; i < m_vMessages.size();i++)
		{
			if (m_vMessages.get(i) == mail)
				return i;
		}
		return -1;
	}
	
	public AbstractMailMessageDO getNext(AbstractMailMessageDO mail) {
		AbstractMailMessageDO ammdo = null;
		// Needs a non-null mail, and either more than one message or mail present in the Vector.
		// For [A, B, C], getNext(C) finds nothing after index 2 and wraps to getFirst, giving A. A
		// mail not in the Vector gets index -1, so the loop starts at 0 and returns the first
		// non-null entry.
		if (mail != null && (m_vMessages.size()>1 || m_vMessages.contains(mail)))
		{
			int location = m_vMessages.indexOf(mail);
			for (int i = location + 1; i < m_vMessages.size(); i++)
			{
				if (m_vMessages.get(i) != null && i != location)
					return m_vMessages.get(i);
			}
			return this.getFirst();
		}
		return ammdo;
	}


	public AbstractMailMessageDO getPrev(AbstractMailMessageDO mail) {
		AbstractMailMessageDO ammdo = null;
		if (mail != null && (m_vMessages.size()>1 || m_vMessages.contains(mail)))
		{
			int location = m_vMessages.indexOf(mail);
			// For [A, B, C], getPrev(B) skips index 1 and returns A. getPrev(A) finds nothing
			// below index 0 and wraps to getLast, giving C. A mail not in the Vector gets index
			// -1, so the loop does not run and getLast is returned.
			for (int i = location; i >=0 ; i--)
			{
				if (m_vMessages.get(i) != null && i != location)
					return m_vMessages.get(i);
			}
			return this.getLast();
		}
		return ammdo;
	}
	
	public AbstractMailMessageDO get(int position) {
		// A position at or past the size gives null.
		return (position < m_vMessages.size())? m_vMessages.get(position):null;
	}
	
	
	public AbstractMailMessageDO getFirst() {
		if (m_vMessages != null && !m_vMessages.isEmpty()) {
			// Returns the first non-null entry, skipping nulls.
			for (AbstractMailMessageDO ammdo: m_vMessages) {
				if (ammdo != null)
					return ammdo;
			}
		}
		return null;
	}
	

	
	public AbstractMailMessageDO getLast() {
		AbstractMailMessageDO last = null;
		if (m_vMessages != null && !m_vMessages.isEmpty()) {
			// Keeps overwriting, so the result is the last non-null entry.
			for (AbstractMailMessageDO mail : m_vMessages) {
				if (mail != null)
					last = mail;
			}
		}
		return last;
	}
	
	
	public int size() {
		return this.getNumMessages();
	}
	
	
	public void remove(AbstractMailMessageDO mail) {
		// Removes the first equal element but does not call updateTable, so the shown List keeps
		// the old item until the next rebuild.
		if (m_vMessages.contains(mail))
			m_vMessages.remove(mail);
	}


	@Override
	protected void backPressed()
	{
		// Switches the driver interface to the manifest tab, the same as scrNavBtnPressed.
		DriverTouchScreenInterface.getInstance(MainAnchorPoint.getAnchor()).setCurrentTab(DriverTouchScreenInterface.TAB_MANIFEST_COUNT);
	}
}
