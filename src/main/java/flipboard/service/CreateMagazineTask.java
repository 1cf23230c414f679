package flipboard.service;

import flipboard.model.FLObject;

/**
 * Creates a magazine for the user; the reply holds the new magazine under "magazine".
 */
public class CreateMagazineTask {
    final FlipboardManager manager;
    final User user;

    public CreateMagazineTask(FlipboardManager manager, User user) {
        this.manager = manager;
        this.user = user;
    }

    public void createMagazine(String title, Object visibility, String link, FlapCallback callback) {
        // visibility goes by its toString text; null leaves the parameter null.
        manager.getFlap().post("v1/curator/createMagazine/{uid}",
                Flap.params("title", title, "magazineVisibility", visibility == null ? null : visibility.toString(),
                        "link", link),
                FLObject.class, callback);
    }
}
