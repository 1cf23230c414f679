package flipboard.sstream;

import flipboard.service.FlapCallback;
import flipboard.service.User;
import flipboard.util.Log;

/**
 * The user info of a user newly set up from the broadcast has arrived: the service the user signed
 * in to becomes a section, as {@link SstreamBroadcastReceiver$3} does for a known user.
 */
final class SstreamBroadcastReceiver$2 implements FlapCallback {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;

    SstreamBroadcastReceiver$2(SstreamBroadcastReceiver receiver, User user, String serviceName) {
        this.receiver = receiver;
        this.user = user;
        this.serviceName = serviceName;
    }

    @Override
    public final void notifySuccess(Object result) {
        SstreamBroadcastReceiver.log.debug("user info synced for new user, service %s", serviceName);
        if (serviceName != null) {
            new SstreamBroadcastReceiver$3(receiver, user, serviceName, "sstream_default").notifySuccess(result);
        }
    }

    @Override
    public final void notifyFailure(String message) {
        Log.log(Log.Level.ERROR, "user info sync failed: %s", message);
    }
}
