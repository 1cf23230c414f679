package flipboard.service;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionListResult;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The older request engine for the server: each request goes to the same base URL as
 * {@link FlapService} (the "server_baseurl" preference) with the same common parameters, runs off
 * the calling thread and reports to a {@link FlapCallback} on the network thread. A reply that
 * does not parse, an HTTP error or an FLObject reply whose "success" is false is a failure.
 */
public class Flap {
    public static final Log log = Log.getLog("flap");
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The lists of people to follow that the server can suggest.
     */
    public enum FollowListType {
        SUGGESTED_FOLLOWERS,
        SUGGESTED_FOLLOWERS_FROM_EMAIL
    }

    private OkHttpClient client;

    /**
     * Made once, on first use. Synchronized so two first callers build one client and add
     * QueryParamInterceptor to it only once.
     */
    synchronized OkHttpClient client() {
        if (client == null) {
            client = NetworkManager.instance.httpClient.clone();
            client.interceptors().add(new QueryParamInterceptor());
        }
        return client;
    }

    static HttpUrl.Builder url(String path) {
        String baseUrl = FlipboardManager.instance.prefs.getString("server_baseurl", "https://api.example");
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return HttpUrl.parse(baseUrl + path).newBuilder();
    }

    /**
     * GET of {@code path} (which holds "{uid}") with the given query values; nulls are left out.
     */
    public <T> void get(String path, Map<String, String> query, Class<T> type, FlapCallback callback) {
        HttpUrl.Builder url = url(path);
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getValue() != null) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        send(new Request.Builder().url(url.build()).get().build(), type, callback);
    }

    /**
     * Form POST of {@code path} with the given values; nulls are left out.
     */
    public <T> void post(String path, Map<String, String> form, Class<T> type, FlapCallback callback) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        // Every form POST carries client=android ahead of the caller's values. A caller that also
        // passes "client" sends the field twice.
        body.add("client", "android");
        // Unlike get's query, form must not be null; pass params() for no values.
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getValue() != null) {
                body.add(e.getKey(), e.getValue());
            }
        }
        send(new Request.Builder().url(url(path).build()).post(body.build()).build(), type, callback);
    }

    /**
     * POST of {@code path} with {@code value} as its JSON body.
     */
    public <T> void postJson(String path, Object value, Class<T> type, FlapCallback callback) {
        // A JSON POST does not get the "client" field that post adds.
        RequestBody body = RequestBody.create(JSON, JsonUtils.toBytes(value));
        send(new Request.Builder().url(url(path).build()).post(body).build(), type, callback);
    }

    private <T> void send(final Request request, final Class<T> type, final FlapCallback callback) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                log.info("request failed: %s: %s", failed.urlString(), e);
                if (callback != null) {
                    callback.notifyFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // HTTP error codes arrive here too, not in onFailure; deliver sorts them out.
                deliver(response, type, callback);
            }
        });
    }

    /**
     * The body is always closed before the callback runs, also on an HTTP error. An error reports
     * "HTTP <code>", for example "HTTP 500", and is never parsed.
     */
    static <T> void deliver(Response response, Class<T> type, FlapCallback callback) throws IOException {
        T result;
        try (InputStream in = response.body().byteStream()) {
            if (!response.isSuccessful()) {
                log.info("request refused: %s: HTTP %d", response.request().urlString(), response.code());
                if (callback != null) {
                    callback.notifyFailure("HTTP " + response.code());
                }
                return;
            }
            // Parsed inside the try so the stream closes once it has been read.
            result = JsonUtils.fromStream(in, type);
        }
        if (callback == null) {
            return;
        }
        if (result == null) {
            callback.notifyFailure("unreadable reply");
        } else if (result instanceof FLObject && !((FLObject) result).getBoolean("success", true)) {
            callback.notifyFailure(((FLObject) result).getString("errormessage"));
        } else {
            callback.notifySuccess(result);
        }
    }

    /**
     * Takes key/value pairs in order. An odd last key is dropped, for example params("a", "1",
     * "b") gives {a=1}. A repeated key keeps its first position with the later value. Null values
     * stay in the map; get and post leave them out.
     */
    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Fetches one page of a section's feed (the first when {@code pageKey} is null); the reply is
     * a {@link Section.FeedReply}.
     */
    public void updateFeed(Section section, String pageKey, FlapCallback callback) {
        get("v1/flipboard/updateFeed/{uid}",
                params("sections", section.descriptor.remoteid, "pageKey", pageKey), Section.FeedReply.class, callback);
    }

    /**
     * Loads the list of a service's sections for the user, from {@code pageKey} on; the reply is a
     * SectionListResult.
     */
    public void loadSectionList(User user, ConfigService service, String pageKey, RequestCallback callback) {
        get("v1/flipboard/sectionList/{uid}", params("service", service.id, "pageKey", pageKey),
                SectionListResult.class, callback);
    }

    /**
     * Asks for a place to upload an image to; the reply's "result" names it.
     */
    public void requestImageUploadUrl(FlapCallback callback) {
        get("v1/social/imageUploadURL/{uid}", null, FLObject.class, callback);
    }

    /**
     * Renews the token the briefing service signs in with.
     */
    public void refreshBriefingToken(FlapCallback callback) {
        // No values of its own, so the body holds only client=android.
        post("v1/flipboard/refreshBriefingToken/{uid}", params(), FLObject.class, callback);
    }

    /**
     * Removes a contributor from a magazine.
     */
    public void removeContributor(String magazineId, String contributorId, FlapCallback callback) {
        post("v1/curator/removeContributor/{uid}", params("target", magazineId, "contributorid", contributorId),
                FLObject.class, callback);
    }

    /**
     * Changes a magazine's title and visibility ("public" or "private"); the reply holds the
     * changed magazine under "magazine".
     */
    public void editMagazine(String magazineTarget, String title, String visibility, FlapCallback callback) {
        post("v1/curator/editMagazine/{uid}", params("target", magazineTarget, "title", title,
                "magazineVisibility", visibility), FLObject.class, callback);
    }

    /**
     * Takes an item out of a magazine.
     */
    public void removeItemFromMagazine(String magazineId, String itemId, FlapCallback callback) {
        post("v1/curator/removeItem/{uid}", params("target", magazineId, "oid", itemId), FLObject.class, callback);
    }

    /**
     * A fetcher that loads a set of sections together, such as for the widget.
     */
    public SectionFetcher createFetcher(User user, boolean force) {
        return new SectionFetcher(user, force);
    }
}
