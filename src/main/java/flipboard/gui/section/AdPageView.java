package flipboard.gui.section;

import android.content.Context;

import flipboard.model.Ad;
import flipboard.service.Section;

/**
 * A full page that shows one ad (an AdItemView added as its content view). The tablet scrubber is
 * hidden while it shows.
 */
public class AdPageView extends GroupPageView implements ScrubberlessPage {
    /**
     * Set once at construction and never replaced.
     */
    private final Ad ad;

    public AdPageView(Context context, Group group, Section section, String navFrom, Ad ad) {
        super(context, group, section, navFrom);
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
