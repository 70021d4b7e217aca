/*
 * Holds a signed 16-bit number as a Value with type code 3. setInt keeps the low 16 bits, so 65535
 * becomes -1, and longValue always returns 0.
 */
package app.net;

public final class ShortParam extends Value {
    public short value;

    public ShortParam(short s) {
        this.value = 0;
        this.value = s;
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final void setInt(int i) {
        this.value = (short) i;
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
