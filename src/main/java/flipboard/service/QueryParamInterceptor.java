/*
 * Rewrites each outgoing Flap request URL to carry user, device, version, locale and screen
 * parameters, reports the final URL to the network manager, then sends the rewritten request down
 * the chain. User, device ids and preferences are read from the FlipboardManager singleton on
 * every request, so a change takes effect on the next call.
 */
package flipboard.service;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Interceptor.Chain;
import com.squareup.okhttp.Response;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.toolbox.Format;

import java.io.IOException;
import java.util.Locale;

final class QueryParamInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().httpUrl();
        HttpUrl.Builder builder = url.newBuilder();
        User user = FlipboardManager.instance.user;
        // Without a signed-in user the id is sent as "0", and the same value fills the {uid} path
        // segment.
        String userId = String.valueOf((user == null) ? 0 : user.uid);
        builder.addQueryParameter("jobid", NetworkManager.getJobId());
        builder.addQueryParameter("userid", userId);
        builder.addQueryParameter("udid", FlipboardManager.instance.udid);
        builder.addQueryParameter("tuuid", FlipboardManager.instance.tuuid);
        builder.addQueryParameter("ver", FlipboardManager.instance.getVersion());
        builder.addQueryParameter("device", FlipboardManager.instance.getDeviceModel());
        // Replaces a literal "{uid}" placeholder segment with the user id; a path without one is
        // left as it is.
        int uidSegment = url.pathSegments().indexOf("{uid}");
        if (uidSegment >= 0) {
            builder.setPathSegment(uidSegment, userId);
        }
        // lang comes from FlipboardManager.getLang, while locale is the full default locale
        // string, for example en_US; locale_cg uses the stored content guide locale and falls back
        // to that same string.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeName = locale.toString();
        String contentGuideLocale = FlipboardManager.instance.prefs.getString("content_guide_locale", localeName);
        builder.addQueryParameter("lang", FlipboardManager.getLang(language, localeName));
        builder.addQueryParameter("locale", localeName);
        // Screen size is sent with one decimal place, for example 5.0.
        builder.addQueryParameter("screensize", Format.format("%.1f", FlipboardApplication.instance.getScreenSize()));
        builder.addQueryParameter("locale_cg", contentGuideLocale);
        // The flipster parameter is added only when the flag is set; otherwise it is absent.
        if (FlipboardManager.instance.isFlipster) {
            builder.addQueryParameter("flipster", "1");
        }
        url = builder.build();
        // The reported URL is taken after build, so it includes every added parameter.
        NetworkManager.instance.onUrlRequested(url.toString());
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .url(url)
                        .build());
    }
}
