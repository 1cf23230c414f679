package flipboard.service;

import flipboard.util.Callback2;

/**
 * Hands the reply of a section fetch to its section and then to the caller's callback, which gets
 * the section on success and null on failure.
 */
final class SectionFetchCallback implements FlapCallback {
    final Section section;
    final boolean firstPage;
    final Callback2 callback;

    SectionFetchCallback(Section section, boolean firstPage, Callback2 callback) {
        this.section = section;
        this.firstPage = firstPage;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void notifySuccess(Object result) {
        // The cast assumes every reply of this fetch is a Section.FeedReply; any other type throws
        // ClassCastException here.
        Section.FeedReply reply = (Section.FeedReply) result;
        if (reply.success) {
            section.onFetched(reply, firstPage);
            if (callback != null) {
                callback.invoke(section);
            }
        } else {
            // Only an action of exactly "relogin" counts as a request to sign in again, and the
            // reply's service goes along with it.
            section.onFetchFailed(reply.errormessage, "relogin".equals(reply.action), reply.service);
            if (callback != null) {
                callback.invoke(null);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void notifyFailure(String message) {
        Section.log.warning("fetch of %s failed: %s", section.describe(), message);
        // A transport failure never asks for a new sign-in and names no service.
        section.onFetchFailed(message, false, null);
        if (callback != null) {
            callback.invoke(null);
        }
    }
}
