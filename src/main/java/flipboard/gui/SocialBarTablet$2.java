package flipboard.gui;

/**
 * Brings the social bar's toolbar up to date on the main thread.
 */
final class SocialBarTablet$2 implements Runnable {
    final SocialBarTablet socialBar;

    SocialBarTablet$2(SocialBarTablet socialBar) {
        this.socialBar = socialBar;
    }

    @Override
    public final void run() {
        socialBar.refreshToolbar();
    }
}
