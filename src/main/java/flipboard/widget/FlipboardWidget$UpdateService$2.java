package flipboard.widget;

/**
 * Counts one finished start of the {@link FlipboardWidget$UpdateService}; the service stops
 * itself when no start is left running.
 */
final class FlipboardWidget$UpdateService$2 implements Runnable {
    final FlipboardWidget$UpdateService service;

    FlipboardWidget$UpdateService$2(FlipboardWidget$UpdateService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean stop;
        synchronized (service) {
            service.activeCount--;
            stop = service.activeCount <= 0;
        }
        if (stop) {
            FlipboardWidget.log.debug("UpdateService stopping");
            service.stopSelf();
        }
    }
}
