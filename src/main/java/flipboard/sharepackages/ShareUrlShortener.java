/*
 * Fills in a share package's short URLs and returns an Observable that emits the package once.
 * Section and gift items reuse the source URL and make no request. Other items start two requests:
 * one shortens the current section through ShortenedSectionHandler, and one shortens the article
 * URL through ShortenedUrlHandler. concat subscribes to the article request only after the section
 * request completes. Each request falls back to the unchanged package on error.
 */
package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlapService;
import flipboard.service.ShortenUrlReferenceHandler;
import flipboard.service.ShortenUrlTimeoutLogger;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.LifecycleTransformers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.internal.operators.OperatorTakeLastOne;

final class ShareUrlShortener implements Func1 {
	final FeedItem item;
	final Section section;
	final FlipboardActivity activity;

	ShareUrlShortener(FeedItem item, Section section, FlipboardActivity activity) {
		this.item = item;
		this.section = section;
		this.activity = activity;
	}

	@Override
	public final Object call(Object o) {
		SharePackage sp = (SharePackage)o;
		// Section and gift items skip both network calls, so their short URL is just the source
		// URL.
		if (item.isSection() || item.isGift()) {
			sp.shortURL = sp.sourceURL;
			return Observable.just(sp);
		}

		ShareErrorHandler errorHandler = new ShareErrorHandler(this, sp);
		// This shortens the current Section, not the item. It runs on the io scheduler and has no
		// timeout.
		Observable section = FlapService.getFlapNetwork()
				.shortenSection(this.section.descriptor.remoteid, this.section.getTitle(), this.section.descriptor.getImage(), null)
				.subscribeOn(Schedulers.io())
				.map(new ShortenedSectionHandler(sp))
				.onErrorReturn(errorHandler);

		FlipboardActivity activity = this.activity;
		String articleUrl = sp.sourceURL;

		// The article request gets 10 seconds. A timeout or other error goes to
		// ShortenUrlTimeoutLogger and then the shared error handler, so the package is still
		// emitted. Results are mapped onto the package on the main thread.
		Observable article = FlapService.getFlapNetwork()
				.shortenURL(articleUrl)
				.subscribeOn(Schedulers.io())
				.timeout(10L, TimeUnit.SECONDS)
				.doOnError(new ShortenUrlTimeoutLogger())
				.doOnNext(new ShortenUrlReferenceHandler())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.compose(LifecycleTransformers.bindActivity(activity))
				.map(new ShortenedUrlHandler(sp))
				.onErrorReturn(errorHandler);

		// Both handlers were built with the same sp, so the two results land on one package,
		// which is handed on once, after both.
		return Observable.concat(section, article)
				.lift(OperatorTakeLastOne.instance());
	}
}
