package flipboard.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static flipboard.stubserver.StubServer.JSON;
import static flipboard.stubserver.StubServer.PAGE_SIZE;
import static flipboard.stubserver.StubServer.array;
import static flipboard.stubserver.StubServer.fail;
import static flipboard.stubserver.StubServer.ok;

/**
 * Stands in for the app's API server calls, "/v1/AREA/CALL/UID": the Retrofit FlapNetwork paths
 * and the older Flap requests. Each call reads what the data folder offers or what the server has
 * kept, and keeps what it is sent.
 */
final class Api {
    private Api() {
    }

    static Object handle(StubServer s, StubServer.Request r, String call, String uid) throws IOException {
        StubServer.UserData user = s.user(uid);
        switch (call) {
            // sections and their items
            case "flipboard/updateFeed":
                return feedPage(s, uid, r.get("sections"), r.getInt("pageKey", 0));
            case "flipboard/sectionList": {
                String folder = r.get("pageKey") == null ? "" : "/" + r.get("pageKey");
                JsonNode list = s.readDataJson("sectionlists/" + r.get("service") + folder + ".json");
                return list != null ? list : ok().set("items", array());
            }
            case "social/unreadCount": {
                ObjectNode notifications = s.sections.get(NOTIFICATIONS);
                int total = notifications == null ? 0 : notifications.path("items").size();
                ObjectNode count = JSON.createObjectNode().put("remoteid", NOTIFICATIONS)
                        .put("unreadCount", total);
                ObjectNode reply = ok();
                reply.putArray("results").add(count);
                return reply;
            }
            // the user and the user's state
            case "flipboard/userInfo":
                return userInfo(s, user, uid, r.getInt("revision", -1));
            case "flipboard/userState":
                return userState(user, r.getInt("revision", -1));
            case "flipboard/putState": {
                JsonNode sent = r.json();
                synchronized (user) {
                    user.revision++;
                    ObjectNode state = sent.has("state") && sent.get("state").isObject()
                            ? (ObjectNode) sent.get("state").deepCopy() : JSON.createObjectNode();
                    state.put("revision", user.revision);
                    user.state = state;
                    return ok().put("revision", user.revision);
                }
            }
            case "flipboard/convertToken": {
                if (r.get("token") == null || r.get("token").isEmpty()) {
                    return fail("no token");
                }
                String newUid = String.valueOf(s.nextId.incrementAndGet());
                return ok().put("userid", newUid).put("udid", UUID.randomUUID().toString())
                        .put("tuuid", UUID.randomUUID().toString());
            }
            case "flipboard/refreshBriefingToken":
                return ok().put("token", UUID.randomUUID().toString());
            case "social/suggestedFollows": {
                // people per service, or per list type for a list that names no service
                JsonNode people = s.readDataJson("suggested.json");
                String list = r.get("service") != null ? r.get("service") : r.get("listType");
                ObjectNode reply = ok();
                reply.set("items", people == null ? array() : people.path(list));
                return reply;
            }
            case "social/follow":
            case "social/unfollow":
                return changeList(user.follows, r.all("toUserid"), call.endsWith("/follow"));
            case "social/block":
            case "social/unblock":
                return changeList(user.blocks, r.all("toUserid"), call.endsWith("/block"));
            // magazines
            case "curator/magazines":
                return magazineList(s, r.get("owner"), null);
            case "curator/contributorMagazines":
                return magazineList(s, null, user.contributorMagazines);
            case "curator/createMagazine":
                return createMagazine(s, uid, r);
            case "curator/editMagazine":
                return editMagazine(s, uid, r);
            case "curator/acceptContributorInvite": {
                // the invite a group magazine's metadata carries, with its token
                for (ObjectNode section : s.sections.values()) {
                    JsonNode invite = section.path("metadata").path("invite");
                    if (invite.path("magazineTarget").asText().equals(r.get("target"))
                            && invite.path("inviteToken").asText().equals(r.get("token"))) {
                        synchronized (user) {
                            user.contributorMagazines.add(section.path("remoteid").asText());
                        }
                        synchronized (s.sections) {
                            ArrayNode contributors = section.has("contributors") ? (ArrayNode) section.get("contributors")
                                    : section.putArray("contributors");
                            contributors.addObject().put("userid", uid).put("type", "contributor");
                        }
                        return ok();
                    }
                }
                return fail("no such invite");
            }
            case "curator/removeContributor":
                return removeContributor(s, r.get("target"), r.get("contributorid"));
            case "curator/removeItem":
                return removeItem(s, uid, r.get("target"), r.get("oid"));
            case "curator/promoteToCover":
                return promoteToCover(s, uid, r.get("target"), r.get("oid"));
            case "curator/recommendedMagazines": {
                JsonNode byTopic = s.readDataJson("magazines.json");
                ObjectNode reply = ok();
                ObjectNode results = reply.putObject("results");
                int limit = r.getInt("limit", 12);
                for (String topic : r.all("topics")) {
                    ArrayNode list = results.putArray(topic);
                    for (JsonNode magazine : byTopic == null ? array() : byTopic.path(topic)) {
                        if (list.size() < limit) {
                            list.add(magazine);
                        }
                    }
                }
                return reply;
            }
            case "flipboard/recommendedTopics": {
                JsonNode topics = s.readDataJson("topics.json");
                ObjectNode reply = ok();
                ArrayNode results = reply.putArray("results");
                int limit = r.getInt("limit", 400);
                for (JsonNode topic : topics == null ? array() : topics) {
                    if (results.size() < limit) {
                        results.add(topic);
                    }
                }
                return reply;
            }
            // links
            case "flipboard/shortenSection": {
                ObjectNode link = JSON.createObjectNode().put("url", s.baseUrl() + "section/" + r.get("sectionid"))
                        .put("sectionid", r.get("sectionid")).put("title", r.get("title"))
                        .put("imageURL", r.get("imageURL")).put("event", r.get("event"));
                String shortUrl = shorten(s, link);
                return ok().put("result", shortUrl).put("permalink", link.get("url").asText());
            }
            case "flipboard/shortenURL":
                return ok().put("result", shorten(s, JSON.createObjectNode().put("url", r.get("url"))));
            case "flipboard/shortenWithIntent": {
                // The link carries its intent, the "context.NAME" values and, under the intent's
                // name, the magazine it is about (titled as the section served for it).
                String magazineId = r.get("magazineId");
                ObjectNode link = JSON.createObjectNode().put("url", r.get("url") != null ? r.get("url")
                        : s.baseUrl() + "magazine/" + magazineId);
                ObjectNode data = link.putObject("branch_share").putObject("data").put("intent", r.get("intent"));
                ObjectNode context = data.putObject("context");
                for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
                    if (e.getKey().startsWith("context.")) {
                        context.put(e.getKey().substring("context.".length()), e.getValue().get(0));
                    }
                }
                ObjectNode section = magazineId == null ? null : s.sections.get(magazineId);
                data.putObject(String.valueOf(r.get("intent"))).putObject("original").put("remoteid", magazineId)
                        .put("sectionTitle", r.get("title") != null ? r.get("title") : section != null ? section.path("title").asText() : null)
                        .put("service", "flipboard");
                return ok().put("result", shorten(s, link));
            }
            case "flipboard/lengthenURL": {
                String url = r.get("url");
                String prefix = s.baseUrl() + "s/";
                ObjectNode link = url != null && url.startsWith(prefix) ? s.shortLinks.get(url.substring(prefix.length())) : null;
                if (link == null) {
                    return fail("unknown short link");
                }
                ObjectNode reply = ok();
                reply.set("result", link);
                return reply;
            }
            // comments
            case "social/commentary":
            case "social/fullCommentary": {
                ObjectNode reply = ok();
                ArrayNode items = reply.putArray("items");
                for (String oid : r.all("oid")) {
                    ObjectNode item = items.addObject().put("id", oid);
                    ArrayNode list = item.putArray("commentary");
                    for (ObjectNode comment : s.comments.getOrDefault(oid, List.of())) {
                        list.add(comment.deepCopy().put("canDelete", uid.equals(comment.path("userid").asText())));
                    }
                }
                return reply;
            }
            case "social/reply": {
                if (r.get("oid") == null || r.get("text") == null || r.get("text").isEmpty()) {
                    return fail("nothing to post");
                }
                ObjectNode comment = JSON.createObjectNode().put("id", "c" + s.nextId.incrementAndGet())
                        .put("type", "comment").put("text", r.get("text")).put("userid", uid)
                        .put("service", "flipboard").put("dateCreated", System.currentTimeMillis() / 1000);
                JsonNode author = userInfo(s, user, uid, -1).path("myServices").path(0);
                comment.put("authorDisplayName", author.path("name").asText()).put("authorUsername", author.path("screenname").asText());
                comment.set("authorImage", author.path("profileImage"));
                ArrayNode mentions = comment.putArray("sectionLinks");
                for (String mention : r.all("mentions")) {
                    mentions.add(JSON.readTree(mention));
                }
                s.comments.computeIfAbsent(r.get("oid"), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(comment);
                ObjectNode reply = ok();
                reply.set("result", comment);
                return reply;
            }
            case "social/removeComment": {
                List<ObjectNode> list = s.comments.get(r.get("oid"));
                boolean removed = list != null && list.removeIf(c -> c.path("id").asText().equals(r.get("commentid"))
                        && c.path("userid").asText().equals(uid));
                return removed ? ok() : fail("no such comment of this user");
            }
            case "social/flagItem":
                synchronized (s.flags) {
                    s.flags.add(paramsJson(r).put("userid", uid));
                }
                return ok();
            case "social/compose":
                return compose(s, uid, r);
            case "social/imageUploadURL":
                return ok().put("result", s.baseUrl() + "v1/social/imageUpload/" + uid);
            case "social/imageUpload": {
                if (r.body.length == 0) {
                    return fail("empty upload");
                }
                String id = "u" + s.nextId.incrementAndGet();
                s.uploads.put(id, r.body);
                return ok().put("result", s.baseUrl() + "uploads/" + id);
            }
            // ads
            case "flint/showAds": {
                JsonNode ads = s.readDataJson("ads.json");
                ObjectNode reply = ok();
                reply.set("ads", ads == null ? array() : ads.path(String.valueOf(r.get("section_id"))));
                return reply;
            }
            case "flint/metric":
                synchronized (s.metrics) {
                    s.metrics.add(paramsJson(r).put("userid", uid));
                }
                return ok();
            default:
                return null;
        }
    }

