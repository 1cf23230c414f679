/*
 * Receives the reply to a create-magazine request. On success it parses the reply's magazine
 * object, tracks the creation, adds the magazine to the user and posts the flip to the main
 * thread. On failure it posts an error toast to the main thread.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.json.JsonUtils;

final class MagazineCreateCallback implements FlapCallback {
    final MagazineFlipper owner;
    final FlipboardManager manager;

    MagazineCreateCallback(MagazineFlipper owner, FlipboardManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public void notifySuccess(Object result) {
        FLObject reply = (FLObject) result;
        FLObject flMagazine = reply.getObject("magazine");
        // A reply without a magazine object, or one that fails to parse, is dropped without a flip
        // or an error toast.
        if (flMagazine != null) {
            Magazine createdMagazine = JsonUtils.fromString(flMagazine.toString(), Magazine.class);
            if (createdMagazine != null) {
                FlipboardUtil.trackMagazineCreated(createdMagazine, owner.navFrom);
                manager.user.addMagazine(createdMagazine);
                FlipboardManager.instance.postOnMainThread(new MagazineCreatedRunnable(this, createdMagazine));
            }
        }
    }

    @Override
    public void notifyFailure(String message) {
        manager.postOnMainThread(new FlipErrorRunnable(this));
    }
}
