/*
 * An Rx action that receives a Section and fetches it with fetch(false, null, null), unless it is
 * the cover stories section.
 */
package flipboard.service;

public final class LoadFirstUnloadedSection implements rx.functions.Action1 {

    final User user;

    public LoadFirstUnloadedSection(User user) {
        this.user = user;
    }

    @Override
    public final void call(Object o) {
        Section section = (Section) o;
        if (!section.isCoverStories()) {
            section.fetch(false, null, null);
        }
    }

}
