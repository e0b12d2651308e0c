package com.seltatra.feedbackserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the feedback server (none can be had): an HTTP server on this machine that keeps
 * the body of every request it receives and answers 200.
 */
public class FeedbackServer {

    private final ServerSocket socket;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public FeedbackServer() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        handle(client);
                    } catch (IOException e) {
                        // closed or broken connection
                    }
                }
            }
        }, "feedback-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/feedback";
    }

    public List<String> getReceived() {
        return received;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void handle(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        int length = 0;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            body.write(b);
        }
        received.add(body.toString("UTF-8"));
        OutputStream out = client.getOutputStream();
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes("UTF-8"));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }
}
