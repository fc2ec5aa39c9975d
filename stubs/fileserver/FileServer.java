/*
 * Stand-in for the app's file server (Constants.S3_SERVER_URL), which cannot be reached here: it
 * serves the files of one folder over HTTP on 127.0.0.1, GET /appdata/NAME, and answers 404 for a
 * file the folder does not hold. The JVM's http.proxyHost/http.proxyPort settings send the app's
 * http:// requests to it.
 */
package fileserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {

	/** Starts serving folder on the given port (0 picks a free one) and points http requests at it. */
	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/appdata/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/appdata/".length());
			File file = new File(folder, name);
			if (!name.contains("/") && file.isFile()) {
				byte[] data = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, data.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		return server;
	}
}
