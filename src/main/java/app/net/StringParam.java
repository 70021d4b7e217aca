/*
 * Holds mutable text as a Value with type code 6; its number accessors always return 0.
 */
package app.net;

public final class StringParam extends Value {
    private StringBuffer buffer;

    public StringParam(String str) {
        this.buffer = new StringBuffer(str);
    }

    /**
     * Appends i in decimal, so ("Lv", 3) gives "Lv3".
     */
    public StringParam(String str, int i) {
        this.buffer = new StringBuffer(str);
        this.buffer.append(i);
    }

    @Override
    public final int getType() {
        return 6;
    }

    @Override
    public final void setInt(int i) {
        // StringBuffer(int) sets capacity rather than content, so this empties the text; a
        // negative argument throws.
        this.buffer = new StringBuffer(i);
    }

    /**
     * Replaces the text in place, so any StringBuffer already obtained from getBuffer sees the new
     * content.
     */
    public final void setValue(String str) {
        if (this.buffer != null) {
            this.buffer.delete(0, this.buffer.length());
            this.buffer.append(str);
        }
    }

    @Override
    public final int intValue() {
        return 0;
    }

    @Override
    public final long longValue() {
        return 0;
    }

    public final StringBuffer getBuffer() {
        return this.buffer;
    }

    public final String getValue() {
        if (this.buffer != null) {
            return this.buffer.toString();
        }
        return null;
    }

    public final boolean isEmpty() {
        return this.buffer.length() == 0;
    }

    @Override
    public final String toString() {
        return this.buffer.toString();
    }
}
