package flipboard.service;

/**
 * A {@link FlapCallback} for list requests made through the service client.
 */
public interface RequestCallback extends FlapCallback {
}
