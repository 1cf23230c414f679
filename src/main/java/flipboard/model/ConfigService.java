package flipboard.model;

/**
 * A service the app can show content from (the app's own, social networks, paid publishers), as
 * the services config lists it.
 */
public class ConfigService {
    public String id;
    public String name;
    /**
     * True for services the server's config listed, as opposed to ones bundled with the app.
     */
    public boolean fromServer;
    public boolean isSubscriptionService;
    public boolean defaultShareTextEnabled;
    public String flipboardCompanyAccountUserId;
    public String icon64OpaqueURL;
    /**
     * An int, so it reads as 0 when the config leaves it out.
     */
    public int meteringMaxArticleCountPerSession;
    public String meteringPartnerLogo;
    public String meteringRoadblockBackgroundUrl;
    public String meteringInterstitialBackgroundUrl;

    /**
     * The name to show; the id when the config gives none.
     */
    public String getName() {
        // Null only when both name and id are null.
        return name != null ? name : id;
    }
}
