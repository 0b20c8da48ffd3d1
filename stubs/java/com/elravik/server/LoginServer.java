/* Stand-in for the game's login server: answers the token check on 127.0.0.1. With openid and openkey
   it gives the account's uid (numbered in the order the openids first come), without them an error. */
package com.elravik.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {
	private static final Map<String, String> sUids = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8900);
		System.out.println("login server: http://127.0.0.1:" + server.getAddress().getPort() + "/login");
	}

	/** Starts the server on the port (0: any free one). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			String openid = form.get("openid");
			String openkey = form.get("openkey");
			String body = openid == null || openid.isEmpty() || openkey == null || openkey.isEmpty()
					? "{\"status\":\"fail\",\"data\":{\"error_no\":\"1001\",\"error\":\"openid and openkey are required\"}}"
					: "{\"status\":\"ok\",\"common\":{\"uid\":\"" + uid(openid) + "\"},\"ext\":\"\"}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static synchronized String uid(String openid) {
		return sUids.computeIfAbsent(openid, k -> String.valueOf(10001 + sUids.size()));
	}
}
