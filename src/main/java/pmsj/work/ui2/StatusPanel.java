/*
 * Lists the player's timed effects with their remaining time and lets the player cancel one.
 * effects is the same Vector as PlayerActor.pendingOrders, so refreshView reads that shared list
 * directly. Choosing an entry opens a cancel menu and then a confirmation window, and a confirmed
 * dialog sends packet 1065 sub-type 3 with the entry's id.
 */
package pmsj.work.ui2;

import java.util.Vector;

import game.work.main.GameScreen;

public final class StatusPanel extends pmsj.work.ui.CtrlContainer {
    private pmsj.work.ui.ItemList effectList;
    private pmsj.work.ui.ItemList detailBox;
    private final int effectListId    = 321001;
    private final int detailBoxId     = 321002;
    private final int titleLabelId    = 321003;
    private Vector effects;
    /**
     * Dialog index that counts as confirmation in onDialogResult.
     */
    private final byte kind           = (byte) 0x01;

    public StatusPanel() {
        this.effects =
                game.work.skill.PlayerActor.getInstance().pendingOrders;
    }

    private void refreshDetail() {
        this.detailBox.reset();

        // A selection past the end of effects leaves the detail box empty.
        if (this.effectList.getSelected() < this.effects.size()) {
            app.net.Value[] row =
                    (app.net.Value[]) this.effects
                            .elementAt(this.effectList.getSelected());
            this.detailBox.addTextRow(row[game.work.skill.PlayerActor.kindThree]
                    .toString());
        }
    }

    @Override
    public final void refreshView() {
        this.effectList.clear();

        long nowMs = System.currentTimeMillis();
        for (int i = 0; i < this.effects.size(); i++) {
            app.net.Value[] row =
                    (app.net.Value[]) this.effects.elementAt(i);
            this.effectList.addTextRow(row[game.work.skill.PlayerActor.kindOne]
                    .toString());
            // Remaining seconds are the duration in kindTwo minus the seconds elapsed since the
            // millisecond timestamp in kindFourOrder; a 600-second effect stamped 90,000 ms ago
            // shows 510.
            int elapsedSec =
                    (int) ((nowMs - ((app.net.LongValue) row[game.work.skill.PlayerActor.kindFourOrder]).value) / 1000L);
            int remainingSec =
                    row[game.work.skill.PlayerActor.kindTwo].intValue() - elapsedSec;
            this.effectList.appendToLast(app.net.CommonUtil
                    .formatClock(remainingSec));
        }

        // After the rows are rebuilt the selection is normalized, and then the detail box is
        // refreshed for the selected row.
        this.effectList.normalizeSelection();
        this.refreshDetail();
    }

    @Override
    protected final void onEvent(pmsj.work.ui.UiComponent component) {
        if (component.groupId == this.effectListId) {
            // The cancel menu opens only when the selection points at an existing entry.
            if (this.effectList.getSelected() < this.effects.size()) {
                pmsj.work.ui.UiManager.getInstance()
                        .showTipPanelDefault(new String[] {
                            "取消状态"
                        }, this);
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String action) {
        if (action.equals("取消状态")) {
            pmsj.work.ui.UiManager
                    .getInstance()
                    .createWindow(
                            "*2取消后，该状态效果将消失。确认取消？",
                            1, this);
        }
        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle("人物状态");

        pmsj.work.ui.ItemList titleLabel =
                (pmsj.work.ui.ItemList) this.findCtrl(this.titleLabelId);
        titleLabel.addTextRow("名称");
        titleLabel.appendToLast("持续时间");

        this.effectList =
                (pmsj.work.ui.ItemList) this.findCtrl(this.effectListId);
        this.effectList.addStyle(3);
        this.detailBox =
                (pmsj.work.ui.ItemList) this.findCtrl(this.detailBoxId);
        this.detailBox.addStyle(524298);
        this.detailBox.initTimers();

        this.refreshView();
    }

    @Override
    public final void onDialogResult(int index) {
        // Only dialog index 1 sends the cancel request, using the entry's id from kindZero, and
        // then the loading display starts.
        if ((index == this.kind)
                && (this.effectList.getSelected() < this.effects
                        .size())) {
            app.net.Value[] order =
                    (app.net.Value[]) this.effects
                            .elementAt(this.effectList.getSelected());
            game.work.main.PacketHelper.sendPacket(
                    1065, (byte) 0x03,
                    order[game.work.skill.PlayerActor.kindZero].intValue());
            GameScreen.beginLoading(true, false);
        }
    }

    @Override
    protected final void onCtrlFocus(pmsj.work.ui.UiComponent child) {
        // Moving focus to the effect list refreshes the detail text.
        if (this.effectList == child) {
            this.refreshDetail();
        }
    }
}
