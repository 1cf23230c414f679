/*
 * Maps an HTTP response body to a list of profile search results by streaming JSON objects from it
 * one at a time.
 */
package flipboard.service;

import com.squareup.okhttp.ResponseBody;

import flipboard.json.JsonIterator;
import flipboard.json.JsonUtils;
import flipboard.model.ProfileSearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public final class ProfileSearchResultParser implements Func1 {
    @Override
    public final Object call(Object responseObj) {
        return parseResults((ResponseBody)responseObj);
    }

    /**
     * Returns every parsed result in stream order, an empty list when the stream holds none, or
     * null when reading fails with an IOException, so callers must handle null.
     */
    private static List<ProfileSearchResult> parseResults(ResponseBody body) {
        List<ProfileSearchResult> results;

        try {
            JsonIterator<ProfileSearchResult> iterator = JsonUtils.iteratorFromStream(body.byteStream(), ProfileSearchResult.class);
            results = new ArrayList<>();

            // Pulls results until the iterator reports no more, so the whole body is read before
            // returning.
            while (iterator.hasNext()) {
                results.add(iterator.next());
            }
        } catch (IOException e) {
            e.printStackTrace();
            results = null;
        }
        return results;
    }
}
