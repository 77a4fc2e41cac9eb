// Stand-in for the app's server (files beside this) and search sites (/s/*: torrents.txt, name|MB|heat|date|btih).
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public class Server {
    static final Path DIR = Path.of("stubs/server");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Server::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = DIR.resolve(path.substring(1));
        byte[] body = path.startsWith("/s/") ? search(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8")
                : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body == null ? new byte[0] : body);
        exchange.close();
    }

    static String search(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        int page = Integer.parseInt(query.get("p")), column = List.of("", "size", "hot", "time").indexOf(query.getOrDefault("s", ""));
        StringBuilder html = new StringBuilder();
        Files.readAllLines(DIR.resolve("torrents.txt")).stream()
                .map(line -> line.split("\\|"))
                .filter(t -> t[0].toLowerCase().contains(query.get("q").toLowerCase()))
                .sorted(Comparator.comparing((String[] t) -> column == 0 ? "" : String.format("%10s", t[column])).reversed())
                .skip((page - 1) * 5L)
                .limit(5)
                .forEach(t -> html.append(String.format("<div><h3><a href=\"/t/%5$s\"><b>%1$s</b></a></h3><p>文件大小：%2$s MB&nbsp;&nbsp;热度：%3$s&nbsp;&nbsp;创建时间：%4$s</p><a href=\"magnet:?xt=urn:btih:%5$s\">磁力链接</a></div>\n",
                        t[0].replace(" ", "&nbsp;"), t[1], t[2], t[3], t[4])));
        return html.toString();
    }
}
