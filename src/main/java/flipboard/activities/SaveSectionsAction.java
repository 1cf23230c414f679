/*
 * Adds each chosen first-run section to the emitted user as a new Section tagged with the topic
 * picker as its source.
 */
package flipboard.activities;

import flipboard.model.FirstRunSection;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.Set;

import rx.functions.Action1;

final class SaveSectionsAction implements Action1 {
    final NextClickListener owner;
    final Set sections;

    SaveSectionsAction(NextClickListener owner, Set sections) {
        this.owner = owner;
        this.sections = sections;
    }

    @Override
    public void call(Object object) {
        User user = (User) object;
        for (Object itemObject : sections) {
            FirstRunSection item = (FirstRunSection) itemObject;
            Section section = new Section(item, item.title);
            // The third argument is true only when the fragment's savedCount equals the size minus
            // one; starting from 0 with three sections, that is the third call.
            user.addSection(section, true, owner.owner.savedCount == sections.size() - 1, "topic_picker");
            owner.owner.savedCount++;
        }
    }
}
