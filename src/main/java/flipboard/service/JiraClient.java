package flipboard.service;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Looks up people in the issue tracker, whose host is the "JiraHost" config setting.
 */
public class JiraClient {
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
            return users == null ? Collections.<User>emptyList() : Arrays.asList(users);
        }
    }
}
