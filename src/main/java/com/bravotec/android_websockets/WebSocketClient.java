/*
 * Wraps a Java-WebSocket client so that each of its callbacks is passed on to the Handler. The
 * extra headers go into the opening handshake. The same socket serves connect, send and
 * disconnect, so connect() must come first.
 */
package com.bravotec.android_websockets;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket client of the live view. Java-WebSocket does the work; the handler is called on its
 * thread.
 */
public class WebSocketClient {

    public interface Handler {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final org.java_websocket.client.WebSocketClient socket;

    public WebSocketClient(URI uri, final Handler handler, List<BasicNameValuePair> extraHeaders) {
        Map<String, String> headers = new HashMap<String, String>();
        // A null list throws here. For a repeated header name, put keeps only the last value, so
        // two "Cookie" pairs send just the second.
        for (BasicNameValuePair header : extraHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                handler.onConnect();
            }

            @Override
            public void onMessage(String message) {
                handler.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Only the bytes between the buffer's position and its limit are copied, and get
                // advances the position. The handler therefore owns a separate array.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                handler.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // The remote flag is dropped, so the handler cannot tell which side closed.
                handler.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception error) {
                handler.onError(error);
            }
        };
    }

    public void connect() {
        socket.connect();
    }

    public void send(String message) {
        socket.send(message);
    }

    public void disconnect() throws IOException {
        socket.close();
    }
}
