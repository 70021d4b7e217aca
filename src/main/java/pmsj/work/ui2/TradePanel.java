/*
 * Runs a trading panel: on tab 0 the player enters a quantity and unit price, asks the server for
 * a fee estimate, then confirms to post a buy or sell order, while other tabs show a paged list of
 * the player's orders that can be cancelled. Every request is a 1083 packet whose first byte is a
 * sub-type, and onPacket dispatches replies on that byte (10 tab titles, 11 list page, 12
 * estimate, 13 cancel, 15/16 posted, 17 new order). The orders vector caches received records
 * keyed by their int at index 0, orderList shows them row by row, and paginator's upper bound
 * follows the server's total. Requests start the loading indicator and onPacket ends it, except
 * after a successful cancel, which returns before that call.
 */
package pmsj.work.ui2;

import app.net.PacketWriter;
import app.net.Record;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;
import java.util.Vector;

// 交易面板
public final class TradePanel extends CtrlContainer {
    // 上单信息窗口
    private ListBox table;
    private ItemList summaryTable;
    private ItemList totalTable;
    private ItemList directionLabel;
    private TextField quantityInput;
    private ItemList priceLabel;
    private TextField priceInput;
    private ItemList totalTitleLabel;
    private ItemList feeLabel;
    private UiLabel submitButton;
    private UiLabel actionButton;
    // 单据的列表信息窗口
    private ItemList orderList;
    private ItemList totalPriceLabel;
    private ItemList feeInput;
    // 滚动条
    private ScrollModel paginator;
    // 组件ID
    private final int tableId = 351001;
    private final int summaryTableId = 351010;
    private final int totalTableId = 351002;
    private final int directionLabelId = 351003;
    private final int quantityInputId = 351004;
    private final int priceLabelId = 351005;
    private final int priceInputId = 351006;
    private final int totalTitleLabelId = 351007;
    private final int feeLabelId = 351008;
    private final int submitButtonId = 351009;
    private final int orderListId = 351011;
    private final int totalPriceLabelId = 351014;
    private final int feeInputId = 351015;
    private final int actionButtonId = 351016;

    /**
     * Records are kept in arrival order with duplicates dropped by id, and after a rebuild row i
     * of orderList shows element i, which onMenuSelect relies on when it indexes by the selected
     * row.
     */
    private Vector orders = new Vector();// 单据列表
    /**
     * Set by the first list reply; once true, returning to the list tab redraws from this cache
     * instead of asking the server again.
     */
    private boolean listLoaded = false;// 单据列表是否已收到过数据
    // 单据类型和状态
    private final byte kindBuy = 0;
    private final byte kindSell = 1;
    private final byte kindRequest = 2;
    private final byte kindTrade = 3;
    private final byte statusOpen = 0;
    private final byte statusFilled = 1;
    private final byte statusCancelled = 3;
    private final byte statusExpired = 4;

    // 在单据列表中找到指定id,返回表项序号
    private int findOrderIndex(int id) {
        int size = orders.size();

        for (int index = 0; index < size; ++index) {
            if (id == ((Record) orders.elementAt(index)).getInt(0)) {
                return index;
            }
        }

        return -1;
    }

    // 显示一项单据
    private void showOrderRow(Record element) {
        // Fields 2, 1 and 3 fill the same three-column layout as the header written in
        // visibleTop's else branch, with the middle column starting at a third of the list width.
        orderList.addTextRow(element.getString(2));
        orderList.appendLabel(element.getString(1), orderList.width / 3);
        orderList.appendToLast(element.getString(3));
    }

