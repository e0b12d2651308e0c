// Stand-in for the Koala ad backend (the ad server AdLoader asks and EventReporter reports to),
// which is not rebuilt. A small HTTP server on 127.0.0.1: it keeps each request's path and query,
// answers the ad request (/api/getADResource) with "no fill" ({"code":204,"msg":"no fill"}, no ads)
// and every other request (event reports) with {"code":200}.
package com.adsdk.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInAdServer {
    public static final String NO_FILL = "{\"code\":204,\"msg\":\"no fill\"}";

    private final ServerSocket socket;
    /** Path and query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts on a free port of 127.0.0.1. */
    public StandInAdServer() throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "stand-in-ad-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** The base address to give the setting "adsdk.server". */
    public String address() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line == null) {
                    continue;
                }
                String target = line.split(" ")[1];
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed
                }
                requests.add(target);
                byte[] body = (target.startsWith("/api/getADResource") ? NO_FILL : "{\"code\":200}")
                        .getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // closed, or a broken request: go on with the next
            }
        }
    }
}