    static final String NOTIFICATIONS = "auth/flipboard/curator%2Fnotifications";

    /**
     * One page of a section: PAGE_SIZE items from {@code offset}, the key of the next page while
     * there are more, and the section's other data on the first page; a magazine's invite goes to
     * those who are not yet its owner or contributors.
     */
    static ObjectNode feedPage(StubServer s, String uid, String remoteId, int offset) {
        ObjectNode section = s.sections.get(remoteId);
        if (section == null && remoteId != null && remoteId.startsWith("auth/")) {
            section = s.sections.get(remoteId.substring(5));
        }
        if (section == null) {
            return fail("no such section: " + remoteId);
        }
        JsonNode items = section.path("items");
        ObjectNode reply = ok();
        ArrayNode page = reply.putArray("items");
        for (int i = offset; i < items.size() && i < offset + PAGE_SIZE; i++) {
            page.add(items.get(i));
        }
        if (offset + PAGE_SIZE < items.size()) {
            reply.put("pageKey", String.valueOf(offset + PAGE_SIZE));
        }
        if (offset == 0) {
            for (Iterator<String> names = section.fieldNames(); names.hasNext(); ) {
                String name = names.next();
                if (!name.equals("items") && !name.equals("remoteid")) {
                    JsonNode value = section.get(name);
                    if (name.equals("metadata") && contributes(section, uid)) {
                        value = ((ObjectNode) value).deepCopy().without("invite");
                    }
                    reply.set(name, value);
                }
            }
        }
        return reply;
    }

