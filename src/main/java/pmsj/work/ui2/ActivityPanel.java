/*
 * Shows an activity list whose tabs are defined by the server. Op 0 of command 1061 supplies the
 * title and tab labels, after which setupTabs allocates the per-tab storage. Rows for the selected
 * tab are requested page by page with op 1 through scrollBarHeight and merged without duplicates
 * by field 0. visibleTop applies the scroller range, and visibleBottom reports whether all loaded
 * rows are visible. A selected row offers a details menu whose text is fetched once with op 2 and
 * then served from detailCache.
 */
package pmsj.work.ui2;

import app.net.Record;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ActivityPanel extends CtrlContainer {

    // 组件
    private Vector[] rowsByTab; // 各页签的数据行
    private ScrollModel scroller; // 滚动条
    private int[] totalRows; // 各页签的总行数
    private boolean[] tabLoaded; // 页签数据是否已取回
    /**
     * Maps a row's field 0 id to its detail text; it is created with the first detail reply.
     */
    private KeyValueCursor detailCache; // 详情内容缓存
    private ItemList rowList;
    private ListBox tabList;
    // 控件ID
    private final int tabListId;
    private final int backgroundListId;
    private final int headerListId;
    private final int rowListId;
    /**
     * Fraction of the row width at which the time label starts.
     */
    private double timeRatio; // 时间列位置比例

    // 协议操作码
    private final byte opTabs;
    private final byte opRows;
    private final byte opDetail;
    public ActivityPanel() {
        tabListId = 386001;
        backgroundListId = 386002;
        headerListId = 386003;
        rowListId = 386004;
        timeRatio = 0.63636363636363634D;
        opTabs = 0;
        opRows = 1;
        opDetail = 2;

    }

    /**
     * Field 1 is the row's name and field 2 its time. For example, a 220-pixel-wide list places
     * the time label near x 140.
     */
    private void showDetail(Record record) {
        rowList.addTextRow(record.getString(1));
        rowList.appendLabel(record.getString(2), (int)((double)rowList.width * timeRatio));
    }

    /**
     * Linear scan comparing field 0, so merging costs one pass over the tab's rows per incoming
     * record.
     */
    private static boolean containsRow(Vector list, Record record) {
        int size = list.size();
        for (int i1 = 0; i1 < size; i1++) {
            Record item = (Record)list.elementAt(i1);
            if (record.getInt(0) == item.getInt(0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates rowsByTab, tabLoaded and totalRows sized to the tab count, so row replies can only
     * be stored after this has run. It also loads control set 14 plus each tab index.
     */
    private void setupTabs(String[] labels) {
        tabList.setItemsInMode(labels);
        tabList.setCellSize(tabList.width / labels.length, tabList.height);
        rowList.addList(tabList);
        for (int i1 = 0; i1 < tabList.getItemCount(); i1++) {
            loadControls(14 + i1, tabList);
        }

        int tabCount = tabList == null ? 1 : tabList.getItemCount();
        rowsByTab = new Vector[tabCount];
        for (int i1 = 0; i1 < rowsByTab.length; i1++) {
            rowsByTab[i1] = new Vector();
        }
        tabLoaded = new boolean[tabCount];
        totalRows = new int[tabCount];
    }

    // 显示详情
    private static void showDetailDialog(String text) {
        // Panel 9 is cast to TextDialog; if the manager returns null, nothing is shown.
        TextDialog dialog = (TextDialog) UiManager.getInstance().getPanel(9);
        if (dialog != null) {
            dialog.setTitle("详情内容");
            dialog.showText(new String[] { text }, true);
            dialog.visibleTop();
        }
    }

    // 设置滚动条的总行数
    private void visibleTop() {
        if (totalRows == null) {
            return;
        }
        // A zero total leaves the scroller's range unchanged.
        final int n1 = totalRows[topFocusCtrl()];
        if (n1 > 0) {
            scroller.setUpper(n1);
        }
    }

    // 检查信息是否已经滚到底，超出显示区域
    private boolean visibleBottom() {
        // 获取页签对应的数据
        Vector vector = prepareScroll();
        if (vector == null) {
            return false;
        }
        int size = vector.size();
        // An empty tab counts as reaching the bottom, so its first page gets requested. Null
        // storage before op 0 counts as not at the bottom.
        if (size == 0) {
            return true;
        }
        return scroller.isVisible(size);
    }

    // 获取页签
    private int topFocusCtrl() {
        return tabList == null ? 0 : tabList.getCursor();
    }

    private Vector prepareScroll() {
        return rowsByTab == null ? null : rowsByTab[topFocusCtrl()];
    }

    // 请求当前页签的下一页数据
    private void scrollBarHeight() {
        // Sends the tab index, page count and step as bytes; the reply comes back as op 1.
        PacketHelper.sendPacket(1061, (byte) 1, (byte) topFocusCtrl(), (byte) scroller
                .getPageCount(), (byte) scroller.getStep());
        GameScreen.beginLoading(true, false);
    }

    @Override
    public final void onPacket(PacketHelper pdh) {
        byte opcode = pdh.getByteAt(0);
        switch (opcode) {
            case 0: // 页签列表
                String title = pdh.getStringAt(1);
                setTitle(title);
                int rowCount = pdh.getByteAt(2);
                String[] tabLabels = new String[rowCount];
                for (int i1 = 0; i1 < rowCount; i1++) {
                    // 5 + i is added as integers before the label is appended, so tab 0 gets "5"
                    // before its label and tab 1 gets "6".
                    tabLabels[i1] = 5 + i1 + pdh.getStringAt(3 + i1);
                }
                setupTabs(tabLabels);
                break;

            case 1: // 页签内容
                int tabIndex = pdh.getByteAt(1);
                int total = pdh.getByteAt(2);
                int count = pdh.getByteAt(3);
                int rowSize = 0;
                // Four header entries come first, and the rest are divided evenly among count
                // records; a zero count reads no records.
                if (count > 0) {
                    rowSize = (pdh.entries.size() - 4) / count;
                }
                Vector list = rowsByTab[tabIndex];
                int visibleStartRow = topFocusCtrl();
                for (int i1 = 0; i1 < count; i1++) {
                    Record rec = pdh.getItemArray(rowSize, i1 * rowSize + 4);
                    if (!containsRow(list, rec)) {
                        list.addElement(rec);
                        // Only rows for the selected tab are drawn now; the others are drawn when
                        // their tab gains focus.
                        if (visibleStartRow == tabIndex) {
                            showDetail(rec);
                        }
                    }
                }

                totalRows[tabIndex] = total;
                visibleTop();
                // Marks the tab as having data, which stops onCtrlFocus from requesting it again
                // when the tab is revisited.
                tabLoaded[tabIndex] = true;
                break;

            case 2: // 详情内容
                if (detailCache == null) {
                    detailCache = new KeyValueCursor();
                }
                // The id is cached with its text, so a later menu choice for the same row opens
                // the dialog without a packet.
                detailCache.put(pdh.getIntAt(1), pdh.getStringAt(2));
                showDetailDialog(pdh.getStringAt(2));
                break;
        }
    }

    // 初始化
    @Override
    public final void refreshView() {
        setFocused(true);
        setFocusById(386001);
    }

    // 显示详情内容
    @Override
    public final boolean onMenuSelect(String item) {
        if (item.equals("详情内容")) {
            Vector list = prepareScroll();
            int row = rowList.getSelected();
            if (row < list.size()) {
                Record r = (Record) list.elementAt(row);
                int id = r.getInt(0);
                // Without a cached entry, op 2 goes out and the dialog opens when its reply
                // arrives.
                if (detailCache == null || !detailCache.containsKey(id)) {
                    PacketHelper.sendPacket(1061, (byte) 2, id);
                    GameScreen.beginLoading(false, true);
                } else {
                    showDetailDialog((String) detailCache.get(id));
                }
            }
        }
        return true;
    }

    // 第一次初始化
    @Override
    protected final void onInit() {

        tabList = (ListBox) findCtrl(386001);
        tabList.addStyle(8388624);
        tabList.setWideHold();
        addStyle2(536);
        
        rowList = (ItemList) findCtrl(386004);

        rowList.addStyle(3);

        ItemList backgroundList = (ItemList)findCtrl(386002);
        backgroundList.addStyle(1024);

        ItemList headerLabel = (ItemList)findCtrl(386003);
        headerLabel.addStyle(2);
        headerLabel.addTextRow("活动名称");
        headerLabel.appendLabel("时间", headerLabel.width * 16 / 22);

        scroller = rowList.getScroller();

        PacketHelper.sendPacket(1061, (byte) 0);
        scrollBarHeight();
    }

    @Override
    protected final void onCtrlAdded(UiComponent sender) {
        // A row event offers the details menu only for a row within the loaded data.
        if (386004 == sender.groupId) {
            Vector list = prepareScroll();
            int row = rowList.getSelected();
            if (row < list.size()) {
            	// 详情内容
                UiManager.getInstance().showTipPanelDefault(new String[] { "详情内容" },
                        this);
            }
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent sender) {
        if (sender.groupId == 386001) {
            // Changing tab clears the list and applies the new tab's total before deciding whether
            // to fetch.
            rowList.reset();

            visibleTop();

            // 页签数据未取完且已滚到末尾时请求下一页，否则显示已有的行
            if (visibleBottom() && !tabLoaded[topFocusCtrl()]) {
                scrollBarHeight();
            } else {
                rowList.reset();
                Vector list = prepareScroll();
                if (list != null) {
                    for (int i1 = 0; i1 < list.size(); i1++) {
                    	showDetail((Record) list.elementAt(i1));
                    }
                }
                // The range is applied again after the rows are redrawn.
                visibleTop();
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent sender) {
        // Releasing the list at the end of the loaded rows requests the next page, even if the tab
        // has already received data.
        if (rowList == sender && visibleBottom()) {
            scrollBarHeight();
        }
    }

    @Override
    public final void setScrollIndex(int value) {
        super.setScrollIndex(value);
        // Changing the scroll index asks for the next page, and for the tab list only while it has
        // not arrived yet.
        if (rowsByTab == null) {
            PacketHelper.sendPacket(1061, (byte) 0);
        }
        scrollBarHeight();
    }
}
