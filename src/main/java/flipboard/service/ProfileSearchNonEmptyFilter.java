/*
 * Filter predicate that passes a profile search result only when it is non-null and has at least
 * one search result item.
 */
package flipboard.service;

import flipboard.model.ProfileSearchResult;

import rx.functions.Func1;

public final class ProfileSearchNonEmptyFilter implements Func1 {
    @Override
    public final Object call(Object obj) {
        ProfileSearchResult result = (ProfileSearchResult)obj;
        return result != null && result.searchResultItems != null && !result.searchResultItems.isEmpty();
    }
}
