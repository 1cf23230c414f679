package flipboard.gui;

/**
 * A page of a CarouselView that draws its content at the carousel's page width and follows its
 * scroll position (0 when centred, -1 and 1 one page to either side).
 */
public interface CarouselPage {
    /**
     * Both values are in pixels: the tile width and the gap between tiles.
     */
    void setPageMetrics(int pageWidth, int pageMargin);

    void setPagePosition(float position);
}
