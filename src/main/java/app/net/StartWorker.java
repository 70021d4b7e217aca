/*
 * Launches the reader thread for a SocketConnection only when none is set, clearing stopped first.
 */
package app.net;

final class StartWorker implements Runnable {

	public final void run() {
		if (owner.thread == null) {
			owner.stopped = false;
			owner.thread = new Thread(owner.runnable);
			owner.thread.start();
		}
	}

	final SocketConnection owner;

	StartWorker(SocketConnection nSocketConnection) {
		owner = nSocketConnection;
	}
}
