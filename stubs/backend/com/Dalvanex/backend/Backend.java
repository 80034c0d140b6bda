// Stand-in for the app's web backend, which can't be had: a small working server on this machine
// that answers every URL of the app's string resources (http://localhost:18080/api/...). It starts
// from the seed data in stubs/backend/seed.json, keeps what the app posts in memory and computes
// each answer from both. Every answer is status 200 with a JSON object, the only shape the app's
// handlers take. The work-order photos it stores are also served where the app fetches them, on
// port 443 (TLS, with the key made at build time) of the hosts that stubs/backend/hosts points at
// this machine.
package com.Dalvanex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static final int PORT = 18080;
    static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private static HttpServer server;
    private static Backend current;
    private static final List<HttpServer> photoServers = new ArrayList<>();

    /** Starts the server once per JVM, with the seed data; a later call keeps the running one. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> current.handle(exchange));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Backend stand-in listening on http://localhost:" + PORT + "/api/");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/files/", exchange -> current.handle(exchange));
        https.setExecutor(Executors.newFixedThreadPool(2));
        https.start();
        photoServers.add(https);
        System.out.println("Work-order photos served on port 443 of this machine");
    }

    /** TLS with the key that the build made; the same file is the JVM's trust store. */
    static SSLContext tls() throws IOException {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Forgets what the app has posted: back to the seed data alone. */
    public static synchronized void reset() throws IOException {
        current = new Backend(new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        for (HttpServer photos : photoServers) {
            photos.stop(0);
        }
        photoServers.clear();
    }

    // ----- data: the seed, and what the app has posted -----

    final JsonObject company;
    final JsonArray crews, staff, users, properties, routes, services, chemicals;
    /** Time cards, one per distinct card (the app re-posts a queued card until it is accepted). */
    public static final List<JsonObject> cards = new ArrayList<>();
    final List<JsonObject> chemicalUsage = new ArrayList<>();
    final Map<String, JsonObject> workorders = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Backend(JsonObject seed) {
        company = seed.getAsJsonObject("company");
        crews = seed.getAsJsonArray("crews");
        staff = seed.getAsJsonArray("staff");
        users = seed.getAsJsonArray("users");
        properties = seed.getAsJsonArray("properties");
        routes = seed.getAsJsonArray("routes");
        services = seed.getAsJsonArray("services");
        chemicals = seed.getAsJsonArray("chemicals");
        synchronized (cards) {
            cards.clear();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    body = files.get(path);
                    type = "application/octet-stream";
                    if (body == null) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                } else {
                    String[] parts = path.split("/");
                    String name = parts.length > 2 ? parts[2] : "";
                    String suffix = parts.length > 3 ? parts[3] : "";
                    body = answer(name, suffix, params).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("success", 0);
            error.addProperty("error", String.valueOf(e));
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String source : new String[]{query, form}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    JsonObject answer(String name, String suffix, Map<String, String> p) {
        JsonObject out = new JsonObject();
        switch (name) {
            case "loginURL":
                return login(p.get("user"), p.get("pwd"));
            case "storeWorkTimeCardsUrl":
                storeCard(p);
                out.addProperty("success", 1);
                return out;
            case "storePropertyImageUrl":
                files.put("/files/company/" + p.get("companyId") + "/property/" + p.get("propertyid") + "/photo-" + files.size() + ".jpg", decode(p.get("image")));
                out.addProperty("success", 1);
                return out;
            case "markWorkorderComplete":
                workorder(p.get("id")).addProperty("status", "1");
                out.addProperty("success", 1);
                return out;
            case "markWorkorderCancelled":
                workorder(p.get("id")).addProperty("status", "2");
                out.addProperty("success", 1);
                return out;
            case "markWorkorderApproved":
                workorder(p.get("id")).addProperty("date_approved", LocalDate.now().format(US_DATE));
                out.addProperty("success", 1);
                return out;
            case "getAllMembersURL":
                out.add("members", staff);
                return out;
            case "getCrewRouteURL":
                out.add("properties", route(p.get("id")));
                return out;
            case "getAllPropertiesURL":
                out.add("properties", allProperties());
                return out;
            case "getAllServicesURL":
                out.add("services", services);
                return out;
            case "getPropertyDetails":
                return propertyDetails(p.get("propertyid"));
            case "getPropertyWeeklyProgress":
                out.add("data", weeklyProgress(p.get("propertyid")));
                return out;
            case "testExistingWorkorders":
                out.addProperty("count", String.valueOf(workorders(p.get("propertyid"), null, false).size()));
                return out;
            case "getPropertyChemicalUsageURL":
                JsonArray usage = new JsonArray();
                for (JsonObject row : chemicalUsage) {
                    if (row.get("property").getAsString().equals(p.get("id"))) {
                        usage.add(row);
                    }
                }
                out.add("chemicalusage", usage);
                return out;
            case "storeChemicalUsageUrl":
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(chemicalUsage.size() + 1));
                row.addProperty("chemical_id", p.get("id"));
                row.addProperty("name", p.getOrDefault("name", ""));
                row.addProperty("property", p.get("property_id"));
                row.addProperty("property_name", p.get("property_name"));
                row.addProperty("propertyname", p.get("property_name"));
                row.addProperty("qty", p.get("qty"));
                row.addProperty("created", p.get("date"));
                row.addProperty("date", p.get("date"));
                row.addProperty("created_by", p.get("created_by"));
                chemicalUsage.add(row);
                out.addProperty("success", 1);
                return out;
            case "getChemicalsURL":
                out.add("chemicals", chemicals);
                return out;
            case "getAllWorkordersURL":
                out.add("workorders", workorders(p.get("propertyid"), p.get("staffId"), p.containsKey("due")));
                return out;
            case "getWorkorderReportStartURL":
                out.add("workorderCols", new Gson().toJsonTree(new String[]{"Title", "Property", "Assigned", "Due", "Amount", "Approved", "Status"}));
                out.add("workorderReportData", workorderReport(suffix));
                return out;
            case "storeWorkorderFromAndroidUrl":
            case "storeEditWorkorderFromAndroidUrl":
                storeWorkorder(p);
                out.addProperty("success", 1);
                return out;
            case "getNewWorkorderNotificationsURL":
                int count = 0;
                for (JsonObject workorder : workorders.values()) {
                    if (workorder.get("assigned_to").getAsString().equals(p.get("id")) && !workorder.get("notified").getAsBoolean()) {
                        workorder.addProperty("notified", true);
                        count++;
                    }
                }
                out.addProperty("answer", count == 0 ? "" : count + " new work orders");
                return out;
            case "getCompanyWeekToDateReport":
                return companyReport(LocalDate.parse(p.get("week"), US_DATE));
            case "getCrewWeekToDateReport":
                return crewReport(p.get("crewid"), LocalDate.parse(p.get("week"), US_DATE));
            default:
                out.addProperty("success", 0);
                out.addProperty("error", "unknown endpoint " + name);
                return out;
        }
    }

    // ----- login and lists -----

    JsonObject login(String email, String password) {
        JsonObject out = new JsonObject();
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equals(email) && user.get("password").getAsString().equals(password)) {
                JsonObject crew = user.get("crewid").isJsonNull() ? null : byId(crews, user.get("crewid").getAsString());
                JsonObject u = new JsonObject();
                u.addProperty("id", user.get("id").getAsString());
                u.addProperty("companyId", company.get("id").getAsString());
                u.addProperty("companyName", company.get("name").getAsString());
                u.add("crewid", user.get("crewid"));
                u.addProperty("crewName", crew == null ? "" : crew.get("name").getAsString());
                for (String key : new String[]{"name", "pin", "is_admin", "is_acct_mgr", "is_operations_mgr"}) {
                    u.add(key, user.get(key));
                }
                JsonArray roster = new JsonArray();
                JsonArray route = new JsonArray();
                if (crew != null) {
                    for (JsonElement id : crew.getAsJsonArray("members")) {
                        JsonObject member = byId(staff, id.getAsString()).deepCopy();
                        member.addProperty("leader", id.getAsString().equals(crew.get("leader").getAsString()) ? 1 : 0);
                        roster.add(member);
                    }
                    route = route(crew.get("id").getAsString());
                }
                JsonArray allCrews = new JsonArray();
                for (JsonElement element2 : crews) {
                    JsonObject c = element2.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("id", c.get("id"));
                    row.add("name", c.get("name"));
                    row.add("leadername", byId(staff, c.get("leader").getAsString()).get("name"));
                    allCrews.add(row);
                }
                out.addProperty("success", 1);
                out.add("crew", roster);
                out.addProperty("hasRoutes", route.size() > 0 ? "true" : "false");
                out.add("allstaff", staff);
                out.add("allproperties", allProperties());
                out.add("fullWeekRoute", route);
                out.add("serviceItems", services);
                out.add("allCrews", allCrews);
                out.add("user", u);
                out.add("detailLunch", company.get("detailLunch"));
                return out;
            }
        }
        out.addProperty("success", 0);
        return out;
    }

    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject propertyRow(JsonObject property, String routeId, String day) {
        JsonObject row = new JsonObject();
        row.add("name", property.get("name"));
        row.add("budget_hrs", property.get("budget_hrs"));
        row.add("plan_name", property.get("plan_name"));
        row.add("plan_id", property.get("plan_id"));
        row.add("propertyid", property.get("id"));
        row.addProperty("routeid", routeId);
        row.addProperty("day", day);
        return row;
    }

    JsonArray allProperties() {
        JsonArray out = new JsonArray();
        for (JsonElement property : properties) {
            out.add(propertyRow(property.getAsJsonObject(), "", "all"));
        }
        return out;
    }

    /** The crew's weekly route, one row per stop. */
    JsonArray route(String crewId) {
        JsonArray out = new JsonArray();
        for (JsonElement element : routes) {
            JsonObject stop = element.getAsJsonObject();
            if (stop.get("crewid").getAsString().equals(crewId)) {
                out.add(propertyRow(byId(properties, stop.get("propertyid").getAsString()), stop.get("routeid").getAsString(), stop.get("day").getAsString()));
            }
        }
        return out;
    }

    // ----- time cards -----

    void storeCard(Map<String, String> p) {
        JsonObject property = p.get("propertyInfo") == null ? null : new JsonParser().parse(p.get("propertyInfo")).getAsJsonObject();
        long end = Long.parseLong(p.get("endTime"));
        long start = Long.parseLong(p.get("startTime"));
        TreeSet<String> memberIds = new TreeSet<>();
        JsonObject seconds = new JsonObject();
        for (JsonElement element : new JsonParser().parse(p.get("crewList")).getAsJsonArray()) {
            JsonObject member = element.getAsJsonObject();
            String id = (member.has("id") ? member.get("id") : member.get("staffid")).getAsString();
            long memberStart = member.has("startTime") ? Math.max(start, member.get("startTime").getAsLong()) : start;
            memberIds.add(id);
            seconds.addProperty(id, Math.max(0, end - memberStart));
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardType", p.get("cardType"));
        card.addProperty("crewId", p.get("crewId"));
        card.addProperty("companyId", p.get("companyId"));
        card.addProperty("propertyId", property == null ? "" : property.get("propertyId").getAsString());
        card.addProperty("serviceName", property == null || !property.has("serviceName") ? "" : property.get("serviceName").getAsString());
        card.addProperty("startTime", start);
        card.addProperty("endTime", end);
        card.addProperty("members", String.join(",", memberIds));
        card.addProperty("lat", p.get("lat"));
        card.addProperty("lng", p.get("lng"));
        card.add("seconds", seconds);
        synchronized (cards) {
            for (JsonObject stored : cards) {
                if (stored.equals(card)) {
                    return;
                }
            }
            cards.add(card);
        }
    }

    static LocalDate day(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static double hours(JsonObject card) {
        long total = 0;
        for (Map.Entry<String, JsonElement> entry : card.getAsJsonObject("seconds").entrySet()) {
            total += entry.getValue().getAsLong();
        }
        return total / 3600.0;
    }

    /** Man-hours of the cards of one type, crew (null: any) and property (null: any) ended in [from, to]. */
    double cardHours(String type, String crewId, String propertyId, LocalDate from, LocalDate to) {
        double total = 0;
        synchronized (cards) {
            for (JsonObject card : cards) {
                LocalDate date = day(card.get("endTime").getAsLong());
                if (card.get("cardType").getAsString().equals(type)
                        && (crewId == null || card.get("crewId").getAsString().equals(crewId))
                        && (propertyId == null || card.get("propertyId").getAsString().equals(propertyId))
                        && !date.isBefore(from) && !date.isAfter(to)) {
                    total += hours(card);
                }
            }
        }
        return total;
    }

    /** Budget hours of the crew's route days in [from, to], for one property or (null) all. */
    double routeBudget(String crewId, String propertyId, LocalDate from, LocalDate to) {
        double total = 0;
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
            String day = DAYS[date.getDayOfWeek().getValue() - 1];
            for (JsonElement element : routes) {
                JsonObject stop = element.getAsJsonObject();
                if (stop.get("crewid").getAsString().equals(crewId) && stop.get("day").getAsString().equals(day)
                        && (propertyId == null || stop.get("propertyid").getAsString().equals(propertyId))) {
                    total += byId(properties, stop.get("propertyid").getAsString()).get("budget_hrs").getAsDouble();
                }
            }
        }
        return total;
    }

    static String round(double value) {
        return String.valueOf(Math.round(value * 100) / 100.0);
    }

    static String percent(double actual, double budget) {
        return budget == 0 ? "0" : String.valueOf(Math.round(actual / budget * 1000) / 10.0);
    }

    // ----- property screens -----

    JsonObject propertyDetails(String propertyId) {
        JsonObject property = byId(properties, propertyId);
        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "address", "contactname", "contactphone", "contactemail"}) {
            details.add(key, property.get(key));
        }
        details.addProperty("csz", property.get("city").getAsString() + ", " + property.get("state").getAsString() + " " + property.get("zip").getAsString());
        Map<String, Double> visits = new LinkedHashMap<>();
        synchronized (cards) {
            for (JsonObject card : cards) {
                if (card.get("cardType").getAsString().equals("WORK") && card.get("propertyId").getAsString().equals(propertyId)) {
                    String key = day(card.get("endTime").getAsLong()) + "|" + card.get("serviceName").getAsString();
                    visits.merge(key, hours(card), Double::sum);
                }
            }
        }
        JsonArray history = new JsonArray();
        double budget = property.get("budget_hrs").getAsDouble();
        for (Map.Entry<String, Double> visit : visits.entrySet()) {
            String[] key = visit.getKey().split("\\|", 2);
            LocalDate date = LocalDate.parse(key[0]);
            JsonObject row = new JsonObject();
            row.addProperty("service_id", key[1]);
            row.addProperty("budget_hrs", round(budget));
            row.addProperty("actual_hrs", round(visit.getValue()));
            row.addProperty("diff", round(budget - visit.getValue()));
            row.addProperty("year", String.valueOf(date.getYear()));
            row.addProperty("month", String.format("%02d", date.getMonthValue()));
            row.addProperty("day", String.format("%02d", date.getDayOfMonth()));
            history.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("details", details);
        out.add("history", history);
        return out;
    }

    JsonArray weeklyProgress(String propertyId) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        JsonArray out = new JsonArray();
        for (JsonElement element : crews) {
            String crewId = element.getAsJsonObject().get("id").getAsString();
            JsonObject row = new JsonObject();
            row.add("name", element.getAsJsonObject().get("name"));
            row.addProperty("upToNow", round(routeBudget(crewId, propertyId, monday, today)));
            row.addProperty("budget_hrs", round(routeBudget(crewId, propertyId, monday, monday.plusDays(6))));
            row.addProperty("actual_hrs", round(cardHours("WORK", crewId, propertyId, monday, today)));
            out.add(row);
        }
        return out;
    }

    // ----- budget vs actual, week to date (Monday through the date sent) -----

    JsonObject companyReport(LocalDate date) {
        LocalDate monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        JsonArray data = new JsonArray();
        double budgetGrand = 0, actualGrand = 0, driveGrand = 0;
        for (JsonElement element : crews) {
            String crewId = element.getAsJsonObject().get("id").getAsString();
            double budget = routeBudget(crewId, null, monday, date);
            double actual = cardHours("WORK", crewId, null, monday, date);
            double drive = cardHours("DRIVE", crewId, null, monday, date);
            JsonObject row = new JsonObject();
            row.addProperty("crewId", crewId);
            row.add("crewName", element.getAsJsonObject().get("name"));
            row.addProperty("mon", monday.format(US_DATE));
            row.addProperty("budgetTot", round(budget));
            row.addProperty("actualTot", round(actual));
            row.addProperty("percent", percent(actual, budget));
            row.addProperty("driveTot", round(drive));
            data.add(row);
            budgetGrand += budget;
            actualGrand += actual;
            driveGrand += drive;
        }
        JsonObject info = new JsonObject();
        info.add("companyName", company.get("name"));
        info.addProperty("sat", date.format(US_DATE));
        info.addProperty("budgetGrand", round(budgetGrand));
        info.addProperty("actualGrand", round(actualGrand));
        info.addProperty("pctGrand", percent(actualGrand, budgetGrand));
        info.addProperty("driveGrand", round(driveGrand));
        JsonObject out = new JsonObject();
        out.add("companyInfo", new JsonArray());
        out.getAsJsonArray("companyInfo").add(info);
        out.add("data", data);
        return out;
    }

    JsonObject crewReport(String crewId, LocalDate date) {
        LocalDate monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        JsonArray data = new JsonArray();
        double budgetGrand = 0, actualGrand = 0;
        for (JsonElement element : properties) {
            String propertyId = element.getAsJsonObject().get("id").getAsString();
            double budget = routeBudget(crewId, propertyId, monday, date);
            double actual = cardHours("WORK", crewId, propertyId, monday, date);
            if (budget == 0 && actual == 0) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("property_name", element.getAsJsonObject().get("name"));
            row.addProperty("budget_hrs", round(budget));
            row.addProperty("actual_hrs", round(actual));
            row.addProperty("percent", percent(actual, budget));
            data.add(row);
            budgetGrand += budget;
            actualGrand += actual;
        }
        JsonObject info = new JsonObject();
        info.add("crewName", byId(crews, crewId).get("name"));
        info.addProperty("sat", date.format(US_DATE));
        info.addProperty("budgetGrand", round(budgetGrand));
        info.addProperty("actualGrand", round(actualGrand));
        info.addProperty("pctGrand", percent(actualGrand, budgetGrand));
        JsonObject out = new JsonObject();
        out.add("crewInfo", new JsonArray());
        out.getAsJsonArray("crewInfo").add(info);
        out.add("data", data);
        return out;
    }

    // ----- work orders -----

    JsonObject workorder(String id) {
        return workorders.get(id);
    }

    static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    /** Due dates arrive and are kept as yyyy-MM-dd; another form is no date. */
    static String dueDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(text));
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    void storeWorkorder(Map<String, String> p) {
        JsonObject workorder = p.containsKey("id") ? workorders.get(p.get("id")) : null;
        String oldFolder = workorder == null ? null : photoFolder(workorder);
        if (workorder == null) {
            for (JsonObject stored : workorders.values()) {
                if (stored.get("uuid").getAsString().equals(p.get("uuid").toLowerCase(Locale.US))) {
                    return;
                }
            }
            workorder = new JsonObject();
            String id = String.valueOf(workorders.size() + 1);
            workorder.addProperty("id", id);
            workorder.addProperty("company", p.get("company"));
            workorder.addProperty("created", p.get("created"));
            workorder.addProperty("created_by", p.get("created_by"));
            workorder.addProperty("created_by_name", p.get("created_by_name"));
            workorder.addProperty("uuid", p.get("uuid").toLowerCase(Locale.US));
            workorder.addProperty("status", "0");
            workorder.addProperty("billed", false);
            workorders.put(id, workorder);
        }
        for (String key : new String[]{"name", "property_id", "property_name", "comment", "crewid", "assigned_to", "assigned_to_name", "spanish", "esname", "escomment", "billing_amount", "billing_notes"}) {
            workorder.addProperty(key, p.getOrDefault(key, ""));
        }
        workorder.addProperty("due_date", dueDate(p.get("due_date")));
        String approved = p.getOrDefault("date_approved", "");
        workorder.addProperty("date_approved", approved.equals("true") ? LocalDate.now().format(US_DATE) : approved.equals("false") ? "" : approved);
        String immediate = p.getOrDefault("bill_immediate", "");
        workorder.addProperty("bill_immediate", immediate.equals("true") || immediate.equals("1") ? "1" : "0");
        workorder.addProperty("notified", false);
        JsonObject property = byId(properties, workorder.get("property_id").getAsString());
        workorder.addProperty("address", property == null ? "" : property.get("address").getAsString());
        workorder.addProperty("csz", property == null ? "" : property.get("city").getAsString() + ", " + property.get("state").getAsString() + " " + property.get("zip").getAsString());
        String folder = photoFolder(workorder);
        String[][] images = {{"image", "img1Updated", ".jpg"}, {"image2", "img2Updated", "-2.jpg"}, {"image3", "img3Updated", "-3.jpg"}};
        for (String[] image : images) {
            // A work order moved to another property keeps its photos, served at the new path.
            if (oldFolder != null && files.containsKey(oldFolder + image[2])) {
                files.put(folder + image[2], files.remove(oldFolder + image[2]));
            }
            if (p.containsKey(image[0]) && !"false".equals(p.get(image[1]))) {
                files.put(folder + image[2], decode(p.get(image[0])));
            }
        }
    }

    /** Where the app fetches a work order's photos: under its company, property and uuid. */
    static String photoFolder(JsonObject workorder) {
        return "/files/company/" + workorder.get("company").getAsString() + "/property/" + workorder.get("property_id").getAsString() + "/" + workorder.get("uuid").getAsString();
    }

    /** Open work orders, by property ("" or null: all), assignee (null: any) and due today or before. */
    JsonArray workorders(String propertyId, String staffId, boolean due) {
        String today = LocalDate.now().toString();
        JsonArray out = new JsonArray();
        for (JsonObject workorder : workorders.values()) {
            if (workorder.get("status").getAsString().equals("0")
                    && (propertyId == null || propertyId.isEmpty() || workorder.get("property_id").getAsString().equals(propertyId))
                    && (staffId == null || workorder.get("assigned_to").getAsString().equals(staffId))
                    && (!due || (!workorder.get("due_date").isJsonNull() && workorder.get("due_date").getAsString().compareTo(today) <= 0))) {
                out.add(workorder);
            }
        }
        return out;
    }

    JsonArray workorderReport(String status) {
        JsonArray out = new JsonArray();
        for (JsonObject workorder : workorders.values()) {
            String state = workorder.get("status").getAsString();
            boolean approved = !workorder.get("date_approved").getAsString().isEmpty();
            boolean billed = workorder.get("billed").getAsBoolean();
            boolean listed = status.equals("unfinished") ? state.equals("0")
                    : status.equals("unapproved") ? state.equals("1") && !approved
                    : status.equals("unbilled") ? approved && !billed
                    : status.equals("billed") && billed;
            if (!listed) {
                continue;
            }
            JsonObject row = new JsonObject();
            LocalDate created;
            try {
                created = LocalDate.parse(workorder.get("created").getAsString(), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            } catch (RuntimeException e) {
                created = LocalDate.now();
            }
            row.addProperty("mon", created.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).format(US_DATE));
            row.add("created_by_name", workorder.get("created_by_name"));
            String[] columns = {"name", "property_name", "assigned_to_name", "due_date", "billing_amount", "date_approved"};
            for (int i = 0; i < columns.length; i++) {
                JsonElement value = workorder.get(columns[i]);
                row.addProperty("col" + (i + 1), value.isJsonNull() ? "" : value.getAsString());
            }
            row.addProperty("col7", state.equals("0") ? "open" : state.equals("1") ? "complete" : "cancelled");
            out.add(row);
        }
        return out;
    }
}
