package flipboard.service;

import flipboard.toolbox.Observer;

/**
 * The user's observer on each of its sections: when a section's fetch ends asking the user to
 * sign in again (RELOGIN, with the service as argument), it starts a {@link ReloginTask}.
 */
final class SectionListener implements Observer<Section, Section.Message, Object> {
    final User user;

    SectionListener(User user) {
        this.user = user;
    }

    @Override
    public final void update(Section section, Section.Message message, Object arg) {
        // Every other message is ignored; for RELOGIN the argument is the service to sign in to
        // again, passed on as it is.
        if (message == Section.Message.RELOGIN) {
            new ReloginTask(this, section, arg).execute();
        }
    }
}
