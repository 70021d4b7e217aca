/*
 * Shows text in a single list control inside a cornered box, and setText3 appends text and grows
 * the list to its content height.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

public final class InfoPanel extends CtrlContainer
{
    private ItemList label;
    private final int labelId = 50001;
    final byte margin = 10;

    public InfoPanel()
    {
    }

    @Override
    public final void paint(Graphics g, int clipX, int clipY)
    {
        // The box reaches 10 px beyond the label on each side and 5 px above and below it. For
        // example, a label at x 20 with width 100 gives a box at x 10 with width 120; it is drawn
        // before the controls.
        CommonUtil.drawCornerBox(g, label.posX - margin, label.posY - margin / 2, label.width + margin * 2, label.height + margin, 2, GameConstants.colorBorderSoft);
        super.paint(g, clipX, clipY);
    }

    @Override
    protected final void onInit()
    {
        addStyle2(8);
        label = (ItemList)findCtrl(labelId);
    }

    public final void setText3(String text)
    {
        label.addIfFits(text);
        label.setSize(0, label.getContentHeight() + 2);
    }
}
