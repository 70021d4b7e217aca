/*
 * Holds one signed byte as a Value with type code 2; intValue and toString sign-extend it, so a
 * stored 0xFF reads as -1, and longValue always returns 0.
 */
package app.net;

public final class ByteValue extends Value {
    public byte value;

    public ByteValue(byte b) {
        this.value = 0;
        this.value = b;
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void setInt(int i) {
        this.value = (byte) i;
    }

    @Override
    public final int intValue() {
        return this.value;
    }

    @Override
    public final long longValue() {
        return 0;
    }

    @Override
    public final String toString() {
        return String.valueOf((int) this.value);
    }
}
