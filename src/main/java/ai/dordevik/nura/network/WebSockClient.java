/*
 * Wraps a Java-WebSocket client so that a single Listener receives open, text, binary, close and
 * error events. Every event is forwarded while holding this wrapper's monitor, the same lock
 * setListener takes, so the listener can be swapped while the library's thread is delivering
 * callbacks. connect must run before send or disconnect, and each successful connect replaces the
 * held client.
 */
package ai.dordevik.nura.network;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSockClient {
    public interface Listener {
        void onWebSocketOpen();
        void onWebSocketClose(int code, String reason, boolean remote);
        void onWebSocketMessage(String message);
        void onWebSocketMessage(ByteBuffer bytes);
        void onWebSocketError(Exception ex);
    }

    /**
     * Every read and write of this field happens inside a block synchronized on this instance.
     */
    private Listener listener;
    private WebSocketClient webSocketClient;

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Connect to a WebSocket in a non-blocking manner. Result is returned asynchronously.
     * @param url The URL to connect to
     * @param headers Headers to send to the server
     * @param timeoutMillis Connection timeout (milliseconds)
     */
    public void connect(String url, Map<String, String> headers, int timeoutMillis) throws IllegalStateException {

        // When the URL cannot be parsed, the error goes to the listener and no new client is
        // built, so webSocketClient keeps whatever it held before.
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            synchronized (this) {
                if (listener != null) {
                    listener.onWebSocketError(e);
                }
            }
            return;
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
            return;
        }

        // Draft_6455 selects the RFC 6455 protocol. The headers go into the opening handshake, and
        // timeoutMillis bounds the connection attempt.
        webSocketClient = new WebSocketClient(uri, new Draft_6455(), headers, timeoutMillis) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // These callbacks run on the library's own thread. Locking the outer instance
                // keeps them in step with setListener.
                synchronized (WebSockClient.this) {
                    if (listener != null) {
                        listener.onWebSocketOpen();
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                synchronized (WebSockClient.this) {
                    if (listener != null) {
                        listener.onWebSocketMessage(message);
                    }
                }
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                synchronized (WebSockClient.this) {
                    if (listener != null) {
                        listener.onWebSocketMessage(bytes);
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                synchronized (WebSockClient.this) {
                    if (listener != null) {
                        listener.onWebSocketClose(code, reason, remote);
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                synchronized (WebSockClient.this) {
                    if (listener != null) {
                        listener.onWebSocketError(ex);
                    }
                }
            }
        };
        // Returns at once; the outcome arrives later as onOpen, or as onError or onClose.
        webSocketClient.connect();
    }

    /**
     * Disconnect from WebSocket. Disconnect event returned asynchronously.
     */
    public void disconnect() {
        // Called before any connect, this throws NullPointerException, which is only printed; the
        // listener is not told.
        try {
            webSocketClient.close();
        }
        catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    /**
     * Send binary data over the WebSocket. Reports an error to the listener if the socket is not connected.
     * @param data The data to send
     */
    public void send(byte[] data) {
        // An unconnected socket raises WebsocketNotConnectedException, and a missing client raises
        // NullPointerException. Both are handed to the listener as errors rather than thrown to
        // the caller.
        try {
            webSocketClient.send(data);
        }
        catch (WebsocketNotConnectedException wse) {
            synchronized (this) {
                if (listener!=null) {
                    listener.onWebSocketError(wse);
                }
            }
        }
        catch (NullPointerException np) {
            synchronized (this) {
                if (listener!=null) {
                    listener.onWebSocketError(np);
                }
            }
        }
    }
}
