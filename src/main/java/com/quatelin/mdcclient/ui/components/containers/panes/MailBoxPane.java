/*
 * Mailbox screen that lists the messages of the shared MailListModel in an LWUIT List. The pane
 * listens to the model for data and selection changes and rebuilds its containers when they
 * happen. View opens a MailDialog and marks an unread message read, and Delete removes the
 * selected item from the model. An optional canned message button opens CannedMessageListPane. In
 * testing mode, extra buttons kill, bounce and restart the inbound socket, or report its lock, and
 * show the result in a dialog.
 */
package com.quatelin.mdcclient.ui.components.containers.panes;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.objects.MailListModel;
import com.quatelin.mdcclient.lib.resources.AlertsText;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.StringsText;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.LeftContainerButton;
import com.quatelin.mdcclient.ui.components.containers.CentralContainer;
import com.quatelin.mdcclient.ui.components.containers.DisplayContainer;
import com.quatelin.mdcclient.ui.components.containers.LeftContainer;
import com.quatelin.mdcclient.ui.components.dialogs.MailDialog;
import com.quatelin.mdcclient.ui.components.renderers.listcell.MailBoxItemRenderer;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;

public class MailBoxPane extends LeftButtonPane implements SelectionListener, DataChangedListener
{
	/**
	 * Set from the testing mode config in the constructor; it gates the socket buttons and their
	 * branches in actionPerformed.
	 */
	private boolean SOCKET_DEBUG = false;
	
	private MailBoxItemRenderer m_ListItemRenderer;
	private List m_MessageList = null; //the display list for the message box
	
	/**
	 * A selection change rebuilds only the left buttons.
	 */
	public void selectionChanged(int i, int i1)
	{
		getLeftContainer().build();
		getLeftContainer().revalidate();
	}
	
	/**
	 * A data change rebuilds both containers, so the list appears or disappears as the model gains
	 * or loses items.
	 */
	public void dataChanged(int i, int i1)
	{
		getCentralContainer().build();
		getCentralContainer().revalidate();
		
		getLeftContainer().build();
		getLeftContainer().revalidate();
	}
	
	public MailBoxPane()
	{
		super(false);
		setPaneType(PANETYPE_MAILBOX_PANE);
		setLeftContainer(new MailBoxLeftContainer());
		// The central container must be set before createMessageList, because the renderer is
		// built with getCentralContainer().
		setCentralContainer(new MailBoxCentralContainer());
		setActionListener(this);
		
		MailListModel.getInstance().addDataChangedListener(this); //register for data change notification
		MailListModel.getInstance().addSelectionListener(this); 
		// createMessageList also assigns m_MessageList itself.
		m_MessageList = createMessageList();		
		
		SOCKET_DEBUG = MainAnchorPoint.getAnchor().getConfigData().isTestingMode();
	}
		
	/**
	 * Empty override: Back does nothing on this pane.
	 */
	@Override
	public void backPressed()
	{
	}
	
	@Override
	public String getTitle()
	{
		return "Mailbox";
	}
	
	@Override
	public DisplayContainer onDismiss()
	{
		return null;
	}
	
	public class MailBoxCentralContainer extends CentralContainer
	{
		@Override
		public void build()
		{
			// When the model is empty the central area stays blank.
			removeAll();
			if (m_MessageList != null)
				if (m_MessageList.getModel().getSize() > 0)
					addComponent(m_MessageList);	
		}
	}
	
