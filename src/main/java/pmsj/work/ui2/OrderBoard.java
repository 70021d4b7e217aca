/*
 * Shows 仙晶 trade orders in tabs, one per order type, and keeps them in step with the server over
 * packet 1083. setScrollIndex announces entry and requests the current type's description and a
 * page of orders. The replies arrive in onPacket: sub-type 4 builds the tabs and allocates the
 * per-type arrays, 0 appends orders, 5 caches a description row, and 6 removes an order.
 * ordersByType, loadedByType and priceByType are indexed by tab cursor and only exist after
 * sub-type 4. Selecting a row opens a sell or buy menu, and its confirmation sends the order id as
 * sub-type 3.
 */
package pmsj.work.ui2;

import app.net.Record;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import java.util.Vector;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 交易所主界面
 * 按类型（玩家求购单、玩家出售单）分页显示仙晶交易委托
 */
public final class OrderBoard extends CtrlContainer {

    private final int selectorId = 322001;
    private final int detailId = 322002;
    private final int listId = 322003;
    private final int hintId = 322004;
    /**
     * Description rows received through sub-type 5. Each is a Value array whose idColumn holds the
     * type it describes, and handleKeyEvent searches them by that column.
     */
    private Vector rowCache = new Vector();
    private final byte typeSell = 0;
    private final byte typeBuy = 1;
    private final byte typeThird = 2;
    private final byte typeFourth = 3;
    private final byte stateOpen = 0;
    private final byte stateClosed = 1;
    private ItemList orderList;
    private ListBox typeTabs;
    /**
     * Column 0 of a cached description row holds the type id. Column 1 starts the displayed text.
     */
    private byte idColumn = 0;
    private byte nameColumn = 1;
    private ItemList detailView;
    /**
     * Per-type state indexed by tab cursor and allocated in sub-type 4: the latest unit price, the
     * orders held so far, and whether a page has arrived.
     */
    private int[] priceByType;
    private Vector[] ordersByType;
    private boolean[] loadedByType;
    /**
     * Scroll model of orderList. It supplies the page count and step for requests and takes the
     * price as its upper bound.
     */
    private ScrollModel scrollbar;

    // 在缓存中查找指定类型的说明行
    private byte handleKeyEvent(int id) {
        for (byte i = 0; i < rowCache.size(); i++) {
            if (((Value[]) rowCache.elementAt(i))[idColumn].intValue() == id) {
                return i;
            }
        }
        return -1;
    }