    /**
     * Whether the user owns the magazine of this section or is one of its contributors.
     */
    static boolean contributes(ObjectNode section, String uid) {
        boolean contributes = uid.equals(section.path("userid").asText());
        for (JsonNode contributor : section.path("contributors")) {
            contributes |= uid.equals(contributor.path("userid").asText());
        }
        return contributes;
    }

    static ObjectNode userState(StubServer.UserData user, int revision) {
        synchronized (user) {
            ObjectNode reply = ok().put("revision", user.revision);
            if (user.state == null) {
                return reply;
            }
            if (revision == user.revision) {
                reply.putObject("state").put("revision", user.revision).put("unmodified", true);
            } else {
                reply.set("state", user.state);
            }
            return reply;
        }
    }

    static ObjectNode userInfo(StubServer s, StubServer.UserData user, String uid, int revision) throws IOException {
        JsonNode template = s.readDataJson("user.json");
        ObjectNode reply = template != null && template.isObject() ? ((ObjectNode) template).deepCopy() : ok();
        reply.put("success", true);
        for (JsonNode service : reply.path("myServices")) {
            if (service.isObject() && "flipboard".equals(service.path("service").asText())) {
                ((ObjectNode) service).put("userid", uid);
            }
        }
        reply.set("magazines", magazineList(s, uid, null).get("magazines"));
        synchronized (user) {
            if (user.state != null && revision != user.revision) {
                reply.set("state", user.state);
            }
        }
        return reply;
    }

