/*
 * Main-thread step that inserts an ad page into the current flipmag after an ad arrives.
 */
package flipboard.activities;

final class DetailActivity$9$1 implements Runnable {
    final DetailActivity$9 outer;

    DetailActivity$9$1(DetailActivity$9 _outer) {
        outer = _outer;
    }

    @Override
    public final void run() {
        outer.activity.insertAdPage();
    }
}
