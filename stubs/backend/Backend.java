// Stands in for the app's REST backend (http://host/api3/...), which cannot be had: JDK HttpServer + Gson, data from backend/content.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * HTTP side: /api3/... (JSON, see {@link Api}), /img/NAME.png (generated PNG, NAME may end in -WxH),
 * /audio/NAME.mp3 (one second of silence as WAV), /html/NAME (small HTML page).
 * "127.0.0.1:8765" in served text is rewritten to this server's host:port.
 */
public class Backend {

    static final String PLACEHOLDER_HOST = "127.0.0.1:8765";
    private static final Pattern SIZE = Pattern.compile(".*-(\\d+)x(\\d+)$");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Api api = new Api();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private Backend(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static Backend start(int port) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            Backend backend = new Backend(server, executor);
            server.createContext("/", backend::handle);
            server.setExecutor(executor);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in serving " + backend.getApiUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public String getApiUrl() {
        return getBaseUrl() + "api3/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live, mutable content (as in content.json, placeholder host not rewritten); changes are served at once. */
    public JsonObject data() {
        return api.data();
    }

    /** Reloads content.json and forgets every write (devices, members, likes, comments, redemptions) and the request log. */
    public void reset() {
        api.reset();
        requests.clear();
    }

    /** Device id -> push token, as stored by device/register. */
    public Map<String, String> deviceTokens() {
        return api.deviceTokens();
    }

    /** "METHOD /path" of every request received since start/reset. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Adds the GRIDMENU tab (id 22) to the Init; autoOpenUniqueId = unique_id of the tab to open at start, or null for the grid. */
    public void useGridMenu(String autoOpenUniqueId) {
        synchronized (api) {
            JsonObject grid = data().getAsJsonObject("gridmenu_tab").deepCopy();
            grid.addProperty("autoopen.enabled", autoOpenUniqueId == null ? "0" : "1");
            grid.addProperty("autoopen.tab.unique_id", autoOpenUniqueId == null ? "" : autoOpenUniqueId);
            keepTabs((String[]) null);
            data().getAsJsonObject("init").getAsJsonArray("tabs").add(grid);
        }
    }

    /** Keeps only the Init tabs with these ids (e.g. "1", "14"); null keeps all but a grid-menu tab. */
    public void keepTabs(String... tabIds) {
        synchronized (api) {
            JsonArray tabs = data().getAsJsonObject("init").getAsJsonArray("tabs");
            List<String> keep = tabIds == null ? null : Arrays.asList(tabIds);
            for (int i = tabs.size() - 1; i >= 0; i--) {
                String id = tabs.get(i).getAsJsonObject().get("id").getAsString();
                if (keep == null ? "22".equals(id) : !keep.contains(id)) {
                    tabs.remove(i);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            requests.add(method + " " + path);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/api3/")) {
                Api.Reply reply = api.handle(path.substring("/api3/".length()), body);
                send(exchange, reply.code, reply.contentType, rewrite(reply.body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(name));
            } else if (path.startsWith("/audio/")) {
                send(exchange, 200, "audio/x-wav", silentWav());
            } else if (path.startsWith("/html/")) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                        + name + "</h1><p>Page served by the backend stand-in.</p></body></html>";
                send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, Api.JSON, Api.error(404, "unknown path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, Api.JSON, Api.error(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private String rewrite(String text) {
        return text.replace(PLACEHOLDER_HOST, "127.0.0.1:" + getPort());
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private byte[] image(String fileName) {
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        return images.computeIfAbsent(name, key -> {
            Matcher m = SIZE.matcher(key);
            int width = m.matches() ? Integer.parseInt(m.group(1)) : 64;
            int height = m.matches() ? Integer.parseInt(m.group(2)) : 64;
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(((key.hashCode() * 0x9E3779B9) >>> 24) / 255f, 0.25f, 0.9f);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static byte[] silentWav() {
        int rate = 8000;
        byte[] wav = new byte[44 + rate];
        putAscii(wav, 0, "RIFF");
        putInt(wav, 4, 36 + rate, 4);
        putAscii(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16, 4);
        putInt(wav, 20, 1, 2);       // PCM
        putInt(wav, 22, 1, 2);       // mono
        putInt(wav, 24, rate, 4);
        putInt(wav, 28, rate, 4);    // byte rate
        putInt(wav, 32, 1, 2);       // block align
        putInt(wav, 34, 8, 2);       // bits per sample
        putAscii(wav, 36, "data");
        putInt(wav, 40, rate, 4);
        Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    private static void putAscii(byte[] target, int offset, String text) {
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, target, offset, text.length());
    }

    private static void putInt(byte[] target, int offset, int value, int size) {
        for (int i = 0; i < size; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
