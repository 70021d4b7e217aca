/*
 * Runs a forging window with two modes. In quality forging, up to eight bag-slot labels hold item
 * codes that are sent together with the placed equipment. In five-elements forging, a single
 * material slot is paired with the equipment. Slot clicks in onEvent either open a candidate list
 * (showEquipCandidates, openItemSelector) or open a change/view/remove menu handled by
 * onMenuSelect. The player's pick comes back through canUseItem, which fills the focused slot and
 * keeps the equipItem and materialItem fields in step with the labels. The helpers branch on the
 * inherited menuCount (0 quality, 1 five-elements), while the forge button branches on getStyle.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ForgeWindow extends CtrlContainer {

    /**
     * The Equipment shown in equipSlot. canUseItem sets it, and removal clears it. Material
     * filtering and the rate hint both read it.
     */
    private Equipment equipItem;
    private Item materialItem;
    private UiLabel equipSlot;
    private UiLabel materialSlot;
    private ItemList logPanel;

    /**
     * The eight bag-slot ids are consecutive from 103101. Loops address them as 103101 + i for i
     * from 0 to 7 instead of through these fields.
     */
    private final int equipSlotId = 103026;
    private final int forgeButtonId = 103027;
    private final int forgeResultButtonId = 103028;
    private final int unequipButtonId = 103030;
    private final int logPanelId = 103004;
    private final int materialSlotId = 103031;
    private final int firstBagSlotId = 103101;
    private final int secondBagSlotId = 103102;
    private final int thirdBagSlotId = 103103;
    private final int fourthBagSlotId = 103104;
    private final int fifthBagSlotId = 103105;
    private final int sixthBagSlotId = 103106;
    private final int seventhBagSlotId = 103107;
    private final int eighthBagSlotId = 103108;

    public final byte modeQuality = 0;
    public final byte modeFiveElements = 1;
    public final byte maxSlotCount = 8;

    private final byte modeOne = 1;
    private final byte modeTwo = 2;
    private final byte modeThree = 3;
    private final byte modeFour = 4;

    public ForgeWindow() {
    }

    /**
     * Scans the eight bag-slot labels in order and returns true at the first label whose value
     * equals code, or false if none match. Callers pass an item's slotX as code.
     */
    private boolean isInBagSlot(int code) {
        boolean found;
        for (int i = 0; i < 8; i++) {
            if (((UiLabel) findCtrl(103101 + i)).getValue() == code) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }

    /**
     * Offers bag items whose isUsable is false and that pass the mode filter. Mode 2 keeps items
     * with isInRangeOf(1). Mode 4 keeps items with isInRangeOf(2) and, when equipment is placed,
     * only those the equipment hasRequirement for. Other modes apply no filter. Items already
     * placed in this window are then dropped, and the result opens as a list panel whose pick
     * arrives through canUseItem.
     */
    private void openItemSelector(byte mode) {
        Vector items = ItemBook.getBag();
        Vector candidates = new Vector(2);
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) items.elementAt(i);
            if (!item.isUsable()) {
                switch (mode) {
                    case 2:
                        if (!item.isInRangeOf((byte) 1)) {
                            continue;
                        }
                        break;
                    case 4:
                        if (!item.isInRangeOf((byte) 2) || (this.equipItem != null && !this.equipItem.hasRequirement(item))) {
                            continue;
                        }
                        break;
                }
                // skip items that are already placed in this window
                switch (this.menuCount) {
                    case 0:
                        // In quality mode an item counts as placed when its slotX equals a
                        // bag-slot label value, so the same item cannot fill two of the eight
                        // slots.
                        if (isInBagSlot(item.slotX)) {
                            continue;
                        }
                        break;
                    case 1:
                        if (item == this.materialItem) {
                            continue;
                        }
                        break;
                }
                candidates.addElement(item);
            }
        }
        UiManager.getInstance().createListPanel(this, candidates);
    }

    /**
     * Always clears the log panel first, so passing null only erases the hint. With both equipment
     * and item present in quality mode, it shows the equipment's getMaxStack() + 1 as the target,
     * e.g. 3 yields 4.
     */
    private void showRateHint(Item item) {
        this.logPanel.reset();
        if (this.equipItem != null && item != null) {
            switch (this.menuCount) {
                case 0:
                    StringParam text = new StringParam("一定几率使品质提升到", this.equipItem.getMaxStack() + 1);
                    this.logPanel.replaceText(text.toString());
                    break;
            }
        }
    }

    /**
     * Maps menuCount to a filter: 0 keeps equipment that canTrain, 1 keeps equipment with
     * hasTraining, and anything else applies no filter. Equipped items are merged before bag
     * items, so they come first in the list. Only craftable items other than the current equipItem
     * are offered.
     */
    private void showEquipCandidates() {
        int mode;
        switch (this.menuCount) {
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 3;
                break;
            default:
                mode = 0;
                break;
        }
        Vector bagItems = ItemBook.getBag();
        Vector equipped = ItemBook.getEquipped();
        Vector candidates = new Vector(2);
        Vector all = new Vector(2);
        for (int i = 0; i < equipped.size(); i++) {
            all.addElement(equipped.elementAt(i));
        }
        for (int i = 0; i < bagItems.size(); i++) {
            all.addElement(bagItems.elementAt(i));
        }
        int size = all.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) all.elementAt(i);
            if (item.isCraftable() && item != this.equipItem) {
                Equipment equip = (Equipment) item;
                switch (mode) {
                    case 1:
                        if (!equip.canTrain()) {
                            continue;
                        }
                        break;
                    case 3:
                        if (!equip.hasTraining()) {
                            continue;
                        }
                        break;
                }
                candidates.addElement(item);
            }
        }
        UiManager.getInstance().createListPanel(this, candidates);
    }

    /**
     * Only quality mode opens a selector here, using the mode-2 filter. In any other mode a
     * bag-slot click does nothing.
     */
    private void openQualityItems() {
        switch (this.menuCount) {
            case 0:
                openItemSelector((byte) 2);
                break;
        }
    }

    /**
     * Only five-elements mode responds. Equipment must be placed first, because the mode-4 filter
     * checks candidates against equipItem.
     */
    private void openMaterialSelector() {
        switch (this.menuCount) {
            case 1:
                if (this.equipSlot.getValue() == 0) {
                    UiManager.getInstance().createTextPanel("请先放入物品");
                } else {
                    openItemSelector((byte) 4);
                }
                break;
        }
    }

    /**
     * Quality mode empties all eight bag slots. Five-elements mode empties the material slot, its
     * field and the hint. The equipment slot is untouched in both modes.
     */
    private void clearSelection() {
        switch (this.menuCount) {
            case 0:
                clearBagSlots();
                break;
            case 1:
                this.materialSlot.reset();
                showRateHint(null);
                this.materialItem = null;
                break;
        }
    }

    private void clearBagSlots() {
        for (int i = 0; i < 8; i++) {
            ((UiLabel) findCtrl(103101 + i)).reset();
        }
    }

    @Override
    public final void onInputPopupShown() {
        // Help text is set only for style 1; other styles leave the status text as it was.
        switch (getStyle()) {
            case 1:
                UiManager.getInstance().setStatusText("*4【装备五行进阶】_*91、*5灵珠*9可以进阶*530级（包括30级）*9以下的装备；*5圣珠*9可进阶所有装备。_*92、装备有*5先天属性*9，进阶*5相应属性珠子*9的成功率将会更高。_*93、不同的珠子可提升装备不同的属性：_*3金珠子*9可增加装备的*5力量*9属性_*3木珠子*9可增加装备的*5耐力*9属性_*3水珠子*9可增加装备的*5敏捷*9属性_*3火珠子*9可增加装备的*5智力*9属性_*3土珠子*9可增加装备的*5精神*9属性。_*94、进阶*5成功*9则后天属性加1，*5失败*9则后天属性减1。_*95、如果装备的*5后天属性*9低等于15，使用*3精致圣珠*9进阶，成功率为100%；如果装备的*5后天属性*9低等于30，使用*3完美圣珠*9进阶，成功率为100%。");
                break;
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void onPacket(PacketHelper packet) {
        // Only reply type 109 is handled: its string replaces the log panel contents. Type 109 is
        // also the request canUseItem sends once both equipment and material are placed.
        switch (packet.getShortAt(0)) {
            case 109:
                this.logPanel.reset();
                this.logPanel.addIfFits(packet.getStringAt(1));
                return;
            default:
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean canUseItem(Item item) {
        // Routes the picked item by the focused control and always returns true, even when the
        // item is not placed. The equipment slot accepts only items whose isUsable is true. New
        // equipment clears any material, since material candidates depend on the equipment. A
        // material pick requests server text for the equipment/material pair, and a bag-slot pick
        // shows the rate hint.
        int focusId = getFocusId();
        if (103026 == focusId) {
            if (item.isUsable()) {
                ((UiLabel) getFocusedCtrl()).setItem(item);
                this.equipItem = (Equipment) item;
                this.materialSlot.reset();
                this.materialItem = null;
                showRateHint(null);
            }
        } else if (103031 == focusId) {
            this.materialItem = item;
            ((UiLabel) getFocusedCtrl()).setItem(item);
            if (!(this.materialItem == null || this.equipItem == null)) {
                PacketHelper.sendPacket(1009, (short) 109, this.equipItem.slotX, this.materialItem.slotX);
            }
        } else if (focusId >= 103101 && focusId <= 103109) {
            ((UiLabel) getFocusedCtrl()).setItem(item);
            showRateHint(item);
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onEvent(UiComponent button) {
        switch (button.groupId) {
            case 103026:
                if (this.equipSlot.getValue() == 0) {
                    showEquipCandidates();
                    return;
                } else {
                    UiManager.getInstance().showTipPanelDefault(new String[]{"更换", "查看", "卸下"}, this);
                    return;
                }
            case 103027:
                // Both modes require equipment, but only style 1 requires a material. A value of 0
                // marks an empty slot.
                int equipCode = this.equipSlot.getValue();
                if (equipCode == 0) {
                    UiManager.getInstance().createTextPanel("请先放入物品");
                    return;
                }
                int materialCode = this.materialSlot.getValue();
                if (materialCode == 0 && getStyle() == 1) {
                    UiManager.getInstance().createTextPanel("请放入材料");
                    return;
                }
                switch (getStyle()) {
                    case 0:
                        // Collects the non-zero codes from the eight bag slots in slot order, e.g.
                        // slots one and four filled gives a two-element array. When every slot is
                        // empty nothing is sent.
                        Vector values = new Vector();
                        for (int i = 0; i < 8; i++) {
                            int bagCode = findCtrl(103101 + i).getValue();
                            if (bagCode != 0) {
                                values.addElement(new IntValue(bagCode));
                            }
                        }
                        Value[] array = new Value[values.size()];
                        for (int i2 = 0; i2 < array.length; i2++) {
                            array[i2] = (Value) values.elementAt(i2);
                        }
                        if (array.length != 0) {
                            // Layout: type 102, equipment code, a count byte, then the collected
                            // codes. The bag slots are emptied afterwards, but the equipment stays
                            // for another attempt.
                            PacketHelper.sendPacket(new ShortParam((short) 102), new IntValue(equipCode), new ByteValue((byte) array.length), array);
                            clearBagSlots();
                            return;
                        }
                        return;
                    case 1:
                        // The material is consumed from the window after each attempt, while the
                        // equipment stays placed.
                        PacketHelper.sendPacket(1009, (short) 101, equipCode, materialCode);
                        this.materialSlot.reset();
                        this.materialItem = null;
                        return;
                    default:
                        return;
                }
            case 103028:
                clearSelection();
                return;
            case 103031:
                if (this.materialSlot.getValue() == 0) {
                    openMaterialSelector();
                    return;
                } else {
                    UiManager.getInstance().showTipPanelDefault(new String[]{"更换", "查看", "卸下"}, this);
                    return;
                }
            default:
                // Any remaining id in the bag-slot range behaves like the equipment slot: an empty
                // slot opens a selector, and a filled one opens the change/view/remove menu.
                if (button.groupId >= 103101 && button.groupId <= 103109) {
                    if (((UiLabel) button).getValue() == 0) {
                        openQualityItems();
                        return;
                    } else {
                        UiManager.getInstance().showTipPanelDefault(new String[]{"更换", "查看", "卸下"}, this);
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean onMenuSelect(String s) {
        int focusId = getFocusId();
        if (focusId == 103026) {
            if (s.equals("查看")) {
                int code = this.equipSlot.getValue();
                if (code != 0) {
                    ServerPacketHandler.sendSelectUnit(code);
                }
            } else if (s.equals("卸下")) {
                this.equipSlot.reset();
                this.equipItem = null;
                this.materialSlot.reset();
                this.materialItem = null;
                showRateHint(null);
            } else if (s.equals("更换")) {
                showEquipCandidates();
            }
        } else if (focusId == 103031) {
            if (s.equals("查看")) {
                int code2 = this.materialSlot.getValue();
                if (code2 != 0) {
                    ServerPacketHandler.sendSelectUnit(code2);
                }
            } else if (s.equals("卸下")) {
                this.materialSlot.reset();
                this.materialItem = null;
                showRateHint(null);
            } else if (s.equals("更换")) {
                openMaterialSelector();
            }
        } else if (s.equals("查看")) {
            int code3 = ((UiLabel) findCtrl(focusId)).getValue();
            if (code3 != 0) {
                ServerPacketHandler.sendSelectUnit(code3);
            }
        } else if (s.equals("卸下")) {
            ((UiLabel) findCtrl(focusId)).reset();
        } else if (s.equals("更换")) {
            openQualityItems();
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onInit() {
        this.equipSlot = (UiLabel) findCtrl(103026);
        // Both slots show the same placeholder sprite until an item is placed.
        this.equipSlot.setIcon(new Sprite(250000));
        this.materialSlot = (UiLabel) findCtrl(103031);
        this.materialSlot.setIcon(new Sprite(250000));
        this.logPanel = (ItemList) findCtrl(103004);
        this.logPanel.addStyle(2);
        this.logPanel.initTimers();
        // Init ends by showing the input popup, to which onInputPopupShown responds.
        showInputPopup();
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void setScrollIndex(int index) {
        super.setScrollIndex(index);
        switch (index) {
            case 0:
                setTitle("锻造品质");
                findCtrl(103031).setVisible(false);
                return;
            case 1:
                setTitle("五行锻造");
                for (int i = 0; i < 8; i++) {
                    findCtrl(103101 + i).setVisible(false);
                }
                return;
            default:
                return;
        }
    }
}
