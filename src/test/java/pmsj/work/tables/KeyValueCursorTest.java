package pmsj.work.tables;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyValueCursorTest {
    @Test
    public void nextKeyWalksTheValuesInStepWithTheKeys() {
        KeyValueCursor cursor = new KeyValueCursor();
        // more entries than its 5 buckets: some share a bucket, and the table grows
        for (int key = 5; key <= 60; key += 5) {
            cursor.put(key, "v" + key);
        }
        // open returns the entry count: 12 keys, 5 to 60; each nextKey must give the value of the
        // key read just before.
        assertEquals(12, cursor.open());
        for (int i = 0; i < 12; i++) {
            Object key = cursor.key();
            assertEquals("v" + key, cursor.nextKey());
        }
    }
}
