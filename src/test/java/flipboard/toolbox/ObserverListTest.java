/*
 * Checks ObserverList and SourcedObserverList. Each added observer gets every notification through
 * update, a removed one gets nothing more, and a sourced list passes the object it was built with
 * as the source. Recorder joins message and arg, so each call leaves one string such as "a1".
 */
package flipboard.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ObserverListTest {
    static final class Recorder implements Observer<Object, String, Integer> {
        final List<String> received = new ArrayList<>();

        @Override
        public void update(Object source, String message, Integer arg) {
            received.add(message + arg);
        }
    }

    @Test
    public void notifiesEachObserverOnceAndStopsAfterRemoval() {
        ObserverList<Object, String, Integer> list = new ObserverList<>();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        list.addObserver(first);
        list.addObserver(second);

        list.notifyObservers("a", 1);
        list.removeObserver(first);
        // first was removed, so only second records "b2".
        list.notifyObservers("b", 2);

        assertEquals(List.of("a1"), first.received);
        assertEquals(List.of("a1", "b2"), second.received);
    }

    @Test
    public void sourcedListPassesItsSource() {
        final Object source = new Object();
        final List<Object> sources = new ArrayList<>();
        SourcedObserverList<Object, String, Integer> list = new SourcedObserverList<>(source);
        list.addObserver(new Observer<Object, String, Integer>() {
            @Override
            public void update(Object from, String message, Integer arg) {
                sources.add(from);
            }
        });

        list.notifyObservers("m", 0);

        assertEquals(1, sources.size());
        // assertSame checks identity: the very object given to the constructor is passed.
        assertSame(source, sources.get(0));
    }
}
