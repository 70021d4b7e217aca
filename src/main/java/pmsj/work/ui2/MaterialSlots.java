/*
 * Stores four integer slot values and four byte levels for a CompositionScreen, filled from its
 * recipe packet.
 */
package pmsj.work.ui2;

final class MaterialSlots
{
    final CompositionScreen owner;
    private final byte slotCount = 4;
    private int counts[];
    private byte levels[];

    MaterialSlots(CompositionScreen owner)
    {
        this.owner = owner;
        counts = new int[4];
        levels = new byte[4];
    }

    public final int getCount(int idx)
    {
        // An index of 4 or above reads as 0 and its writes are ignored, while a negative index
        // throws.
        return idx >= 4 ? 0 : counts[idx];
    }

    public final void setLevel(int idx, byte value)
    {
        if(idx < 4)
            levels[idx] = value;
    }

    public final void setCount(int idx, int value)
    {
        if(idx < 4)
            counts[idx] = value;
    }

    public final int getLevel(int idx)
    {
        return idx >= 4 ? 0 : levels[idx];
    }
}