	public class MailBoxLeftContainer extends LeftContainer
	{
		@Override
		public void build()
		{	
			//remove the previous buttons
			resetButtons();
			
			getLeftContainer().setButton0Text(ButtonText.view());
			getLeftContainer().getButton0().setDefaultAttributes();
			// Buttons 1, 3 and 4 appear only in testing mode.
			if (SOCKET_DEBUG)
			{
				getLeftContainer().setButton1Text("Bounce Socket");
				getLeftContainer().getButton1().setDefaultAttributes();
				
				getLeftContainer().setButton3Text("Kill Socket");
				getLeftContainer().getButton3().setDefaultAttributes();

				getLeftContainer().setButton4Text("Restart Socket");
				getLeftContainer().getButton4().setDefaultAttributes();
			}
			getLeftContainer().setButton5Text(ButtonText.delete());
			getLeftContainer().getButton5().setDefaultAttributes();
            
			// Button 2 is labelled canned message only when the what's-next tab is on.
			if(MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn())
			{	
				getLeftContainer().setButton2Text(ButtonText.cannedMessage());
				getLeftContainer().getButton2().setDefaultAttributes();
			}
		}
	}

	public void viewMessage(AbstractMailMessageDO ammdo)
	{
		if (m_MessageList != null)
		{
			// The message must be in the model with a non-negative index before the dialog is
			// shown.
			if ((!(MailListModel.getInstance().isEmpty())) &&
				(MailListModel.getInstance().contains(ammdo)))
			{
				if (MailListModel.getInstance().indexOf(ammdo) >= 0)
				{
					final MailDialog md = new MailDialog(ammdo);
					md.build();
					md.showPacked("Center",false);
					
					if (ammdo.isUnread())
					{
						// Marked read after the dialog opens, and the model is notified so its
						// listeners can redraw the item.
						ammdo.markAsRead();
						MailListModel.getInstance().notifyChanged(ammdo);
					}
				}
			}
		}
	}
	
	private void viewMessagePressed()
	{
		// Needs a selected item; otherwise nothing happens.
		if (m_MessageList != null)
			if ((!(MailListModel.getInstance().isEmpty())) &&
				(m_MessageList.getSelectedItem() != null))		
				viewMessage((AbstractMailMessageDO)m_MessageList.getSelectedItem());
	}
	
	private List createMessageList()
	{	
		if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0L)
			RMLogger.getInstance().log(this, "createMessageList - Test the vector and them build the TableItem.", RMLogger.DEBUG_CAT_INFO);
		
