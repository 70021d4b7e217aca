/*
 * Shows the player's mounts in a tabbed grid: riding mounts, flying mounts, and a codex of mount
 * entries fetched from the server. onInit finds the grid and tab controls, sorts equipped and then
 * bag items into the rides and flyings vectors, and calls refreshView, which sets the title and
 * has visibleBottom rebuild the grid for the current tab. Clicking a row either opens an action
 * menu, whose choice onMenuSelect turns into packets, or, while selectedItemId is nonzero, applies
 * that item to the mount under the cursor. onPacket applies server replies by refreshing, removing
 * a mount or merging codex entries, and every path ends in refreshView or closing the panel.
 */
package pmsj.work.ui2;

import app.map.Animation;
import app.net.CommonUtil;
import app.net.Value;
import game.work.skill.Entity;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class MountPanel extends CtrlContainer {
    /**
     * Nonzero puts the panel in item-use mode: refreshView titles it with that item, and onEvent
     * sends the item to the clicked mount instead of opening the action menu.
     */
    private int selectedItemId;
    private GridWidget list;
    private ListBox tabs;
    /**
     * These ids are the same literals passed to findCtrl in onInit; onEvent compares against the
     * list id.
     */
    private final int tabWidgetId = 352004;
    private final int listWidgetId = 352003;
    /**
     * Grid row i of the riding and flying tabs shows element i of rides or flyings, so visibleTop
     * can map the grid cursor straight to an index.
     */
    private java.util.Vector rides = new java.util.Vector();
    private java.util.Vector flyings = new java.util.Vector();
    /**
     * Each entry is a Value array from a codex packet; element 0 is the id used to reject
     * duplicates, 1 the name, 2 the badge layer and 3 the type (1 for riding).
     */
    private java.util.Vector codexEntries = new java.util.Vector();
    private final byte tabRide = 0;
    private final byte tabFlying = 1;
    /**
     * Mode values passed to pickItems; 1 and 2 choose which bag items are offered for feeding or
     * recharging.
     */
    private final byte modeRide = 1;
    private final byte modeFlying = 2;
    private final byte tabIdxRide = 0;
    private final byte tabIdxFlying = 1;
    private final byte tabIdxCodex = 2;
    private final byte modeCodex = 3;
    /**
     * Set by the first codex reply, so onCtrlFocus requests the codex from the server only once
     * per panel.
     */
    private boolean codexLoaded = false;

    /**
     * Linear scan of the equipped list; vid is a mount's slotX, and a match on any equipped item's
     * slotX counts as equipped.
     */
    private static boolean isEquipped(int vid) {
        java.util.Vector vector = ItemBook.getEquipped();
        for (int j = 0; j < vector.size(); j++) {
            if (vid == ((Item) vector.elementAt(j)).slotX) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds posY up to tens and shows it against rotation/10 as the maximum, e.g. posY 695 gives
     * 70 and posY 690 gives 69, with rotation 1000 giving 100.
     */
    private static String formatStatY(Entity entity) {
        return GameController.buildTiledString(5670813, entity.posY % 10 != 0 ? (entity.posY / 10) + 1 : entity.posY / 10, entity.rotation / 10, 2, true);
    }

    /**
     * Collects non-usable bag items whose slotY fits the mode and hands them to a list panel owned
     * by this panel. Mode 1 keeps only slotY 328700240, mode 2 keeps only 328700250, and any other
     * mode keeps every non-usable item, because the false branch is true whenever mode is not 2.
     */
    private void pickItems(byte mode) {
        java.util.Vector list = ItemBook.getBag();
        java.util.Vector<Item> mounts = new java.util.Vector<>(2);
        int size = list.size();
        for (short i = 0; i < size; i++) {
            Item item = (Item) list.elementAt(i);
            if (!item.isUsable() && (mode == 1 ? item.slotY == 328700240 : mode != 2 || item.slotY == 328700250)) {
                mounts.addElement(item);
            }
        }
        UiManager.getInstance().createListPanel(this, mounts);
    }

    /**
     * Only items passing Item.isArmor are mounts; special ones go to rides and the rest to
     * flyings. onInit calls this for equipped items before bag items, so equipped mounts take the
     * top rows.
     */
    private void splitMounts(java.util.Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Item item = (Item) list.elementAt(i);
            if (Item.isArmor(item.slotY)) {
                if (item.isSpecial()) {
                    rides.addElement(item);
                } else {
                    flyings.addElement(item);
                }
            }
        }
    }

    /**
     * Same rounding as formatStatY but in hundreds: hitPoints 950 becomes 10 (950/100 is 9, plus 1
     * for the remainder) against maxHitPoints 1000 shown as 10.
     */
    private static String formatStatB(Entity entity) {
        return GameController.buildTiledString(5660713, entity.hitPoints % 100 != 0 ? (entity.hitPoints / 100) + 1 : entity.hitPoints / 100, entity.maxHitPoints / 100, 2, true);
    }

    /**
     * Returns null on the codex tab and when the cursor is past the list, such as the single
     * placeholder row of an empty tab, so callers must check for null before using the result.
     */
    private Entity visibleTop() {
        Entity mount = null;
        int idx = list.getCursor();
        if (tabs.getCursor() == 0) {
            if (idx < rides.size()) {
                mount = (Entity) rides.elementAt(idx);
            } else {
                mount = null;
            }
        } else if (tabs.getCursor() == 1) {
            if (idx < flyings.size()) {
                mount = (Entity) flyings.elementAt(idx);
            } else {
                mount = null;
            }
        }
        return mount;
    }

    /**
     * Rebuilds the grid from scratch with two cells per row: the icon at index 2i and the text
     * column at 2i+1. Row count is max(count, 1) times the column count, so an empty tab still
     * keeps one row for the cursor.
     */
    private void visibleBottom() {
        list.clearCells();
        java.util.Vector mounts = null;
        if (tabs.getCursor() == 0) {
            mounts = rides;
        } else if (tabs.getCursor() == 1) {
            mounts = flyings;
        } else if (tabs.getCursor() == 2) {
            // The codex tab builds its rows from the raw Value arrays rather than from mounts,
            // then returns early.
            ItemList col;
            Animation badge;
            int cnt = codexEntries.size();
            list.setItemCount(Math.max(cnt, 1) * list.getColumnCount());
            for (byte i = 0; i < cnt; i++) {
                Value[] vals = (Value[]) codexEntries.elementAt(i);
                UiLabel icon = new UiLabel("", 0, 0);
                badge = GameController.buildLayer(vals[2].intValue());
                badge.setYOffset(15);
                icon.setBadgeRenderer(badge);
                list.setCell(icon, i * 2);
                col = new ItemList(list.safeColumnWidth(1), list.safeRowHeight(1));
                StringBuffer line = new StringBuffer();
                line.append("*9");
                line.append("名称：");
                line.append(vals[1].toString());
                col.addTextRow(line.toString());
                line.setLength(0);
                line.append("*9");
                line.append("类型");
                line.append("：");
                if (vals[3].intValue() == 1) {
                    line.append("骑乘");
                } else {
                    line.append("飞天");
                }
                col.addTextRow(line.toString());
                // The icon is shifted by the text height so it lines up with the two text rows;
                // the row is then sized to the column plus 50.
                icon.setShift(50, col.getContentHeight());
                col.setHeight(col.getContentHeight() + 50);
                list.setCell(col, (i * 2) + 1);
                list.setRowHeight(i, col.height);
            }
            // When moveUp reports true, the soft key at index 4 of GameConstants.keyCodes is
            // passed to processSoftKey, as at the end of the mount branch below.
            if (list.moveUp()) {
                processSoftKey(GameConstants.keyCodes[4]);
            }
            // Returning here keeps the mount code below from running with mounts still null.
            return;
        }
        int cnt2 = mounts.size();
        list.setItemCount(Math.max(cnt2, 1) * list.getColumnCount());
        StringBuffer tempBuf = new StringBuffer();
        for (int i2 = 0; i2 < cnt2; i2++) {
            Entity fly = (Entity) mounts.elementAt(i2);
            UiLabel icon2 = new UiLabel("", 0, 0);
            icon2.setBadgeRenderer(GameController.buildLayer(fly.cost));
            list.setCell(icon2, i2 * 2);
            ItemList col2 = new ItemList(list.safeColumnWidth(1), list.safeRowHeight(1));
            tempBuf.setLength(0);
            tempBuf.append(Equipment.prefixName(fly.slotY, fly.name));
            // An equipped mount gets an extra riding tag after its prefixed name on the first text
            // row.
            if (isEquipped(fly.slotX)) {
                tempBuf.append("*2");
                tempBuf.append("【");
                tempBuf.append("骑乘");
                tempBuf.append("】");
            }
            col2.addTextRow(tempBuf.toString());
            tempBuf.setLength(0);
            // The grade row appears only for kind above zero and shows kind against 18.
            if (fly.kind > 0) {
                tempBuf.append("*9");
                tempBuf.append("品阶");
                tempBuf.append(' ');
                tempBuf.append(GameController.buildTiledString(5650513, fly.kind, 18, 3, true));
                col2.addTextRow(tempBuf.toString());
            }
            if (fly.label.length() > 0) {
                col2.addTextRow(fly.label.toString());
            }
            // Riding mounts label the two stats as intimacy and satiety; flying mounts show the
            // same two fields under spirit-link and spirit-power labels.
            if (fly.isSpecial()) {
                tempBuf.setLength(0);
                tempBuf.append("*9");
                tempBuf.append("亲密");
                tempBuf.append(' ');
                tempBuf.append(formatStatY(fly));
                col2.addTextRow(tempBuf.toString());
                tempBuf.setLength(0);
                tempBuf.append("*9");
                tempBuf.append("饱食");
                tempBuf.append(' ');
                tempBuf.append(formatStatB(fly));
                col2.addTextRow(tempBuf.toString());
            } else {
                tempBuf.setLength(0);
                tempBuf.append("*9");
                tempBuf.append("通灵");
                tempBuf.append(' ');
                tempBuf.append(formatStatY(fly));
                col2.addTextRow(tempBuf.toString());
                tempBuf.setLength(0);
                tempBuf.append("*9");
                tempBuf.append("灵力");
                tempBuf.append(' ');
                tempBuf.append(formatStatB(fly));
                col2.addTextRow(tempBuf.toString());
            }
            tempBuf.setLength(0);
            tempBuf.append("*9");
            tempBuf.append("形态");
            tempBuf.append(' ');
            tempBuf.append(fly.getSubtitle());
            col2.addTextRow(tempBuf.toString());
            icon2.setShift(50, col2.getContentHeight());
            // Text column and row height both use the content height plus 25, so every row fits
            // its own text.
            col2.setHeight(col2.getContentHeight() + 25);
            list.setCell(col2, (i2 * 2) + 1);
            list.setRowHeight(i2, col2.getContentHeight() + 25);
        }
        if (list.moveUp()) {
            processSoftKey(GameConstants.keyCodes[4]);
        }
    }

    /**
     * Enters item-use mode with this item id; passing 0 returns the panel to its normal titles and
     * menus.
     */
    public final void handleKeyEvent(int vid) {
        this.selectedItemId = vid;
        refreshView();
    }

    @Override
    public final void onInputPopupShown() {
        // Help text exists only for the riding and flying tabs; onCtrlFocus hides the input popup
        // on the codex tab.
        if (tabs.getCursor() == 0) {
            UiManager.getInstance().setStatusText("*5【坐骑】_*9坐骑不仅是尊贵的象征，对主人有属性加成，更有特殊功能（待开放），助您纵横于三界，所向披靡！_*5【饱食度】_*9坐骑亦食人间烟火，平常需要对其喂养*3元灵果*9，避免因其饱食度太低而影响到骑乘功能。_*9骑乘状态下，*3每分钟*9消耗1点饱食度。_*9非骑乘状态，*3每小时*9消耗1点饱食度。_*9饱食度降为*30*9时就无法骑乘了。_*9饱食度的上限为*31000*9。_*5【亲密度】_*9坐骑饱食度高于*3700*9时，骑之则可增加亲密度。_*9亲密度超过*330*9后，增加的速度会更快。_*9喂养时，也有几率提高亲密度。_*9骑乘状态下触发战斗，若胜利有几率提高亲密度，若失败则有可能降低亲密度。_*9每次升阶成功，有几率增加亲密度；失败则有可能降低亲密度。_*9若连续*324*9小时未对骑宠进行*3骑乘*9、*3喂食*9操作，则骑宠自动获得*3疏远*9状态，该状态下每小时扣除*31*9点亲密度。_*9每次交易会扣除*35*9点亲密度。_*9亲密度上限为*3100*9。_*5【成长度】_*9成长度上限为18品阶。_*9对坐骑使用*3玄冥丹*9可提升其品阶，当品阶提高到一定程度后，坐骑就可进化*3（普通→灵兽→仙兽→神兽）*9，而获得更高的属性加成、更酷的外形。 _  _  _");
        } else if (tabs.getCursor() == 1) {
            UiManager.getInstance().setStatusText("*5【飞天】_*9飞天即飞行法宝，拥有飞天可以让您体验到追风的感觉，还附带属性加成、特殊功能（待开放），足以傲笑三界！_*5【灵力值】_*9每个飞天都有独自的灵力值，有了灵力值才能保证其正常飞行，灵力值不足时可用*3万灵气*9补充。_*9骑乘状态下，*3每分钟*9消耗*31*9点灵力值。_*9灵力值*3=0*9时，若通灵值*3>=30*9，则会开始消耗人物的主灵力，保持骑乘状态。_*9灵力值*3=0*9时，若通灵值*3>=30*9，且人物主灵力为*30*9，则不可飞行。_*9灵力值*3=0*9时，若通灵值*3<30*9，则不可飞行。_*9灵力值的上限为*31000*9。_*5【通灵值】_*9指飞行法宝与人物之间的通灵值_*9骑乘状态下，灵力值高于*3700*9时，通灵值*3每10分钟*9会增加*31*9点。_*9补充灵力时，也有几率提高通灵值。_*9骑乘状态下触发战斗，若胜利有几率提高通灵值，若失败则可能降低通灵值。_*9每次进阶成功，有几率增加通灵值；失败则有可能降低通灵值。_*9若连续*324*9小时没有对飞天进行骑乘、补充灵力操作，则飞天自动获得*3失灵*9状态，该状态下每小时扣除*31*9点通灵值。_*9每次交易会扣除*35*9点通灵值。_*9通灵值上限为*3100*9。_*5【成长度】_*9成长度上限为18品阶。_*9使用*3乾坤石*9炼化飞天可提升其品阶，当品阶提高到一定程度后，飞天就可进化*3（普通→灵器→仙器→神器）*9，而获得更高的属性加成、更酷的外形。 _  _  _");
        }
    }

    @Override
    public final void onPacket(PacketHelper pkt) {
        int sub;
        // Runs first for every packet, whatever the sub-command in byte 0.
        GameScreen.beginLoading(false, false);
        switch (pkt.getByteAt(0)) {
            case 22:
                refreshView();
                break;
            // Removal reply: the slotX read at offset 1 is looked up in rides first, then in
            // flyings. If one is removed the grid is rebuilt; if neither list holds it the panel
            // closes.
            case 23:
                sub = pkt.getIntAt(1);
                boolean isFly = false;
                int i = 0;
                while (true) {
                    if (i >= rides.size()) {
                        int i2 = 0;
                        while (true) {
                            if (i2 >= flyings.size()) {
                                break;
                            } else if (((Entity) flyings.elementAt(i2)).slotX == sub) {
                                flyings.removeElementAt(i2);
                                isFly = true;
                                break;
                            } else {
                                i2++;
                            }
                        }
                        break;
                    } else if (((Entity) rides.elementAt(i)).slotX == sub) {
                        rides.removeElementAt(i);
                        isFly = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (isFly) {
                    refreshView();
                    return;
                } else {
                    closeCurrent();
                    return;
                }
            // Codex reply: byte 1 is the entry count, and the values after the first two are split
            // evenly among the entries. For 14 values and a count of 3, unitSize is 4 and entries
            // start at offsets 2, 6 and 10.
            case 30:
                codexLoaded = true;
                byte count = pkt.getByteAt(1);
                int unitSize = 0;
                if (count > 0) {
                    unitSize = (pkt.entries.size() - 2) / count;
                }
                for (int i3 = 0; i3 < count; i3++) {
                    Value[] mount = CommonUtil.getItemRange(unitSize, (i3 * unitSize) + 2, pkt);
                    int id = mount[0].intValue();
                    // An entry whose id is already stored is dropped, so a repeated reply leaves
                    // the codex unchanged.
                    boolean exist = false;
                    int j = 0;
                    int cnt = codexEntries.size();
                    while (true) {
                        if (j >= cnt) {
                            break;
                        } else if (id == ((Value[]) codexEntries.elementAt(j))[0].intValue()) {
                            exist = true;
                            break;
                        } else {
                            j++;
                        }
                    }
                    if (!exist) {
                        codexEntries.addElement(mount);
                    }
                }
                refreshView();
                return;
            default:
                break;
        }
    }

    @Override
    public final boolean canUseItem(Item item) {
        Entity Entity = visibleTop();
        if (Entity == null) {
            return true;
        }
        PacketHelper.sendPacket(1009, (short) 59, item.slotX, Entity.slotX);
        return item.stackCount <= 1;
    }

    /**
     * Swaps in an updated mount by matching slotX, first in rides and then in flyings. It returns
     * false when neither list holds it, and it does not redraw, so callers refresh if they need
     * to.
     */
    public final boolean replaceMount(Entity vo) {
        for (int i = 0; i < rides.size(); i++) {
            if (((Entity) rides.elementAt(i)).slotX == vo.slotX) {
                rides.setElementAt(vo, i);
                return true;
            }
        }
        for (int i2 = 0; i2 < flyings.size(); i2++) {
            if (((Entity) flyings.elementAt(i2)).slotX == vo.slotX) {
                flyings.setElementAt(vo, i2);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void refreshView() {
        // Item-use mode takes the title over every tab; a used-up item shows the used-up message,
        // and a stack shows its name with a count, e.g. 3 units.
        if (selectedItemId != 0) {
            Item item = ItemBook.findItem(selectedItemId);
            if (item == null) {
                setTitle("物品已用完");
            } else {
                StringBuffer line = new StringBuffer();
                line.append(item.name);
                if (item.stackCount > 1) {
                    line.append(":");
                    line.append(item.stackCount);
                    line.append("个");
                }
                setTitle(line.toString());
            }
        } else if (tabs.getCursor() == 0) {
            setTitle("骑乘列表");
        } else if (tabs.getCursor() == 1) {
            setTitle("飞天列表");
        } else {
            setTitle("图鉴");
        }
        visibleBottom();
    }

    /**
     * Reacts only to the mount grid. On the codex tab the only option offered is view, which
     * onMenuSelect handles.
     */
    @Override
    protected final void onEvent(UiComponent ctrl) {
        if (ctrl.groupId != 352003) {
            return;
        }
        if (tabs.getCursor() == 2) {
            UiManager.getInstance().showTipPanelDefault(new String[]{"查看"}, this);
            return;
        }
        Entity Entity = visibleTop();
        if (Entity != null) {
            // In item-use mode the item is looked up again first, because it may have run out
            // since it was chosen; then two packets apply it.
            if (selectedItemId != 0) {
                Item item = ItemBook.findItem(selectedItemId);
                if (item == null) {
                    UiManager.getInstance().createTextPanel("物品已用完");
                    closeCurrent();
                    return;
                }
                PacketHelper.sendPacket(1009, (short) 59, selectedItemId, Entity.slotX);
                PacketHelper.sendPacket(1024, (byte) 5, selectedItemId);
                return;
            }
            // Menu order: ride or dismount (chosen by equipped state), attributes, feed or
            // recharge (chosen by mount type), upgrade, evolve and discard.
            java.util.Vector opts = new java.util.Vector();
            if (isEquipped(Entity.slotX)) {
                opts.addElement("下骑");
            } else {
                opts.addElement("骑乘");
            }
            opts.addElement("属性");
            if (Entity.isSpecial()) {
                opts.addElement("喂养");
            } else {
                opts.addElement("充灵");
            }
            opts.addElement("升阶");
            opts.addElement("进化");
            opts.addElement("丢弃");
            UiManager.getInstance().openTextPanel(opts, this);
        }
    }

    @Override
    public final boolean onMenuSelect(String action) {
        // mount stays null on the codex tab; only the view branch runs there, since the codex tip
        // offers no other action.
        Entity mount = null;
        if (tabs.getCursor() != 2) {
            mount = visibleTop();
            if (mount == null) {
                return true;
            }
        }
        if (action.equals("属性")) {
            // Panel 361 is set to scroll index 0 for mount attributes here, and to index 1 with
            // codex data in the view branch below.
            UiManager.getInstance().getPanel(361).setScrollIndex(0);
            PacketHelper.sendPacket(1024, (byte) 20, mount.slotX);
            GameScreen.beginLoading(true, false);
        } else if (action.equals("喂养") && tabs.getCursor() == 0) {
            pickItems(modeRide);
        } else if (action.equals("充灵") && tabs.getCursor() == 1) {
            pickItems(modeFlying);
        } else if (action.equals("升阶")) {
            PacketHelper.sendPacket(1024, (byte) 0, mount.slotX);
        } else if (action.equals("进化")) {
            PacketHelper.sendPacket(1024, (byte) 10, mount.slotX);
        } else if (action.equals("查看") && tabs.getCursor() == 2 && list.getCursor() < codexEntries.size()) {
            Value[] mountVals = (Value[]) codexEntries.elementAt(list.getCursor());
            PetPanel petPanel = (PetPanel) UiManager.getInstance().getPanel(361);
            petPanel.setScrollIndex(1);
            petPanel.setPetInfo(mountVals);
            PacketHelper.sendPacket(1024, (byte) 31, mountVals[0].intValue());
            GameScreen.beginLoading(true, false);
        } else if (action.equals("下骑") || action.equals("骑乘")) {
            PacketHelper.sendPacket(1024, (byte) 22, mount.slotX);
        } else if (action.equals("丢弃")) {
            // Asks for confirmation; onDialogResult sends the discard only when the result is 0.
            UiManager.getInstance().createWindow("*2丢弃后将不能找回，确认要丢弃？", 0, this);
        }
        return true;
    }

    /**
     * Controls must be bound before splitMounts and refreshView, since visibleBottom and the
     * cursor checks use list and tabs. Each tab loads its controls under id index+10.
     */
    @Override
    protected final void onInit() {
        list = (GridWidget) findCtrl(352003);
        list.addStyle(4);
        tabs = (ListBox) findCtrl(352004);
        tabs.addStyle(8388688);
        String[] tabNames = {"坐骑", "飞天", "图鉴"};
        tabs.setItems(tabNames);
        // Tabs split the control's width equally, e.g. 300 pixels gives three cells of 100.
        tabs.setCellSize(tabs.width / tabNames.length, tabs.height);
        for (int i = 0; i < tabs.getItemCount(); i++) {
            loadControls(i + 10, tabs);
        }
        splitMounts(ItemBook.getEquipped());
        splitMounts(ItemBook.getBag());
        refreshView();
        showInputPopup();
    }

    @Override
    public final void onDialogResult(int result) {
        if (result == 0) {
            Entity Entity = visibleTop();
            // The tab is rechecked so a confirmation can't discard anything while the codex tab is
            // shown.
            if (Entity != null && tabs.getCursor() != 2) {
                PacketHelper.sendPacket(1024, (byte) 23, Entity.slotX);
            }
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent ctrl) {
        if (ctrl == tabs) {
            // The first visit to the codex tab only sends a request; the grid is redrawn when the
            // codex reply reaches onPacket. Later visits and the other tabs redraw at once.
            if (tabs.getCursor() == 2 && !codexLoaded) {
                PacketHelper.sendPacket(1024, (byte) 30);
                GameScreen.beginLoading(true, false);
            } else {
                refreshView();
            }
            if (tabs.getCursor() == 2) {
                setInputPopupVisible(false);
            } else {
                setInputPopupVisible(true);
            }
        }
    }
}
