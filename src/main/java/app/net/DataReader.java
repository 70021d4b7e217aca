/*
 * Reads fixed-width integers and length-prefixed UTF-8 strings from an in-memory byte array,
 * decoding the numbers through CommonUtil.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public final class DataReader extends ByteArrayInputStream {
    public DataReader(byte[] bArr) {
        super(bArr);
    }

    public final short readShort() {
        byte[] bArr = new byte[2];
        read(bArr, 0, 2);
        return CommonUtil.readShort(bArr, 0);
    }

    public final int readInt() {
        byte[] bArr = new byte[4];
        read(bArr, 0, 4);
        return CommonUtil.readInt(bArr, 0);
    }

    /**
     * Skips a trailing block: a count byte, then that many bytes.
     */
    public final void finishBlock() {
        skip((byte) read());
    }

    /**
     * A 16-bit length comes before the text. If the input runs short, the rest of the array stays
     * zero, and a negative length makes the array creation throw.
     */
    public final String readString() {
        short readShort = readShort();
        byte[] bArr = new byte[readShort];
        read(bArr, 0, readShort);
        String str = null;
        try {
            str = new String(bArr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }
}
