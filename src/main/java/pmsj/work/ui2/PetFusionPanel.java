/*
 * Runs a pet panel with three modes chosen by getStyle(): style 0 combines a main pet with a sub
 * pet and an optional bag item, style 1 consumes a single pet, and style 2 consumes a main and sub
 * pair. Pets chosen from PetRegistry.pets pass through acceptTarget, which checks level and kind,
 * stores copies in mainPet/subPet and sends packet 1134. refreshView writes text rows for the
 * focused pet and loads attrValues/attrLimits, which paint then draws as stat bars. The preview
 * button toggles previewMode and sends packet 1506 with sub-code 6, and onPacket turns a sub-code
 * 6 reply into range rows in resultLabel. Confirmation dialogs come back through onDialogResult,
 * which sends 1506 with sub-code 5, 3 or 4. Most methods dereference the controls that onInit
 * binds through findCtrl, so onInit has to run first.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import game.work.main.ActionDispatcher;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Actor;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.Station;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.BitmapTextRenderer;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Pet fusion/refinement panel.
 */
public final class PetFusionPanel extends CtrlContainer {

    /**
     * Pet in the main slot, stored as selectedPet.copy() by acceptTarget. It is null while the
     * slot is empty, and clearing it from the menu also clears subPet.
     */
    private Station mainPet;

    /**
     * Pet in the sub slot, set by acceptTarget. In style 0, acceptTarget only lets it in if it is
     * the same kind as mainPet (slot 10) or its kind equals exoticPetType.
     */
    private Station subPet;

    /**
     * Item placed in the item slot by canUseItem. Its slotX goes into packet 1506, and 0 is sent
     * in its place while it is null.
     */
    private Item selectedItem;

    private UiLabel mainSlot;

    private UiLabel subSlot;

    private UiLabel itemSlot;

    private ItemList previewLabel;

    private ItemList infoLabel;

    private ItemList resultLabel;

    private UiLabel actionSlot;

    /**
     * Six values read from the odd slots 47, 49 … 57, reallocated on every loadAttributes call. It
     * stays null until the first call, and paint skips the bars while attrLimits is null.
     */
    private int[] attrValues;

    /**
     * Six limits read from the even slots 48, 50 … 58, one beside each value in attrValues. It is
     * passed to drawStatBars ahead of attrValues.
     */
    private int[] attrLimits;

    private final int refineButtonId = 105001;

    private final int refineSlotButtonId = 105002;

    private final int mainSlotButtonId = 105003;

    private final int subSlotButtonId = 105004;

    private final int actionButtonId = 105008;

    private final int actionWidgetId = 105012;

    private final int infoLabelId = 105013;

    private final int resultLabelId = 105014;

    private final int previewLabelId = 105015;

    private final int itemSlotId = 105016;

    private final int extraPanelId = 105017;

    private final int previewButtonId = 105018;

    /**
     * First of six consecutive control ids, 105019 to 105024, one label per attribute. The code
     * reaches them as 105019 + i in loadAttributes and visibleBottom.
     */
    private final int itemSlotBaseId = 105019;

    private final int maxPrice = 15000;

    private final int slotCount = 6;

    private boolean previewMode = false;

    private final byte modeFuse = 0;

    private final byte modeRefine = 1;

    private final byte modeUnused = 2;

    /**
     * Slot 10 value that exempts a sub pet from the same-kind rule. acceptTarget refuses a pet of
     * this kind in the main slot for styles 0 and 1.
     */
    private int exoticPetType = 99900;

    private final byte maxLevelRequired = 30;

    private final byte minLevelRequired = 10;

    /**
     * Main-pet level needed, indexed by maxGradeOf(mainPet). The 11 entries cover grades 0 to 10,
     * so grade 5 gives 30 and grade 9 gives 70.
     */
    private short[] mainLevelThresholds = new short[]{ 10, 10, 10, 10, 20,
            30, 40, 50, 60, 70, 70 };

    /**
     * Sub-pet level needed, indexed by the main pet's grade. For example grade 6 gives 20 and
     * grades 7 to 10 give 30.
     */
    private short[] subLevelThresholds = new short[]{ 10, 10, 10, 10, 10, 10,
            20, 30, 30, 30, 30 };

    private final byte attrSlotCount = 6;

    private int[] emptyIntArray = new int[]{};

    private final byte minLife = 10;

    public final byte modeRefineValue = 2;

    public final byte modeFuseValue = 1;

    public final byte modeNoneValue = 0;

    /**
     * Takes the largest of the six attribute values (slots 47 to 57, odd only) and divides it by
     * 1000 with integer division. For values 2500, 5300 and 4100 the maximum is 5300, which gives
     * grade 5. Because grade starts at 0, all values at or below 999, or negative, give 0.
     */
    private static int maxGradeOf(final Station pet) {
        int grade = 0;
        for (byte attrIndex = 0; attrIndex < 6; attrIndex++) {
            // attrIndex * 2 + 47 steps through 47, 49, 51, 53, 55 and 57, skipping the limit slots
            // that loadAttributes reads at +48.
            final int gradeInc = pet.getSlotWidth((byte)((attrIndex * 2) + 47));
            if (grade < gradeInc) {
                grade = gradeInc;
            }
        }
     
        return grade / 1000;
    }

