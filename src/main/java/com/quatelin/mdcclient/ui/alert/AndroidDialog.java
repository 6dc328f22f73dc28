/*
 * Builds and shows this app's Android dialogs on top of the LWUIT-hosted activity, posting all
 * widget work to its UI thread with runOnUiThread. Message dialogs (Close, Yes/No, OK) share one
 * inflated layout and follow one of two paths. Queued dialogs join the static DIALOGS list, which
 * drives the "Popup: n of m" bars and the Prev/Next buttons across the whole queue. Dialogs that
 * are not queued are tied to a mailbox message and navigate through MailBoxTouchScreen instead.
 * Pressing a button on a dispatch message sends a driver response and marks it read. Separate
 * single-instance dialogs handle GPS enabling and help, route-end confirmation and clearing
 * manifest colors.
 */
package com.quatelin.mdcclient.ui.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelin.mdcclient.R;
import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.gps.process.GPSManager;
import com.quatelin.mdcclient.lib.objects.AddressDO;
import com.quatelin.mdcclient.lib.objects.MUW_RecordManager;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.AbstractMailMessageDO;
import com.quatelin.mdcclient.permanentstorage.mailmessages.DispatchMessageDO;
import com.quatelin.mdcclient.protocol.messages.DriverResponseMessage;
import com.quatelin.mdcclient.protocol.messages.MessageFormatter;
import com.quatelin.mdcclient.protocol.sections.EventTimeInfo;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.screens.DriverManifestTabbedScreen;
import com.quatelin.mdcclient.ui.screens.MailBoxTouchScreen;
import com.sun.lwuit.impl.android.LWUITActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only helper; every method reads or changes the shared static fields below, so callers in
 * any screen see the same queue.
 */
public class AndroidDialog
{
	/**
	 * Upper bound on DIALOGS; addDialog drops the oldest entry once this many are queued.
	 */
	public static final int MAX_DIALOGS = 1000;
	/**
	 * TextView.setTextSize(float) reads these as scaled pixels (sp); the title, body and button
	 * sizes of every standard dialog come from here.
	 */
	public static final float m_TitleTextSize = 28;	
	public static final float m_BodyTextSize = 28;
	public static final float m_ButtonTextSize = 24;
	/**
	 * Ordered queue of popups; a dialog's list position gives its "Popup: n of m" number and its
	 * Prev/Next neighbours, and all lookups compare by identity.
	 */
	private static List<Dialog> DIALOGS = new ArrayList<Dialog>();
	/**
	 * Last dialog passed to the private displayDialog(Dialog); dismissAllDialogs closes it even
	 * when it is not in the queue.
	 */
	private static Dialog currentDialog = null;
	/**
	 * Each of these three holds the most recent instance of its dialog so a second request is
	 * ignored while one is still on screen.
	 */
	private static Dialog m_GPSEnableDialog = null;
	private static Dialog m_GPSEnableInstructionsDialog = null;
	private static Dialog m_RouteEndCheckDialog = null;
	/**
	 * Returns true as soon as any queued dialog is visible; currentDialog and the GPS and
	 * route-end dialogs are not checked here.
	 */
	public static boolean isShowing()
	{
		boolean value = false;
		
		for (Dialog dialog : DIALOGS)
		{
			if (dialog == null)
			{
				removeDialog(dialog);
			}
			else if (dialog.isShowing())
			{
				value = true;
				break;
			}
		}
		
		return value;
	}
	
	/**
	 * True when no popup is queued; the list is created with the class, so the null test only
	 * guards against an empty state.
	 */
	public static boolean isEmpty()
	{
		return DIALOGS == null || DIALOGS.isEmpty();
	}
	
	/**
	 * Only drops the queue's references; dialogs already on screen stay visible and are no longer
	 * counted or navigable.
	 */
	public static void clear()
	{
		DIALOGS.clear();
	}
	
	/**
	 * Inflates dialog_base and applies the shared text sizes. A null title or body falls back to
	 * fixed placeholder text. All four buttons start GONE, so each caller shows and wires only the
	 * buttons it needs.
	 */
	public static View getStandardDialogView(String title, String body)
	{
		View baseView = View.inflate(LWUITActivity.currentActivity, R.layout.dialog_base, null);
		
		TextView titleView = (TextView) baseView.findViewById(R.id.title);
		if (title == null) titleView.setText("Notification");
		else titleView.setText(title);
		titleView.setTextSize(m_TitleTextSize);
		
		TextView bodyView = (TextView) baseView.findViewById(R.id.body);
		if (body == null) bodyView.setText("Content");
		else bodyView.setText(body);
		bodyView.setTextSize(m_BodyTextSize);
		((Button) baseView.findViewById(R.id.button1)).setTextSize(m_ButtonTextSize);
		((Button) baseView.findViewById(R.id.button2)).setTextSize(m_ButtonTextSize);
		((Button) baseView.findViewById(R.id.button3)).setTextSize(m_ButtonTextSize);
		((Button) baseView.findViewById(R.id.button4)).setTextSize(m_ButtonTextSize);
		((Button) baseView.findViewById(R.id.button1)).setVisibility(View.GONE);
		((Button) baseView.findViewById(R.id.button2)).setVisibility(View.GONE);
		((Button) baseView.findViewById(R.id.button3)).setVisibility(View.GONE);
		((Button) baseView.findViewById(R.id.button4)).setVisibility(View.GONE);
		
		return baseView;
	}
	
