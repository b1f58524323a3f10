/*
 * Adapts OkHttp WebSocket callbacks to a WSInterface. Opening, text messages, failures and the
 * final close are forwarded to it. Binary frames and the closing handshake are only printed to
 * standard output.
 */
package am.reblot.net;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class BlotWebSocketListener extends WebSocketListener {

    private final WSInterface wsInterface;

    public BlotWebSocketListener(WSInterface wsInterface) {
        super();
        this.wsInterface = wsInterface;

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        wsInterface.onclose(reason);
    }

    @Override public void onClosing(WebSocket webSocket, int code, String reason) {
        System.out.println("Закрытие соединения: " + code + " / " + reason);
        // Replies with close code 1000 to the peer's close frame so the handshake can finish;
        // OkHttp then calls onClosed, which forwards only the reason.
        webSocket.close(1000, null);
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Only the throwable's message is passed on, and it may be null; the HTTP response is
        // dropped.
        wsInterface.onerror(t.getMessage());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        wsInterface.onmessage(text);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        wsInterface.onopen(webSocket);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString frame) {
        System.out.println("Получено бинарное сообщение: " + frame.hex());

    }
}
