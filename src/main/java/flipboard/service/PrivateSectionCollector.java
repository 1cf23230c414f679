package flipboard.service;

import java.util.List;

import flipboard.util.Callback2;

/**
 * Sorts the private sections of a service that {@link User#removeSectionsForService} walks: those
 * held only as temporary sections go to one list, the user's own sections to the other, so the
 * caller removes them after the walk.
 */
final class PrivateSectionCollector implements Callback2<Section> {
    final User user;
    final List<Section> fromTemp;
    final List<Section> removeList;

    PrivateSectionCollector(User user, List<Section> fromTemp, List<Section> removeList) {
        this.user = user;
        this.fromTemp = fromTemp;
        this.removeList = removeList;
    }

    @Override
    public final void invoke(Section section) {
        // Collecting into lists instead of removing here leaves the user's section lists unchanged
        // while the caller is still walking them.
        if (user.tempSections.contains(section)) {
            fromTemp.add(section);
        } else {
            removeList.add(section);
        }
    }
}
