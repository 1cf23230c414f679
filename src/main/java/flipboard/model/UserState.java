package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's state as the server keeps it: the sections of the table of contents in order, the
 * muted authors and domains, hidden item URLs and a few settings, under a revision number. The
 * same class is the server's reply to reading it ({@link #state}) and to writing it (the new
 * {@link #revision}). Authors can be muted everywhere (section id null) or in one section only.
 */
public class UserState {
    public boolean success;
    public String errormessage;
    /**
     * The revision the server gave a written state.
     */
    public int revision;
    public State state;
    /**
     * The user's counters from the user info, kept as they came.
     */
    public FLObject statistics;

    /**
     * The versioned state itself.
     */
    public static class State {
        public int revision;
        /**
         * Set by the server when the state did not change since the revision asked for.
         */
        public boolean unmodified;
        public Data data;
    }

    /**
     * The contents of the state.
     */
    public static class Data {
        /**
         * The copy constructor copies mutedAuthors, mutedSourceDomains and hiddenURLs without null
         * checks, so these three must stay non-null.
         */
        public List<TocSection> tocSections = new ArrayList<>();
        public List<MutedAuthor> mutedAuthors = new ArrayList<>();
        public List<String> mutedSourceDomains = new ArrayList<>();
        public List<String> hiddenURLs = new ArrayList<>();
        /**
         * These two may be null; a copy keeps null as null.
         */
        public List<String> emailAddressesForBugReporting;
        public List<String> flipboardCompanyFollowPromptBlacklist;
        public String prominenceOverrideType;
        public FLObject pushNotificationSettings;
    }

    /**
     * An author whose items are hidden: matched by service and by id or user name. {@code section}
     * is the remote id of the one section the mute applies to, or null for everywhere.
     */
    public static class MutedAuthor {
        public String authorID;
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;
        public String section;

        /**
         * Differing services rule out a match only when both are known; a null service on either
         * side matches any. Then a same id or a same user name is enough. Example: {"svc", id
         * null, name "a"} matches {null, id "7", name "a"}.
         */
        boolean isSameAuthor(MutedAuthor other) {
            if (serviceName != null && other.serviceName != null && !serviceName.equals(other.serviceName)) {
                return false;
            }
            return (authorID != null && authorID.equals(other.authorID))
                    || (authorUsername != null && authorUsername.equals(other.authorUsername));
        }

        @Override
        public String toString() {
            // Prefers the user name, e.g. "svc:alice"; a missing service gives "null:alice".
            return serviceName + ":" + (authorUsername != null ? authorUsername : authorID);
        }
    }

    /**
     * Leaves state null; the writing methods create it on first use.
     */
    public UserState() {
    }

    /**
     * A copy of the given state (or a new empty state for null) to be written to the server: all
     * its data except the sections, which the caller adds in order with {@link #addSection}.
     */
    public UserState(UserState other) {
        // State and data are made before the null check, so even a copy of null is a writable
        // state with empty lists.
        state = new State();
        state.data = new Data();
        if (other == null) {
            return;
        }
        // statistics is shared, not copied.
        success = other.success;
        revision = other.revision;
        statistics = other.statistics;
        if (other.state != null) {
            state.revision = other.state.revision;
            state.unmodified = other.state.unmodified;
            Data from = other.state.data;
            if (from != null) {
                Data to = state.data;
                // The lists are new so edits here leave the source's lists alone, but the
                // MutedAuthor entries in them are shared. tocSections stays empty for addSection.
                to.mutedAuthors = new ArrayList<>(from.mutedAuthors);
                to.mutedSourceDomains = new ArrayList<>(from.mutedSourceDomains);
                to.hiddenURLs = new ArrayList<>(from.hiddenURLs);
                to.emailAddressesForBugReporting = from.emailAddressesForBugReporting == null ? null : new ArrayList<>(from.emailAddressesForBugReporting);
                to.flipboardCompanyFollowPromptBlacklist = from.flipboardCompanyFollowPromptBlacklist == null ? null : new ArrayList<>(from.flipboardCompanyFollowPromptBlacklist);
                to.prominenceOverrideType = from.prominenceOverrideType;
                to.pushNotificationSettings = from.pushNotificationSettings == null ? null : new FLObject(from.pushNotificationSettings);
            }
        }
    }

    /**
     * The state the user info carries.
     */
    public UserState(UserInfo userInfo) {
        // userInfo must not be null. The state object is shared with the user info, not copied, so
        // changes made here show there too.
        success = true;
        state = userInfo.state;
    }

    /**
     * The revision of the state, or for a write reply the revision the server gave it.
     */
    public int getRevision() {
        // A read reply carries the revision in state; a write reply carries only the top-level
        // one. When state is present its revision wins.
        return state != null ? state.revision : revision;
    }

    /**
     * True when the server has no state for the user (as opposed to an unchanged one).
     */
    public boolean empty() {
        // An unchanged reply has no data but is not empty. Example: {unmodified true, data null}
        // gives false; {unmodified false, data null} gives true.
        return state == null || (state.data == null && !state.unmodified);
    }

    /**
     * Appends, so the order of calls becomes the order of the table of contents.
     */
    public void addSection(TocSection section) {
        data().tocSections.add(section);
    }

    /**
     * Mutes the authors in the given section (null: everywhere). Returns true if any was not muted
     * there yet.
     */
    public boolean muteAuthors(List<MutedAuthor> authors, String sectionRemoteId) {
        // Each mute is a new entry with the author's fields and the given section, so later edits
        // to the passed authors don't touch it. Only an entry in exactly this scope counts as
        // already muted: an author muted everywhere still gets a section entry. A duplicate in the
        // list is added once, since the second find sees the first entry.
        boolean changed = false;
        List<MutedAuthor> muted = data().mutedAuthors;
        for (MutedAuthor author : authors) {
            if (find(author, sectionRemoteId) < 0) {
                MutedAuthor entry = new MutedAuthor();
                entry.authorID = author.authorID;
                entry.authorUsername = author.authorUsername;
                entry.authorDisplayName = author.authorDisplayName;
                entry.serviceName = author.serviceName;
                entry.section = sectionRemoteId;
                muted.add(entry);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Lifts the mutes of the authors made for the given section (null: the everywhere mutes).
     * Returns true if any was removed.
     */
    public boolean unmuteAuthors(List<MutedAuthor> authors, String sectionRemoteId) {
        boolean changed = false;
        for (MutedAuthor author : authors) {
            int index;
            // Loops because isSameAuthor can match several entries, by id or by user name. Entries
            // in other scopes stay, so unmuting in a section leaves an everywhere mute in force.
            while ((index = find(author, sectionRemoteId)) >= 0) {
                data().mutedAuthors.remove(index);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * True if the author is muted everywhere or in the given section.
     */
    public boolean isAuthorMuted(MutedAuthor author, String sectionRemoteId) {
        // Reads only; unlike the writing methods it never creates the state.
        if (state == null || state.data == null) {
            return false;
        }
        for (MutedAuthor entry : state.data.mutedAuthors) {
            // An entry with a null section applies everywhere; with a null sectionRemoteId only
            // those entries match.
            if ((entry.section == null || entry.section.equals(sectionRemoteId)) && entry.isSameAuthor(author)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHiddenURL(String url) {
        // Exact string match; URLs are not normalised.
        return state != null && state.data != null && state.data.hiddenURLs.contains(url);
    }

    /**
     * Returns true if the URL was not hidden yet.
     */
    public boolean addHiddenURL(String url) {
        // Creates the state if there is none; a URL already hidden is not added again.
        List<String> hidden = data().hiddenURLs;
        if (hidden.contains(url)) {
            return false;
        }
        hidden.add(url);
        return true;
    }

    public FLObject getPushNotificationSettings() {
        return state == null || state.data == null ? null : state.data.pushNotificationSettings;
    }

    public void setPushNotificationSettings(FLObject settings) {
        data().pushNotificationSettings = settings;
    }

    private int find(MutedAuthor author, String sectionRemoteId) {
        List<MutedAuthor> muted = data().mutedAuthors;
        for (int i = 0; i < muted.size(); i++) {
            MutedAuthor entry = muted.get(i);
            // Scope must match exactly: null finds only everywhere mutes, a section id only that
            // section's.
            boolean sameScope = sectionRemoteId == null ? entry.section == null : sectionRemoteId.equals(entry.section);
            if (sameScope && entry.isSameAuthor(author)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new State starts at revision 0 with unmodified false.
     */
    private Data data() {
        if (state == null) {
            state = new State();
        }
        if (state.data == null) {
            state.data = new Data();
        }
        return state.data;
    }
}
