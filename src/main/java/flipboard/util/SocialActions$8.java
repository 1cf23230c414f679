package flipboard.util;

import android.net.Uri;

import flipboard.sharepackages.SharePackage;

import rx.functions.Func1;

/**
 * Puts the rendered share picture (null when there is none) into the share package.
 */
final class SocialActions$8 implements Func1<Uri, SharePackage> {
    final SharePackage sharePackage;

    SocialActions$8(SharePackage sharePackage) {
        this.sharePackage = sharePackage;
    }

    @Override
    public final SharePackage call(Uri imageUri) {
        sharePackage.imageUri = imageUri;
        return sharePackage;
    }
}
