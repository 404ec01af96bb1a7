/*
 * Stand-in for the browser maker's app server, which can't be had: a plain HTTP file server (JDK
 * com.sun.net.httpserver) that serves one folder on 127.0.0.1. The ndk asks it (boot setting
 * server.url) for ai app packages, <folder>/aiapp/<appid>.zip, and for updates,
 * <folder>/update/version.txt (the newest versionCode) and <folder>/update/aibrowser.apk.
 * Start: java -cp target/classes com.ai.server.AppServer <port> <folder>
 */
package com.ai.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppServer {

    /** Serves the files under root on 127.0.0.1:port until stop(0) is called on the answer. */
    public static HttpServer start(int port, final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
                byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
                exchange.sendResponseHeaders(inside && file.isFile() ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File root = new File(args.length > 1 ? args[1] : ".").getAbsoluteFile();
        start(port, root);
        System.out.println("AppServer: serving " + root + " on http://127.0.0.1:" + port + "/");
    }
}
