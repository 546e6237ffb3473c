/*
 * Stand-in for the back office's settings upload service, to which ParametresActivity posts the
 * tablet's settings with Ion: POST http://<pref_servidor_host>:4406/api/v1/save with the JSON
 * body {"name": "ID_<tablet>", "conf": "<settings as JSON text>"}.
 * It keeps, in memory, what each name last posted (saved()) and answers a JSON object; the
 * app's callback reads nothing from it.
 *
 * Use: SettingsServer.start(port) ... stop(), or java ... SettingsServer [port].
 */
package com.calrotec.flyingfeet.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsServer {

    public static final int PORT = 4406;

    private static final Map<String, String> SAVED = new ConcurrentHashMap<>();

    private final HttpServer server;

    private SettingsServer(HttpServer server) {
        this.server = server;
    }

    public static SettingsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/save", SettingsServer::save);
        http.start();
        return new SettingsServer(http);
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // name -> conf, as each name last posted it
    public static Map<String, String> saved() {
        return Collections.unmodifiableMap(SAVED);
    }

    private static void save(HttpExchange ex) throws IOException {
        int codi;
        String resposta;
        if (!"POST".equals(ex.getRequestMethod())) {
            codi = 405;
            resposta = "{\"error\":\"POST only\"}";
        } else {
            try (InputStream in = ex.getRequestBody()) {
                JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement name = body.get("name");
                JsonElement conf = body.get("conf");
                if (name == null || name.isJsonNull() || conf == null || conf.isJsonNull()) throw new IllegalArgumentException("name and conf are needed");
                SAVED.put(name.getAsString(), conf.isJsonPrimitive() ? conf.getAsString() : conf.toString());
                codi = 200;
                resposta = "{}";
            } catch (RuntimeException e) {
                codi = 400;
                JsonObject error = new JsonObject();
                error.addProperty("error", String.valueOf(e.getMessage()));
                resposta = error.toString();
            }
        }
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(codi, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        SettingsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Settings upload on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
