/*
 * A stand-in for the app's JSON-RPC backend, which can't be had.
 */
package backend;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Answers the JSON-RPC 2.0 POSTs that JsonConnector sends to URL_BASE + "/users", "/categories",
 * "/shops", "/offers", "/favorites", "/watchlist", "/geofence" and "/", with URL_BASE = getUrl().
 * Shops, items, offers and categories come from the seed file /backend/data.json; users and what
 * they do are kept in memory, and every answer is computed from that state and the request.
 *
 * Start it with start(port) (0 takes a free port) or from main with a port argument, then set the
 * app's system property shoployal.backend.url to getUrl().
 */
public class BackendServer {

    private static final String PATH = "/api";

    private static final int ERR_INVALID_AUTH_TOKEN = -1006;
    private static final int ERR_NO_SUCH_CATEGORY = -1050;
    private static final int ERR_NO_SUCH_SHOP = -1051;
    private static final int ERR_NO_SUCH_ITEM = -1052;
    private static final int ERR_DEVICE_ALREADY_REGISTERED = -1053;
    private static final int ERR_NO_SUCH_DEVICE = -1054;
    private static final int ERR_METHOD_NOT_FOUND = -32601;

    /**
     * One registered device and what the app has told the backend about it.
     */
    public static class User {
        public final String deviceNumber;
        public final String authToken = UUID.randomUUID().toString();
        public String age;
        public String gender;
        public String server;
        public boolean autoWifi;
        /** shop id -> loyalty level, raised by one on each geofence enter */
        public final Map<Integer, Integer> loyalties = new HashMap<>();
        /** shop id -> time stamp (seconds) of the last geofence enter */
        public final Map<Integer, Long> lastVisits = new LinkedHashMap<>();
        public final List<Integer> preferedCategories = new ArrayList<>();
        public final List<Integer> preferedShops = new ArrayList<>();
        /** shop id -> time stamp (seconds) it was added */
        public final Map<Integer, Long> favorites = new LinkedHashMap<>();
        public final List<Integer> watchedItems = new ArrayList<>();
        public final List<Integer> watchedShops = new ArrayList<>();
        public final Set<Integer> acceptedOffers = new LinkedHashSet<>();
        public final Set<Integer> declinedOffers = new LinkedHashSet<>();

        User(String deviceNumber) {
            this.deviceNumber = deviceNumber;
        }
    }