    // 寻找指定 ID 的委托项
    private static int indexOfOrder(int id, Vector vector) {
        int size = vector.size();

        for (int i = 0; i < size; i++) {
            // Column 0 of an order Record is its id, the same value later sent with sub-type 3.
            if (id == ((Record) vector.elementAt(i)).getInt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Column 1 starts the row, column 2 is a label one third of the list width wide, and column 3
     * ends it. onMenuSelect quotes column 1 as the 仙晶 amount and column 3 as the 银两 price.
     */
    private void fillRow(Record record) {
        orderList.addTextRow(record.getString(1));
        orderList.appendLabel(record.getString(2), orderList.width / 3);
        orderList.appendToLast(record.getString(3));
    }

    private void visibleTop() {
        // A price of 0 or less, as on a tab with no page yet, leaves the scroll bound unchanged.
        int unitPrice = this.priceByType[this.typeTabs.getCursor()];
        if (unitPrice > 0) {
            this.scrollbar.setUpper(unitPrice);
        }
    }

    /**
     * Returns 0 before typeTabs exists, so lookups fall back to the first type.
     */
    private int visibleBottom() {
        return this.typeTabs == null ? 0 : this.typeTabs.getCursor();
    }

    private Vector topFocusCtrl() {
        return this.ordersByType[this.visibleBottom()];
    }

    /**
     * Callers fetch another page when this is true. It is always true for an empty list; otherwise
     * it is whatever scrollbar.isVisible reports for the current size.
     */
    private boolean prepareScroll() {
        int size = this.topFocusCtrl().size();
        return size == 0 ? true : this.scrollbar.isVisible(size);
    }

    /**
     * Fills detailView from the cached description of the current tab, or requests it when none is
     * cached. The sub-type 5 reply calls this method again and then finds the row. For a row
     * {type, a, b, c}, a starts the row, b becomes a third-width label and c is appended last.
     */
    private void scrollBarHeight() {
        this.detailView.clear();

        byte index = this.handleKeyEvent(this.visibleBottom());
        if (-1 == index) {
            this.sendBlank();
        } else if (index < this.rowCache.size()) {
            Value[] row = (Value[]) this.rowCache.elementAt(index);

            if (row != null) {
                byte column;
                for (column = 1; column < row.length; column = (byte) (column + 1)) {
                    if (column == nameColumn) {
                        this.detailView.addTextRow(row[column].toString());
                    } else if (column == row.length - 1) {
                        this.detailView.appendToLast(row[column].toString());
                    } else {
                        this.detailView.appendLabel(row[column].toString(), this.detailView.width / 3);
                    }
                }

            }
        }
    }

    private void sendBlank() {
        //  根据ListBox的选项向服务器请求当前类型的说明数据
        PacketHelper.sendPacket(1083, (byte) 5, (byte) this.typeTabs.getCursor());
    }

    private void sendRefresh() {
        //  根据ListBox的选项加载列表
        PacketHelper.sendPacket(1083, (byte) 0, (byte) this.scrollbar.getPageCount(), (byte) this.scrollbar.getStep(), (byte) this.typeTabs.getCursor());
        // The loading screen started here is ended at the bottom of onPacket.
        GameScreen.beginLoading(true, false);
    }

    @Override
    public final void refreshView() {
        //  加载列表
        this.orderList.clear();
        // The local name shadows the field. Rows still reach the field's list through fillRow.
        Vector orderList = this.topFocusCtrl();

        if (orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                this.fillRow((Record) orderList.elementAt(i));
            }
            this.visibleTop();
        }
    }

    @Override
    public final void onInputPopupShown() {
        UiManager.getInstance().setStatusText("*5【玩家求购单】_*9全服所有需要购入仙晶的订单(包括自己的求购单，但无法交易自己的订单)都显示在此处，您可以在此处应单，把自己的仙晶出售给订单发布者，以获取银两。_*5【玩家出售单】_*9全服所有想要卖出仙晶的订单(包括自己的出售单，但无法交易自己的订单)都显示在此处，您可以在此处应单，用银两购买到相应仙晶。_*5【说明】_*9买入需支付的仙晶/银两，直接从购买者的背包上扣除；卖出所得的仙晶/银两，将通过邮件的方式发送给出售者。");
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        byte type;
        byte count;
        switch (packet.getByteAt(0)) {
            // Layout: short price at entry 1, order count at entry 2, type at entry 3, then count
            // records of equal width from entry 4.
            case 0: {
                int unitPrice = packet.getShortAt(1);
                count = packet.getByteAt(2);
                type = packet.getByteAt(3);
                this.loadedByType[type] = true;
                //  每条委托项占用的字段数
                int count2;
                if (count > 0) {
                    // For example, 16 entries with count 3 give (16-4)/3 = 4 fields per order, and
                    // records are read from entries 4, 8 and 12.
                    count2 = (packet.entries.size() - 4) / count;
                } else {
                    count2 = 0;
                }

                //  当前类型的交易数据列表
                Vector ordersList = this.ordersByType[type];
                int visibleType = this.visibleBottom();
                //  遍历新增的行
                for (int newRowIndex = 0; newRowIndex < count; newRowIndex++) {

                    //  获取新增行的数据
                    Record record = packet.getItemArray(count2, newRowIndex * count2 + 4);
                    //  判断列表是否已经包含指定委托项
                    int rowIndex = indexOfOrder(record.getInt(0), ordersList);
                    // Orders already held under the same id are skipped, so overlapping pages
                    // never add a row twice.
                    if (-1 == rowIndex) {
                        //  没有就添加
                        ordersList.addElement(record);
                        //  如果当前显示的交易所类型等于刷新的交易所类型
                        if (visibleType == type) {
                            // Orders for a hidden tab are only stored. refreshView draws them once
                            // that tab is selected.
                            this.fillRow(record);
                        }
                    }
                }
                //  添加单价
                this.priceByType[type] = unitPrice;
                //  更新价格区间
                this.visibleTop();
                break;
            }

            // Layout: tab count at entry 1, that many names from entry 2, then the hint string.
            case 4: {
                byte typeCount = packet.getByteAt(1);
                String[] typeNames = new String[typeCount];
                byte typeIndex = 0;
                int offset = 2;
                for (; typeIndex < typeCount; typeIndex = (byte) (typeIndex + 1)) {
                    typeNames[typeIndex] = packet.getStringAt(offset++);
                }
                //  将数据包上的交易类型设置到类型面板.
                this.typeTabs.setItems(typeNames);
                // Each tab gets an equal share of the width, so 2 names in a width of 200 give
                // cells 100 wide.
                this.typeTabs.setCellSize(this.typeTabs.width / typeNames.length, this.typeTabs.height);
                this.typeTabs.createIcons();
                this.orderList.addList(this.typeTabs);
                for (int i = 0; i < this.typeTabs.getItemCount(); i++) {
                    //  增加tab为10起的标签
                    this.loadControls(i + 10, this.typeTabs);
                }

                int typeCount2;
                if (this.typeTabs == null) {
                    typeCount2 = 1;
                } else {
                    typeCount2 = this.typeTabs.getItemCount();
                }
                // Allocation replaces any earlier arrays, so a repeated sub-type 4 drops all held
                // orders, flags and prices.
                this.ordersByType = new Vector[typeCount2];

                for (int i = 0; i < this.ordersByType.length; i++) {
                    this.ordersByType[i] = new Vector();
                }
                this.loadedByType = new boolean[typeCount2];
                this.priceByType = new int[typeCount2];
                this.setHint(packet.getStringAt(offset));
                break;
            }

            // Entry 1 gives the field count, and the fields are read from entry 2 onward.
            case 5: {
                count = packet.getByteAt(1);
                if (count > 0) {
                    Value[] orderRecord = new Value[count];
                    for (byte i = 0; i < count; i++) {
                        orderRecord[i] = ((Value) packet.entries.elementAt(i + 2));
                    }

                    byte rowIndex = this.handleKeyEvent(orderRecord[this.idColumn].intValue());
                    // Only the first description received for a type is cached. Later ones for the
                    // same type are ignored.
                    if (-1 == rowIndex) {
                        this.rowCache.addElement(orderRecord);
                    }
                    this.scrollBarHeight();
                    break;
                }
                // A zero count returns before the loading screen is ended, leaving it as it was.
                return;
            }

            // Layout: type at entry 1, short price at entry 2, order id at entry 3.
            case 6: {
                //  类型
                type = packet.getByteAt(1);
                //  对应类型列表
                Vector ordersList = this.ordersByType[type];
                //  委托单位置
                int orderIndex = indexOfOrder(packet.getIntAt(3), ordersList);
                //  如果有找到委托单
                if (-1 != orderIndex) {
                    //  删除委托
                    ordersList.removeElementAt(orderIndex);
                    //  刷新价格区间
                    int selectedTab = this.visibleBottom();
                    this.priceByType[selectedTab] = packet.getShortAt(2);

                    if (type == selectedTab) {
                        this.orderList.clear();
                        this.refreshView();
                        //  获取当前列表选中索引后重新设置一次,保持选中
                        this.orderList.normalizeSelection();
                    }
                    // After a removal, the next page is requested when prepareScroll reports one
                    // is needed.
                    if (this.prepareScroll()) {
                        this.sendRefresh();
                    }
                }
                break;
            }
            default:
                break;
        }
        // Ends the loading screen started by sendRefresh or onDialogResult.
        GameScreen.beginLoading(false, false);
    }

    @Override
    protected final void onInit() {
        this.detailView = (ItemList) this.findCtrl(this.detailId);
        ItemList hint = (ItemList) this.findCtrl(hintId);
        hint.setVisible(false);
        this.orderList = (ItemList) this.findCtrl(this.listId);
        // The hint is hidden, and its height less 10 is added to the order list so the list fills
        // the space.
        this.orderList.setHeight(hint.height + this.orderList.height - 10);
        this.orderList.addStyle(1027);
        this.typeTabs = (ListBox) this.findCtrl(this.selectorId);
        this.typeTabs.addStyle(8912912);
        this.scrollbar = this.orderList.getScroller();
        this.showInputPopup();
    }

    @Override
    public final void onDialogResult(int choice) {
        Vector orderListVector = this.topFocusCtrl();
        // A selection past the held orders yields null, and nothing is sent.
        Record selectedOrder = this.orderList.getSelected() >= orderListVector.size() ? null : (Record) orderListVector.elementAt(this.orderList.getSelected());
        if (selectedOrder != null) {
            // Codes 0 and 1 are the window ids that onMenuSelect uses for selling and buying. Both
            // send sub-type 3 with the order id.
            if (choice == 0 || 1 == choice) {
                PacketHelper.sendPacket(1083, (byte) 3, selectedOrder.getInt(0));
                GameScreen.beginLoading(true, false);
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent ctrl) {
        if (this.orderList == ctrl) {
            if (this.prepareScroll()) {
                this.sendRefresh();
            }
        }
    }

    @Override
    public final void setScrollIndex(int event) {
        super.setScrollIndex(event);

        //  告诉服务器进入交易所
        PacketHelper.sendPacket(1083, (byte) 4, (byte) this.getStyle());
        //  根据当前ListBox的选项给服务器发送包
        this.sendBlank();
        //  向服务器发送刷新请求并展示加载画面
        this.sendRefresh();
    }

    @Override
    protected final void onEvent(UiComponent ctrl) {
        switch (ctrl.groupId) {
            //  分类面板
            case 322001:
                this.visibleTop();
                this.orderList.reset();
                // Redraws from held orders when no fetch is needed or the tab already received a
                // page. Otherwise it requests a page, and rows arrive through sub-type 0.
                if (!this.prepareScroll() || this.loadedByType[this.typeTabs.getCursor()]) {
                    this.refreshView();
                } else {
                    this.sendRefresh();
                }
                // Updates the description area for the newly selected tab, requesting it if it is
                // not cached.
                this.scrollBarHeight();
                break;
            //  列表面板
            case 322003:
                //  先获取当前选择的项
                int rowIndex = this.orderList.getSelected();
                //  选中项存在时才显示弹出菜单
                if (rowIndex < this.topFocusCtrl().size() && (Record) this.topFocusCtrl().elementAt(rowIndex) != null) {
                    //  再如果类型面板的索引为0,则显示“出售”的弹出菜单
                    if (this.typeTabs.getCursor() == 0) {
                        // Tab 0 offers selling into buy orders and tab 1 offers buying from sell
                        // orders. Other tabs get no menu.
                        UiManager.getInstance().showTipPanelDefault(new String[]{"出售"}, this);
                    } else if (this.typeTabs.getCursor() == 1) {
                        //  再如果类型面板的索引为1,则显示“购买”的弹出菜单
                        UiManager.getInstance().showTipPanelDefault(new String[]{"购买"}, this);
                    }

                }
        }
    }

    @Override
    public final boolean onMenuSelect(String command) {
        int index = this.typeTabs.getCursor();
        int indexSelected = this.orderList.getSelected();
        Vector vector = this.ordersByType[index];

        if (indexSelected < vector.size()) {
            Record records = (Record) vector.elementAt(indexSelected);
            StringBuffer buffer = new StringBuffer();
            String string = records.getString(1);

            // The command must match the current tab, so a menu left over from another tab does
            // nothing.
            if (command.equals("出售") && index == 0) {
                // Builds text such as 您确定要出售*2<amount>*0个仙晶换取*2<price>*0银两？. Window id 0 returns
                // through onDialogResult.
                String price = buffer.append("您确定要").append("出售").append("*2").append(string).append("*0").append("个").append("仙晶").append("换取").append("*2").append(records.getString(3)).append("*0").append("银两").append("？").toString();
                UiManager.getInstance().createWindow(price, 0, this);
            } else if (command.equals("购买") && index == 1) {
                String price = buffer.append("您确定花").append("*2").append(records.getString(3)).append("*0").append("银两").append("购买").append("*2").append(records.getString(1)).append("*0").append("个").append("仙晶").append("？").toString();
                UiManager.getInstance().createWindow(price, 1, this);
            }
        }

        // Returns true even when the selection is out of range and no window opens.
        return true;
    }
}
