package flipboard.sharepackages;

import flipboard.model.flapresponse.ShortenSectionResponse;

import rx.functions.Func1;

/**
 * Puts the section's short link from the server's reply into the share package; a failed reply
 * leaves the package as it was.
 */
final class ShortenedSectionHandler implements Func1 {
    final SharePackage sp;

    ShortenedSectionHandler(SharePackage sp) {
        this.sp = sp;
    }

    @Override
    public final Object call(Object o) {
        ShortenSectionResponse response = (ShortenSectionResponse) o;
        // Both success and a non-null result are needed; otherwise sectionUrl keeps its earlier
        // value.
        if (response.success && response.result != null) {
            sp.sectionUrl = response.result;
        }
        // The same package is always returned, so the chain goes on even when shortening failed.
        return sp;
    }
}
