/*
 * Pins down UserState's mute rules. muteAuthors and unmuteAuthors return whether anything changed.
 * A mute with a section id applies only in that section, while a null section id mutes everywhere.
 * An author matches by id or by username, but only within the same service. The two scopes are
 * kept apart, so lifting a section mute leaves a global mute in force.
 */
package flipboard.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class UserStateTest {
    @Test
    public void mutesApplyToTheirSectionOrEverywhere() {
        UserState state = new UserState((UserState) null);

        assertTrue(state.muteAuthors(List.of(author("1", "alice")), "section/a"));
        // Muting the same author in the same section again changes nothing and returns false.
        assertFalse(state.muteAuthors(List.of(author("1", "alice")), "section/a"));
        // An author given by id alone matches the muted entry.
        assertTrue(state.isAuthorMuted(author("1", null), "section/a"));
        assertFalse(state.isAuthorMuted(author("1", null), "section/b"));

        assertTrue(state.muteAuthors(List.of(author("1", "alice")), null));
        // An author given by username alone also matches, here through the global mute.
        assertTrue(state.isAuthorMuted(author(null, "alice"), "section/b"));

        assertTrue(state.unmuteAuthors(List.of(author("1", "alice")), "section/a"));
        // Still muted, since the global mute remains after the section mute is lifted.
        assertTrue(state.isAuthorMuted(author("1", "alice"), "section/a"));
        assertTrue(state.unmuteAuthors(List.of(author("1", "alice")), null));
        assertFalse(state.isAuthorMuted(author("1", "alice"), "section/a"));
    }

    @Test
    public void authorsOfAnotherServiceAreNotMuted() {
        UserState state = new UserState((UserState) null);
        state.muteAuthors(List.of(author("1", "alice")), null);
        UserState.MutedAuthor other = author("1", "alice");
        other.serviceName = "twitter";

        // Same id and username, but the twitter service does not match a flipboard mute.
        assertFalse(state.isAuthorMuted(other, null));
    }

    private static UserState.MutedAuthor author(String id, String name) {
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorID = id;
        author.authorUsername = name;
        author.serviceName = "flipboard";
        return author;
    }
}
