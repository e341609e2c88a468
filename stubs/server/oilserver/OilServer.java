/*
 * Stand-in for the company's server, which can't be had here: the auth host and the oil-company
 * API in one small working replacement on the JDK's HTTP server, on port 80 of this machine. Its
 * state is in memory, seeded from oil-data.json beside it (one company account with its encrypted
 * password, the company's info and balance, pending deliveries, confirmed records, cash-flow
 * rows). The hosts file beside it maps the auth host that the app names to 127.0.0.1; the JVM
 * takes it through -Djdk.net.hosts.file.
 *
 * Auth host: POST /user/app/p/oc (config), /user/app/getArea (multipart account, appType),
 * /user/app/message (multipart crash report); GET of the config's APK path serves the APK file.
 * API: POST <baseURL>app/oilCompany/<name>, form fields as SYLService declares them, the token in
 * the access_token header; an unknown token gets errcode 3002, errmsg 登录已过期.
 *
 * Price rule, in fen, from weights in grams and percentages ×10:
 *   pricing weight = (inWeight - outWeight) × (1000 - waterPct) / 1000
 *   price = pricing weight × unitPrice (fen a ton) × (1000 - acidPct) / 1000 / 1 000 000
 * each division rounding down.
 */
package oilserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Each request goes through handle, which reads the whole body, then picks a branch from the path
 * alone: the APK download, the auth host or the oil-company API. Anything else gets a bare 404,
 * and a RuntimeException gets a bare 500; the exchange is closed in every case. Replies from
 * authHost and api are sent with status 200, so their failures show only in the errcode of the
 * JSON body. authHost, api and reset are synchronized on the one instance that start keeps, so
 * confirm's changes happen under that lock: it drops the task, adds the record, lowers the balance
 * and adds a cash-flow row. start binds only the loopback address, and later calls return the
 * running server however their file differs, so a test that needs the seed state calls reset
 * itself.
 */
public class OilServer {

    public static final int PORT = 80;
    private static final int PAGE_SIZE = 30;

    private static OilServer sRunning;

    private final File dataFile;
    private final Gson gson = new Gson();

    /** The state: config, account, unitPrice, company, tasks, records and cashFlow. */
    public JsonObject data;
    /** The tokens that logins issued. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The crash reports received, each its multipart fields. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private OilServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
    }

    /** Starts the server once for this JVM, and gives the running one after that. */
    public static synchronized OilServer start(File dataFile) throws IOException {
        if (sRunning == null) {
            OilServer oilServer = new OilServer(dataFile);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", oilServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "oil-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            sRunning = oilServer;
        }
        return sRunning;
    }