    private void loadAttributes(final Station pet) {
        this.attrValues = new int[6];
        this.attrLimits = new int[6];
        // slots 47..58 alternate between an attribute's value and its limit
        for (byte i = 0; i < 6; i++) {
            // Index i pairs the value in slot 47 + 2i with the limit in slot 48 + 2i. For i = 2
            // that is slots 51 and 52.
            this.attrValues[i] = pet.getSlotWidth((byte)((i * 2) + 47));
            this.attrLimits[i] = pet.getSlotWidth((byte)((i * 2) + 48));
        }
     
        // Styling the six attribute labels only happens outside preview mode and with a main pet
        // present, the same condition paint uses before it draws bars over them.
        if (!this.previewMode && this.mainPet != null && this.attrLimits != null) {
            final Sprite fullDiamond = new Sprite(2341229);
            final Sprite emptyDiamond = new Sprite(2341029);
            for (byte i = 0; i < 6; i++) {
                final UiLabel label =
                    (UiLabel)findCtrl(105019 + i);
                label.setSprites(fullDiamond, emptyDiamond);
                label.addStyle(0x1000);
            }
        }
     
    }

    /**
     * Passing null hides previewLabel; otherwise it fills six rows. Each row takes a raw slot
     * float and divides it by 100, so a stored 1234 shows as 12.34. The rows run in slot order 47
     * to 57, and the last argument of addRow differs between rows.
     */
    private void showPetStats(final Station pet) {
        this.previewLabel.clear();
        if (pet == null) {
            this.previewLabel.setVisible(false);
        } else {
            this.previewLabel.setVisible(true);
            final StringBuffer sb = new StringBuffer();
            // The *9 prefix matches the marker put in front of every stat row built in this class.
            sb.append("*9");
            sb.append(CommonUtil.formatFloat((pet
                    .getSlotFloat((byte) 47) / 100.0F)));
            this.previewLabel.addRow(sb.toString(), 0, -2);
            sb.setLength(0);
            sb.append("*9");
            sb.append(CommonUtil.formatFloat((pet
                    .getSlotFloat((byte) 49) / 100.0F)));
            this.previewLabel.addRow(sb.toString(), 0, 2);
            sb.setLength(0);
            sb.append("*9");
            sb.append(CommonUtil.formatFloat((pet
                    .getSlotFloat((byte) 51) / 100.0F)));
            this.previewLabel.addRow(sb.toString(), 0, 3);
            sb.setLength(0);
            sb.append("*9");
            sb.append(CommonUtil.formatFloat((pet
                    .getSlotFloat((byte) 53) / 100.0F)));
            this.previewLabel.addRow(sb.toString(), 0, 3);
            sb.setLength(0);
            sb.append("*9");
            sb.append(CommonUtil.formatFloat((pet
                    .getSlotFloat((byte) 55) / 100.0F)));
            this.previewLabel.addRow(sb.toString(), 0, 4);
            sb.setLength(0);
            sb.append("*9");
            sb.append(CommonUtil.formatFloat((pet
                    .getSlotFloat((byte) 57) / 100.0F)));
            this.previewLabel.addRow(sb.toString(), 0, 4);
            sb.setLength(0);
        }
     
    }

    /**
     * Lists registered pets, leaving out any pet whose type id matches the pet already in the main
     * or sub slot, so one pet cannot fill both slots. When both slots are empty, every registered
     * pet is returned.
     */
    private Vector listAvailablePets() {
        final Vector petList = new Vector(2);
        for (int count = PetRegistry.pets.size(), i = 0; i < count; i++) {
            final Station pet = (Station) PetRegistry.pets.elementAt(i);
            // The getTypeId comparison is the same id that handleKeyEvent matches and that the
            // packets send.
            if (((this.mainPet == null) ||
                    (this.mainPet.getTypeId() != pet.getTypeId())) &&
                    ((this.subPet == null)
                    || (this.subPet.getTypeId() != pet.getTypeId()))) {
                petList.addElement(pet);
            }
        }
     
        return petList;
    }

    /**
     * Despite its name, this builds a list from the bag, not from pets. An item qualifies only if
     * it is not the currently selected item, isUsable() is false, and isInRangeOf(4) holds.
     * canUseItem is where an item is stored while the item slot has focus.
     */
    private void openPetPicker() {
        final Vector allItems = ItemBook.getBag();
        final Vector availableItems = new Vector(2);
        for (int count = allItems.size(), i = 0; i < count; i++) {
            final Item item = (Item) allItems.elementAt(i);
            if ((item != this.selectedItem) && !item.isUsable() &&
                    item.isInRangeOf((byte) 4)) {
                availableItems.addElement(item);
            }
        }
     
        // The whole filtered list is handed to the list panel, with this panel as owner, even when
        // the list is empty.
        UiManager.getInstance().createListPanel(this, availableItems);
    }

