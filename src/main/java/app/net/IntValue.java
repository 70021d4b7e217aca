/*
 * Wraps an int as a Value with type code 4. It equals another IntValue with the same number and
 * hashes to that number, so it can serve as an ObjectHashtable key. longValue always returns 0.
 */
package app.net;

public final class IntValue extends Value {
    public int value;

    public IntValue(int i) {
        this.value = 0;
        this.value = i;
    }

    @Override
    public final int getType() {
        return 4;
    }

    @Override
    public final void setInt(int i) {
        this.value = i;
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
    public final boolean equals(Object obj) {
        if (obj instanceof IntValue) {
            return this.value == ((IntValue) obj).hashCode();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
