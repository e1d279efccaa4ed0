// Stand-in for the game platform's chat server: a loopback WebSocket that stores each chat frame and pushes it to both sides. Not the real server.
package com.garralio.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** ws://127.0.0.1:PORT/websocket?client=androidapp&userid=N. Text frames (the "1" heartbeat) are ignored. */
class ChatSocket extends WebSocketServer {
    private final Map<WebSocket, String> userids = new ConcurrentHashMap<>();
    Api api;

    /** Connections in a concurrent set, so that removeConnection needs no lock on them. */
    ChatSocket() {
        super(new InetSocketAddress("127.0.0.1", 0), DECODERS, null, ConcurrentHashMap.newKeySet());
    }

    /**
     * stop() holds the lock on the connections while it closes each, and a close waits for the socket's lock;
     * a socket closing meanwhile holds its own lock here, so taking the connections' lock too would deadlock.
     */
    @Override
    protected boolean removeConnection(WebSocket conn) {
        return connections().remove(conn);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String uri = handshake.getResourceDescriptor();
        userids.put(conn, new Req().add(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null).s("userid"));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        userids.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    /** A UTF-8 JSON {"msg": text, "touserid": id} from the connection's user. */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        String from = userids.get(conn);
        JsonObject in = JsonParser.parseString(StandardCharsets.UTF_8.decode(bytes).toString()).getAsJsonObject();
        JsonObject out;
        synchronized (api) {
            out = api.chat(from, in);
        }
        if (out == null) return;
        byte[] frame = out.toString().getBytes(StandardCharsets.UTF_8);
        String to = out.get("to_userid").getAsString();
        userids.forEach((c, id) -> {
            if (c.isOpen() && (id.equals(from) || id.equals(to))) c.send(frame);
        });
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
