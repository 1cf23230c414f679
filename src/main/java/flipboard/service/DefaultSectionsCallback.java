/*
 * A FlapCallback that receives a map from locale key to lists of default sections. It picks one
 * list for the device locale and adds each entry to the user as a section of the flipboard
 * service, reported with the default_toc source. A failure adds nothing and is only logged as an
 * unwanted usage event.
 */
package flipboard.service;

import flipboard.analytics.UsageReporter;
import flipboard.model.DefaultSectionInfo;
import flipboard.toolbox.usage.UsageEvent.EventAction;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Adds the default sections for the user's locale.
 */
public final class DefaultSectionsCallback implements FlapCallback {

    final User user;

    public DefaultSectionsCallback(User user) {
        this.user = user;
    }

    @Override
    public final void notifySuccess(Object data) {
        Map<String, ArrayList<DefaultSectionInfo>> defaultSectionListMap = (Map<String, ArrayList<DefaultSectionInfo>>) data;
        // chooses best default section list based on user locale
        String bestKey = Locale.getDefault().toString();

        String language = Locale.getDefault().getLanguage();
        // Keys are tried in order: the full locale string, then the bare language, then "en".
        // Example: with default locale fr_CA and keys {fr, en}, "fr_CA" is missing and "fr" is
        // present, so bestKey becomes "fr". With keys {de, en} it falls back to "en".
        if (!defaultSectionListMap.containsKey(bestKey)) {
            if (defaultSectionListMap.containsKey(language)) {
                bestKey = language;
            } else {
                bestKey = "en";
            }
        }

        ArrayList<DefaultSectionInfo> defaultSectionList = defaultSectionListMap.get(bestKey);
        for (int i = 0; i < defaultSectionList.size(); i++) {
            DefaultSectionInfo defaultSectionInfo = defaultSectionList.get(i);
            Section section = new Section(defaultSectionInfo.remoteid, defaultSectionInfo.title, "flipboard", defaultSectionInfo.imageURL, false);
            // Only the last addition passes notifyUI true, so only that call forces a
            // SECTIONS_CHANGED and starts an immediate refresh.
            boolean lastSection = (i == defaultSectionList.size() - 1);
            user.addSection(section, true, lastSection, "default_toc");
        }
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        UsageReporter.logEvent(EventAction.unwanted, "bundled_homefeed_onboarding_default_sections_not_added");
    }

}
