/*
 * Plain section-source data; loadIconUrl fills a missing iconUrl from the named service's
 * ConfigService opaque icon URL.
 */
package flipboard.gui;

import flipboard.model.ConfigService;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

public class SectionMetadata {
    public FeedSectionLink sectionLink;
    public String serviceName;
    public String sourceUrl;
    public String iconUrl;
    public String title;

    protected final void loadIconUrl() {
        // Nothing is loaded when an icon is already set, when no service is named, or when the
        // service is flipboard itself.
        if (this.iconUrl != null || this.serviceName == null || this.serviceName.equals("flipboard")) {
            return;
        }
        ConfigService configService = FlipboardManager.instance.getConfigService(this.serviceName);
        String url = configService.icon64OpaqueURL != null ? configService.icon64OpaqueURL : null;
        this.iconUrl = url;
    }
}
