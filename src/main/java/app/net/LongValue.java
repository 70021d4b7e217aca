/*
 * Wraps a long as a Value with type code 9. intValue keeps only the low 32 bits, so 4294967297
 * reads as 1, and setInt sign-extends its argument.
 */
package app.net;

public final class LongValue extends Value {
    public long value;

    public LongValue(long j) {
        this.value = 0;
        this.value = j;
    }

    @Override
    public final int getType() {
        return 9;
    }

    @Override
    public final void setInt(int i) {
        this.value = (long) i;
    }

    @Override
    public final int intValue() {
        return (int) this.value;
    }

    @Override
    public final long longValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