	/**
	 * Every dialog uses the CustomDialog style on the current activity. Because it is cancelable,
	 * the back key closes it without running any button listener, so none of the queue bookkeeping
	 * in those listeners happens.
	 */
	public static Dialog getStandardDialog()
	{
		// Android dialogs require an orienting Android Activity as well as a resource representing
		// the dialog (Android dialogs require XMLs)...
		Dialog d = new Dialog(LWUITActivity.currentActivity, R.style.CustomDialog);
		d.setCancelable(true);
		
		return d;
	}
	/**
	 * Wires button1 as Prev and button4 as Next using the mailbox's message order rather than the
	 * popup queue. Mail is compared by identity, so the first message hides Prev and the last
	 * hides Next. INVISIBLE, unlike GONE, keeps the button's space so the layout does not shift.
	 */
	private static void setupPrevNextButtons(final Dialog d, final AbstractMailMessageDO mail)
	{
		AbstractMailMessageDO first = MailBoxTouchScreen.getInstance().getFirst();
		AbstractMailMessageDO last = MailBoxTouchScreen.getInstance().getLast();
		
		if (MailBoxTouchScreen.getInstance().size() > 1)
		{
			if (first != mail)
			{
				d.findViewById(R.id.button1).setVisibility(View.VISIBLE);
				((Button) d.findViewById(R.id.button1)).setText("<< Prev");
				d.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						d.dismiss();
						// The current dialog is closed before the neighbour opens, so only one
						// mail dialog is shown at a time.
						MailBoxTouchScreen.getInstance().viewMessage(MailBoxTouchScreen.getInstance().getPrev(mail));
					}
				});
			}
			else d.findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			
			if (last != mail)
			{
				d.findViewById(R.id.button4).setVisibility(View.VISIBLE);
				((Button) d.findViewById(R.id.button4)).setText("Next >>");
				d.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						d.dismiss();
						MailBoxTouchScreen.getInstance().viewMessage(MailBoxTouchScreen.getInstance().getNext(mail));
					}
				});
			}
			else d.findViewById(R.id.button4).setVisibility(View.INVISIBLE);
		}
		else
		{
			// A mailbox with zero or one message needs no navigation.
			d.findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			d.findViewById(R.id.button4).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Queue version of the Prev/Next wiring; first and last are the first and last non-null
	 * entries. Example with queue [A, B, C]: A gets only Next, B gets both, C gets only Prev. Each
	 * call replaces the listeners, so it is rerun for every dialog whenever the queue changes.
	 */
	private static void setupPrevNextButtons(final Dialog d)
	{
		Dialog first = getFirstDialog();
		Dialog last = getLastDialog();
		
		if (DIALOGS.size() > 1)
		{
			if (first != d)
			{
				d.findViewById(R.id.button1).setVisibility(View.VISIBLE);
				((Button) d.findViewById(R.id.button1)).setText("<< Prev");
				d.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						d.dismiss();
						displayPrevDialog(d);
					}
				});
			}
			else d.findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			
			if (last != d)
			{
				d.findViewById(R.id.button4).setVisibility(View.VISIBLE);
				((Button) d.findViewById(R.id.button4)).setText("Next >>");
				d.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						d.dismiss();
						displayNextDialog(d);
					}
				});
			}
			else d.findViewById(R.id.button4).setVisibility(View.INVISIBLE);
		}
		else
		{
			d.findViewById(R.id.button1).setVisibility(View.INVISIBLE);
			d.findViewById(R.id.button4).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Rewires every queued dialog, since an add or remove changes which dialog counts as first or
	 * last.
	 */
	private static void setupAllPrevNextButtons()
	{
		if (DIALOGS != null && DIALOGS.size() >= 1)
		{
			for (Dialog dialog : DIALOGS) setupPrevNextButtons(dialog);
		}
	}
	
	/**
	 * Renumbers every queued dialog after an add or remove. Example: the second of three dialogs
	 * reads "Popup: 2 of 3". The total is the list size, which counts null entries too.
	 */
	private static void setupAllPopupCountBars()
	{
		if (DIALOGS != null && DIALOGS.size() >= 1)
		{
			for (Dialog dialog : DIALOGS)
			{
				int index = getDialogIndex(dialog);
				if (DIALOGS != null && DIALOGS.size() > 0 && index >= 0)
				{			
					dialog.findViewById(R.id.count).setVisibility(View.VISIBLE);
					((TextView) dialog.findViewById(R.id.count)).setText("Popup: " + (index + 1) + " of " + DIALOGS.size());
				}
			}
		}
	}
	
	/**
	 * The bar is always made visible, but the text is set only when the mail is found in the
	 * mailbox; otherwise the layout's own text stays.
	 */
	private static void setupMailCountBar(Dialog dialog, final AbstractMailMessageDO mail)
	{
		dialog.findViewById(R.id.count).setVisibility(View.VISIBLE);
		int index = MailBoxTouchScreen.getInstance().indexOf(mail);
		
		if (index >= 0) ((TextView) dialog.findViewById(R.id.count)).setText("Message: " + (index + 1) + " of " + MailBoxTouchScreen.getInstance().size());
	}
	
	/**
	 * get throws IndexOutOfBoundsException for a bad index; a null entry is reported as not
	 * removed and stays in the list.
	 */
	private static boolean removeDialog(int location)
	{
		boolean value = false;
		Dialog dialog = DIALOGS.get(location);
		
		if (dialog != null)
		{
			DIALOGS.remove(location);
			value = true;
		}
		
		return value;
	}
	
	/**
	 * List.remove(Object) uses equals, which Dialog leaves as identity, so only this exact
	 * instance is removed.
	 */
	private static boolean removeDialog(Dialog dialog)
	{
		boolean value = false;
		
		if (dialog != null && DIALOGS.contains(dialog))
		{
			DIALOGS.remove(dialog);
			value = true;
		}
		
		return value;
	}
	
	/**
	 * Dialogs stay in DIALOGS after being dismissed, so they can be shown again later. isShowing
	 * is tested on the calling thread, while the dismiss itself runs later on the UI thread.
	 */
	public static void dismissAllQueuedDialogs()
	{
		Iterator<Dialog> iter = DIALOGS.iterator();
		
		while (iter.hasNext())
		{
			final Dialog d = iter.next();
			if (d != null && d.isShowing())
			{
				LWUITActivity.currentActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						d.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * Also closes currentDialog, which covers dialogs shown for a mail message that never entered
	 * the queue.
	 */
	public static void dismissAllDialogs()
	{
		if (currentDialog != null && currentDialog.isShowing())
		{
			LWUITActivity.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					currentDialog.dismiss();
				}
			});
		}
		
		dismissAllQueuedDialogs();
	}
	
	/**
	 * Shows every hidden queued dialog in list order, posting one UI task for each.
	 */
	public static void displayAllDialogs()
	{
		Iterator<Dialog> iter = DIALOGS.iterator();
		
		while (iter.hasNext())
		{
			final Dialog d = iter.next();
			if (d != null && !d.isShowing())
			{
				LWUITActivity.currentActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						d.show();
					}
				});
			}
		}
	}
	
	/**
	 * Example: with 1000 dialogs queued, adding one evicts index 0 (the oldest) without dismissing
	 * it, and the size stays at 1000.
	 */
	private static void addDialog(Dialog dialog)
	{
		if (DIALOGS.size() >= MAX_DIALOGS)
		{
			DIALOGS.remove(0);
		}
		
		DIALOGS.add(dialog);
	}
	
	/**
	 * Skips null entries and returns null for an empty queue or one holding only nulls.
	 */
	private static Dialog getFirstDialog()
	{
		if (DIALOGS == null || DIALOGS.isEmpty()) return null;
		else
		{
			for (Dialog dialog : DIALOGS)
			{
				if (dialog != null) return dialog;
			}
			
			return null;
		}
	}
	
	private static Dialog getLastDialog()
	{
		Dialog last = null;
		
		if (DIALOGS != null && !DIALOGS.isEmpty())
		{
			for (Dialog dialog : DIALOGS)
			{
				if (dialog != null) last = dialog;
			}
		}
		
		return last;
	}
	
	/**
	 * Dismisses the whole queue first so that only the chosen popup is visible.
	 */
	public static void displayFirstDialog()
	{
		dismissAllQueuedDialogs();
		displayDialog(getFirstDialog());
	}
	
	public static void displayLastDialog()
	{
		dismissAllQueuedDialogs();
		displayDialog(getLastDialog());
	}
	
	/**
	 * Returns null unless d is queued and at least one other entry exists; this is how a lone
	 * dialog's close handler ends up showing nothing.
	 */
	private static Dialog getNextDialog(Dialog d)
	{
		if (!DIALOGS.isEmpty() && DIALOGS.contains(d) && d != null && DIALOGS.size() > 1)
			return getNextDialog(DIALOGS.indexOf(d));
		else return null;
	}
	
	private static Dialog getPrevDialog(Dialog d)
	{
		if (!DIALOGS.isEmpty() && DIALOGS.contains(d) && d != null && DIALOGS.size() > 1)
			return getPrevDialog(DIALOGS.indexOf(d));
		else return null;
	}
	
	/**
	 * The scan starts at location, but the i != location test skips it, so the search really
	 * begins one past it and wraps to the first dialog at the end. Example: in [A, B, C], next of
	 * C is A.
	 */
	private static Dialog getNextDialog(int location)
	{
		for (int i = location; i < DIALOGS.size(); i++)
		{
			if (DIALOGS.get(i) != null && i != location) return DIALOGS.get(i);
		}
		
		return getFirstDialog();
	}
	
	/**
	 * Mirror of getNextDialog: walks backwards and wraps to the last dialog. Example: in [A, B,
	 * C], the previous of A is C.
	 */
	private static Dialog getPrevDialog(int location)
	{
		for (int i = location; i >= 0; i--)
		{
			if (DIALOGS.get(i) != null && i != location) return DIALOGS.get(i);
		}
		
		return getLastDialog();
	}
	
	/**
	 * Identity search; -1 means the dialog is not queued, which setupAllPopupCountBars uses to
	 * skip it.
	 */
	private static int getDialogIndex(Dialog d)
	{
		if (DIALOGS != null && DIALOGS.size() >= 1)
		{
			for (int i = 0; i < DIALOGS.size(); i++)
			{
				if (DIALOGS.get(i) == d) return i;
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Does nothing for a single or unknown dialog. Going Next from the last dialog runs
	 * displayFirstDialog, which also dismisses the rest of the queue.
	 */
	private static void displayNextDialog(Dialog dialog)
	{
		if (DIALOGS != null && !DIALOGS.isEmpty() && DIALOGS.contains(dialog) && DIALOGS.size() > 1)
		{
			int location = DIALOGS.indexOf(dialog);
			
			if (getLastDialog() != dialog) displayDialog(getNextDialog(location));
			else displayFirstDialog();
		}
	}
	
	/**
	 * Going Prev from the first dialog wraps to the last through displayLastDialog.
	 */
	private static void displayPrevDialog(Dialog dialog)
	{
		if (DIALOGS != null && !DIALOGS.isEmpty() && DIALOGS.contains(dialog) && DIALOGS.size() > 1)
		{
			int location = DIALOGS.indexOf(dialog);
			
			if (getFirstDialog() != dialog) displayDialog(getPrevDialog(location));
			else displayLastDialog();
		}
	}
	
	/**
	 * Posted to the UI thread so it can be called from any thread; uses the long toast duration.
	 */
	public static void displayToast(final String message)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(LWUITActivity.currentActivity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * currentDialog is set at once on the calling thread, while show() runs later on the UI
	 * thread. A null argument is ignored, which covers "no neighbour" results.
	 */
	private static void displayDialog(final Dialog d)
	{
		if (d != null)
		{
			LWUITActivity.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					d.show();
				}
			});
			currentDialog = d;
		}
	}
	
	/**
	 * Builds a one-button (Close) dialog and shows it. Everything runs inside the UI-thread task
	 * because views must be inflated and changed there. A queued dialog joins DIALOGS and plays
	 * the alert sound. A mail dialog instead gets mailbox numbering and navigation, with no sound.
	 */
	public static void displayDialog(final String title, final String body, final boolean queueDialog, final AbstractMailMessageDO mail)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View baseView = getStandardDialogView(title, body);
				final Dialog d = getStandardDialog();
				d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
				
				// if there is a need to highlight this message (unread, not been answered)...
				if (mail instanceof DispatchMessageDO)
				{
					DispatchMessageDO message = (DispatchMessageDO) mail;
					// Unread or unanswered dispatch messages have their title, body and count
					// drawn in red.
					if (message.isUnread() || !message.isAnswered())
					{
						((TextView) baseView.findViewById(R.id.title)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.body)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.count)).setTextColor(Color.RED);
					}
				}
				
				((Button) baseView.findViewById(R.id.button2)).setText("Close");
				baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// if this is the mail message display...
						if (mail != null)
						{
							// set the mail message to 'read'...
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						// if this dialog is being queued into the any dialog container... when the dialog is closed, navigate to the next dialog...
						if (queueDialog)
						{
							// Both neighbours are looked up before removal, because removal shifts
							// indexes. Example with [A, B, C]: closing C gives wasLast, next A
							// (wrapped) and prev B, and after removal A is first, so B is shown.
							// Closing A gives next B, which is now first but not wasLast, so B is
							// shown. Closing a lone dialog finds no neighbour, so nothing is
							// shown.
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				d.setContentView(baseView);
				
				if (queueDialog)
				{
					// The dialog is added before the bars and buttons are refreshed, so it is
					// counted in its own "n of m".
					addDialog(d);
					setupAllPopupCountBars();
					setupAllPrevNextButtons();
					MainAnchorPoint.getAnchor().alertSound();
				}
				else
				{
					setupMailCountBar(d, mail);
					setupPrevNextButtons(d, mail);
				}
				// displayDialog posts yet another UI task, so show() runs on a later pass of the
				// main loop.
				displayDialog(d);
			}
		});
	}
	
	/**
	 * Same construction as the Close dialog above, but it never calls show(). A queued one waits
	 * in DIALOGS until navigation, displayFirstDialog, displayLastDialog or displayAllDialogs
	 * shows it. The alert sound plays in both branches.
	 */
	public static void createDialog(final String title, final String body, final boolean queueDialog, final AbstractMailMessageDO mail)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View baseView = getStandardDialogView(title, body);
				final Dialog d = getStandardDialog();
				d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
				
				// if there is a need to highlight this message (unread, not been answered)...
				if (mail instanceof DispatchMessageDO)
				{
					DispatchMessageDO message = (DispatchMessageDO) mail;
					if (message.isUnread() || !message.isAnswered())
					{
						((TextView) baseView.findViewById(R.id.title)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.body)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.count)).setTextColor(Color.RED);
					}
				}
				
				((Button) baseView.findViewById(R.id.button2)).setText("Close");
				baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// if this is the mail message display...
						if (mail != null)
						{
							// set the mail message to 'read'...
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						// if this dialog is being queued into the any dialog container... when the dialog is closed, navigate to the next dialog...
						if (queueDialog)
						{
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							// Same neighbour lookup before removal as in displayDialog, so the
							// wrap-to-previous rule applies here too.
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				d.setContentView(baseView);
				
				if (queueDialog)
				{
					addDialog(d);
					setupAllPopupCountBars();
					setupAllPrevNextButtons();
				}
				else
				{
					setupMailCountBar(d, mail);
					setupPrevNextButtons(d, mail);
				}
				
				// Unlike displayDialog, the sound also plays for dialogs that are not queued.
				MainAnchorPoint.getAnchor().alertSound();
			}
		});
	}
	
	/**
	 * Yes/No variant that is shown at once. Each button sends its answer when the mail is a
	 * dispatch message, then closes and runs the same queue handling. The sound plays whether or
	 * not the dialog is queued.
	 */
	public static void displayYesNoDialog(final String title, final String body, final boolean queueDialog, final AbstractMailMessageDO mail)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View baseView = getStandardDialogView(title, body);
				final Dialog d = getStandardDialog();
				d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
				
				// if there is a need to highlight this message (unread, not been answered)...
				if (mail instanceof DispatchMessageDO)
				{
					DispatchMessageDO message = (DispatchMessageDO) mail;
					if (message.isUnread() || !message.isAnswered())
					{
						((TextView) baseView.findViewById(R.id.title)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.body)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.count)).setTextColor(Color.RED);
					}
				}
				
				((Button) baseView.findViewById(R.id.button2)).setText("Yes");
				baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						if (mail != null)
						{
							if (mail instanceof DispatchMessageDO)
							{
								// The response is sent before the message is marked read, so the
								// answer is stored before the mailbox updates.
								enqueueDriverResponseMessage(DispatchMessageDO.YES, (DispatchMessageDO) mail);
							}
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						if (queueDialog)
						{
							// Same capture-then-remove neighbour logic as the Close handler.
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				
				((Button) baseView.findViewById(R.id.button3)).setText("No");
				baseView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						if (mail != null)
						{
							if (mail instanceof DispatchMessageDO)
							{
								// Same handling as Yes, but with the NO response code.
								enqueueDriverResponseMessage(DispatchMessageDO.NO, (DispatchMessageDO) mail);
							}
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						if (queueDialog)
						{
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				
				d.setContentView(baseView);
				
				if (queueDialog)
				{
					addDialog(d);
					setupAllPopupCountBars();
					setupAllPrevNextButtons();
				}
				else
				{
					setupMailCountBar(d, mail);
					setupPrevNextButtons(d, mail);
				}
				
				displayDialog(d);
				MainAnchorPoint.getAnchor().alertSound();
			}
		});
	}
	
	/**
	 * Built exactly like displayYesNoDialog but not shown; queued ones are shown later through
	 * queue navigation.
	 */
	public static void createYesNoDialog(final String title, final String body, final boolean queueDialog, final AbstractMailMessageDO mail)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View baseView = getStandardDialogView(title, body);
				final Dialog d = getStandardDialog();
				d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
				
				// if there is a need to highlight this message (unread, not been answered)...
				if (mail instanceof DispatchMessageDO)
				{
					DispatchMessageDO message = (DispatchMessageDO) mail;
					if (message.isUnread() || !message.isAnswered())
					{
						((TextView) baseView.findViewById(R.id.title)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.body)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.count)).setTextColor(Color.RED);
					}
				}
				
				((Button) baseView.findViewById(R.id.button2)).setText("Yes");
				baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						if (mail != null)
						{
							if (mail instanceof DispatchMessageDO)
							{
								// Any non-null mail is marked read, but only DispatchMessageDO
								// instances get a driver response.
								enqueueDriverResponseMessage(DispatchMessageDO.YES, (DispatchMessageDO) mail);
							}
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						if (queueDialog)
						{
							// Same capture-then-remove neighbour logic as the Close handler.
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				
				((Button) baseView.findViewById(R.id.button3)).setText("No");
				baseView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						if (mail != null)
						{
							if (mail instanceof DispatchMessageDO)
							{
								// Same handling as Yes, but with the NO response code.
								enqueueDriverResponseMessage(DispatchMessageDO.NO, (DispatchMessageDO) mail);
							}
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						if (queueDialog)
						{
							// Same capture-then-remove neighbour logic as the Close handler.
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				
				d.setContentView(baseView);
				
				if (queueDialog)
				{
					addDialog(d);
					setupAllPopupCountBars();
					setupAllPrevNextButtons();
				}
				else
				{
					setupMailCountBar(d, mail);
					setupPrevNextButtons(d, mail);
				}
				
				MainAnchorPoint.getAnchor().alertSound();
			}
		});
	}
	
	/**
	 * One-button acknowledgement that sends the OK response for dispatch messages. The sound plays
	 * only when the dialog is queued.
	 */
	public static void displayAckDialog(final String title, final String body, final boolean queueDialog, final AbstractMailMessageDO mail)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View baseView = getStandardDialogView(title, body);
				final Dialog d = getStandardDialog();
				d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
				
				// if there is a need to highlight this message (unread, not been answered)...
				if (mail instanceof DispatchMessageDO)
				{
					DispatchMessageDO message = (DispatchMessageDO) mail;
					if (message.isUnread() || !message.isAnswered())
					{
						((TextView) baseView.findViewById(R.id.title)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.body)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.count)).setTextColor(Color.RED);
					}
				}
				
				((Button) baseView.findViewById(R.id.button2)).setText("OK");
				baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						if (mail != null)
						{
							if (mail instanceof DispatchMessageDO)
							{
								// The OK code is sent through the same path as the Yes/No answers.
								enqueueDriverResponseMessage(DispatchMessageDO.OK, (DispatchMessageDO) mail);
							}
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						if (queueDialog)
						{
							// Same capture-then-remove neighbour logic as the Close handler.
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				d.setContentView(baseView);
				
				if (queueDialog)
				{
					addDialog(d);
					setupAllPopupCountBars();
					setupAllPrevNextButtons();
					// Only queued acknowledgements play the sound; mail acknowledgements open
					// silently.
					MainAnchorPoint.getAnchor().alertSound();
				}
				else
				{
					setupMailCountBar(d, mail);
					setupPrevNextButtons(d, mail);
				}
				
				displayDialog(d);
			}
		});
	}
	
	/**
	 * Built like displayAckDialog but not shown; the sound plays in both branches.
	 */
	public static void createAckDialog(final String title, final String body, final boolean queueDialog, final AbstractMailMessageDO mail)
	{
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View baseView = getStandardDialogView(title, body);
				final Dialog d = getStandardDialog();
				d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
				
				// if there is a need to highlight this message (unread, not been answered)...
				if (mail instanceof DispatchMessageDO)
				{
					DispatchMessageDO message = (DispatchMessageDO) mail;
					if (message.isUnread() || !message.isAnswered())
					{
						((TextView) baseView.findViewById(R.id.title)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.body)).setTextColor(Color.RED);
						((TextView) baseView.findViewById(R.id.count)).setTextColor(Color.RED);
					}
				}
				
				((Button) baseView.findViewById(R.id.button2)).setText("OK");
				baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						if (mail != null)
						{
							if (mail instanceof DispatchMessageDO)
							{
								// The OK code is sent through the same path as the Yes/No answers.
								enqueueDriverResponseMessage(DispatchMessageDO.OK, (DispatchMessageDO) mail);
							}
							MailBoxTouchScreen.getInstance().markMessageRead(mail);
						}
						
						d.dismiss();
						
						if (queueDialog)
						{
							// Same capture-then-remove neighbour logic as the Close handler.
							boolean wasLast = false;
							if (d == getLastDialog()) wasLast = true;
							Dialog nextDialog = getNextDialog(d);
							Dialog prevDialog = getPrevDialog(d);
							removeDialog(d);
							setupAllPopupCountBars();
							setupAllPrevNextButtons();
							if (nextDialog == getFirstDialog() && wasLast) displayDialog(prevDialog);
							else displayDialog(nextDialog);
						}
					}
				});
				d.setContentView(baseView);
				
				if (queueDialog)
				{
					addDialog(d);
					setupAllPopupCountBars();
					setupAllPrevNextButtons();
				}
				else
				{
					setupMailCountBar(d, mail);
					setupPrevNextButtons(d, mail);
				}
				
				MainAnchorPoint.getAnchor().alertSound();
			}
		});
	}

	/**
	 * Asks whether to turn on GPS. The check against m_GPSEnableDialog runs on the calling thread,
	 * and the field is only set once the UI task runs. This dialog is not queued or tracked by
	 * currentDialog.
	 */
	public static void displayGPSEnableDialog(final String title, final String body)
	{
		if (m_GPSEnableDialog == null || !m_GPSEnableDialog.isShowing())
		{
			LWUITActivity.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					View baseView = getStandardDialogView(title, body);
					final Dialog d = getStandardDialog();
					d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
					
					((Button) baseView.findViewById(R.id.button2)).setText("Yes");
					baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
					((Button) baseView.findViewById(R.id.button3)).setText("No");
					baseView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
					
					baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							// Yes leads on to the help dialog with the settings steps.
							displayAndroidVersionSpecificGPSHelpDialog();
							d.dismiss();
						}
					});
					
					baseView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							try
							{
								// No records the user's refusal through GPSManager; a failure is
								// only printed, and the dialog is still dismissed.
								GPSManager.getInstance(MainAnchorPoint.getAnchor()).setUserGPSOption(false);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							d.dismiss();
						}
					});
					
					d.setContentView(baseView);
					
					m_GPSEnableDialog = d;
					d.show();
				}
			});
		}
	}
	
	/**
	 * Confirmation shown before a route or run is ended. Perform chooses between the route status
	 * screen and a direct perform; Cancel only dismisses.
	 */
	public static void displayRouteEndCheckDialog(final AddressDO endPoint)
	{
		final View baseView = getStandardDialogView("Route/Run End Warning", "Are you sure you want to end the route or run?");
		if (m_RouteEndCheckDialog == null || !m_RouteEndCheckDialog.isShowing())
		{
			LWUITActivity.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					final Dialog d = getStandardDialog();
					d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
					
					((Button) baseView.findViewById(R.id.button2)).setText("Perform");
					baseView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
					
					baseView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							// Logging happens only when the UI category bit is set in DEBUG_FLAG.
							if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.logOutput(this.getClass().getSimpleName(), "Perform pressed.", RMLogger.DEBUG_CAT_UI);
							
							// if the driver has performed any para stops, display the route status screen for a run end;
							// if not, perform the route end WITHOUT displaying the route status screen
							if (MUW_RecordManager.getInstance().wasParaStopPerformed())
							{
								// Para stops were performed, so a MUW of route kind goes to the
								// route status screen and any other kind is performed directly.
								// The kind is read through getMUWManager(), while the perform
								// paths fetch the MUW from MUW_RecordManager.
								if (MainAnchorPoint.getAnchor().getMUWManager().getMUW(endPoint.getMUWkey()).m_MUWkind == ManifestUnitOfWorkDO.MUWKIND_ROUTE) // make sure we're ending a run...
								{
									if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.logOutput(this.getClass().getSimpleName(), "Displaying route status screen.", RMLogger.DEBUG_CAT_UI);
									
									DriverManifestTabbedScreen.getInstance().displayRouteStatusScreen(endPoint);
								}
								else
								{
									if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.logOutput(this.getClass().getSimpleName(), "It's not route end, just performing the selected muw and not displaying route status screen.", RMLogger.DEBUG_CAT_UI);
									
									DriverManifestTabbedScreen.getInstance().doPerform(endPoint, MUW_RecordManager.getInstance().getMUW(endPoint.getMUWkey()));
								}
							}
							else
							{
								if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.logOutput(this.getClass().getSimpleName(), "It's route end, but there are no para stops, so just perform it, AND don't display the route status screen.", RMLogger.DEBUG_CAT_UI);
								
								// With no para stops performed, the end point is performed without
								// the status screen.
								DriverManifestTabbedScreen.getInstance().doPerform(endPoint, MUW_RecordManager.getInstance().getMUW(endPoint.getMUWkey()));
							}
							
							d.dismiss();
						}
					});
					
					((Button) baseView.findViewById(R.id.button3)).setText("Cancel");
					baseView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
					baseView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_UI) != 0L) RMLogger.logOutput(this.getClass().getSimpleName(), "Cancel pressed - displaying manifest screen.", RMLogger.DEBUG_CAT_UI);
							
							d.dismiss();
						}
					});
					
					d.setContentView(baseView);
					m_RouteEndCheckDialog = d;
					d.show();
				}
			});
		}
	}
	
	/**
	 * The four SDK ranges do not overlap (below ICS, ICS up to Jelly Bean, Jelly Bean up to
	 * KitKat, KitKat and above), so exactly one set of steps is appended. The view is inflated
	 * directly here rather than through getStandardDialogView.
	 */
	public static void displayAndroidVersionSpecificGPSHelpDialog()
	{
		StringBuffer instructionsBuf = new StringBuffer("For your version of Android, you will need to do the following:\n");
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			instructionsBuf.append(" - On the 'Location & Security' settings, check the option that says 'GPS Satellites' or 'Standalone GPS'.\n");
			instructionsBuf.append(" - Press the back button until you have returned to the RMMobile application.");
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			instructionsBuf.append(" - On the 'Location Services' settings (sometimes just called 'Location'), check the option that says 'GPS Satellites' or 'Standalone GPS'.\n");
			instructionsBuf.append(" - Press the back button until you have returned to the RMMobile application.");
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			instructionsBuf.append(" - On the 'Location Access' settings, make sure the switch at the top right corner is \"ON\".\n");
			instructionsBuf.append(" - Check the option that says 'GPS Satellites' or 'Standalone GPS'.\n");
			instructionsBuf.append(" - Press the back button until you have returned to the RMMobile application.");
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			instructionsBuf.append(" - On the 'Location' settings, make sure the switch at the top right corner is \"ON\".\n");
			instructionsBuf.append(" - Select the 'Mode' option.\n");
			instructionsBuf.append(" - Select the 'High Accuracy' (enable GPS, Wi-Fi and mobile networks) option.\n");
			instructionsBuf.append(" - Press the back button until you have returned to the RMMobile application.");
		}
		
		final String instructions = instructionsBuf.toString();
		final View baseView = View.inflate(LWUITActivity.currentActivity, R.layout.dialog_base, null);	
		
		TextView titleView = (TextView) baseView.findViewById(R.id.title);
		titleView.setText("GPS Help");
		titleView.setTextSize(m_TitleTextSize);
		
		TextView bodyView = (TextView) baseView.findViewById(R.id.body);
		bodyView.setText(instructions);
		// The longer step-by-step text uses a smaller, left-aligned body than the standard 28.
		bodyView.setTextSize(18);
		bodyView.setGravity(Gravity.LEFT);
		
		// Only button1 is wired here, and the other buttons keep whatever visibility the layout
		// gives them, because getStandardDialogView's hiding step was not used.
		if (m_GPSEnableInstructionsDialog == null || !m_GPSEnableInstructionsDialog.isShowing())
		{
			LWUITActivity.currentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					final Dialog d = getStandardDialog();
					d.requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before set content...
					
					((Button) baseView.findViewById(R.id.button1)).setText("Open Settings");
					baseView.findViewById(R.id.button1).setVisibility(View.VISIBLE);
					baseView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{
							// Opens the system location settings screen, where the listed steps
							// are carried out.
							LWUITActivity.currentActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							d.dismiss();
						}
					});
					
					d.setContentView(baseView);
					m_GPSEnableInstructionsDialog = d;
					d.show();
				}
			});
		}
	}
	
	// Enqueues a driver response message for the given mail message, records the answer and refreshes the mailbox table...
	public static void enqueueDriverResponseMessage(int responseCode, DispatchMessageDO mail)
	{
		// The header carries the device ID, the driver-response message type and a fresh message
		// tag. The event time is "now" with the last odometer reading. The body holds the message
		// instance ID, the response code and the latest GPS fix.
		DriverResponseMessage message =
			new DriverResponseMessage(
					new HeaderInfo(RMMobile.getAnchor().getConfigData().getDeviceID(), MessageFormatter.DRIVERRESPONSEMSG, MessageFormatter.getNextMessageTag(), true, RMMobile.getAnchor()),
					new EventTimeInfo(new Date(), RMMobile.getAnchor().getLastOdometerString()),
					mail.getMessageInstanceID(),
					responseCode,
					GPSManager.getLatestGPS(MainAnchorPoint.getAnchor()));
		
		// Runs on the UI thread when called from the button handlers; the answer is stored on the
		// mail and the mailbox table is redrawn after queuing.
		MainAnchorPoint.getAnchor().getOutboundMsgMgr().enqueueOutboundMsg(message);
		mail.setAnswer(responseCode);
		MailBoxTouchScreen.getInstance().updateTable();
	}
	
	/**
	 * Clears one manifest colour. A MUW already in the removed render state leaves the manifest
	 * list; any other state becomes acknowledged. An unknown key is ignored.
	 */
	public static void updateColor(int muwKey)
	{
		// get the muw associated with this address...
		ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getMUW(muwKey);
		if (muw != null)
		{
			// render state 8: remove the muw from the manifest list; otherwise, set its render state to 2
			if (muw.getRenderState() == ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_REMOVED)
			{
				if ((RMLogger.DEBUG_FLAG & RMLogger.DEBUG_CAT_FLOW) == 256L) RMLogger.logOutput(AndroidDialog.class.getSimpleName(), "Removing from manifest list.", RMLogger.DEBUG_CAT_FLOW);
				muw.removeMUWFromManifestList();
			}
			else MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getMUW(muwKey).setRenderState(ManifestUnitOfWorkDO.DISPLAY_RENDER_STATE_ACKNOWLEDGED);
		}
	}
	
	/**
	 * Offers three scopes for clearing colours: this end point, the contiguous run of the same
	 * render state around it, or every active end point. The builder is set up on the calling
	 * thread and only create().show() is posted to the UI thread.
	 */
	public static void displayEndPointColorActionDialog(final AddressDO endpoint)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(LWUITActivity.currentActivity);
		builder.setCancelable(true);
		builder.setTitle("Color Action");
		
		ScrollView sv = new ScrollView(LWUITActivity.currentActivity);
		LinearLayout ll = new LinearLayout(LWUITActivity.currentActivity);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		final RadioGroup rg = new RadioGroup(LWUITActivity.currentActivity);
		final RadioButton firstOccurrence = new RadioButton(LWUITActivity.currentActivity);
		final RadioButton contiguousOccurrence = new RadioButton(LWUITActivity.currentActivity);
		final RadioButton allOccurence = new RadioButton(LWUITActivity.currentActivity);
		
		firstOccurrence.setText("Remove this color");
		contiguousOccurrence.setText("Remove all contiguous like colors");
		allOccurence.setText("Remove all colors");

		rg.addView(firstOccurrence);
		rg.addView(contiguousOccurrence);
		rg.addView(allOccurence);
		
		ll.addView(rg);
		sv.addView(ll);
		builder.setView(sv);
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.cancel(); }
		});
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int which)
			{
				// remove this color from myself...
				if (firstOccurrence.isChecked()) { updateColor(endpoint.getMUWkey()); }
				else if (contiguousOccurrence.isChecked()) // update all the contiguous endpoints...
				{
					// initially, set the previous color to the color of the 'this' muw that was initially selected...
					int previousRenderState = MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getMUW(endpoint.getMUWkey()).getRenderState();
					
					// create list of muw to possibly change the colors...
					List<Integer> muwIDsToChange = new ArrayList<Integer>();
					// Walks the ordered end points, grouping consecutive ones with equal render
					// state, and stops at the first change after a group holding the chosen end
					// point. Example: states A=2, B=2, C=5, D=5, E=2 with D chosen gives group C,
					// D. The start value is D's own state, so A's mismatch simply opens a new
					// group.
					for (Object address : MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getOrderedActiveEndPoints())
					{
						// if the color of this address is of the same color as the previous address previously checked...
						if (previousRenderState == MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getMUW(((AddressDO) address).getMUWkey()).getRenderState())
						{
							muwIDsToChange.add(((AddressDO) address).getMUWkey());
						}
						else // different color found - break if 'this' muw is part of the list...
						{
							// if 'this' muw is an address of the list, then break; otherwise, reset things immediately before processing the next set...
							if (muwIDsToChange.contains(endpoint.getMUWkey())) break;
							else
							{
								muwIDsToChange = new ArrayList<Integer>();
								muwIDsToChange.add(((AddressDO) address).getMUWkey());
								previousRenderState = MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getMUW(((AddressDO) address).getMUWkey()).getRenderState();
							}
						}
					}
					
					// remove the colors of each muw in the list...
					for (Integer id : muwIDsToChange) { updateColor(id); }
				}
				else if (allOccurence.isChecked()) // update all the endpoints...
				{
					// Every active end point is cleared; updateColor also skips keys whose MUW is
					// missing.
					for (Object address : MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getOrderedActiveEndPoints())
					{
						int muwID = ((AddressDO) address).getMUWkey();
						
						ManifestUnitOfWorkDO muw = MUW_RecordManager.getInstance(MainAnchorPoint.getAnchor()).getMUW(muwID);
						if (muw != null) { updateColor(muwID); }
					}
				}
				else return;
				
				// A single table refresh after all updates shows the new colours together.
				DriverManifestTabbedScreen.getInstance().getManifestTable().updateTable();
			}
		});
		
		
		LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				builder.create().show();
			}
		});
	}
}
