/*
 * Stand-in for the shop's backend, which cannot be had here: a small HTTP server on this machine
 * (JDK only) that answers the app's own requests from stubs/shop-data.tsv. Every answer is
 * computed from that data and the request; support messages and orders are kept in memory.
 *
 * Run from the project root:  java stubs/ShopServer.java [port] [data file]
 * (defaults: 18080, stubs/shop-data.tsv; the app's URLs in res/values/strings.xml point here).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShopServer {

    static final String WS_NAMESPACE = "http://impl.service.ws.mshop.example/";
    static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String[] GROUP_COLOURS = {"", "E53935", "1E88E5", "8D6E63", "43A047", "00ACC1", "D81B60"};

    record City(int id, String name, String geo) {}
    record Region(int id, int city, String name, String geo) {}
    record Supplier(int id, String name, String colour, String description) {}
    record Product(int id, int supplier, int group, int price, List<String> regions, String name, String description) {}
    record Delivery(int supplier, int place, int price, int minimum, String workDays, String weekend, String text, String description) {}

    final List<City> cities = new ArrayList<>();
    final List<Region> regions = new ArrayList<>();
    final List<Supplier> suppliers = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final List<Delivery> deliveries = new ArrayList<>();
    final List<Map<String, String>> messages = new ArrayList<>();
    final List<String> orders = new ArrayList<>();
    final long modified;

    ShopServer(File data) throws IOException {
        modified = data.lastModified();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "city" -> cities.add(new City(i(f[1]), f[2], f[3]));
                case "region" -> regions.add(new Region(i(f[1]), i(f[2]), f[3], f[4]));
                case "supplier" -> suppliers.add(new Supplier(i(f[1]), f[2], f[3], f[4]));
                case "product" -> products.add(new Product(i(f[1]), i(f[2]), i(f[3]), i(f[4]), List.of(f[5].split(",")), f[6], f[7]));
                case "delivery" -> deliveries.add(new Delivery(i(f[1]), i(f[2]), i(f[3]), i(f[4]), f[5], f[6], f[7], f[8]));
                default -> throw new IOException("unknown record: " + line);
            }
        }
    }

    static int i(String s) {
        return Integer.parseInt(s.trim());
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? i(args[0]) : 18080;
        ShopServer shop = new ShopServer(new File(args.length > 1 ? args[1] : "stubs/shop-data.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", shop::handle);
        server.start();
        System.out.println("ShopServer on http://127.0.0.1:" + port + "/");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            switch (ex.getRequestURI().getPath()) {
                case "/cities" -> json(ex, docs(cities.stream().map(c -> location(c.id(), c.name(), c.geo())).toList()));
                case "/regions" -> json(ex, docs(regions.stream().filter(r -> r.city() == i(q.get("city")))
                        .map(r -> location(r.id(), r.name(), r.geo())).toList()));
                case "/suppliers" -> suppliers(ex, base);
                case "/products" -> json(ex, docs(products.stream().filter(p -> p.regions().contains(q.get("region")))
                        .map(this::product).toList()));
                case "/search" -> search(ex, q);
                case "/delivery" -> delivery(ex, q);
                case "/image" -> image(ex, products.stream().filter(p -> p.id() == i(q.get("product")))
                        .map(p -> GROUP_COLOURS[p.group()]).findFirst().orElse(null), i(q.get("size")));
                case "/logo" -> image(ex, suppliers.stream().filter(s -> s.id() == i(q.get("vendor")))
                        .map(Supplier::colour).findFirst().orElse(null), 200);
                case "/support" -> support(ex);
                case "/order" -> order(ex);
                default -> send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static Map<String, Object> docs(List<?> docs) {
        return Map.of("response", Map.of("numFound", docs.size(), "docs", docs));
    }

    static Map<String, Object> location(int id, String name, String geo) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("location_i", id);
        m.put("location_name", name);
        m.put("geo_name", geo);
        return m;
    }

    Map<String, Object> product(Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("product_i", p.id());
        m.put("shop_i", p.supplier());
        m.put("name", p.name());
        m.put("price", p.price());
        m.put("description", p.description());
        m.put("group_sm", List.of(p.group()));
        m.put("category_im", List.of(p.group()));
        m.put("root_im", List.of(p.group()));
        return m;
    }

    void suppliers(HttpExchange ex, String base) throws IOException {
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", df.format(new Date(modified)));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        List<Object> docs = new ArrayList<>();
        for (Supplier s : suppliers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("vendor_i", s.id());
            m.put("vendor", s.name());
            m.put("status_b", true);
            m.put("logo_image_url", base + "/logo?vendor=" + s.id());
            m.put("html_description_name", s.description());
            docs.add(m);
        }
        json(ex, docs(docs));
    }

    void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        json(ex, docs(products.stream()
                .filter(p -> p.regions().contains(q.get("region")) && p.name().toLowerCase(Locale.ROOT).contains(text))
                .map(p -> Map.of("product_i", p.id())).toList()));
    }

    /** The shop's terms at city level and at region level, as the app picks between them. */
    void delivery(HttpExchange ex, Map<String, String> q) throws IOException {
        int shop = i(q.get("shop"));
        List<Object> docs = new ArrayList<>();
        for (Delivery d : deliveries) {
            if (d.supplier() == shop && (d.place() == i(q.get("city")) || d.place() == i(q.get("region")))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("shop_i", d.supplier());
                m.put("city_i", d.place());
                m.put("delivery", d.text());
                m.put("description", d.description());
                m.put("dlvrHoursWorkingDays_s", d.workDays());
                m.put("dlvrHoursWeekEnd_s", d.weekend());
                m.put("orderPrice_i", d.price());
                m.put("minOrderSum_i", d.minimum());
                docs.add(m);
            }
        }
        json(ex, docs(docs));
    }

    /** A square of the product group's or the supplier's colour, of the size asked. */
    static void image(HttpExchange ex, String colour, int size) throws IOException {
        if (colour == null || size <= 0 || size > 1000) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(colour, 16)));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    void support(HttpExchange ex) throws IOException {
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        for (String field : new String[] {"msisdn", "email", "subject", "message"}) {
            if (form.getOrDefault(field, "").isBlank()) {
                send(ex, 400, "text/plain", ("missing " + field).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        synchronized (messages) {
            messages.add(form);
        }
        System.out.println("support message: " + form);
        send(ex, 200, "text/plain", ("message " + messages.size()).getBytes(StandardCharsets.UTF_8));
    }

    /** DoTransferOrderByMsisdn: the products must be the data's, from one supplier, each counted. */
    void order(HttpExchange ex) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            call = (Element) doc.getElementsByTagNameNS(WS_NAMESPACE, "DoTransferOrderByMsisdn").item(0);
        } catch (Exception e) {
            fault(ex, "unreadable request: " + e.getMessage());
            return;
        }
        if (call == null) {
            fault(ex, "no DoTransferOrderByMsisdn");
            return;
        }
        String msisdn = child(call, "msisdn");
        NodeList lines = call.getElementsByTagName("orderProducts");
        if (msisdn.replaceAll("\\D", "").length() < 10 || lines.getLength() == 0) {
            fault(ex, lines.getLength() == 0 ? "order without products" : "bad msisdn");
            return;
        }
        StringBuilder sb = new StringBuilder();
        int supplier = -1;
        for (int n = 0; n < lines.getLength(); n++) {
            Element line = (Element) lines.item(n);
            int id = i(child(line, "productId"));
            int count = i(child(line, "productsQuantity"));
            Product p = products.stream().filter(x -> x.id() == id).findFirst().orElse(null);
            if (p == null || count <= 0 || (supplier != -1 && p.supplier() != supplier)) {
                fault(ex, "unknown product or quantity: " + id + " x " + count);
                return;
            }
            supplier = p.supplier();
            sb.append(' ').append(count).append('x').append(p.name());
        }
        int number;
        synchronized (orders) {
            orders.add(msisdn + ":" + sb + " to " + child(call, "deliveryAddress"));
            number = 1000 + orders.size();
        }
        System.out.println("order " + number + ": " + orders.get(number - 1001));
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP_NAMESPACE + "\"><S:Body>"
                + "<ns2:DoTransferOrderByMsisdnResponse xmlns:ns2=\"" + WS_NAMESPACE + "\"><return>" + number
                + "</return></ns2:DoTransferOrderByMsisdnResponse></S:Body></S:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static String child(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    static void fault(HttpExchange ex, String reason) throws IOException {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP_NAMESPACE + "\"><S:Body>"
                + "<S:Fault><faultcode>S:Client</faultcode><faultstring>" + escape(reason)
                + "</faultstring></S:Fault></S:Body></S:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void write(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int n = 0; n < l.size(); n++) {
                sb.append(n > 0 ? "," : "");
                write(sb, l.get(n));
            }
            sb.append(']');
        } else if (v instanceof String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
