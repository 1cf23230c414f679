package flipboard.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The layout of a page: the areas items are placed in, each a rectangle in fractions of the page
 * for portrait and for landscape (landscape falls back to portrait when not given). Items go into
 * the areas in reading order of the page's orientation (top to bottom, then left to right).
 */
public class SectionPageTemplate {
    public String name;
    public List<Area> areas;

    /**
     * One area of the page.
     */
    public static class Area {
        public float x;
        public float y;
        public float width;
        public float height;
        public float landscapeX;
        public float landscapeY;
        public float landscapeWidth;
        public float landscapeHeight;
        public boolean fullBleedPortrait;
        public boolean fullBleedLandscape;

        private boolean usesPortrait(boolean portrait) {
            // All four portrait values are used when either landscape size is zero or missing, so
            // a half-given landscape area is never mixed with portrait values.
            return portrait || landscapeWidth <= 0 || landscapeHeight <= 0;
        }

        public float getX(boolean portrait) {
            return usesPortrait(portrait) ? x : landscapeX;
        }

        public float getY(boolean portrait) {
            return usesPortrait(portrait) ? y : landscapeY;
        }

        public float getWidth(boolean portrait) {
            return usesPortrait(portrait) ? width : landscapeWidth;
        }

        public float getHeight(boolean portrait) {
            return usesPortrait(portrait) ? height : landscapeHeight;
        }
    }

    public int getNumberOfItems() {
        // The same for both orientations, as both use the same areas.
        return areas == null ? 0 : areas.size();
    }

    /**
     * The areas in the reading order of the orientation.
     */
    public List<Area> getAreas(final boolean portrait) {
        // Sorted on a copy, so areas keeps the server's order.
        List<Area> ordered = areas == null ? new ArrayList<Area>() : new ArrayList<>(areas);
        Collections.sort(ordered, new Comparator<Area>() {
            @Override
            public int compare(Area a, Area b) {
                // Example: areas at (0.5, 0) and (0, 0.5) put (0.5, 0) first because it is higher;
                // on equal y the left one comes first.
                int byY = Float.compare(a.getY(portrait), b.getY(portrait));
                return byY != 0 ? byY : Float.compare(a.getX(portrait), b.getX(portrait));
            }
        });
        return ordered;
    }
}
