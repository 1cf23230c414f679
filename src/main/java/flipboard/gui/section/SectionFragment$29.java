/*
 * Maps a list of groups to pairs of each group and a factory that builds its page later, keeping
 * the groups' order. No page is created here, only one SectionFragment$29$1 per group that holds
 * this mapper's fragment and activity.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FlipPageFactory;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

final class SectionFragment$29 implements Func1<Object, Object> {
    final SectionFragment fragment;
    final FlipboardActivity activity;

    SectionFragment$29(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
        this.fragment = sectionFragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final Object call(Object list) {
        List<Group> groups = (List<Group>) list;
        List<Pair<Group, FlipPageFactory>> pairList = new ArrayList<Pair<Group, FlipPageFactory>>(groups.size());
        for (final Group group : groups) {
            SectionFragment$29$1 flipPageFactory = new SectionFragment$29$1(this, group);
            pairList.add(new Pair<Group, FlipPageFactory>(group, flipPageFactory));
        }
        return pairList;
    }

}
