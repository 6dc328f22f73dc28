/*
 * Sorts a Vector<String> in place with a recursive quicksort that uses the first element of each
 * range as the pivot. Strings order first by the code of their first character, then
 * lexicographically by the rest. An empty list is left untouched, but an empty string throws in
 * compare.
 */
package com.quatelin.mdcclient.lib.utils;

import java.util.Vector;

public class QuickSort
{
	/**
	 * Compares only the first characters' offsets from '0', so "10b" sorts before "2a" (1 − 2 =
	 * −1); "3x" versus "3a" falls through to "x" versus "a".
	 */
	protected static int compare( String s1, String s2 ) {
		int i1 = (int)s1.charAt( 0 ) - (int)'0';
		int i2 = (int)s2.charAt( 0 ) - (int)'0';

		if ( i1 == i2 )
			return s1.substring(1).compareTo(s2.substring(1));

		return i1 - i2;
	}

	protected static int partition(Vector<String> list, int low, int high)
	{

		int last;
		String pivot_item;

		pivot_item = list.elementAt( low );

		last = low;

		// Invariant: positions low+1..last hold items that compare below the pivot.
		for( int i = low + 1; i <= high; i++ )
		{
			// move items smaller than the pivot to the front
			if( compare( pivot_item, list.elementAt( i ) ) > 0 )
			{
				last++;
				swap(list, last, i);
			}
		}
		swap(list, low, last );
		return(last); // new index of the pivot element
	}


	protected static void swap( Vector<String> list, int pos1, int pos2 )
	{
		String temp;
		temp = list.elementAt(pos1);
		list.setElementAt(list.elementAt(pos2),pos1);
		list.setElementAt(temp,pos2);
	}

	/**
	 * Already-sorted input makes every partition one-sided, so the recursion depth grows with the
	 * list length.
	 */
	public static void sort( Vector<String> list, int l, int r )
	{

		if( r > l )
		{
			int i = partition( list, l, r );
			sort( list, l, i-1 );
			sort( list, i+1, r );
		}
	}

	public static Vector<String> sort( Vector<String> list )
	{
		sort( list, 0, list.size()-1 );
		return list;
	}

}
