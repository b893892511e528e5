// Stand-in for the restaurant's queue server, which can't be had here: a small working replacement
// that keeps four groups (A, B, C, D) of waiting tickets and answers the kiosk's form posts
// (number, mac, device, cmd) on http://127.0.0.1:9999/queue.
// Run: java stubs/QueueServer.java [waiting]   (tickets waiting in each group at start, 3 by default)

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class QueueServer {
    static final String GROUPS = "ABCD";
    static final String[] labels = new String[4];
    static final List<List<String>> waiting = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int count = args.length > 0 ? Integer.parseInt(args[0]) : 3;
        for (int g = 0; g < 4; g++) {
            labels[g] = GROUPS.substring(g, g + 1);
            List<String> tickets = new ArrayList<>();
            for (int n = 1; n <= count; n++) {
                tickets.add(labels[g] + n);
            }
            waiting.add(tickets);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
        server.createContext("/queue", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) {
                    form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
                }
            }
            byte[] reply = answer(form).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("Queue server on http://127.0.0.1:9999/queue, " + count + " waiting in each group");
    }

    static synchronized String answer(Map<String, String> form) {
        String cmd = form.get("cmd");
        String number = form.getOrDefault("number", "");
        if ("name".equals(cmd)) {
            return "{\"success\":1,\"info\":\"Queue " + form.get("device") + "\"}";
        }
        if (!"callno".equals(cmd)) {
            return "Unknown command: " + cmd;
        }
        if (number.equals("F")) {
            return "{\"success\":1,\"info\":\"Call:F" + statuses() + "\"}";
        }
        int g = GROUPS.indexOf(number);
        if (number.length() != 1 || g < 0) {
            return "No such group: " + number;
        }
        if (waiting.get(g).isEmpty()) {
            return "{\"success\":0,\"info\":\"Call:" + number + "\"}";
        }
        labels[g] = waiting.get(g).remove(0);
        return "{\"success\":1,\"info\":\"Call:" + labels[g] + statuses() + "\"}";
    }

    /** "#label&waiting,tickets" for each group in turn. */
    static String statuses() {
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < 4; g++) {
            text.append('#').append(labels[g]).append('&').append(String.join(",", waiting.get(g)));
        }
        return text.toString();
    }
}
