package pmsj.work.ui2;

import game.work.skill.Station;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiLabel;

/**
 * Shows a pet's fusion result and compares up to six stats between the given pet and a copy taken
 * at showPet.
 */
public final class PetInfoPanel extends CtrlContainer
{
    /**
     * The copy taken at showPet. Rows show its values after the arrow.
     */
    private Station currentPet;
    /**
     * The object passed to showPet, kept by reference. Rows show its values before the arrow.
     */
    private Station newPet;
    private final int statusTextId = 139001;
    private final int attrListId = 139002;
    private final int compareListId = 139004;

    public final void showPet(Station pet)
    {
        this.newPet = pet;
        // The copy is taken here, so both fields hold the same values until newPet changes
        // afterwards.
        this.currentPet = pet.copy();
    }

    @Override
    public final void refreshView()
    {
        // Nothing is drawn until showPet has run.
        if (this.currentPet != null)
        {
            ((UiLabel)this.findCtrl(139001)).setBadgeRenderer(this.currentPet.getImage());
            ItemList attrList = (ItemList)this.findCtrl(139002);
            // Each list is reset before it is refilled, so every refresh replaces the rows.
            attrList.reset();
            attrList.addLine(this.currentPet.getSlotText((byte)3));
            attrList.addNumber(this.currentPet.getSlotWidth((byte)7));
            attrList.addNumber(this.currentPet.getSlotWidth((byte)59));

            if (this.currentPet != null)
            {
                ItemList compareList = (ItemList)this.findCtrl(139004);
                compareList.initTimers();
                compareList.reset();

                // Stat codes step by two from 47: 47, 49 up to 57, matched to attrNames[0..5].
                for (int i = 0; i < 6; ++i)
                {
                    byte statCode = (byte)(47 + i * 2);

                    // A stat missing from the copy skips its row, so fewer than six rows can
                    // appear, while names keep index i.
                    if (this.currentPet.hasSlot(statCode))
                    {
                        // Stored values are hundredths, e.g. 1250 shows as 12.5.
                        float currentValue = this.currentPet.getSlotFloat(statCode) / 100.0F;
                        // newPet is not checked with hasSlot. Only the copy's slots decide which
                        // rows appear.
                        float newValue = this.newPet.getSlotFloat(statCode) / 100.0F;
                        // Row text is the name, newPet's value, " -> ", '*', a colour code, then
                        // the copy's value.
                        StringBuffer buffer = (new StringBuffer()).append(GameConstants.attrNames[i]).append("\uff1a").append(newValue).append(" -> ").append('*');
                        byte colorSame = GameConstants.colorSame;
                        // The colour code after '*' follows how the copy, which takes the result,
                        // compares with newPet: up, down or same.
                        compareList.addTextRow(buffer.append(currentValue > newValue ? (int)GameConstants.colorUp : (currentValue < newValue ? (int)GameConstants.colorDown : (int)colorSame)).append(currentValue).toString());
                    }
                }
            }
        }
    }

    @Override
    protected final void onInit()
    {
        this.setTitle("\u5408\u6210\u7ed3\u679c");
        this.findCtrl(139004).addStyle(2);
    }

    public final Station visibleTop()
    {
        // Returns the copy, not the pet passed to showPet.
        return this.currentPet;
    }
}
