/*
 * Flashes a skill cell of PetSkillPanel: on its own thread it shows the default badge on the given
 * grid cell, then clears it two seconds later.
 */
package pmsj.work.ui2;

import app.map.Animation;
import pmsj.work.ui.UiLabel;

final class SkillFlashTask implements Runnable
{
    final PetSkillPanel panel;
    final int slot;

    SkillFlashTask(PetSkillPanel panel_a, int slot_a)
    {
        this.panel = panel_a;
        this.slot = slot_a;
    }

    @Override
    public final void run()
    {
        UiLabel icon = (UiLabel) this.panel.skillGrid.getCell(this.slot);
        icon.showDefaultBadge();

        try
        {
            Thread.sleep(2000L);
            // If the sleep is interrupted, this line is skipped and the badge stays shown.
            icon.setBadgeRenderer((Animation) null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
