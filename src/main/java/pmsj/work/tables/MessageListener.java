/*
 * Callbacks an implementer receives: error text, an error code, a notice with an int, or a payload
 * stream to read.
 */
package pmsj.work.tables;

import java.io.DataInputStream;
import java.io.IOException;

public interface MessageListener {
    void onError(String text);

    void onErrorCode(int code);

    void onNotice(String text, int arg);

    void readData(DataInputStream dataInputStream) throws IOException;
}
