/*
 * Stand-in for the app's backend (the AlroRex/GlucoGuide server reached at R.string.ServerURL,
 * PhotoUplodingURL, PhotoDowningURL, AudioUplodingURL and OrderInfoURL). The real server is not
 * available; this small HTTPS server answers the same exchanges in the formats the app parses.
 * It keeps accounts, profiles, uploaded records, goals, input selections, user foods, orders and
 * recommendations in memory, uploaded photos and audio as files under its data folder, and
 * computes every answer from what it holds; foods, packaged products and sponsor brands come from
 * the small tables in stubs/server/tables. It stands in for the food photo recognition service too,
 * which is not rebuilt: a meal photo is "recognised" as the foods whose PhotoColour (foods.txt) is close
 * to the photo's average colour, best first; a photo far from all of them is "not recognised".
 *
 * Start alone:  java -cp target/test-classes stubs.backend.BackendStub [port] [keystore] [password] [dataDir]
 * (defaults: 8443, target/stub.p12, changeit, a temporary folder; also -Dstub.port, -Dstub.keystore,
 * -Dstub.keystorePassword, -Dstub.data, -Dstub.tables=stubs/server/tables).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each HTTPS exchange goes through handle, which serves GET requests under /photos/ from download,
 * answers 405 to any other method that is not POST, and otherwise parses the body (url-encoded, or
 * multipart/form-data when the Content-Type says so) into named Parts for dispatch; any exception
 * becomes a 500 reply carrying its text. dispatch and reset are synchronized on the instance, as
 * are the blocks inside sharedRecord and sharedInputSelection, so requests and those accessors do
 * not read or change the maps at the same time. Replies are computed from the in-memory maps and
 * from the food, product and brand tables that start reloads. XML is read with parse and written
 * back with toXml, which keeps only element tags and non-blank text. reset empties the maps, puts
 * both ID counters back to their first values and deletes the images and audio folders, but leaves
 * the tables loaded.
 */
public class BackendStub {
    static final String PROVIDER_ID = "4";          // provider of the food table (the app maps "4" to foodItemType 4)
    static final String[] INT_TAGS = {"WeeklyStep", "ModerateVigorousMinutes", "DOB", "Language", "Ethnicity", "Condition"};
    static final String[] FLOAT_TAGS = {"Height", "Weight", "A1C", "WaistSize"};

    private static BackendStub shared;

    private final int port;
    private final Path dataDir;
    private final Path tablesDir;
    private HttpsServer server;
    private ExecutorService executor;

    // tables
    private final Map<String, List<String[]>> foods = new LinkedHashMap<>();     // ItemID -> serving lines
    private final Map<String, List<String[]>> products = new LinkedHashMap<>();  // UPC -> serving lines
    private final Map<String, String[]> brands = new LinkedHashMap<>();          // ACCESSCODE -> line

    // state
    static final class Account {
        String userId, email, passwordHash, profileXml;
        boolean registered;
    }
    static final class Rec {
        String tag, id, xml;
        Map<String, String> fields = new HashMap<>();
    }
    static final class Recommendation {
        long created;
        String content, url, imageUrl;
        int type;
    }
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Rec>> records = new HashMap<>();   // userId -> tag:id -> record
    private final Map<String, String> inputSelections = new HashMap<>();               // userId -> InputSelection xml
    private final Map<String, String> userFoods = new LinkedHashMap<>();               // FoodID -> UserDefinedFood xml
    private final Map<String, List<Recommendation>> recommendations = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();     // orderId -> fields
    private int nextUserId = 1001;
    private int nextFoodId = 900001;

    public BackendStub(int port, Path dataDir, Path tablesDir) {
        this.port = port;
        this.dataDir = dataDir;
        this.tablesDir = tablesDir;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8443"));
        String keystore = args.length > 1 ? args[1] : System.getProperty("stub.keystore", "target/stub.p12");
        String password = args.length > 2 ? args[2] : System.getProperty("stub.keystorePassword", "changeit");
        String data = args.length > 3 ? args[3] : System.getProperty("stub.data");
        BackendStub stub = new BackendStub(port, data == null ? Files.createTempDirectory("backend-stub") : Paths.get(data),
                Paths.get(System.getProperty("stub.tables", "stubs/server/tables")));
        stub.start(keystore, password.toCharArray(), false);
        System.out.println("Backend stand-in on https://localhost:" + port + "/ (data in " + stub.dataDir + ")");
    }

