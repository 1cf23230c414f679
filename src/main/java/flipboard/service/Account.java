package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.ConfigService;
import flipboard.model.UserService;

/**
 * One of the user's accounts on a service, as the server describes it ({@link #userService}), with
 * the locally kept metadata and its row id in the accounts table. Accounts are keyed by
 * "service:userid".
 */
public class Account {
    /**
     * The locally kept metadata of an account; modified marks changes not yet saved.
     */
    public static class Meta {
        public boolean readLater;
        public boolean modified;
    }

    /**
     * -1 for an account made here that was not read from the accounts table.
     */
    public long id = -1;
    public UserService userService;
    public Meta metaData = new Meta();

    public Account(UserService userService) {
        this(userService, false);
    }

    public Account(UserService userService, boolean readLater) {
        this.userService = userService;
        metaData.readLater = readLater;
        // A new account counts as modified so that its metadata gets saved.
        metaData.modified = true;
    }

    /**
     * Reads a row of the accounts table at the task's cursor.
     */
    public Account(DatabaseTask task) {
        // descriptor must hold the service's JSON. A null or unreadable metaData keeps a fresh
        // Meta with readLater and modified false.
        userService = JsonUtils.fromBytes(task.getBlob("descriptor"), UserService.class);
        byte[] meta = task.getBlob("metaData");
        if (meta != null) {
            Meta stored = JsonUtils.fromBytes(meta, Meta.class);
            if (stored != null) {
                metaData = stored;
            }
        }
        // 0 when the column is missing or null.
        id = task.getLong("id");
    }

    /**
     * True when the service is one the user subscribes to, such as a paid publication.
     */
    public static boolean hasPaywall(String service) {
        // A null or unknown service gives false.
        ConfigService configService = service == null ? null : FlipboardManager.instance.getConfigService(service);
        return configService != null && configService.isSubscriptionService;
    }

    public String getKey() {
        // Example: service "svc" and userid "42" give "svc:42"; a null userid gives "svc:null".
        return userService.service + ":" + userService.userid;
    }

    public String getService() {
        return userService.service;
    }

    public String getName() {
        return userService.name;
    }

    public boolean isSubscribed() {
        // Any level counts, entitled or not; isEntitled is the stricter test.
        return userService.subscriptionLevel != null;
    }

    /**
     * True when the subscription gives full access, not only a sign-in.
     */
    public boolean isEntitled() {
        return "entitled".equals(userService.subscriptionLevel);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Account)) {
            return false;
        }
        Account other = (Account) o;
        // The key alone isn't enough: the whole descriptor must serialize alike, so an account
        // whose name or picture changed is unequal. hashCode uses only the key, which equal
        // accounts always share.
        return getKey().equals(other.getKey()) && JsonUtils.toJson(userService).equals(JsonUtils.toJson(other.userService));
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "Account[" + getKey() + ", id=" + id + "]";
    }
}
