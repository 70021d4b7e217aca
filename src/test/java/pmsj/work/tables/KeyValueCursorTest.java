package pmsj.work.tables;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyValueCursorTest {
    @Test
    public void openWalksTheValuesWithNextKeyAndTheKeysWithKey() {
        KeyValueCursor cursor = new KeyValueCursor();
        cursor.put(4, "four");
        assertEquals(1, cursor.open());
        assertEquals("four", cursor.nextKey());
        assertEquals(Integer.valueOf(4), cursor.key());
    }
}
