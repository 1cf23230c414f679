/*
 * Maps the compose response of a flip to its result string, and turns an unsuccessful response
 * into an error for the stream.
 */
package flipboard.gui;

import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import rx.functions.Func1;

final class FlipResultMapper implements Func1 {
    final Magazine magazine;
    final UsageEvent flipEvent;

    FlipResultMapper(Magazine magazine, UsageEvent flipEvent) {
        this.magazine = magazine;
        this.flipEvent = flipEvent;
    }

    @Override
    public Object call(Object o) {
        FlapObjectResult result = (FlapObjectResult) o;
        // Throwing here sends the exception to the subscriber's onError, so no usage event is
        // submitted for a failed flip.
        if (!result.success) {
            throw new RuntimeException("Flap returned false");
        }
        Section section = FlipboardManager.instance.user.getSection(magazine.remoteid);
        if (section != null) {
            // Setting lastFetchTime to 0 on the user's section for the target magazine, when one
            // exists, makes that section look as if it was never fetched.
            section.lastFetchTime = 0;
        }
        flipEvent.submit();
        return (String) result.result;
    }
}
