/*
 * TCP connection with length-prefixed frames. start runs a StartWorker, which launches a reader
 * thread on run; run opens the socket from url, starts a SendWorker for outgoing frames, then
 * loops reading frames and passing each to the listener. send frames the data and queues it for
 * the SendWorker, while close sets stopped, wakes the writer and closes the streams and socket.
 * The stopped flag and thread field, shared by these threads, decide which loops keep going.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import game.work.main.GameCore;
import game.work.main.SavedSettings;
import pmsj.work.ui2.Logger;

public final class SocketConnection extends BaseConnection {
	protected Vector queue;
	protected Socket socket;
	protected OutputStream output;
	protected InputStream input;
	protected int offset = 0;
	protected boolean stopped;
	Runnable runnable;

	public SocketConnection() {
		queue = new Vector();
		socket = null;
		output = null;
		input = null;
		stopped = true;
		runnable = null;
		// StartWorker runs this object's run() on a new thread.
		runnable = this;
	}

	/**
	 * Loops because read may return fewer bytes than asked; if the stream ends before the array is
	 * full, an IOException is thrown.
	 */
	private static void readFully(InputStream is, byte[] data) throws IOException {
		int i = 0;
		for (int j = 0; i < data.length; i += j) {
			j = is.read(data, i, data.length - i);
			if (j == -1)
				throw new IOException("Input stream closed");
		}
	}

	public final void release() {
		close();
	}

	public final void send(byte[] data) {
		// The frame length counts its own two-byte header: 10 data bytes give a 12-byte frame that
		// starts with length 12.
		byte[] frame = new byte[data.length + 2];
		int offset = 0;
		CommonUtil.writeShort(frame, offset, (short) frame.length);
		offset += 2;

		System.arraycopy(data, 0, frame, 2, data.length);

		if (GameCore.loaded)
			outLog.decrypt(frame, 4, frame.length);
		synchronized (queue) {
			queue.addElement(frame);
			queue.notify();
		}
	}

	public final void clearQueue() {
		synchronized (this) {
			queue.removeAllElements();
		}
	}

	public final void write(byte[] data) {
		try {
			output.write(data);
			output.flush();
		} catch (IOException err) {
			close();
			GameCore.returnToLogin("消息发送出错！！");
		}
	}

	public final synchronized void disconnect() {
		close();
	}

	public final void close() {
		// Returns at once when already stopped, so repeated calls, or calls before the reader
		// starts, do nothing.
		if (stopped)
			return;
		synchronized (this) {
			stopped = true;
		}
		synchronized (queue) {
			queue.notify();
		}
		if (output != null)
			try {
				output.close();
				synchronized (this) {
					output = null;
				}
			} catch (Exception exception) {
			}
		if (input != null)
			try {
				input.close();
				synchronized (this) {
					input = null;
				}
			} catch (Exception exception1) {
			}
		if (socket != null)
			try {
				socket.close();
				synchronized (this) {
					socket = null;
				}
			} catch (Exception exception2) {
			}
		// Clearing thread ends the old reader loop and lets a later StartWorker launch a new one.
		thread = null;
	}

	public final void run() {
		try {
			URL objUrl = new URL(url);

			// Only the host and port of url are used.
			socket = new Socket(objUrl.getHost(), objUrl.getPort());
			socket.setSoLinger(false, 0);
			output = socket.getOutputStream();
			input = socket.getInputStream();
			output.flush();

			SendWorker sendWorker = new SendWorker(this);
			new Thread(sendWorker).start();
		} catch (ConnectionNotFoundException err) {
			Logger.log("ConnectionNotFoundException :"
					+ BaseConnection.lastFailTime);
			GameCore.returnToLogin("服务器未启动！");
			return;
		} catch (IOException e) {
			if (listener != null) {
				listener.onError("Error opening socket connection to: '" + url + "'");
			}
			// Without bit32, a failed connect only sets bit16 and records lastFailTime; with bit32
			// set, the user is sent back to login.
			if (GameCore.hasFlag(GameCore.bit32)) {
				GameCore.returnToLogin("网络连接异常！！");
				Logger.log("IOException IO异常（1）:" + BaseConnection.lastFailTime);
			} else {
				GameCore.setFlag(GameCore.bit16);
				BaseConnection.lastFailTime = System.currentTimeMillis();
				Logger.log("IOException IO异常（0）:" + BaseConnection.lastFailTime);
			}
			// Clears thread only when this is still the current reader, so a newer start is not
			// undone.
			if (thread == Thread.currentThread())
				thread = null;
			return;
		} catch (Exception ex) {
			Logger.log("<打开网络 Exception>" + ex.getMessage() + "++" + ex.toString());
		}

		// a reader that closed its channel ends, even once a new connection has started
		while (!stopped && thread == Thread.currentThread()) {
			try {

				try {
					sleep(5);
				} catch (InterruptedException ex) {

				}

				// The two-byte header holds the full frame length including itself, so a header of
				// 12 reads a 10-byte body next.
				byte[] buf = new byte[2];
				readFully(input, buf);

				offset = 0;
				// The header goes through inLog before its length is read, and the body goes
				// through separately afterwards.
				if (GameCore.loaded)
					inLog.encrypt(buf, buf.length);

				short size = CommonUtil.readShort(buf, offset);
				offset += 2;
				// A size below 2 gives a negative array size, which the NegativeArraySizeException
				// branch handles.
				buf = new byte[size - 2];
				readFully(input, buf);
				if (GameCore.loaded)
					inLog.encrypt(buf, buf.length);

				if (listener != null) {
					ByteArrayInputStream buffer = new ByteArrayInputStream(buf);
					DataInputStream in = new DataInputStream(buffer);

					listener.readData(in);
				}
			} catch (IOException e) {
				// a channel this client closed itself (release) reports no disconnect, also once a
				// new connection has started on it
				if (stopped || thread != Thread.currentThread())
					break;
				if (listener != null)
					listener.onError("I/O Exception: " + e.getMessage());
				// In state 0, the first failure only sets state to 1 and closes; otherwise the
				// user returns to login, with a message only when bit128 is set, and bit128 is
				// then cleared.
				if (GameCore.state == 0) {
					GameCore.state = 1;
					close();
				} else {
					if (GameCore.hasFlag(GameCore.bit128)) {
						close();
						GameCore.returnToLogin("断开连接！");
					} else {
						// Saves the role id before returning to login with an empty message.
						SavedSettings.saveRoleId();
						close();
						GameCore.returnToLogin("");
					}
					GameCore.clearFlag(GameCore.bit128);
				}
				Logger.log("<<<读IOException>>> :" + BaseConnection.lastFailTime);
			} catch (NegativeArraySizeException ex) {
				close();
				if (listener != null)
					listener.onError("NegativeArraySizeException: " + ex.getMessage());
				Logger.log("<<<读NegativeArraySizeException>>> :"
						+ BaseConnection.lastFailTime);
			} catch (NullPointerException eException) {
				close();
				if (listener != null) {
					listener.onError("NullPointerException: "
							+ eException.getMessage());
				}
				if (GameCore.state == 0) {
					GameCore.state = 1;
				} else {
					GameCore.returnToLogin("网络连接错误！");
				}
				Logger.log("<<<读NullPointerException>>> :"
						+ BaseConnection.lastFailTime);
			} catch (ArrayIndexOutOfBoundsException ibException) {
				close();
				if (listener != null) {
					listener.onError("ArrayIndexOutOfBoundsException: "
							+ ibException.getMessage());
				}
				if (GameCore.state == 0) {
					GameCore.state = 1;
				} else {
					GameCore.returnToLogin("数据传输出错！");
				}
				Logger.log("<<<读ArrayIndexOutOfBoundsException>>> :"
						+ BaseConnection.lastFailTime);
			} catch (Exception exception1) {
				Logger.log("<读Exception> :" + exception1.getMessage() + "++"
						+ exception1.toString() + BaseConnection.lastFailTime);
			}
		}
	}

	public final void start() {
		// Stays stopped until StartWorker sets it false, just before the reader thread starts.
		stopped = true;

		StartWorker startLogic = new StartWorker(this);
		new Thread(startLogic).start();
	}

}
