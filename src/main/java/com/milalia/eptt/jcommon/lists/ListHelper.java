package com.milalia.eptt.jcommon.lists;

import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.platform.Debug;

/**
 * Helper methods.
 * 
 */
public class ListHelper {

	/**
	 * Helper class to get name and parts out of the full qualified name.
	 */
	public static class EntryInfo {
		public String name; /* name without type/owner */
		public int groupType = 2; // 0 = personal ('@'), 1 = member ('%'), 2 = enterprise
		public String owner = null;

		private static final String[] typeSymbol = {
			"@", "%", ""
		}; // indexed by groupType
		/**
		 * Values above 2 are written as enterprise with no symbol. For example, name "ops", type 1
		 * and owner "u1" give "ops%u1".
		 */
		public String getFullName() {
			int t = (groupType > 2)? 2 : groupType;
			return name+ typeSymbol[t] + ((owner == null)? "" : owner);
		}
		public String getFormattedGroupTypeStr() {
			return (groupType == 0)? "Personal Group" :
				(groupType == 1)? "Member Group (owner: "+owner+")" : "Enterprise Group";
		}
		
	}
	
	/**
	 * Checks that the number has at least 3 characters and does not start with "000".
	 */
	public static final boolean isValidNumber(String number) {
		return (number != null && number.length() > 2 && !number.substring(0, 3).equals("000"));
	}

	/* return the humanized version of the given group name */
	public static String getHumanizedGroupName(String g) {
		EntryInfo e = parseName(g);
		return (e!=null && e.name!=null)? e.name : g;
	}

	public static EntryInfo parseName(String fullQualifiedName) {
		EntryInfo entryInfo = new EntryInfo();
		parseEntryInfo(entryInfo, fullQualifiedName);
		return entryInfo;
	}

	public static void printList(List l) {
		if (l == null) return;
		int type = l.type;
		// For a GroupMemberList the log shows its id in the second slot, not the type.
		if (l instanceof GroupMemberList) type = ((GroupMemberList)l).id;
		Debug.debug6(8, "LIH List ", l.name, " (", l.type, ":", type, ")");
		int i = 0; /* entry index */
		for (List.ListIterator it = l.iterator(); it.hasNext(); ) {
			List.Entry e = it.next();
			Debug.debug5(8, "LIH List:  E", i++, ": ", l.getFullyQualifiedName(e), ": ", e.getPresence());
		}
	}

	public static void printListEntry(List.Entry e) {
		if (e == null) return;
		Debug.debug7(8, "LIH Entry: ", e.getFullyQualifiedName(), ": ", e.id + ": " + e.dId, ": ", e.isDndOn(), ": ", e.getPresence());
	}

	/**
	 * The '%' form is tried before '@', so "a@b%c" is a member group named "a@b" with owner "c". A
	 * delimiter at position 0 does not count, so "%x" falls through to the later checks.
	 */
	private static void parseEntryInfo(EntryInfo groupInfo, String entryName) {
		// Null or empty input gives an empty name with the default type 2 and no owner.
		if (entryName == null || entryName.length() == 0) {
			groupInfo.name = "";
			return;
		}
		int delimitPos = entryName.indexOf('%');
		if ( delimitPos > 0) {
			groupInfo.groupType = 1;
			groupInfo.name = entryName.substring(0, delimitPos);
			groupInfo.owner = entryName.substring(delimitPos+1);
		} else {
			delimitPos = entryName.indexOf('@');
			if ( delimitPos > 0) {
				groupInfo.groupType = 0;
				groupInfo.name = entryName.substring(0, delimitPos);
				groupInfo.owner = entryName.substring(delimitPos+1);
			} else {
				// Text before ':' becomes the name, with groupType left at 2 and owner left null.
				delimitPos = entryName.indexOf(':');
				if (delimitPos > 0)
					groupInfo.name = entryName.substring(0, delimitPos);
				else // cannot parse it, just take whatever it is
					groupInfo.name = entryName;
			}
		}
	}

}
