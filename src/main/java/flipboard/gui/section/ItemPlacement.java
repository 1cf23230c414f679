/*
 * Mutable set of per-item layout inputs passed from page building into item view creation.
 */
package flipboard.gui.section;

import flipboard.model.SectionPageTemplate.Area;

final class ItemPlacement {
    Area area;
    boolean inverted;
    boolean suppressFullBleed;
    int itemIndex;
    int numberOfItems;
    int positionInGroup;

}
