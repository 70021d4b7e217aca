/*
 * Fixed-size row of Value slots; the getters delegate to a slot and throw if that slot is still
 * null.
 */
package app.net;

public final class Record {
    public Value[] values;

    public Record(int i) {
        this.values = new Value[i];
    }

    public final int getInt(int i) {
        return this.values[i].intValue();
    }

    public final String getString(int i) {
        return this.values[i].toString();
    }
}