    /**
     * Becomes the JSON-RPC error object of the answer.
     */
    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);
    private final long startTime = System.currentTimeMillis() / 1000L;
    private final String currency;
    private final JsonNode categories;
    private final Map<String, String> categoryNames = new HashMap<>();
    private final Map<Integer, ObjectNode> shops = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> items = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> offers = new LinkedHashMap<>();
    /** by device number */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** the geofence module's requests, in the order they arrived */
    private final List<JsonNode> transitions = new ArrayList<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        JsonNode data;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            data = mapper.readTree(in);
        }
        currency = data.get("currency").asText();
        categories = data.get("categories");
        collectCategoryNames(categories);
        for (JsonNode shop : data.get("shops")) {
            shops.put(shop.get("shop_id").asInt(), (ObjectNode) shop);
            for (JsonNode item : shop.get("items")) {
                ((ObjectNode) item).put("shopName", shop.get("name").asText());
                items.put(item.get("id").asInt(), (ObjectNode) item);
            }
        }
        for (JsonNode offer : data.get("offers")) {
            ArrayNode shopCategory = ((ObjectNode) offer).putArray("shopCategory");
            for (JsonNode categoryId : shops.get(offer.get("shopId").asInt()).get("categories")) {
                shopCategory.add(categoryNames.get(categoryId.asText()));
            }
            offers.put(offer.get("id").asInt(), (ObjectNode) offer);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Starts the stand-in on 127.0.0.1; port 0 takes a free port.
     */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening, URL_BASE " + backend.getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL the app's module paths are appended to.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The user registered with this device number, or null.
     */
    public synchronized User getUser(String deviceNumber) {
        return users.get(deviceNumber);
    }

    /**
     * The JSON-RPC requests the geofence module received (method, params with the auth token,
     * id), oldest first.
     */
    public synchronized List<JsonNode> getTransitions() {
        return new ArrayList<>(transitions);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonNode request = mapper.readTree(exchange.getRequestBody());
        // "/api/users" gives "/users/<method>", "/api/" gives "/<method>".
        String module = exchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("/$", "");
        ObjectNode response = mapper.createObjectNode().put("jsonrpc", "2.0");
        try {
            response.set("result", call(module + "/" + request.path("method").asText(), request.path("params"), request));
        } catch (RpcError e) {
            response.putObject("error").put("code", e.code).put("message", e.getMessage());
        }
        response.set("id", request.get("id"));

        byte[] body = mapper.writeValueAsBytes(response);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonNode call(String method, JsonNode params, JsonNode request) throws RpcError {
        // The calls that carry no auth token.
        switch (method) {
            case "/users/registerNewUser": {
                String deviceNumber = params.path("device_number").asText();
                if (users.containsKey(deviceNumber)) {
                    throw new RpcError(ERR_DEVICE_ALREADY_REGISTERED, "Device already registered");
                }
                User user = new User(deviceNumber);
                user.age = params.path("age").asText();
                user.gender = params.path("gender").asText();
                user.server = params.path("server").asText();
                users.put(deviceNumber, user);
                return mapper.createObjectNode().put("authToken", user.authToken);
            }
            case "/users/restore": {
                User user = users.get(params.path("device_number").asText());
                if (user == null) {
                    throw new RpcError(ERR_NO_SUCH_DEVICE, "ID does not exist");
                }
                return mapper.createObjectNode().put("authToken", user.authToken);
            }
            case "/users/deleteUser":
                return status(users.remove(params.path("device_number").asText()) != null);
        }

        final User user = userByToken(params.path("authToken").asText());
        switch (method) {
            case "/users/changeUserData":
                user.age = params.path("age").asText();
                user.gender = params.path("gender").asText();
                return status(true);
            case "/users/setServer":
                user.server = params.path("server").asText();
                return status(true);
            case "/users/setAutoWifiState":
                user.autoWifi = params.path("state").asBoolean();
                return status(true);
            case "/users/getMyLoyalties": {
                ArrayNode loyalties = mapper.createArrayNode();
                for (Map.Entry<Integer, Long> visit : user.lastVisits.entrySet()) {
                    loyalties.addObject()
                            .put("id", visit.getKey())
                            .put("name", shops.get(visit.getKey()).get("name").asText())
                            .put("last_time_visited", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(visit.getValue() * 1000L)))
                            .put("loyality", loyalty(user, visit.getKey()));
                }
                return object("myLoyalties", loyalties);
            }

            case "/categories/getCategories":
                return object("categories", categories);
            case "/categories/getPreferedCategories":
                return object("categories", mapper.valueToTree(user.preferedCategories));
            case "/categories/setPreferedCategories":
                replaceIds(user.preferedCategories, params.path("preferedCategories"));
                return status(true);

            case "/shops/getShopsV2": {
                String categoryId = params.path("category_id").asText();
                if (!categoryId.isEmpty() && !categoryNames.containsKey(categoryId)) {
                    throw new RpcError(ERR_NO_SUCH_CATEGORY, "No such category");
                }
                ArrayNode result = mapper.createArrayNode();
                for (ObjectNode shop : shops.values()) {
                    if (categoryId.isEmpty() || textValues(shop.get("categories")).contains(categoryId)) {
                        result.add(simpleShop(shop, user));
                    }
                }
                return object("shops", result);
            }
            case "/shops/getPreferedShop":
                return object("shops", mapper.valueToTree(user.preferedShops));
            case "/shops/setPreferedShops":
                replaceIds(user.preferedShops, params.path("preferedShops"));
                return status(true);
            case "/shops/getShopByIdV2": {
                final int shopId = shop(params.path("shopId").asInt()).get("shop_id").asInt();
                ObjectNode result = simpleShop(shops.get(shopId), user);
                result.set("items", shops.get(shopId).get("items"));
                result.set("offers", offers(offer -> offer.get("shopId").asInt() == shopId));
                return result;
            }

            case "/findByKeyword":
                return findByKeyword(user, params.path("keyword").asText().toLowerCase(), params.path("onlyWithMyLoyalityLevel").asBoolean());
            case "/isSyncNeeded":
                return mapper.createObjectNode()
                        .put("status", params.path("lastSync").asLong() < startTime)
                        .put("time", System.currentTimeMillis() / 1000L);

            case "/offers/getMyOffersV4":
                return object("offers", offers(offer -> qualifies(user, offer)));
            case "/offers/getCommonOffers":
                return object("offers", offers(offer -> offer.get("requiredLoyalityLevel").asInt() == 0));
            case "/offers/onOfferAccepted":
                return status(answerOffer(params.path("offerId").asInt(), user.acceptedOffers, user.declinedOffers));
            case "/offers/onOfferDeclined":
                return status(answerOffer(params.path("offerId").asInt(), user.declinedOffers, user.acceptedOffers));
            case "/offers/redeem": {
                JsonNode offer = offers.get(params.path("offerId").asInt());
                return status(offer != null && offer.get("coupon").asText().equals(params.path("redeemCode").asText()));
            }

            case "/watchlist/getWatchlist": {
                ArrayNode watchedItems = mapper.createArrayNode();
                for (Integer itemId : user.watchedItems) {
                    watchedItems.add(items.get(itemId));
                }
                ObjectNode result = object("items", watchedItems);
                result.set("shops", mapper.valueToTree(user.watchedShops));
                return result;
            }
            case "/watchlist/addToWatchlist":
            case "/watchlist/deleteFromWatchlist": {
                Integer id = params.path("id").asInt();
                boolean isShop = "SHOP".equals(params.path("itemType").asText());
                List<Integer> watched = isShop ? user.watchedShops : user.watchedItems;
                if (method.endsWith("deleteFromWatchlist")) {
                    return status(watched.remove(id));
                }
                if (isShop) {
                    shop(id);
                } else if (!items.containsKey(id)) {
                    throw new RpcError(ERR_NO_SUCH_ITEM, "No such item");
                }
                if (!watched.contains(id)) {
                    watched.add(id);
                }
                return status(true);
            }

            case "/favorites/getFavoritesList": {
                ArrayNode favorites = mapper.createArrayNode();
                for (Map.Entry<Integer, Long> favorite : user.favorites.entrySet()) {
                    favorites.addObject()
                            .put("id", favorite.getKey())
                            .put("name", shops.get(favorite.getKey()).get("name").asText())
                            .put("dateAdded", favorite.getValue())
                            .put("loyalty", loyalty(user, favorite.getKey()));
                }
                return object("favorites", favorites);
            }
            case "/favorites/addToFavorites": {
                int shopId = shop(params.path("shopId").asInt()).get("shop_id").asInt();
                if (!user.favorites.containsKey(shopId)) {
                    user.favorites.put(shopId, System.currentTimeMillis() / 1000L);
                }
                return status(true);
            }
            case "/favorites/deleteFromFavorites":
                return status(user.favorites.remove(params.path("shopId").asInt()) != null);

            case "/geofence/geofenceTransitionEnterV2": {
                final int shopId = shop(params.path("shopId").asInt()).get("shop_id").asInt();
                transitions.add(request);
                user.loyalties.put(shopId, loyalty(user, shopId) + 1);
                user.lastVisits.put(shopId, params.path("timeStamp").asLong());
                return object("offers", offers(offer -> offer.get("shopId").asInt() == shopId && qualifies(user, offer)));
            }
            case "/geofence/geofenceTransitionExit":
            case "/geofence/onWifiStrengthReached":
            case "/geofence/gpsDropped":
            case "/geofence/gpsSwitchedOffByUser":
                transitions.add(request);
                return status(true);
            case "/geofence/getMaxTryNumber":
                return shop(params.path("shopId").asInt()).get("maxTryNumber");

            default:
                throw new RpcError(ERR_METHOD_NOT_FOUND, "Method not found: " + method);
        }
    }

    private User userByToken(String authToken) throws RpcError {
        for (User user : users.values()) {
            if (user.authToken.equals(authToken)) {
                return user;
            }
        }
        throw new RpcError(ERR_INVALID_AUTH_TOKEN, "Invalid auth token");
    }

    private ObjectNode shop(int shopId) throws RpcError {
        ObjectNode shop = shops.get(shopId);
        if (shop == null) {
            throw new RpcError(ERR_NO_SUCH_SHOP, "No such shop");
        }
        return shop;
    }

    private int loyalty(User user, int shopId) {
        Integer loyalty = user.loyalties.get(shopId);
        return loyalty == null ? 0 : loyalty;
    }

    private boolean qualifies(User user, JsonNode offer) {
        return offer.get("requiredLoyalityLevel").asInt() <= loyalty(user, offer.get("shopId").asInt());
    }

    /**
     * The seed shop without its items and max try number, with the user's loyalty there.
     */
    private ObjectNode simpleShop(ObjectNode shop, User user) {
        ObjectNode result = shop.deepCopy();
        result.remove(Arrays.asList("items", "maxTryNumber"));
        return result.put("loyalty", loyalty(user, shop.get("shop_id").asInt()));
    }

    private ArrayNode offers(Predicate<JsonNode> filter) {
        ArrayNode result = mapper.createArrayNode();
        for (ObjectNode offer : offers.values()) {
            if (filter.test(offer)) {
                result.add(offer);
            }
        }
        return result;
    }

    /**
     * Moves a known offer from one of the user's answer sets to the other.
     */
    private boolean answerOffer(int offerId, Set<Integer> answer, Set<Integer> otherAnswer) {
        if (!offers.containsKey(offerId)) {
            return false;
        }
        otherAnswer.remove(offerId);
        answer.add(offerId);
        return true;
    }

    /**
     * Shops, their items and the offers whose name or description contains the keyword.
     */
    private JsonNode findByKeyword(User user, String keyword, boolean onlyWithMyLoyalityLevel) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode shop : shops.values()) {
            if (contains(keyword, shop.get("name"), shop.get("description"))) {
                found.add(searchResult(user, "SHOP", shop.get("shop_id"), shop.get("name"), shop.get("description"), shop, 0));
            }
            for (JsonNode item : shop.get("items")) {
                if (contains(keyword, item.get("name"), item.get("details"))) {
                    found.add(searchResult(user, "ITEM", item.get("id"), item.get("name"), item.get("details"), shop, 0)
                            .put("price", item.get("price").asText())
                            .put("currency", currency)
                            .put("quantity", item.get("unit").asText()));
                }
            }
        }
        for (ObjectNode offer : offers.values()) {
            if (contains(keyword, offer.get("name"), offer.get("description"))) {
                found.add(searchResult(user, "OFFER", offer.get("id"), offer.get("name"), offer.get("description"),
                        shops.get(offer.get("shopId").asInt()), offer.get("requiredLoyalityLevel").asInt()));
            }
        }

        ArrayNode result = mapper.createArrayNode();
        for (ObjectNode searchResult : found) {
            if (!onlyWithMyLoyalityLevel || searchResult.get("req_loyalty").asInt() <= searchResult.get("loyalty").asInt()) {
                result.add(searchResult);
            }
        }
        return object("searchResult", result);
    }

    private boolean contains(String keyword, JsonNode name, JsonNode description) {
        return name.asText().toLowerCase().contains(keyword) || description.asText().toLowerCase().contains(keyword);
    }

    private ObjectNode searchResult(User user, String category, JsonNode id, JsonNode name, JsonNode description,
                                    ObjectNode shop, int requiredLoyalty) {
        int shopId = shop.get("shop_id").asInt();
        return mapper.createObjectNode()
                .put("id", id.asInt())
                .put("category", category)
                .put("name", name.asText())
                .put("description", description.asText())
                .put("shop_id", shopId)
                .put("shop_name", shop.get("name").asText())
                .put("loyalty", loyalty(user, shopId))
                .put("req_loyalty", requiredLoyalty);
    }

    private ObjectNode object(String name, JsonNode value) {
        ObjectNode result = mapper.createObjectNode();
        result.set(name, value);
        return result;
    }

    private ObjectNode status(boolean status) {
        return mapper.createObjectNode().put("status", status);
    }

    /**
     * The app sends ids as strings, e.g. ["3","7"].
     */
    private void replaceIds(List<Integer> ids, JsonNode sent) {
        ids.clear();
        for (JsonNode id : sent) {
            ids.add(id.asInt());
        }
    }

    private List<String> textValues(JsonNode array) {
        List<String> values = new ArrayList<>();
        for (JsonNode value : array) {
            values.add(value.asText());
        }
        return values;
    }

    private void collectCategoryNames(JsonNode categoryList) {
        for (JsonNode category : categoryList) {
            categoryNames.put(category.get("category_id").asText(), category.get("name").asText());
            collectCategoryNames(category.path("sub_categories"));
        }
    }
}