    // 可视化上单信息
    private void visibleTop() {
        // summaryTable is cleared on every call, but totalTable only in the tab 0 branch, so the
        // header branch leaves totalTable's text in place.
        summaryTable.clear();

        if (table.getCursor() == 0) {// 上单
            StringBuffer sb = new StringBuffer();
            // "仙晶"：标签
            // "："
            // 拥有仙晶数量
            sb.append("\u4ed9\u6676");// 拥有的仙晶
            sb.append("\uff1a");
            sb.append(PlayerActor.getInstance().getHp());// 数量
            summaryTable.addTextRow(sb.toString());// 添加第1条文本信息

            // Reusing the buffer: sb2 is the same object as sb because append returns the buffer
            // itself.
            sb.setLength(0);// 删除所有字符
            totalTable.clear();

            StringBuffer sb2 = sb.append("\u94f6\u4e24").append("\uff1a")
                    .append(PlayerActor.getInstance().getClassId());// 数量
            // 拥有银两
            totalTable.addTextRow(sb2.toString());// 添加第1条文本信息
        } else {// 单据列表表头
            summaryTable.addTextRow("*9\u4ed9\u6676\u6570\u91cf");// 标签
            summaryTable.appendLabel("*9\u5355\u4ef7(\u94f6\u4e24)",
                    summaryTable.width / 3);// 标签
            summaryTable.appendToLast("*9\u4e0a\u5355\u65f6\u95f4");// 标签
        }
    }

    // 校验输入的数量和单价
    private boolean visibleBottom() {
        // 输入数量
        String count = quantityInput.getText();

        // Returns true only when both fields parse to positive ints; for example quantity "5" with
        // price "0" shows the price message and returns false, and a non-positive quantity shows
        // its message and falls through to the final false.
        if (count.equals("") || (count.length() == 0)) {
            UiManager ui = UiManager.getInstance();

            // 不能为空
            ui.createTextPanel("\u8bf7\u8f93\u5165\u4ed9\u6676\u4e2a\u6570");
            return false;
        } else if (Integer.parseInt(count) <= 0) {
            UiManager ui = UiManager.getInstance();

            ui.createTextPanel("\u8bf7\u60a8\u8f93\u5165\u6709\u6548\u6570\u91cf\uff01");
        } else {
            // 输入单价
            String unitPrice = priceInput.getText();

            if (unitPrice.equals("") || (unitPrice.length() == 0)) {
                UiManager ui = UiManager.getInstance();

                // 不能为空
                ui.createTextPanel("\u8bf7\u8f93\u5165\u5355\u4ef7\u94f6\u4e24");
                return false;
            } else if (Integer.parseInt(unitPrice) <= 0) {
                UiManager ui = UiManager.getInstance();

                ui.createTextPanel("\u8bf7\u60a8\u8f93\u5165\u6709\u6548\u6570\u91cf\uff01");
                return false;
            } else {
                return true;
            }

        }

        return false;
    }

    // 判断是否需要向服务器请求单据列表
    private boolean topFocusCtrl() {
        // 单据数量
        int size = orders.size();

        // An empty cache always asks for a fetch; otherwise the answer comes from
        // paginator.isVisible with the cached count.
        if (size == 0) {// 列表为空
            return true;
        }

        return paginator.isVisible(size);
    }

    // 重新显示所有单据
    private void prepareScroll() {
        // Appends without clearing, so callers clear or reset orderList first, as the cancel reply
        // and onCtrlFocus do.
        for (int i = 0; i < orders.size(); ++i) {
            showOrderRow((Record) orders.elementAt(i));// 显示一项单据
        }
    }

    // 请求单据列表
    private void scrollBarHeight() {
        // 查询类型:0x0B(11); 当前交易类型
        PacketHelper.sendPacket(1083, (byte) 0x0B,
                (byte) paginator.getPageCount(), (byte) paginator.getStep(),
                (byte) getStyle());
        // 正在加载数据……
        GameScreen.beginLoading(true, false);
    }

