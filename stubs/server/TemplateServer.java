/*
 * Stands in for the app's template server (the remote service behind field_t1 that lists poster
 * templates and backgrounds and serves their images, stickers and fonts), which can't be had here.
 * It speaks the app's protocol on 127.0.0.1: POST form requests, JSON answers encoded URL-safe
 * Base64 twice. Every key name comes from the app's shipped settings file, the catalogue and files
 * from stubs/server/data. Paths are relative to the project root, so run it from there:
 * `java stubs/server/TemplateServer.java`; tests call start() and stop the server with stop(0).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The template server stand-in. Endpoints are field_t1 + field_34 + field_35 (category rows),
 * + field_36 (one template) and + field_38 (backgrounds); files are served by GET at
 * /images/name, under the path of field_37 (fonts) and at /name (stickers).
 */
public class TemplateServer {
    public static final Path SETTINGS_FILE = Path.of("src/main/assets/app_settings.properties");
    public static final Path DATA_DIR = Path.of("stubs/server/data");
    public static final String IMAGES_PATH = "/images/";

    public final Properties settings;
    public final List<Template> templates = new ArrayList<>();
    public final List<Background> backgrounds = new ArrayList<>();

    /** One template line of the catalogue, with its sticker and text entries as JSON objects. */
    public static class Template {
        public final int categoryId;
        public final String categoryName;
        public final int postId;
        public final String ratio;
        public final int width;
        public final int height;
        public final boolean premium;
        public final String thumbImage;
        public final String backImage;
        public final List<Map<String, Object>> stickers = new ArrayList<>();
        public final List<Map<String, Object>> texts = new ArrayList<>();

        public Template(String[] f) {
            categoryId = Integer.parseInt(f[1]);
            categoryName = f[2];
            postId = Integer.parseInt(f[3]);
            ratio = f[4];
            width = Integer.parseInt(f[5]);
            height = Integer.parseInt(f[6]);
            premium = Boolean.parseBoolean(f[7]);
            thumbImage = f[8];
            backImage = f[9];
        }
    }

    /** One background line of the catalogue. */
    public static class Background {
        public final int categoryId;
        public final String categoryName;
        public final String image;
        public final boolean premium;

        public Background(String[] f) {
            categoryId = Integer.parseInt(f[1]);
            categoryName = f[2];
            image = f[3];
            premium = Boolean.parseBoolean(f[4]);
        }
    }

    public TemplateServer(Properties settings, List<String> catalogue) {
        this.settings = settings;
        int lineNo = 0;
        for (String line : catalogue) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            int columns = f[0].equals("template") ? 10 : f[0].equals("sticker") ? 7
                    : f[0].equals("text") ? 8 : f[0].equals("background") ? 5 : -1;
            if (f.length != columns) {
                throw new IllegalArgumentException("catalogue line " + lineNo + ": unknown kind or wrong column count");
            }
            if (f[0].equals("template")) {
                templates.add(new Template(f));
            } else if (f[0].equals("background")) {
                backgrounds.add(new Background(f));
            } else {
                Template owner = findTemplate(Integer.parseInt(f[1]));
                if (owner == null) {
                    throw new IllegalArgumentException("catalogue line " + lineNo + ": unknown post id " + f[1]);
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                if (f[0].equals("sticker")) {
                    entry.put("st_image", f[2]);
                    entry.put("st_x", Integer.parseInt(f[3]));
                    entry.put("st_y", Integer.parseInt(f[4]));
                    entry.put("st_width", Integer.parseInt(f[5]));
                    entry.put("st_height", Integer.parseInt(f[6]));
                    owner.stickers.add(entry);
                } else {
                    entry.put("text", f[2]);
                    entry.put("font_family", f[3]);
                    entry.put("text_color", f[4]);
                    entry.put("text_size", Integer.parseInt(f[5]));
                    entry.put("text_x", Integer.parseInt(f[6]));
                    entry.put("text_y", Integer.parseInt(f[7]));
                    owner.texts.add(entry);
                }
            }
        }
    }

    /**
     * Reads the settings and the catalogue, binds 127.0.0.1 on the port of the field_t1 URL and
     * returns the started server.
     */
    public static HttpServer start() throws IOException {
        if (!Files.isRegularFile(SETTINGS_FILE) || !Files.isDirectory(DATA_DIR)) {
            throw new IOException("run from the project root: " + SETTINGS_FILE + " or " + DATA_DIR + " not found");
        }
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(SETTINGS_FILE)) {
            settings.load(in);
        }
        TemplateServer templateServer = new TemplateServer(settings,
                Files.readAllLines(DATA_DIR.resolve("catalogue.tsv"), StandardCharsets.UTF_8));
        int port = URI.create(templateServer.setting("field_t1")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(templateServer.setting("field_34"), templateServer::answerApi);
        server.createContext("/", templateServer::serveFile);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("Template server on http://127.0.0.1:" + server.getAddress().getPort()
                + " (stop with Ctrl+C)");
    }

    public String setting(String key) {
        String value = settings.getProperty(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException("setting " + key + " missing in " + SETTINGS_FILE);
        }
        return value;
    }

    public Template findTemplate(int postId) {
        for (Template t : templates) {
            if (t.postId == postId) {
                return t;
            }
        }
        return null;
    }

