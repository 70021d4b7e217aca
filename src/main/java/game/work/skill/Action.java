package game.work.skill;

import app.net.Record;
import java.util.Vector;

public final class Action {
    public static boolean debug;
    public int posX;
    public int posY;
    public byte type;
    public int maxHp;
    public byte flags;
    public int hp;
    public int gold;
    public String name;
    public Vector skills;

    public Action() {
        this.skills = new Vector();
    }

    public final boolean hasSpecialSkill() {
        // Starts at index 1, so the first skill is never checked; matches value 8 in field 2.
        for (int i = 1; i < this.skills.size(); i++) {
            if (8 == ((Record) this.skills.elementAt(i)).getInt(2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any bit of flag is set, not all of them.
     */
    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }
}
