/*
 * Abstract base for connections, running as a Thread and holding the target url, the listener, the
 * reader thread and two ByteLog instances. send, release, clearQueue and disconnect do nothing
 * here, and SocketConnection overrides them.
 */
package app.net;

import pmsj.work.tables.MessageListener;

public abstract class BaseConnection extends Thread {
	public byte[] tag;
	protected ByteLog outLog;
	protected ByteLog inLog;
	public byte kind;
	public String url;
	public MessageListener listener;
	public Thread thread;
	public static int retryCount = 0;
	/**
	 * Static, so every connection shares it; SocketConnection records it when a connect fails and
	 * adds it to its log lines.
	 */
	public static long lastFailTime = 0L;
	public static int maxRetries = 0;

	public BaseConnection() {
		tag = (new byte[] { 66, 49 });
		outLog = new ByteLog();
		inLog = new ByteLog();
	}

	public void release() {

	}

	public final void setListener(MessageListener listener) {
		this.listener = listener;
	}

	public void send(byte[] data) {

	}

	public void clearQueue() {

	}

	public void disconnect() {

	}

	public final void resetLogs() {
		outLog.clear();
		inLog.clear();
	}

}
