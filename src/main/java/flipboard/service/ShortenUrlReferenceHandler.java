/*
 * Success hook for a shorten-URL call that writes the shortened URL into an extras bundle under
 * the reference-link key, only when the response succeeded and extras is non-null.
 */
package flipboard.service;

import android.os.Bundle;

import flipboard.model.flapresponse.ShortenURLResponse;

import rx.functions.Action1;

public final class ShortenUrlReferenceHandler implements Action1 {
    final Bundle extras = null;

    @Override
    public final void call(Object response) {
        ShortenURLResponse shortenURLResponse = (ShortenURLResponse)response;
        if (shortenURLResponse.success && extras != null) {
            extras.putString("flipboard.extra.reference.link", shortenURLResponse.result);
        }
    }
}
