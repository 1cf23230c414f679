package flipboard.service;

/**
 * Receives the reply of one request to the server: the parsed reply on success, or a message when
 * the request failed or the server refused it. It may be called on any thread.
 */
public interface FlapCallback {
    /**
     * From Flap, result is the parsed reply and is never null; an FLObject here had no "success":
     * false.
     */
    void notifySuccess(Object result);

    /**
     * The message may be null, for example a transport exception without one, or a refusal without
     * "errormessage".
     */
    void notifyFailure(String message);
}
