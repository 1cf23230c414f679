package flipboard.gui.section.component;

import flipboard.model.Metric;

import java.util.List;

/**
 * Handles taps on the metrics of a profile header (magazines, followers...); only the metric types
 * it lists can be tapped.
 */
public interface MetricClickHandler {
    List<String> getClickableMetricTypes();

    /**
     * Receives the tapped metric.
     */
    void onMetricClicked(Metric metric);
}
