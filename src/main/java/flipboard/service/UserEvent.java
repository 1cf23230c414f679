package flipboard.service;

import flipboard.toolbox.lifecycle.LifecycleEvent;

/**
 * One change of a {@link User}, sent on its {@code userBus}: what changed, the user, and the
 * section or other object it concerns (each may be null).
 */
public final class UserEvent implements LifecycleEvent<User.Message> {
    /**
     * An event's fields are fixed at construction, but the objects they point to can still change.
     */
    public final User.Message message;
    public final User user;
    public final Section section;
    public final Object extra;

    public UserEvent(User.Message message, User user, Section section, Object extra) {
        this.message = message;
        this.user = user;
        this.section = section;
        this.extra = extra;
    }

    @Override
    public User.Message getEventType() {
        return message;
    }
}
