package flipboard.model;

import java.util.List;

/**
 * The server's reply with the gift personas: the magazines to offer as gifts.
 */
public class GiftOfFlipboardPersonas {
    /**
     * Null when the reply has no such field.
     */
    public List<Magazine> personas;
}
