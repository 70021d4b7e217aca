package pmsj.work.tables;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Receives incoming messages. readData may throw IOException if the stream fails.
 */
public interface MessageListener {
    void handleText(String text);

    void handleCode(int code);

    void handleEntry(String text, int arg);

    void readData(DataInputStream dataInputStream) throws IOException;
}
