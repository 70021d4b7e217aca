/*
 * Equipment subtype holding public position, hit-point, rotation, level, kind, cost and label
 * fields, and deciding speciality from slotY digits.
 */
package game.work.skill;

public final class Entity extends Equipment {
    public int posX;
    public int posY;
    public int hitPoints;
    public int maxHitPoints;
    public int rotation;
    public byte level;
    public byte kind;
    public int cost;
    public String label;

    public Entity(int code, int flags) {
        super(code, flags);
    }

    @Override
    public final boolean isSpecial() {
        // Reads the two decimal digits above the lowest five, e.g. 412345 gives 4, so true.
        return this.slotY / 100000 % 100 == 4;
    }
}
