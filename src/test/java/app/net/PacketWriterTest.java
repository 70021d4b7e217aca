/*
 * Checks that PacketWriter writes the command as a big-endian short, then each value as a type
 * byte and its big-endian bytes.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PacketWriterTest {

    @Test
    public void typedValuesFollowTheCommand() {
        PacketWriter writer = new PacketWriter(1077);
        writer.writeValue(new ByteValue((byte) 53));
        writer.writeValue(new ShortParam((short) 2000));
        writer.writeValue(new IntValue(-2));
        writer.writeValue(new StringParam("é1"));
        // a long has no wire type: nothing is written for it
        writer.writeValue(new LongValue(7L));
        // 1077 is 0x0435 and 2000 is 0x07D0; "é1" is three UTF-8 bytes, so its length prefix is 0,
        // 3.
        assertArrayEquals(new byte[] {
                0x04, 0x35,
                2, 53,
                3, 0x07, (byte) 0xD0,
                4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE,
                6, 0, 3, (byte) 0xC3, (byte) 0xA9, '1' }, writer.toBytes());
    }
}
