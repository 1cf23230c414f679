/*
 * Builds the shared Retrofit client for the Flap API and wraps its calls in RxJava pipelines for
 * image upload, section sharing, URL lengthening and commentary lookup. The client is created
 * lazily on first use and cached in a static field, so later calls reuse the same interceptor,
 * base URL and converter. Each pipeline subscribes on the IO scheduler and chains the small Func1
 * and Action1 classes of this package to map, filter or react to results.
 */
package flipboard.service;

import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.squareup.okhttp.OkHttpClient;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SocialInfoFragment;
import flipboard.io.NetworkManager;
import flipboard.json.FlapConverterFactory;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.LengthenURLResponse;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.util.PendingImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorToObservableList;
import rx.schedulers.Schedulers;

public final class FlapService {
    /**
     * Cached API proxy, null until the first call to getFlapNetwork.
     */
    private static FlapNetwork flapNetwork;

    public static FlapNetwork getFlapNetwork() {
        if (flapNetwork == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());

            // The interceptor is added to a clone, not to the shared client itself.
            OkHttpClient client = NetworkManager.instance.httpClient.clone();

            // Add the common query parameters to every request and report its URL
            client.interceptors().add(new QueryParamInterceptor());

            builder.client(client);
            String baseUrl = FlipboardManager.instance.prefs.getString("server_baseurl", "https://api.example");
            // Retrofit resolves endpoint paths against the base URL, which must end in a slash, so
            // one is appended when the stored value lacks it.
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            builder.baseUrl(baseUrl);
            builder.callbackExecutor(FlipboardManager.callbackExecutor);
            builder.addConverterFactory(new FlapConverterFactory());
            flapNetwork = builder.build().create(FlapNetwork.class);
        }
        return flapNetwork;
    }

    /**
     * Emits the uploaded image's result string; subscribeOn moves the emission of the image to the
     * IO scheduler, so the file read and the upload request in concatMap run there too.
     */
    public static Observable<String> uploadImage(PendingImage pendingImage) {
        return Observable.just(pendingImage)
                .subscribeOn(Schedulers.io())
                .concatMap(new ImageUploadMapper())      // upload the image
                .map(new ObjectResultToString());   // convert to a string
    }

    /**
     * Emits the public short URL and the permalink on the main thread; reference adds the
     * inviteToContribute value, otherwise null is passed. Any error, including an unsuccessful
     * response, shows a generic error dialog, and the lifecycle transformer ties the subscription
     * to the activity.
     */
    public static Observable<Pair<String, String>> shortenSection2(final FlipboardActivity activity,
            String remoteId,
            String title,
            String flipUrl,
            boolean reference) {
        return getFlapNetwork()
                .shortenSection(remoteId, title, flipUrl, (reference) ? "inviteToContribute" : null)
                .subscribeOn(Schedulers.io())
                .map(new ShareResponseMapper())     // convert to the pair of URLs
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new ShareErrorHandler(activity))
                .compose(LifecycleTransformers.<Pair<String, String>>bindActivity(activity));
    }

    /**
     * Tries to lengthen a URL in 10 seconds. Times out otherwise.
     *
     * @param url the URL we want to lengthen
     * @return an observable emitting the lengthen response
     */
    public static Observable<LengthenURLResponse> lengthenUrl(String url) {
        // On a timeout the event is logged and the error still reaches the subscriber, since
        // doOnError does not consume it.
        return getFlapNetwork().lengthenURL(url)
                .subscribeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(new LengthenUrlTimeoutLogger());
    }

    /**
     * Requests commentary for the first feed item plus its section and cross posts, attaches each
     * non-empty result to the matching object and emits the attached items as one list. items must
     * hold at least one element.
     */
    public static Observable<List<CommentaryResult.Item>> fetchCommentary(
            String service,
            String username, FeedItem... items) {
        // Maps each social id to the object that receives its commentary; list keeps the ids in
        // request order, so a duplicate id appears twice in the list but once in the map.
        Map<String, HasCommentaryItem> map = new ArrayMap<>();
        List<String> list = new ArrayList<>();
        // only the first item is looked up
        for (int i = 0; i <= 0; i++) {
            FeedItem item = items[0];
            map.put(item.getSocialId(), item);
            list.add(item.getSocialId());

            // A section item also asks for its section's commentary, but only when that section
            // has a social id.
            if (item.isSection() && item.section != null && item.section.socialId != null) {
                map.put(item.section.socialId, item.section);
                list.add(item.section.socialId);
            }
            if (item.crossPosts != null && item.crossPosts.size() > 0) {
                for (FeedItem crossPost : item.crossPosts) {
                    map.put(crossPost.getSocialId(), crossPost);
                    list.add(crossPost.getSocialId());
                }
            }
        }

        // Full commentary is used only for services in SocialInfoFragment.fullCommentaryServices
        // and only with a username; otherwise the plain endpoint gets the ids alone.
        boolean fullCommentary = SocialInfoFragment.fullCommentaryServices.contains(service) && username != null;
        Observable<CommentaryResult> observable = (fullCommentary) ? getFlapNetwork().fullCommentary(service, username, list) : getFlapNetwork().commentary(list);

        // Null or empty responses are dropped, the rest are flattened to items, items without
        // commentary are dropped, each remaining item is attached to its target, and the list
        // operator gathers them into one list emitted on completion.
        return observable
                .subscribeOn(Schedulers.io())
                .filter(new CommentaryNonEmptyFilter())
                .concatMap(new CommentaryItemsFlattener())
                .filter(new CommentaryPresenceFilter())
                .doOnNext(new CommentaryAttacher(map, fullCommentary))
                .lift(OperatorToObservableList.instance());
    }
}
