/*
 * Stand-in for the analytics collection server that com.am.analytics POSTs its events to.
 * JDK only: java stubs/AnalyticsServer.java <port> [file]
 * Listens on 127.0.0.1. For each POST whose body is a JSON array it prints the Cookie header and
 * each event of the batch, one a line, appends the events to the file when one is named, and answers 200.
 * A body that is not a JSON array gets 400, another method 405.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String file = args.length > 1 ? args[1] : null;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, file));
        server.start();
        System.out.println("Analytics server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static synchronized void handle(HttpExchange exchange, String file) throws IOException {
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> events = splitArray(body);
            if (events == null) {
                status = 400;
            } else {
                System.out.println("Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
                for (String event : events) {
                    System.out.println(event);
                }
                if (file != null) {
                    try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                        for (String event : events) {
                            writer.write(event + "\n");
                        }
                    }
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /**
     * The top-level elements of a JSON array, or null when the body is not one
     */
    static List<String> splitArray(String body) {
        String text = body.trim();
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return null;
        }
        List<String> elements = new ArrayList<>();
        int depth = 0;
        boolean inString = false;
        StringBuilder element = new StringBuilder();
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    element.append(c).append(text.charAt(++i));
                    continue;
                }
                inString = c != '"';
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (--depth < 0) {
                    return null;
                }
            } else if (c == ',' && depth == 0) {
                if (!addElement(elements, element)) {
                    return null;
                }
                continue;
            }
            element.append(c);
        }
        if (inString || depth != 0 || (!addElement(elements, element) && !elements.isEmpty())) {
            return null;
        }
        return elements;
    }

    private static boolean addElement(List<String> elements, StringBuilder element) {
        String value = element.toString().trim();
        element.setLength(0);
        if (value.isEmpty()) {
            return false;
        }
        elements.add(value);
        return true;
    }
}
