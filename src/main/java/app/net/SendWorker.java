/*
 * Runs on its own thread for one SocketConnection and drains its queue in order: it writes the
 * head frame, removes it, and waits on the queue monitor while the queue is empty until send or
 * close notifies it. It exits once stopped is set.
 */
package app.net;

import java.io.IOException;

import game.work.main.GameCore;

final class SendWorker implements Runnable {
	public final void run() {
		do {
			if (owner.stopped) {
				break;
			}
			if (!owner.queue.isEmpty()) {
				byte[] buffer = (byte[]) owner.queue.elementAt(0);
				try {
					if (false) {
						throw new IOException();
					}
					owner.write(buffer);
					owner.queue.removeElement(buffer);
				} catch (IOException err) {
					owner.close();
					GameCore.returnToLogin("发送数据失败！！");
				}
			}
			synchronized (owner.queue) {
				if (owner.queue.size() == 0) {
					try {
						owner.queue.wait();
					} catch (InterruptedException ex1) {
						GameCore.returnToLogin("发送数据失败 ！！");
					}
				}
			}
		} while (true);
	}

	final SocketConnection owner;

	SendWorker(SocketConnection nSocketConnection) {
		owner = nSocketConnection;
	}
}
