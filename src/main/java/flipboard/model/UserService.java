package flipboard.model;

import java.util.List;

/**
 * An account the user has with a service, as the user info lists it.
 */
public class UserService {
    public String service;
    public String userid;
    public String screenname;
    public String name;
    public Image profileImage;
    /**
     * The subscription the user holds with a paid service ("entitled" gives full access), or null.
     */
    public String subscriptionLevel;
    public List<WebLink> links;

    /**
     * A page of the service to open in the browser.
     */
    public static class WebLink {
        public String title;
        public String url;
    }

    /**
     * The URL of the user's picture on the service, or null.
     */
    public String getProfileImage() {
        // Null when there is no image; otherwise the smallest size the image offers.
        return profileImage == null ? null : profileImage.getSmallestUrl();
    }
}