    public final Station handleKeyEvent(final int key) {
        // Returns the main pet when the key equals its type id, otherwise the sub pet on a match,
        // otherwise null. The main pet is checked first, so it wins if both share an id.
        return ((this.mainPet == null) || (key != this.mainPet.getTypeId())) ?
            (((this.subPet == null) || (key != this.subPet.getTypeId())) ?
            null : this.subPet) : this.mainPet;
    }

    @Override
    public final void onInputPopupShown() {
        // Only styles 0 and 1 set help text; style 2 leaves the status text untouched.
        switch (getStyle()) {
            case 0: {
                UiManager.getInstance()
                    .setStatusText(
                        "*4【宠物资质合成】_*9找长安的*5宠物仙子*9进行*5宠物资质合成*9，以提高主宠的资质。_*91、用于资质合成的副宠需与主宠种类一致或是珍宠。_*92、每次合成，主宠会有随机1-3项资质成长，资质种类为副宠资质最高的1-3项。_*93、合成时，如放入*5宠物精华*9，则有可能突破主宠的资质上限，品质越高，效果越明显。_*94、未顿悟状态的主宠无法进行合成。");
                break;
            }
            case 1: {
                UiManager.getInstance()
                    .setStatusText(
                        "*4【宠物精华炼化】_*9找长安的*5宠物仙子*9进行*5宠物精华炼化*9，以获得*5宠物精华*9。_*91、不同资质的宠物，炼化所获得的宠物精华也不同，资质越高，精华品质越高。_*92、炼化有一定几率失败，无论成功与否，用于炼化的宠物都会消失。");
                break;
            }
            default: {
                break;
            }
        }
     
    }

