/*
 * Shows a fixed table of nine crystal amounts with their prices and, once the player confirms a
 * row, sends a purchase request to the server. onInit looks up three lists by control id, lays
 * them out and fills the purchase list with one two-column row per crystalPrices entry. onEvent
 * opens a one-option buy menu for the selected row. onMenuSelect reads the same selection, sends
 * the request carrying the amount divided by 30, and starts the loading state until the reply
 * arrives.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.StringParam;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class CrystalPurchaseWindow extends CtrlContainer {
    private ItemList purchaseInputPanel;
    private ItemList crystalBalancePanel;
    private ItemList purchaseListPanel;
    private final int crystalBalanceId = 333003;
    private final int purchaseListId = 333002;
    private final int vipPanelId = 333001;
    private final int purchaseButtonId = 333004;
    /**
     * Row i of the purchase list is crystalPrices[i]. The second column shows each amount divided
     * by 30 with integer division, e.g. 150 gives 5 and 9000 gives 300.
     */
    private int[] crystalPrices = {150, 300, 600, 900, 1500, 3000, 6000, 9000, 15000};

    public CrystalPurchaseWindow() {
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onEvent(UiComponent button) {
        switch (button.groupId) {
            case 333002:
                // This bound keeps the menu from opening for a selection outside the price table,
                // so the array read in onMenuSelect stays in range.
                if (this.purchaseListPanel.getSelected() < this.crystalPrices.length) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{"购买"}, this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean onMenuSelect(String s) {
        int selected = this.purchaseListPanel.getSelected();
        // Both the index bound and the menu label must match. Any other label, or a selection past
        // the table, sends nothing but still returns true.
        if (selected < this.crystalPrices.length && s.equals("购买")) {
            int price = this.crystalPrices[selected];
            // The last field is the truncated amount/30: row 0 (150) sends 5 and row 8 (15000)
            // sends 500. All other fields are constants.
            PacketHelper.sendPacket(1520, new ByteValue((byte) 1), new IntValue(0), new ByteValue((byte) 0), new StringParam(""), new StringParam(""), new IntValue(price / 30));
            // The loading state starts only after the request is sent, so a rejected selection
            // never shows it.
            GameScreen.beginLoading(true, false);
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onInit() {
        StringBuffer buffer = new StringBuffer();
        findCtrl(333001).setVisible(false);
        this.crystalBalancePanel = (ItemList) findCtrl(333003);
        // The balance panel takes the vertical position of the 333001 control, which was just
        // hidden.
        this.crystalBalancePanel.posY = (short) findCtrl(333001).posY;
        this.purchaseListPanel = (ItemList) findCtrl(333002);
        this.purchaseListPanel.addStyle(262146);
        this.purchaseInputPanel = (ItemList) findCtrl(333004);
        this.purchaseInputPanel.addStyle(524290);
        // The input panel is placed one unit below the bottom of the purchase list and grows by
        // the balance panel's height. This line therefore depends on the purchase list already
        // being found and styled above.
        this.purchaseInputPanel.posY = (short) (this.purchaseListPanel.getBottomBound() + 1);
        this.purchaseInputPanel.setHeight(this.purchaseInputPanel.height + this.crystalBalancePanel.height);
        this.purchaseInputPanel.initTimers();
        this.purchaseInputPanel.addIfFits("*31个91豆*9价值*31元_*9选择你想购买的数额，点击“*3购买*9”进入子界面，若*391豆*9充足则可直接购买，若不足可在子界面*3充值91豆*9。");
        this.crystalBalancePanel.addTextRow("*9购买数额");
        buffer.append("*9");
        buffer.append("价格");
        this.crystalBalancePanel.appendToLast(buffer.toString());
        buffer.setLength(0);
        // Each amount becomes one row: addTextRow writes the amount with the crystal suffix, and
        // appendToLast adds the divided price as the second column of that same row. The buffer is
        // emptied after each piece so text does not carry into the next.
        for (int i = 0; i < this.crystalPrices.length; i++) {
            buffer.append("*3");
            buffer.append(this.crystalPrices[i]);
            buffer.append("*0");
            buffer.append("仙晶");
            this.purchaseListPanel.addTextRow(buffer.toString());
            buffer.setLength(0);
            buffer.append("*3");
            buffer.append(this.crystalPrices[i] / 30);
            buffer.append("*0");
            buffer.append("个91豆");
            this.purchaseListPanel.appendToLast(buffer.toString());
            buffer.setLength(0);
        }
        setTitle("充值购买仙晶");
        // Initial focus goes to the purchase list, so its selection drives onEvent and
        // onMenuSelect.
        setFocusById(333002);
    }
}
