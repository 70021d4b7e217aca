/*
 * Lets the player fill three equip slots with skills and submit the choice to the server. Packet
 * 1094 subtype 4 is used both to fetch the static itemIds array (through visibleTop) and, with the
 * equipped array attached, to submit it. onInit shows the loaded ids in the slot controls and
 * copies them into equipped, which the unequip menu action then edits in place. Slot taps do
 * nothing until itemIds has arrived, and loading starts after each request. Because the arrays are
 * static, a later instance reuses ids that were already loaded.
 */
package pmsj.work.ui2;

import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;
import game.work.main.AutoBattleState;
import game.work.main.PacketHelper;
import game.work.main.SavedSettings;
import game.work.main.GameScreen;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;

public final class EquipScreen extends CtrlContainer
{
    private final int slotId1 = 511001;
    private final int slotId2 = 511002;
    private final int slotId3 = 511003;
    private final int confirmId = 511015;
    public static int[] itemIds;
    public static int[] cachedIds;
    public int[] equipped;
    private boolean dirty;
    private Sprite itemCache;

    public EquipScreen()
    {
        this.itemCache = new Sprite(250000);
    }

    @Override
    public final void onShow()
    {
    }

    // Requests the item ids from the server while they are not loaded yet
    private static boolean visibleTop()
    {
        // Returns false right after sending the request, so callers skip their slot work this
        // time; once itemIds is set it sends nothing and returns true.
        if (itemIds == null)
        {
            PacketHelper.sendPacket(1094, (byte)4);
            GameScreen.beginLoading(true, false);
            return false;
        }
        return true;
    }

    @Override
    protected final void onEvent(UiComponent item)
    {
        switch (item.groupId)
        {
        case 511015:
            // Confirming does nothing until onInit has made the working copy, and equipped stays
            // null if itemIds was never loaded.
            if (equipped != null)
            {
                PacketHelper.sendPacket(1094, (byte)4, equipped);
                GameScreen.beginLoading(true, true);
            }
            return;

        case 511001:
        case 511002:
        case 511003:
            if (visibleTop())
            {
                UiLabel ctrl = (UiLabel)this.findCtrl(item.groupId);
                // A value of 0 marks an empty slot, which goes straight to the slot picker; a
                // filled slot first offers a two-entry menu whose choice comes back through
                // onMenuSelect.
                if (ctrl.getValue() == 0)
                {
                    UiManager.getInstance().createSlotPanel(this, AutoBattleState.SIDE_MAIN);
                }
                else
                {
                    UiManager.getInstance().showTipPanelDefault(new String[] { "\u66F4\u6362", "\u5378\u4E0B" }, this);
                }
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String text)
    {
        int focusId = this.getFocusId();
        UiLabel ctrl = (UiLabel)this.findCtrl(focusId);
        if (focusId == slotId1 || focusId == slotId2 || focusId == slotId3)
        {
            if (text.equals("\u5378\u4E0B"))
            {
                if (equipped == null)
                {
                    return false;
                }
                // The modulus turns the focused control id into an array index: 511001 % 511001 =
                // 0, 511002 gives 1 and 511003 gives 2.
                equipped[focusId % slotId1] = 0;
                ctrl.reset();
            }
            else if (text.equals("\u66F4\u6362"))
            {
                UiManager.getInstance().createSlotPanel(this, AutoBattleState.SIDE_MAIN);
            }
        }
        return true;
    }

    @Override
    protected final void onInit()
    {
        ((UiLabel)this.findCtrl(slotId1)).setIcon(this.itemCache);
        ((UiLabel)this.findCtrl(slotId2)).setIcon(this.itemCache);
        ((UiLabel)this.findCtrl(slotId3)).setIcon(this.itemCache);
        this.addStyle2(8193);
        // Slot i shows itemIds[i] in control slotId1 + i, so i = 2 lands in 511003; the loop stops
        // if no skill registry exists yet, and a slot whose id has no skill is left unchanged.
        if (visibleTop())
        {
            for (int i = 0; i < itemIds.length; ++i)
            {
                UiLabel ctrl = (UiLabel)this.findCtrl(slotId1 + i);
                if (PetRegistry.skills == null) break;
                Skill skill = PetRegistry.skills.findById(itemIds[i]);
                if (skill == null) continue;
                ctrl.setSkill(skill);
            }
        }
        // The cached ids are requested only once, while a pet is active and nothing has
        // arrived yet.
        if (PetRegistry.activePet != null && cachedIds == null)
        {
            PacketHelper.sendPacket(1094, (byte)5);
            GameScreen.beginLoading(true, false);
        }
        // Work on a copy so the loaded ids stay untouched until confirmed
        int[] source = itemIds;
        int[] copy;
        if (source == null)
        {
            copy = null;
        }
        else
        {
            copy = new int[source.length];
            for (int i = 0; i < source.length; ++i)
            {
                copy[i] = source[i];
            }
        }
        this.equipped = copy;
    }

    @Override
    protected final void onBack()
    {
        // Slot data is saved under the player's type id only when dirty is set, before the base
        // class performs the usual back action.
        if (this.dirty)
        {
            SavedSettings.saveSlot(PlayerActor.getInstance().getTypeId());
        }
        super.onBack();
    }
}
