/*
 * Holds a byte kind and a four-element int array, tied to the WorldScreen that created it.
 */
package game.work.main;

final class SlotState
{

    public byte kind;
    public int[] values;
    final WorldScreen owner;
    
    SlotState(WorldScreen worldscreen)
    {
        this.owner = worldscreen;
        values = new int[4];
    }
}
