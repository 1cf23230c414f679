package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Locale;

import static flipboard.stubserver.StubServer.JSON;
import static flipboard.stubserver.StubServer.array;

/**
 * Stands in for the Jira host's REST calls, "/rest/api/2/...": the user search over the people in
 * the data folder's jira-users.json, and filing an issue, which is kept.
 */
final class JiraApi {
    private JiraApi() {
    }

    static Object handle(StubServer s, StubServer.Request r, String call) throws IOException {
        if (call.equals("user/search")) {
            String prefix = String.valueOf(r.get("username")).toLowerCase(Locale.ROOT);
            JsonNode users = s.readDataJson("jira-users.json");
            ArrayNode found = array();
            for (JsonNode user : users == null ? array() : users) {
                if (user.path("emailAddress").asText().toLowerCase(Locale.ROOT).startsWith(prefix)
                        || user.path("name").asText().toLowerCase(Locale.ROOT).startsWith(prefix)
                        || user.path("displayName").asText().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    found.add(user);
                }
            }
            return found;
        }
        if (call.equals("issue") && "POST".equals(r.method)) {
            JsonNode issue = r.json();
            synchronized (s.jiraIssues) {
                s.jiraIssues.add(issue);
                ObjectNode reply = JSON.createObjectNode();
                reply.put("id", String.valueOf(s.jiraIssues.size()));
                // The key is always APP plus the count of issues filed so far, whatever project
                // the body names, unlike Jira, which uses the project's own key; Jira's self link
                // is also missing.
                reply.put("key", "APP-" + s.jiraIssues.size());
                return reply;
            }
        }
        return null;
    }
}
