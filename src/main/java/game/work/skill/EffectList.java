/*
 * Keeps a list of Animations that are drawn each frame. addEffect appends new ones, and drawAll
 * removes those that are finished and not paused. An effect added with persist is paused, and it
 * first replaces any earlier entry with the same id and frame, so it stays in the list until
 * removeItem drops it.
 */
package game.work.skill;

import app.map.Animation;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class EffectList {
    private Vector items = new Vector();

    /**
     * Removes only the first entry that matches both id and frame; remove passes frame 0, so it
     * never reaches entries with another frame.
     */
    private void removeItem(int effectId, int loopType) {
        for (int i = 0; i < this.items.size(); i++) {
            Animation anim = (Animation) this.items.elementAt(i);
            if (effectId == anim.getId() && loopType == anim.frame) {
                this.items.removeElementAt(i);
                break;
            }
        }
    }

    public final Animation addEffect(int effectId, int loopType, boolean persist) {
        Animation anim = Animation.create(effectId, false);
        if (anim != null) {
            if (persist) {
                removeItem(effectId, loopType);
            }
            anim.setFrame(loopType);
            anim.setPaused(persist);
            this.items.addElement(anim);
        }
        return anim;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final void remove(int effectId) {
        removeItem(effectId, 0);
    }

    public final void drawAll(Graphics g, int camX, int camY) {
        // Walks backwards so that removing the current element cannot shift an unvisited one into
        // its index.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            Animation anim = (Animation) this.items.elementAt(i);
            anim.drawAndAdvance(camX, camY, g);
            if (!anim.isPaused() && anim.isFinished()) {
                this.items.removeElement(anim);
            }
        }
    }

    public final int size() {
        return this.items.size();
    }

    public final Animation spawnDefault() {
        return addEffect(2270000, 0, false);
    }
}
