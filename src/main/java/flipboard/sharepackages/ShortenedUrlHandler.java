package flipboard.sharepackages;

import flipboard.model.flapresponse.ShortenURLResponse;

import rx.functions.Func1;

/**
 * Puts the item's short link from the server's reply into the share package; a failed reply
 * leaves the package as it was.
 */
final class ShortenedUrlHandler implements Func1 {
    final SharePackage sp;

    ShortenedUrlHandler(SharePackage sp) {
        this.sp = sp;
    }

    @Override
    public final Object call(Object o) {
        ShortenURLResponse response = (ShortenURLResponse) o;
        // Both success and a non-null result are needed; otherwise shortURL keeps whatever it
        // held.
        if (response.success && response.result != null) {
            sp.shortURL = response.result;
        }
        // The package goes on down the chain either way.
        return sp;
    }
}
