package com.galrovel.promoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the promo ad server, which can't be had here: a small HTTP server on a loopback
 * port, serving a folder that holds catalogue.json and the images that it names.
 * GET ad/getAd?gameid=G answers code "0" with the catalogue's ads less those of game G, their image
 * names turned into URLs on this server, and code "1" when gameid is missing. GET ad/report prints
 * the event and answers code "0". Any other path serves the folder's file of that name.
 * Point Constants.url.HOST_HT_3 at base().
 */
public class PromoServer {
    private final File folder;
    private final HttpServer server;

    public PromoServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        byte[] body;
        try {
            if (path.endsWith("/ad/getAd")) {
                body = ads(query.get("gameid")).toString().getBytes("UTF-8");
            } else if (path.endsWith("/ad/report")) {
                System.out.println("promo server: " + query.get("event") + " of ad " + query.get("id") + " in " + query.get("gameid"));
                body = "{\"code\":\"0\"}".getBytes("UTF-8");
            } else {
                File file = new File(folder, new File(path).getName());
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    private JSONObject ads(String gameId) throws IOException, JSONException {
        if (gameId == null) {
            return new JSONObject().put("code", "1");
        }
        JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), "UTF-8")).getJSONArray("ads");
        JSONArray ads = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject ad = catalogue.getJSONObject(i);
            if (gameId.equals(ad.remove("gameid"))) {
                continue;
            }
            for (String image : new String[] {"icon", "bg", "ok", "cancel"}) {
                if (ad.has(image)) {
                    ad.put(image, base() + ad.getString(image));
                }
            }
            ads.put(ad);
        }
        return new JSONObject().put("code", "0").put("data", ads);
    }
}
