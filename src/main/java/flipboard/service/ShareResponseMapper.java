/*
 * Converts a shorten-section response into a pair of public short URL and permalink, throwing when
 * the server reports failure so the error path runs.
 */
package flipboard.service;

import android.util.Pair;

import flipboard.model.flapresponse.ShortenSectionResponse;

import rx.functions.Func1;

final class ShareResponseMapper implements Func1 {
    @Override
    public final Object call(Object o) {
        ShortenSectionResponse response = (ShortenSectionResponse) o;
        if (!response.success) {
            // The server's error message becomes the exception message, and RxJava routes the
            // exception to onError.
            throw new RuntimeException(response.errormessage);
        }

        String publicUrl = FlipboardManager.buildShortSectionUrl(response.result);
        String privateUrl = response.getPermalink();
        return new Pair<>(publicUrl, privateUrl);
    }
}
