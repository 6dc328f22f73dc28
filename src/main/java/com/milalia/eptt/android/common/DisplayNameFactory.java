package com.milalia.eptt.android.common;

import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.platform.CallHist;
import com.milalia.eptt.jcommon.Debugger;

/**
 * This class is for factoring out common functionality for representing
 * username in various displayable objects throughout the app, based on the
 * configured name display setting. See functions below for details.
 */
public final class DisplayNameFactory {
    private static final String TAG = "DNF";
    /**
     * Stays -1 until configureDisplayName is called. Any value other than 1 to 4 takes the default
     * branch, which shows the username.
     */
    private static int displayName = -1;

    public static final void configureDisplayName(int setting) {
        Debugger.i(TAG, "configureDisplayName: " + setting);
        displayName = setting;
    }

    /**
     * Given a ContactList object we form the string based on the configured name display
     * setting and handle any fallbacks accordingly.
     * @param entry
     * @return Name for ContactList entry.
     */
    public static final String getContactDisplayName(final ContactList.Entry entry) {
        // A null entry yields "" rather than null, as in the other getters.
        return entry != null ? DisplayNameFactory.getDisplayName(entry.username, entry.firstName, entry.lastName) : "";
    }

    /**
     * Given a GroupMemberList object we form the string based on the configured name display
     * setting and handle any fallbacks accordingly.
     * @param entry
     * @return Name for GroupMemberList entry.
     */
    public static final String getMemberDisplayName(final GroupMemberList.Entry entry) {
        return entry != null ? DisplayNameFactory.getDisplayName(entry.username, entry.firstName, entry.lastName) : "";
    }

    /**
     * Given a Participant object we form the string based on the configured name display
     * setting and handle any fallbacks accordingly.
     * @param part
     * @return Name for Participant entry.
     */
    public static final String getParticipantDisplayName(final Participant part) {
        return part != null ? DisplayNameFactory.getDisplayName(part.name, part.firstName, part.lastName) : "";
    }

    /**
     * Given a {@link RecentsDatabase.RecentCall} object we form the string based on the configured
     * name display setting and handle any fallbacks accordingly.
     *
     * @param call the call to get the name from
     * @return Name for RecentsDatabase.RecentCall entry.
     */
    public static final String getRecentDisplayName(final RecentsDatabase.RecentCall call) {
        return call != null ? DisplayNameFactory.getDisplayName(call.from, call.firstName, call.lastName) : "";
    }

    /**
     * Given a CallHist.Entry object we form the string based on the configured name display
     * setting and handle any fallbacks accordingly.
     *
     * @param entry
     * @return Name for CallHist.Entry entry.
     */
    public static final String getCallHistoryEntryDisplayName(final CallHist.Entry entry) {
        // Only the first participant is used. A non-null entry must have at least one element in
        // each of the three arrays.
        return entry != null ? DisplayNameFactory.getDisplayName(entry.participants[0],
                                                           entry.firstNames[0], entry.lastNames[0]) : "";
    }

    // Consolidate name building logic.
    private static final String getDisplayName(final String username, final String first, final String last) {
        // A null str means the chosen format had no usable name part, so the username fallback
        // below applies.
        String str = null;
        switch (displayName) {
            // "First Last"
            case 1:
                // One non-empty part is enough, and the missing side becomes "". For example,
                // first "Ann" with last null gives "Ann " here and ", Ann" in case 2.
                if ((first != null && first.length() > 0) || (last != null  && last.length() > 0)) {
                    str = (first != null ? first : "") + " " + (last != null ? last : "");
                }
                break;

            // "Last, First"
            case 2:
                if ((first != null && first.length() > 0) || (last != null  && last.length() > 0)) {
                    str = (last != null ? last : "") + ", " + (first != null ? first : "");
                }
                break;

            // Last name only
            case 3:
                if (last != null && last.length() > 0) {
                    str = last;
                }
                break;

            // First name only
            case 4:
                if (first != null && first.length() > 0) {
                    str = first;
                }
                break;

            // Username
            default:
                break;
        }

        // The result is never null: a null username gives "".
        if (str == null) {
            str = username != null ? username : "";
        }

        return str;
    }
}
