/*
 * Runs on its own thread, started by PetPanel2.refreshView, holding the panel and the slot index
 * to flash.
 */
package pmsj.work.ui2;

import app.map.Animation;
import pmsj.work.ui.UiLabel;

// Briefly shows the default badge on a skill slot, then clears it.
final class SlotRefresher
        implements Runnable {
    final PetPanel2 owner;
    final int slotIndex;

    SlotRefresher(PetPanel2 panel, int index) {
        this.owner = panel;
        this.slotIndex = index;
    }

    @Override
    public final void run() {
        UiLabel label = (UiLabel) this.owner.slotList.getCell(this.slotIndex);
        label.showDefaultBadge();
        // The pause runs on this thread; if it is interrupted the badge stays shown, because the
        // reset sits inside the try.
        try {
            Thread.sleep(2000L);
            label.setBadgeRenderer((Animation) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
