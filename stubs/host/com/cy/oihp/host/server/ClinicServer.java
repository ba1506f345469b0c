/*
 * Stand-in for the clinic's server, both hosts that the app names (https://api.clinic-app.example
 * and https://server.example): one small HTTP server on loopback, started in-process by
 * ClinicStandIn or alone with main(). It keeps its state for real while it runs: accounts with
 * passwords, verification codes (good once, per number and purpose), sign-in tokens, WeChat
 * accounts, each account's patients, uploaded cases and medicines, seeded from clinic-data.json
 * beside this file; config/get answers the texts of clinic-settings.properties. Its console
 * stands in for the SMS gateway (each code is printed there) and GET /record shows its state.
 * Answers use the app's envelope: {code, msg, data}, or {code, message, data} for the form
 * calls that SimpleRequest reads; wx_access_token passes on WeChat's own form.
 *
 *   java -cp target/test-classes:<test class path> com.cy.oihp.host.server.ClinicServer [PORT]
 */
package com.cy.oihp.host.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

/**
 * Serves the clinic calls from memory: the constructor loads accounts, patients and medicines from
 * the seed JSON and the settings file, and start must then be called to listen, with stop to end
 * it. Every request goes through the synchronized serve, which reads a JSON body, or a form body
 * or the query string when the body is empty, and dispatches on the path. Each handler returns a
 * code-and-message envelope, and serve sends it with HTTP status 200 whatever that code is. Tokens
 * made by signIn are what unreg and editMedicine later look up, and each verification code in
 * codes is removed once takeCode accepts it.
 */
public class ClinicServer {

    /** Where the seed data and the settings are, unless -Dclinic.data names another folder. */
    static final String DATA_DIR = "stubs/host/com/cy/oihp/host/server";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final SecureRandom random = new SecureRandom();
    private final Properties settings = new Properties();
    /** Accounts by id; each holds id, uname, mobile, pwd, nickname, sex, and wxId for WeChat ones. */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final JsonArray closed = new JsonArray();
    private final JsonArray patients;
    private final Map<String, JsonObject> medicines = new LinkedHashMap<>();
    private final JsonArray cases = new JsonArray();
    /** The SMS gateway's outbox: each message sent, oldest first. */
    private final JsonArray sms = new JsonArray();
    /** Codes not yet used, by mobile + "/" + purpose. */
    private final Map<String, String> codes = new HashMap<>();
    /** Signed-in account id by token. */
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 5000;
    private HttpServer http;

