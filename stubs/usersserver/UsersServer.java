/*
 * Stand-in for the game's users server (the maker's server, not to be had here). It takes the
 * user XML that ServerUtilities posts over HTTPS to <URL>add_new or <URL>update, keeps the users
 * in memory and answers a new user id for "add_new". The app reaches it as an HTTPS proxy, with
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>: the port takes the proxy's CONNECT and
 * joins the connection to the HTTPS server behind it. Its certificate, for the URL's host, is made
 * once by the JDK's keytool in target/users-server.p12 (password "changeit"); the app's JVM trusts
 * it as a device trusts an installed certificate, e.g. with
 * -Djavax.net.ssl.trustStore=target/users-server.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * Run: java stubs/usersserver/UsersServer.java 8099
 */
package usersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UsersServer implements HttpHandler {

	public static final File KEY_STORE = new File("target/users-server.p12");
	public static final String PASSWORD = "changeit";
	private static final String HOST = "mapps.vendor.example";
	private static final Pattern USER_ID = Pattern.compile("<user_id>(.*?)</user_id>");
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final AtomicInteger lastId = new AtomicInteger(1000);
	private final HttpsServer server;
	private final ServerSocket proxy;

	public UsersServer(int port) throws IOException, GeneralSecurityException, InterruptedException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		server.createContext("/", this);
		server.start();
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (!proxy.isClosed()) {
				try {
					Socket app = proxy.accept();
					daemon(() -> tunnel(app));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/** The server's key and certificate for HOST, made by keytool when the key store is missing. */
	private static SSLContext serverContext() throws IOException, GeneralSecurityException, InterruptedException {
		if (!KEY_STORE.exists()) {
			KEY_STORE.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", KEY_STORE.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
					"-alias", "users", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST,
					"-ext", "SAN=dns:" + HOST).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + KEY_STORE);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers the proxy's CONNECT and joins the app's connection to the HTTPS server. */
	private void tunnel(Socket app) {
		try (app; Socket https = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = app.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int c = in.read(); c >= 0; c = in.read()) {
				head.append((char) c);
				if (head.toString().endsWith("\r\n\r\n")) {
					break;
				}
			}
			if (!head.toString().startsWith("CONNECT ")) {
				app.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				return;
			}
			app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> pipe(https, app));
			pipe(app, https);
		} catch (IOException e) {
			// the app or the server closed the connection
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed the connection
		}
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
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

	public static void main(String[] args) throws Exception {
		UsersServer server = new UsersServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("users server on 127.0.0.1:" + server.port() + ", certificate in " + KEY_STORE);
		Thread.currentThread().join();
	}
}