    // 状态文本
    @Override
    public final void onInputPopupShown() {
        // Tab 0 picks a message by style 0 or 1 and leaves the status text unchanged for any other
        // style, while all other tabs share one message.
        UiManager ui = UiManager.getInstance();

        if (table.getCursor() == 0) {// 上单
            if (getStyle() == 0) {
                // "*5【上单求购】_*9若您需要购入仙晶，可在此发布求购需求，等待其他玩家来应单。_*5【我的求购单】_*9此处可查看到，你已发布但未完成交易的所有求购单，并随时可进行撤单，撤单后仙晶/银两以邮件方式返还给上单者。"
                String msg = "*5\u3010\u4e0a\u5355\u6c42\u8d2d\u3011_*9\u82e5\u60a8\u9700\u8981\u8d2d\u5165\u4ed9\u6676\uff0c\u53ef\u5728\u6b64\u53d1\u5e03\u6c42\u8d2d\u9700\u6c42\uff0c\u7b49\u5f85\u5176\u4ed6\u73a9\u5bb6\u6765\u5e94\u5355\u3002_*5\u3010\u6211\u7684\u6c42\u8d2d\u5355\u3011_*9\u6b64\u5904\u53ef\u67e5\u770b\u5230\uff0c\u4f60\u5df2\u53d1\u5e03\u4f46\u672a\u5b8c\u6210\u4ea4\u6613\u7684\u6240\u6709\u6c42\u8d2d\u5355\uff0c\u5e76\u968f\u65f6\u53ef\u8fdb\u884c\u64a4\u5355\uff0c\u64a4\u5355\u540e\u4ed9\u6676/\u94f6\u4e24\u4ee5\u90ae\u4ef6\u65b9\u5f0f\u8fd4\u8fd8\u7ed9\u4e0a\u5355\u8005\u3002";
                ui.setStatusText(msg);
            } else if (getStyle() == 1) {
                // "*5【上单出售】_*9若您需要出售仙晶以换取银两，可在此发布出售需求，等待其他玩家来应单。_*5【我的出售单】_*9此处可查看到，你已发布但未完成交易的所有出售单，并随时可进行撤单，撤单后仙晶/银两以邮件方式返还给上单者。"
                String msg = "*5\u3010\u4e0a\u5355\u51fa\u552e\u3011_*9\u82e5\u60a8\u9700\u8981\u51fa\u552e\u4ed9\u6676\u4ee5\u6362\u53d6\u94f6\u4e24\uff0c\u53ef\u5728\u6b64\u53d1\u5e03\u51fa\u552e\u9700\u6c42\uff0c\u7b49\u5f85\u5176\u4ed6\u73a9\u5bb6\u6765\u5e94\u5355\u3002_*5\u3010\u6211\u7684\u51fa\u552e\u5355\u3011_*9\u6b64\u5904\u53ef\u67e5\u770b\u5230\uff0c\u4f60\u5df2\u53d1\u5e03\u4f46\u672a\u5b8c\u6210\u4ea4\u6613\u7684\u6240\u6709\u51fa\u552e\u5355\uff0c\u5e76\u968f\u65f6\u53ef\u8fdb\u884c\u64a4\u5355\uff0c\u64a4\u5355\u540e\u4ed9\u6676/\u94f6\u4e24\u4ee5\u90ae\u4ef6\u65b9\u5f0f\u8fd4\u8fd8\u7ed9\u4e0a\u5355\u8005\u3002";
                ui.setStatusText(msg);
            }
        } else {// 交易记录
            // "*5【交易记录】_*9此处可查看到您的所有购入仙晶、出售仙晶、订单发布等交易记录(可保留7天)。"
            String msg = "*5\u3010\u4ea4\u6613\u8bb0\u5f55\u3011_*9\u6b64\u5904\u53ef\u67e5\u770b\u5230\u60a8\u7684\u6240\u6709\u8d2d\u5165\u4ed9\u6676\u3001\u51fa\u552e\u4ed9\u6676\u3001\u8ba2\u5355\u53d1\u5e03\u7b49\u4ea4\u6613\u8bb0\u5f55(\u53ef\u4fdd\u75597\u5929)\u3002";
            ui.setStatusText(msg);
        }
    }

