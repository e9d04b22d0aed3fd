/*
 * handle splits the raw query into name and value pairs without URL decoding, then answers one of
 * three paths. An unknown path, a goods id without a title, an unknown user, or any
 * RuntimeException, such as a missing or non-numeric parameter, ends in a 404 with no body. goods
 * and report read the owning StubServer's data and accounts, report under a lock on that server.
 * Averages use integer division, and the level list counts only levels 1 to 7. Results go through
 * page, which wraps them in a UTF-8 HTML document headed by its title.
 */
package stubs.server;

import com.belvetia.bloodpressure.rpc.BloodPressInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The plain HTTP side of the server stand-in (StubServer) on 127.0.0.1:
 * /img/RRGGBB.png a solid placeholder image of that colour, /goods?id=N the detail page of a
 * goods item of the data file, and /report?user=&type=&begin=&end= a health report: the figures
 * of that user's readings between begin and end (seconds), computed when the page is asked for.
 */
class StubPages {

    private static final String[] REPORTS = {"", "周报告", "月报告", "", "示例报告"};
    private static final String[] LEVELS = {"", "理想血压", "正常血压", "正常高值", "低血压",
            "轻度高血压", "中度高血压", "重度高血压"};

    private final StubServer stub;
    private final HttpServer http;

    StubPages(StubServer stub, int port) throws IOException {
        this.stub = stub;
        http = HttpServer.create(new InetSocketAddress(StubServer.HOST, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        try {
            if (path.matches("/img/[0-9a-fA-F]{6}\\.png")) {
                BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode("#" + path.substring(5, 11)).getRGB();
                for (int y = 0; y < 90; y++) {
                    for (int x = 0; x < 160; x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                body = out.toByteArray();
                type = "image/png";
            } else if (path.equals("/goods")) {
                body = goods(query.get("id"));
            } else if (path.equals("/report")) {
                body = report(Integer.parseInt(query.get("user")), Integer.parseInt(query.get("type")),
                        Long.parseLong(query.get("begin")), Long.parseLong(query.get("end")));
            }
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private byte[] goods(String id) {
        String name = stub.data.getProperty("goods." + id + ".title");
        if (name == null) {
            return null;
        }
        return page(name, "<img src=\"" + stub.value("goods." + id + ".image") + "\"><p>"
                + stub.data.getProperty("goods." + id + ".content") + "</p><p>价格: "
                + stub.data.getProperty("goods." + id + ".price") + " 元</p>");
    }

    private byte[] report(int user, int type, long begin, long end) {
        StringBuilder body = new StringBuilder();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        body.append("<p>").append(day.format(new Date(begin * 1000))).append(" 至 ")
                .append(day.format(new Date(end * 1000))).append("</p>");
        int count = 0;
        long high = 0;
        long low = 0;
        long rate = 0;
        int maxHigh = 0;
        int minLow = Integer.MAX_VALUE;
        int[] levels = new int[LEVELS.length];
        synchronized (stub) {
            StubServer.Account account = stub.byId.get(user);
            if (account == null) {
                return null;
            }
            if (account.profile != null) {
                body.append("<p>年龄 ").append(account.profile.age).append(", 身高 ")
                        .append(account.profile.height).append(" cm, 体重 ")
                        .append(account.profile.weight).append(" kg</p>");
            }
            for (BloodPressInfo bp : account.readings) {
                if (bp.time_n < begin || bp.time_n > end) {
                    continue;
                }
                int h = Integer.parseInt(bp.high_press);
                int l = Integer.parseInt(bp.low_press);
                count++;
                high += h;
                low += l;
                rate += bp.heart_rate == null ? 0 : Integer.parseInt(bp.heart_rate);
                maxHigh = Math.max(maxHigh, h);
                minLow = Math.min(minLow, l);
                if (bp.level > 0 && bp.level < LEVELS.length) {
                    levels[bp.level]++;
                }
            }
        }
        body.append("<p>测量次数: ").append(count).append("</p>");
        if (count > 0) {
            body.append("<p>平均血压: ").append(high / count).append("/").append(low / count)
                    .append(" mmHg, 平均心率: ").append(rate / count).append(" 次/分</p>")
                    .append("<p>最高收缩压: ").append(maxHigh).append(" mmHg, 最低舒张压: ")
                    .append(minLow).append(" mmHg</p><ul>");
            for (int i = 1; i < LEVELS.length; i++) {
                body.append("<li>").append(LEVELS[i]).append(": ").append(levels[i]).append(" 次</li>");
            }
            body.append("</ul>");
        }
        return page(type > 0 && type < REPORTS.length ? REPORTS[type] : "健康报告", body.toString());
    }
}
