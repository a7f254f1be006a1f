package com.valdaria.weme.server.websocket;

import com.valdaria.weme.WmError;
import com.valdaria.weme.WmLog;
import com.valdaria.weme.server.TonicResponseData;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Tonic over a WebSocket. Each calling thread has its own connection: connect, send, disconnect.
 * A request frame is the text of [uri, header, body]; the reply is the frame [uri, header, body]
 * with the same uri, whose header carries errorCode (0 is success) and errorMessage.
 */
public class WebSocketManager {
	private static final String TAG = "WebSocketManager";
	private static final String DOMAIN = "WebSocketManager";

	private final String url;
	private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();

	public WebSocketManager(String url) {
		this.url = url;
	}

	/**
	 * Opens this thread's connection, waiting at most timeout milliseconds.
	 */
	public void connect(long timeout) {
		disconnect();
		try {
			Connection c = new Connection(new URI(url), (int) timeout);
			connection.set(c);
			if (!c.connectBlocking(timeout, TimeUnit.MILLISECONDS)) {
				WmLog.e(TAG, "connect: failed: " + url);
			}
		} catch (Exception e) {
			WmLog.e(TAG, "connect: " + e.toString(), e);
		}
	}

	/**
	 * Sends the request frame and waits at most timeout milliseconds for the reply frame of the
	 * same uri. Null when not connected, on time-out or when the connection closes first.
	 */
	public TonicResponseData send(String uri, String message, long timeout) {
		Connection c = connection.get();
		if (c == null || !c.isOpen()) {
			WmLog.e(TAG, "send: not connected: " + uri);
			return null;
		}
		try {
			synchronized (c) {
				c.waitingUri = uri;
				c.reply = null;
			}
			c.send(message);
			long deadline = System.currentTimeMillis() + timeout;
			synchronized (c) {
				long left;
				while (c.reply == null && !c.closed && (left = deadline - System.currentTimeMillis()) > 0) {
					c.wait(left);
				}
				c.waitingUri = null;
				if (c.reply == null) {
					WmLog.e(TAG, "send: no reply: " + uri);
				}
				return c.reply;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (RuntimeException e) {
			WmLog.e(TAG, "send: " + e.toString(), e);
			return null;
		}
	}

	/**
	 * Closes this thread's connection.
	 */
	public void disconnect() {
		Connection c = connection.get();
		if (c != null) {
			connection.remove();
			c.close();
		}
	}

	private static TonicResponseData toResponseData(JSONObject header, Object body) {
		Number errorCode = (Number) header.get("errorCode");
		if (errorCode.intValue() == 0) {
			return new TonicResponseData(WmError.getSuccessResult(DOMAIN), body);
		}
		return new TonicResponseData(WmError.getResult(DOMAIN, errorCode.intValue(), (String) header.get("errorMessage")), body);
	}

	private static final class Connection extends WebSocketClient {
		String waitingUri;
		TonicResponseData reply;
		boolean closed;

		Connection(URI serverUri, int connectTimeout) {
			super(serverUri, new Draft_6455(), null, connectTimeout);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			WmLog.d(TAG, "onOpen: " + getURI());
		}

		@Override
		public void onMessage(String message) {
			WmLog.d(TAG, "onMessage: " + message);
			try {
				JSONArray frame = (JSONArray) new JSONParser().parse(message);
				String uri = (String) frame.get(0);
				synchronized (this) {
					if (uri != null && uri.equals(waitingUri)) {
						reply = toResponseData((JSONObject) frame.get(1), frame.get(2));
						notifyAll();
					} else {
						WmLog.w(TAG, "onMessage: no request waits for " + uri);
					}
				}
			} catch (Exception e) {
				WmLog.e(TAG, "onMessage: bad frame: " + e.toString(), e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			WmLog.d(TAG, "onClose: " + code + " " + reason);
			synchronized (this) {
				closed = true;
				notifyAll();
			}
		}

		@Override
		public void onError(Exception ex) {
			WmLog.e(TAG, "onError: " + ex.toString(), ex);
		}
	}
}
