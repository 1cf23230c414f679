package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.component.MetricClickHandler;
import flipboard.model.Metric;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;

import java.util.Arrays;
import java.util.List;

/**
 * Opens the list behind a tapped profile metric; only the three listed types can be clicked.
 */
final class SectionHeaderView$1 implements MetricClickHandler {
    final SectionHeaderView view;
    final Section section;

    SectionHeaderView$1(SectionHeaderView sectionheaderview, Section section1) {
        view = sectionheaderview;
        section = section1;
    }

    @Override
    public final List<String> getClickableMetricTypes() {
        return Arrays.asList("magazineCount", "follower", "favorite");
    }

    @Override
    public final void onMetricClicked(Metric metric) {
        switch (metric.type) {
            case "magazineCount":
                // This case runs even when section is null, unlike the other two.
                AccountFlowLauncher.openMagazines(view.getContext(), section, "profile");
                break;

            case "follower":
                // The followers and favorites lists need the section owner's user id; the tap does
                // nothing without it.
                if (section != null) {
                    String userId = section.descriptor.userid;
                    if (userId != null) {
                        AccountFlowLauncher.openFollowers(view.getContext(), userId, section.getTitle(), metric.raw, "profile");
                    }
                }
                break;

            case "favorite":
                if (section != null) {
                    String userId = section.descriptor.userid;
                    if (userId != null) {
                        // The view's context must be a FlipboardActivity here, or the cast fails.
                        AccountFlowLauncher.openFavorites((FlipboardActivity) view.getContext(), userId, "profile");
                    }
                }
                break;

            default:
                break;
        }
    }
}
