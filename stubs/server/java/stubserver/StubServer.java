// Stands in for the web hosts the app calls (test scope; see StubServer and the README).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test scope: stands in for the web hosts the app calls (newsportal.example, offersportal.example,
 * news-blog.example, api.twitter.com, the image hosts). One per JVM, on a free loopback port; the
 * JVM's proxy settings point at it, so the URLs in the app stay as written. Plain requests come
 * in proxy form (absolute URI); https comes as CONNECT, then TLS with the self-signed certificate
 * of stubs.p12, which this JVM is made to trust. It never calls out: an unknown host or path
 * gives 404.
 */
public final class StubServer {

	private static final String KEYSTORE = "stubs.p12";
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static StubServer instance;

	private final ServerSocket serverSocket;
	private final SSLContext sslContext;
	private final Map<String, List<Route>> routes = new ConcurrentHashMap<String, List<Route>>();
	private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
	/** "METHOD host path" of each request served since the last reset. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Sites sites = new Sites();
	private TwitterApi twitterApi;

	private StubServer() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(StubServer.class.getResourceAsStream("/stubs/" + KEYSTORE), PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Starts the server once per JVM (later calls return it), points the JVM's http and https
	 * proxy at it, trusts its certificate and registers the built-in hosts.
	 */
	public static synchronized StubServer start() {
		if (instance != null) {
			return instance;
		}
		try {
			final StubServer server = new StubServer();
			String port = String.valueOf(server.port());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
			System.clearProperty("http.nonProxyHosts");
			SSLContext.setDefault(server.sslContext);
			HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext.getSocketFactory());
			server.sites.register(server);
			server.addRoute("newsportal.example", new PushApi());
			server.twitterApi = new TwitterApi();
			server.addRoute("api.twitter.com", server.twitterApi);
			server.addRoute("pbs.twimg.com", server.twitterApi);
			Thread acceptor = new Thread(new Runnable() {
				@Override
				public void run() {
					server.acceptLoop();
				}
			}, "stub-server");
			acceptor.setDaemon(true);
			acceptor.start();
			instance = server;
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("stub server", e);
		}
	}

	/** Serves this config plist instead of the data file until the next reset. */
	public void setConfigPlist(byte[] plist) {
		sites.plist = plist;
	}

	/** Serves this offers archive instead of the data file's until the next reset. */
	public void setOffersZip(byte[] zip) {
		sites.offersZip = zip;
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Several routes per host, tried in the order they were added. */
	public void addRoute(String host, Route route) {
		routes.computeIfAbsent(host, h -> new CopyOnWriteArrayList<Route>()).add(route);
	}

	/** While down, every request to the host answers 503. */
	public void setDown(String host, boolean down) {
		if (down) {
			downHosts.add(host);
		} else {
			downHosts.remove(host);
		}
	}

	/**
	 * Puts the built-in hosts back to their data files (posted comments, tweets, retweets, follows
	 * and logins are dropped) and brings every host back up. Routes added through addRoute keep
	 * their own state.
	 */
	public void reset() {
		downHosts.clear();
		requests.clear();
		sites.load();
		twitterApi.load();
	}

	/** The requests served since the last reset, as "METHOD host path" (query left out). */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The first route of the type, for tests' assertions on its state. */
	public <T extends Route> T route(Class<T> type) {
		for (List<Route> hostRoutes : routes.values()) {
			for (Route route : hostRoutes) {
				if (type.isInstance(route)) {
					return type.cast(route);
				}
			}
		}
		return null;
	}

	/** Data file from /stubs/name, or null when there is none. */
	public static byte[] resource(String name) {
		if (name.contains("..")) {
			return null;
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/stubs/" + name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	private void acceptLoop() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "stub-server-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers the requests of one connection, switching to TLS after a CONNECT. */
	private void serve(Socket plain) {
		Socket socket = plain;
		try {
			socket.setSoTimeout(120000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String tunnelHost = null;
			while (true) {
				String requestLine = readLine(in);
				if (requestLine == null) {
					return;
				}
				if (requestLine.isEmpty()) {
					continue;
				}
				String[] parts = requestLine.split(" ");
				if (parts.length != 3) {
					return;
				}
				Map<String, String> headers = new LinkedHashMap<String, String>();
				String line;
				while ((line = readLine(in)) != null && !line.isEmpty()) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
					}
				}
				if ("CONNECT".equals(parts[0])) {
					tunnelHost = stripPort(parts[1]);
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, tunnelHost, socket.getPort(), true);
					tls.setUseClientMode(false);
					socket = tls;
					in = tls.getInputStream();
					out = tls.getOutputStream();
					continue;
				}
				byte[] body = readBody(in, headers);
				String target = parts[1];
				String host;
				String path;
				String query;
				if (target.startsWith("http://") || target.startsWith("https://")) {
					URI uri = new URI(target);
					host = uri.getHost();
					path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
					query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
				} else {
					host = tunnelHost != null ? tunnelHost : stripPort(String.valueOf(headers.get("host")));
					int mark = target.indexOf('?');
					path = mark < 0 ? target : target.substring(0, mark);
					query = mark < 0 ? "" : target.substring(mark + 1);
				}
				Request request = new Request(parts[0], host.toLowerCase(), path, query, headers, body);
				Response response = dispatch(request);
				boolean close = "close".equalsIgnoreCase(headers.get("connection")) || "HTTP/1.0".equals(parts[2]);
				write(out, request, response, close);
				if (close) {
					return;
				}
			}
		} catch (Exception e) {
			// connection dropped or unreadable: nothing to answer
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private Response dispatch(Request request) {
		requests.add(request.method + " " + request.host + " " + request.path);
		if (downHosts.contains(request.host)) {
			return Response.status(503, "Service Unavailable");
		}
		List<Route> hostRoutes = routes.get(request.host);
		if (hostRoutes != null) {
			for (Route route : hostRoutes) {
				try {
					Response response = route.handle(request);
					if (response != null) {
						return response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return Response.status(500, "Internal Server Error");
				}
			}
		}
		return Response.status(404, "Not Found");
	}

	private static void write(OutputStream out, Request request, Response response, boolean close) throws IOException {
		byte[] body = response.body == null ? new byte[0] : response.body;
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
		if (response.contentType != null) {
			head.append("Content-Type: ").append(response.contentType).append("\r\n");
		}
		if (response.headers != null) {
			for (Map.Entry<String, String> header : response.headers.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
		}
		head.append("Content-Length: ").append(body.length).append("\r\n");
		head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		if (!"HEAD".equals(request.method)) {
			out.write(body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 201: return "Created";
			case 302: return "Found";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 503: return "Service Unavailable";
			default: return status < 400 ? "OK" : "Error";
		}
	}

	private static String stripPort(String hostPort) {
		int colon = hostPort.lastIndexOf(':');
		return (colon > 0 ? hostPort.substring(0, colon) : hostPort).toLowerCase();
	}

	/** Reads a line ending in LF (CR dropped) byte by byte, so nothing past it is consumed. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				return line.toString(StandardCharsets.UTF_8).replace("\r", "");
			}
			line.write(b);
		}
		return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				String sizeLine = readLine(in);
				int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
				if (size == 0) {
					while ((sizeLine = readLine(in)) != null && !sizeLine.isEmpty()) {
						// trailers
					}
					return body.toByteArray();
				}
				body.write(in.readNBytes(size));
				readLine(in);
			}
		}
		String length = headers.get("content-length");
		return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
	}
}