    public ClinicServer() throws IOException {
        File dir = new File(System.getProperty("clinic.data", DATA_DIR));
        JsonObject seed;
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File(dir, "clinic-data.json")), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File(dir, "clinic-settings.properties")), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        for (JsonElement account : seed.getAsJsonArray("accounts")) accounts.put(str(account.getAsJsonObject(), "id"), account.getAsJsonObject());
        patients = seed.getAsJsonArray("patients");
        for (JsonElement medicine : seed.getAsJsonArray("medicines")) medicines.put(str(medicine.getAsJsonObject(), "id"), medicine.getAsJsonObject());
    }

    /** Starts listening on 127.0.0.1 (port 0: a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String base = new ClinicServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("listening on " + base + " (run the app with -Dclinic.server=" + base + ")");
    }

    static void log(String line) {
        System.out.println("[clinic] " + line);
    }

    // ---- the calls ----

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject in = parse(raw.length == 0 && query != null ? query : new String(raw, StandardCharsets.UTF_8));
        JsonObject out;
        switch (path) {
            case "/nethos/core/sysuser/send_verifycode": out = sendCode(in); break;
            case "/nethos/core/sysuser/login": out = login(in); break;
            case "/nethos/core/sysuser/login_register": out = loginRegister(in); break;
            case "/nethos/core/sysuser/change_pwd": out = changePwd(in); break;
            case "/medical/med-patient/login_wx": out = loginWx(in); break;
            case "/medical/med-patient/wx_access_token": out = wxAccessToken(in); break;
            case "/nethos/core/config/get": out = config(in); break;
            case "/medical/med-patient/unreg": out = unreg(in, exchange.getRequestHeaders().getFirst("Authorization")); break;
            case "/medical/customer/list": out = customers(in); break;
            case "/medical/med-case/upload": out = upload(in); break;
            case "/medicine/edit": out = editMedicine(in); break;
            case "/record": out = record(); break;
            default: out = answer(404, "no such call: " + path, null);
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + out.get("code") + " " + out.get("msg"));
        if (path.startsWith("/medicine/")) out.add("message", out.remove("msg"));
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 6-digit code for this number and purpose ("logreg" or "changepwd"); the SMS is the console. */
    private JsonObject sendCode(JsonObject in) {
        String mobile = str(in, "mobile");
        String vtype = str(in, "vtype");
        if (!mobile.matches("\\d{11}")) return answer(400, "手机号格式不正确", null);
        if (!vtype.equals("logreg") && !vtype.equals("changepwd")) return answer(400, "未知的验证码类型", null);
        if (vtype.equals("changepwd") && byMobile(mobile) == null) return answer(411, "该手机号未注册", null);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + vtype, code);
        JsonObject message = new JsonObject();
        message.addProperty("mobile", mobile);
        message.addProperty("text", "您的验证码是 " + code + "（" + vtype + "）");
        sms.add(message);
        log("SMS to " + mobile + ": " + str(message, "text"));
        JsonObject data = new JsonObject();
        data.addProperty("secnods", 60);
        return answer(200, "验证码已发送", data);
    }

    /** True and spent when the code is the one last sent to this number for this purpose. */
    private boolean takeCode(String mobile, String vtype, String code) {
        String key = mobile + "/" + vtype;
        if (code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private JsonObject login(JsonObject in) {
        JsonObject account = byMobile(str(in, "mobile"));
        if (account == null || str(in, "pwd").isEmpty() || !str(in, "pwd").equals(str(account, "pwd"))) {
            return answer(412, "手机号或密码错误", null);
        }
        return signIn(account);
    }

    private JsonObject loginRegister(JsonObject in) {
        String mobile = str(in, "mobile");
        if (!takeCode(mobile, str(in, "vtype"), str(in, "vcode"))) return answer(415, "验证码错误或已失效", null);
        JsonObject account = byMobile(mobile);
        if (account == null) account = register(mobile, null, mobile);
        return signIn(account);
    }

    private JsonObject changePwd(JsonObject in) {
        String mobile = str(in, "mobile");
        String pwd = str(in, "pwd");
        JsonObject account = byMobile(mobile);
        if (account == null) return answer(411, "该手机号未注册", null);
        if (pwd.length() < 6) return answer(400, "密码不能少于6位", null);
        if (!takeCode(mobile, str(in, "vtype"), str(in, "vcode"))) return answer(415, "验证码错误或已失效", null);
        account.addProperty("pwd", pwd);
        return answer(200, "修改成功", true);
    }

    /** WeChat's sign-in service: the auth code names the WeChat account, registered on first use. */
    private JsonObject loginWx(JsonObject in) {
        String code = str(in, "code");
        if (code.isEmpty()) return answer(400, "微信授权失败", null);
        for (JsonObject account : accounts.values()) {
            if (code.equals(str(account, "wxId"))) return signIn(account);
        }
        return signIn(register("", code, "wx_" + code));
    }

    /**
     * The WeChat code exchange, which the server does for the app with the app secret that it
     * keeps. Here a WeChat code names the WeChat account (see host.WeChatApp), which is the openid.
     */
    private JsonObject wxAccessToken(JsonObject in) {
        JsonObject token = new JsonObject();
        String code = str(in, "code");
        if (code.isEmpty()) {
            token.addProperty("errcode", 40029);
            token.addProperty("errmsg", "invalid code");
            return token;
        }
        token.addProperty("access_token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        token.addProperty("expires_in", "7200");
        token.addProperty("openid", code);
        token.addProperty("scope", "snsapi_userinfo");
        return token;
    }

    private JsonObject config(JsonObject in) {
        String ukey = str(in, "ukey");
        String text = settings.getProperty(ukey);
        if (text == null) return answer(404, "没有这项配置", null);
        JsonObject data = new JsonObject();
        data.addProperty("id", ukey.hashCode() & 0xffff);
        data.addProperty("ukey", ukey);
        data.addProperty("type", str(in, "type"));
        data.addProperty("data", text);
        return answer(200, "", data);
    }

    /** Closes the account of the token's holder, who must be the uid named. */
    private JsonObject unreg(JsonObject in, String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null) return answer(401, "登录已失效，请重新登录", null);
        if (!id.equals(str(in, "uid"))) return answer(403, "无权注销该账户", null);
        closed.add(accounts.remove(id));
        tokens.values().removeIf(id::equals);
        JsonObject data = new JsonObject();
        data.addProperty("code", 200);
        data.addProperty("msg", "del msg success");
        return answer(200, "注销成功", data);
    }

    private JsonObject customers(JsonObject in) {
        JsonArray list = new JsonArray();
        for (JsonElement patient : patients) {
            if (str(patient.getAsJsonObject(), "owner").equals(str(in, "patient_id"))) list.add(patient);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", list.size());
        data.add("list", list);
        return answer(200, "", data);
    }

    /** Stores a case: body is base64 of gzipped JSON; the patient must be the collector's. */
    private JsonObject upload(JsonObject in) {
        JsonObject account = null;
        for (JsonObject candidate : accounts.values()) {
            if (!str(in, "collector").isEmpty() && str(candidate, "uname").equals(str(in, "collector"))) account = candidate;
        }
        if (account == null) return answer(401, "采集人不存在", null);
        JsonObject patient = null;
        for (JsonElement candidate : patients) {
            JsonObject p = candidate.getAsJsonObject();
            if (str(p, "id").equals(str(in, "customer_id")) && str(p, "owner").equals(str(account, "id"))) patient = p;
        }
        if (patient == null) return answer(404, "就诊人不存在", null);
        String body;
        try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str(in, "body"))))) {
            body = new String(readAll(gz), StandardCharsets.UTF_8);
            JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            return answer(400, "数据格式错误", null);
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("id", String.valueOf(cases.size() + 1));
        stored.addProperty("customerId", str(in, "customer_id"));
        stored.addProperty("collector", str(in, "collector"));
        stored.addProperty("user", str(account, "id"));
        stored.addProperty("dataType", str(in, "case_type"));
        stored.addProperty("typeId", str(in, "device_type"));
        stored.addProperty("deviceCode", str(in, "device_code"));
        stored.addProperty("deviceId", str(in, "device_name"));
        stored.addProperty("version", str(in, "body_version"));
        stored.addProperty("dataLength", String.valueOf(body.length()));
        stored.addProperty("collectTime", str(in, "collect_time"));
        stored.addProperty("uploadTime", str(in, "upload_time"));
        stored.addProperty("dataSource", str(in, "data_source"));
        stored.addProperty("status", "1");
        stored.addProperty("contentData", body);
        cases.add(stored);
        log("case " + str(stored, "id") + " stored for patient " + str(patient, "id") + " " + str(patient, "name")
                + ", case_type " + str(in, "case_type") + ", device " + str(in, "device_name") + " " + str(in, "device_code")
                + ": " + body);
        JsonObject data = new JsonObject();
        data.addProperty("code", "200");
        data.addProperty("msg", "上传数据成功");
        data.add("medDeviceAlldata", stored);
        return answer(200, "上传数据成功", data);
    }

    /** Applies an edit to a medicine of the account that the credentials name. */
    private JsonObject editMedicine(JsonObject in) {
        String id = tokens.get(str(in, "oauth_token"));
        if (id == null || !id.equals(str(in, "oauth_token_secret"))) return answer(401, "登录已失效，请重新登录", null);
        JsonObject medicine = medicines.get(str(in, "id"));
        if (medicine == null || !id.equals(str(medicine, "uid"))) return answer(404, "没有这种用药", null);
        for (String key : new String[]{"medicine_name", "take_time", "take_dosage", "label_id", "unit"}) {
            if (str(in, key).trim().isEmpty()) return answer(400, "请完善用药信息", null);
        }
        if (!str(in, "take_time").matches("([01]?\\d|2[0-3]):[0-5]\\d")) return answer(400, "服用时间格式不正确", null);
        for (String key : new String[]{"medicine_name", "take_time", "take_dosage", "label_id", "unit"}) {
            medicine.addProperty(key, str(in, key));
        }
        return answer(200, "修改成功", medicine);
    }

    /** The server's record: accounts, closed accounts, patients, medicines, cases and SMS sent. */
    private JsonObject record() {
        JsonObject data = new JsonObject();
        data.add("accounts", GSON.toJsonTree(accounts.values()));
        data.add("closed", closed);
        data.add("patients", patients);
        data.add("medicines", GSON.toJsonTree(medicines.values()));
        data.add("cases", cases);
        data.add("sms", sms);
        return answer(200, "", data);
    }

    // ---- helpers ----

    private JsonObject signIn(JsonObject account) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, str(account, "id"));
        JsonObject user = account.deepCopy();
        user.remove("pwd");
        user.addProperty("status", "1");
        user.addProperty("utype", "2");
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("uid", str(account, "id"));
        data.addProperty("expire", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
        data.add("user", user);
        log("signed in " + str(account, "uname") + " (id " + str(account, "id") + ")");
        return answer(200, "登录成功", data);
    }

    private JsonObject register(String mobile, String wxId, String uname) {
        JsonObject account = new JsonObject();
        account.addProperty("id", String.valueOf(nextId++));
        account.addProperty("uname", uname);
        account.addProperty("mobile", mobile);
        account.addProperty("pwd", "");
        if (wxId != null) account.addProperty("wxId", wxId);
        accounts.put(str(account, "id"), account);
        log("registered " + uname + " (id " + str(account, "id") + ")");
        return account;
    }

    private JsonObject byMobile(String mobile) {
        for (JsonObject account : accounts.values()) {
            if (!mobile.isEmpty() && mobile.equals(str(account, "mobile"))) return account;
        }
        return null;
    }

    private static JsonObject answer(int code, String msg, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null) out.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return out;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A JSON body, or a form body (the medicine calls post forms). */
    private static JsonObject parse(String body) throws IOException {
        if (body.trim().startsWith("{")) return JsonParser.parseString(body).getAsJsonObject();
        JsonObject form = new JsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
