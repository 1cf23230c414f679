package flipboard.gui.item;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.trello.rxlifecycle.RxLifecycle;

import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * An item whose text came with its feed (RSS), shown through the feed template: the HTML page at
 * the preference {@code override_rss_html}, by default the config's
 * {@code FeedTemplateHTMLURLString}. In the template {@code {{title}}}, {@code {{author}}} and
 * {@code {{url}}} become the item's title, author and source (escaped), and {@code {{content}}}
 * its text as given; links resolve against the item's {@code rssBaseURL}.
 */
public class RssDetailView extends WebDetailView {

    public RssDetailView(Context context, final FeedItem item) {
        super(context, item, null);
        // When the preference is set it replaces the config's template URL.
        final String templateUrl = FlipboardManager.instance.prefs.getString("override_rss_html",
                FlipboardManager.instance.getConfigSetting().FeedTemplateHTMLURLString);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Runs on the io scheduler, so the network call stays off the main thread.
                    Response response = NetworkManager.instance.execute(NetworkManager.instance.newRequestBuilder().url(templateUrl).build(), false);
                    // A non-2xx reply becomes an error, so onNext never runs and nothing is
                    // loaded.
                    if (!response.isSuccessful()) {
                        throw new IOException("feed template: HTTP " + response.code());
                    }
                    subscriber.onNext(fill(response.body().string(), item));
                    subscriber.onCompleted();
                } catch (IOException | RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.<String>bindView(this))
                .subscribe(new ResponseSubscriber<String>() {
                    @Override
                    public void onNext(String html) {
                        // The base URL makes relative links in the RSS text resolve against the
                        // item's rssBaseURL.
                        webView.loadDataWithBaseURL(item.rssBaseURL, html, "text/html", "utf-8", null);
                    }
                });
    }

    static String fill(String template, FeedItem item) {
        // Every occurrence of each placeholder is replaced. The text goes in unescaped because it
        // is HTML; the other fields are escaped, so a character like < shows as text.
        return template.replace("{{title}}", escape(item.title))
                .replace("{{author}}", escape(item.authorDisplayName))
                .replace("{{url}}", escape(item.sourceURL))
                .replace("{{content}}", item.rssText != null ? item.rssText : "");
    }

    private static String escape(String text) {
        // Null becomes empty, so a missing field leaves no placeholder text behind.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