    // 控制器响应
    @Override
    public final void onPacket(PacketHelper r) {
        switch (r.getByteAt(0)) {
        case 10:// 返回选项卡标题
        {
            // 选项卡数量
            byte type = r.getByteAt(1);
            // Tab titles sit at entries 2 onward and the panel title follows them; with 3 tabs the
            // titles are at 2, 3 and 4 and the panel title is read from 5.
            String[] items = new String[type];

            int entryIndex = 2;
            for (byte index = 0; index < type; ++index, ++entryIndex) {
                items[index] = r.getStringAt(entryIndex);
            }

            table.setItems(items);
            // Each tab cell gets an equal share of the list width, so 3 tabs on a 240-wide table
            // are 80 wide each.
            table.setCellSize(table.width / items.length, table.height);
            // 重新创建列表头
            table.createIcons();
            for (int index = 0; index < table.getItemCount(); ++index) {
                loadControls(index + 10, table);
            }

            setTitle(r.getStringAt(entryIndex));
        }
            break;

        case 11:// 返回列表
        {
            // 总共列表项条数
            short count = r.getShortAt(1);
            // 当前页返回列表项条数
            byte entryCount = r.getByteAt(2);

            listLoaded = true;

            int recordSpan = 0;// 记录步长

            if (entryCount > 0) {
                // 每条记录的长度
                recordSpan = (r.entries.size() - 3) / entryCount;
            }
            // 逐条读取单据
            for (int index = 0; index < entryCount; ++index) {
                Record column = r.getItemArray(recordSpan, 3 + index
                        * recordSpan);

                // 在单据列表中找到指定id,返回表项序号
                if (-1 == findOrderIndex(column.getInt(0))) {
                    orders.addElement(column);// 添加到列表后面

                    // Rows are drawn at once only while a list tab is active and visible;
                    // otherwise the record waits in orders until prepareScroll redraws the cache
                    // on the next tab switch.
                    if ((table.getCursor() != 0) && orderList.isVisible()) {// 列表可见时显示
                        showOrderRow(column);// 显示一项单据
                    }
                }
            }

            // The total item count from the header, not the number of cached records.
            paginator.setUpper(count);// 滚动条总数
        }
            break;

        case 12:// 返回预算
            // The fee text comes from the server, but the total is computed here from the current
            // fields, so quantity 5 and price 120 show 600; an int product past Integer.MAX_VALUE
            // wraps.
            feeInput.setText(r.getStringAt(1));

            // 共计(银两)
            totalPriceLabel.setText(String.valueOf(Integer
                    .parseInt(quantityInput.getText())
                    * Integer.parseInt(priceInput.getText())));
            break;

        case 15:// 上单出售
        case 16:// 上单求购
            // After a successful post the form is emptied and the estimate cleared, so a new
            // estimate is needed before the next submit, and visibleTop refreshes the balances.
            quantityInput.setText("");
            priceInput.setText("");
            totalPriceLabel.clear();
            feeInput.clear();
            visibleTop();// 可视化上单信息
            break;

        case 17:// 发布操作返回数据
        {
            // The record spans every entry from index 2, so its id (entry 2) is the record's field
            // 0 and entry 1 holds the new total.
            int recordSize = r.entries.size() - 2;

            // 在单据列表中找到指定id,返回表项序号
            if (-1 == findOrderIndex(r.getIntAt(2))) {// if not repeat
                Record element = r.getItemArray(recordSize, 2);

                orders.addElement(element);// 添加到列表后面
                // Unlike case 11, this row is drawn whether or not the list is visible.
                showOrderRow(element);// 显示一项单据
            }

            paginator.setUpper(r.getShortAt(1));// 总数
        }
            break;

        case 13:// 撤单
        {
            // 在单据列表中找到指定id,返回表项序号
            int index = findOrderIndex(r.getIntAt(2));

            if (-1 != index) {// 找到指定id
                orders.removeElementAt(index);
                orderList.clear();// 清空表项
                prepareScroll();// 重新显示所有单据
                orderList.normalizeSelection();

                paginator.setUpper(r.getShortAt(1));// 单据总数

                if (topFocusCtrl()) {
                    scrollBarHeight();
                }
                // Returns before the loading call below, so the indicator stays on until a later
                // reply ends it; an unknown id falls through and ends it.
                return;
            }
        }
            break;

        default:
            break;
        }

        // 加载完毕
        GameScreen.beginLoading(false, false);
    }

