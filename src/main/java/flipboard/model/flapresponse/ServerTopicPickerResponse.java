package flipboard.model.flapresponse;

import flipboard.model.TopicInfo;

import java.util.List;

/**
 * The server's topics for the topic picker.
 */
public class ServerTopicPickerResponse {
    public boolean success;
    /**
     * Top-level topics; narrower ones hang under each topic's children.
     */
    public List<TopicInfo> results;
}
