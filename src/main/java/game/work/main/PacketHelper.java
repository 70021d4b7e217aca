/*
 * Builds and sends outgoing packets, and holds a list of decoded fields that can be read back.
 * Each static sendPacket overload makes a fresh PacketWriter and sets a packet code. It then
 * writes its arguments in parameter order as bytes, shorts, ints or Value objects and passes
 * writer.toBytes() to ServerPacketHandler.connection, so each call sends one packet and keeps no
 * state between calls. Several overloads send a fixed code of their own instead of taking one from
 * the caller. The instance side is a lazily created shared object whose entries vector is read by
 * position through typed getters and emptied by clear.
 */
package game.work.main;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.PacketWriter;
import app.net.Record;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Value;

public final class PacketHelper
{
    /**
     * Shared instance, null until getInstance first runs; after that every caller works on the
     * same entries.
     */
    public static PacketHelper instance;
    /**
     * Decoded fields kept in order and read by zero-based index. Each getter casts the element to
     * the type it expects, so the stored order and types must match the reads. Elements are Value
     * subclasses or raw byte arrays (see getBytesAt).
     */
    public Vector entries;
    
    public PacketHelper() {
        this.entries = new Vector();
    }
    
    /**
     * Shows the loading screen until the answer to the request about to be sent arrives.
     */
    public static void beginRequest() {
        GameScreen.beginLoading(true, false);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PacketHelper getInstance() {
        if (PacketHelper.instance == null) {
            PacketHelper.instance = new PacketHelper();
        }
        return PacketHelper.instance;
    }
    
    /**
     * Takes no code argument and always sends packet 1403: one byte followed by four ints.
     * Example: (2, 10, 20, 30, 40) writes byte 2, then ints 10, 20, 30 and 40.
     */
    public static void sendPacket(final byte p1, final int v1, final int v2, final int v3, final int v4) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(1403);
        packetWriter.writeByteValue(p1);
        packetWriter.writeIntValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        packetWriter.writeIntValue(v4);
        // The static connection field is read on every call, so it must be set before any packet
        // is sent; a null connection makes this line throw NullPointerException.
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Smallest byte form: packet n carrying a single byte.
     */
    public static void sendPacket(final int n, final byte v) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(n);
        packetWriter.writeByteValue(v);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Hands the code to the PacketWriter constructor rather than calling startPacket; the payload
     * is the two bytes in order.
     */
    public static void sendPacket(final int code, final byte b1, final byte b2) {
        final PacketWriter packetWriter = new PacketWriter(code);
        packetWriter.writeByteValue(b1);
        packetWriter.writeByteValue(b2);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final byte v1, final byte v2, final byte v3) {
        final PacketWriter packetWriter = new PacketWriter(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeByteValue(v2);
        packetWriter.writeByteValue(v3);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int n, final byte v1, final byte v2, final byte v3, final byte v4) {
        final PacketWriter packetWriter = new PacketWriter(n);
        packetWriter.writeByteValue(v1);
        packetWriter.writeByteValue(v2);
        packetWriter.writeByteValue(v3);
        packetWriter.writeByteValue(v4);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Although its first parameter is named code, this overload always sends packet 1145 and
     * writes code as an int field in the payload. The layout is byte 0, int code, byte b1, byte
     * b2, int num. Any call with argument types (int, byte, byte, int) resolves here, not to an
     * overload that starts a packet with its first argument.
     */
    public static void sendPacket(final int code, final byte b1, final byte b2, final int num) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(1145);
        packetWriter.writeByteValue((byte)0);
        packetWriter.writeIntValue(code);
        packetWriter.writeByteValue(b1);
        packetWriter.writeByteValue(b2);
        packetWriter.writeIntValue(num);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Packet code followed by one byte and one int.
     */
    public static void sendPacket(final int code, final byte v1, final int v2) {
        final PacketWriter packetWriter = new PacketWriter(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * This overload and the others down to the seven-argument one share one shape: start the
     * packet with code, then write the byte and int arguments in declaration order. The compiler
     * picks the overload from the argument types, so casting a literal to byte or leaving it as an
     * int changes the layout on the wire.
     */
    public static void sendPacket(final int code, final byte v1, final int v2, final byte v3) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeByteValue(v3);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final byte v1, final int v2, final byte v3, final byte v4) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeByteValue(v3);
        packetWriter.writeByteValue(v4);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Widths alternate: byte, int, byte, int, byte.
     */
    public static void sendPacket(final int code, final byte v1, final int v2, final byte v3, final int v4, final byte v5) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeByteValue(v3);
        packetWriter.writeIntValue(v4);
        packetWriter.writeByteValue(v5);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final byte v1, final int v2, final int v3) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final byte v1, final int v2, final int v3, final byte v4) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        packetWriter.writeByteValue(v4);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final byte v1, final int v2, final int v3, final byte v4, final byte v5) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        packetWriter.writeByteValue(v4);
        packetWriter.writeByteValue(v5);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final byte v1, final int v2, final int v3, final int v4) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        packetWriter.writeIntValue(v4);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Largest fixed form. For example, (c, 1, 2, 3, 4, 5, 6) writes byte 1 and then ints 2 to 6.
     */
    public static void sendPacket(final int code, final byte v1, final int v2, final int v3, final int v4, final int v5, final int v6) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        packetWriter.writeIntValue(v4);
        packetWriter.writeIntValue(v5);
        packetWriter.writeIntValue(v6);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    // The element count is written as a single byte before the values.
    public static void sendPacket(final int code, final byte v1, final int[] array) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeByteValue(v1);
        // The loop bound uses the same byte cast as the count, so the count written matches the
        // number of ints that follow. A three-element array gives count 3, then three ints.
        packetWriter.writeByteValue((byte)array.length);
        for (int n = 0; n < (byte)array.length; ++n) {
            packetWriter.writeIntValue(array[(byte)n]);
        }
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * The Value overloads leave encoding to writeValue, so the width of each field depends on the
     * Value passed in, not on the parameter type. From two to eight values are written in argument
     * order.
     */
    public static void sendPacket(final int code, final Value value, final Value value2) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final Value value, final Value value2, final Value value3) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final Value value, final Value value2, final Value value3, final Value value4) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final Value value, final Value value2, final Value value3, final Value value4, final Value value5) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final Value value, final Value value2, final Value value3, final Value value4, final Value value5, final Value value6) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        packetWriter.writeValue(value6);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final Value value, final Value value2, final Value value3, final Value value4, final Value value5, final Value value6, final Value value7) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        packetWriter.writeValue(value6);
        packetWriter.writeValue(value7);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final Value value, final Value value2, final Value value3, final Value value4, final Value value5, final Value value6, final Value value7, final Value value8) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        packetWriter.writeValue(value4);
        packetWriter.writeValue(value5);
        packetWriter.writeValue(value6);
        packetWriter.writeValue(value7);
        packetWriter.writeValue(value8);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * A single short payload written with writeShortValue.
     */
    public static void sendPacket(final int code, final short v) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeShortValue(v);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    public static void sendPacket(final int code, final short v1, final int v2) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeShortValue(v1);
        packetWriter.writeIntValue(v2);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
        // After sending, prints the code and both values to standard output, joined by commas
        // after a row of equals signs. For example, (7, 3, 99) prints =====7,3,99.
        System.out.println("=====" + code + "," + v1 + "," + v2);
    }
    
    public static void sendPacket(final int code, final short v1, final int v2, final int v3) {
        // Constructor form again: the code goes to PacketWriter directly, followed by one short
        // and two ints.
        final PacketWriter packetWriter = new PacketWriter(code);
        packetWriter.writeShortValue(v1);
        packetWriter.writeIntValue(v2);
        packetWriter.writeIntValue(v3);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Fixed packet 1999 carrying one Value.
     */
    public static void sendPacket(final Value value) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(1999);
        packetWriter.writeValue(value);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Fixed packet 1009. The three leading values are followed by every element of array in order,
     * with no count written before them. An empty array sends only the three values.
     */
    public static void sendPacket(final Value value, final Value value2, final Value value3, final Value[] array) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(1009);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        packetWriter.writeValue(value3);
        for (int n = 0; n < array.length; ++n) {
            packetWriter.writeValue(array[n]);
        }
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Fixed packet 1500. Each int is wrapped in an IntValue and written through writeValue, with
     * no count prefix. This differs from the byte-code array overload, which writes its length
     * first.
     */
    public static void sendPacket(final Value value, final Value value2, final int[] array) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(1500);
        packetWriter.writeValue(value);
        packetWriter.writeValue(value2);
        for (byte b = 0; b < array.length; ++b) {
            packetWriter.writeValue(new IntValue(array[b]));
        }
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Packet code with a single int payload.
     */
    public static void sendPacket(final int code, final int v) {
        final PacketWriter packetWriter = new PacketWriter();
        packetWriter.startPacket(code);
        packetWriter.writeIntValue(v);
        ServerPacketHandler.connection.send(packetWriter.toBytes());
    }
    
    /**
     * Reads entry n as a ByteValue. Any other element type at that index throws
     * ClassCastException, and an index outside the vector makes elementAt throw
     * ArrayIndexOutOfBoundsException. The other getters follow the same rule with their own types.
     */
    public final byte getByteAt(final int n) {
        return ((ByteValue)this.entries.elementAt(n)).value;
    }
    
    // Copies n consecutive entries starting at offset n2 into a new record.
    public final Record getItemArray(final int n, final int n2) {
        // Entries n2 to n2 + n - 1 must all exist. For example, n = 3 and n2 = 4 copies entries 4,
        // 5 and 6 into slots 0, 1 and 2. The slots hold the same Value objects that entries holds.
        final Record record = new Record(n);
        final Value[] values = record.values;
        for (int i = 0; i < n; ++i) {
            values[i] = (Value)this.entries.elementAt(i + n2);
        }
        return record;
    }
    
    public final short getShortAt(final int n) {
        return ((ShortParam)this.entries.elementAt(n)).value;
    }
    
    /**
     * Empties the entries, so the next set of fields starts again at index 0.
     */
    public final void clear() {
        this.entries.removeAllElements();
    }
    
    /**
     * Reads through Value.intValue rather than a concrete cast, so it accepts any Value subclass
     * stored at n. getIntValueAt below behaves the same way.
     */
    public final int getIntAt(final int n) {
        return ((Value)this.entries.elementAt(n)).intValue();
    }
    
    public final int getIntValueAt(final int n) {
        return ((Value)this.entries.elementAt(n)).intValue();
    }
    
    /**
     * Casts to StringParam and returns its text through getValue.
     */
    public final String getStringAt(final int n) {
        return ((StringParam)this.entries.elementAt(n)).getValue();
    }
    
    /**
     * Returns the stored array itself, so any change made to it is seen by later reads of the same
     * index.
     */
    public final byte[] getBytesAt(final int n) {
        return (byte[])this.entries.elementAt(n);
    }
    
    /**
     * Returns the stored Value unchanged, with no conversion.
     */
    public final Value getValueAt(final int n) {
        return (Value)this.entries.elementAt(n);
    }
}
