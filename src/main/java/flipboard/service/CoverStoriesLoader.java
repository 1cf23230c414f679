package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonUtils;

/**
 * Stores the cover stories section that {@link User} creates when its database holds none, as the
 * row at position 0 of the user's sections, so that the next start loads it; the user also starts
 * watching it as it does its other sections. Run off the main thread.
 */
final class CoverStoriesLoader implements Runnable {
    final User user;

    CoverStoriesLoader(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        final Section section = user.coverStories;
        // Nothing to store when the user made no cover stories section.
        if (section == null) {
            return;
        }
        user.manager.runDbTransaction("sections", true, new DatabaseTask() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", user.uid);
                values.put("pos", 0);
                values.put("descriptor", JsonUtils.toBytes(section.descriptor));
                values.put("metaData", JsonUtils.toBytes(section.getMetaData()));
                // The row id is kept on the section, or -1 when the insert failed.
                section.id = insert(values);
                User.log.debug("stored cover stories section with id %d", section.id);
            }
        });
        // Watching starts here whether or not the row was stored.
        section.addObserver(user.sectionListener);
    }
}
