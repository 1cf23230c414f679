/*
 * Talks to the issue tracker's REST API through the app's shared HTTP client. findUser and
 * createIssue wrap blocking requests in Observables that run on the io scheduler once subscribed,
 * while search performs the blocking user lookup itself. Each request builds its URL from the
 * JiraHost config setting as read when the request is made, so a changed setting applies to the
 * next call. A reply with a non-success status becomes an IOException, which the Observables pass
 * on through onError.
 */
package flipboard.service;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Looks up people in, and files issues with, the issue tracker, whose host is the "JiraHost"
 * config setting.
 */
public class JiraClient {
    /**
     * Created on the first getInstance call; the synchronized getter keeps concurrent first calls
     * from building two clients.
     */
    private static JiraClient instance;

    /**
     * A person known to the issue tracker.
     */
    public static class User {
        public String name;
        public String displayName;
        public String emailAddress;
    }

    public static synchronized JiraClient getInstance() {
        if (instance == null) {
            instance = new JiraClient();
        }
        return instance;
    }

    /**
     * Emits the people whose name or address starts with {@code prefix}, read off the calling
     * thread; an error when the tracker cannot be reached.
     */
    public Observable<List<User>> findUser(final String prefix) {
        // Nothing is sent until subscription, and each subscription runs a fresh search;
        // subscribeOn moves that blocking work onto an io thread.
        return Observable.create(new Observable.OnSubscribe<List<User>>() {
            @Override
            public void call(Subscriber<? super List<User>> subscriber) {
                try {
                    subscriber.onNext(search(prefix));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Files an issue and emits its key, working off the calling thread; an error when the tracker
     * cannot be reached or refuses the issue.
     */
    public Observable<String> createIssue(final String summary, final String description, final String type,
                                          final String priority, final String area, final String repro,
                                          final String reporter, final String locale) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // LinkedHashMap keeps the fields in insertion order in the JSON body, which is
                // sent as {"fields": {...}}.
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("summary", summary);
                fields.put("description", description);
                // Issue type, priority, component and reporter are each given as an object holding
                // only a name; components is a one-element list.
                fields.put("issuetype", Collections.singletonMap("name", type));
                fields.put("priority", Collections.singletonMap("name", priority));
                fields.put("components", Collections.singletonList(Collections.singletonMap("name", area)));
                fields.put("reporter", Collections.singletonMap("name", reporter));
                // For example, repro "Always" and locale "en_US" give "Reproducible: Always,
                // locale: en_US".
                fields.put("environment", "Reproducible: " + repro + ", locale: " + locale);
                // addPathSegment appends to whatever path JiraHost already has, giving JiraHost
                // plus /rest/api/2/issue.
                HttpUrl url = HttpUrl.parse(FlipboardManager.instance.getConfigSetting().JiraHost).newBuilder()
                        .addPathSegment("rest").addPathSegment("api").addPathSegment("2").addPathSegment("issue")
                        .build();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                        JsonUtils.toBytes(Collections.singletonMap("fields", fields)));
                try {
                    Response response = NetworkManager.instance.httpClient
                            .newCall(new Request.Builder().url(url).post(body).build()).execute();
                    // try-with-resources closes the body stream on the error path as well as on
                    // success.
                    try (InputStream in = response.body().byteStream()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("create issue: HTTP " + response.code());
                        }
                        // String.valueOf turns a reply with no "key" field into the text "null"
                        // rather than failing.
                        subscriber.onNext(String.valueOf(JsonUtils.fromStream(in, Map.class).get("key")));
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Blocks the calling thread for a whole network round trip; findUser is the wrapper that moves
     * it to an io thread. HttpUrl encodes the prefix into the username query parameter.
     */
    List<User> search(String prefix) throws IOException {
        String host = FlipboardManager.instance.getConfigSetting().JiraHost;
        HttpUrl url = HttpUrl.parse(host).newBuilder()
                .addPathSegment("rest").addPathSegment("api").addPathSegment("2")
                .addPathSegment("user").addPathSegment("search")
                .addQueryParameter("username", prefix)
                .build();
        Response response = NetworkManager.instance.httpClient.newCall(new Request.Builder().url(url).build()).execute();
        try (InputStream in = response.body().byteStream()) {
            if (!response.isSuccessful()) {
                throw new IOException("user search: HTTP " + response.code());
            }
            User[] users = JsonUtils.fromStream(in, User[].class);
            // A body that parses to null yields an empty list; otherwise the list is a fixed-size
            // view over the parsed array.
            return users == null ? Collections.<User>emptyList() : Arrays.asList(users);
        }
    }
}
