/*
 * Builds a binary packet in an in-memory buffer. startPacket, or the int constructor, resets the
 * buffer and writes a two-byte command. Each write call then adds a one-byte type tag followed by
 * the value, and toBytes returns the bytes written so far. IOExceptions are swallowed, and calling
 * startPacket again reuses the same writer.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketWriter
{

    public PacketWriter()
    {
    }

    public PacketWriter(int cmd)
    {
        try
        {
            buffer.reset();
            out.writeShort(cmd);
        }
        catch(IOException ex) { }
    }

    public final void startPacket(int cmd)
    {
        try
        {
            buffer.reset();
            out.writeShort(cmd);
        }
        catch(IOException ex) { }
    }

    public final void writeValue(Value value)
    {
        // Types 4 and 5 both use the four-byte int encoding, so a type-5 value is written with tag
        // 4; any other type writes nothing.
        switch(value.getType())
        {
        case 2:
            writeByteValue(value.intValue());
            break;
        case 3:
            writeShortValue(value.intValue());
            break;
        case 4:
        case 5:
            writeIntValue(value.intValue());
            break;
        case 6:
            writeString(value.toString());
            break;
        default:
            break;
        }
    }

    public final void writeString(String value)
    {
        try
        {
            // The length prefix counts UTF-8 bytes, not characters: "héllo" writes tag 6, then
            // length 6, then 6 bytes.
            byte buf[] = value.getBytes("UTF-8");
            out.writeByte(6);
            out.writeShort(buf.length);
            out.write(buf, 0, buf.length);
        }
        catch(IOException ex) { }
    }

    public final byte[] toBytes()
    {
        return buffer.toByteArray();
    }

    public final void writeByteValue(int value)
    {
        try
        {
            out.writeByte(2);
            // writeByte keeps only the low 8 bits, so 300 is sent as 44.
            out.writeByte(value);
        }
        catch(IOException ex) { }
    }

    public final void writeShortValue(int value)
    {
        try
        {
            out.writeByte(3);
            out.writeShort(value);
        }
        catch(IOException ex) { }
    }

    public final void writeIntValue(int value)
    {
        try
        {
            out.writeByte(4);
            out.writeInt(value);
        }
        catch(IOException ex) { }
    }

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(buffer);
}
