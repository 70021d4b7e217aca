package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when the target of a connection cannot be found.
 */
public class ConnectionNotFoundException extends IOException {
}
