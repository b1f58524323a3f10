/*
 * Callbacks that BlotWebSocketListener calls for each connection event.
 */
package am.reblot.net;

import okhttp3.WebSocket;

public interface WSInterface {

    void onopen(WebSocket ws);

    void onmessage(String message);

    void onerror(String message);

    void onclose(String message);
}