    /** Back to the seed data, with no tokens and no reports. */
    public synchronized void reset() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        }
        tokens.clear();
        reports.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String apkPath = URI.create(data.getAsJsonObject("config").get("apkDownloadPath").getAsString()).getPath();
            if (path.equals(apkPath)) {
                File apk = new File(dataFile.getParentFile(), data.get("apkFile").getAsString());
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else if (path.startsWith("/user/app/")) {
                send(exchange, authHost(path.substring("/user/app/".length()), exchange, body));
            } else if (path.contains("/app/oilCompany/")) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(exchange, api(name, exchange.getRequestHeaders().getFirst("access_token"), form));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject authHost(String name, HttpExchange exchange, byte[] body) {
        switch (name) {
            case "p/oc":
                return reply("0", null, data.get("config"));
            case "getArea": {
                Map<String, String> fields = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                JsonObject account = data.getAsJsonObject("account");
                if (account.get("name").getAsString().equals(fields.get("account"))) {
                    return reply("0", null, account.get("baseURL"));
                }
                return reply("1001", "账号不存在", null);
            }
            case "message":
                reports.add(parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                return reply("0", null, null);
            default:
                return reply("404", "未知请求", null);
        }
    }

    private synchronized JsonObject api(String name, String token, Map<String, String> form) {
        JsonObject account = data.getAsJsonObject("account");
        if (name.equals("login")) {
            if (account.get("name").getAsString().equals(form.get("oilCompanyUser"))
                    && account.get("password").getAsString().equals(form.get("oilCompanyPwd"))) {
                String accessToken = UUID.randomUUID().toString();
                tokens.add(accessToken);
                JsonObject result = new JsonObject();
                result.addProperty("accessToken", accessToken);
                return reply("0", null, result);
            }
            return reply("3001", "账号或密码错误", null);
        }
        if (token == null || !tokens.contains(token)) {
            return reply("3002", "登录已过期", null);
        }
        JsonObject company = data.getAsJsonObject("company");
        JsonArray tasks = data.getAsJsonArray("tasks");
        JsonArray records = data.getAsJsonArray("records");
        switch (name) {
            case "getOilCompanyInfo":
                return reply("0", null, company);
            case "getOilCompanySurvey":
                return reply("0", null, survey(records));
            case "getPendingTaskCount": {
                JsonObject result = new JsonObject();
                result.addProperty("count", tasks.size());
                return reply("0", null, result);
            }
            case "getPendingTaskList":
                return reply("0", null, tasks);
            case "getSendOilRecord":
                return reply("0", null, olderThan(records, "createTimeStamp", form.get("timestamp")));
            case "getCashFlow":
                return reply("0", null, olderThan(data.getAsJsonArray("cashFlow"), "time", form.get("timestamp")));
            case "countSendOilTaskPrice":
            case "confirmSendOilTask": {
                JsonObject task = findTask(tasks, form.get("taskID"));
                long in = parse(form.get("inWeight"));
                long out = parse(form.get("outWeight"));
                long water = parse(form.get("waterPct"));
                long acid = parse(form.get("acidPct"));
                if (task == null) {
                    return reply("4001", "任务不存在", null);
                }
                if (in <= 0 || out < 0 || out > in || water < 0 || water >= 1000 || acid < 0 || acid >= 1000) {
                    return reply("4002", "参数错误", null);
                }
                long pricingWeight = (in - out) * (1000 - water) / 1000;
                long price = pricingWeight * data.get("unitPrice").getAsLong() * (1000 - acid) / 1000 / 1000000;
                if (name.equals("countSendOilTaskPrice")) {
                    JsonObject result = new JsonObject();
                    result.addProperty("price", price);
                    return reply("0", null, result);
                }
                if (task.get("currentState").getAsInt() != 1) {
                    return reply("4003", "该任务尚未到达中转站确认", null);
                }
                confirm(task, in - out, pricingWeight, water, acid, price);
                return reply("0", null, null);
            }
            case "changePwd":
                if (!account.get("password").getAsString().equals(form.get("oldPwd"))) {
                    return reply("3003", "原密码错误", null);
                }
                account.addProperty("password", form.get("newPwd"));
                return reply("0", null, null);
            default:
                return reply("404", "未知请求", null);
        }
    }

    /** The delivery becomes a record, its price leaves the balance and a cash-flow row is added. */
    private void confirm(JsonObject task, long weighedWeight, long pricingWeight, long water, long acid, long price) {
        long now = System.currentTimeMillis();
        data.getAsJsonArray("tasks").remove(task);
        task.addProperty("weighedWeight", weighedWeight);
        task.addProperty("pricingWeight", pricingWeight);
        task.addProperty("waterPct", water);
        task.addProperty("acidPct", acid);
        task.addProperty("totalPrice", price);
        task.addProperty("confirmTimeStamp", String.valueOf(now));
        task.addProperty("updateTimeStamp", String.valueOf(now));
        task.addProperty("currentState", 2);
        data.getAsJsonArray("records").add(task);

        JsonObject company = data.getAsJsonObject("company");
        long balance = company.get("oilCompanyBalance").getAsLong() - price;
        company.addProperty("oilCompanyBalance", balance);

        JsonArray cashFlow = data.getAsJsonArray("cashFlow");
        long id = 0;
        for (JsonElement row : cashFlow) {
            id = Math.max(id, row.getAsJsonObject().get("ID").getAsLong());
        }
        JsonObject row = new JsonObject();
        row.addProperty("ID", id + 1);
        row.addProperty("type", 2);
        row.addProperty("transactionAmount", price);
        row.addProperty("balance", balance);
        row.addProperty("time", now);
        cashFlow.add(row);
    }

    /** Sums of the pricing weights and barrels: all records, this month's, this week's. */
    private JsonObject survey(JsonArray records) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long monthStart = today.withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone).toInstant().toEpochMilli();
        long total = 0, totalBarrels = 0, month = 0, monthBarrels = 0, week = 0, weekBarrels = 0;
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            long confirmed = record.get("confirmTimeStamp").getAsLong();
            long weight = record.get("pricingWeight").getAsLong();
            long barrels = record.get("sendOilCount").getAsLong();
            total += weight;
            totalBarrels += barrels;
            if (confirmed >= monthStart) {
                month += weight;
                monthBarrels += barrels;
            }
            if (confirmed >= weekStart) {
                week += weight;
                weekBarrels += barrels;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalOilValue", total);
        result.addProperty("totalBarrelValue", totalBarrels);
        result.addProperty("monthOilValue", month);
        result.addProperty("monthBarrelValue", monthBarrels);
        result.addProperty("weekOilValue", week);
        result.addProperty("weekBarrelValue", weekBarrels);
        return result;
    }

    /** The page of rows older than the timestamp, newest first. */
    private JsonArray olderThan(JsonArray rows, String key, String timestamp) {
        long before = parse(timestamp);
        List<JsonObject> older = new ArrayList<>();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsLong() < before) {
                older.add(row.getAsJsonObject());
            }
        }
        older.sort(Comparator.comparingLong((JsonObject row) -> row.get(key).getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject row : older.subList(0, Math.min(PAGE_SIZE, older.size()))) {
            page.add(row);
        }
        return page;
    }

    private static JsonObject findTask(JsonArray tasks, String taskID) {
        for (JsonElement task : tasks) {
            if (task.getAsJsonObject().get("taskID").getAsString().equals(taskID)) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject reply(String errcode, String errmsg, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", Long.parseLong(errcode));
        if (errmsg != null) {
            reply.addProperty("errmsg", errmsg);
        }
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }

    private void send(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return form;
    }

    /** The text fields of a multipart/form-data body. */
    private static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        for (String part : new String(body, StandardCharsets.UTF_8).split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }
}