    // 事件响应:按扭
    @Override
    protected final void onEvent(UiComponent comp) {
        switch (comp.groupId) {
        case 351009:// 请提交订单：提交/操作按钮
        {
            // An empty fee list means no estimate since the form was last cleared; otherwise style
            // 1 opens a dialog with key 4 and style 0 one with key 3, both answered in
            // onDialogResult.
            if (feeInput.getItemCount() <= 0) {// 委托费
                // "请先查询委托费用，再提交订单"
                UiManager.getInstance().createTextPanel(
                        "\u8bf7\u5148\u67e5\u8be2\u59d4\u6258\u8d39\u7528\uff0c\u518d\u63d0\u4ea4\u8ba2\u5355");
            } else {
                if (getStyle() == 1) {// 确认提交出售订单？
                    UiManager.getInstance().createWindow(
                            "\u786e\u8ba4\u63d0\u4ea4\u51fa\u552e\u8ba2\u5355\uff1f", 4,
                            this);
                } else if (getStyle() == 0) {// 确认提交购买订单？
                    UiManager.getInstance().createWindow(
                            "\u786e\u8ba4\u63d0\u4ea4\u8d2d\u4e70\u8ba2\u5355\uff1f", 3,
                            this);
                }
            }
            break;
        }
        case 351011:// 点击列表项：弹出撤单菜单
        {
            if (table.getCursor() != 0) {// 交易记录
                // Rows past the cached records hold no order, so no cancel menu opens for them.
                if (orderList.getSelected() >= orders.size()) {// 空表项不弹出菜单
                } else {
                    UiManager ui = UiManager.getInstance();

                    ui.showTipPanelDefault(new String[] { "\u64a4\u5355" },
                            this);// 撤单
                }
            }
        }

            break;

        case 351016:// 计算预算
        {
            // Clearing the old estimate first means a failed validation leaves submit blocked
            // until a valid estimate arrives.
            totalPriceLabel.clear();
            feeInput.clear();
            if (visibleBottom() == true) // 输入值是否OK?
            {
                int bestCount = Integer.parseInt(quantityInput.getText());// 数量
                int limitValue = Integer.parseInt(priceInput.getText());// 单价
                if (bestCount > 0 && limitValue > 0) {
                    byte tradeType = (byte) getStyle();// 订单类型

                    // 协议封包组成
                    PacketWriter w = new PacketWriter();

                    // Sub-type 12, the style byte, then quantity and price as ints; the reply is
                    // handled by onPacket case 12.
                    w.startPacket(1083);// 封包种类
                    w.writeByteValue(12);// 查询类型:12,预算手续费
                    w.writeByteValue(tradeType);// 当前交易类型
                    w.writeIntValue(bestCount);// 数量
                    w.writeIntValue(limitValue);// 单价
                    ServerPacketHandler.connection.send(w.toBytes());

                    // 正在加载数据……
                    GameScreen.beginLoading(true, true);
                }
            }
        }

            break;

        default:
            break;
        }
    }

    // 控制器响应:菜单
    @Override
    public final boolean onMenuSelect(String menu) {
        // Only list tabs react; the selected row indexes orders directly and its field 0 id is
        // sent with sub-type 13, answered by onPacket case 13. Returns true for any menu text.
        if (table.getCursor() != 0) {// 交易记录
            // 撤单
            if (menu.equals("\u64a4\u5355")) {
                PacketHelper.sendPacket(1083, (byte) 13,
                        ((Record) orders.elementAt(orderList.getSelected()))
                                .getInt(0));// id
            }
        }
        return true;
    }

    // 捆绑组件
    @Override
    protected final void onInit() {
        // Each cast must match the control type in the layout, and every other handler uses these
        // fields, so this binding has to run first.
        table = (ListBox) findCtrl(tableId);
        table.addStyle(8388624);
        // 上单信息窗口
        summaryTable = (ItemList) findCtrl(summaryTableId);
        totalTable = (ItemList) findCtrl(totalTableId);
        directionLabel = (ItemList) findCtrl(directionLabelId);
        quantityInput = (TextField) findCtrl(quantityInputId);
        priceLabel = (ItemList) findCtrl(priceLabelId);
        priceInput = (TextField) findCtrl(priceInputId);
        totalTitleLabel = (ItemList) findCtrl(totalTitleLabelId);
        totalPriceLabel = (ItemList) findCtrl(totalPriceLabelId);
        feeLabel = (ItemList) findCtrl(feeLabelId);
        feeInput = (ItemList) findCtrl(feeInputId);
        submitButton = (UiLabel) findCtrl(submitButtonId);
        actionButton = (UiLabel) findCtrl(actionButtonId);
        // 单据的列表信息窗口
        orderList = (ItemList) findCtrl(orderListId);
        // The paginator is the list's own scroller, so list scrolling and the page request share
        // one model.
        paginator = orderList.getScroller();
        showInputPopup();
    }

