/*
 * Runs a paged shop list whose entries arrive from the server as Value[] rows in items, keyed by
 * the code in index 1. setScrollIndex sets the title and requests the first page through
 * visibleBottom. onPacket subtype 8 appends new rows, and onCtrlRemoved asks for more pages as the
 * list is used. Selecting a row resets the detail view and starts refreshTimer; onTick then
 * rebuilds it in topFocusCtrl, which fetches a missing note (subtype 9) that onItemNoteChanged
 * stores. Buying passes through onMenuSelect, then either a counter window (onDialogInput 0) or a
 * confirmation (onDialogResult 1), and both send sendCommand1033 subtype 1.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.ShortParam;
import app.net.Timeout;
import app.net.Value;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ShopPanel extends CtrlContainer
{
    private ItemList statusPanel;
    private ItemList listPanel;
    private final int titleId;
    private final int detailId;
    private final int listId;
    private final int buyId;
    private ItemList detailPanel;
    private Vector items;
    private ScrollModel pager;
    private Timeout refreshTimer;
    private final short minLevel;
    private final short refreshDelay;
    private final byte typeNormal;
    private final byte typeHidden;
    private final byte genderMale;
    private final byte genderFemale;
    private final byte genderNone;
    private final byte genderAny;
    
    public ShopPanel() {
        this.titleId = 356001;
        this.detailId = 356002;
        this.listId = 356003;
        this.buyId = 356004;
        this.items = new Vector();
        this.refreshTimer = new Timeout();
        this.minLevel = 1;
        this.refreshDelay = 200;
        this.typeNormal = 1;
        this.typeHidden = 0;
        this.genderMale = 1;
        this.genderFemale = 2;
        this.genderNone = 0;
        this.genderAny = 1;
    }
    
    // bit 0x40 of the item flags: the item stacks, so a quantity can be chosen
    private static boolean handleKeyEvent(final int n) {
        return (n & 0x40) != 0x0;
    }
    
    /**
     * Linear search of items for the row whose index 1 equals n; returns the first matching index
     * or -1. onPacket uses it to skip rows already loaded.
     */
    private int scrollDownBy(final int n) {
        for (int size = this.items.size(), i = 0; i < size; ++i) {
            if (n == ((Value[])this.items.elementAt(i))[1].intValue()) {
                return i;
            }
        }
        byte b = -1;
        return b;
    }
    
    private void onItemNoteChanged(final PacketHelper packetHelper) {
        // Stores the note value from packet field 2 into index 10 of the matching row, then
        // redraws the details for the current selection. A code with no loaded row is ignored.
        final int d = this.scrollDownBy(packetHelper.getIntAt(1));
        if (-1 != d) {
            ((Value[])this.items.elementAt(d))[10] = packetHelper.getValueAt(2);
            this.topFocusCtrl();
        }
    }
    
    private Value[] visibleTop() {
        // Returns null when the list selection is at or past the number of loaded rows.
        final int h = this.listPanel.getSelected();
        return (h >= this.items.size()) ? null : ((Value[])this.items.elementAt(h));
    }
    
    // requests the next page of shop entries
    private void visibleBottom() {
        // The shop id is the style rounded down to thousands and the last byte is its last two
        // digits. For example, style 356012 sends 356000 and 12, followed by the pager's page
        // count and step.
        final int n = this.getStyle() / 1000 * 1000;
        PacketHelper.sendPacket(1033, new IntValue(n), new ByteValue((byte)8), new ShortParam((short)this.pager.getPageCount()), new ShortParam((short)this.pager.getStep()), new ByteValue((byte)(this.getStyle() % 100)));
        GameScreen.beginLoading(true, false);
    }
    
    private void topFocusCtrl() {
        // Rebuilds detailPanel for the selected row. The rows are a name line with the category,
        // an optional quality line, an optional gender line, the level requirement and the note
        // text.
        final Value[] topFocus = this.visibleTop();
        this.detailPanel.reset();
        if (topFocus != null) {
            final int b = topFocus[1].intValue();
            final StringBuffer sb = new StringBuffer();
            final StringBuffer sb2;
            (sb2 = new StringBuffer(TextLayout.buildFontTag(0, topFocus[7].intValue(), Item.getSlot(topFocus[1].intValue()), 0))).append(' ');
            sb2.append(topFocus[3].toString());
            sb2.append(' ');
            sb2.append("*");
            // The category text gets colorMark when the row's gender value (1 or 2) matches the
            // player's sex, and colorPlain otherwise; a value of 0 always gives colorPlain.
            if ((topFocus[8].intValue() == 1 && PlayerActor.getInstance().isMale()) || (topFocus[8].intValue() == 2 && !PlayerActor.getInstance().isMale())) {
                sb2.append(GameConstants.colorMark);
            }
            else {
                sb2.append(GameConstants.colorPlain);
            }
            final int b2 = topFocus[1].intValue();
            // The category comes from digits of the code: for 123456789, equipment kinds use
            // equipmentNames[34] (code / 100000 % 100), others use itemCategoryNames[12] (code /
            // 10000000 % 100).
            sb2.append(Item.matchesKind((byte)10, b2) ? GameConstants.equipmentNames[b2 / 100000 % 100] : GameConstants.itemCategoryNames[b2 / 10000000 % 100]);
            this.detailPanel.addTextRow(sb2.toString());
            if (Item.getSlot(b) > 0) {
                sb.setLength(0);
                sb.append("\u54c1\u8d28:");
                final int slot = Item.getSlot(b);
                final String[] names;
                if (Item.isArmor(b) && b / 100000 % 100 == 4) {
                    names = GameConstants.beastRankNames;
                }
                else {
                    names = GameConstants.artifactRankNames;
                }
                // The slot value is clamped to the last name: slot 9 with six names shows
                // names[5].
                final int min = Math.min(names.length - 1, slot);
                sb.append(Equipment.prefixLabel(min, names[min]));
                this.detailPanel.addTextRow(sb.toString());
            }
            final int b3 = topFocus[8].intValue();
            StringBuffer sb3 = null;
            // sb3 is only created for gender values above 0, and only values 1 and 2 use it.
            if (b3 > 0) {
                sb3 = new StringBuffer();
            }
            if (b3 == 1) {
                sb3.append("\u6027\u522b\u9700\u6c42:");
                if (PlayerActor.getInstance().isMale()) {
                    sb3.append("*");
                    sb3.append(GameConstants.colorMark);
                }
                sb3.append("\u7537");
                this.detailPanel.addTextRow(sb3.toString());
            }
            else if (b3 == 2) {
                sb3.append("\u6027\u522b\u9700\u6c42:");
                if (!PlayerActor.getInstance().isMale()) {
                    sb3.append("*");
                    sb3.append(GameConstants.colorMark);
                }
                sb3.append("\u5973");
                this.detailPanel.addTextRow(sb3.toString());
            }
            final int b4 = topFocus[4].intValue();
            final int level = PlayerActor.getInstance().getLevel();
            String string;
            if (b4 <= 0) {
                string = null;
            }
            else {
                sb.setLength(0);
                sb.append("\u7b49\u7ea7\u9700\u8981:");
                // The level number is marked when it is above the player's level.
                if (b4 > level) {
                    sb.append("*");
                    sb.append(GameConstants.colorMark);
                }
                sb.append(b4);
                string = sb.toString();
            }
            // The level text joins the quality line when one was added, otherwise it gets its own
            // row.
            if (string != null) {
                if (Item.getSlot(b) > 0) {
                    this.detailPanel.appendToLast(string);
                }
                else {
                    this.detailPanel.addTextRow(string);
                }
            }
            // An empty note is requested from the server with subtype 9. The reply goes to
            // onItemNoteChanged, which stores it and calls this method again, so the text is then
            // shown by addIfFits.
            if ("".equals(topFocus[10]) || topFocus[10].toString().length() == 0) {
                final int n = this.getStyle() / 1000 * 1000;
                PacketHelper.sendPacket(1033, new IntValue(n), new ByteValue((byte)9), new IntValue(topFocus[1].intValue()));
            }
            else {
                this.detailPanel.addIfFits(topFocus[10].toString());
            }
        }
    }
    
    @Override
    public final void onPacket(final PacketHelper packetHelper) {
        switch (packetHelper.getByteAt(0)) {
            case 8: {
                // A page reply: field 1 is the shop's tile id, field 2 the total entry count,
                // field 3 the number of entries in this packet.
                final int d = packetHelper.getIntAt(1);
                if (TileMap.getInstance().getSelectedId() != d) {
                    TileMap.getInstance().setSelected(d);
                }
                final short b = packetHelper.getShortAt(2);
                final short b2 = packetHelper.getShortAt(3);
                // Nothing is added when either count is 0 or all of the total are already loaded.
                if (b != 0 && b2 != 0 && this.items.size() < b) {
                    // Each entry uses the same number of fields after the four header fields. With
                    // 37 fields and 3 entries, n = 11 and the entries start at 4, 15 and 26.
                    for (int n = (packetHelper.entries.size() - 4) / b2, i = 0; i < b2; ++i) {
                        final Value[] itemRange = CommonUtil.getItemRange(n, i * n + 4, packetHelper);
                        // Rows whose code is already loaded are skipped, so a page that is sent
                        // twice adds nothing.
                        if (-1 == this.scrollDownBy(itemRange[1].intValue())) {
                            this.items.addElement(itemRange);
                            final StringBuffer sb = new StringBuffer(TextLayout.buildFontTag(0, itemRange[7].intValue(), Item.getSlot(itemRange[1].intValue()), 0));
                            sb.append(' ');
                            sb.append(itemRange[3].toString());
                            this.listPanel.addTextRow(sb.toString());
                            // Each list row shows the font tag and name, with the index 2 value
                            // (the price used below) appended.
                            this.listPanel.appendToLast(String.valueOf(itemRange[2].intValue()));
                        }
                    }
                    // The pager learns the total count, and the timer with 1 redraws the details
                    // on the next tick.
                    this.pager.setUpper(b);
                    this.refreshTimer.start(1);
                    break;
                }
                break;
            }
            case 9: {
                this.onItemNoteChanged(packetHelper);
                break;
            }
            case 10: {
                this.refreshView();
                break;
            }
        }
    }
    
    @Override
    public final boolean onDialogInput(final int n, final String s) {
        switch (n) {
            case 0: {
                final Value[] visibleTop = this.visibleTop();
                final int parseInt = Integer.parseInt(s);
                if (parseInt <= 0) {
                    UiManager.getInstance().createTextPanel("\u8bf7\u60a8\u8f93\u5165\u6709\u6548\u6570\u91cf\uff01");
                    return false;
                }
                // Slots needed: with the stacking flag, the quantity is divided by index 6 and
                // rounded up (25 with 10 per stack needs 3), otherwise one per item. Together with
                // the current item count, this must not exceed the bag capacity.
                if (((handleKeyEvent(visibleTop[5].intValue()) ? ((parseInt % visibleTop[6].intValue() != 0) ? (parseInt / visibleTop[6].intValue() + 1) : (parseInt / visibleTop[6].intValue())) : parseInt) + ItemBook.countItems()) > PlayerActor.getInstance().getBagCapacity()) {
                    UiManager.getInstance().createTextPanel("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                    return false;
                }
                final int statValue = PlayerActor.getInstance().getSlotWidth((byte)81);
                // The total price must fit the player's value for stat 81. The message shows the
                // most that fits: price 30 and value 100 allow 3.
                if (visibleTop[2].intValue() * parseInt > statValue) {
                    final int n2 = statValue / visibleTop[2].intValue();
                    final StringBuffer sb = new StringBuffer();
                    sb.append("\u6597\u80dc\u503c");
                    sb.append("\u4e0d\u8db3,\u6700\u591a\u53ea\u53ef\u8d2d\u4e70");
                    sb.append(n2);
                    sb.append("\u4e2a");
                    UiManager.getInstance().createTextPanel(sb.toString());
                    return false;
                }
                // Buys the quantity at the selected shop tile; case 0 then falls into default and
                // returns true.
                ServerPacketHandler.sendCommand1033((byte)1, TileMap.getInstance().getSelectedId(), visibleTop[1].intValue(), (short)parseInt);
            }
            default: {
                return true;
            }
        }
    }
    
    @Override
    public final void refreshView() {
        // The status line shows the text for stat 81. Control 356001 gets the bag count as its
        // caption.
        this.statusPanel.reset();
        final StringBuffer sb;
        (sb = new StringBuffer("*9")).append("\u6597\u80dc\u503c");
        sb.append(":*0");
        sb.append(PetRegistry.ItemText.getSlotText((byte)81));
        this.statusPanel.addTextRow(sb.toString());
        ((ItemList)this.findCtrl(356001)).setCaption(PlayerActor.getBagCountText());
    }
    
    @Override
    public final boolean onMenuSelect(final String s) {
        final Value[] visibleTop = this.visibleTop();
        // This option requests details for the selected code (subtype 11) and shows loading until
        // the reply.
        if (s.equals("\u67e5\u770b")) {
            final int n = this.getStyle() / 1000 * 1000;
            PacketHelper.sendPacket(1033, new IntValue(n), new ByteValue((byte)11), new IntValue(visibleTop[1].intValue()));
            GameScreen.beginLoading(true, false);
        }
        else if (s.equals("\u8d2d\u4e70")) {
            final int b = visibleTop[2].intValue();
            final int statValue = PlayerActor.getInstance().getSlotWidth((byte)81);
            // Buying needs enough stat-81 value for one unit and at least one free bag place.
            if (b > statValue) {
                final StringBuffer sb = new StringBuffer();
                sb.append("\u6597\u80dc\u503c");
                sb.append("\u4e0d\u8db3");
                UiManager.getInstance().createTextPanel(sb.toString());
            }
            else if (ItemBook.countItems() >= PlayerActor.getInstance().getBagCapacity()) {
                UiManager.getInstance().createTextPanel("\u80cc\u5305\u5df2\u6ee1");
            }
            else if (handleKeyEvent(visibleTop[5].intValue())) {
                // Stacking items open a counter window whose maximum is how many units the value
                // allows and whose default is that amount, capped at 20. Value 100 at price 3
                // gives a maximum of 33 and a default of 20.
                final int min = Math.min(statValue / b, 20);
                final StringBuffer sb2;
                (sb2 = new StringBuffer("\u8d2d\u4e70")).append("*");
                sb2.append(GameConstants.colorItem);
                sb2.append(visibleTop[3].toString());
                sb2.append("*0");
                sb2.append("\u6570\u91cf");
                UiManager.getInstance().addWindowWithCounter(sb2.toString(), 0, this, 3, "\u8f93\u5165\u7269\u54c1\u4e2a\u6570", min + "", statValue / b);
            }
            else {
                final StringBuffer sb3;
                (sb3 = new StringBuffer("\u786e\u5b9a")).append("\u8d2d\u4e70");
                sb3.append("*");
                sb3.append(GameConstants.colorItem);
                sb3.append(visibleTop[3].toString());
                sb3.append("*0");
                // Index 9 equal to 1 adds an extra marked note to the confirmation text.
                if (visibleTop[9].intValue() == 1) {
                    sb3.append('[');
                    sb3.append("*6");
                    sb3.append("\u7ed1\u5b9a\u72b6\u6001");
                    sb3.append("*0");
                    sb3.append(']');
                }
                sb3.append("\uff0c");
                sb3.append("\u786e\u8ba4");
                sb3.append("\u8d2d\u4e70");
                sb3.append("\uff1f");
                // Window id 1: its confirmation arrives in onDialogResult(1), which buys exactly
                // one unit.
                UiManager.getInstance().createWindow(sb3.toString(), 1, this);
            }
        }
        return true;
    }
    
    @Override
    protected final void onInit() {
        // Binds the three ItemList controls and takes the list's scroller as the pager used for
        // paging requests.
        this.statusPanel = (ItemList)this.findCtrl(356002);
        this.listPanel = (ItemList)this.findCtrl(356003);
        this.detailPanel = (ItemList)this.findCtrl(356004);
        this.listPanel.addStyle(2);
        this.detailPanel.addStyle(10);
        this.detailPanel.startAutoScroll();
        this.pager = this.listPanel.getScroller();
    }
    
    @Override
    protected final void onCtrlAdded(final UiComponent uiComponent) {
        // When this hook fires for the list and a loaded row is selected, the two-option tip panel
        // opens; the chosen option goes to onMenuSelect.
        if (this.listPanel == uiComponent && this.visibleTop() != null) {
            UiManager.getInstance().showTipPanelDefault(new String[] { "\u8d2d\u4e70", "\u67e5\u770b" }, this);
        }
    }
    
    @Override
    public final void onDialogResult(final int n) {
        switch (n) {
            case 1: {
                final Value[] visibleTop = this.visibleTop();
                if (visibleTop != null) {
                    ServerPacketHandler.sendCommand1033((byte)1, TileMap.getInstance().getSelectedId(), visibleTop[1].intValue(), (short)1);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    protected final void onCtrlFocus(final UiComponent uiComponent) {
        // Moving in the list clears the details and delays the rebuild by 200 timer units, so
        // quick scrolling does not rebuild on every row.
        if (this.listPanel == uiComponent) {
            this.detailPanel.reset();
            this.refreshTimer.start(200);
        }
    }
    
    @Override
    public final void onTick() {
        // One-shot: the timer is stopped before the rebuild so topFocusCtrl runs once per start.
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.stop();
            this.topFocusCtrl();
        }
    }
    
    @Override
    protected final void onCtrlRemoved(final UiComponent uiComponent) {
        // Requests another page for the list's group (356003) when nothing is loaded yet or the
        // pager reports the loaded count as visible.
        if (uiComponent.groupId == 356003 && (this.items.size() == 0 || this.pager.isVisible(this.items.size()))) {
            this.visibleBottom();
        }
    }
    
    @Override
    public final void setScrollIndex(final int n) {
        this.refreshView();
        super.setScrollIndex(n);
        final Turret l = TileMap.getInstance().getTileObject(n / 1000 * 1000);
        if (l != null) {
            this.setTitle(new StringBuffer(l.getText()).append('(').append("\u8363\u8a89\u5e97\u94fa").append(')').toString());
        }
        this.visibleBottom();
    }
}