    static ObjectNode changeList(List<String> list, List<String> ids, boolean add) {
        if (ids.isEmpty()) {
            return fail("no user ids");
        }
        synchronized (list) {
            for (String id : ids) {
                list.remove(id);
                if (add) {
                    list.add(id);
                }
            }
        }
        return ok();
    }

    static ObjectNode magazineList(StubServer s, String owner, List<String> remoteIds) {
        ObjectNode reply = ok();
        ArrayNode list = reply.putArray("magazines");
        synchronized (s.magazines) {
            for (ObjectNode magazine : s.magazines) {
                boolean ownerMatches = owner != null && owner.equals(magazine.path("ownerid").asText());
                boolean listed = remoteIds != null && remoteIds.contains(magazine.path("remoteid").asText());
                if (ownerMatches || listed) {
                    list.add(magazine);
                }
            }
        }
        // magazines of the data folder that are listed, described by their sections
        for (ObjectNode section : s.sections.values()) {
            String remoteId = section.path("remoteid").asText();
            boolean made = false;
            for (JsonNode magazine : list) {
                made |= remoteId.equals(magazine.path("remoteid").asText());
            }
            if (remoteIds != null && remoteIds.contains(remoteId) && !made) {
                list.addObject().put("remoteid", remoteId).put("title", section.path("title").asText())
                        .put("magazineTarget", section.path("metadata").path("invite").path("magazineTarget").asText(null))
                        .put("ownerid", section.path("userid").asText(null)).put("service", "flipboard")
                        .put("feedType", "magazine").put("magazineVisibility", "group");
            }
        }
        return reply;
    }

    /**
     * The magazine section a target names: its remote id, or the magazineTarget of its invite or
     * of the magazine made for it.
     */
    static ObjectNode magazineSection(StubServer s, String target) {
        synchronized (s.magazines) {
            for (ObjectNode magazine : s.magazines) {
                if (magazine.path("magazineTarget").asText().equals(target)) {
                    target = magazine.path("remoteid").asText();
                }
            }
        }
        for (ObjectNode section : s.sections.values()) {
            if (section.path("remoteid").asText().equals(target)
                    || section.path("metadata").path("invite").path("magazineTarget").asText().equals(target)) {
                return section;
            }
        }
        return null;
    }

    /**
     * Takes the user off the magazine's contributors and the magazine off the user's list.
     */
    static ObjectNode removeContributor(StubServer s, String target, String contributorId) {
        ObjectNode section = magazineSection(s, target);
        if (section == null || contributorId == null) {
            return fail("no such magazine or contributor");
        }
        synchronized (s.sections) {
            java.util.Iterator<JsonNode> contributors = section.path("contributors").elements();
            while (contributors.hasNext()) {
                if (contributorId.equals(contributors.next().path("userid").asText())) {
                    contributors.remove();
                }
            }
        }
        StubServer.UserData contributor = s.user(contributorId);
        synchronized (contributor) {
            contributor.contributorMagazines.remove(section.path("remoteid").asText());
        }
        return ok();
    }

    /**
     * Takes the item out of the magazine's items; for the magazine's owner or the item's author.
     */
    static ObjectNode removeItem(StubServer s, String uid, String target, String itemId) {
        ObjectNode section = magazineSection(s, target);
        if (section == null) {
            return fail("no such magazine");
        }
        boolean owned = owns(s, uid, section);
        synchronized (s.sections) {
            Iterator<JsonNode> items = section.path("items").elements();
            while (items.hasNext()) {
                JsonNode item = items.next();
                if (item.path("id").asText().equals(itemId)) {
                    if (!owned && !uid.equals(item.path("userid").asText())) {
                        return fail("not the magazine's owner nor the item's author");
                    }
                    items.remove();
                    return ok();
                }
            }
        }
        return fail("no such item");
    }

    /**
     * Makes the item the magazine's cover item, or with no item lets the magazine pick its own;
     * only for the magazine's owner.
     */
    static ObjectNode promoteToCover(StubServer s, String uid, String target, String itemId) {
        ObjectNode section = magazineSection(s, target);
        if (!owns(s, uid, section)) {
            return fail("not a magazine of this user");
        }
        synchronized (s.sections) {
            section.remove("coverItem");
            for (JsonNode item : section.path("items")) {
                if (item.path("id").asText().equals(itemId)) {
                    section.set("coverItem", item);
                }
            }
        }
        return ok();
    }

