package flipboard.util;

// Registered next to DfpAdListener for the DFP template; adds nothing of its own.
final class DfpTemplateListener implements com.google.android.gms.ads.formats.NativeCustomTemplateAd.OnCustomClickListener {
    DfpTemplateListener() {
        super();
    }
}
