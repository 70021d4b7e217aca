/*
 * Common base for typed boxes that expose their content as an int or a long.
 */
package app.net;

public abstract class Value {
    public abstract int getType();

    public abstract void setInt(int i);

    public abstract int intValue();

    public abstract long longValue();
}
