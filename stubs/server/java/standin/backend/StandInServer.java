/*
 * Stand-in for the app's backend, which can't be had here: the JSON API under /backend/api of
 * app-host.example, the marker images under /Server/Img/Marker/, the district images of
 * media-server.example/Upload/ and the attachment files (Extra.Url). It serves them over http on
 * 127.0.0.1 by path, whatever the Host header, from the seed file stubs/server/seed.json and the
 * files under stubs/server/files. It keeps what it is sent (new users, profile changes, pushed
 * alerts, feedback) in memory until it stops. Tests start it in-process with start(port).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
    private static final String API = "/backend/api";
    private static final String RADAR_URL = "http://app-host.example/radar";
    /** Radius of /VersioneList, in metres, when Latitudine and Longitudine come without Distanza. */
    private static final double DEFAULT_RADIUS = 50000;
    /** An alert is active, for /PacchettoAllerte, during this many hours after its creation. */
    private static final int ACTIVE_HOURS = 24;
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Path files;
    private final HttpServer http;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> alerts;
    private final List<Map<String, Object>> warnings;
    /** Every version by IDVersione, in the seed's shape (see seed.json). */
    private final Map<Long, Map<String, Object>> versions = new LinkedHashMap<>();
    /** The current IDVersione of each IDPacchetto, 0 once withdrawn. */
    private final Map<Long, Long> current = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();

    /** Starts the server on 127.0.0.1:port with the data of stubs/server (relative to the working directory). */
    public static StandInServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server"));
    }

    /** Starts the server on 127.0.0.1:port with dir/seed.json and the files under dir/files. */
    public static StandInServer start(int port, Path dir) throws IOException {
        return new StandInServer(port, dir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + API + " (Ctrl-C stops it)");
    }

    private StandInServer(int port, Path dir) throws IOException {
        files = dir.resolve("files").toAbsolutePath().normalize();
        Map<String, Object> seed = map(Json.parse(Files.readString(dir.resolve("seed.json"))));
        users = list(seed.get("Utenti"));
        users.forEach(StandInServer::userDefaults);
        warnings = list(seed.get("Avvisi"));
        alerts = list(seed.get("Allerte"));
        for (Map<String, Object> alert : alerts) {
            // "Ore" places the alert that many hours from the start, so that the seed stays current.
            String date = LocalDateTime.now().plusHours(num(alert.remove("Ore"))).format(DATETIME);
            alert.putIfAbsent("IDGruppo", 0L);
            alert.put("DataCreazione", date);
            alert.put("DataInvioPush", date);
        }
        for (Map<String, Object> version : list(seed.get("Versioni"))) {
            complete(version);
            versions.put(num(version, "IDVersione"), version);
            current.put(num(version, "IDPacchetto"), num(version, "IDVersione"));
        }
        // The address that stubs/hosts gives the app's host: 127.0.0.1 unless that file says otherwise.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app-host.example"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what tests may read or change ----

    /** The users, with their Password, as the server holds them. */
    public synchronized List<Map<String, Object>> users() {
        return copy(users);
    }

    /** Every alert: seeded, and those stored by /push. */
    public synchronized List<Map<String, Object>> alerts() {
        return copy(alerts);
    }

    /** What /InviaMail received: Testo, with IDPacchetto and the sender's Login when given. */
    public synchronized List<Map<String, Object>> feedback() {
        return copy(feedback);
    }

    /** The logins whose password reset /Password/token accepted. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** The current IDVersione of the packet, 0 when withdrawn or unknown. */
    public synchronized long currentVersion(long packetId) {
        return current.getOrDefault(packetId, 0L);
    }

    /** Withdraws the packet's plan: it leaves the lists, and /VersioneUpdated answers IDVersione 0. */
    public synchronized void withdraw(long packetId) {
        current.put(packetId, 0L);
    }

    /** Publishes a copy of the packet's current plan as a new version, and returns its IDVersione. */
    public synchronized long publishNewVersion(long packetId) {
        Map<String, Object> version = map(Json.parse(Json.write(versions.get(current.get(packetId)))));
        long id = Collections.max(versions.keySet()) + 1;
        String now = LocalDateTime.now().format(DATETIME);
        version.put("IDVersione", id);
        version.put("DataCreazione", now);
        version.put("ChangeLog", "Versione " + id);
        map(version.get("Pacchetto")).put("DataModifica", now);
        versions.put(id, version);
        current.put(packetId, id);
        return id;
    }

    /** Stores a new alert for the packet's plan, as /push does, and returns its IDAllerta. */
    public synchronized long push(long packetId, String title, String message) {
        long id = 0;
        for (Map<String, Object> alert : alerts)
            id = Math.max(id, num(alert, "IDAllerta"));
        String now = LocalDateTime.now().format(DATETIME);
        alerts.add(obj("IDAllerta", ++id, "Titolo", title, "Testo", message, "IDGruppo", 0L,
                "Pacchetti", "[" + packetId + "]", "DataCreazione", now, "DataInvioPush", now));
        return id;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API + "/")) {
                body = Json.write(api(exchange, path.substring(API.length() + 1))).getBytes(UTF_8);
            } else {
                Path file = file(path);
                body = Files.readAllBytes(file);
                type = mime(file.getFileName().toString());
            }
        } catch (Status e) {
            status = e.code;
            body = Json.write(obj("error", e.getMessage())).getBytes(UTF_8);
        } catch (Exception e) {
            status = 500;
            body = Json.write(obj("error", String.valueOf(e))).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized Object api(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String[] parts = path.split("/");
        long id = parts.length > 1 && parts[1].matches("\\d+") ? Long.parseLong(parts[1]) : 0;
        switch (method + " " + path.replaceAll("/\\d+$", "/#")) {
        case "GET Utente":
            return obj("Utente", publicUser(need(caller(auth))));
        case "POST Utente":
            return obj("Utente", publicUser(register(form)));
        case "PUT Utente/#":
            return obj("Utente", publicUser(update(need(caller(auth)), id, form)));
        case "POST Password/token":
            passwordResets.add(str(user(form.get("Login"), 404), "Login"));
            return obj();
        case "GET Allerte":
            return obj("Allerta", alertList(caller(auth)));
        case "GET Allerte/#":
            return obj("Allerta", alert(id, caller(auth)));
        case "GET Comune":
            return obj("Comune", plansInfo(query.getOrDefault("Pacchetti", ""), caller(auth)));
        case "GET Comune/my":
            return obj("Comune", pushablePlans(need(caller(auth))));
        case "GET VersioneList":
            return obj("Versione", search(query));
        case "GET VersioneList/#":
            return obj("Versione", snapshot(version(id), -1));
        case "GET VersioneAll/#":
            return obj("Versione", obj("IDVersione", id, "Pacchetto", version(id).get("Pacchetto")));
        case "POST VersioneUpdated":
            return obj("VersioneUpdated", updated(required(form, "Current")));
        case "GET Radar":
            return obj("Radar", obj("url", RADAR_URL));
        case "POST push":
            return obj("push", obj("result", pushAlert(need(caller(auth)), form)));
        case "POST InviaMail":
            return obj("InviaMail", feedback(caller(auth), form));
        case "GET PacchettoAllerte/#":
            return obj("Pacchetto", obj("IDPacchetto", id, "AllerteAttive", activeAlerts(id)));
        case "GET Ente":
            return obj("Regioni", regions());
        default:
            throw new Status(404, "No call " + method + " " + path);
        }
    }

    /** The file under files/ for a URL path, or that path plus .html (the radar page). */
    private Path file(String path) {
        Path file = files.resolve(path.substring(1)).normalize();
        if (!Files.isRegularFile(file))
            file = Paths.get(file + ".html");
        if (!file.startsWith(files) || !Files.isRegularFile(file))
            throw new Status(404, "No file " + path);
        return file;
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
        case "pdf": return "application/pdf";
        case "jpg": return "image/jpeg";
        case "png": return "image/png";
        case "mp3": return "audio/mpeg";
        case "html": return "text/html; charset=utf-8";
        default: return "text/plain; charset=utf-8";
        }
    }

    /** Decodes a query or a urlencoded form body. */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(URLDecoder.decode(name, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return fields;
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty())
            throw new Status(400, "Missing " + name);
        return value;
    }

    // ---- users ----

    /** The user of the Basic credentials; null with no credentials; 401 for wrong ones. */
    private Map<String, Object> caller(String auth) {
        if (auth == null)
            return null;
        String[] login = auth.startsWith("Basic ")
                ? new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), UTF_8).split(":", 2)
                : new String[0];
        for (Map<String, Object> user : users)
            if (login.length == 2 && str(user, "Login").equalsIgnoreCase(login[0]) && str(user, "Password").equals(login[1]))
                return user;
        throw new Status(401, "Wrong credentials");
    }

    private static Map<String, Object> need(Map<String, Object> caller) {
        if (caller == null)
            throw new Status(401, "Credentials needed");
        return caller;
    }

    private Map<String, Object> user(String login, int statusIfNone) {
        for (Map<String, Object> user : users)
            if (str(user, "Login").equalsIgnoreCase(login))
                return user;
        throw new Status(statusIfNone, "No user " + login);
    }

    private Map<String, Object> register(Map<String, String> form) {
        String login = required(form, "Login");
        for (Map<String, Object> user : users)
            if (str(user, "Login").equalsIgnoreCase(login))
                throw new Status(500, "Already registered: " + login);
        long id = 0;
        for (Map<String, Object> user : users)
            id = Math.max(id, num(user, "IDUtente"));
        Map<String, Object> user = obj("IDUtente", id + 1, "Login", login, "Password", required(form, "Password"),
                "IDFB", form.getOrDefault("IDFB", ""));
        userDefaults(user);
        users.add(user);
        return user;
    }

    private static Map<String, Object> update(Map<String, Object> user, long id, Map<String, String> form) {
        if (num(user, "IDUtente") != id)
            throw new Status(401, "Not user " + id);
        for (String field : List.of("Nome", "Cognome", "Provincia", "Comune", "Via", "Civico", "Interno",
                "Telefono", "Cellulare", "IDFB", "IDTW"))
            if (form.containsKey(field))
                user.put(field, form.get(field));
        String born = form.get("DataNascita");
        if (born != null) {
            // The app sends yyyy-MM-dd HH:mm:ss.SSSZ in its own time zone and reads yyyy-MM-dd HH:mm:ss.
            if (!born.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"))
                throw new Status(400, "Bad DataNascita " + born);
            user.put("DataNascita", born.substring(0, 19));
        }
        return user;
    }

    private static void userDefaults(Map<String, Object> user) {
        user.putIfAbsent("IDEnte", 0L);
        user.putIfAbsent("NumTransazioni", 0L);
        for (String flag : List.of("IsAdmin", "IsPusher", "IsAutore"))
            user.putIfAbsent(flag, false);
        user.putIfAbsent("Gruppi", new ArrayList<>());
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> shown = new LinkedHashMap<>(user);
        shown.remove("Password");
        return shown;
    }

    private static boolean inGroup(Map<String, Object> user, long group) {
        if (user != null)
            for (Map<String, Object> g : list(user.get("Gruppi")))
                if (num(g, "IDGruppo") == group)
                    return true;
        return false;
    }

    private Object feedback(Map<String, Object> caller, Map<String, String> form) {
        Map<String, Object> mail = obj("Testo", required(form, "Testo"));
        if (form.containsKey("IDPacchetto"))
            mail.put("IDPacchetto", Long.parseLong(form.get("IDPacchetto")));
        if (caller != null)
            mail.put("Login", caller.get("Login"));
        feedback.add(mail);
        return true;
    }

    // ---- alerts ----

    private static boolean visible(Map<String, Object> alert, Map<String, Object> caller) {
        long group = num(alert, "IDGruppo");
        return group == 0 || inGroup(caller, group);
    }

    /** The packet ids of "[12],[34]": each item loses one wrapper character on each side. */
    private static List<Long> packets(Map<String, Object> alert) {
        List<Long> ids = new ArrayList<>();
        String text = (String) alert.get("Pacchetti");
        if (text != null && !text.isEmpty())
            for (String item : text.split(","))
                ids.add(Long.parseLong(item.trim().substring(1, item.trim().length() - 1)));
        return ids;
    }

    /** The general alerts, and the group alerts of the caller's groups. */
    private List<Object> alertList(Map<String, Object> caller) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> alert : alerts)
            if (num(alert, "IDGruppo") == 0 ? packets(alert).isEmpty() : inGroup(caller, num(alert, "IDGruppo")))
                found.add(alert);
        return found;
    }

    private Map<String, Object> alert(long id, Map<String, Object> caller) {
        for (Map<String, Object> alert : alerts)
            if (num(alert, "IDAllerta") == id && visible(alert, caller))
                return alert;
        throw new Status(404, "No alert " + id);
    }

    private boolean activeAlerts(long packetId) {
        plan(packetId);
        LocalDateTime since = LocalDateTime.now().minusHours(ACTIVE_HOURS);
        for (Map<String, Object> alert : alerts)
            if (packets(alert).contains(packetId)
                    && LocalDateTime.parse(str(alert, "DataCreazione"), DATETIME).isAfter(since))
                return true;
        return false;
    }

    private boolean pushAlert(Map<String, Object> caller, Map<String, String> form) {
        String title = required(form, "title");
        String message = required(form, "message");
        long packetId = Long.parseLong(required(form, "plan"));
        if (!pushable(caller, plan(packetId)))
            throw new Status(403, "No push to plan " + packetId);
        push(packetId, title, message);
        return true;
    }

    /** Admins push to every plan, pushers and authors to the plans of their own agency (IDEnte). */
    private static boolean pushable(Map<String, Object> user, Map<String, Object> version) {
        return Boolean.TRUE.equals(user.get("IsAdmin"))
                || (Boolean.TRUE.equals(user.get("IsPusher")) || Boolean.TRUE.equals(user.get("IsAutore")))
                        && num(user, "IDEnte") == num(version, "IDEnte");
    }

    private List<Object> pushablePlans(Map<String, Object> caller) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> version : currentVersions())
            if (pushable(caller, version))
                found.add(obj("plan", String.valueOf(num(version, "IDPacchetto")), "title", str(district(version), "Comune")));
        return found;
    }

    // ---- plans ----

    private List<Map<String, Object>> currentVersions() {
        List<Map<String, Object>> found = new ArrayList<>();
        for (long id : current.values())
            if (id != 0)
                found.add(versions.get(id));
        return found;
    }

    /** The current version of a packet that has not been withdrawn. */
    private Map<String, Object> plan(long packetId) {
        long id = current.getOrDefault(packetId, 0L);
        if (id == 0)
            throw new Status(404, "No plan " + packetId);
        return versions.get(id);
    }

    /** A stored version whose plan has not been withdrawn. */
    private Map<String, Object> version(long id) {
        Map<String, Object> version = versions.get(id);
        if (version == null || current.get(num(version, "IDPacchetto")) == 0)
            throw new Status(404, "No version " + id);
        return version;
    }

    private static Map<String, Object> district(Map<String, Object> version) {
        return map(map(version.get("Ente")).get("Comune"));
    }

    /** Fills what the seed leaves to the server: copied ids, point defaults, sizes and counts. */
    private void complete(Map<String, Object> version) throws IOException {
        Map<String, Object> packet = map(version.get("Pacchetto"));
        Map<String, Object> centre = map(packet.get("PuntoCentrale"));
        for (String field : List.of("IDPacchetto", "IDEnte", "IDPrezzo", "Tipologia", "Lingua"))
            packet.put(field, version.get(field));
        long centreId = Long.parseLong(str(centre, "IDPunto"));
        version.put("IDPuntoCentrale", centreId);
        packet.put("IDPuntoCentrale", centreId);
        for (Map<String, Object> level : list(packet.get("Livelli")))
            level.put("IDPacchetto", version.get("IDPacchetto"));
        List<Map<String, Object>> points = new ArrayList<>(list(packet.get("Punti")));
        points.add(centre);
        long total = 0;
        for (Map<String, Object> point : points) {
            point.putIfAbsent("IDLivello", 0L);
            point.putIfAbsent("Tipo", 0L);
            point.putIfAbsent("Sommario", "");
            point.putIfAbsent("Contenuto", "");
            point.putIfAbsent("Altitudine", 0L);
            point.putIfAbsent("DistanzaMax", 0L);
            point.putIfAbsent("Zoom", 16L);
            point.putIfAbsent("Nascosto", false);
            point.putIfAbsent("Gruppo", 0L);
            point.putIfAbsent("IconaMarker", point.get("Gruppo"));
            point.putIfAbsent("Aggiunte", new ArrayList<>());
            List<Map<String, Object>> extras = list(point.get("Aggiunte"));
            point.put("NumAggiunte", (long) extras.size());
            for (Map<String, Object> extra : extras) {
                extra.putIfAbsent("Ordine", (long) extras.indexOf(extra) + 1);
                extra.putIfAbsent("Pubblica", true);
                extra.putIfAbsent("IDGruppo", 0L);
                long size = Files.size(file(URI.create(str(extra, "Url")).getPath()));
                extra.put("Size", size);
                total += size;
            }
        }
        version.put("DimTotale", total);
    }

    /** The snapshot of a version (/VersioneList), with Distanza in km from the search point (metres, or -1). */
    private static Map<String, Object> snapshot(Map<String, Object> version, double metres) {
        Map<String, Object> snapshot = new LinkedHashMap<>(version);
        Map<String, Object> packet = map(version.get("Pacchetto"));
        snapshot.put("Pacchetto", obj("IDPacchetto", packet.get("IDPacchetto"), "WebURL", packet.get("WebURL"),
                "ProductID", packet.get("ProductID")));
        // The attachments of the cover page are those of the central point, which the download fetches.
        snapshot.put("Aggiunte", map(packet.get("PuntoCentrale")).get("Aggiunte"));
        snapshot.put("Distanza", metres < 0 ? "0" : String.format(Locale.ROOT, "%.1f", metres / 1000));
        return snapshot;
    }

    /** /VersioneList: by Titolo, else by distance from Latitudine/Longitudine, else all; 404 when none. */
    private List<Map<String, Object>> search(Map<String, String> query) {
        String title = query.get("Titolo");
        boolean near = title == null && query.containsKey("Latitudine") && query.containsKey("Longitudine");
        double radius = query.containsKey("Distanza") ? Double.parseDouble(query.get("Distanza")) : DEFAULT_RADIUS;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> version : currentVersions()) {
            if (title != null && !str(version, "Titolo").toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT)))
                continue;
            double metres = near ? distance(Double.parseDouble(query.get("Latitudine")),
                    Double.parseDouble(query.get("Longitudine")), version) : -1;
            if (metres <= radius)
                found.add(snapshot(version, metres));
        }
        if (found.isEmpty())
            throw new Status(404, "No plan found");
        found.sort(Comparator.comparingDouble(s -> Double.parseDouble(str(s, "Distanza"))));
        return found;
    }

    /** Haversine distance in metres from a point to the version's position. */
    private static double distance(double lat, double lon, Map<String, Object> version) {
        double lat2 = ((Number) version.get("Latitudine")).doubleValue();
        double lon2 = ((Number) version.get("Longitudine")).doubleValue();
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** /VersioneUpdated: the packets whose current version differs from the one sent, 0 when withdrawn. */
    private List<Object> updated(String currentJson) {
        List<Object> changed = new ArrayList<>();
        for (Map<String, Object> held : list(Json.parse(currentJson))) {
            long packetId = num(held, "IDPacchetto");
            long now = current.getOrDefault(packetId, 0L);
            if (now != num(held, "IDVersione"))
                changed.add(obj("IDPacchetto", packetId, "IDVersione", now));
        }
        return changed;
    }

    /** /Comune: district, today's and tomorrow's warnings and the alerts of each packet. */
    private List<Object> plansInfo(String packetIds, Map<String, Object> caller) {
        List<Object> infos = new ArrayList<>();
        for (String part : packetIds.split(",")) {
            if (part.isBlank() || current.getOrDefault(Long.parseLong(part.trim()), 0L) == 0)
                continue;
            long packetId = Long.parseLong(part.trim());
            Map<String, Object> info = new LinkedHashMap<>(district(plan(packetId)));
            info.put("IDPacchetto", packetId);
            info.put("Oggi", warnings(num(info, "IDComune"), 0));
            info.put("Domani", warnings(num(info, "IDComune"), 1));
            List<Object> planAlerts = new ArrayList<>();
            for (Map<String, Object> alert : alerts)
                if (packets(alert).contains(packetId) && visible(alert, caller))
                    planAlerts.add(alert);
            info.put("Allerte", planAlerts);
            infos.add(info);
        }
        return infos;
    }

    /** The warnings of a district for today plus day, dated from the current day. */
    private List<Object> warnings(long districtId, int day) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> warning : warnings)
            if (num(warning, "IDComune") == districtId && num(warning, "Giorno") == day)
                found.add(obj("IDAvviso", warning.get("IDAvviso"), "IDComune", districtId,
                        "Data", LocalDate.now().plusDays(day).toString(),
                        "Rischio", warning.get("Rischio"), "Peso", warning.get("Peso")));
        return found;
    }

    /** /Ente: regions, their provinces and the districts of the published plans. */
    private List<Object> regions() {
        Map<String, Map<String, List<Object>>> tree = new TreeMap<>();
        for (Map<String, Object> version : currentVersions()) {
            Map<String, Object> district = district(version);
            tree.computeIfAbsent(str(district, "Regione"), k -> new TreeMap<>())
                    .computeIfAbsent(str(district, "Provincia"), k -> new ArrayList<>()).add(district);
        }
        List<Object> regions = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<Object>>> region : tree.entrySet()) {
            List<Object> provinces = new ArrayList<>();
            for (Map.Entry<String, List<Object>> province : region.getValue().entrySet())
                provinces.add(obj("Nome", province.getKey(), "Comuni", province.getValue()));
            regions.add(obj("Nome", region.getKey(), "Province", provinces));
        }
        return regions;
    }

    // ---- small helpers ----

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> items) {
        return list(Json.parse(Json.write(items)));
    }

    private static long num(Object value) {
        return ((Number) value).longValue();
    }

    private static long num(Map<String, Object> map, String key) {
        return num(map.get(key));
    }

    private static String str(Map<String, Object> map, String key) {
        return (String) map.get(key);
    }

    /** Ends a call with an HTTP status other than 200. */
    private static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
