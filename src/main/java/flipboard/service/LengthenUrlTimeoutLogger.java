/*
 * Error hook for the lengthen-URL call that records an unwanted usage event only when the error is
 * a TimeoutException, as raised by the ten second timeout; other errors go unlogged.
 */
package flipboard.service;

import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.analytics.UsageReporter;

import java.util.concurrent.TimeoutException;

import rx.functions.Action1;

final class LengthenUrlTimeoutLogger implements Action1 {
    @Override
    public final void call(Object error) {
        if (((Throwable)error) instanceof TimeoutException) {
            UsageReporter.logEvent(EventAction.unwanted, "lengthen_url_timeout");
        }
    }
}
