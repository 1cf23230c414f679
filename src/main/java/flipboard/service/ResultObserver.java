package flipboard.service;

/**
 * A {@link FlapCallback} for requests whose reply is a plain result object.
 */
public interface ResultObserver extends FlapCallback {
}
