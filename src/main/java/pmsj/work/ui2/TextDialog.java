/*
 * Builds a popup text panel with a title label and a body label. Its height and position are
 * adjusted by each show method. onInit sizes both labels and calls showText, which shrinks the
 * panel by one top bar and padding. showItemInfo and visibleTop grow it again and move it up by
 * topBarHeight. showNotice and showWarning set needsRefresh, so a pointer fallback first closes
 * the panel. When the body reports a positive selected value, onCtrlAdded sends it as packet 1086.
 */
package pmsj.work.ui2;

import pmsj.work.tables.TextLayout;
import game.work.main.PacketHelper;
import game.work.skill.Equipment;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.Scrollbar;
import pmsj.work.ui.UiComponent;

public final class TextDialog extends CtrlContainer
{
    private ItemList titleLabel;
    private ItemList bodyLabel;
    private boolean needsRefresh;
    private final int titleId;
    private final int bodyId;
    
    public TextDialog() {
        this.titleId = 9002;
        this.bodyId = 9003;
    }
    
    /**
     * Places the body 5 pixels under the title when the title is shown, then fits the body's
     * height to its content plus 5.
     */
    private void visibleBottom() {
        if (this.titleLabel.isVisible()) {
            this.bodyLabel.setPosition(this.bodyLabel.posX, this.titleLabel.posY + this.titleLabel.height + 5);
        }
        this.bodyLabel.setHeight(this.bodyLabel.getContentHeight() + 5);
    }
    
    @Override
    protected final void onPointerFallback(final int n, final int n2) {
        // Panels filled by showNotice or showWarning close on this pointer fallback before the
        // default handling runs.
        if (this.needsRefresh) {
            this.closeCurrent();
        }
        super.onPointerFallback(n, n2);
    }
    
    /**
     * array[0] becomes the title, after a font tag and grade mark derived from n. Each later
     * element becomes one body row, so the array must hold at least one element.
     */
    public final void showItemInfo(final int n, final short n2, final String[] array) {
        this.titleLabel.setVisible(true);
        this.titleLabel.reset();
        final StringBuffer sb;
        (sb = new StringBuffer(TextLayout.buildFontTag(0, n2, Equipment.getSlot(n), 0))).append(' ');
        sb.append(Equipment.getGradeMark(n));
        sb.append(array[0]);
        this.titleLabel.addTextRow(sb.toString());
        this.bodyLabel.reset();
        for (int i = 1; i < array.length; ++i) {
            this.bodyLabel.addTextRow(array[i]);
        }
        this.visibleBottom();
        // Adds back the top bar and padding that showText removed, and shifts the panel up by the
        // top bar. Both labels are then placed just below it, each 2 pixels apart.
        this.setHeight(this.height + this.topBarHeight + this.padding);
        this.posY -= this.topBarHeight;
        this.titleLabel.posY = (short)(this.topBarHeight + this.posY + 2);
        this.bodyLabel.posY = (short)(this.titleLabel.getBottomBound() + 2);
    }
    
    public final void showText(final String[] array, final boolean b) {
        // Passing true drops style 8192, which onInit adds before calling this with false.
        if (b) {
            this.removeStyle2(8192);
        }
        this.titleLabel.setVisible(false);
        this.bodyLabel.addStyle(262668);
        // With the title hidden, the body moves 45 pixels above the title's position.
        this.bodyLabel.posY = (short)(this.titleLabel.posY - 45);
        this.bodyLabel.reset();
        final StringBuffer sb = new StringBuffer();
        // Null elements are skipped and the rest are joined into one text, so { "a", null, "b" }
        // shows "ab".
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        this.bodyLabel.addIfFits(sb.toString());
        this.bodyLabel.resetContentHeight();
        this.setHeight(this.height - this.topBarHeight - this.padding);
    }
    
    @Override
    protected final void onInit() {
        this.addStyle2(8192);
        this.bodyLabel = (ItemList)this.findCtrl(9003);
        this.titleLabel = (ItemList)this.findCtrl(9002);
        // Both labels span the panel width minus the body's left inset on both sides and the
        // scrollbar thumb: width 200, inset 10 and thumb 6 give 174.
        this.titleLabel.width = this.width - (this.bodyLabel.posX - this.posX) * 2 - Scrollbar.thumbSize;
        this.bodyLabel.width = this.width - (this.bodyLabel.posX - this.posX) * 2 - Scrollbar.thumbSize;
        this.showText(new String[] { "" }, false);
    }
    
    @Override
    protected final void onCtrlAdded(final UiComponent uiComponent) {
        if (this.bodyLabel == uiComponent) {
            final int t = this.bodyLabel.getSelectedValue();
            // Only positive selected values are sent; 0 or less sends nothing.
            if (t > 0) {
                PacketHelper.sendPacket(1086, t);
            }
        }
    }
    
    public final void showNotice(final String s) {
        // Null or empty text changes nothing. Otherwise the body text is appended without a reset,
        // and needsRefresh is set.
        if (s != null && s.length() > 0) {
            this.addStyle2(8);
            this.titleLabel.setVisible(false);
            this.bodyLabel.addStyle(256);
            this.bodyLabel.addIfFits(s);
            this.bodyLabel.resetContentHeight();
            this.needsRefresh = true;
        }
    }
    
    public final void showWarning(final String s) {
        if (s != null && s.length() > 0) {
            this.addStyle2(8);
            this.titleLabel.setVisible(false);
            this.bodyLabel.addStyle(256);
            this.bodyLabel.addIfFits(s);
            this.bodyLabel.resetContentHeight();
            this.needsRefresh = true;
        }
    }
    
    public final void visibleTop() {
        // Grows the panel by two top bars and two paddings, moves it up by one top bar, and puts
        // the body 5 pixels below that bar.
        this.setHeight(this.height + this.topBarHeight * 2 + this.padding * 2);
        this.posY -= this.topBarHeight;
        this.bodyLabel.posY = (short)(this.posY + this.topBarHeight + 5);
    }
    
    public final void showMessage(final String s) {
        this.titleLabel.setVisible(false);
        // The title stays hidden, so the later visibleBottom call only resizes the body to its
        // content and leaves it at the title's y.
        this.bodyLabel.posY = (short)this.titleLabel.posY;
        this.bodyLabel.addStyle(262668);
        this.bodyLabel.reset();
        this.bodyLabel.addIfFits(s);
        this.visibleBottom();
    }
}
