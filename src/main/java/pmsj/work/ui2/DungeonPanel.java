/*
 * Shows the player's dungeon progress: two switchable lists of normal and elite dungeons, a
 * progress row and a description area. onInit finds the child controls, builds the elite list on
 * the normal list's position and size, and sends the first requests. onPacket turns each reply
 * into rows and caches page rows in copyEntries and eliteEntries, so refreshView can rebuild both
 * lists without asking the server. Selecting a row opens a menu, and onMenuSelect sends a request
 * carrying that row's dungeon id. onCtrlRemoved asks for another page of the list that triggered
 * it, and onPacket clears the loading indicator after any reply.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class DungeonPanel extends CtrlContainer
{
    private ItemList descriptionView; // 页眉 描述框
    private ItemList progressBar;    // 副本进度框
    private ItemList copyList;      // 副本列表
    private ItemList eliteList;      // 精英副本列表

    private UiLabel normalTab;
    private UiLabel eliteTab;
    private ScrollModel copyScroll;   // 副本列表滚动
    private ScrollModel eliteScroll;   // 精英副本列表滚动
    private final int tabNormalId = 34001;  //　副本标签  
    private final int tabEliteId = 34002;  //　副本标签

    // 描述
    private final int descriptionId = 34003;
    // 副本进度
    private final int progressId = 34004;
    // 副本列表
    private final int copyListId = 34005;
    // 精英副本列表
    private final int eliteListId = 34006;
    /**
     * Cached rows as Value arrays, appended in the same order as the rows added to the matching
     * list, so a list's selected index is also the index of its data here.
     */
    private Vector copyEntries = new Vector();  
    private Vector eliteEntries = new Vector();  
    /**
     * Points at copyEntries or eliteEntries, set by the page handlers before their loop;
     * scrollDownBy searches it to skip rows already cached.
     */
    private Vector currentEntries = new Vector();  
    private Sprite activeColor;
    private Sprite inactiveColor;
    /**
     * Reply layout: opcode at entry 0, the scroll upper bound (a short) at 1, the row count (a
     * byte) at 2, and page rows from entry 3. progressOffset is where the three strings of opcode
     * 1 begin.
     */
    private byte opcodeIndex = 0;
    private byte progressOffset = 1;
    private byte valueIndex = 1;
    private byte countIndex = 2;
    /**
     * Width of progressBar, set in onInit; fillRow and the opcode 1 handler place labels from it.
     */
    private int maxProgress;
    /**
     * Column positions as fractions of a width. For a width of 220 they give 220*450/1100 = 90 and
     * 220*750/1100 = 150.
     */
    double firstRatio = 450d / 1100d;
    double secondRatio = 750d / 1100d;
    /**
     * Upper bounds from the last page reply of each list, kept so refreshView can apply them
     * again.
     */
    private short copyScrollValue = 0;
    private short eliteScrollValue = 0;
    private final byte kindNone = 0;
    private final byte kindOne = 1;
    private final byte kindTwo = 2;
    private final byte kindThree = 3;
    private final byte kindFour = 4;

    public DungeonPanel()
    {
    }
    /**
     * 标签点击响应
     */
    private void handleKeyEvent(int tabId)
    {
        // The two tab ids are consecutive, so tabNormalId + index visits tabNormalId and then
        // tabEliteId; the matching tab gets state 1, the other state 0.
        for (int index = 0; index < 2; ++index) {
            UiLabel label = (UiLabel) this.findCtrl(tabNormalId + index);
            if (tabId == tabNormalId + index) {
                label.setState(1);
            } else {
                label.setState(0);
            }
        }
    }
    
    /**
     * 根据副本id取得对应的索引(-1为找不到)
     */
    private byte scrollDownBy(int id)
    {
        byte index;
        for (index = 0; index < this.currentEntries.size(); ++index) {
            // Compares with field 0, the dungeon id, and returns the first matching index, or -1
            // when no cached row has that id.
            if (id == ((Value[]) this.currentEntries.elementAt(index))[0].intValue()) {
                return index;
            }
        }
        index = -1;
        return index;
    }
    
    /**
     * 副本信息填充
     */
    private void fillRow(Value[] row, ItemList list)
    {
        // Field 1 follows a '*' at the start of every cell, and fields 2, 3 and 4 are the three
        // column texts. For row[1] = 3 and row[2] = "A", the first cell is "*3A", so a row needs
        // at least five fields.
        int id = row[1].intValue();
        StringBuffer buffer = new StringBuffer();
        buffer.append('*');
        buffer.append(id);
        buffer.append(row[2].toString());
        list.addTextRow(buffer.toString());

        // One buffer is reused; clearing it before each cell keeps the previous cell's text out.
        buffer.setLength(0);
        buffer.append('*');
        buffer.append(id);
        buffer.append(row[3].toString());
        // The second cell is placed from the list's own width, the third from maxProgress.
        list.appendLabel(buffer.toString(), (int) (list.width * firstRatio));

        buffer.setLength(0);
        buffer.append('*');
        buffer.append(id);
        buffer.append(row[4].toString());
        list.appendLabel(buffer.toString(), (int) (maxProgress * secondRatio));

        buffer.setLength(0);
    }
    
    /**
     * 准备发包 大众副本
     */
    private void sendCopyRefresh()
    {
        // Subcode 15 asks for a page of normal dungeons, with the scroller's page count and step
        // cut to bytes; onPacket handles the reply under opcode 15.
        PacketHelper.sendPacket(1153, (byte) 15, (byte) this.copyScroll.getPageCount(), (byte) this.copyScroll.getStep());
        GameScreen.beginLoading(true, false);
    }
        
    /**
     * 准备发包 精英副本
     */
    private void sendEliteRefresh()
    {
        // Subcode 14 is the elite request; its reply is handled under opcode 14.
        PacketHelper.sendPacket(1153, (byte) 14, (byte) this.eliteScroll.getPageCount(), (byte) this.eliteScroll.getStep());
        GameScreen.beginLoading(true, false);
    }
    
    /**
     * 设置副本说明文字
     */
    @Override
    public final void onInputPopupShown()
    {
        UiManager.getInstance().setStatusText("*3【副本进度】_*9副本会自动为玩家保存进度，在副本开启到下次重置期间。玩家可以反复进度该副本，即使挑战失败，也能继续挑战。不过副本只允许开启副本成员随意进出。外来人员无法进入。_*3【副本资料】_*9副本资料记录了该副本的等级，重置时间，采集点，boss，以及副本的背景。想要挑战副本，先看看资料吧。毕竟知己知彼，方能百战不殆哦。_*3【副本boss】_*9副本中的boss只会刷新一次，挑战成功，则再下次重置前不会再刷新。_*3【副本采集】_*9副本中能采集到一些打造用的材料，不过采集术等级未达到的玩家是无法采集的。此外，副本中的采集点与副本boss一样，重置前，只会刷新一次。");
    }
    
    /**
     * 副本进度界面接收包处理
     */
    @Override
    public final void onPacket(PacketHelper packet)
    {
        // Opcode 1 is the progress row, 5 is dungeon information text, and 14 and 15 are elite and
        // normal pages; any other opcode only clears the loading indicator.
        switch (packet.getByteAt(this.opcodeIndex)) {
            case 1:{
                byte offset = this.progressOffset;
                // Resetting first makes each reply replace the old progress row. The strings at
                // entries 1, 2 and 3 go to the three columns at 0, 0.409 and 0.682 of maxProgress.
                this.progressBar.reset();
                ItemList list = this.progressBar;
                int next = offset + 1;
                list.addTextRow(packet.getStringAt(offset));
                this.progressBar.appendLabel(packet.getStringAt(next), (int) (this.maxProgress * this.firstRatio));
                this.progressBar.appendLabel(packet.getStringAt(next + 1), (int) (this.maxProgress * this.secondRatio));
                break;
            }
            case 5:{
                // An open dialog with code 9 is reused, otherwise one is taken from getPanel(9).
                // Its title comes from field 2 of the selected row of the visible list; with
                // neither list visible or the selection out of range, the title is left as it was.
                TextDialog textDialog = (TextDialog) UiManager.getInstance().findByCode(9);
                if (null == textDialog) {
                    textDialog = (TextDialog) UiManager.getInstance().getPanel(9);
                }
                textDialog.showMessage(packet.getStringAt(1));
                if (this.copyList.isVisible()) {
                    int selected = this.copyList.getSelected();
                    if (selected < this.copyEntries.size()) {
                        textDialog.setTitle(((Value[]) this.copyEntries.elementAt(selected))[2].toString());
                    }
                }
                else if (this.eliteList.isVisible()) {
                    int selected = this.eliteList.getSelected();
                    if (selected < this.eliteEntries.size()) {
                        textDialog.setTitle(((Value[]) this.eliteEntries.elementAt(selected))[2].toString());
                    }
                }
                break;
            }
            case 14:{
                this.eliteScrollValue = packet.getShortAt(this.valueIndex);
                byte count = packet.getByteAt(this.countIndex);
                // An empty page adds no rows; the loading indicator set by the request is still
                // cleared below.
                if (count <= 0) {
                    break;
                }
                this.currentEntries = this.eliteEntries;
                // Integer division splits the entries after the three header entries evenly. For
                // example, 23 entries and a count of 4 give (23-3)/4 = 5, so row 2 is entries 13
                // to 17; any remainder is dropped.
                int itemSize = (packet.entries.size() - 3) / count;
                for (int index = 0; index < count; ++index) {
                    Value[] row = CommonUtil.getItemRange(itemSize, index * itemSize + 3, packet);
                    // A row whose dungeon id is already cached is skipped, so asking for the same
                    // page again adds no duplicates.
                    if (-1 == this.scrollDownBy(row[0].intValue())) {
                        this.fillRow(row, this.eliteList);
                        this.eliteEntries.addElement(row);
                    }
                }
                this.eliteScroll.setUpper(this.eliteScrollValue);
                break;
            }
            case 15:{
                this.copyScrollValue = packet.getShortAt(this.valueIndex);
                byte count = packet.getByteAt(this.countIndex);
                if (count <= 0) {
                    break;
                }
                this.currentEntries = this.copyEntries;
                int itemSize = (packet.entries.size() - 3) / count;
                for (int index = 0; index < count; ++index) {
                    Value[] row = CommonUtil.getItemRange(itemSize, index * itemSize + 3, packet);
                    if (-1 == this.scrollDownBy(row[0].intValue())) {
                        this.fillRow(row, this.copyList);
                        this.copyEntries.addElement(row);
                    }
                }
                this.copyScroll.setUpper(this.copyScrollValue);
                break;
            }
        }
        GameScreen.beginLoading(false, false);
    }
    
    /**
     * 副本进度界面述所有信息填充
     */
    @Override
    public final void refreshView()
    {
        // Both lists are rebuilt from the cached rows with the same fillRow layout, and each
        // scroller gets back its last upper bound.
        this.copyList.clear();
        for (int index = 0; index < this.copyEntries.size(); ++index) {
            this.fillRow((Value[]) this.copyEntries.elementAt(index), this.copyList);
        }
        this.copyScroll.setUpper(this.copyScrollValue);
        this.copyList.normalizeSelection();
        this.eliteList.clear();
        for (int index = 0; index < this.eliteEntries.size(); ++index) {
            this.fillRow((Value[]) this.eliteEntries.elementAt(index), this.eliteList);
        }
        this.eliteScroll.setUpper(this.eliteScrollValue);
        this.eliteList.normalizeSelection();
        // Starts with the elite list shown and the tabNormalId tab marked, the same state that
        // onEvent sets for tabNormalId.
        this.eliteList.setVisible(true);
        this.copyList.setVisible(false);
        this.handleKeyEvent(tabNormalId);
        this.setFocused(true);
        this.setFocusById(descriptionId);
        // Keys 14 and 15 are bound to the two tabs again, as in onInit.
        bindKey(14, tabNormalId);
        bindKey(15, tabEliteId);
    }
    
    /**
     * 副本进度界面事件响应
     */
    @Override
    protected final void onEvent(UiComponent component)
    {
        // tabNormalId shows eliteList and tabEliteId shows copyList; only one of the two overlaid
        // lists is visible at a time.
        switch (component.groupId) {
            case tabNormalId: {
                this.eliteList.setVisible(true);
                this.copyList.setVisible(false);
                this.handleKeyEvent(component.groupId);
                break;
            }
            case tabEliteId: {
                this.copyList.setVisible(true);
                this.eliteList.setVisible(false);
                this.handleKeyEvent(component.groupId);
                break;
            }
            case copyListId: {
                int selected = this.copyList.getSelected();
                // The menu opens only for a selection inside the cache; -1 means nothing is
                // selected.
                if (selected < this.copyEntries.size() && selected != -1 && (Value[]) this.copyEntries.elementAt(selected) != null) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{
                    	"进度查询", "副本资料", "自动寻路"}, this);
                }
                break;
            }
            case eliteListId: {
                int selected = this.eliteList.getSelected();
                if (selected < this.eliteEntries.size() && selected != -1 && (Value[]) this.eliteEntries.elementAt(selected) != null) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{
                    	"进度查询", "副本资料", "自动寻路"}, this);
                }
                break;
            }
        }
    }
    
    /**
     * 副本进度界面下拉菜单选择
     */
    @Override
    public final boolean onMenuSelect(String s)
    {
        Value[] row = null;
        // The visible list decides which cache to read. An out-of-range or -1 selection returns
        // true without sending anything, and with neither list visible row stays null.
        if (this.copyList.isVisible()) {
            int selected = this.copyList.getSelected();
            if (selected >= this.copyEntries.size() || selected == -1) {
                return true;
            }
            row = (Value[]) this.copyEntries.elementAt(selected);
        }
        else if (this.eliteList.isVisible()) {
            int selected = this.eliteList.getSelected();
            if (selected >= this.eliteEntries.size() || selected == -1) {
                return true;
            }
            row = (Value[]) this.eliteEntries.elementAt(selected);
        }
        if (row != null) {
            // Each label maps to a subcode sent with the dungeon id: 3 progress, 5 information
            // (answered under opcode 5), 7 for "副本重置" and 6 auto-pathing.
            if (s.equals("进度查询")) {
                PacketHelper.sendPacket(1153, (byte) 3, row[0].intValue());
            }
            else if (s.equals("副本资料")) {
                PacketHelper.sendPacket(1153, (byte) 5, row[0].intValue());
            }
            else if (s.equals("副本重置")) {
                PacketHelper.sendPacket(1153, (byte) 7, row[0].intValue());
            }
            else if (s.equals("自动寻路")) {
                PacketHelper.sendPacket(1153, (byte) 6, row[0].intValue());
            }
            GameScreen.beginLoading(true, true);
        }
        return true;
    }
    
    /**
     * 副本进度界面初始化
     */
    @Override
    protected final void onInit()
    {
        this.bindKey(14, tabNormalId);
        this.bindKey(15, tabEliteId);
        this.addStyle2(8);
        this.addStyle2(16);
        this.addStyle2(512);
        this.normalTab = (UiLabel) this.findCtrl(tabNormalId);
        // The two sprites are created once and shared by both tabs.
        if (null == this.activeColor) {
            this.activeColor = new Sprite(1111535, 0);
        }
        if (null == this.inactiveColor) {
            this.inactiveColor = new Sprite(1111035, 0);
        }
        this.normalTab.setSprites(this.activeColor, this.inactiveColor);
        this.normalTab.setLabel(GameConstants.numberedIndexes[5] + "大众副本", 1, 3);
        this.eliteTab = (UiLabel) this.findCtrl(tabEliteId);
        this.eliteTab.setSprites(this.activeColor, this.inactiveColor);
        this.eliteTab.setLabel(GameConstants.numberedIndexes[6] + "精英副本", 1, 3);
        this.setFocusById(tabNormalId);
        this.handleKeyEvent(tabNormalId);
        this.descriptionView = (ItemList) this.findCtrl(descriptionId);
        this.descriptionView.addStyle(1024);
        this.descriptionView.removeStyle(262144);
        this.progressBar = (ItemList) this.findCtrl(progressId);
        this.progressBar.addStyle(2);
        this.copyList = (ItemList) this.findCtrl(copyListId);
        this.copyList.setVisible(false);
        this.copyList.addStyle(3);
        this.copyScroll = this.copyList.getScroller();
        // The elite list is built in code with copyList's size and position, so the two lists
        // overlay each other.
        this.eliteList = new ItemList(this.copyList.width, this.copyList.height);
        this.eliteList.groupId = eliteListId;
        this.eliteList.posX = (short) this.copyList.posX;
        this.eliteList.posY = (short) this.copyList.posY;
        this.eliteList.addStyle(262147);
        this.addChildCtrl(this.eliteList);
        this.eliteScroll = this.eliteList.getScroller();
        // Subcode 1 asks for the progress row handled under opcode 1, then the first page of each
        // list is requested.
        PacketHelper.sendPacket(1153, (byte) 1);
        this.sendEliteRefresh();
        this.sendCopyRefresh();   // 发副本列表包
        this.maxProgress = this.progressBar.width;
        this.bindKey(14, tabNormalId);
        this.bindKey(15, tabEliteId);
        this.setFocusById(copyListId);
    }
    
    /**
     * 副本进度界面滚动列表页面查询请求
     */
    @Override
    protected final void onCtrlRemoved(UiComponent component)
    {
        if (this.copyList == component) {
            int size = this.copyEntries.size();
            // An empty list always asks for a page; otherwise a page is requested only when the
            // scroller's isVisible reports true for the current row count.
            if (0 == size ? true : this.copyScroll.isVisible(size)) {
                this.sendCopyRefresh();
            }
        }
        else if (this.eliteList == component) {
            int size = this.eliteEntries.size();
            if (0 == size ? true : this.eliteScroll.isVisible(size)) {
                this.sendEliteRefresh();
            }
        }
    }
}