    // 消息响应:确定/取消
    @Override
    public final void onDialogResult(int key) {
        // The fields are validated again because they may have changed since the estimate; key 3
        // posts with sub-type 16 and key 4 with 15, their replies clear the form in onPacket, and
        // any other key sends nothing.
        if (visibleBottom() == true) // 输入值是否OK?
        {
            int bestCount = Integer.parseInt(quantityInput.getText());
            int limitValue = Integer.parseInt(priceInput.getText());

            if (key == 3) // 确定提交 -> 上单求购
            {
                // 查询类型:16; 数量; 单价
                PacketHelper.sendPacket(1083, (byte) 0x10,
                        bestCount, limitValue);

                // 正在加载数据……
                GameScreen.beginLoading(true, false);
            } else if (key == 4) // 确定提交 -> 上单出售
            {
                // 查询类型:15; 数量; 单价
                PacketHelper.sendPacket(1083, (byte) 0x0F,
                        bestCount, limitValue);

                // 正在加载数据……
                GameScreen.beginLoading(true, false);
            }
        }
    }

    // 事件响应:选项卡
    @Override
    protected final void onCtrlFocus(UiComponent comp) {
        // Tab 0 shows the order form and hides the list; every other tab does the reverse.
        if (comp.groupId == tableId)// 选项卡
        {
            visibleTop();// 可视化上单信息

            boolean visibility = (table.getCursor() == 0);

            orderList.setVisible(!visibility);// 单据列表信息窗口
            totalTable.setVisible(visibility);
            directionLabel.setVisible(visibility);
            quantityInput.setVisible(visibility);
            priceLabel.setVisible(visibility);
            priceInput.setVisible(visibility);
            totalTitleLabel.setVisible(visibility);
            feeLabel.setVisible(visibility);
            actionButton.setVisible(visibility);
            submitButton.setVisible(visibility);
            totalPriceLabel.setVisible(visibility);
            feeInput.setVisible(visibility);

            if (orderList.isVisible()) {// showed list of orders?
                // After a reset the list is fetched only if never loaded and topFocusCtrl asks for
                // it; otherwise the cached orders are redrawn.
                orderList.reset();

                if (topFocusCtrl() && !listLoaded) {
                    scrollBarHeight();
                } else {
                    prepareScroll();
                }
            }
        }
    }

    // 事件响应:交易表选择
    @Override
    protected final void onCtrlRemoved(UiComponent comp) {
        // Fires only for the order list itself and fetches another page when topFocusCtrl says the
        // cache does not cover the view.
        if (orderList == comp) {// 单据列表信息窗口
            if (topFocusCtrl()) {
                scrollBarHeight();
            }
        }
    }

    // 按索引切换买入/卖出页面
    @Override
    public final void setScrollIndex(int index) {
        // The parent handles the index first, then sub-type 10 asks for tab titles, answered by
        // onPacket case 10.
        super.setScrollIndex(index);

        // 请求选项卡信息
        PacketHelper.sendPacket(1083, (byte) 10,
                (byte) getStyle());

        // 正在加载数据……
        GameScreen.beginLoading(true, false);

        // Only indexes 0 and 1 set the direction label; any other index keeps the previous text.
        switch (index) {
        case 0:// ask
        {
            directionLabel.setText("*9\u4e70\u5165\u4ed9\u6676\uff1a");
            break;
        }

        case 1:// sell
        {
            directionLabel.setText("*9\u5356\u51fa\u4ed9\u6676\uff1a");
            break;
        }

        default:
            break;
        }

        priceLabel.setText("*9\u5355\u4ef7(\u94f6\u4e24)");// 单价(银两)

        totalTitleLabel.setText("*9\u5171\u8ba1(\u94f6\u4e24)\uff1a");// 共计(银两)：

        feeLabel.setText("*9\u59d4\u6258\u8d39\u7528\uff1a");// 委托费用：

        // Refreshes balances or the header for the current tab with the new labels in place.
        visibleTop();// 可视化上单信息
    }
}
