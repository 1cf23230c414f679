package flipboard.sharepackages;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlapService;
import flipboard.service.ShortenUrlReferenceHandler;
import flipboard.service.ShortenUrlTimeoutLogger;
import flipboard.service.Section;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.b.f;
import rx.f.k;
import rx.internal.operators.au;

final class ShareUrlShortener implements f {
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
		// Sections and gifts share their source URL directly and make no network request.
		if (item.isSection() || item.isGift()) {
			sp.shortURL = sp.sourceURL;
			return Observable.a(sp);
		}

		// One handler serves both requests, so either failure yields the same sp instead of a
		// Throwable.
		ShareErrorHandler errorHandler = new ShareErrorHandler(this, sp);
		Observable section = FlapService.getFlapNetwork()
				.shortenSection(this.section.meta.remoteid, this.section.getTitle(), this.section.meta.getImage(), null)
				.b(k.b())
				.d(new ShortenedSectionHandler(sp))
				.e(errorHandler);

		FlipboardActivity activity = this.activity;
		String articleUrl = sp.sourceURL;

		Observable article = FlapService.getFlapNetwork()
				.shortenURL(articleUrl)
				.b(k.b())
				.b(10L, TimeUnit.SECONDS)
				.a(new ShortenUrlTimeoutLogger())
				.b(new ShortenUrlReferenceHandler())
				.a(rx.a.b.a_2.a())
				.a(activity.getLifecycle().bind())
				.d(new ShortenedUrlHandler(sp))
				.e(errorHandler);

		// Both handlers were built with the same sp, so the two results land on one package.
		return Observable.a(section, article)
				.a(au.a);
	}
}
