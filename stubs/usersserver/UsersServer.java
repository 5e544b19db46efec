/*
 * Stand-in for the game's users server (the maker's server, not to be had here). It takes the
 * user XML that ServerUtilities posts to <URL>add_new or <URL>update, keeps the users in memory
 * and answers a new user id for "add_new". The app reaches it as an HTTP proxy, with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run: java stubs/usersserver/UsersServer.java 8099
 */
package usersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsersServer implements HttpHandler {

	private static final Pattern USER_ID = Pattern.compile("<user_id>(.*?)</user_id>");
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final AtomicInteger lastId = new AtomicInteger(1000);
	private final HttpServer server;

	public UsersServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher userId = USER_ID.matcher(xml);
		String answer;
		int status = 200;
		if (action.equals("add_new")) {
			answer = String.valueOf(lastId.incrementAndGet());
			users.put(answer, xml);
		} else if (action.equals("update") && userId.find() && users.containsKey(userId.group(1))) {
			users.put(userId.group(1), xml);
			answer = "updated";
		} else {
			status = 404;
			answer = "unknown user or action";
		}
		System.out.println(action + " -> " + status + " " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		UsersServer server = new UsersServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("users server on 127.0.0.1:" + server.port());
	}
}
