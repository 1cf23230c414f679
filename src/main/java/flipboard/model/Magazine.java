package flipboard.model;

import flipboard.json.JsonUtils;
import flipboard.service.DatabaseTask;

import java.util.List;

/**
 * A magazine the user can flip items into, or one shown for picking. {@link #magazineTarget} is
 * the id flips are sent to; a dummy magazine exists only on the client until it is created.
 */
public class Magazine {
    public String remoteid;
    public String magazineTarget;
    public String title;
    public String service;
    public Image image;
    /**
     * "public" or "private".
     */
    public String magazineVisibility;
    public String magazineCategory;
    public boolean magazineIsDefault;
    /**
     * The link the magazine is created for.
     */
    public String link;
    public String giftCoverImageURL;
    public List<String> coverTopics;
    public boolean isDummyMagazine;
    /**
     * Transient: the selection is screen state and not stored with the magazine.
     */
    public transient boolean isSelected;

    /**
     * The magazine stored in the row at the task's cursor (its "descriptor" column).
     */
    public static Magazine magazineFromDatabaseHandler(DatabaseTask task) {
        // A row without a descriptor gives null rather than a parse error.
        byte[] descriptor = task.getBlob("descriptor");
        return descriptor == null ? null : JsonUtils.fromBytes(descriptor, Magazine.class);
    }

    public boolean isMagazineVisible() {
        // Any other value, null too, counts as not visible.
        return "public".equals(magazineVisibility);
    }

    /**
     * The remote id without its leading "auth/".
     */
    public String getAuthStrippedRemoteId() {
        // Only one leading prefix is removed ("auth/x" gives "x"); other ids and null come back
        // unchanged.
        return remoteid != null && remoteid.startsWith("auth/") ? remoteid.substring("auth/".length()) : remoteid;
    }
}
