/*
 * Runs a three-slot merge panel where the player fills each slot with a bag item. The merge button
 * asks for confirmation only when all three slots hold the same nonzero value. Focusing an empty
 * slot opens a filtered item list. Focusing a filled slot opens a replace/view/remove menu, and
 * the choice arrives in onMenuSelect. The inherited menuCount value picks both the item range the
 * picker allows and the kind of confirmation window. onInit must run before the handlers, since it
 * resolves the result list and the slot labels they read.
 */
package pmsj.work.ui2;

import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import java.util.Vector;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class GemSynthPanel extends CtrlContainer {

    // ########## CONSTANTS & FIELDS ##########
    private ItemList mergeBox;
    /**
     * The slot labels are assigned in visibleTop, and canUseItem writes into them, so it depends
     * on visibleTop having run first.
     */
    private UiLabel firstSlot;
    private UiLabel secondSlot;
    private UiLabel thirdSlot;
    /**
     * Slot ids 324001 to 324003 are consecutive, and visibleBottom relies on this by adding 0 to 2
     * to firstSlotId.
     */
    private final int firstSlotId = 324001;
    private final int secondSlotId = 324002;
    private final int thirdSlotId = 324003;
    private final int hiddenPanelA = 324004;
    private final int hiddenPanelB = 324005;
    private final int hiddenPanelC = 324006;
    private final int mergeResultId = 324007;
    /**
     * One background sprite is built in the constructor and shared by all three slots through
     * visibleBottom.
     */
    private Sprite tempBuffer;

    private final byte kindA = 1;
    private final byte kindB = 2;
    private final byte kindC = 3;
    private final byte modeA = 1;
    private final byte modeB = 2;
    private final int choiceOne = 1;
    private final int choiceTwo = 2;
    private final int mergeButtonId = 324010;
    private final int hiddenPanelD = 324012;
    private final int extraId = 324013;

    // ########## CONSTRUCTOR ##########
    public GemSynthPanel() {
        this.tempBuffer = new Sprite(250000);
    }

    // ########## OVERRIDDEN METHODS ##########
    @Override
    public final boolean canUseItem(Item item) {
        // The chosen item goes into whichever slot has focus; with any other focus the item is
        // dropped, yet true is still returned.
        if (324001 == this.getFocusId()) {
            this.firstSlot.setItem(item);
        } else if (324002 == this.getFocusId()) {
            this.secondSlot.setItem(item);
        } else if (324003 == this.getFocusId()) {
            this.thirdSlot.setItem(item);
        }

        return true;
    }

    @Override
    protected final void onEvent(UiComponent source) {
        // group is the source control's id; the three slots share one branch and the merge button
        // has its own.
        int group = source.groupId;
        UiManager mgr;
        int valueA;
        int valueB;
        int valueC;
        switch (group) {
            case 324001:
            case 324002:
            case 324003:
                int primaryCode = this.findCtrl(group).getValue();
                // A value of 0 marks an empty slot, so the picker opens at once instead of the
                // option menu.
                if (primaryCode == 0) {
                    this.topFocusCtrl();
                } else {
                    mgr = UiManager.getInstance();
                    // These three labels must match the strings compared in onMenuSelect exactly.
                    String[] entries = new String[]{"更换", "查看", "卸下"};
                    mgr.showTipPanelDefault(entries, this);
                }
                break;

            case 324010:
                valueA = this.findCtrl(324001).getValue();
                valueB = this.findCtrl(324002).getValue();
                valueC = this.findCtrl(324003).getValue();
                // The checks run in order: first that every slot is filled, then that all three
                // are equal. For example, values 5, 5, 7 pass the first test and fail the second,
                // which shows the consistency message.
                if (valueA != 0 && valueB != 0 && valueC != 0) {
                    if (valueA == valueB && valueB == valueC) {
                        // The mode picks the confirmation window kind; a menuCount other than 1 or
                        // 2 shows nothing.
                        if (this.menuCount == 1) {
                            UiManager.getInstance().createWindow("是否确认合成？", 1, this);
                        } else if (this.menuCount == 2) {
                             UiManager.getInstance().createWindow("是否确认合成？", 2, this);
                        }
                    } else {
                        UiManager.getInstance().createTextPanel("*2请检查所有框内材料物品是否一致？");
                    }
                } else {
                    UiManager.getInstance().createTextPanel("*2请检查所有框内是否全部放入？");
                }
        }

    }

    @Override
    public final boolean onMenuSelect(String s) {
        int focusId = this.getFocusId();
        int itemId;
        // Menu choices only apply to a focused slot; otherwise they are consumed with no effect.
        if (focusId != 324001 && focusId != 324002 && focusId != 324003) {
            return true;
        } else {
            UiLabel label = (UiLabel) this.findCtrl(focusId);
            if (s.equals("查看")) {
                // Viewing an empty slot (value 0) sends no request.
                if ((itemId = label.getValue()) != 0) {
                    ServerPacketHandler.sendSelectUnit(itemId);
                }
            } else if (s.equals("卸下")) {
                // Removing clears the label and reapplies the shared background so the slot looks
                // empty again.
                label.reset();
                this.visibleBottom();
            } else if (s.equals("更换")) {
                this.topFocusCtrl();
            }

            return true;
        }
    }

    @Override
    protected final void onInit() {
        // visibleBottom looks controls up by id, so it works before visibleTop assigns the slot
        // fields.
        this.visibleBottom();
        mergeBox = (ItemList) this.findCtrl(mergeResultId);
        mergeBox.addStyle(2);
        mergeBox.initTimers();
        // Focus starts on the first slot, so canUseItem fills that slot unless focus moves.
        this.setFocusById(324001);
        this.visibleTop();
    }

    // ########## PRIVATE METHODS ##########
    private void openItemPicker(byte category) {
        Vector vector = ItemBook.getBag();
        Vector filtered = new Vector(2);
        // selected is the focused slot's current value; bag items whose slotX equals it are left
        // out of the list.
        int selected = this.findCtrl(this.getFocusId()).getValue();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) vector.elementAt(i);
            if (!item.isLocked() && selected != item.slotX) {
                boolean matches = true;
                // Category 1 keeps slotY in 322000000..322006004 and category 2 keeps
                // 322010001..322010010; any other category keeps every unlocked item.
                if (category == 1) {
                    matches = item.slotY >= 322000000 && item.slotY <= 322006004;
                } else if (category == 2) {
                    matches = item.slotY >= 322010001 && item.slotY <= 322010010;
                }
                if (matches) {
                    filtered.addElement(item);
                }
            }
        }
        UiManager.getInstance().createListPanel(this, filtered);
    }

    private void visibleTop() {
        // Four auxiliary panels are hidden before the slots are laid out.
        this.findCtrl(hiddenPanelA).setVisible(false);
        this.findCtrl(hiddenPanelB).setVisible(false);
        this.findCtrl(hiddenPanelC).setVisible(false);
        this.findCtrl(hiddenPanelD).setVisible(false);
        this.firstSlot = (UiLabel) this.findCtrl(firstSlotId);
        this.secondSlot = (UiLabel) this.findCtrl(secondSlotId);
        this.thirdSlot = (UiLabel) this.findCtrl(thirdSlotId);
        // The first slot moves down by one label height. The second and third both get that new y
        // plus two heights. The offsets apply to the current positions, so each call shifts them
        // again.
        this.firstSlot.posY = (short) (this.firstSlot.posY + this.firstSlot.height);
        this.secondSlot.posY = (short) (this.firstSlot.posY + this.firstSlot.height * 2);
        this.thirdSlot.posY = (short) (this.firstSlot.posY + this.firstSlot.height * 2);
    }

    private void visibleBottom() {
        for (byte i = 0; i < 3; i++) {
            UiLabel label = (UiLabel) this.findCtrl(firstSlotId + i);
            label.setBackground(this.tempBuffer);
        }
    }

    private void topFocusCtrl() {
        // Maps the mode to a picker category; other menuCount values open nothing.
        switch (this.menuCount) {
            case 1:
                this.openItemPicker((byte) 1);
                break;
            case 2:
                this.openItemPicker((byte) 2);
        }
    }

    // ########## PUBLIC METHODS ##########
    @Override
    public final void setScrollIndex(int index) {
        super.setScrollIndex(index);
        // Only indexes 1 and 2 set a title and rerun the layout; other indexes just reach the
        // superclass.
        switch (index) {
            case 1:
                this.setTitle("宝石合成");
                this.visibleTop();
                break;
            case 2:
                this.setTitle("宠物精华合成");
                this.visibleTop();
                break;
        }

    }

}