		m_MessageList = new List();
		m_MessageList.setModel(MailListModel.getInstance());
		m_ListItemRenderer = new MailBoxItemRenderer(getCentralContainer());
		m_MessageList.setRenderer(m_ListItemRenderer);		
		m_MessageList.setOrientation(List.VERTICAL);
		return m_MessageList;
	}
	
	public int getSelectedMessageIndex()
	{
		// Both accessors rely on the list created in the constructor.
		return m_MessageList.getSelectedIndex();
	}
	
	public int getMessageListSize()
	{
		return m_MessageList.size();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		final LeftContainerButton btn0 = getLeftContainer().getButton0();
		final LeftContainerButton btn1 = getLeftContainer().getButton1();
		final LeftContainerButton btn2 = getLeftContainer().getButton2();
		final LeftContainerButton btn3 = getLeftContainer().getButton3();
		final LeftContainerButton btn4 = getLeftContainer().getButton4();
		final LeftContainerButton btn5 = getLeftContainer().getButton5();
		// Same button as btn2; in testing mode the socket lock branch below matches button 2
		// first, so this alias takes effect only outside testing mode.
		final LeftContainerButton btnWhatsNext = btn2;
		
		if (evt.getSource().equals(btn0))
		{
			if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_UI) != 0L)
				RMLogger.getInstance().log(this, "Processing action button/command.", RMLogger.DEBUG_CAT_UI);
		
			viewMessagePressed();
		}
		else if (SOCKET_DEBUG && evt.getSource().equals(btn3))
		{
			String text;
			
			RMLogger.getInstance().f(this, "Terminate inbound socket thread.");
			// After asking the thread to terminate, checks whether it is still running and reports
			// that in a dialog.
			MainAnchorPoint.getAnchor().terminateReceiveSocketThread();
			
			if (MainAnchorPoint.getAnchor().isInboundSocketThreadRunning())
				text = "Socket Thread still running";
			else
				text = "Socket Thread killed ";
			
			RMLogger.getInstance().f(this, text);
			
			UIController.getInstance().showException("Inbound Socket", text);
		}
		else if (SOCKET_DEBUG && evt.getSource().equals(btn1))
		{
			String text;
			
			RMLogger.getInstance().f(this, "Bounce Socket button/command.");
			MainAnchorPoint.getAnchor().bounceReceiveSocket(true);
			Thread.yield();
			// The wait runs only when the socket is not open right after the bounce request.
			if (!MainAnchorPoint.getAnchor().isInboundSocketOpen())
			{
				int counter;
				
				// With a counter of 20, the 21st failed check drives it to -1, which logs once and
				// resets. Example: a log line every 21 passes. The loop has no limit and ends only
				// when the socket reports bounced.
				counter = 20;
				
				while (!MainAnchorPoint.getAnchor().isInboundSocketBounced())
				{
					if (--counter < 0)
					{
						RMLogger.getInstance().f(this, "Waiting for socket to bounce");
						counter = 20;
					}
					
					Thread.yield();
				}
			}
			
			if (!MainAnchorPoint.getAnchor().isInboundSocketOpen())
				text = "Socket not Open";
			else
				text = "Socket Open ";
		
			RMLogger.getInstance().f(this, text);
			
			UIController.getInstance().showException("Inbound Socket", text);
		}
		else if (SOCKET_DEBUG && evt.getSource().equals(btn2))
		{
			String text;
			
			RMLogger.getInstance().f(this, "Testing Socket lock button/command.");
			// Reports whether the socket lock is held and its hold count.
			text = "Socket is Locked = " + MainAnchorPoint.getAnchor().testSocketLock() + ", \nSocket Lock Hold Count = " + MainAnchorPoint.getAnchor().getSocketCount();

			RMLogger.getInstance().f(this, text);
			
			UIController.getInstance().showException("Inbound Socket Lock: ", text);
		}
		else if (SOCKET_DEBUG && evt.getSource().equals(btn4))
		{	
			String text;
			
			RMLogger.getInstance().f(this, "Restart Socket Thread button/command.");
			try
			{
				RMLogger.getInstance().w(this, "Socket wouldn't open, will try restarting thread");
				// A restart failure shows a fatal error dialog and is logged, and the socket state
				// is still reported afterwards.
				MainAnchorPoint.getAnchor().restartInboundMsgListener();
			}
			catch (Exception exc)
			{
				UIController.getInstance().showException(AlertsText.fatalError(), StringsText.restartRMMobile());
				RMLogger.getInstance().e(this, "Fatal Error - InboundMessageListener has encountered critical failure. Unable to restart InboundListenerThread, please restart application.\n" + UsefulTools.getExceptionStackTrace(exc));
			}

			Thread.yield();
			if (MainAnchorPoint.getAnchor().isInboundSocketOpen())
				text = "After Restart: Socket still Open";
			else
				text = "After Restart: Socket Closed ";
			
			RMLogger.getInstance().f(this, text);
			
			UIController.getInstance().showException("Inbound Socket", text);
		}
		else if (evt.getSource().equals(btn5))
		{
			// Deletes by the list's selected index, only when the model is non-empty and an item
			// is selected.
			if (m_MessageList != null)
				if ((!MailListModel.getInstance().isEmpty()))
					if (m_MessageList.getSelectedItem() != null)
						MailListModel.getInstance().removeItem(m_MessageList.getSelectedIndex());
		}
		else if (evt.getSource().equals(btnWhatsNext))
		{
			// The config flag is checked again here, so button 2 opens canned messages only while
			// the tab is on.
			if(MainAnchorPoint.getAnchor().getConfigData().isWhatsNextTabOn())
			{
				UIController.getInstance().show(new CannedMessageListPane());
			}	
		}
	}
}
