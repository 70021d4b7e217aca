/*
 * A grid Point that can hold one Fighter and tests whether a pixel position falls inside a box
 * around it.
 */
package game.work.skill;

import game.pathfinding.Point;

public final class BattleCell extends Point {
    private Fighter tile;

    public BattleCell(int x, int y) {
        super(x, y);
    }

    public final Fighter getFighter() {
        return this.tile;
    }

    public final void setFighter(Fighter fighter) {
        this.tile = fighter;
    }

    /**
     * Accepts x within 15 of this x, and y from this.y - 34 to this.y + 4.
     */
    public final boolean isNear(int x, int y) {
        return Math.abs(x - this.x) < 16 && y < this.y + 5 && y > this.y - 35;
    }
}