    /**
     * Whether the section is a magazine of the user.
     */
    static boolean owns(StubServer s, String uid, ObjectNode section) {
        boolean owned = false;
        synchronized (s.magazines) {
            for (ObjectNode magazine : s.magazines) {
                owned |= section != null && magazine.path("remoteid").asText().equals(section.path("remoteid").asText())
                        && magazine.path("ownerid").asText().equals(uid);
            }
        }
        return owned;
    }

    static ObjectNode createMagazine(StubServer s, String uid, StubServer.Request r) {
        String title = r.get("title");
        if (title == null || title.trim().isEmpty()) {
            return fail("a magazine needs a title");
        }
        int id = s.nextId.incrementAndGet();
        String remoteId = "auth/flipboard/magazine/" + id;
        ObjectNode magazine = JSON.createObjectNode().put("remoteid", remoteId).put("title", title)
                .put("magazineTarget", "magazine-" + id).put("magazineVisibility", r.get("magazineVisibility"))
                .put("ownerid", uid).put("service", "flipboard").put("feedType", "magazine");
        synchronized (s.magazines) {
            s.magazines.add(magazine);
        }
        ObjectNode section = JSON.createObjectNode().put("remoteid", remoteId).put("title", title)
                .put("feedType", "magazine").put("userid", uid);
        section.putArray("items");
        synchronized (s.sections) {
            s.sections.put(remoteId, section);
        }
        ObjectNode reply = ok();
        reply.set("magazine", magazine);
        return reply;
    }

    /**
     * Gives the user's magazine of the target, and its section, the title and visibility sent.
     */
    static ObjectNode editMagazine(StubServer s, String uid, StubServer.Request r) {
        String title = r.get("title");
        if (title == null || title.trim().isEmpty()) {
            return fail("a magazine needs a title");
        }
        synchronized (s.magazines) {
            for (ObjectNode magazine : s.magazines) {
                if (magazine.path("magazineTarget").asText().equals(r.get("target"))
                        && magazine.path("ownerid").asText().equals(uid)) {
                    magazine.put("title", title).put("magazineVisibility", r.get("magazineVisibility"));
                    ObjectNode section = s.sections.get(magazine.path("remoteid").asText());
                    if (section != null) {
                        section.put("title", title);
                    }
                    ObjectNode reply = ok();
                    reply.set("magazine", magazine);
                    return reply;
                }
            }
        }
        return fail("not a magazine of this user");
    }

    /**
     * Flips a link with text into each target magazine, as a new first item of its section; with
     * no target, posts it onto the section named, which must be the user's own profile.
     */
    static ObjectNode compose(StubServer s, String uid, StubServer.Request r) {
        List<String> targets = r.all("target");
        ObjectNode profile = s.sections.get(String.valueOf(r.get("sectionid")));
        boolean ownProfile = profile != null && "profile".equals(profile.path("feedType").asText())
                && uid.equals(profile.path("userid").asText());
        if (targets.isEmpty() && !ownProfile) {
            return fail("no target");
        }
        String itemId = "i" + s.nextId.incrementAndGet();
        ObjectNode item = JSON.createObjectNode().put("id", itemId).put("type", "post")
                .put("title", r.get("message")).put("sourceURL", r.get("url")).put("userid", uid)
                .put("service", r.get("service")).put("dateCreated", System.currentTimeMillis() / 1000);
        if (targets.isEmpty()) {
            synchronized (s.sections) {
                ((ArrayNode) profile.get("items")).insert(0, item);
            }
        }
        synchronized (s.magazines) {
            for (String target : targets) {
                for (ObjectNode magazine : s.magazines) {
                    if (target.equals(magazine.path("magazineTarget").asText())) {
                        ObjectNode section = s.sections.get(magazine.path("remoteid").asText());
                        if (section != null) {
                            ((ArrayNode) section.get("items")).insert(0, item);
                        }
                    }
                }
            }
        }
        return ok().put("result", itemId);
    }

    static String shorten(StubServer s, ObjectNode link) {
        String code = Integer.toString(s.nextId.incrementAndGet(), 36);
        s.shortLinks.put(code, link);
        return s.baseUrl() + "s/" + code;
    }

    static ObjectNode paramsJson(StubServer.Request r) {
        ObjectNode node = JSON.createObjectNode();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            node.put(e.getKey(), e.getValue().get(0));
        }
        return node;
    }
}
