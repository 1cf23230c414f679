package flipboard.gui;

import android.widget.AdapterView;

/**
 * A spinner listener that only handles a selection: when the selection goes away the last
 * selected value stays in force, so there is nothing to do.
 */
public abstract class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * Subclasses implement only onItemSelected; here the current value is left as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // the value last selected is kept
    }
}
