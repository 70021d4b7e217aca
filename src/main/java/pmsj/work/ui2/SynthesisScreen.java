/*
 * Lets the player combine several copies of a bag item into products, with a chosen base and
 * number of products. Reply 70 loads the item codes, names, owned amount, top base and one success
 * rate per base. Reply 71 updates the owned amount, and both replies re-clamp the count. The arrow
 * buttons, the left and right keys and typing in the count field all change itemSize or
 * craftCount. After each change the code reruns the same chain: maxCount is recomputed, the arrows
 * are redrawn, then the summary text. Confirming checks the count against maxCount, then sends
 * request 1009 with subtype 71, the item code, the base as a byte and the count as a short.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import app.net.PacketWriter;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class SynthesisScreen extends CtrlContainer {
    private UiLabel showRealWid;
    private UiLabel raiseHei;
    private UiLabel showRealHei;
    private TextField raiseWid;
    private StringBuffer selectHeight;
    private ItemList rateList;
    private ItemList originPixel;
    private ItemList itemLab;
    /**
     * Top base, sent as a byte in reply 70; itemSize never rises above it.
     */
    private int maxBase;
    /**
     * Products the owned amount allows at the current base, computed as ownedCount / itemSize.
     */
    private int maxCount;
    /**
     * Success rates in hundredths of a percent, one per base; the rate for base b is at index b -
     * 2.
     */
    private int[] view_height;
    private final int VIEW_FIRST_ID = 357001;
    private final int VIEW_SECOND_ID = 357002;
    private final int NAME_LABEL_ID = 357003;
    private final int ITEM_LABEL_ID = 357004;
    private final int RATE_LABEL_ID = 357005;
    private final int CRAFT_BUTTON_ID = 357006;
    private final int CHANCE_TITLE_ID = 357007;
    private final int BASE_TITLE_ID = 357008;
    private final int COUNT_TITLE_ID = 357009;
    private final int CHANCE_LABEL_ID = 357010;
    private final int DEC_MULT_BUTTON_ID = 357011;
    private final int INC_MULT_BUTTON_ID = 357012;
    private final int DEC_COUNT_BUTTON_ID = 357013;
    private final int INC_COUNT_BUTTON_ID = 357014;
    private final int MULT_FIELD_ID = 357015;
    private final int COUNT_FIELD_ID = 357016;
    private final int CONFIRM_ID = 357020;
    private final int SUMMARY_ID = 357021;
    private Sprite timeStyle;
    private Sprite buffStyle;
    private Sprite showRealHei_debugRect;
    private final byte KIND_1;
    private final byte KIND_2;
    private final byte KIND_3;
    private final byte KIND_4;
    private final byte KIND_5;
    private final byte KIND_6;
    private final byte KIND_7;
    private final byte KIND_8;
    private String rawLabelY;
    /**
     * Item code of the source item from reply 70; 0 means nothing is loaded, and the view, summary
     * and confirm paths all skip their work then.
     */
    private int viewFirst;
    private int viewSecond;
    /**
     * Current base, the number of source items used per product; kept between 2 and maxBase.
     */
    private int itemSize;
    /**
     * Products to craft; the count field shows it and is rewritten after each change.
     */
    private int craftCount;
    private short ownedCount;
    private final byte MIN_MULTIPLIER;
    private final byte MAX_FIELD_LENGTH;
    private final byte STEP;
    private final byte SMALL_STEP;

    public SynthesisScreen() {
        this.timeStyle = new Sprite(250000);
        this.buffStyle = new Sprite(762835, 1);
        this.showRealHei_debugRect = new Sprite(762835, 1);
        this.KIND_1 = 1;
        this.KIND_2 = 2;
        this.KIND_3 = 3;
        this.KIND_4 = 4;
        this.KIND_5 = 5;
        this.KIND_6 = 6;
        this.KIND_7 = 7;
        this.KIND_8 = 8;
        this.rawLabelY = "";
        this.viewFirst = 0;
        this.viewSecond = 0;
        this.itemSize = 2;
        this.craftCount = 1;
        this.ownedCount = 0;
        this.MIN_MULTIPLIER = 2;
        this.MAX_FIELD_LENGTH = 10;
        this.STEP = 10;
        this.SMALL_STEP = 5;
    }

    /**
     * Returns the first bag item whose slotY equals the code, or null for no match or an empty
     * bag; item is cleared after each miss so the loop cannot return the last item it checked.
     */
    private static Item findItemByCode(int code) {
        Vector vector = ItemBook.getBag();
        Item item = null;
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            item = (Item) vector.elementAt(i);
            if (item.slotY == code) {
                break;
            }
            item = null;
        }
        return item;
    }

    // Recomputes how many products the owned amount allows and clamps the count field to it.
    private void scrollDownBy(int total) {
        // With 23 owned and a base of 5, maxCount is 4; when it is 0 or less, the count is still
        // clamped to 1 so the field never shows 0 from here.
        this.maxCount = total / this.itemSize;
        // The field must already hold digits, as parseInt reads it directly.
        this.craftCount = Math.min(Integer.parseInt(this.raiseWid.getText()), this.maxCount <= 0 ? 1 : this.maxCount);
        this.raiseWid.setText(String.valueOf(this.craftCount));
    }

    private void decreaseBase() {
        // Pre-decrement, then raise back to 2, so a press at base 2 leaves it at 2.
        if (--this.itemSize < 2) {
            this.itemSize = 2;
        }
        // The label refresh must run first: it reruns scrollDownBy, so the arrow states and the
        // summary below see the new maxCount.
        refreshMultiplierLabel();
        scrollBarHeight();
        refreshSummary();
    }

    private void visibleBottom() {
        ++this.itemSize;
        // Capped at maxBase, so a press at the top base changes nothing but still redraws.
        if (this.itemSize > this.maxBase) {
            this.itemSize = this.maxBase;
        }
        refreshMultiplierLabel();
        scrollBarHeight();
        refreshSummary();
    }

    private void topFocusCtrl() {
        // Steps down to the previous multiple of 10: 37 becomes 30, 30 becomes 20, and 5 becomes 0
        // and is then raised to 1.
        if (this.craftCount % 10 != 0)
            this.craftCount = this.craftCount / 10 * 10;
        else this.craftCount = this.craftCount - 10;
        this.craftCount = Math.max(this.craftCount, 1);
        this.raiseWid.setText(String.valueOf(this.craftCount));
        scrollBarHeight();
        refreshSummary();
    }

    private void prepareScroll() {
        // Steps up to the next multiple of 10: 37 becomes 40, 40 becomes 50; with maxCount 45 the
        // result is capped at 45.
        if (this.craftCount % 10 != 0)
            this.craftCount = (this.craftCount + 10) / 10 * 10;
        else this.craftCount = this.craftCount + 10;
        this.craftCount = Math.min(this.craftCount, this.maxCount);
        this.raiseWid.setText(String.valueOf(this.craftCount));
        scrollBarHeight();
        refreshSummary();
    }

    // Greys out the arrow buttons that have reached their limit.
    private void scrollBarHeight() {
        // Each arrow is marked when its value sits at a limit and reset otherwise, so the state
        // follows every change to itemSize, craftCount or maxCount.
        if (this.itemSize == this.maxBase)
             ((UiLabel) this.findCtrl(357012)).setCenterIcon(this.showRealHei_debugRect, (byte) 2);
        else ((UiLabel) this.findCtrl(357012)).reset();
        if (this.itemSize <= 2)
             ((UiLabel) this.findCtrl(357011)).setCenterIcon(this.showRealHei_debugRect, (byte) 0);
        else ((UiLabel) this.findCtrl(357011)).reset();
        if (this.craftCount <= 1)
             ((UiLabel) this.findCtrl(357013)).setCenterIcon(this.buffStyle, (byte) 0);
        else ((UiLabel) this.findCtrl(357013)).reset();
        if (this.craftCount >= this.maxCount)
             ((UiLabel) this.findCtrl(357014)).setCenterIcon(this.buffStyle, (byte) 2);
        else ((UiLabel) this.findCtrl(357014)).reset();
    }

    // Rates are stored in hundredths of a percent.
    private String formatSuccessRate() {
        String text;
        if (this.view_height == null) {
            text = "0%";
        } else {
            // itemSize - 2 maps base 2 to index 0; the array has maxBase - 1 slots, so any base
            // from 2 to maxBase has a rate.
            int rate = this.view_height[this.itemSize - 2];
            if (rate >= 10000) {
                text = "*3100%";
            } else {
                StringBuffer buffer = new StringBuffer();
                // Values from 100 print as whole and two-digit fraction: 6005 gives 60.05%, while
                // 1234 gives *212.34%, the *2 marker going only on rates below 60 percent.
                if (rate >= 100) {
                    if (rate / 100 < 60) buffer.append("*2");
                    buffer.append(rate / 100);
                    buffer.append('.');
                    int fraction = rate % 100;
                    // The fraction is padded so 1205 reads 12.05 and not 12.5.
                    if (fraction < 10) {
                        buffer.append('0');
                        buffer.append(fraction);
                    } else buffer.append(fraction);
                } else if (rate >= 10) {
                    buffer.append('0');
                    buffer.append('.');
                    buffer.append(rate);
                } else if (rate >= 0) {
                    buffer.append('0');
                    buffer.append('.');
                    buffer.append('0');
                    buffer.append(rate);
                }
                text = buffer.append('%').toString();
            }
        }
        return text;
    }

    private void refreshMultiplierLabel() {
        // Bases below 10 use a frame of one sprite equal to the base; 10 and above use a separate
        // sprite.
        if (this.itemSize < 10)
             this.showRealHei.addSprite(new Sprite(6161415, this.itemSize));
        else this.showRealHei.addSprite(new Sprite(6190000));
        this.rateList.setText(formatSuccessRate());
        // Passing ownedCount recomputes maxCount for the new base and clamps the count to it.
        this.scrollDownBy(this.ownedCount);
    }

    private void refreshSummary() {
        // Does nothing until reply 70 has set viewFirst; the buffer is reused and cleared each
        // time.
        if (this.viewFirst != 0) {
            if (this.selectHeight == null) this.selectHeight = new StringBuffer();
            this.originPixel.reset();
            this.selectHeight.setLength(0);
            // The text interleaves *9 and *3 markers with the base, a fixed 1, the rate, the count
            // and the items used.
            this.selectHeight.append("*9以");
            this.selectHeight.append("*3");
            this.selectHeight.append(this.itemSize);
            this.selectHeight.append("*9个原品为基数合成");
            this.selectHeight.append("*3");
            this.selectHeight.append(1);
            this.selectHeight.append("*9个成品时，成功率为");
            this.selectHeight.append("*3");
            this.selectHeight.append(this.formatSuccessRate());
            this.selectHeight.append("*9。当前合成成品数量为");
            this.selectHeight.append("*3");
            this.selectHeight.append(this.raiseWid.getText());
            this.selectHeight.append("*9个，需要消耗");
            this.selectHeight.append("*3");
            // Items used are the count times the base: 4 products at base 5 use 20 items.
            this.selectHeight.append(Integer.parseInt(this.raiseWid.getText()) * this.itemSize);
            this.selectHeight.append("*9个原品(不管是否成功)");
            this.originPixel.addTextRow(this.selectHeight.toString());
        }
    }

    @Override
    public final void onPacket(PacketHelper output) {
        // The short at 0 selects the reply; 70 loads the whole screen, 71 only updates the owned
        // amount.
        switch (output.getShortAt(0)) {
            case 70: {
                // Fields used: 1 source code, 2 name, 3 source sprite, 4 owned amount, 5 product
                // code, 6 product label, 7 product sprite, 8 top base, then one rate per base from
                // field 9.
                this.viewFirst = output.getIntAt(1);
                this.viewSecond = output.getIntAt(5);
                this.ownedCount = output.getShortAt(4);
                Item sourceItem = findItemByCode(this.viewFirst);
                // If the source item is no longer in the bag, the screen closes before any control
                // is filled.
                if (sourceItem == null) {
                    this.closeCurrent();
                    break;
                }
                this.showRealWid.addSprite(CommonUtil.decodeSprite(output.getShortAt(3)));
                this.rawLabelY = output.getStringAt(2);
                itemLab.addTextRow(this.rawLabelY);
                StringBuffer countText = new StringBuffer().append("*9").append("( ").append("*3").append('×').append(this.ownedCount).append("*9").append(" )");
                itemLab.addTextRow(countText.toString());
                this.raiseHei.addSprite(CommonUtil.decodeSprite(output.getShortAt(7)));
                this.findCtrl(357004).setText(output.getStringAt(6));
                this.findCtrl(357006).setText("合成");
                this.findCtrl(357020).setText("合成");
                this.findCtrl(357008).setText("*9合成基数:");
                this.maxBase = output.getByteAt(8);
                // The base starts at its top value, so the first rate shown is the last one in the
                // list.
                this.itemSize = this.maxBase;
                // Both sides compare the same value here, so the plain number sprite is used
                // whenever the top base is not 10.
                if (this.maxBase != 10 && this.itemSize != 10)
                     this.showRealHei.addSprite(new Sprite(6161415, this.itemSize));
                else this.showRealHei.addSprite(new Sprite(6190000));
                findCtrl(357009).setText("*9合成数量:");
                // craftCount is not reset here; it keeps its current value, 1 on a fresh screen.
                this.raiseWid.setText(String.valueOf(this.craftCount));
                // Uses maxBase since itemSize equals it here: 23 owned with a top base of 5 gives
                // 4.
                this.maxCount = this.ownedCount / this.maxBase;
                // One success rate per base count from 2 up to maxBase, starting at field 9.
                this.view_height = new int[this.maxBase - 1];
                byte index = 0;
                for (int field = 9; index < this.view_height.length; ++field) {
                    this.view_height[index] = output.getIntAt(field);
                    index++;
                }
                // The rate text, arrow states and summary are set last because they read maxBase,
                // maxCount and view_height from above.
                this.findCtrl(357007).setText("*9成功概率:");
                this.rateList.setText(formatSuccessRate());
                this.scrollBarHeight();
                this.refreshSummary();
            }
            break;
            case 71: {
                Item sourceItem = findItemByCode(this.viewFirst);
                // Closes when the source item is gone or fewer than 2 remain, since the smallest
                // base needs 2.
                if (sourceItem == null || output.getShortAt(1) < 2) {
                    this.closeCurrent();
                    break;
                }
                // The name row is rebuilt from the name saved from reply 70, because reply 71 does
                // not resend it.
                this.itemLab.reset();
                this.itemLab.addTextRow(this.rawLabelY);
                this.ownedCount = output.getShortAt(1);
                StringBuffer countText = new StringBuffer("*9").append("( ").append("*3").append('×').append(this.ownedCount).append("*9").append(" )");
                this.itemLab.addTextRow(countText.toString());
                // The new owned amount can lower maxCount, so the count is clamped before the
                // arrows and summary are redrawn.
                this.scrollDownBy(this.ownedCount);
                this.scrollBarHeight();
                this.refreshSummary();
            }
        }
    }

    @Override
    protected final void onContentChanged() {
        // Clamps typed input to 1 through maxCount: an empty field or 0 gives 1, and 99 with
        // maxCount 4 gives 4.
        if (this.raiseWid.getText().length() == 0) {
            this.craftCount = 1;
        } else {
            int value = Integer.parseInt(this.raiseWid.getText());
            if (value <= 0) {
                this.craftCount = 1;
            } else if (value > this.maxCount) {
                this.craftCount = this.maxCount;
            } else {
                this.craftCount = value;
            }
        }
        // The clamped value is written back so the field and craftCount agree before the summary
        // reads the field.
        this.raiseWid.setText(String.valueOf(this.craftCount));
        this.refreshSummary();
    }

    @Override
    protected final void onEvent(UiComponent component) {
        switch (component.groupId) {
            // The two item cells open a tip panel with a single choice; onMenuSelect handles that
            // choice by focus id.
            case 357001:
                if (this.viewFirst != 0)
                    UiManager.getInstance().showTipPanelDefault(new String[]{
                            "查看"}, this);
            break;
            case 357002:
                if (this.viewSecond != 0)
                    UiManager.getInstance().showTipPanelDefault(new String[]{
                            "查看"}, this);
            break;
            case 357011:
                this.decreaseBase();
            break;
            case 357012:
                this.visibleBottom();
            break;
            case 357013:
                this.topFocusCtrl();
            break;
            case 357014:
                this.prepareScroll();
            break;
            case 357020:
                // The typed text is checked again here, in the order: nothing craftable, above
                // maxCount, not positive; only a count from 1 to maxCount is sent.
                if (this.viewFirst != 0) {
                    if (this.maxCount == 0) {
                        UiManager.getInstance().createTextPanel("物品不满足合成条件");
                        this.craftCount = 1;
                        this.raiseWid.setText(String.valueOf(this.craftCount));
                    } else if (Integer.parseInt(this.raiseWid.getText()) > this.maxCount) {
                        UiManager.getInstance().createTextPanel(
                                "*2已超出最大合成个数，请重新输入");
                        this.craftCount = this.maxCount;
                        this.raiseWid.setText(String.valueOf(this.craftCount));
                    } else if (Integer.parseInt(this.raiseWid.getText()) <= 0) {
                        this.craftCount = 1;
                        this.raiseWid.setText(String.valueOf(this.craftCount));
                    } else {
                        int itemId = this.viewFirst;
                        // The base is sent as a byte and the count as a short, after the subtype
                        // short and the item code.
                        byte base = (byte) this.itemSize;
                        short count = (short) this.craftCount;
                        PacketWriter writer = new PacketWriter();
                        writer.startPacket(1009);
                        writer.writeShortValue(71);
                        writer.writeIntValue(itemId);
                        writer.writeByteValue(base);
                        writer.writeShortValue(count);
                        ServerPacketHandler.connection.send(writer.toBytes());
                    }
                }
            default:
        }
    }

    @Override
    public final boolean onMenuSelect(String choiceTitle) {
        switch (getFocusId()) {
            // Each cell requests details with request 1032, subtype 2, for its own item code; the
            // method returns true in all cases.
            case 357001:
                if (choiceTitle.equals("查看"))
                    if (this.viewFirst != 0) {
                        PacketHelper.sendPacket(1032, (byte) 2, this.viewFirst);
                    }
            break;
            case 357002:
                if (this.viewSecond != 0) {
                    PacketHelper.sendPacket(1032, (byte) 2, this.viewSecond);
                }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle("物品合成");
        this.itemLab = (ItemList) this.findCtrl(357003);
        this.itemLab.addStyle(8388608);
        this.findCtrl(357004).addStyle(8388608);
        this.showRealWid = (UiLabel) this.findCtrl(357001);
        this.showRealWid.setBackground(this.timeStyle);
        this.raiseHei = (UiLabel) this.findCtrl(357002);
        this.raiseHei.setBackground(this.timeStyle);
        this.findCtrl(357005).addStyle(2);
        // Decrease/increase arrow pairs for the base and the count.
        for (byte pair = 0; pair < 2; ++pair) {
            UiLabel button = (UiLabel) this.findCtrl(357011 + pair * 2);
            button.setIcon(new Sprite(762835, 0), (byte) 0);
            button.addStyle(524288);
            button = (UiLabel) this.findCtrl(357012 + pair * 2);
            button.setIcon(new Sprite(762835, 0), (byte) 2);
            button.addStyle(524288);
        }
        this.showRealHei = (UiLabel) this.findCtrl(357015);
        this.showRealHei.addStyle(2048);
        this.raiseWid = (TextField) this.findCtrl(357016);
        // Three digits limit the count typed by hand to 999.
        this.raiseWid.setMaxLength(3);
        this.rateList = (ItemList) this.findCtrl(357010);
        this.originPixel = (ItemList) this.findCtrl(357021);
        this.originPixel.addStyle(2);
        this.originPixel.initTimers();
        // Focus starts on the base row, so left and right keys change the base first.
        this.setFocusById(357015);
    }

    @Override
    protected final void paintChildren(Graphics graphics, int offsetX, int offsetY) {
        UiComponent incButton = this.findCtrl(357012);
        // The box spans from 5 left of the base title to 5 right of the increase arrow, and is the
        // arrow's height plus 5 on each side.
        int left = this.findCtrl(357008).posX - 5;
        int top = incButton.posY - 5;
        int boxHeight = incButton.height + 5 + 5;
        int right = incButton.getRightBound() + 5;
        // Frame around the focused base or count row.
        if (this.getFocusId() == 357015)
             CommonUtil.drawBevelBox(graphics, left, top, right, boxHeight,
                    GameConstants.colorButton, 0xFFFFFF, 0xFFFFFF);
        else if (this.getFocusId() == 357016)
             CommonUtil.drawBevelBox(graphics, left, this.findCtrl(357016).posY - 5, right, boxHeight, GameConstants.colorButton, 0xFFFFFF, 0xFFFFFF);
        // The box is drawn first so the children paint over it.
        super.paintChildren(graphics, offsetX, offsetY);
    }

    @Override
    protected final boolean onPreKey(int key) {
        int focusId = this.getFocusId();
        // The key at index 2 of keyCodes steps down and index 3 steps up; true is returned only
        // when the base or count row has focus, and any other key or focus is passed on.
        if (GameConstants.keyCodes[2] == key) {
            if (focusId == 357015) {
                this.decreaseBase();
                return true;
            }
            if (focusId == 357016) {
                this.topFocusCtrl();
                return true;
            }
        } else if (GameConstants.keyCodes[3] == key) {
            if (focusId == 357015) {
                this.visibleBottom();
                return true;
            }
            if (focusId == 357016) {
                this.prepareScroll();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setScrollIndex(int index) {
        super.setScrollIndex(index);
    }
}
