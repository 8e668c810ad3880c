package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in of the app's backend, which can't be had here: one JDK HttpServer that answers by the
 * request's Host (absolute URIs through a proxy, or the Host header). State lives in memory; the starting
 * data is read from the folder {@link #dir} (stubs/server): channels.txt, apps.txt, apk/, h5/.
 * The app reaches it as its HTTP proxy: the JVM's http.proxyHost/http.proxyPort, or a device's Wi-Fi proxy
 * set to this machine and the port given to main (java stubserver.StubServer 8080).
 *
 * Answers (token = a login_token handed out here; a request that needs one and lacks it gets 401):
 *   GET  api.app.example/wap/user/token?uuid=          {"data":{"user":{"login_token":"tk…"}}}, one per uuid
 *   GET  api.app.example/wap/home/init?app_id=&token=   {"data":{"channel_list":[{"channel_id","channel_name"}]}}
 *   POST api.app.example/wap/docs/show?doc_id=&token=   {"data":{"doc":{"zan_num","fav_num","read_num","comment_num"},
 *                                                        "zan_info":{"doc_<id>":0|1},"fav_info":{"doc_<id>":0|1}}}
 *   POST api.comics.example/wap/chapter/show?chapter_id=&token=   the same with "chapter" and "chapter_<id>"
 *   POST api.service.example/wap/comment/send?token=    object_id, object_type (doc|chapter), content
 *   POST api.service.example/wap/comment/reply?token=   comment_id, content
 *                                                       both {"code":0|1,"message":"…"}; empty content: code 1
 *   POST api.service.example/wap/user/avatar?token=     image_bin (base64), image_ext; the body is the image's URL
 *   POST api.service.example/wap/stats/<kind>?token=    GetAdd's records: device, click, picshow, event,
 *                                                       event_update, user_update; {"code":0,"message":"ok",…}
 *   GET  api.service.example/wap/apps/list?app_id=&token=  {"data":{"app_list":[{"adv_id","id","flag","name",
 *                                                       "download_url","pic_url","prompt","prompt_url","size"}]}}
 *   GET  api.service.example/apk/<file>.apk | .png      the APK (Content-Length, Range -> 206) | its icon
 *   GET  h5.service.example/project.zip                 the files of h5/ zipped under project/
 *
 * State that tests read or set (thread-safe):
 *   tokens          uuid -> login token
 *   records         one map per GetAdd call, in order: "kind" (device, click, picshow, event, event_update,
 *                   user_update, apps) plus every field sent (imei, appid, flag, buttonid, title, during, type, token…);
 *                   records(kind) picks one kind
 *   requests        "METHOD host path?query" of every request, in order; count(text) counts those containing text
 *   comments        "doc/5: content" of every accepted comment ("reply/<comment_id>: content" for replies)
 *   zans, favs      "<token> doc_5" / "<token> chapter_5": what a user has liked / collected (tests may add)
 *   avatars         token -> the stored avatar bytes
 *   refuseChannels  when true, home/init answers 503 (the app then falls back to its saved channel list)
 *   pace            milliseconds to wait before each 64 KB of a generated file (the big app), so that it downloads slowly
 */
public class StubServer {
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> comments = new CopyOnWriteArrayList<>();
    public final Set<String> zans = Collections.synchronizedSet(new HashSet<String>());
    public final Set<String> favs = Collections.synchronizedSet(new HashSet<String>());
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    public volatile boolean refuseChannels;
    public volatile int pace;

    /** the folder of the starting data (system property stubserver.dir, default stubs/server) */
    public final File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));

    private final HttpServer http;
    private final Map<String, Integer> reads = new ConcurrentHashMap<>();

    /** Starts on the loopback address; port 0 takes a free one (see {@link #port()}). */
    public StubServer(int port) throws IOException {
        this(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private StubServer(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServer(new InetSocketAddress(port));
        System.out.println("backend stand-in listening on port " + port + ": set it as the HTTP proxy of the app's JVM or device");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            }
            host = host.replaceFirst(":\\d+$", "");
            String path = uri.getRawPath();
            Map<String, String> q = parse(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            requests.add(ex.getRequestMethod() + " " + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            route(ex, host, path, q);
        } catch (RuntimeException e) {
            send(ex, 500, "{\"message\":" + json(e.toString()) + "}");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
        String token = q.get("token");
        boolean known = token != null && tokens.containsValue(token);
        String api = host + path;
        if (api.equals("api.app.example/wap/user/token")) {
            String uuid = q.get("uuid");
            if (uuid == null || uuid.isEmpty()) {
                send(ex, 400, "{\"message\":\"缺少uuid\"}");
                return;
            }
            String t = tokens.computeIfAbsent(uuid, u -> "tk" + (tokens.size() + 1) + "x" + Integer.toHexString(u.hashCode()));
            send(ex, 200, "{\"data\":{\"user\":{\"login_token\":\"" + t + "\"}}}");
        } else if (!known && (api.startsWith("api.app.example/") || api.startsWith("api.comics.example/")
                || api.startsWith("api.service.example/wap/comment/") || api.equals("api.service.example/wap/user/avatar"))) {
            send(ex, 401, "{\"message\":\"token无效\"}");
        } else if (api.equals("api.app.example/wap/home/init")) {
            if (refuseChannels) {
                send(ex, 503, "{\"message\":\"服务暂停\"}");
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines("channels.txt")) {
                String[] f = line.split("\\|");
                sb.append(sb.length() == 0 ? "" : ",").append("{\"channel_id\":").append(json(f[0]))
                        .append(",\"channel_name\":").append(json(f[1])).append("}");
            }
            send(ex, 200, "{\"data\":{\"channel_list\":[" + sb + "]}}");
        } else if (api.equals("api.app.example/wap/docs/show")) {
            send(ex, 200, show("doc", q.get("doc_id"), token));
        } else if (api.equals("api.comics.example/wap/chapter/show")) {
            send(ex, 200, show("chapter", q.get("chapter_id"), token));
        } else if (api.equals("api.service.example/wap/comment/send") || api.equals("api.service.example/wap/comment/reply")) {
            boolean reply = path.endsWith("reply");
            String content = q.get("content");
            String target = reply ? "reply/" + q.get("comment_id") : q.get("object_type") + "/" + q.get("object_id");
            if (content == null || content.trim().isEmpty() || target.contains("null")) {
                send(ex, 200, "{\"code\":1,\"message\":\"" + (reply ? "回复" : "评论") + "内容不能为空\"}");
                return;
            }
            comments.add(target + ": " + content);
            send(ex, 200, "{\"code\":0,\"message\":\"" + (reply ? "回复" : "评论") + "成功\",\"data\":{\"comment_id\":" + comments.size() + "}}");
        } else if (api.equals("api.service.example/wap/user/avatar")) {
            String ext = q.get("image_ext");
            if (q.get("image_bin") == null || ext == null) {
                send(ex, 400, "{\"message\":\"缺少图片\"}");
                return;
            }
            avatars.put(token, Base64.getMimeDecoder().decode(q.get("image_bin")));
            send(ex, 200, "http://api.service.example/avatar/" + token + "." + ext);
        } else if (api.startsWith("api.service.example/avatar/") && avatars.containsKey(name(path))) {
            sendBytes(ex, avatars.get(name(path)), "image/jpeg");
        } else if (api.startsWith("api.service.example/wap/stats/")) {
            record(path.substring("/wap/stats/".length()), q);
            send(ex, 200, "{\"code\":0,\"message\":\"ok\",\"data\":{\"count\":" + records.size() + "}}");
        } else if (api.equals("api.service.example/wap/apps/list")) {
            record("apps", q);
            send(ex, 200, "{\"data\":{\"app_list\":[" + apps() + "]}}");
        } else if (api.startsWith("api.service.example/apk/")) {
            apk(ex, path.substring("/apk/".length()));
        } else if (api.equals("h5.service.example/project.zip")) {
            sendBytes(ex, zipH5(), "application/zip");
        } else {
            send(ex, 404, "{\"message\":\"无此接口\"}");
        }
    }

    /** counts how many requests so far contain the given text (for example "project.zip") */
    public int count(String part) {
        int n = 0;
        for (String r : requests) {
            if (r.contains(part)) n++;
        }
        return n;
    }

    /** the records of one kind, in order */
    public List<Map<String, String>> records(String kind) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (kind.equals(r.get("kind"))) out.add(r);
        }
        return out;
    }

    private void record(String kind, Map<String, String> q) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("kind", kind);
        r.putAll(q);
        records.add(Collections.unmodifiableMap(r));
    }

    // 文章/漫画的计数：阅读数按请求累计，评论数取自已收到的评论，赞和收藏按用户
    private String show(String type, String id, String token) {
        String key = type + "_" + id;
        int read = reads.merge(key, 1, Integer::sum);
        int comment = 0;
        for (String c : comments) {
            if (c.startsWith(type + "/" + id + ": ")) comment++;
        }
        return "{\"data\":{\"" + type + "\":{\"zan_num\":\"" + users(zans, key) + "\",\"fav_num\":\"" + users(favs, key)
                + "\",\"read_num\":\"" + read + "\",\"comment_num\":\"" + comment + "\"},\"zan_info\":{\"" + key + "\":" + (zans.contains(token + " " + key) ? 1 : 0)
                + "},\"fav_info\":{\"" + key + "\":" + (favs.contains(token + " " + key) ? 1 : 0) + "}}}";
    }

    private static int users(Set<String> marks, String key) {
        int n = 0;
        synchronized (marks) {
            for (String m : marks) if (m.endsWith(" " + key)) n++;
        }
        return n;
    }

    private static String name(String path) {
        return path.replaceAll(".*/|\\.[^.]*$", "");
    }

    // 推荐应用：apps.txt 每行 adv_id|id|flag|name|file|bytes|prompt；bytes 为空时取 apk/ 下文件的大小
    private String apps() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line : lines("apps.txt")) {
            String[] f = line.split("\\|", -1);
            String base = "http://api.service.example/apk/" + f[4];
            sb.append(sb.length() == 0 ? "" : ",").append("{\"adv_id\":").append(json(f[0])).append(",\"id\":").append(json(f[1]))
                    .append(",\"flag\":").append(json(f[2])).append(",\"name\":").append(json(f[3]))
                    .append(",\"download_url\":").append(json(base)).append(",\"pic_url\":").append(json(base.replace(".apk", ".png")))
                    .append(",\"prompt\":").append(json(f[6])).append(",\"prompt_url\":").append(json("http://h5.app.example/app.html?id=" + f[1]))
                    .append(",\"size\":").append(f[5].isEmpty() ? new File(dir, "apk/" + f[4]).length() : Long.parseLong(f[5])).append("}");
        }
        return sb.toString();
    }

    private void apk(HttpExchange ex, String file) throws IOException {
        for (String line : lines("apps.txt")) {
            String[] f = line.split("\\|", -1);
            if (file.equals(f[4])) {
                if (f[5].isEmpty()) {
                    sendBytes(ex, Files.readAllBytes(new File(dir, "apk/" + file).toPath()), "application/vnd.android.package-archive");
                } else {
                    sendRange(ex, Long.parseLong(f[5]), null, "application/vnd.android.package-archive");
                }
                return;
            } else if (file.equals(f[4].replace(".apk", ".png"))) {
                // 图标按应用名生成一个纯色方块
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(new Color(f[3].hashCode() & 0xffffff));
                g.fillRect(0, 0, 48, 48);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                sendBytes(ex, out.toByteArray(), "image/png");
                return;
            }
        }
        send(ex, 404, "{\"message\":\"无此文件\"}");
    }

    // H5 包：stubs/server/h5 下的文件，放在 project/ 目录里打成 zip
    private byte[] zipH5() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = new File(dir, "h5").listFiles();
            Arrays.sort(files);
            for (File f : files) {
                zip.putNextEntry(new ZipEntry("project/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
        sendRange(ex, data.length, data, type);
    }

    // 带 Content-Length 与 Range（206）的文件应答；data 为 null 时按位置生成字节
    private void sendRange(HttpExchange ex, long length, byte[] data, String type) throws IOException {
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m != null && m.matches()) {
            from = m.group(1).isEmpty() ? length - Long.parseLong(m.group(2)) : Long.parseLong(m.group(1));
            if (!m.group(1).isEmpty() && !m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from < 0 || from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        OutputStream out = ex.getResponseBody();
        if (data != null) {
            out.write(data, (int) from, (int) (to - from + 1));
            return;
        }
        byte[] buf = new byte[64 * 1024];
        for (long pos = from; pos <= to; ) {
            int n = (int) Math.min(buf.length, to - pos + 1);
            try {
                Thread.sleep(pace);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            for (int i = 0; i < n; i++) buf[i] = (byte) ((pos + i) * 31 + 7);
            out.write(buf, 0, n);
            pos += n;
        }
    }

    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.trim());
        }
        return out;
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null) return m;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
    }
}
