/*
 * Holds the names of a call's participants for a list view. setList stores an array of
 * SuperParticipant wrappers, rebuilds a linked list of name entries from it, then tells each
 * registered DataSetObserver that the data changed. Count, item, emptiness and position lookups
 * read those entries under the instance lock, the same lock buildEntries holds while rebuilding.
 * getView returns null, so the adapter supplies data but no row views.
 */
package com.quatelin.mdcclient.external.ptt.eschat;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.quatelin.mdcclient.debug.RMLogger;
import com.milalia.eptt.core.common.Participant;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class InCallListAdapter implements ListAdapter
{
	/**
	 * Display name of one participant; there is one entry per array slot, in array order.
	 */
	private static final class Entry
	{
		public String m_Name;
	}

	private LinkedList<Entry> m_Entries;
	private Vector<DataSetObserver> m_DataSetObservers;

	/**
	 * The array as given, kept without a copy; getList returns the same array.
	 */
	private SuperParticipant[] m_List = null;
	
	public InCallListAdapter(SuperParticipant[] list)
	{
		m_DataSetObservers = new Vector<DataSetObserver>();
		setList(list);
	}
	
	/**
	 * Replaces the entries with a new list holding one entry per slot, so positions match array
	 * indices. A null slot or a null participant gets "Pending..." instead of a name; for example,
	 * [Ann, null] gives Ann and Pending... at positions 0 and 1. Observers are told even when the
	 * array is null and the entries are empty.
	 */
	private synchronized void buildEntries()
	{
		m_Entries = new LinkedList<Entry>();

		if (m_List != null)
		{
			for (SuperParticipant superParticipant: m_List)
			{
				Participant participant = null;
				Entry entry = new Entry();
				
				if (superParticipant != null)
					participant = superParticipant.getParticipant();
				
				if (participant != null)
					entry.m_Name = participant.name;
				else
				{
					if ((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_INFO) != 0)
						RMLogger.getInstance().log(this, "Fail buildEntries: SuperParticipant: "+superParticipant, RMLogger.DEBUG_CAT_INFO);
					
					entry.m_Name = "Pending...";
				}

				m_Entries.add(entry);
			}
		}
		
		for (Iterator<DataSetObserver> iter = m_DataSetObservers.iterator(); iter.hasNext();)
		{
			if ((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_INFO) != 0)
				RMLogger.getInstance().log(this, "Notify observer", RMLogger.DEBUG_CAT_INFO);
			
			iter.next().onChanged();
		}
	}

	public boolean areAllItemsEnabled()
	{
		return true;
	}

	public synchronized int getCount()
	{
		return (m_Entries == null ? 0 : m_Entries.size());
	}

	/**
	 * An index out of range throws from LinkedList.get.
	 */
	public synchronized Object getItem(int index)
	{
		return (m_Entries == null ? null : m_Entries.get(index));
	}

	/**
	 * Ids are just positions, which fits hasStableIds returning false.
	 */
	public long getItemId(int index)
	{
		return index;
	}

	public int getItemViewType(int index)
	{
		return 1;
	}

	public View getView(int index, View convertView, ViewGroup parent)
	{
		return null;
	}

	public int getViewTypeCount() 
	{
		return 1;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public synchronized boolean isEmpty()
	{
		return (m_Entries == null || m_Entries.size() == 0);
	}

	public boolean isEnabled(int index)
	{
		return true;
	}

	public void registerDataSetObserver(DataSetObserver dataSetObserver)
	{
		m_DataSetObservers.add(dataSetObserver);
	}
	
	public SuperParticipant[] getList()
	{
		return m_List;
	}

	/**
	 * Linear search that returns the first matching index or -1, so with duplicate names the first
	 * one wins, and the name "Pending..." matches placeholder entries.
	 */
	public synchronized int getPosition(String name)
	{
		int index = 0;
		for (Entry entry: m_Entries)
		{
			if (entry.m_Name.equals(name))
				return index;
			
			index ++;
		}
		
		return -1;
	}
	
	/**
	 * Not synchronized itself; buildEntries takes the lock while it rebuilds.
	 */
	public void setList(SuperParticipant[] list)
	{
		if ((RMLogger.getInstance().getLogFlags()&RMLogger.DEBUG_CAT_INFO) != 0)
			RMLogger.getInstance().log(this, "setList: "+(list != null ? list.length : "(null)")+" particiapnts",
					RMLogger.DEBUG_CAT_INFO);
		
		m_List = list;
		buildEntries();
	}

	public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
	{
		m_DataSetObservers.remove(dataSetObserver);
	}
	
	/**
	 * Pairs a participant with a talking flag that callers set; the adapter reads only the
	 * participant.
	 */
	public static class SuperParticipant
	{
		private Participant m_Participant;
		private boolean m_Talking = false;
		
		public SuperParticipant(Participant participant)
		{
			m_Participant = participant;
		}
		
		public Participant getParticipant()
		{
			return m_Participant;
		}
		
		public boolean isTalking()
		{
			return m_Talking;
		}
		
		public void setTalking(boolean value)
		{
			m_Talking = value;
		}
	}
}
