/*
 * Shows a list of item names and descriptions fetched from the server. onInit hides listFrame,
 * places detailLabel just above it, sends packet 0x44b sub-type 0 and starts the loading display,
 * and onPacket fills detailLabel from the reply and ends loading. Any key, or a pointer press that
 * falls through, closes the panel and fetches panel 0x1a4.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.Value;
import game.work.main.GameScreen;

public final class ItemListPanel extends pmsj.work.ui.CtrlContainer {
    /**
     * Value arrays already shown; the first value is the name used to skip duplicates across every
     * reply since onInit.
     */
    private Vector items;
    private final int listFrameId    = 9002;
    private final int detailLabelId  = 9003;
    private pmsj.work.ui.ItemList listFrame;
    private pmsj.work.ui.ItemList detailLabel;

    @Override
    protected final void onPointerFallback(int clickX, int clickY) {
        this.closeCurrent();
        pmsj.work.ui.UiManager.getInstance()
                .getPanel((int) 0x1a4);
    }

    @Override
    public final void onPacket(game.work.main.PacketHelper packet) {
        switch (packet.getByteAt(0)) {
            case (byte) 0x0:
                byte bcount = packet.getByteAt(1);
                // Entries after the two header values are split evenly among the bcount items. For
                // example, 12 entries and 5 items give a length of 2 for each item. A count of
                // zero means there are no items.
                int itemLen = bcount == 0 ? 0 : (packet.entries.size() - 0x2) / bcount;
                for (int k = 0; k < bcount; k++) {
                    Value[] item =
                            app.net.CommonUtil.getItemRange(itemLen, 0x2
                                    + (k * itemLen), packet);

                    String itemName = item[0].toString();
                    int len = this.items.size();
                    // A search that reaches the end leaves i at len, which is then turned into -1
                    // to mark the name as new.
                    int i = 0;
                    for (; i < len; i++) {
                        if (itemName.equals(((Value[]) this.items
                                .elementAt(i))[0].toString())) {
                            break;
                        }
                    }
                    if (i >= len) {
                        i = -1;
                    }
                    if (-1 == i) {
                        this.items.addElement(item);

                        String title = item[0].toString();

                        // Each new item adds its name as a row and its second value as a following
                        // line.
                        this.detailLabel.addTextRow(title);
                        String desc = item[1].toString();
                        this.detailLabel.addLine(desc);
                    }
                }
                // Loading ends after every sub-type 0 reply, including one with no items.
                GameScreen.beginLoading(false, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onInit() {
        this.items = new Vector();

        this.listFrame =
                (pmsj.work.ui.ItemList) this.findCtrl(this.listFrameId);
        // listFrame is hidden and serves only as the anchor for detailLabel's position.
        this.listFrame.setVisible(false);

        this.detailLabel =
                (pmsj.work.ui.ItemList) this
                        .findCtrl(this.detailLabelId);
        this.detailLabel.addStyle(0x100);

        this.addStyle2(0x8);

        this.detailLabel.posX = (short) this.listFrame.posX;
        this.detailLabel.posY = (short) (this.listFrame.posY - 10);
        this.detailLabel
                .setHeight(GameScreen.screenHeight - 30);

        game.work.main.PacketHelper.sendPacket((int) 0x44b, (byte) 0x00);

        GameScreen.beginLoading(true, false);
    }

    @Override
    protected final boolean onPreKey(int keyCode) {
        this.closeCurrent();
        pmsj.work.ui.UiManager.getInstance()
                .getPanel((int) 0x1a4);

        return false;
    }
}
