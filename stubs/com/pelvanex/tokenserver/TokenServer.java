package com.pelvanex.tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push-token server ApiManager posts to, on 127.0.0.1 only: work=add keeps the
 * token of service_kind_cd/device_id, work=del forgets it; the answer is one JSON line,
 * {"RESULT":1} or {"RESULT":0,"ERROR":...} (no token to add, nothing to delete, unknown work).
 */
public class TokenServer {
	public final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final HttpServer server;

	public TokenServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/push/token_manage.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String key = form.get("service_kind_cd") + "/" + form.get("device_id");
		String error = null;
		if ("add".equals(form.get("work")) && form.get("token") != null && !form.get("token").isEmpty())
			tokens.put(key, form.get("token"));
		else if ("add".equals(form.get("work")))
			error = "no token";
		else if (!"del".equals(form.get("work")))
			error = "unknown work";
		else if (tokens.remove(key) == null)
			error = "not registered";
		byte[] body = ((error == null ? "{\"RESULT\":1}" : "{\"RESULT\":0,\"ERROR\":\"" + error + "\"}") + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
