package adsettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * Stand-in for the ad settings service (outside code), on loopback only. It answers
 * GET path?openId=... with {"limit":N,"free":true|false} from a properties file of lines
 * "openId=limit,free", and 404 for an openId the file lacks. It listens from construction and
 * answers from start(), so requests made before then wait.
 */
public class AdSettingsServer {
    private final HttpServer mServer;

    public AdSettingsServer(int port, String path, InputStream settings) throws IOException {
        final Properties table = new Properties();
        table.load(settings);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String row = table.getProperty(openId(exchange.getRequestURI().getQuery()));
                byte[] body = new byte[0];
                if (row != null) {
                    String[] parts = row.split(",");
                    body = ("{\"limit\":" + parts[0].trim() + ",\"free\":" + parts[1].trim() + "}").getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(row == null ? 404 : 200, row == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        mServer.start();
    }

    private static String openId(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("openId=")) {
                return pair.substring("openId=".length());
            }
        }
        return "";
    }

    public void stop() {
        mServer.stop(0);
    }
}
