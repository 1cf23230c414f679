/*
 * Checks that LifecycleSubject.filterEvents passes on only events whose type is among those given,
 * and only events sent after subscribing. Nothing more arrives after unsubscribe, and a filter
 * given no types passes nothing.
 */
package flipboard.toolbox.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class LifecycleSubjectTest {
    @Test
    public void subscribersHearOnlyTheTypesTheyAskForFromWhenTheySubscribe() {
        User user = FlipboardManager.instance.user;
        LifecycleSubject<UserEvent, User.Message> bus = new LifecycleSubject<>();
        // Sent before anyone subscribes, so neither list sees it.
        bus.onEvent(new UserEvent(User.Message.SECTION_ADDED, user, null, null));
        final List<User.Message> sections = new ArrayList<>();
        final List<User.Message> none = new ArrayList<>();
        Subscription subscription = bus.filterEvents(User.Message.SECTION_ADDED, User.Message.SECTION_REMOVED).subscribe(new Action1<UserEvent>() {
            @Override
            public void call(UserEvent event) {
                sections.add(event.getEventType());
            }
        });
        // An empty filter matches no type, as the empty none list confirms at the end.
        bus.filterEvents().subscribe(new Action1<UserEvent>() {
            @Override
            public void call(UserEvent event) {
                none.add(event.getEventType());
            }
        });

        // ACCOUNT_ADDED is not among the requested types, so it is filtered out.
        bus.onEvent(new UserEvent(User.Message.ACCOUNT_ADDED, user, null, null));
        bus.onEvent(new UserEvent(User.Message.SECTION_REMOVED, user, null, null));
        bus.onEvent(new UserEvent(User.Message.SECTION_ADDED, user, null, null));
        subscription.unsubscribe();
        // Sent after unsubscribe, so the list stays at the two events before it.
        bus.onEvent(new UserEvent(User.Message.SECTION_ADDED, user, null, null));

        assertEquals(List.of(User.Message.SECTION_REMOVED, User.Message.SECTION_ADDED), sections);
        assertTrue(none.isEmpty());
    }
}
