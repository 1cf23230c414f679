package flipboard.model;

/**
 * The app's settings from the server's config: switches, limits, addresses of the usage and
 * error-report hosts and of the legal pages. Times are in seconds.
 */
public class ConfigSetting {
    /**
     * The field names match the config's keys, mixed case included. Fields the config leaves out
     * keep false, 0 or null, so every switch stays off unless the server turns it on.
     */
    public String UsageV2Host;
    public String BetaUsageV2Host;
    public String SentryDsn;
    public String JiraHost;
    public boolean SentryEnabled;
    /**
     * The share of devices, 0 to 1, that send performance usage events.
     */
    public float PerformanceUsageSample;
    public int SavedSectionStateValidTime;
    public int AutomaticReloadMinimumTimeIntervalAway;
    /**
     * A float, so fractions of a second are allowed.
     */
    public float MarkLastPageReadDelay;
    public int MinimumTopicPickerCount;
    public int maxNumberWidgetItems;
    public boolean useHideOnCoverForWidget;
    public boolean enableFollowFlipboardOnServiceDialog;
    public boolean AllowUsingPreloadedArticleContent;
    public boolean DisablePeerToPeerSharing;
    public boolean EnableFacebookMessengerSharing;
    public boolean EnableGiftOfFlipboardReceiveFlow;
    public boolean EnableGiftOfFlipboardSendFlow;
    public boolean EnableItemEndPage;
    public boolean GoogleReaderDisabled;
    public boolean UseCallToActionOnFacebookNativeAds;
    public boolean WidgetLogoHintEnabled;
    public String FlipboardCDNHost;
    public String FeedTemplateHTMLURLString;
    public String AppDownloadURLChina;
    public String AccountHelpURLString;
    public String PrivacyPolicyURLString;
    public String TermsOfUseURLString;
}
