package flipboard.service;

/**
 * Clears the pending runnable of a {@link Section}.
 */
public final class ClearSectionRunnable implements Runnable {

    final User user;
    final Section section;

    public ClearSectionRunnable(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public final void run() {
        section.setPendingRunnable(null);
    }

}
