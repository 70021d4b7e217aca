/*
 * Shows the attributes and equipment of one character, either the local player or another
 * character, inside a control container. onPacket builds the target Hero and the equipment list
 * from a server packet, and loadStats appends stat pairs; both end in refreshView. refreshView
 * redraws the slot controls, portrait, title, tab grid and info grid. Clicking a slot goes through
 * onCtrlAdded, which opens a menu, and the chosen text comes back to onMenuSelect. onMenuSelect
 * finds the focused piece through scrollBarHeight and sends the matching request. onInit must bind
 * the grids and buttons before any refresh, since refreshView and loadStats use them directly.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.Timeout;
import app.net.Value;
import game.work.main.GameCore;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Equipment;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetAttributePanel extends CtrlContainer {
    private UiLabel portraitLabel;
    private UiLabel otherButton;
    private UiLabel divineButton;
    private UiLabel petButton;
    private GridWidget tabGrid;
    private GridWidget infoGrid;
    /**
     * Stays null until a type 1, 2 or 3 packet arrives. It is compared by identity with the local
     * player singleton to decide whether equip, change and unequip actions are offered.
     */
    private Hero target;
    /**
     * Replaced as a whole by each readEquipment call. Each piece is shown in the slot control
     * whose id is ID_SLOT_BASE plus its category.
     */
    private Vector equipment;
    /**
     * Holds Value[] pairs. Each loadStats call appends to the same vector, and topFocusCtrl walks
     * it by index.
     */
    private Vector stats;

    private final int ID_PORTRAIT = 96035;
    private final int ID_SLOT_1 = 96001;
    private final int ID_SLOT_2 = 96002;
    private final int ID_SLOT_3 = 96003;
    private final int ID_SLOT_4 = 96004;
    private final int ID_SLOT_5 = 96005;
    private final int ID_SLOT_6 = 96006;
    private final int ID_SLOT_7 = 96007;
    private final int ID_SLOT_8 = 96008;
    private final int ID_SLOT_9 = 96009;
    private final int ID_SLOT_10 = 96010;
    private final int ID_SLOT_11 = 96011;
    private final int ID_SLOT_12 = 96012;
    private final int ID_SLOT_13 = 96013;
    private final int ID_SLOT_14 = 96014;
    private final int ID_SLOT_17 = 96017;
    private final int ID_SLOT_20 = 96020;
    private final int ID_SLOT_21 = 96021;
    private final int ID_OTHER_BUTTON = 96030;
    private final int ID_DIVINE_BUTTON = 96031;
    private final int ID_PET_BUTTON = 96032;
    private final int ID_TAB_GRID = 96039;
    private final int ID_CTRL_96037 = 96037;
    private final int ID_TAB_BASE = 96040;
    private final int ID_INFO_GRID = 96036;
    /**
     * A control whose groupId lies above this base and at or below ID_SLOT_LAST is treated as an
     * equipment slot, and the groupId minus the base is its category.
     */
    private final int ID_SLOT_BASE = 96000;
    private final int ID_SLOT_LAST = 96021;
    /**
     * refreshView clears controls ID_SLOT_1 up to ID_SLOT_1 + 13 through this count, and
     * ID_SLOT_17 separately.
     */
    private int slotCount;
    /**
     * Shared scratch buffer; visibleBottom empties it after each value so the next cell starts
     * blank.
     */
    private StringBuffer textBuffer;
    private Timeout tipTimer;
    private int spacingX;
    private int spacingY;
    /**
     * Last horizontal offset added to tabGrid. topFocusCtrl subtracts it before adding the new
     * one, so repeated refreshes never accumulate drift.
     */
    private int tabGridShift;

    public PetAttributePanel() {
        this.slotCount = 14;
        this.textBuffer = new StringBuffer("");
        this.tipTimer = new Timeout();
        this.spacingX = 8;
        this.spacingY = 4;
    }

    // Each equipment entry occupies six consecutive packet fields.
    private int readEquipment(PacketHelper packet, int start) {
        // The count sits at start, and the entries follow from start + 1. The method returns the
        // index just past the last entry: start 4 with count 2 puts entries at 5 and 11 and
        // returns 17. A count of zero returns start + 1.
        int count = packet.getIntAt(start);
        int pos = start + 1;
        // A new vector is created even when the count is zero, so pieces from an earlier packet
        // never linger.
        this.equipment = new Vector();
        if (count > 0) {
            for (int index = 0; index < count; ++index) {
                int base = index * 6 + pos;
                // Field +4 and field +0 go to the constructor in that order; the remaining four
                // fields fill the slot category, name, level limit and icon.
                Equipment equip = new Equipment(packet.getIntAt(base + 4), packet.getIntAt(base));

                equip.category = packet.getByteAt(base + 1);
                equip.name = packet.getStringAt(base + 2);
                equip.requiredLevel = (byte) packet.getIntAt(base + 3);
                equip.attack = packet.getShortAt(base + 5);
                this.equipment.addElement(equip);
            }
        }
        return count * 6 + pos;
    }

    // Tab index 3 has no control of its own.
    private void setTabsEnabled(boolean enabled) {
        // Touches controls ID_TAB_BASE + 0, 1, 2 and 4. onInit hides them, and loadStats shows
        // them again.
        for (int index = 0; index < 5; ++index) {
            if (index != 3) {
                this.findCtrl(this.ID_TAB_BASE + index).setVisible(enabled);
            }
        }
    }

    private boolean visibleTop() {
        // True only when the panel targets the local player object itself, not merely a character
        // with the same id.
        return this.target == PlayerActor.getInstance();
    }

    private void visibleBottom() {
        // Fills the info grid in label/value pairs. Even cells get a caption from
        // statNamesAlt[index / 2], and odd cells get texts[(index - 1) / 2]. For example, cell 5
        // shows texts[2], the sect name. An empty value is replaced by a fixed placeholder.
        if (this.target != null) {
            // Attribute 84 holds a rank. Zero selects one fixed text, and any other number is
            // wrapped between a prefix and a suffix.
            int rank = this.target.getSlotWidth((byte) 84);

            if (rank == 0) {
                this.textBuffer.append("\u672a\u4e0a\u699c");
            } else {
                this.textBuffer.append("\u7b2c");
                this.textBuffer.append(rank + "\u540d");
            }

            String[] texts = {this.textBuffer.toString(), this.target.getSlotText((byte) 11), this.target.getSectName(), this.target.getSlotText((byte) 10), this.target.getSlotText((byte) 54), this.target.getSlotText((byte) 79), this.target.getSlotText((byte) 75)};

            // Must run before the loop, or the rank text would stay in the buffer and be prepended
            // to the first odd cell.
            this.textBuffer.setLength(0);
            // Sized to the whole grid, but only odd cells are set to 1. The last two cells stay 0
            // and receive no label.
            int[] flags = new int[this.infoGrid.getCellCount()];

            // texts has seven entries, so the highest odd index read, cellCount - 3, must map to
            // at most texts[6]. That holds for grids of up to 16 cells.
            for (int index = 0; index < this.infoGrid.getCellCount() - 2; ++index) {
                UiLabel label = new UiLabel("", 0, 0);

                if (index % 2 == 0) {
                    label.setLabel("_0*" + GameConstants.statNamesAlt[index / 2] + "_8*\uff1a", 0, 3);
                } else if (index % 2 == 1) {
                    flags[index] = 1;
                    this.textBuffer.append(texts[(index - 1) / 2]);
                    if (this.textBuffer.toString().equals("")) {
                        label.setText("\u65e0");
                    } else {
                        label.setText(this.textBuffer.toString());
                    }

                    label.textColor = GameConstants.WHITE;
                    this.textBuffer.setLength(0);
                }

                this.infoGrid.setCell(label, index);
            }

            this.infoGrid.setBarImages((Sprite) null, (Sprite) null, flags);
            this.infoGrid.addStyle(65536);
        }
    }

    private void topFocusCtrl() {
        // Does nothing until loadStats has created the stats list.
        if (this.stats != null) {
            Sprite background = new Sprite(1412626);

            for (int index = 0; index < this.stats.size(); ++index) {
                if (index != 3) {
                    Value[] pair = (Value[]) this.stats.elementAt(index);
                    ((UiLabel) this.findCtrl(this.ID_TAB_BASE + index)).setLabel(String.valueOf(pair[1].intValue()), 12, 1);

                    UiLabel label = new UiLabel("", 0, 0);

                    label.setBackground(background);

                    // A positive value picks one sprite set, and zero or a negative value picks
                    // the other.
                    int color = pair[1].intValue() > 0 ? 3713030 : 3723030;
                    label.setIcon(new Sprite(color, pair[0].intValue()));
                    // Entry 4 fills the grid cell left free by the skipped index 3.
                    if (index == 4) {
                        this.tabGrid.setCell(label, index - 1);
                    } else {
                        this.tabGrid.setCell(label, index);
                    }
                }
            }

            // Integer division happens before the multiplication. With 7 cells and 4 registry
            // entries, 3 / 2 gives 1, so the grid is shifted by 20.
            final int shift = (this.tabGrid.getCellCount() - PetRegistry.entries.size()) / 2 * 20;
            this.tabGrid.posX = (short) (this.tabGrid.posX - this.tabGridShift + shift);
            this.tabGridShift = shift;
        }
    }

    private void prepareScroll() {
        Vector items = ItemBook.getBag();
        Vector matches = new Vector(2);
        int size = items.size();
        // The slot number comes from the focused control id, so focus on 96005 asks for kind 5.
        int wanted = getFocusId() % 100;

        for (int index = 0; index < size; ++index) {
            Item item = (Item) items.elementAt(index);

            // The cast below relies on every usable item being an Equipment.
            if (item.isUsable()) {
                Equipment equip = (Equipment) item;

                if ((Item.getKind(equip.slotY) == wanted) && equip.canEquip()) {
                    matches.addElement(equip);
                }
            }
        }

        Equipment selected = this.scrollBarHeight();
        // The currently worn piece is passed to the list only when it is craftable; otherwise null
        // is passed.
        Equipment chosen = ((selected == null) || !selected.isCraftable()) ? null : selected;

        UiManager.getInstance().createListPanelWithGrid(this, matches, (byte) 0, null, 0, chosen, 1, false);
    }

    // Returns the equipment shown in the currently focused slot, if any.
    private Equipment scrollBarHeight() {
        // Accepts group ids 96001 to 96021 only. Id 96005 gives slot 5, and the first piece with
        // category 5 is returned.
        if ((this.focusCtrl != null) && (this.focusCtrl.groupId > 96000) && (this.focusCtrl.groupId <= 96021)) {
            int slot = this.focusCtrl.groupId % 96000;

            if (this.equipment != null) {
                int size = this.equipment.size();

                for (int index = 0; index < size; ++index) {
                    Equipment found = (Equipment) this.equipment.elementAt(index);
                    if (found.category == slot) {
                        return found;
                    }
                }
            }

            // Null is also returned when the list is not loaded yet or the slot is empty.
            return null;
        } else {
            return null;
        }
    }

    @Override
    public final void onInputPopupShown() {
        // Puts a fixed multi-part help text on the status line whenever the input popup opens.
        UiManager.getInstance().setStatusText("*5\u3010\u5c5e\u6027\u754c\u9762\u8bf4\u660e\u3011_*91.\u53ef\u7528\u6307\u7684\u662f\u5f53\u524d\u53ef\u5206\u914d\u7684\u70b9\u6570\u8fd8\u6709\u591a\u5c11\uff0c\u529b\u91cf\u6307\u7684\u662f\u5f53\u524d\u62e5\u6709\u591a\u5c11\u529b\u91cf\u503c\uff0c\u667a\u529b\u6307\u7684\u662f\u5f53\u524d\u62e5\u6709\u591a\u5c11\u667a\u529b\u503c\uff0c\u8010\u529b\u503c\u7684\u662f\u5f53\u524d\u62e5\u6709\u591a\u5c11\u8010\u529b\u503c\uff0c\u7cbe\u795e\u6307\u7684\u662f\u5f53\u524d\u62e5\u6709\u591a\u5c11\u7cbe\u795e\u503c\uff0c\u654f\u6377\u6307\u7684\u662f\u5f53\u524d\u62e5\u6709\u591a\u5c11\u654f\u6377\u503c\u3002_*92.\u5f53\u524d\u7ecf\u9a8c\u503c\u8d85\u8fc7\u5347\u7ea7\u6240\u9700\u7ecf\u9a8c\u65f6\uff0c\u70b9\u51fb\u5347\u7ea7\u6309\u94ae\u5373\u53ef\u5347\u7ea7\u3002_*93.\u6e38\u620f\u4e2d\u53ef\u4ee5\u9009\u62e9\u81ea\u52a8\u5347\u7ea7\u6216\u8005\u624b\u52a8\u5347\u7ea7\uff0c\u70b9\u51fb\u81ea\u52a8\u6216\u8005\u624b\u52a8\u6309\u94ae\u65f6\u53ef\u4ee5\u8df3\u51fa\u3010\u81ea\u52a8\u3011\u3010\u624b\u52a8\u3011\u83dc\u5355\u6309\u94ae\uff0c2\u8005\u53ef\u4f9b\u73a9\u5bb6\u81ea\u884c\u9009\u62e9\u3002_*94.\u70b9\u51fb\u6d17\u70b9\u6309\u94ae\u53ef\u4ee5\u91cd\u7f6e\u5df2\u7ecf\u5206\u914d\u597d\u7684\u70b9\u6570\uff0c\u8fd9\u6837\u53ef\u4ee5\u91cd\u65b0\u518d\u5206\u914d\u70b9\u6570\u3002_*95.\u5206\u914d\u597d\u7684\u70b9\u6570\u70b9\u51fb\u4fdd\u5b58\u6309\u94ae\u5c31\u53ef\u4ee5\u4fdd\u5b58\u4e86\u3002_*96.\u7269\u653b\u8868\u793a\u76ee\u524d\u7269\u7406\u653b\u51fb\u503c\uff0c\u7269\u9632\u8868\u793a\u76ee\u524d\u7269\u7406\u9632\u5fa1\u503c\uff0c\u6cd5\u529f\u8868\u793a\u5f53\u524d\u6cd5\u672f\u653b\u51fb\u503c\uff0c\u6cd5\u9632\u8868\u793a\u76ee\u524d\u6cd5\u672f\u9632\u5fa1\u503c\uff0c\u901f\u5ea6\u8868\u793a\u76ee\u524d\u901f\u5ea6\u503c\u3002_*97.\u7ecf\u9a8c\u6761\u5de6\u8fb9\u6570\u5b57\u8868\u793a\u5f53\u524d\u7ecf\u9a8c\u503c\uff0c\u53f3\u8fb9\u6570\u5b57\u8868\u793a\u5347\u7ea7\u6240\u9700\u7ecf\u9a8c\u503c\uff0c\u767e\u5206\u6bd4\u8868\u793a\u5f53\u524d\u53ef\u4ee5\u5347\u7ea7\u7684\u767e\u5206\u6bd4\u3002 _  _  _");
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // Byte 0 selects the packet layout, and any other value only triggers a refresh of the
        // current state.
        switch (packet.getByteAt(0)) {
        case 1:
            // Field 1 is looked up as an NPC on the tile map. If none is found, the panel closes
            // and returns without refreshing.
            this.target = TileMap.getInstance().getNpc(packet.getIntAt(1));
            if (this.target == null) {
                this.closeCurrent();
                return;
            }

            this.target.setAttr((byte) 54, packet.getValueAt(2));
            this.target.setAttr((byte) 75, packet.getValueAt(3));

            // Where attributes 79 and 84 sit depends on the equipment count. With two pieces, next
            // is 4 + 1 + 12 = 17, so they come from fields 17 and 18.
            int next = this.readEquipment(packet, 4);

            this.target.setAttr((byte) 79, packet.getValueAt(next));
            this.target.setAttr((byte) 84, packet.getValueAt(next + 1));
            break;

        case 2:
        case 3:
            int petId = packet.getIntAt(2);
            int level = Hero.levelToCode(packet.getIntAt(17));

            // Builds a fresh Hero from fields 1, 2 and 17, then copies fields 1 to 19 into
            // attribute slots one by one.
            this.target = new Hero(packet.getIntAt(1), (byte) 0, level, petId, false);
            this.target.setAttr((byte) 1, packet.getValueAt(1));
            this.target.setAttr((byte) 6, petId);
            this.target.setAttr((byte) 7, packet.getValueAt(3));
            this.target.setAttr((byte) 3, packet.getValueAt(4));
            this.target.setAttr((byte) 2, packet.getValueAt(5));
            this.target.setAttr((byte) 10, packet.getValueAt(6));
            this.target.setAttr((byte) 11, packet.getValueAt(7));
            this.target.setAttr((byte) 12, packet.getValueAt(8));
            this.target.setAttr((byte) 14, packet.getValueAt(9));
            this.target.setAttr((byte) 15, packet.getValueAt(10));
            this.target.setAttr((byte) 16, packet.getValueAt(11));
            this.target.setAttr((byte) 17, packet.getValueAt(12));
            this.target.setAttr((byte) 18, packet.getValueAt(13));
            this.target.setAttr((byte) 19, packet.getValueAt(14));
            this.target.setAttr((byte) 20, packet.getValueAt(15));
            this.target.setAttr((byte) 21, packet.getValueAt(16));
            this.target.setAttr((byte) 22, packet.getValueAt(17));
            this.target.setAttr((byte) 54, packet.getValueAt(18));
            this.target.setAttr((byte) 75, packet.getValueAt(19));

            // Reads attribute 22, which was set just above, so this line must stay after that
            // setAttr call.
            this.target.setRankCode(this.target.getSlotWidth((byte) 22));

            this.target.refreshFrame();

            // The equipment count is at field 20 and the entries start at field 21. Attribute 79
            // follows the last entry.
            int after = this.readEquipment(packet, 20);

            this.target.setAttr((byte) 79, packet.getValueAt(after));
            break;

        default:
            break;
        }

        this.refreshView();
    }


    @Override
    public final boolean canUseItem(Item item) {
        // When the target is the local player, the item's level limit is checked before the
        // request is sent, and true is returned only when the request goes out. For any other
        // target, a different request carrying the target's type id is sent and false is returned.
        if (this.visibleTop()) {
            if (item.requiredLevel > this.target.getLevel()) {
                UiManager.getInstance().setStatusText("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\u3002");
                return false;
            } else {
                PacketHelper.sendPacket(1009, (short) 5, item.slotX);
                return true;
            }
        } else {
            PacketHelper.sendPacket(1009, (short) 81, item.slotX,
                                    this.target.getTypeId());
            return false;
        }
    }


    @Override
    public final void refreshView() {
        // Every slot control is reset first, so a slot emptied since the last packet shows no
        // stale item. Controls 96020 and 96021 are not touched here.
        for (int index = 0; index < this.slotCount; ++index) {
            UiLabel label = (UiLabel) this.findCtrl(this.ID_SLOT_1 + index);

            label.reset();
            label.setColor(CommonUtil.altSalt);
            label.setBackground(new Sprite(1412626));
        }

        UiLabel label = (UiLabel) this.findCtrl(this.ID_SLOT_17);

        label.reset();
        label.setColor(CommonUtil.altSalt);
        label.setBackground(new Sprite(1412626));

        if (this.equipment != null) {
            int size = this.equipment.size();
            for (int index = 0; index < size; ++index) {
                Equipment equip = (Equipment) this.equipment.elementAt(index);
                // A category without a matching control yields null and is skipped.
                UiLabel slotLabel = (UiLabel) this.findCtrl(equip.category + 96000);

                if (slotLabel != null) {
                    slotLabel.setItem(equip);
                }
            }

        }

        if (this.target != null) {
            if (this.portraitLabel != null) {
                this.portraitLabel.setBadgeRenderer(this.target.createImage());
                this.portraitLabel.setOverlayIndex(0);
            }

            StringBuffer buffer = new StringBuffer();

            buffer.append(this.target.getText());

            this.setTitle(buffer.toString());
            buffer.setLength(0);
        }

        // Both helpers do nothing while stats or target is still null.
        this.topFocusCtrl();
        this.visibleBottom();
    }


    @Override
    public final void onEvent(UiComponent component) {
        // The other-functions button opens a five-item tip menu whose choices come back through
        // onMenuSelect. The other two buttons use target without a null check, so they rely on a
        // packet having set it.
        switch (component.groupId) {
        case 96030:
            UiManager manager = UiManager.getInstance();

            manager.resetOffset();

            manager.showTipPanelAt(new String[] {"\u8d60\u9001\u793c\u7269", "\u9080\u8bf7\u7ec4\u961f", "\u4e0e\u4e4b\u79c1\u804a", "\u52a0\u4e3a\u597d\u53cb", "\u66fe\u7528\u540d"}, 1, this);
            break;

        case 96031:
            ((DivineInfoScreen) UiManager.getInstance().getPanel(358)).setTarget(this.target);
            PacketHelper.sendPacket(1039, (byte) 2, this.target.getTypeId());
            break;

        case 96032:
            PacketHelper.sendPacket(1127, (byte) 12, this.target.getTypeId());
            UiManager.getInstance().openInfoPanel(0);
            break;
        }
    }

    public final void loadStats(PacketHelper packet) {
        if (this.stats == null) {
            this.stats = new Vector();
        }

        this.tabGrid.setVisible(true);
        this.setTabsEnabled(true);

        // Byte 2 is the row count, and the entries after the first three are split evenly into
        // rows. With 23 entries and 4 rows, width is 5 and the rows start at 3, 8, 13 and 18. A
        // leftover that does not fill a row is ignored.
        byte rows = packet.getByteAt(2);
        int width;
        // A row count of zero or less adds nothing but still refreshes the view.
        if (rows > 0) {
            width = (packet.entries.size() - 3) / rows;
        } else {
            width = 0;
        }

        for (int index = 0; index < rows; ++index) {
            Value[] pair = CommonUtil.getItemRange(width,
                                                   index * width + 3, packet);
            this.stats.addElement(pair);
        }

        this.refreshView();
    }

    @Override
    public final boolean onMenuSelect(String choice) {
        // Always returns true. Equipment choices act only when the focused slot holds a piece, and
        // the social choices use the target's type id or text.
        if (choice.equals("\u67e5\u770b")) {
            Equipment equip = this.scrollBarHeight();
            if (equip != null) {
                ServerPacketHandler.sendRequest1032(equip.slotX,
                                                    this.target.getTypeId());
            }
        } else if (choice.equals("\u66f4\u6362")) {
            this.prepareScroll();
        } else if (choice.equals("\u5378\u4e0b")) {
            // Unequipping and unsealing send the focused piece, as EquipPanel does.
            Equipment equip = this.scrollBarHeight();
            if (equip != null) {
                PacketHelper.sendPacket(1009, (short) 6, equip.slotX);
            }
        } else if (choice.equals("\u89e3\u5c01")) {
            Equipment equip = this.scrollBarHeight();
            if (equip != null) {
                PacketHelper.sendPacket(1009, (short) 76, equip.slotX);
            }
        } else if (choice.equals("\u4f20\u9001")) {
            PacketHelper.sendPacket(1009, (short) 65);
        } else if (choice.equals("\u8d60\u9001\u793c\u7269")) {
            UiManager.openGiftMenu(ItemBook.getBag(), this.target.getText(), this);
        } else if (choice.equals("\u9080\u8bf7\u7ec4\u961f")) {
            TeamManager.requestJoin(this.target.getTypeId());
        } else if (choice.equals("\u4e0e\u4e4b\u79c1\u804a")) {
            ((ChatWindow) UiManager.getInstance().getPanel(21)).openPrivateChat(this.target.getText());
        } else if (choice.equals("\u52a0\u4e3a\u597d\u53cb")) {
            GameCore.addFriend(this.target.getTypeId(), this.target.getText());
        } else if (choice.equals("\u66fe\u7528\u540d")) {
            PacketHelper.sendPacket(1087, (byte) 1, this.target.getTypeId());
        }

        return true;
    }

    @Override
    protected final void onInit() {
        // Binds the controls by id. The tab grid and its tabs stay hidden until loadStats supplies
        // data.
        this.showInputPopupFilled();

        this.portraitLabel = (UiLabel) this.findCtrl(96035);
        this.otherButton = (UiLabel) this.findCtrl(96030);
        this.otherButton.setLabel("\u5176\u4ed6\u529f\u80fd", 1, 3);
        this.divineButton = (UiLabel) this.findCtrl(96031);
        this.divineButton.setLabel("\u795e\u901a\u4fe1\u606f", 1, 3);
        this.petButton = (UiLabel) this.findCtrl(96032);
        this.petButton.setLabel("\u5ba0\u7269\u5c5e\u6027", 1, 3);
        this.tabGrid = (GridWidget) this.findCtrl(96039);
        this.infoGrid = (GridWidget) this.findCtrl(96036);
        this.tabGrid.setVisible(false);
        this.setTabsEnabled(false);
    }


    @Override
    protected final void onCtrlAdded(UiComponent component) {
        // For the local player, an occupied slot opens a menu. Flags 64 and 32 add the first and
        // last optional entries. An empty slot goes straight to the replacement list. For other
        // characters, only the single view choice is offered, and only when the slot is occupied.
        if ((component.groupId > 96000) && (component.groupId <= 96021)) {
            Equipment equip = this.scrollBarHeight();
            if (this.visibleTop()) {
                if (equip != null) {
                    Vector options = new Vector();
                    if (equip.hasExtraFlag(64)) {
                        options.addElement("\u4f20\u9001");
                    }
                    options.addElement("\u67e5\u770b");
                    options.addElement("\u66f4\u6362");
                    options.addElement("\u5378\u4e0b");
                    if (equip.hasExtraFlag(32)) {
                        options.addElement("\u89e3\u5c01");
                    }
                    UiManager.getInstance().openTextPanel(options, this);
                } else {
                    this.prepareScroll();
                }
            } else if (equip != null) {
                String[] choices = {"\u67e5\u770b"};
                UiManager.getInstance().showTipPanelDefault(choices, this);
            }
        }
    }


    @Override
    public final void onCtrlFocus(UiComponent component) {
        // Tips are cleared on every focus change, so any other control shows none.
        this.setTips((String[]) null);

        // The cursor is bounded by the stats size, yet the entry itself is taken from
        // PetRegistry.entries.
        if ((component.groupId == 96039) &&
            (this.tabGrid.getCursor() < this.stats.size())) {
            Value[] pair;
            // Grid cell 3 shows the entry at index 4.
            if (this.tabGrid.getCursor() == 3) {
                pair = (Value[]) PetRegistry.entries.elementAt(this.tabGrid.
                        getCursor() + 1);
            } else {
                pair = (Value[]) PetRegistry.entries.elementAt(this.tabGrid.
                        getCursor());
            }

            // A negative pair[1] shows no tip. Otherwise the text in pair[2] is split on "_" into
            // lines and shown with a 3000 timeout.
            if (pair[1].intValue() >= 0) {
                this.tipTimer.start(3000);

                this.setTips(CommonUtil.split(pair[2].toString(), "_"));
            }
        }
    }
}