    /** POST endpoints under field_34; any other path there answers status 404. */
    public void answerApi(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> form = parseForm(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String endpoint = exchange.getRequestURI().getPath().substring(setting("field_34").length());
            Map<String, Object> reply;
            if (endpoint.equals(setting("field_35"))) {
                reply = categoryRows(form);
            } else if (endpoint.equals(setting("field_36"))) {
                reply = oneTemplate(form);
            } else if (endpoint.equals(setting("field_38"))) {
                reply = backgroundList(form);
            } else {
                reply = status(404);
            }
            byte[] body = encode(toJson(reply)).getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Category rows of the posted ratio; only the posted category unless it is 0. */
    public Map<String, Object> categoryRows(Map<String, String> form) {
        Integer categoryId = intParam(form, "field_46");
        String ratio = form.get(setting("field_8"));
        if (!authorised(form) || categoryId == null || ratio == null) {
            return status(0);
        }
        Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Template t : templates) {
            if (!t.ratio.equals(ratio) || (categoryId != 0 && t.categoryId != categoryId)) {
                continue;
            }
            Map<String, Object> thumb = new LinkedHashMap<>();
            thumb.put("post_id", t.postId);
            thumb.put("post_thumb", setting("field_t1") + IMAGES_PATH + t.thumbImage);
            thumb.put("is_premium", t.premium);
            category(rows, t.categoryId, t.categoryName, "poster_list").add(thumb);
        }
        Map<String, Object> reply = status(1);
        reply.put(setting("field_4"), new ArrayList<>(rows.values()));
        return reply;
    }

    /** The template with the posted category id and template id, or status 0. */
    public Map<String, Object> oneTemplate(Map<String, String> form) {
        Integer categoryId = intParam(form, "field_46");
        Integer postId = intParam(form, "field_10");
        Template t = postId == null ? null : findTemplate(postId);
        if (!authorised(form) || t == null || categoryId == null || t.categoryId != categoryId) {
            return status(0);
        }
        Map<String, Object> poster = new LinkedHashMap<>();
        poster.put("back_image", setting("field_t1") + IMAGES_PATH + t.backImage);
        poster.put("template_w", t.width);
        poster.put("template_h", t.height);
        poster.put("sticker_info", t.stickers);
        poster.put("text_info", t.texts);
        Map<String, Object> reply = status(1);
        reply.put(setting("field_4"), List.of(poster));
        return reply;
    }

    /** Every background, one row per category. */
    public Map<String, Object> backgroundList(Map<String, String> form) {
        if (!authorised(form)) {
            return status(0);
        }
        Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Background b : backgrounds) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("image_url", setting("field_t1") + IMAGES_PATH + b.image);
            image.put("is_premium", b.premium);
            category(rows, b.categoryId, b.categoryName, "bg_list").add(image);
        }
        Map<String, Object> reply = status(1);
        reply.put(setting("field_39"), new ArrayList<>(rows.values()));
        return reply;
    }

    /** The list named listKey of the category row, adding the row on first use. */
    @SuppressWarnings("unchecked")
    public static List<Object> category(Map<Integer, Map<String, Object>> rows, int id, String name, String listKey) {
        Map<String, Object> row = rows.computeIfAbsent(id, key -> {
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("category_id", id);
            created.put("category_name", name);
            created.put(listKey, new ArrayList<>());
            return created;
        });
        return (List<Object>) row.get(listKey);
    }

    /** The app key must equal field_t0 and the api version must be "1". */
    public boolean authorised(Map<String, String> form) {
        return setting("field_t0").equals(form.get(setting("field_47")))
                && "1".equals(form.get(setting("field_48")));
    }

    /** The posted integer under the form key named by the setting, or null when missing or not a number. */
    public Integer intParam(Map<String, String> form, String settingKey) {
        String value = form.get(setting(settingKey));
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Map<String, Object> status(int value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(setting("field_3"), value);
        return reply;
    }

    /** GET files: /images/name, fonts under the path of field_37, stickers at /name; else 404. */
    public void serveFile(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String fontPath = URI.create(setting("field_37")).getPath();
            Path file = null;
            if (path.startsWith(IMAGES_PATH)) {
                file = dataFile("images", path.substring(IMAGES_PATH.length()));
            } else if (path.startsWith(fontPath)) {
                file = dataFile("fonts", path.substring(fontPath.length()));
            } else if (path.startsWith("/")) {
                file = dataFile("stickers", path.substring(1));
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                    : name.endsWith(".ttf") ? "font/ttf" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The named file of a data folder; null for anything but a plain existing file name. */
    public static Path dataFile(String folder, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
            return null;
        }
        Path file = DATA_DIR.resolve(folder).resolve(name);
        return Files.isRegularFile(file) ? file : null;
    }

    /** x-www-form-urlencoded body to a map; empty pieces (Volley ends with '&') are skipped. */
    public static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** JSON text encoded URL-safe Base64 (with padding), and that text encoded again. */
    public static String encode(String json) {
        Base64.Encoder encoder = Base64.getUrlEncoder();
        String once = encoder.encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return encoder.encodeToString(once.getBytes(StandardCharsets.US_ASCII));
    }

    /** JSON text of maps, lists, strings, numbers and booleans. */
    public static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        appendJson(out, value);
        return out.toString();
    }

    public static void appendJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                appendString(out, String.valueOf(e.getKey()));
                out.append(':');
                appendJson(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                appendJson(out, item);
            }
            out.append(']');
        } else if (value instanceof String) {
            appendString(out, (String) value);
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append("null");
        }
    }

    public static void appendString(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
