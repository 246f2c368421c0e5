/*
 * Stand-in for the app's backend. The real service can't be had here, so this small in-memory HTTP
 * server answers the requests the app sends, with the data loaded at start from seed.json and the
 * placeholder images under files/ (both beside this class on the class path).
 */
package com.cylaza.yidinguser.stubs;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The app's API on 127.0.0.1, holding its data in memory (JDK HttpServer + Gson).
 *
 * <p>Use: {@code ApiServer server = ApiServer.start(0)} (0 = a free port), point the app at
 * {@link #getBaseUrl()}, {@link #stop()} when done. Alone: {@code main} with a port (default 8080)
 * prints the base URL.
 *
 * <p>JSON keys are PascalCase and dates {@code yyyy-MM-dd'T'HH:mm:ss}; pages hold 10 items, newest
 * (PostDate) first. Images are served under /Uploads/, /Avatars/User/, /Avatars/Expert/ and /Ads/
 * (ads as {@code <ImagePath>@1x.png}, {@code @2x}, {@code @3x}); uploads are kept in memory.
 * Account/User, ChangePassword, upload, uploadAvatar, CanThread, Thread, EditThread, DeleteThread,
 * UserThreads, Review and ReviewThread need {@code Authorization: Bearer <token>} from POST /token.
 *
 * <p>Rules: user names 4-20 characters, passwords 6-20; SMS and recovery codes are 6 digits, valid
 * 10 minutes and once, printed to standard output and readable with {@link #lastCode(String)}. A
 * question costs {@link #PUBLIC_COST} points when public, {@link #PRIVATE_COST} when private; new
 * users start with 0 points.
 *
 * <p>Seed (seed.json): the demo account {@link #DEMO_USER_NAME} / {@link #DEMO_PASSWORD}, phone
 * {@link #DEMO_PHONE}, Point 100, Money 58.5, with one question in each status: ids
 * 20000000-0000-0000-0000-00000000000N for N = 1 (status 0), 2 (-1, with Reason), 3 (-2), 4 (10),
 * 5 (20), 6 (42, public), 7 (42, private), 8 (50, reviewed). Five other users (wanglei, chenjing,
 * zhaoqiang, liuyang, sunli; password = name + "123") with 14 public answered questions
 * 21000000-0000-0000-0000-0000000000NN (N = 01..14): the home feed has 16 (two pages). 14 experts
 * 30000000-0000-0000-0000-0000000000NN; articles 10000000-0000-0000-0000-00000000000N for N = 0
 * ({@link #AGREEMENT_ID}) to 3; three ads ad1..ad3 opening articles 1..3.
 *
 * <p>For tests: {@link #getUser}, {@link #getUserByPhone}, {@link #getThread}, {@link #getThreads},
 * {@link #getReview}, {@link #getStoredFiles}, {@link #lastCode} and {@link #tokenFor} (signs a user
 * in without the login screen). They return the live records; fields are public.
 */
public final class ApiServer {

    public static final String DEMO_USER_NAME = "demo";
    public static final String DEMO_PASSWORD = "demo1234";
    public static final String DEMO_PHONE = "13800138000";
    public static final String AGREEMENT_ID = "10000000-0000-0000-0000-000000000000";
    public static final int PUBLIC_COST = 10;
    public static final int PRIVATE_COST = 20;

    static final int PAGE_SIZE = 10;
    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    static final String RESOURCES = "/com/cylaza/yidinguser/stubs/";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String[] FOLDERS = {"Uploads", "Avatars/User", "Avatars/Expert", "Ads"};

    public static class User {
        public String userName, password, phoneNumber, name, sex, email, address, avatar;
        public double point, money;
    }

    public static class Expert {
        public String id, name, skillText, brief, avatar, experience;
        public double value1, value2, value3, replyRate;
        public int vote;
        public Date createdOn;
    }

    public static class Advertisement {
        public String imagePath, targetType, targetId, targetAddress;
    }

    public static class Article {
        public String id, title, content;
    }

    public static class Attachment {
        public String id, fileName, fileType, filePath;
        public long fileSize;
        public int tag;
    }

    public static class Thread {
        public String id, content, imageList, userName, userAvatar, statusName, reason;
        public String processedExpertId, processedExpertName, processedExpertAvatar;
        public String replyName, replyAge, replyValue, replyResult;
        public Date postDate, modifiedOn, replyDate;
        public long number;
        public int status, categoryId, attachmentsNumber;
        public boolean isPublic;
        public List<Attachment> threadAttachments = new ArrayList<>();
    }

    public static class Review {
        public String threadId, expertId, content;
        public Date reviewDate;
        public float value1, value2, value3;
    }

    static class FileInfo {
        String fileName, fileType, filePath;
        long fileSize;
    }

    static class Seed {
        List<User> users;
        List<Expert> experts;
        List<Advertisement> advertisements;
        List<Article> articles;
        List<Thread> threads;
        List<Review> reviews;
    }

    static class Code {
        String value, purpose;
        long expires;
        boolean used;
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .disableHtmlEscaping()
            .create();
    private final Random random = new Random();
    private Seed data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Map<String, byte[]>> stored = new HashMap<>();
    private HttpServer http;

    private ApiServer() {
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getBaseUrl());
    }

    /** Loads the seed and serves it on 127.0.0.1 at port (0 = a free one). */
    public static ApiServer start(int port) {
        ApiServer server = new ApiServer();
        try {
            server.load();
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to phone (registration or recovery), or null. */
    public synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.value;
    }

    public synchronized User getUser(String userName) {
        for (User user : data.users) {
            if (user.userName.equals(userName)) return user;
        }
        return null;
    }

    public synchronized User getUserByPhone(String phone) {
        for (User user : data.users) {
            if (phone != null && phone.equals(user.phoneNumber)) return user;
        }
        return null;
    }

    public synchronized Thread getThread(String id) {
        for (Thread thread : data.threads) {
            if (thread.id.equals(id)) return thread;
        }
        return null;
    }

    /** The user's questions, newest first. */
    public synchronized List<Thread> getThreads(String userName) {
        List<Thread> list = new ArrayList<>();
        for (Thread thread : newestFirst(data.threads)) {
            if (thread.userName.equals(userName)) list.add(thread);
        }
        return list;
    }

    public synchronized Review getReview(String threadId) {
        for (Review review : data.reviews) {
            if (review.threadId.equals(threadId)) return review;
        }
        return null;
    }

    /** Names of the files stored since start in folder "Uploads" or "Avatars/User", in order. */
    public synchronized List<String> getStoredFiles(String folder) {
        Map<String, byte[]> files = stored.get(folder);
        return files == null ? new ArrayList<String>() : new ArrayList<>(files.keySet());
    }

    /** Signs userName in as POST /token would and returns the access token. */
    public synchronized String tokenFor(String userName) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userName);
        return token;
    }

    private void load() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(RESOURCES + "seed.json");
        try {
            data = gson.fromJson(new InputStreamReader(in, UTF8), Seed.class);
        } finally {
            in.close();
        }
        for (Thread thread : data.threads) {
            List<Attachment> attachments = new ArrayList<>();
            String[] names = thread.imageList.split(",");
            for (int i = 0; i < names.length; i++) {
                Attachment attachment = new Attachment();
                attachment.fileName = names[i];
                attachment.tag = 8001 + i;
                byte[] bytes = file("Uploads", names[i]);
                attachment.fileSize = bytes == null ? 0 : bytes.length;
                attachments.add(attachment);
            }
            setAttachments(thread, attachments);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = message(500, "服务器内部错误。");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(HttpExchange exchange, byte[] body) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String lower = path.toLowerCase(Locale.ROOT);
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(new String(body, UTF8)));
        }

        if (method.equals("GET")) {
            for (String folder : FOLDERS) {
                String prefix = "/" + folder.toLowerCase(Locale.ROOT) + "/";
                if (lower.startsWith(prefix)) {
                    String name = path.substring(prefix.length());
                    byte[] bytes = file(folder, name);
                    return bytes == null ? message(404, "文件不存在。") : new Reply(200, mimeType(name), bytes);
                }
            }
            if (lower.equals("/api/account/getsmscode")) return sendCode(params.get("phoneNumber"), "register");
            if (lower.equals("/api/account/getrecoverycode")) return sendCode(params.get("phoneNumber"), "recovery");
            if (lower.equals("/api/advertisements")) return json(200, data.advertisements);
            if (lower.startsWith("/api/article/")) return article(path.substring(13));
            if (lower.startsWith("/api/threads/")) return publicThreads(path.substring(13));
        }
        if (method.equals("POST")) {
            if (lower.equals("/token")) return token(params);
            if (lower.equals("/api/account/register")) return register(params);
            if (lower.equals("/api/account/updatepassword")) return updatePassword(jsonBody(body));
            if (lower.equals("/api/searchexperts")) return searchExperts(jsonBody(body));
        }

        User user = authUser(exchange.getRequestHeaders().getFirst("Authorization"));
        boolean known = lower.equals("/api/account/user") || lower.equals("/api/account/changepassword")
                || lower.equals("/api/upload") || lower.equals("/api/uploadavatar")
                || lower.equals("/api/canthread") || lower.equals("/api/thread") || lower.startsWith("/api/thread/")
                || lower.startsWith("/api/editthread/") || lower.startsWith("/api/deletethread/")
                || lower.equals("/api/userthreads") || lower.startsWith("/api/review/")
                || lower.equals("/api/reviewthread");
        if (!known) return message(404, "找不到与请求 URI 匹配的 HTTP 资源。");
        if (user == null) return message(401, "已拒绝为此请求授权。");

        if (method.equals("GET")) {
            if (lower.equals("/api/account/user")) return json(200, userJson(user));
            if (lower.startsWith("/api/thread/")) {
                Thread thread = ownThread(user, path.substring(12));
                return thread == null ? message(404, "问题不存在。") : json(200, fresh(thread));
            }
            if (lower.startsWith("/api/review/")) return review(user, path.substring(12));
        }
        if (method.equals("POST")) {
            if (lower.equals("/api/account/user")) return updateUser(user, params.get("Type"), params.get("Value"));
            if (lower.equals("/api/account/changepassword")) return changePassword(user, params);
            if (lower.equals("/api/upload")) return upload("Uploads", contentType, body);
            if (lower.equals("/api/uploadavatar")) return upload("Avatars/User", contentType, body);
            if (lower.equals("/api/canthread")) {
                return new Reply(200, "application/json; charset=utf-8",
                        String.valueOf(user.point >= cost(!"false".equals(params.get("isPublic")))).getBytes(UTF8));
            }
            if (lower.equals("/api/thread")) return postThread(user, jsonBody(body));
            if (lower.startsWith("/api/editthread/")) return editThread(user, path.substring(16));
            if (lower.startsWith("/api/deletethread/")) return deleteThread(user, path.substring(18));
            if (lower.equals("/api/userthreads")) return userThreads(user, jsonBody(body));
            if (lower.equals("/api/reviewthread")) return reviewThread(user, params);
        }
        if (method.equals("PUT") && lower.equals("/api/thread")) return putThread(user, jsonBody(body));
        return message(405, "请求的资源不支持该 HTTP 方法。");
    }

    // ---- account

    private Reply token(Map<String, String> params) {
        if (!"password".equals(params.get("grant_type"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "unsupported_grant_type");
            return json(400, error);
        }
        User user = getUser(params.get("username"));
        if (user == null || !user.password.equals(params.get("password"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "用户名或密码不正确。");
            return json(400, error);
        }
        JsonObject result = new JsonObject();
        result.addProperty("access_token", tokenFor(user.userName));
        result.addProperty("token_type", "bearer");
        result.addProperty("userName", user.userName);
        return json(200, result);
    }

    private User authUser(String header) {
        if (header == null || !header.toLowerCase(Locale.ROOT).startsWith("bearer ")) return null;
        String name = tokens.get(header.substring(7).trim());
        return name == null ? null : getUser(name);
    }

    private Reply sendCode(String phone, String purpose) {
        if (phone == null || !phone.matches("[1][3-8]\\d{9}")) return smsResult(true, "请输入正确的手机号！");
        boolean registered = getUserByPhone(phone) != null;
        if (purpose.equals("register") && registered) return smsResult(true, "该手机号已注册。");
        if (purpose.equals("recovery") && !registered) return smsResult(true, "该手机号未注册。");
        Code code = new Code();
        code.value = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        code.purpose = purpose;
        code.expires = System.currentTimeMillis() + CODE_LIFETIME;
        codes.put(phone, code);
        System.out.println("[ApiServer] 验证码 " + phone + ": " + code.value);
        return smsResult(false, "验证码已发送，请注意查收。");
    }

    /** Checks a code and uses it up when right. */
    private boolean takeCode(String phone, String purpose, String value) {
        Code code = phone == null ? null : codes.get(phone);
        if (code == null || code.used || !code.purpose.equals(purpose) || !code.value.equals(value)
                || System.currentTimeMillis() > code.expires) {
            return false;
        }
        code.used = true;
        return true;
    }

    private Reply register(Map<String, String> params) {
        String userName = params.get("UserName");
        String password = params.get("Password");
        String phone = params.get("PhoneNumber");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (phone != null && getUserByPhone(phone) != null) addError(errors, "", "该手机号已注册。");
        if (userName == null || userName.length() < 4 || userName.length() > 20) {
            addError(errors, "model.UserName", "用户名长度须为4至20个字符。");
        } else if (getUser(userName) != null) {
            addError(errors, "model.UserName", "用户名 " + userName + " 已被使用。");
        }
        if (!validPassword(password)) addError(errors, "model.Password", "密码长度须为6至20个字符。");
        if (errors.isEmpty() && !takeCode(phone, "register", params.get("Code"))) {
            addError(errors, "", "验证码错误或已过期。");
        }
        if (!errors.isEmpty()) return modelState(errors);
        User user = new User();
        user.userName = userName;
        user.password = password;
        user.phoneNumber = phone;
        data.users.add(user);
        return empty();
    }

    private Reply updatePassword(JsonObject body) {
        String phone = str(body, "PhoneNumber");
        String password = str(body, "Password");
        User user = getUserByPhone(phone);
        if (user == null) return smsResult(true, "该手机号未注册。");
        if (!validPassword(password)) return smsResult(true, "密码长度须为6至20个字符。");
        if (!takeCode(phone, "recovery", str(body, "RecoveryCode"))) return smsResult(true, "验证码错误或已过期。");
        user.password = password;
        return smsResult(false, "密码修改成功。");
    }

    private Reply changePassword(User user, Map<String, String> params) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (!user.password.equals(params.get("oldPassword"))) addError(errors, "", "原密码不正确。");
        if (!validPassword(params.get("newPassword"))) {
            addError(errors, "model.NewPassword", "密码长度须为6至20个字符。");
        }
        if (!errors.isEmpty()) return modelState(errors);
        user.password = params.get("newPassword");
        return empty();
    }

    private Reply updateUser(User user, String type, String value) {
        if (type == null) return message(400, "请求无效。");
        switch (type) {
            case "name": user.name = value; break;
            case "sex": user.sex = value; break;
            case "email": user.email = value; break;
            case "address": user.address = value; break;
            case "avatar": user.avatar = value; break;
            case "phoneNumber":
                User owner = getUserByPhone(value);
                if (owner != null && owner != user) return message(400, "该手机号已被其他账号使用。");
                user.phoneNumber = value;
                break;
            default:
                return message(400, "不支持修改该项信息。");
        }
        return empty();
    }

    private JsonObject userJson(User user) {
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        json.remove("Password");
        return json;
    }

    // ---- files

    private Reply upload(String folder, String contentType, byte[] body) {
        List<FileInfo> infos = new ArrayList<>();
        for (Object[] part : parseMultipart(contentType, body)) {
            byte[] bytes = (byte[]) part[1];
            String name = UUID.randomUUID().toString().replace("-", "") + extension(bytes, (String) part[0]);
            Map<String, byte[]> files = stored.get(folder);
            if (files == null) stored.put(folder, files = new LinkedHashMap<>());
            files.put(name, bytes);
            FileInfo info = new FileInfo();
            info.fileName = name;
            info.fileType = mimeType(name);
            info.fileSize = bytes.length;
            info.filePath = "/" + folder + "/" + name;
            infos.add(info);
        }
        if (infos.isEmpty()) return message(400, "请选择要上传的文件。");
        return json(200, infos);
    }

    /** A stored upload, else a seeded file from the class path, else null. */
    private byte[] file(String folder, String name) throws IOException {
        Map<String, byte[]> files = stored.get(folder);
        if (files != null && files.containsKey(name)) return files.get(name);
        if (!name.matches("[A-Za-z0-9_.@-]+") || name.startsWith(".")) return null;
        InputStream in = ApiServer.class.getResourceAsStream(RESOURCES + "files/" + folder + "/" + name);
        return in == null ? null : readAll(in);
    }

    /** Each file part of a multipart body as {file name, bytes}, in order. */
    static List<Object[]> parseMultipart(String contentType, byte[] body) {
        List<Object[]> parts = new ArrayList<>();
        String boundary = null;
        for (String param : (contentType == null ? "" : contentType).split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return parts;
        byte[] first = ("--" + boundary).getBytes(UTF8);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF8);
        byte[] blankLine = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return parts;
        int start = pos + first.length;
        while (start + 2 <= body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            int end = indexOf(body, delimiter, start);
            if (end < 0) break;
            int headersEnd = indexOf(body, blankLine, start);
            if (headersEnd >= 0 && headersEnd < end) {
                String headers = new String(body, start, headersEnd - start, UTF8);
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("filename=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(headers);
                if (m.find()) {
                    byte[] bytes = new byte[end - headersEnd - 4];
                    System.arraycopy(body, headersEnd + 4, bytes, 0, bytes.length);
                    parts.add(new Object[]{m.group(1), bytes});
                }
            }
            start = end + delimiter.length;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String extension(byte[] bytes, String fileName) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return ".png";
        }
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) return ".jpg";
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".bin";
    }

    static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    // ---- questions

    private static int cost(boolean isPublic) {
        return isPublic ? PUBLIC_COST : PRIVATE_COST;
    }

    private Reply postThread(User user, JsonObject body) {
        String content = str(body, "Content");
        List<Attachment> attachments = attachments(body);
        if (content == null || content.trim().isEmpty()) return result(true, "请输入您所需要咨询的内容！");
        if (attachments.isEmpty()) return result(true, "请上传图片！");
        boolean isPublic = !body.has("IsPublic") || body.get("IsPublic").getAsBoolean();
        if (user.point < cost(isPublic)) return result(true, "您的积分不足，请先充值！");
        Thread thread = new Thread();
        thread.id = UUID.randomUUID().toString();
        thread.userName = user.userName;
        thread.content = content;
        thread.isPublic = isPublic;
        thread.categoryId = body.has("CategoryId") ? body.get("CategoryId").getAsInt() : 1;
        long number = 0;
        for (Thread other : data.threads) number = Math.max(number, other.number);
        thread.number = number + 1;
        thread.postDate = thread.modifiedOn = new Date();
        setAttachments(thread, attachments);
        data.threads.add(thread);
        user.point -= cost(isPublic);
        return result(false, "提交成功，请耐心等待鉴定师回复。");
    }

    private Reply putThread(User user, JsonObject body) {
        Thread sent;
        try {
            // The body binds as a Thread, so its dates must be in the API's pattern.
            sent = gson.fromJson(body, Thread.class);
        } catch (JsonParseException e) {
            return message(400, "请求无效。");
        }
        Thread thread = ownThread(user, sent.id);
        if (thread == null) return message(404, "问题不存在。");
        if (thread.status >= 10) return result(true, "该问题已由鉴定师受理，不能修改。");
        String content = sent.content;
        List<Attachment> attachments = attachments(body);
        if (content == null || content.trim().isEmpty()) return result(true, "请输入您所需要咨询的内容！");
        if (attachments.isEmpty()) return result(true, "请上传图片！");
        thread.content = content;
        setAttachments(thread, attachments);
        thread.status = 0;
        thread.reason = null;
        thread.modifiedOn = new Date();
        return result(false, "提交成功，请耐心等待鉴定师回复。");
    }

    private Reply editThread(User user, String id) {
        Thread thread = ownThread(user, id);
        if (thread == null) return message(404, "问题不存在。");
        if (thread.status >= 10) return result(true, "该问题已由鉴定师受理，不能编辑。");
        thread.status = -2;
        thread.modifiedOn = new Date();
        return result(false, "请修改后重新提交。");
    }

    private Reply deleteThread(User user, String id) {
        Thread thread = ownThread(user, id);
        if (thread == null) return message(404, "问题不存在。");
        data.threads.remove(thread);
        Review review = getReview(id);
        if (review != null) data.reviews.remove(review);
        return empty();
    }

    private Reply userThreads(User user, JsonObject body) {
        String status = str(body, "Status");
        List<Thread> list = new ArrayList<>();
        for (Thread thread : getThreads(user.userName)) {
            boolean match = "-10".equals(status) ? thread.status <= 0 : String.valueOf(thread.status).equals(status);
            if (match) list.add(fresh(thread));
        }
        return json(200, page(list, str(body, "Index")));
    }

    private Reply publicThreads(String index) {
        List<Thread> list = new ArrayList<>();
        for (Thread thread : newestFirst(data.threads)) {
            if (thread.isPublic && (thread.status == 42 || thread.status == 50)) list.add(fresh(thread));
        }
        return json(200, page(list, index));
    }

    private Reply review(User user, String threadId) {
        Review review = ownThread(user, threadId) == null ? null : getReview(threadId);
        return review == null ? message(404, "评价不存在。") : json(200, review);
    }

    private Reply reviewThread(User user, Map<String, String> params) {
        Thread thread = ownThread(user, params.get("threadId"));
        if (thread == null) return message(404, "问题不存在。");
        if (thread.status != 42) return message(400, "该问题当前不能评价。");
        Review review = new Review();
        try {
            review.value1 = Float.parseFloat(params.get("value1"));
            review.value2 = Float.parseFloat(params.get("value2"));
            review.value3 = Float.parseFloat(params.get("value3"));
        } catch (RuntimeException e) {
            return message(400, "请为每一项评分。");
        }
        for (float value : new float[]{review.value1, review.value2, review.value3}) {
            if (value < 1 || value > 5) return message(400, "请为每一项评分。");
        }
        review.threadId = thread.id;
        review.expertId = params.containsKey("expertId") ? params.get("expertId") : thread.processedExpertId;
        review.content = params.get("content");
        review.reviewDate = new Date();
        data.reviews.add(review);
        thread.status = 50;
        thread.modifiedOn = review.reviewDate;
        return empty();
    }

    private Thread ownThread(User user, String id) {
        Thread thread = id == null ? null : getThread(id);
        return thread != null && thread.userName.equals(user.userName) ? thread : null;
    }

    private List<Attachment> attachments(JsonObject body) {
        List<Attachment> list = new ArrayList<>();
        if (body.has("ThreadAttachments") && body.get("ThreadAttachments").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("ThreadAttachments")) {
                Attachment attachment = gson.fromJson(element, Attachment.class);
                if (attachment.fileName != null && !attachment.fileName.isEmpty()) list.add(attachment);
            }
        }
        return list;
    }

    private static void setAttachments(Thread thread, List<Attachment> attachments) {
        StringBuilder names = new StringBuilder();
        for (Attachment attachment : attachments) {
            if (attachment.id == null) attachment.id = UUID.randomUUID().toString();
            attachment.filePath = "/Uploads/" + attachment.fileName;
            if (attachment.fileType == null) attachment.fileType = mimeType(attachment.fileName);
            names.append(names.length() == 0 ? "" : ",").append(attachment.fileName);
        }
        thread.threadAttachments = attachments;
        thread.attachmentsNumber = attachments.size();
        thread.imageList = names.toString();
    }

    /** Fills the fields that follow other records: status name, user avatar, expert. */
    private Thread fresh(Thread thread) {
        thread.statusName = statusName(thread.status);
        User user = getUser(thread.userName);
        if (user != null) thread.userAvatar = user.avatar;
        for (Expert expert : data.experts) {
            if (expert.id.equals(thread.processedExpertId)) {
                thread.processedExpertName = expert.name;
                thread.processedExpertAvatar = expert.avatar;
            }
        }
        return thread;
    }

    static String statusName(int status) {
        switch (status) {
            case 0: return "待审核";
            case -1: return "已退回";
            case -2: return "待提交";
            case 10: return "待鉴定";
            case 20: return "鉴定中";
            case 42: return "待评价";
            case 50: return "已完成";
            default: return "";
        }
    }

    private static List<Thread> newestFirst(List<Thread> threads) {
        List<Thread> list = new ArrayList<>(threads);
        Collections.sort(list, new Comparator<Thread>() {
            @Override
            public int compare(Thread a, Thread b) {
                return b.postDate.compareTo(a.postDate);
            }
        });
        return list;
    }

    private static <T> List<T> page(List<T> list, String index) {
        int page;
        try {
            page = Integer.parseInt(index);
        } catch (RuntimeException e) {
            page = -1;
        }
        if (page < 0 || page * PAGE_SIZE >= list.size()) return new ArrayList<>();
        return list.subList(page * PAGE_SIZE, Math.min(list.size(), (page + 1) * PAGE_SIZE));
    }

    // ---- experts and articles

    private Reply searchExperts(JsonObject body) {
        String key = str(body, "Key");
        List<Expert> list = new ArrayList<>();
        for (Expert expert : data.experts) {
            if (key == null || key.isEmpty() || expert.name.contains(key) || expert.skillText.contains(key)
                    || expert.brief.contains(key)) {
                list.add(expert);
            }
        }
        final boolean ascending = "true".equalsIgnoreCase(str(body, "Ascending"));
        Collections.sort(list, new Comparator<Expert>() {
            @Override
            public int compare(Expert a, Expert b) {
                return ascending ? a.createdOn.compareTo(b.createdOn) : b.createdOn.compareTo(a.createdOn);
            }
        });
        return json(200, page(list, str(body, "Index")));
    }

    private Reply article(String id) {
        for (Article article : data.articles) {
            if (article.id.equalsIgnoreCase(id)) {
                JsonObject json = new JsonObject();
                json.addProperty("Title", article.title);
                json.addProperty("Content", article.content);
                return json(200, json);
            }
        }
        return message(404, "文章不存在。");
    }

    // ---- helpers

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    private static void addError(Map<String, List<String>> errors, String key, String message) {
        if (!errors.containsKey(key)) errors.put(key, new ArrayList<String>());
        errors.get(key).add(message);
    }

    private Reply modelState(Map<String, List<String>> errors) {
        JsonObject json = new JsonObject();
        json.addProperty("Message", "请求无效。");
        json.add("ModelState", gson.toJsonTree(errors));
        return json(400, json);
    }

    private Reply smsResult(boolean hasError, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("HasError", hasError);
        json.addProperty("Message", message);
        return json(200, json);
    }

    private Reply result(boolean isError, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("IsError", isError);
        json.addProperty("Message", message);
        return json(200, json);
    }

    private Reply message(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("Message", message);
        return json(status, json);
    }

    private Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(value).getBytes(UTF8));
    }

    private static Reply empty() {
        return new Reply(200, "text/plain; charset=utf-8", new byte[0]);
    }

    /** The JSON body with each key's first letter upper-cased, or an empty object. */
    private static JsonObject jsonBody(byte[] body) {
        JsonObject result = new JsonObject();
        try {
            JsonElement element = JsonParser.parseString(new String(body, UTF8));
            if (element.isJsonObject()) return (JsonObject) pascal(element);
        } catch (RuntimeException e) {
            // not JSON: an empty object
        }
        return result;
    }

    private static JsonElement pascal(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) array.add(pascal(item));
            return array;
        }
        if (!element.isJsonObject()) return element;
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            key = key.isEmpty() ? key : Character.toUpperCase(key.charAt(0)) + key.substring(1);
            object.add(key, pascal(entry.getValue()));
        }
        return object;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