    /** Starts one server for the whole JVM (tests): port, key store and data folder from system properties. */
    public static synchronized void startShared() throws Exception {
        if (shared != null) return;
        BackendStub stub = new BackendStub(Integer.parseInt(System.getProperty("stub.port", "8443")),
                Files.createTempDirectory("backend-stub"), Paths.get(System.getProperty("stub.tables", "stubs/server/tables")));
        stub.start(System.getProperty("stub.keystore", "target/stub.p12"),
                System.getProperty("stub.keystorePassword", "changeit").toCharArray(), true);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stub.reset();
                Files.deleteIfExists(stub.dataDir);
            } catch (IOException ignored) {
                // a temporary folder
            }
        }));
        shared = stub;
    }

    /** Stops the shared server (the backend is down); the next startShared() starts a new one. */
    public static synchronized void stopShared() {
        if (shared != null) {
            shared.stop();
            shared = null;
        }
    }

    /** Stops (false) or starts again (true) the shared server's listener, keeping what it holds. */
    public static synchronized void switchShared(boolean up) throws Exception {
        if (shared == null) return;
        if (up) {
            shared.start(System.getProperty("stub.keystore", "target/stub.p12"),
                    System.getProperty("stub.keystorePassword", "changeit").toCharArray(), true);
        } else {
            shared.stop();
        }
    }

    public static synchronized void resetShared() throws IOException {
        if (shared != null) shared.reset();
    }

    /** The stored record (its XML) of a user with that tag and Uuid, or null. */
    public static synchronized String sharedRecord(String userId, String tag, String id) {
        if (shared == null) return null;
        synchronized (shared) {
            Map<String, Rec> recs = shared.records.get(userId);
            Rec rec = recs == null ? null : recs.get(tag + ":" + id);
            return rec == null ? null : rec.xml;
        }
    }

    /** The input selection (its XML) a user uploaded last, or null. */
    public static synchronized String sharedInputSelection(String userId) {
        if (shared == null) return null;
        synchronized (shared) {
            return shared.inputSelections.get(userId);
        }
    }

    /** Where an uploaded file of a user lives, or null when none was uploaded under that name. */
    public static synchronized Path sharedUpload(String folder, String userId, String fileName) {
        if (shared == null) return null;
        Path p = shared.dataDir.resolve(folder).resolve(userId).resolve(fileName);
        return Files.exists(p) ? p : null;
    }

    public void start(String keystore, char[] password, boolean daemon) throws Exception {
        loadTables();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        // The JDK's own TLS provider, whatever else a test host has installed
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        initJdkTls(ssl);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ClassLoader loader = BackendStub.class.getClassLoader();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(daemon);
            t.setContextClassLoader(loader);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Robolectric installs Conscrypt as the first security provider of the test JVM; the JDK's TLS
     * classes, first loaded with it in place, fail in their static set-up (Conscrypt has no binary
     * EC curves). Load them once with Conscrypt set aside.
     */
    static synchronized void initJdkTls(SSLContext ssl) {
        Provider[] providers = Security.getProviders();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().toLowerCase(Locale.ROOT).contains("conscrypt")) {
                Security.removeProvider(providers[i].getName());
                positions.add(i);
            }
        }
        try {
            ssl.createSSLEngine();
        } finally {
            for (int i : positions) Security.insertProviderAt(providers[i], i + 1);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void reset() throws IOException {
        accountsByEmail.clear();
        accountsById.clear();
        records.clear();
        inputSelections.clear();
        userFoods.clear();
        recommendations.clear();
        orders.clear();
        nextUserId = 1001;
        nextFoodId = 900001;
        for (String folder : new String[]{"images", "audio"}) {
            Path dir = dataDir.resolve(folder);
            if (Files.exists(dir)) {
                try (var walk = Files.walk(dir)) {
                    for (Path p : walk.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) Files.delete(p);
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }
    static Reply text(String s) { return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Reply xml(String s) { return new Reply(200, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }
    static final Reply NOT_FOUND = new Reply(404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/photos/")) {
                reply = download(path.substring("/photos/".length()));
            } else if (!ex.getRequestMethod().equals("POST")) {
                reply = new Reply(405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, Part> form = contentType != null && contentType.startsWith("multipart/form-data")
                        ? Part.parseMultipart(body, contentType) : Part.parseUrlEncoded(body);
                reply = dispatch(path, form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply dispatch(String path, Map<String, Part> form) throws Exception {
        switch (path) {
            case "/api/verifyaction": return verify(field(form, "LoginInfo"));
            case "/api/regaction": return register(field(form, "Profile"));
            case "/api/Write": return write(field(form, "userRecord"));
            case "/api/goals/list_recent": return goals(field(form, "userID"));
            case "/api/activity_level/list_recent": return activityLevel(field(form, "userID"));
            case "/api/macros/list_recent": return macros(field(form, "userID"));
            case "/api/brand": return brand(field(form, "accesscode"));
            case "/api/recaction": return recommend(field(form, "infile"));
            case "/api/inputSelection": return inputSelection(field(form, "InputSelection"));
            case "/api/addUserFoodItem": return addUserFood(field(form, "UserFoodItem"));
            case "/api/upcfooditems": return upc(field(form, "upc"));
            case "/api/foods/autocomplete/": case "/api/foods/autocomplete": return autocomplete(field(form, "key"));
            case "/api/foods/search/": case "/api/foods/search": return search(form);
            case "/api/foods/item/": case "/api/foods/item": return item(field(form, "providerID"), field(form, "itemID"));
            case "/photos/upload": return photoUpload(form);
            case "/audio/upload": return audioUpload(form);
            case "/orders/upload": return order(form);
            default: return NOT_FOUND;
        }
    }

    static String field(Map<String, Part> form, String name) {
        Part p = form.get(name);
        return p == null ? null : p.text();
    }

    // ---------------------------------------------------------------- accounts and profiles

    private Reply verify(String loginInfo) throws Exception {
        Element root = parse(loginInfo);
        String email = root == null ? null : childText(root, "Email");
        String password = root == null ? null : childText(root, "Password");
        String type = root == null ? null : childText(root, "LoginType");
        if (email == null || password == null || type == null || email.isEmpty()) return text("Xml format error");
        email = email.toLowerCase(Locale.ROOT);
        Account account = accountsByEmail.get(email);
        if (type.equals("0")) {
            if (account != null) return text("Account already exists");
            account = new Account();
            account.userId = String.valueOf(nextUserId++);
            account.email = email;
            account.passwordHash = sha256(password);
            String language = childText(root, "Language");
            account.profileXml = "<Profile><UserID>" + account.userId + "</UserID><Language>"
                    + ("1".equals(language) ? "1" : "0") + "</Language><MeasureUnit>0</MeasureUnit><BGUnit>0</BGUnit></Profile>";
            accountsByEmail.put(email, account);
            accountsById.put(account.userId, account);
            return xml(account.profileXml);
        }
        if (account == null || !account.passwordHash.equals(sha256(password))) return text("Email and password do not match");
        return xml(account.profileXml);
    }

    private Reply register(String profile) throws Exception {
        Element root = parse(profile);
        if (root == null || !root.getTagName().equals("Profile")) return text("Xml format error");
        Account account = accountsById.get(childText(root, "UserID"));
        if (account == null) return text("User not found");
        for (String tag : INT_TAGS) for (Element e : elements(root, tag)) if (!isNumber(e.getTextContent(), false)) return text("Xml format error");
        for (String tag : FLOAT_TAGS) for (Element e : elements(root, tag)) if (!isNumber(e.getTextContent(), true)) return text("Xml format error");
        for (Element e : elements(root, "*")) {        // empty values are left out rather than stored blank
            if (e.getParentNode() != null && !hasElementChild(e) && e.getTextContent().trim().isEmpty() && !e.getTagName().equals("Conditions")) {
                e.getParentNode().removeChild(e);
            }
        }
        List<Element> times = elements(root, "RegistrationTime");
        Date registered = times.isEmpty() ? null : parseTime(times.get(0).getTextContent());
        if (registered == null) {       // keep the first registration time, or register now
            for (Element e : times) e.getParentNode().removeChild(e);
            String previous = account.registered ? childText(parse(account.profileXml), "RegistrationTime") : null;
            Element time = root.getOwnerDocument().createElement("RegistrationTime");
            time.setTextContent(previous != null ? previous : formatTime(new Date()));
            root.appendChild(time);
        }
        account.profileXml = toXml(root);
        account.registered = true;
        return text("Initial Registration Success");
    }

    // ---------------------------------------------------------------- records, goals, activity level, macros

    private Reply write(String userRecord) throws Exception {
        Element root = parse(userRecord);
        if (root == null || !root.getTagName().equals("User_Record")) return text("Xml format error");
        String userId = childText(root, "UserID");
        if (!accountsById.containsKey(userId)) return text("User not found");
        LinkedHashMap<String, Rec> recs = records.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        for (Element group : children(root)) {
            for (Element r : children(group)) {
                String id = childText(r, "Uuid");
                if (id == null) id = childText(r, "DeviceMealID");
                if (id == null || id.isEmpty()) continue;
                Rec rec = new Rec();
                rec.tag = r.getTagName();
                rec.id = id;
                rec.xml = toXml(r);
                for (Element f : children(r)) rec.fields.put(f.getTagName(), f.getTextContent().trim());
                Rec old = recs.put(rec.tag + ":" + id, rec);
                if (old == null && rec.tag.equals("Glucose_Record")) adviseOnGlucose(userId, rec);
            }
        }
        return text("success");
    }

    /** Readings out of the 4-10 mmol/L target range get a piece of advice in the user's feed. */
    private void adviseOnGlucose(String userId, Rec rec) {
        float level;
        try {
            level = Float.parseFloat(rec.fields.get("Level"));
        } catch (RuntimeException e) {
            return;
        }
        Recommendation r = new Recommendation();
        if (level < 4.0f) {
            r.content = "Your blood glucose of " + level + " mmol/L is low. Take 15 g of fast-acting carbohydrate "
                    + "(for example 3/4 cup of juice) and test again in 15 minutes.";
            r.url = "local://add_meal";
        } else if (level > 10.0f) {
            r.content = "Your blood glucose of " + level + " mmol/L is above the target range. A 30-minute walk "
                    + "and drinking water can help; check again in a few hours.";
            r.url = "local://log_exercise";
        } else {
            return;
        }
        List<Recommendation> list = recommendations.computeIfAbsent(userId, k -> new ArrayList<>());
        // created after the previous advice's modified_time, which the app sends back as Latest_RecommendationTime
        r.created = list.isEmpty() ? System.currentTimeMillis() : Math.max(System.currentTimeMillis(), modified(list.get(list.size() - 1)) + 1);
        r.imageUrl = level < 4.0f ? "advice/low_glucose.png" : "advice/high_glucose.png";     // served by download()
        list.add(r);
    }

    private List<Rec> recordsOf(String userId, String tag) {
        List<Rec> list = new ArrayList<>();
        Map<String, Rec> recs = records.get(userId);
        if (recs != null) for (Rec r : recs.values()) if (r.tag.equals(tag)) list.add(r);
        return list;
    }

    private Reply goals(String userId) {
        Map<String, Rec> latestExercise = new LinkedHashMap<>();
        Rec latestWeight = null;
        for (Rec r : recordsOf(userId, "ExerciseGoal")) {
            Rec old = latestExercise.get(r.fields.get("Type"));
            if (old == null || !timeOf(r, "RecordedTime").before(timeOf(old, "RecordedTime"))) latestExercise.put(r.fields.get("Type"), r);
        }
        for (Rec r : recordsOf(userId, "WeightGoal")) {
            if (latestWeight == null || !timeOf(r, "RecordedTime").before(timeOf(latestWeight, "RecordedTime"))) latestWeight = r;
        }
        if (latestExercise.isEmpty() && latestWeight == null) return text("No Goals Found");
        StringBuilder sb = new StringBuilder("<Goals>");
        for (Rec r : latestExercise.values()) sb.append(r.xml);
        if (latestWeight != null) sb.append(latestWeight.xml);
        return xml(sb.append("</Goals>").toString());
    }

    /** The activity factor from the exercise logged in the 7 days up to the latest exercise record. */
    private Reply activityLevel(String userId) {
        List<Rec> exercise = recordsOf(userId, "Exercise_Record");
        if (exercise.isEmpty()) return text("No Activity Level Found");
        long latest = 0;
        for (Rec r : exercise) latest = Math.max(latest, timeOf(r, "RecordedTime").getTime());
        float minutes = 0;
        for (Rec r : exercise) {
            if (timeOf(r, "RecordedTime").getTime() <= latest - 7L * 24 * 3600 * 1000) continue;
            float m;
            try {
                m = Float.parseFloat(r.fields.get("Minutes"));
            } catch (RuntimeException e) {
                continue;
            }
            String type = r.fields.getOrDefault("Type", "");
            minutes += type.equals("Vigorous") ? 2 * m : type.equals("Light") ? m / 2 : m;
        }
        String level = minutes < 30 ? "1.2" : minutes < 150 ? "1.375" : minutes < 300 ? "1.55" : "1.725";
        return xml("<Activity><ActivityLevel>" + level + "</ActivityLevel><WeeklyMinutes>" + Math.round(minutes)
                + "</WeeklyMinutes></Activity>");
    }

    /** Calorie shares of carbs, protein and fat: the usual split, with more protein while losing weight. */
    private Reply macros(String userId) {
        Account account = accountsById.get(userId);
        if (account == null || !account.registered) return text("No Macros Found");
        boolean losing = false;
        Rec latestWeight = null;
        for (Rec r : recordsOf(userId, "WeightGoal")) {
            if (latestWeight == null || !timeOf(r, "RecordedTime").before(timeOf(latestWeight, "RecordedTime"))) latestWeight = r;
        }
        if (latestWeight != null) losing = "0".equals(latestWeight.fields.get("Type"));
        return xml(losing ? "<Macros><Carbs>0.45</Carbs><Protein>0.25</Protein><Fat>0.3</Fat></Macros>"
                : "<Macros><Carbs>0.5</Carbs><Protein>0.2</Protein><Fat>0.3</Fat></Macros>");
    }

    // ---------------------------------------------------------------- brand, recommendations, selections, user foods

    private Reply brand(String request) throws Exception {
        Element root = parse(request);
        if (root == null) return text("Xml format error");
        String code = childText(root, "AccessCode");
        String[] b = code == null ? null : brands.get(code.trim().toUpperCase(Locale.ROOT));
        if (b == null) return text("AccessCode not found");
        return xml("<Brand><BrandID>" + esc(b[1]) + "</BrandID><Name>" + esc(b[2]) + "</Name><HomePage>" + esc(b[3])
                + "</HomePage><Logo>https://localhost:" + port + "/photos/brands/" + esc(b[1]) + ".png</Logo></Brand>");
    }

    private Reply recommend(String request) throws Exception {
        Element root = parse(request);
        if (root == null) return text("Xml format error");
        String userId = childText(root, "UserID");
        String latest = childText(root, "Latest_RecommendationTime");
        Date since = latest == null ? null : parseTime(latest);
        List<Recommendation> list = userId == null ? null : recommendations.get(userId);
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Recommendation r : list) {
                if (since != null && r.created <= since.getTime()) continue;
                Date created = new Date(r.created);
                Date modified = new Date(modified(r));
                sb.append("<Recommendation><Content>").append(esc(r.content)).append("</Content><ExpertSignature>GlucoGuide advice")
                        .append("</ExpertSignature><URL>").append(esc(r.url)).append("</URL><ImageURL>").append(esc(r.imageUrl))
                        .append("</ImageURL><Type>").append(r.type).append("</Type><Createdtime>").append(formatTime(created))
                        .append("</Createdtime><modified_time>").append(formatTime(modified)).append("</modified_time></Recommendation>");
            }
        }
        if (sb.length() == 0) return text("No Recommendation");
        return xml("<Recommendations>" + sb + "</Recommendations>");
    }

    /** modified_time, the app's next Latest_RecommendationTime: the second after creation. */
    private static long modified(Recommendation r) {
        return (r.created / 1000 + 1) * 1000;
    }

    private Reply inputSelection(String selection) throws Exception {
        Element root = parse(selection);
        if (root == null || !root.getTagName().equals("InputSelection") || childText(root, "Uuid") == null) return text("Xml format error");
        String userId = childText(root, "UserID");
        if (!accountsById.containsKey(userId)) return text("User not found");
        String stored = toXml(root);
        inputSelections.put(userId, stored);
        return xml(stored);
    }

    private Reply addUserFood(String food) throws Exception {
        Element root = parse(food);
        if (root == null || !root.getTagName().equals("UserDefinedFood")) return text("Xml format error");
        String userId = childText(root, "UserID");
        String name = childText(root, "Name");
        if (name == null || name.isEmpty()) return text("Xml format error");
        for (String tag : new String[]{"Calories", "Carbs", "Protein", "Fat", "Fibre"}) {
            for (Element e : elements(root, tag)) if (!e.getTextContent().trim().isEmpty() && !isNumber(e.getTextContent(), true)) return text("Xml format error");
        }
        if (!accountsById.containsKey(userId)) return text("User not found");
        String foodId = String.valueOf(nextFoodId++);
        Element id = root.getOwnerDocument().createElement("FoodID");
        id.setTextContent(foodId);
        root.appendChild(id);
        userFoods.put(foodId, toXml(root));
        return xml("<UserDefinedFood><UserID>" + esc(userId) + "</UserID><FoodID>" + foodId + "</FoodID></UserDefinedFood>");
    }

    // ---------------------------------------------------------------- food table, products

    private Reply autocomplete(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("<Suggestions>");
        int n = 0;
        for (String[] food : rank(k)) {
            if (n++ == 10) break;
            sb.append("<Suggestion>").append(esc(food[1])).append("</Suggestion>");
        }
        return xml(sb.append("</Suggestions>").toString());
    }

    private Reply search(Map<String, Part> form) {
        String k = field(form, "key") == null ? "" : field(form, "key").trim().toLowerCase(Locale.ROOT);
        int page = parseIntOr(field(form, "pageNumber"), 0);
        int max = parseIntOr(field(form, "maxResults"), 50);
        List<String[]> found = rank(k);
        StringBuilder sb = new StringBuilder("<Foods><ProviderID>" + PROVIDER_ID + "</ProviderID><Total>" + found.size() + "</Total>");
        for (int i = page * max; i < found.size() && i < (page + 1) * max; i++) {
            String[] f = found.get(i);
            sb.append("<Food><ItemID>").append(f[0]).append("</ItemID><Name>").append(esc(f[1])).append("</Name><Category>")
                    .append(esc(f[2])).append("</Category><Description>").append(esc(f[3])).append("</Description></Food>");
        }
        return xml(sb.append("</Foods>").toString());
    }

    /** Foods whose name holds every word of the key: names starting with the key first, then shorter names. */
    private List<String[]> rank(String key) {
        List<String[]> found = new ArrayList<>();
        String[] words = key.split("[\\s,]+");
        if (key.isEmpty()) return found;
        for (List<String[]> servings : foods.values()) {
            String name = servings.get(0)[1].toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= name.contains(w);
            if (all) found.add(servings.get(0));
        }
        found.sort(Comparator.comparing((String[] f) -> !f[1].toLowerCase(Locale.ROOT).startsWith(key))
                .thenComparing(f -> f[1].length()).thenComparing(f -> f[1]));
        return found;
    }

    private Reply item(String providerId, String itemId) {
        List<String[]> servings = PROVIDER_ID.equals(providerId) ? foods.get(itemId) : null;
        if (servings == null) return text("Item not found");
        String[] f = servings.get(0);
        StringBuilder sb = new StringBuilder("<Item><ProviderID>" + PROVIDER_ID + "</ProviderID><ItemID>" + f[0] + "</ItemID><Name>"
                + esc(f[1]) + "</Name><ServingSizeOptions>");
        servingOptions(sb, servings);
        return xml(sb.append("</ServingSizeOptions></Item>").toString());
    }

    private static void servingOptions(StringBuilder sb, List<String[]> servings) {
        for (String[] s : servings) {
            sb.append("<ServingSizeOption><ServingSizeID>").append(s[4]).append("</ServingSizeID><ServingSize>").append(esc(s[5]))
                    .append("</ServingSize><Calories>").append(s[6]).append("</Calories><Carbs>").append(s[7]).append("</Carbs><Fat>")
                    .append(s[8]).append("</Fat><Protein>").append(s[9]).append("</Protein><Fibre>").append(s[10]).append("</Fibre><Sugars>")
                    .append(s[11]).append("</Sugars><SaturatedFat>").append(s[12]).append("</SaturatedFat><Sodium>").append(s[13])
                    .append("</Sodium><Iron>").append(s[14]).append("</Iron></ServingSizeOption>");
        }
    }

    private Reply upc(String code) {
        String c = code == null ? "" : code.trim();
        if (c.length() == 13 && c.startsWith("0")) c = c.substring(1);     // EAN-13 form of a UPC-A code
        if (!c.matches("\\d{12}")) {
            return xml("<UPC_Scan><UPCScaning_Status>2</UPCScaning_Status><Error>Invalid UPC code: " + esc(code) + "</Error></UPC_Scan>");
        }
        List<String[]> servings = products.get(c);
        if (servings == null) {
            return xml("<UPC_Scan><UPCScaning_Status>1</UPCScaning_Status><Error>No product found for UPC " + c + "</Error></UPC_Scan>");
        }
        String[] p = servings.get(0);
        StringBuilder sb = new StringBuilder("<UPC_Scan><UPCScaning_Status>0</UPCScaning_Status><Label><Name>" + esc(p[2])
                + "</Name><ItemID>" + p[1] + "</ItemID>");
        for (String[] s : servings) {
            sb.append("<ServingSizeOption><ServingSizeID>").append(s[3]).append("</ServingSizeID><ServingSize>").append(esc(s[4]))
                    .append("</ServingSize><Calories>").append(s[5]).append("</Calories><Carbs>").append(s[6]).append("</Carbs><Fat>")
                    .append(s[7]).append("</Fat><Protein>").append(s[8]).append("</Protein><Fibre>").append(s[9]).append("</Fibre><Sugars>")
                    .append(s[10]).append("</Sugars></ServingSizeOption>");
        }
        return xml(sb.append("</Label></UPC_Scan>").toString());
    }

    // ---------------------------------------------------------------- uploads, downloads, orders

    private Reply photoUpload(Map<String, Part> form) throws IOException {
        Part photo = form.containsKey("meal_photo") ? form.get("meal_photo") : form.get("photo_name");
        String userId = field(form, "user_id");
        String type = field(form, "photo_type");
        if (photo == null || photo.fileName == null || type == null) return text("Missing photo");
        if (!accountsById.containsKey(userId)) return text("User not found");
        String name = store("images", userId, photo);
        StringBuilder sb = new StringBuilder("<Photo_upload><Photo_type>").append(type.equals("1") ? "1" : "0")
                .append("</Photo_type><Photo_name>").append(esc(name)).append("</Photo_name>");
        if (type.equals("1")) sb.append(recognise(photo.data));
        return xml(sb.append("</Photo_upload>").toString());
    }

    /**
     * Stands in for food recognition: the photo's average colour against each food's PhotoColour. A food is a
     * label when the colour distance is at most a quarter of the scale; Prob = 1 - distance / 255, best first.
     */
    private String recognise(byte[] photo) throws IOException {
        java.awt.image.BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(photo));
        Map<List<String[]>, Double> labels = new HashMap<>();     // a food's serving lines -> Prob
        if (img != null) {
            long[] sum = new long[3];
            for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) {
                int rgb = img.getRGB(x, y);
                for (int c = 0; c < 3; c++) sum[c] += rgb >> (16 - 8 * c) & 0xFF;
            }
            long n = (long) img.getWidth() * img.getHeight();
            for (List<String[]> servings : foods.values()) {
                if (servings.get(0)[15].isEmpty()) continue;
                int colour = Integer.parseInt(servings.get(0)[15], 16);
                double d = 0;
                for (int c = 0; c < 3; c++) d += Math.pow((double) sum[c] / n - (colour >> (16 - 8 * c) & 0xFF), 2);
                double prob = 1 - Math.sqrt(d) / 255;
                if (prob >= 0.75) labels.put(servings, prob);
            }
        }
        if (labels.isEmpty()) return "<Classficiation_status>1</Classficiation_status><Error>Food not recognised</Error>";
        List<Map.Entry<List<String[]>, Double>> best = new ArrayList<>(labels.entrySet());
        best.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
        StringBuilder sb = new StringBuilder("<Classficiation_status>0</Classficiation_status>");
        for (Map.Entry<List<String[]>, Double> label : best) {
            List<String[]> servings = label.getKey();
            sb.append("<Label><Name>").append(esc(servings.get(0)[1])).append("</Name><Prob>").append(String.format(Locale.ROOT, "%.2f", label.getValue()))
                    .append("</Prob><ItemID>").append(servings.get(0)[0]).append("</ItemID>");
            servingOptions(sb, servings);
            sb.append("</Label>");
        }
        return sb.toString();
    }

    private Reply audioUpload(Map<String, Part> form) throws IOException {
        Part audio = form.get("file_name");
        String userId = field(form, "user_id");
        if (audio == null || audio.fileName == null) return text("Missing audio");
        if (!accountsById.containsKey(userId)) return text("User not found");
        store("audio", userId, audio);
        return text("success");
    }

    private String store(String folder, String userId, Part file) throws IOException {
        String name = Paths.get(file.fileName.replace('\\', '/')).getFileName().toString();
        Path dir = dataDir.resolve(folder).resolve(userId);
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), file.data);
        return name;
    }

    private Reply download(String path) throws IOException {
        if (path.equals("images/default_meal.jpg")) return new Reply(200, "image/jpeg", image(0xE8A33D, "jpg"));
        if (path.equals("advice/low_glucose.png") || path.equals("advice/high_glucose.png")) return new Reply(200, "image/png", image(0x5A9E4B, "png"));
        if (path.startsWith("brands/") && path.endsWith(".png")) {
            String id = path.substring(7, path.length() - 4);
            for (String[] b : brands.values()) if (b[1].equals(id)) return new Reply(200, "image/png", image(0x2E7D9A, "png"));
            return NOT_FOUND;
        }
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[0].equals("images") || parts[1].contains("..") || parts[2].contains("..")) return NOT_FOUND;
        Path file = dataDir.resolve("images").resolve(parts[1]).resolve(parts[2]);
        if (!Files.isRegularFile(file)) return NOT_FOUND;
        String name = parts[2].toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    /** A small solid image (the default meal photo, sponsor logos). */
    static byte[] image(int rgb, String format) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private Reply order(Map<String, Part> form) {
        String orderId = field(form, "orderId");
        String productId = field(form, "productId");
        String userId = field(form, "userId");
        if (orderId == null || productId == null || field(form, "purchaseToken") == null) return text("Missing order information");
        if (!accountsById.containsKey(userId)) return text("User not found");
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Part> e : form.entrySet()) fields.put(e.getKey(), e.getValue().text());
        orders.put(orderId, fields);
        return text("success");
    }

    // ---------------------------------------------------------------- tables

    private void loadTables() throws IOException {
        foods.clear();
        products.clear();
        brands.clear();
        for (String[] f : table("foods.txt", 16)) foods.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        for (String[] p : table("products.txt", 11)) products.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p);
        for (String[] b : table("brands.txt", 4)) brands.put(b[0].toUpperCase(Locale.ROOT), b);
    }

    private List<String[]> table(String name, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(tablesDir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] row = line.split("\\|", -1);
            if (row.length != columns) throw new IOException(name + ": expected " + columns + " columns: " + line);
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- XML and small helpers

    static Element parse(String s) {
        if (s == null) return null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(s.trim()))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    static List<Element> elements(Element root, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }

    static boolean hasElementChild(Element e) {
        return !children(e).isEmpty();
    }

    /** The trimmed text of the first element with that tag under root, or null. */
    static String childText(Element root, String tag) {
        if (root == null) return null;
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    static String toXml(Node node) {
        StringBuilder sb = new StringBuilder();
        if (node instanceof Element) {
            Element e = (Element) node;
            sb.append('<').append(e.getTagName()).append('>');
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) sb.append(toXml(n));
            sb.append("</").append(e.getTagName()).append('>');
        } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            String t = node.getTextContent();
            if (!t.isBlank()) sb.append(esc(t));
        }
        return sb.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static boolean isNumber(String s, boolean decimal) {
        try {
            if (decimal) Float.parseFloat(s.trim()); else Integer.parseInt(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static int parseIntOr(String s, int fallback) {
        return s != null && isNumber(s, false) ? Integer.parseInt(s.trim()) : fallback;
    }

    static Date parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s.trim());
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    static String formatTime(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(d);
    }

    static Date timeOf(Rec r, String tag) {
        Date d = parseTime(r.fields.getOrDefault(tag, ""));
        return d == null ? new Date(0) : d;
    }

    static String sha256(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---------------------------------------------------------------- form parsing

    /** One form field: a value of an x-www-form-urlencoded body, or a part of a multipart/form-data body. */
    static final class Part {
        String fileName, contentType;
        byte[] data;
        private String value;

        String text() {
            if (value != null) return value;
            Charset cs = StandardCharsets.ISO_8859_1;       // what the app's StringBody(…, ContentType.TEXT_PLAIN) writes
            String charset = contentType == null ? null : param(contentType, "charset");
            if (charset != null) cs = Charset.forName(charset);
            return new String(data, cs);
        }

        static Map<String, Part> parseUrlEncoded(byte[] body) {
            Map<String, Part> form = new LinkedHashMap<>();
            for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                Part p = new Part();
                p.value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), p);
            }
            return form;
        }

        static Map<String, Part> parseMultipart(byte[] body, String contentType) {
            Map<String, Part> form = new LinkedHashMap<>();
            String boundary = param(contentType, "boundary");
            if (boundary == null) return form;
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            // the first delimiter may open the body without a leading CRLF
            int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            if (pos < 0) return form;
            pos += delimiter.length - 2;
            while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                int start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
                int end = indexOf(body, delimiter, start);
                if (start < 2 || end < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                Part p = new Part();
                String name = null;
                if (headerEnd >= 0 && headerEnd <= end) {
                    for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                        int colon = h.indexOf(':');
                        if (colon < 0) continue;
                        String key = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                        String val = h.substring(colon + 1).trim();
                        if (key.equals("content-disposition")) {
                            name = param(val, "name");
                            p.fileName = param(val, "filename");
                        } else if (key.equals("content-type")) {
                            p.contentType = val;
                        }
                    }
                    p.data = Arrays.copyOfRange(body, headerEnd + 4, end);
                } else {
                    p.data = Arrays.copyOfRange(body, start, end);
                }
                if (name != null) form.put(name, p);
                pos = end + delimiter.length;
            }
            return form;
        }

        /** A parameter of a header value such as {@code form-data; name="x"} or {@code text/plain; charset=UTF-8}. */
        static String param(String header, String name) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                int eq = t.indexOf('=');
                if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(name)) {
                    String v = t.substring(eq + 1).trim();
                    return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
            return null;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
