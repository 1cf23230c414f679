package flipboard.activities;

/**
 * A part of a screen that wants the back press first, such as a picker leaving its search. Register
 * it with {@link FlipboardActivity#addBackPressHandler}; the newest handler is asked first.
 */
public interface BackPressHandler {
    /**
     * @return true when the press was used here, which stops the screen from going back
     */
    boolean handleBackPressed();
}