    @Override
    public final void onPacket(final PacketHelper packet) {
        // Only replies whose first byte is 6, the sub-code the preview requests send, are handled.
        switch (packet.getByteAt(0)) {
            case 6: {
                // The reply is dropped unless resultLabel is showing (preview mode) and a main pet
                // is present, because each row reads the main pet's current value.
                if (this.resultLabel.isVisible() && (this.mainPet != null)) {
                    this.resultLabel.reset();
                    final StringBuffer sb = new StringBuffer();
                    // attrNames[k] is paired with slot 47 + 2k, and the rows come in slot order
                    // 49, 47, 55, 53, 51, 57. Packet int pairs (1,2), (3,4) … (11,12) give the low
                    // and high ends for those rows in the same order.
                    sb.append(GameConstants.attrNames[1]);
                    sb.append(":");
                    sb.append(CommonUtil.formatFloat((this
                            .mainPet.getSlotFloat((byte) 49) / 100.0F)));
                    sb.append(" -> ");
                    sb.append("*2");
                    // Both ends are divided by 100 like the current value. With a current 1234 and
                    // a pair of 1300 and 1450, the row shows 12.34 before the arrow and a range of
                    // 13 to 14.5.
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(1) / 100.0F)));
                    sb.append("~");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(2) / 100.0F)));
                    this.resultLabel.addRow(sb.toString(), 0x28, 3);
                    sb.setLength(0);
                    sb.append(GameConstants.attrNames[0]);
                    sb.append(":");
                    sb.append(CommonUtil.formatFloat((this
                            .mainPet.getSlotFloat((byte) 47) / 100.0F)));
                    sb.append(" -> ");
                    sb.append("*2");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(3) / 100.0F)));
                    sb.append("~");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(4) / 100.0F)));
                    this.resultLabel.addRow(sb.toString(), 0x28, 4);
                    sb.setLength(0);
                    sb.append(GameConstants.attrNames[4]);
                    sb.append(":");
                    sb.append(CommonUtil.formatFloat((this
                            .mainPet.getSlotFloat((byte) 55) / 100.0F)));
                    sb.append(" -> ");
                    sb.append("*2");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(5) / 100.0F)));
                    sb.append("~");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(6) / 100.0F)));
                    this.resultLabel.addRow(sb.toString(), 0x28, 4);
                    sb.setLength(0);
                    sb.append(GameConstants.attrNames[3]);
                    sb.append(":");
                    sb.append(CommonUtil.formatFloat((this
                            .mainPet.getSlotFloat((byte) 53) / 100.0F)));
                    sb.append(" -> ");
                    sb.append("*2");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(7) / 100.0F)));
                    sb.append("~");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(8) / 100.0F)));
                    this.resultLabel.addRow(sb.toString(), 0x28, 4);
                    sb.setLength(0);
                    sb.append(GameConstants.attrNames[2]);
                    sb.append(":");
                    sb.append(CommonUtil.formatFloat((this
                            .mainPet.getSlotFloat((byte) 51) / 100.0F)));
                    sb.append(" -> ");
                    sb.append("*2");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(9) / 100.0F)));
                    sb.append("~");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(10) / 100.0F)));
                    this.resultLabel.addRow(sb.toString(), 0x28, 4);
                    sb.setLength(0);
                    sb.append(GameConstants.attrNames[5]);
                    sb.append(":");
                    sb.append(CommonUtil.formatFloat((this
                            .mainPet.getSlotFloat((byte) 57) / 100.0F)));
                    sb.append(" -> ");
                    sb.append("*2");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(11) / 100.0F)));
                    sb.append("~");
                    sb.append(CommonUtil.formatFloat((packet
                            .getIntAt(12) / 100.0F)));
                    this.resultLabel.addRow(sb.toString(), 0x28, 4);
                    sb.setLength(0);
                }
     
                break;
            }
            default: {
                break;
            }
        }
     
    }

    @Override
    public final boolean canUseItem(final Item item) {
        // Acts only while the item slot (105016) has focus; otherwise the item is ignored, but
        // true is still returned.
        if (105016 == getFocusId()) {
            this.selectedItem = item;
            this.itemSlot.setItem(item);
            // A new item in preview mode with both pets present triggers a fresh preview request,
            // so the result rows reflect the item.
            if ((this.mainPet != null) && (this.subPet != null) &&
                    this.previewMode) {
                this.resultLabel.setVisible(true);
                PacketHelper.sendPacket(1506, (byte) 6,
                    this.mainPet.getTypeId(), this.subPet.getTypeId(),
                    this.selectedItem.slotX);
            }
     
        }
     
        return true;
    }

    @Override
    public final void refreshView() {
        Station displayPet = null;
        this.infoLabel.reset();
        final StringBuffer sb = new StringBuffer();
        // The focused slot decides which pet is described. The stat rows are only rebuilt outside
        // preview mode, because in preview mode resultLabel takes their place.
        if ((this.mainPet != null) && this.mainSlot.isFocused()) {
            displayPet = this.mainPet;
            sb.append("主宠：");
            if (!this.previewMode) {
                showPetStats(this.mainPet);
            }
     
        } else if ((this.subPet != null) && this.subSlot.isFocused()) {
            displayPet = this.subPet;
            sb.append("副宠：");
            if (!this.previewMode) {
                showPetStats(this.subPet);
            }
     
        } else {
            // With no pet slot focused, the stat rows are hidden. Either the level requirements
            // derived from the main pet's grade are listed, or the main pet is described if a sub
            // pet is also present.
            this.previewLabel.setVisible(false);
            if (this.mainPet != null) {
                if ((this.mainPet != null) && (this.subPet == null)) {
                    final Station pet = this.mainPet;
                    sb.setLength(0);
                    sb.append("主宠：");
                    sb.append("需要");
                    sb.append("等级");
                    sb.append(" >= ");
                    // For example, a main pet of grade 4 gives "main needs ≥ 20" here and "sub
                    // needs ≥ 10" on the next row.
                    sb.append(this.mainLevelThresholds[maxGradeOf(pet)]);
                    this.infoLabel.addTextRow(sb.toString());
                    sb.setLength(0);
                    sb.append("副宠：");
                    sb.append("需要");
                    sb.append("等级");
                    sb.append(" >= ");
                    sb.append(this.subLevelThresholds[maxGradeOf(pet)]);
                    this.infoLabel.addTextRow(sb.toString());
                    sb.setLength(0);
                } else {
                    displayPet = this.mainPet;
                    sb.append("主宠：");
                }
            }
     
        }
     
        // Describing a pet also reloads attrValues/attrLimits, which is what makes paint draw bars
        // for that pet.
        if (displayPet != null) {
            loadAttributes(displayPet);
            // Slot 3 is appended as text right after the 主宠/副宠 prefix already in sb, and slot 7 is
            // shown as the level.
            sb.append(displayPet.getSlotText((byte) 3));
            this.infoLabel.addTextRow(sb.toString());
            sb.setLength(0);
            sb.append("*9");
            sb.append("等级");
            sb.append("*0");
            sb.append(displayPet.getSlotWidth((byte) 7));
            this.infoLabel.addTextRow(sb.toString());
            sb.setLength(0);
            sb.append("*9");
            sb.append("品阶");
            sb.append("：");
            sb.append(maxGradeOf(displayPet));
            // The grade is appended to the level row instead of adding a new row.
            this.infoLabel.appendToLast(sb.toString());
            sb.setLength(0);
        }
     
    }

    @Override
    public final void paint(final Graphics g, final int selectedIndex,
        final int selectedY) {
        super.paint(g, selectedIndex, selectedY);
        // Outside preview mode, and only after loadAttributes has run with a main pet, six short
        // names and the stat bars are drawn below infoLabel.
        if (!this.previewMode && this.attrLimits != null &&
                (this.mainPet != null)) {
            // The names start 55 px below infoLabel and step 32 px down, so with a bottom of 100
            // they sit at 155, 187 … 315.
            int labelY = this.infoLabel.getBottomBound() + 55;
            for (byte i = 0; i < 6; i++) {
                final BitmapTextRenderer renderer =
                        new BitmapTextRenderer(GameConstants.qualityStatShortNames[i], 0, 3);
                // The x position is 45 on screens wider than 320 and 30 otherwise.
                if (GameScreen.screenWidth > 320) {
                    renderer.draw(g, 0x2d, labelY);
                } else {
                    renderer.draw(g, 0x1e, labelY);
                }
     
                labelY += 32;
            }
     
            // Bars begin 9 px above the first name (bottom + 46), use the same 32 px pitch, are
            // inset 60 px and span infoLabel.width − 120.
            GameController.getInstance().drawStatBars(g,
                this.infoLabel.posX + 60,
                this.infoLabel.getBottomBound() + 46, this.infoLabel.width - 120, 32,
                this.attrLimits, this.attrValues);
        }
     
    }

    @Override
    protected final void onEvent(final UiComponent selectedItem) {
        // groupId holds the control id; the cases are the main slot, sub slot, action button, item
        // slot and preview button.
        switch (selectedItem.groupId) {
            case 105003: {
                // An empty main slot opens the pet list with 放入/查看 entries. A filled one refreshes
                // the info and offers 查看/更换/卸下, which onMenuSelect handles.
                if (this.mainSlot.getBadge() == null) {
                    UiManager.getInstance()
                        .createMessagePanelSimple(this.listAvailablePets(),
                            new String[]{ "放入", "查看" }, this);
                } else {
                    refreshView();
                    final String[] petMenuItems = new String[]{ "查看", "更换", "卸下" };
                    UiManager.getInstance()
                        .showTipPanelDefault(petMenuItems, this);
                }
     
                break;
            }
            case 105004: {
                // The sub slot cannot be used until a main pet is placed.
                if (this.mainPet == null) {
                    UiManager.getInstance().createTextPanel("请在主宠栏中放入宠物");
                } else {
                    if (this.subSlot.getBadge() == null) {
                        UiManager.getInstance()
                            .createMessagePanelSimple(this.listAvailablePets(),
                                new String[]{ "放入", "查看" }, this);
                    } else {
                        refreshView();
                        final String[] petMenuItems = new String[]{ "查看", "更换", "卸下" };
                        UiManager.getInstance()
                            .showTipPanelDefault(petMenuItems, this);
                    }
     
                }
     
                break;
            }
            case 105008: {
                // The action button's checks depend on the style. Each confirmation window is
                // opened with 0, 1 or 2, the same values onDialogResult branches on.
                final int actionType = getStyle();
                // Style 1 only needs a main pet, since its confirmation consumes that single pet.
                if (actionType == 1) {
                    if (this.mainPet == null) {
                        UiManager.getInstance().createTextPanel("请把宠物放入宠物栏中");
                    } else {
                        UiManager.getInstance()
                            .createWindow(
                                "炼化后宠物将消失，是否确认炼化？",
                                1, this);
                    }
     
                } else if (actionType == 2) {
                    if ((this.mainPet != null) && (this.subPet != null)) {
                        // Slot 59 must be greater than 10 on both pets, so a value of exactly 10
                        // is rejected.
                        if ((this.mainPet.getSlotWidth((byte) 59) > 10) &&
                                (this.subPet.getSlotWidth((byte) 59) > 10)) {
                            UiManager.getInstance()
                                .createWindow("是否确认炼化？", 2, this);
                        } else {
                            UiManager.getInstance()
                                .createTextPanel("对不起，放入的主副宠寿命都必须大于10");
                        }
     
                    } else {
                        UiManager.getInstance().createTextPanel("请把宠物放入宠物栏中");
                    }
     
                } else if (actionType == 0) {
                    if ((this.mainPet != null) && (this.subPet != null)) {
                        if ((this.mainPet.getSlotWidth((byte) 59) > 10) &&
                                (this.subPet.getSlotWidth((byte) 59) > 10)) {
                            // The kinds (slot 10) must match unless the sub pet is exoticPetType.
                            // For example, main 300 with sub 99900 passes, while main 300 with sub
                            // 301 is refused.
                            if ((this.subPet
                                    .getSlotWidth((byte) 10) != this.exoticPetType) &&
                                    (this.mainPet
                                    .getSlotWidth((byte) 10) != this.subPet
                                    .getSlotWidth((byte) 10))) {
                                UiManager.getInstance()
                                    .createTextPanel("*2宠物种类不一致，请重新放入！");
                            } else {
                                UiManager.getInstance()
                                    .createWindow("是否确认合成？", 0, this);
                            }
     
                        } else {
                            UiManager.getInstance()
                                .createTextPanel("对不起，放入的主副宠寿命都必须大于10");
                        }
     
                    } else {
                        UiManager.getInstance().createTextPanel("请把宠物放入宠物栏中");
                    }
     
                }
     
                break;
            }
            case 105016: {
                // An item slot value of 0 means the slot is empty.
                if (this.itemSlot.getValue() == 0) {
                    this.openPetPicker();
                } else {
                    final String[] petMenuItems = new String[]{ "更换", "查看", "卸下" };
                    UiManager.getInstance()
                        .showTipPanelDefault(petMenuItems, this);
                }
     
                break;
            }
            case 105018: {
                // Preview needs both slots to carry a badge, meaning both pets have been placed
                // through acceptTarget.
                if ((this.mainPet == null) || (this.mainPet == null) ||
                        (this.mainSlot.getBadge() == null) ||
                        (this.subSlot.getBadge() == null)) {
                    UiManager.getInstance().createTextPanel("请把宠物放入宠物栏中");
                } else {
                    // Each press flips preview on or off. Turning it on shows resultLabel, hides
                    // the stat rows, relabels the button 取消 and asks the server for ranges,
                    // sending 0 in place of an item.
                    this.previewMode = !this.previewMode;
                    if (this.previewMode) {
                        this.resultLabel.setVisible(true);
                        this.previewLabel.setVisible(false);
                        findCtrl(105018).setText("取消");
                        PacketHelper.sendPacket(1506, (byte) 6,
                            this.mainPet.getTypeId(), this.subPet.getTypeId(),
                            this.selectedItem == null ? 0 : this
                            .selectedItem.slotX);
                    } else {
                        // Turning preview off moves focus back to the main slot, so the next
                        // refreshView describes the main pet.
                        setFocusById(105003);
                        findCtrl(105018).setText("预览");
                        this.previewLabel.setVisible(true);
                        this.resultLabel.setVisible(false);
                    }
     
                }
     
                break;
            }
            default: {
                break;
            }
        }
     
    }

    @Override
    public final boolean onMenuSelect(final String menuItem) {
        // 查看, 更换 and 卸下 act on whichever of the three slots has focus; with none focused nothing
        // happens, and the method still returns true.
        if (menuItem.equals("查看")) {
            if (this.mainSlot.isFocused()) {
                ActionDispatcher.selectItemEntry(this.mainPet);
            } else if (this.subSlot.isFocused()) {
                ActionDispatcher.selectItemEntry(this.subPet);
            } else if (this.itemSlot.isFocused()) {
                final int itemId = this.itemSlot.getValue();
                if (itemId != 0) {
                    ServerPacketHandler.sendSelectUnit(itemId);
                }
     
            }
     
        } else if (menuItem.equals("更换")) {
            if (this.mainSlot.isFocused() || this.subSlot.isFocused()) {
                UiManager.getInstance()
                    .createMessagePanelSimple(this.listAvailablePets(),
                        new String[]{ "放入", "查看" }, this);
            } else if (this.itemSlot.isFocused()) {
                this.openPetPicker();
            }
     
        } else if (menuItem.equals("卸下")) {
            // Clearing the main slot clears the sub slot too, drops preview mode and resets
            // resultLabel. showPetStats(null) then hides the stat rows.
            if (this.mainSlot.isFocused()) {
                this.mainSlot.clearIcons();
                this.mainPet = null;
                this.subSlot.clearIcons();
                this.subPet = null;
                this.previewMode = false;
                findCtrl(105018).setText("预览");
                if (this.resultLabel.isVisible()) {
                    this.resultLabel.reset();
                    this.resultLabel.setVisible(false);
                }
     
                // mainPet is already null here, so this call only hides previewLabel.
                showPetStats(this.mainPet);
                this.infoLabel.clear();
            } else if (this.subSlot.isFocused()) {
                this.subSlot.clearIcons();
                this.subPet = null;
                this.previewMode = false;
                findCtrl(105018).setText("预览");
                if (this.resultLabel.isVisible()) {
                    this.resultLabel.reset();
                    this.resultLabel.setVisible(false);
                }
     
                showPetStats(this.subPet);
            } else if (this.itemSlot.isFocused()) {
                this.itemSlot.clearIcons();
                this.selectedItem = null;
                // Removing the item while previewing re-requests the preview with 0 in place of
                // the item.
                if (this.previewMode) {
                    PacketHelper.sendPacket(1506, (byte) 6,
                        this.mainPet.getTypeId(), this.subPet.getTypeId(), 0);
                }
     
            }
     
        }
     
        return true;
    }

    @Override
    public final boolean acceptTarget(final Actor pet) {
        final Station selectedPet = (Station)pet;
        // Style 2 only checks the level (slot 7), which must be at least 30. The kind rules below
        // apply to style 0 alone.
        if (getStyle() == 2) {
            // Style 2's level check (slot 7) rejects any pet below 30.
            if (selectedPet.getSlotWidth((byte) 7) < 30) {
                UiManager.getInstance().createTextPanel("炼化的宠物等级至少需要30级！");
                return false;
            }
     
        } else if (getStyle() == 0) {
            // Style 0 rejects levels below 10. A pet at exactly 10 passes this check.
            if (selectedPet.getSlotWidth((byte) 7) < 10) {
                UiManager.getInstance().createTextPanel("宠物等级需要大于10级");
                return false;
            }
     
            // The new pet is checked against the pet already in the other slot. The exoticPetType
            // exemption applies only to the pet going into the sub position, whichever slot is
            // being filled.
            if (this.mainSlot.isFocused()) {
                if ((this.subSlot.getBadge() != null) &&
                        (this.exoticPetType != this.subPet.getSlotWidth((byte) 10)) &&
                        (this.subPet.getSlotWidth((byte) 10) !=
                        selectedPet.getSlotWidth((byte) 10))) {
                    UiManager.getInstance()
                        .createTextPanel("种类不同的宠物不能进行合成，请重新选择");
                    return false;
                }
     
            } else if (this.subSlot.isFocused()) {
                if ((this.mainSlot.getBadge() != null) &&
                        (this.exoticPetType != selectedPet.getSlotWidth((byte) 10)) &&
                        (this.mainPet
                        .getSlotWidth((byte) 10) != selectedPet.getSlotWidth((byte) 10))) {
                    UiManager.getInstance()
                        .createTextPanel("种类不同的宠物不能进行合成，请重新选择");
                    return false;
                }
     
            }
     
            // A changed pair makes any shown preview stale, so preview is switched off and
            // resultLabel hidden.
            this.previewMode = false;
            findCtrl(105018).setText("预览");
            this.resultLabel.setVisible(false);
        }
     
        // A pet of exoticPetType kind aimed at the main slot in style 0 or 1 gets a message and a
        // return of true without being stored or announced. In style 2 it is placed normally.
        if (this.mainSlot.isFocused()) {
            if (selectedPet
                    .getSlotWidth((byte) 10) == this.exoticPetType) {
                if (getStyle() == 0) {
                    UiManager.getInstance().createTextPanel("珍宠无法作为主宠合成！");
                    return true;
                }
     
                if (getStyle() == 1) {
                    UiManager.getInstance().createTextPanel("珍宠不能炼化成精华");
                    return true;
                }
     
            }
     
            // A copy is stored, and the slot shows an image made from the selected pet.
            this.mainPet = selectedPet.copy();
            this.mainSlot.setBadgeRenderer(selectedPet.createImage());
        } else if (this.subSlot.isFocused()) {
            this.subPet = selectedPet.copy();
            this.subSlot.setBadgeRenderer(selectedPet.createImage());
        }
     
        // Packet 1134 with sub-code 1 is sent for every accepted pet, including when neither slot
        // has focus and nothing is stored.
        PacketHelper.sendPacket(1134, (byte) 1,
            selectedPet.getTypeId());
        return true;
    }

    @Override
    protected final void onInit() {
        // Binds every control field the other methods use; the slot-style flag and sprites are set
        // here once.
        this.mainSlot = ((UiLabel)findCtrl(105003));
        this.itemSlot = ((UiLabel)findCtrl(105016));
        this.itemSlot.setBackground(new Sprite(250000));
        this.subSlot = ((UiLabel)findCtrl(105004));
        this.subSlot.setSprites(new Sprite(2260550),
            new Sprite(2261050));
        this.subSlot.addStyle(0x1000);
        this.mainSlot.setSprites(new Sprite(2260550),
            new Sprite(2261050));
        this.mainSlot.addStyle(0x1000);
        this.infoLabel = ((ItemList)findCtrl(105013));
        this.infoLabel.addStyle(2);
        this.previewLabel = ((ItemList)findCtrl(105015));
        // The stat rows sit 51 px below infoLabel's bottom as it is laid out at init. They start
        // hidden until a pet slot is focused.
        this.previewLabel.posY =
                (short) (this.infoLabel.getBottomBound() + 51);
        this.previewLabel.setVisible(false);
        this.resultLabel = ((ItemList)findCtrl(105014));
        this.resultLabel.initTimers();
        this.actionSlot = ((UiLabel)findCtrl(105008));
        this.actionSlot.setSprites(new Sprite(1341328, 0),
            new Sprite(1341028, 0));
        // Shows the input popup as the final init step, after all controls are configured.
        showInputPopup();
    }

    @Override
    public final void onDialogResult(final int result) {
        // Result 0 is the fusion confirmation: both ids and the item's slotX, or 0 with no item,
        // go out with sub-code 5.
        if (result == 0) {
            // With no item chosen, 0 is sent, the same fallback the preview request uses.
            final int itemId = this.selectedItem != null ? this.selectedItem.slotX : 0;
            PacketHelper.sendPacket(1506, (byte) 5, this.mainPet.getTypeId(),
                this.subPet.getTypeId(), itemId);
            // Panel 47 is cast to PetListScreen and hidden, and the pet info panel (code 139) is
            // shown the local mainPet.
            final PetListScreen petListPanel =
                    (PetListScreen)UiManager.getInstance().getPanel(47);
            if (petListPanel != null) {
                petListPanel.setVisible(false);
            }
     
            final PetInfoPanel mainPetPanel =
                    (PetInfoPanel)UiManager.getInstance().findByCode(139);
            if (mainPetPanel != null) {
                mainPetPanel.showPet(this.mainPet);
            }
     
        } else if (1 == result) {
            // Result 1 consumes the main pet: its id goes out with sub-code 3, then the main slot
            // is emptied locally.
            PacketHelper.sendPacket(1506, (byte) 3,
                this.mainPet.getTypeId());
            this.mainPet = null;
            this.mainSlot.clearIcons();
        } else if (2 == result) {
            // Result 2 sends both ids with sub-code 4 and closes this panel before updating the
            // info panel.
            PacketHelper.sendPacket(1506, (byte) 4,
                this.mainPet.getTypeId(), this.subPet.getTypeId());
            closeCurrent();
            final PetInfoPanel mainPetPanel =
                    (PetInfoPanel)UiManager.getInstance().findByCode(139);
            if (mainPetPanel != null) {
                mainPetPanel.showPet(this.mainPet);
            }
     
        }
     
        // Every result, including values other than 0, 1 and 2, ends by starting the loading
        // state.
        GameScreen.beginLoading(true, false);
    }

    @Override
    protected final void onCtrlFocus(final UiComponent selectedItem) {
    }

    @Override
    protected final void onBack() {
        // In style 1, backing out also hides the attribute labels and closes panels 47 and 32
        // before this panel closes.
        if (getStyle() == 1) {
            visibleBottom();
            UiManager.getInstance().closePanel(47);
            UiManager.getInstance().closePanel(32);
        }
     
        closeCurrent();
    }

    /**
     * Pushes the current main pet, possibly null, to the pet info panel (code 139) if it is open.
     */
    public final void visibleTop() {
        final PetInfoPanel petPanel =
                (PetInfoPanel)UiManager.getInstance().findByCode(139);
        if (petPanel != null) {
            petPanel.showPet(this.mainPet);
        }
     
    }

    /**
     * Hides the stat rows and the six attribute labels. It then closes panel 47 and, depending on
     * that panel's visibleTop result, also closes panel 32. It always returns true.
     */
    public final boolean visibleBottom() {
        final UiManager petListPanel = UiManager.getInstance();
        this.previewLabel.setVisible(false);
        for (byte i = 0; i < 6; i++) {
            ((UiLabel)findCtrl(105019 + i))
                    .setVisible(false);
        }
     
        final PetListScreen itemListPanel =
                (PetListScreen)petListPanel.getPanel(47);
        if (itemListPanel != null) {
            itemListPanel.closeCurrent();
            // When visibleTop returns false, panel 32 is closed; otherwise closeCurrent is called
            // on panel 47 a second time.
            if (!itemListPanel.visibleTop()) {
                final TabbedPartyMenu itemInfoPanel =
                        (TabbedPartyMenu)petListPanel.getPanel(32);
                if (itemInfoPanel != null) {
                    itemInfoPanel.closeCurrent();
                }
     
            } else {
                itemListPanel.closeCurrent();
            }
     
        }
     
        // Returns true on every path, including when panel 47 is not open.
        return true;
    }

    /**
     * Applies the layout for the current style after the base class handles the index, then
     * rebuilds the info rows.
     */
    @Override
    public final void setScrollIndex(final int screenIndex) {
        super.setScrollIndex(screenIndex);
        switch (getStyle()) {
            case 0: {
                setTitle("宠物合成");
                findCtrl(105012).addStyle(2);
                final UiLabel button = (UiLabel)findCtrl(105018);
                button.setVisible(true);
                button.setSprites(new Sprite(1341328, 0),
                    new Sprite(1341028, 0));
                button.setLabel("预览", 1, 3);
                this.actionSlot.setLabel("合成", 1, 3);
                break;
            }
            case 1: {
                setTitle("宠物精华");
                final UiLabel button = (UiLabel)findCtrl(105001);
                button.setLabel("宠物炼化", 1, 2);
                // Style 1 moves the main slot to 20 px below the sub slot's y and places button
                // 105001 21 px above it.
                this.mainSlot.posY = (short) (this.subSlot.posY + 20);
                button.posY = (short) (this.mainSlot.posY - 21);
                findCtrl(105002)
                        .setVisible(false);
                findCtrl(105017)
                        .setVisible(false);
                this.itemSlot.setVisible(false);
                this.subSlot.setVisible(false);
                findCtrl(105012).setVisible(false);
                this.infoLabel.setVisible(false);
                // The main slot, action button and 105001 are centred as (screenWidth − width) /
                // 2. For example, a width of 80 on a 360-wide screen gives x = 140.
                this.mainSlot.posX =
                        (short) ((GameScreen.screenWidth - this.mainSlot.width) / 2);
                this.actionSlot.posX =
                        (short) ((GameScreen.screenWidth - this.actionSlot.width) / 2);
                button.posX =
                        (short) ((GameScreen.screenWidth - button.width) / 2);
                this.actionSlot.posY = (short) (this.mainSlot.getBottomBound() + 30);
                this.actionSlot.setLabel("炼化", 1, 3);
                break;
            }
            case 2: {
                setTitle("宠物炼化");
                findCtrl(105012).addStyle(2);
                this.actionSlot.setLabel("炼化", 1, 3);
                this.itemSlot.setVisible(false);
                break;
            }
            default: {
                break;
            }
        }
     
        // Refreshing last lets the info rows pick up the visibility and positions just set.
        refreshView();
    }
}
