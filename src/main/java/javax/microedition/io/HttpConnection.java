package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Exposes an HttpURLConnection through short method names. Every call forwards to it unchanged.
 */
public final class HttpConnection {
	private final HttpURLConnection a;

	public HttpConnection( HttpURLConnection connection ) {
		a = connection;
	}

	/**
	 * Disconnects; the streams are closed by their owner.
	 */
	public final void a() {
		a.disconnect();
	}

	/**
	 * Sets the request method, e.g. "POST".
	 */
	public final void a(String method) throws IOException {
		a.setRequestMethod( method );
	}

	public final void a(String key, String value) {
		a.setRequestProperty( key, value );
	}

	/**
	 * Returns the response code; this sends the request if it has not been sent yet.
	 */
	public final int b() throws IOException {
		return a.getResponseCode();
	}

	public final String b(String name) {
		return a.getHeaderField( name );
	}

	/**
	 * Opens the request body for writing.
	 */
	public final OutputStream c() throws IOException {
		// HttpURLConnection refuses getOutputStream unless doOutput is set first, and it must be
		// set before the request is sent.
		a.setDoOutput( true );
		return a.getOutputStream();
	}

	/**
	 * Returns the named header as an int, or -1 when it is missing or not a number.
	 */
	public final int c(String name) {
		return a.getHeaderFieldInt( name, -1 );
	}

	public final InputStream d() throws IOException {
		// For error response codes HttpURLConnection throws here instead of returning a stream.
		return a.getInputStream();
	}
}
