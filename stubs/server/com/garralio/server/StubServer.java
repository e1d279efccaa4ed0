// Stand-in for the game platform's server (web API index.php?r=APPApi/NAME and chat WebSocket), run in-process on loopback for tests and the start. Not the real server.
package com.garralio.server;

import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start()}, point the app at it with {@code PalyUrl.baseHostApi = server.hostApi()}, and
 * {@link #stop()} it afterwards. State (accounts, friends, messages...) lives as long as the instance.
 * HTTP is served from a plain socket, one request per connection: the JDK's HttpServer finds no context
 * for the app's "//index.php" paths and refuses the raw JSON that the WeChat login puts in a query.
 * Paths below /api.weixin.qq.com/ are WeChat's sign-in web API, answered by the stand-in {@link WeChatApi}.
 */
public class StubServer {
    private final ServerSocket http = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    private final ChatSocket chat = new ChatSocket();
    private final Api api;

    private StubServer() throws IOException, InterruptedException {
        chat.start();
        while (chat.getPort() <= 0) Thread.sleep(10);
        WeChatApi.route(port());
        api = new Api(JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject(),
                "http://127.0.0.1:" + port() + "/", chatUrl());
        chat.api = api;
        Thread t = new Thread(this::accept, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    /** A running server on free loopback ports, state fresh from seed.json. */
    public static StubServer start() throws IOException, InterruptedException {
        return new StubServer();
    }

    public int port() {
        return http.getLocalPort();
    }

    /** The value for PalyUrl.baseHostApi. */
    public String hostApi() {
        return "http://127.0.0.1:" + port() + "/index.php?r=APPApi/host";
    }

    /** The value for PalyUrl.setChatUrl. */
    public String chatUrl() {
        return "127.0.0.1:" + chat.getPort();
    }

    /** The last SMS code that sendMessage issued for this phone (what the user would read on the phone), or null. */
    public String smsCode(String phone) {
        synchronized (api) {
            return api.sms.get(phone);
        }
    }

    /** How many times downloadApkCount recorded this version. */
    public int downloads(String version) {
        synchronized (api) {
            return api.downloads.getOrDefault(version, 0);
        }
    }

    public void stop() throws IOException, InterruptedException {
        http.close();
        chat.stop();
    }

    private void accept() {
        while (!http.isClosed()) {
            try {
                Socket s = http.accept();
                Thread t = new Thread(() -> exchange(s), "stub-server-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void exchange(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String request = line(in), cookie = null;
            int length = 0;
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim(), value = h.substring(h.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
                if (name.equalsIgnoreCase("Cookie")) cookie = value;
            }
            if (request == null || request.indexOf(' ') == request.lastIndexOf(' ')) return;
            String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(' '));
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            Req r = new Req().add(q < 0 ? null : target.substring(q + 1)).add(new String(in.readNBytes(length), StandardCharsets.UTF_8));
            if (cookie != null && cookie.matches(".*\\bSID=.*")) r.sid = cookie.replaceAll(".*\\bSID=([^;]*).*", "$1");
            String type = "image/png", text = "";
            byte[] body = path.startsWith("/img/") ? png(path) : null;
            if (body == null) {
                synchronized (api) {
                    if (path.startsWith("/" + WeChatApi.HOST + "/")) {
                        type = "application/json; charset=utf-8";
                        text = WeChatApi.answer(path.substring(WeChatApi.HOST.length() + 1), r).toString();
                    } else if (path.equals("/index.php") && !r.s("r").equals("APPApi/download")) {
                        type = "application/json; charset=utf-8";
                        text = api.call(r.s("r").replaceFirst("^APPApi/", ""), r).toString();
                    } else {
                        type = "text/html; charset=utf-8";
                        text = api.page(path, r);
                    }
                }
                body = (text == null ? Api.html("404", path) : text).getBytes(StandardCharsets.UTF_8);
            }
            String head = "HTTP/1.1 " + (text == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n" + (r.setCookie == null ? "" : "Set-Cookie: " + r.setCookie + "\r\n") + "\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The placeholder for every served image: one opaque solid rectangle, its colour taken from the image's path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() * 0x9E3779B9 >>> 8) / (float) (1 << 24), 0.6f, 0.85f); // golden-ratio hash: near paths, far hues
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One header line (UTF-8), without its CRLF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
