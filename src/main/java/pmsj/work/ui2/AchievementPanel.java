/*
 * Shows a two-tab achievement window. Tab 0 lists achievement progress, and tab 1 lists rewards
 * that are claimed with accumulated achievement points. Rows arrive page by page through command
 * 1073: requestPage asks for the page at the row list's scroller position, and onPacket merges
 * each reply into tabRows, drawing new rows only when their tab is selected. Scrolling to the end
 * of the loaded rows requests the next page. Selecting a row starts refreshTimer, and onTick then
 * shows that row's description, fetching it from the server first while its field is empty.
 */
package pmsj.work.ui2;

import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class AchievementPanel extends CtrlContainer {

    // 组件
    private ItemList infoList; // 滚动信息区
    private ListBox tabList; // 成就标签
    /**
     * One Vector of Records per tab, indexed by the tab cursor; it is allocated in onInit, so it
     * is null before then.
     */
    private Vector[] tabRows; // 各标签的数据行
    private ScrollModel scroller; // 滚动条
    /**
     * Server-reported row total per tab, used as the scroller's upper bound; zero means no reply
     * yet.
     */
    private int[] totalRows; // 各标签的总行数
    /**
     * Set as soon as any page for a tab arrives; refreshTab then redraws that tab from the cache
     * instead of requesting again.
     */
    private boolean[] tabLoaded; // 标签数据是否已取回
    /**
     * Set by op 1 and compared with each reward's required points in showLevelReward and
     * onMenuSelect.
     */
    private short points; // 成就值
    private ItemList headerList; // 表头
    private ItemList rowList; // 滚动项表
    // 控件ID
    private final int tabListId; // 标签栏ID
    private final int headerListId; // 表头
    private final int rowListId; // 滚动项表
    private final int infoListId; // 滚动信息框
    // var 变量
    private Timeout refreshTimer; // 刷新延时
    /**
     * Timeout length used whenever a selection or data change should refresh the description area
     * in onTick.
     */
    private final short refreshDelay; // 刷新间隔
    private final byte tabAchievement;
    private final byte tabReward;

    private final byte flagOff;
    private final byte flagOn;

    // 成就行的字段索引
    private final byte colId;
    private final byte colInfoId;
    private final byte colName;
    private final byte colDone;
    private final byte colTotal;
    private final byte colReward;
    private final byte colInfo;

    // 奖励行的字段索引
    private final byte rewardColId;
    private final byte rewardColKey;
    private final byte rewardColName;
    private final byte rewardColPoints;
    private final byte rewardColClaimed;
    private final byte rewardColInfo;

    private final byte stateClaimed;
    private final byte stateUnclaimed;


    public AchievementPanel() {
        tabListId = 322001;
        headerListId = 322002;
        rowListId = 322003;
        infoListId = 322004;

        refreshTimer = new Timeout();
        refreshDelay = 200;
        tabAchievement = 0;
        tabReward = 1;
        flagOff = 0;
        flagOn = 1;

        colId = 0;
        colInfoId = 1;
        colName = 2;
        colDone = 3;
        colTotal = 4;
        colReward = 5;
        colInfo = 6;

        rewardColId = 0;
        rewardColKey = 1;
        rewardColName = 2;
        rewardColPoints = 3;
        rewardColClaimed = 4;
        rewardColInfo = 5;

        stateClaimed = 1;
        stateUnclaimed = 0;
    }

    /**
     * Draws one achievement row. Fields 3 and 4 are the done and required counts, and the state
     * digit after "*" prefixes both cells: 0 when nothing is done or done exceeds the total, 9
     * while partial, and 5 when exactly complete. For example, 3 of 5 gives "*9", the name, three
     * spaces and "3/5" in the first cell, and "*9" plus field 5 in the second.
     */
    private void showCountReward(Record record) {
        StringBuffer buffer = new StringBuffer();
        final int completed = record.getInt(3); // 完成数量
        final int total = record.getInt(4);
        int state;
        if (completed == 0) {
            state = 0;
        } else if (completed < total) {
            state = 9;
        } else if (completed == total) {
            state = 5;
        } else {
            state = 0;
        }
        buffer.append("*").append(state);
        buffer.append(record.getString(2));
        buffer.append(' ').append(' ').append(' ');
        buffer.append(record.getInt(3));
        buffer.append("/").append(record.getInt(4));
        rowList.addTextRow(buffer.toString());
        // The buffer is reused for the second cell, so it must be emptied before the reward cell
        // is built.
        buffer.setLength(0);
        buffer.append("*").append(state).append(record.getInt(5)); // 奖励 索引5
        rowList.appendToLast(buffer.toString());
    }

    /**
     * Draws one reward row. The state is 1 when field 4 marks it claimed; otherwise it is 3 if
     * points reach the field 3 requirement and 2 if not. For example, with 120 points a
     * requirement of 100 gives "*3" and a requirement of 150 gives "*2". The second cell shows the
     * requirement.
     */
    private void showLevelReward(Record record) {
        StringBuffer buffer = new StringBuffer();
        final int requiredPoints = record.getInt(3);
        int state;
        if (record.getInt(4) == 1) {
            state = 1;
        } else {
            state = points >= requiredPoints ? 3 : 2;
        }
        buffer.append("*").append(state);
        buffer.append(record.getString(2));
        rowList.addTextRow(buffer.toString());
        buffer.setLength(0);
        buffer.append("*").append(state).append(record.getInt(3));
        rowList.appendToLast(buffer.toString());
    }

    /**
     * Rebuilds the column titles for the selected tab; any other cursor value leaves the header
     * empty.
     */
    private void showHeader() {

        headerList.clear();
        final int index = tabList.getCursor();
        if (index == 0) {
            StringBuffer buffer = new StringBuffer("成就类型").append(' ').append("(").append("次数").append(")");
            headerList.addTextRow(buffer.toString());
            headerList.appendToLast("单次成就");
        } else if (index == 1) {
            headerList.addTextRow("奖励品");
            headerList.appendToLast("达到成就");
        }
    }

    /**
     * Redraws every stored row of the selected tab from tabRows without any network request, in
     * the order the rows were received.
     */
    private void showRows() {
        rowList.clear();

        final int selectedIndex = tabList.getCursor();
        Vector list = tabRows[selectedIndex];
        updateScrollUpper();
        for (int i = 0; i < list.size(); i++) {
            Record record = (Record) list.elementAt(i);
            if (selectedIndex == 0) {
                showCountReward(record);
            } else if (selectedIndex == 1) {
                showLevelReward(record);
            }
        }
    }

    /**
     * Zero totals are skipped so that a tab with no reply yet does not change the scroller's
     * range.
     */
    private void updateScrollUpper() {
        final int total = totalRows[tabList.getCursor()];
        if (total > 0) {
            scroller.setUpper(total);
        }
    }

    // 检查已取回的行是否都已滚入显示区域
    private boolean isScrolledToEnd() {
        // An empty tab counts as scrolled to the end, so the first visit to a tab requests its
        // first page.
        final int tab = currentTab();
        final int rowCount = tabRows[tab].size();
        return rowCount == 0 ? true : scroller.isVisible(rowCount);
    }

    /**
     * Falls back to tab 0 when called before onInit has found the tab list.
     */
    private int currentTab() {
        return tabList == null ? 0 : tabList.getCursor();
    }

    /**
     * Requests a page only when all loaded rows are visible and the tab has never received data;
     * otherwise it redraws from the cache. The scroller bound is applied before the check, because
     * the check reads the scroller, and again afterwards.
     */
    private void refreshTab() {
        updateScrollUpper();
        if (!isScrolledToEnd() || tabLoaded[tabList.getCursor()]) {
            showRows();
        } else {
            requestPage();
        }
        updateScrollUpper();
    }


    /**
     * The op byte selects the tab's list: 0 for achievements and 3 for rewards. The tab index is
     * also sent last, and the page count and step come from the scroller, cast to bytes. Cursor
     * values other than 0 and 1 send nothing but still call GameScreen.beginLoading.
     */
    private void requestPage() {
        switch (tabList.getCursor()) {
            case 0: {
                PacketHelper.sendPacket(1073, (byte) 0, (byte) scroller.getPageCount(), (byte) scroller.getStep(),
                        (byte) tabList.getCursor());
                break;
            }
            case 1: {
                PacketHelper.sendPacket(1073, (byte) 3, (byte) scroller.getPageCount(), (byte) scroller.getStep(),
                        (byte) tabList.getCursor());
                break;
            }
        }

        GameScreen.beginLoading(true, false);
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // Every reply ends with GameScreen.beginLoading(false, false), including ops not handled
        // here.
        final int op = packet.getByteAt(0);
        switch (op) {
            case 0: // 单次成就信息列表
            case 3: { // 达到成就奖励信息列表
                // The header bytes are the tab index, the row total and then a value used as the
                // number of records in this reply.
                int typeIndex = (byte) packet.getByteAt(1);
                int pageTotal = (byte) packet.getByteAt(2);
                int pageNumber = (byte) packet.getByteAt(3);
                totalRows[typeIndex] = pageTotal;
                updateScrollUpper();
                int rowCount = 0;
                if (pageNumber > 0) {
                    // The entries after the four header values are split evenly among the records.
                    // For example, 25 entries and 3 records give 7 fields each, read from offsets
                    // 4, 11 and 18.
                    rowCount = (packet.entries.size() - 4) / pageNumber;
                }
                Vector list = tabRows[typeIndex];
                final int selectedIndex = currentTab();
                for (int i = 0; i < pageNumber; i++) {
                    Record record = packet.getItemArray(rowCount, i * rowCount + 4);
                    // Records are keyed by field 0, so receiving the same page twice adds nothing.
                    boolean exists = false;
                    int size = list.size();
                    for (int k = 0; k < size; k++) {
                        Record exist = (Record) list.elementAt(k);
                        if (record.getInt(0) == exist.getInt(0)) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists == false) {
                        list.addElement(record);
                        // New rows are drawn at once only if their tab is the one shown; the
                        // others wait for showRows when their tab is selected.
                        if (selectedIndex == typeIndex) {
                            if (selectedIndex == 0) {
                                showCountReward(record);
                            } else if (selectedIndex == 1) {
                                showLevelReward(record);
                            }
                        }

                    }
                }
                totalRows[typeIndex] = pageTotal;
                updateScrollUpper();
                tabLoaded[typeIndex] = true;
                // Restarts the delay so that onTick shows the description of the row now selected.
                refreshTimer.start(refreshDelay);

                break;
            }
            case 1: {
                // Rows already drawn keep the state they were drawn with until the tab is redrawn.
                points = packet.getShortAt(1);
                setTitle("成就值：" + points);
                break;
            }
            // Finds the reward by field 0 and overwrites its claimed field 4 with the reply byte.
            // It then rebuilds the rows so the state prefix changes, and normalizes the selection
            // after the rebuild.
            case 4: { // 领取成就礼包
                byte typeId = (byte) packet.getByteAt(1);
                Vector list = tabRows[typeId];

                for (int i = 0; i < list.size(); i++) {
                    Record record = (Record) list.elementAt(i);
                    if (record.getInt(0) == packet.getIntAt(2)) {
                        record.values[4].setInt((byte) packet.getByteAt(3));
                    }
                }

                showRows();
                rowList.normalizeSelection();
                break;
            }
            case 2:
            case 5: { // 物品信息
                // Stores the description text: tab 0 records keep it in field 6, and tab 1
                // records, matched on field 0, keep it in field 5. The timer restart lets onTick
                // display it.
                byte typeId = (byte) packet.getByteAt(1);
                Vector list = tabRows[typeId];
                for (int i = 0; i < list.size(); i++) {
                    Record record = (Record) list.elementAt(i);
                    if (typeId == 0) {
                        if (record.getInt(1) == packet.getIntAt(2)) {
                            ((StringParam)(record.values[6])).setValue(packet.getStringAt(3));
                        }
                    } else if (typeId == 1) {
                        if (record.getInt(0) == packet.getIntAt(2)) {
                            ((StringParam)(record.values[5])).setValue(packet.getStringAt(3));
                        }
                    }
                }
                refreshTimer.start(refreshDelay);
                break;
            }
        }

        GameScreen.beginLoading(false, false);
    }

    @Override
    protected final void onEvent(UiComponent sender) {
        // A tab change clears both lists, redraws the header, shows the tab's rows or requests
        // them, and then schedules the description.
        if (sender.groupId == tabListId) {
            rowList.reset();
            infoList.reset();
            showHeader();
            refreshTab();
            refreshTimer.start(refreshDelay);
        } else if (sender.groupId == rowListId && tabList.getCursor() == 1) {
            if (rowList.getSelected() < tabRows[1].size()) {
                Record record = (Record) tabRows[1].elementAt(rowList.getSelected());
                if (record.getInt(4) != 1) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{"领取"}, this);
                }
            }

        }
    }

    @Override
    public final boolean onMenuSelect(String command) {
        Record record = (Record) tabRows[1].elementAt(rowList.getSelected());
        if (command.equals("领取")) {
            // Checks run locally first: too few points or an already claimed reward shows a
            // message and sends nothing. Otherwise op 4 goes out with the reward id and 1, and the
            // reply is handled by onPacket case 4.
            if (record.getInt(3) > this.points) {
                UiManager.getInstance().createTextPanel("礼包所需的成就值不足，不能领取！");
                return true;
            }
            if(record.getInt(4) != 1){
                PacketHelper.sendPacket(1073, (byte) 4, ((Record) tabRows[1].elementAt(rowList.getSelected())).getInt(0),
                        (byte) 1);
                GameScreen.beginLoading(true, true);
            }else{
                UiManager.getInstance().createTextPanel("礼包已领取！当日不可再领");

            }


        }
        // Returns true for every command.
        return true;
    }

    // 第一次初始化
    @Override
    protected final void onInit() {
        // Controls are looked up by their fixed IDs; all other methods dereference these fields,
        // so this lookup has to happen first.
        tabList = (ListBox) findCtrl(tabListId);
        tabList.addStyle(8913040);
        headerList = (ItemList) findCtrl(headerListId);
        rowList = (ItemList) findCtrl(rowListId);
        rowList.addStyle(32771);
        infoList = (ItemList) findCtrl(infoListId);
        infoList.setHeight(infoList.height - 20);
        headerList.posY = (short) (headerList.posY + 5);
        rowList.resetScrollHint();
        infoList.addStyle(524298);
        infoList.initTimers();
        // The scroller belongs to rowList, so paging follows the row list's scroll position.
        scroller = rowList.getScroller();
        String[] arrName = {"成就类型", "奖励品"};
        tabList.setItems(arrName);
        tabList.setCellSize(tabList.width / arrName.length, tabList.height);
        tabList.createIcons();
        rowList.addList(tabList);
        // Loads control set 10 plus the tab index for each tab.
        for (int i = 0; i < tabList.getItemCount(); i++) {
            loadControls(10 + i, tabList);
        }
        // The per-tab arrays are sized from the tab count set above. Then the header is drawn and
        // the first page of the tab at the cursor is requested.
        int length = (tabList == null ? 1 : tabList.getItemCount());
        tabRows = new Vector[length];
        for (int i = 0; i < tabRows.length; i++) {
            tabRows[i] = new Vector();
        }
        tabLoaded = new boolean[length];
        totalRows = new int[length];
        showHeader();
        requestPage();
    }


    @Override
    public final void onDialogResult(int result) {
        // Result 0 sends the same claim request as onMenuSelect, without its point and claimed
        // checks.
        if(result == 0){
            PacketHelper.sendPacket(1073, (byte) 4, ((Record) tabRows[1].elementAt(rowList.getSelected())).getInt(0),
                    (byte) 1);
            GameScreen.beginLoading(true, true);
        }

    }

    @Override
    protected final void onCtrlFocus(UiComponent keyEventSender) {

        // Only focus within rowList schedules a description refresh.
        if (rowList == keyEventSender)
            refreshTimer.start(refreshDelay);
    }

    @Override
    public final void onTick() {

        // 延时 显示物品信息
        if (refreshTimer.isExpired()) {
            // The timer is stopped first, so each expiry triggers exactly one refresh.
            refreshTimer.stop();
            infoList.reset();
            final int listId = tabList.getCursor();
            Vector list = tabRows[listId];
            int rowId = rowList.getSelected();
            // A selection past the loaded rows shows nothing.
            if (rowId < list.size()) {

                Record record = (Record) list.elementAt(rowId);
                if (listId == 1) {

                    // Reward descriptions live in field 5. An empty or null value sends op 5 with
                    // the reward id, and the reply restarts the timer so this branch runs again
                    // with the text.
                    StringParam sp = (StringParam)(record.values[5]);
                    if(sp.getValue() != null && sp.getValue().length() > 0){
                        infoList.addIfFits(sp.getValue());
                    }else {

                        PacketHelper.sendPacket(1073, (byte) 5, (record.getInt(0)), (byte) listId);
                    }

                } else if (listId == 0) {

                    // Achievement descriptions live in field 6 and are shown with addIfFits when
                    // present.
                    StringParam sp = (StringParam)(record.values[6]);
                    if(sp.getValue() != null && sp.getValue().length() > 0){
                        infoList.addIfFits(sp.getValue());

                    }else {


                        // Achievement info is requested by field 1 and the reply is matched
                        // against field 1.
                        PacketHelper.sendPacket(1073, (byte) 2, (record.getInt(1)), (byte) listId);
                    }
                }
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent keyEventSender) {

        // 检查信息是否已滚到显示区域末尾，判断是否要加载下一页的数据
        if (rowList == keyEventSender && isScrolledToEnd()) {
            // Releasing the row list at the end of the loaded rows fetches the next page.
            requestPage();
        }
    }

    // 重新显示
    public final void visibleTop() {
        // Calls tabList.setFocus(1), then redraws the header and rows and schedules the
        // description, like a tab change but without resetting the lists.
        tabList.setFocus(1);
        showHeader();
        refreshTab();
        refreshTimer.start(refreshDelay);
    }
}
