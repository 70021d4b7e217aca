/*
 * Carries one skill action between a sender id and a target id, with a type, a count, flag bits,
 * effect ids, a message and a vector of Record effects.
 */
package game.work.skill;

import app.net.Record;
import java.util.Vector;

public final class Action {
    public static boolean debugMode;
    public int senderId;
    public int targetId;
    public byte type;
    public int count;
    public byte flags;
    public int hitEffectId;
    public int effectId;
    public String message;
    public Vector effects;

    public Action() {
        this.effects = new Vector();
    }

    public final boolean hasFollowUp() {
        // Starts at index 1, so the first effect is never checked; matches value 8 in field 2.
        for (int i = 1; i < this.effects.size(); i++) {
            if (8 == ((Record) this.effects.elementAt(i)).getInt(2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A bit test against the flags byte; if the argument has several bits, the result is true when
     * any one of them is set.
     */
    public final boolean hasFlag(byte flag) {
        return (this.flags & flag) != 0;
    }
}
