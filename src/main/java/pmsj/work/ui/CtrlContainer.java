/*
 * Holds a panel of child UI controls, loading their layout from a binary ".ui" resource, routing
 * key and pointer input to them, moving focus between them by screen position, scrolling them
 * vertically and painting the panel's frame, bars, soft keys, popups and tips. loadPage reads the
 * resource and parseControls builds the children; addChildCtrl records every control in
 * ctrlRegistry by id and keeps the visible ones in childCtrls, which sets paint and hit-test
 * order. Keys go from onAction or onKeyRelease through handleKeyEvent to the action map, the
 * focused control, spatial navigation and then scrolling. Scrolling shares scrollOffset and the
 * reference positions that prepareScroll captures once; recalcFocusRange and applyScrollOffset
 * reset them. Most protected and public no-op methods are hooks for subclasses.
 */
package pmsj.work.ui;

import game.pathfinding.Canvas2D;
import app.map.TileCache;
import app.map.TiledSprite;
import app.net.CommonUtil;
import app.net.DataReader;
import app.net.TextCache;
import game.work.main.GameController;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Actor;
import game.work.skill.Item;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.tables.MessageListener;
import pmsj.work.tables.ResourceLoader;
import pmsj.work.tables.Sprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Of the MessageListener callbacks, readData, onError and onErrorCode do nothing here; onNotice
 * validates text typed for the focused control before storing it.
 */
public class CtrlContainer extends UiComponent implements MessageListener {
    // pixel width of the "return" label
    public static final byte RETURN_KEY_CODE;
    /**
     * Created lazily by drawSoftKeys and used only when soft keys are not enabled, i.e. the
     * image-button mode.
     */
    Sprite leftSoftKeyImage;
    Sprite rightSoftKeyImage;
    /**
     * When non-null it is painted centred in place of the frame, and contentTop and contentBottom
     * then apply no bar insets.
     */
    protected Sprite bgImage;
    /**
     * Set by setScrollIndex and returned by getStyle; nothing else in this class reads it.
     */
    protected int menuCount;
    /**
     * Built by addFocusCtrl; topFocusCtrl takes its last visible entry and relayoutItems stacks
     * its visible entries vertically.
     */
    Vector focusStack;
    /**
     * Last result of createSubContainer, kept even when that result is null. While it is set,
     * processSoftKey forwards scroll keys to it and onPointer refuses pointer hits on container
     * children of this panel.
     */
    private CtrlContainer openSubMenu;
    /**
     * These three tile ids feed the tiled frame drawn for style2 bits 8 plus 1024; paint fills any
     * that are still zero with defaults, and bgImageId2 also sizes scrollBarHeight.
     */
    private int bgImageId;
    private int bgImageId2;
    private int bgImageId3;
    /**
     * Horizontal inset for the mirrored scrollBarImage pair in paint; setDragOffset keeps it
     * within -10 to width - 10.
     */
    private int dragOffset;
    /**
     * Captured once by prepareScroll as the posY of topFocusCtrl; scrollDownBy adds that control's
     * height to it to test whether the content ever overflowed.
     */
    private int focusTopY;
    /**
     * Captured by prepareScroll as bottomCtrl's posY, raised to at least contentTop; scrollUpBy
     * measures how far bottomCtrl has been pushed above it.
     */
    private int focusBottomY;
    private String caption;
    private String hintText;
    /**
     * Label drawn over the children in paint and shifted along when the panel is centred, since it
     * is not in ctrlRegistry.
     */
    private UiLabel inputPopup;
    private UiLabel extraPopup;
    private Sprite softKeyFontDisabled;
    private Sprite softKeyFont;
    /**
     * When non-null and not the literal "", drawSoftKeys shows this text on the left text button
     * instead of the fixed default.
     */
    private String leftSoftKeyText;
    private String rightSoftKeyText;
    private UiLabel leftSoftKeyCtrl;
    private UiLabel rightSoftKeyCtrl;
    /**
     * Tip list placed by showTipAt; paint draws it only after 500 ms have passed since
     * toastStartTime.
     */
    private ItemList toast;
    private long toastStartTime;
    /**
     * A second style bitmask kept apart from the UiComponent style bits read by hasStyle; it
     * drives the background, insets, clipping and bar drawing, and layoutBottomBar toggles bit 2
     * in it.
     */
    private int styleFlags2;
    /**
     * Action index to control map filled by loadControls and bindKey and searched by
     * dispatchKeyAction, including from a parent container.
     */
    private TextCache ctrlMap;
    /**
     * Child with the largest bottom bound (parseControls counts visible ones only); it marks the
     * lower end of the content when focusStack is empty.
     */
    private UiComponent topCtrl;
    /**
     * Child with the smallest posY, i.e. the upper end of the content; scrollUpBy and
     * drawScrollbar read its current position.
     */
    private UiComponent bottomCtrl;
    /**
     * Zero means prepareScroll must capture the reference positions again; recalcFocusRange and
     * applyScrollOffset reset it to zero.
     */
    private int scrollInitFlag;
    /**
     * Requested page id, kept when loadPage had to remap the id; with pageLoaded set,
     * parseControls passes this id to readFrom instead of the one stored in the data.
     */
    private int pendingPageId;
    /**
     * Net pixels the content has been moved up by scrolling: scrollDownBy adds, scrollUpBy
     * subtracts, and applyScrollOffset moves everything back by this amount.
     */
    private int scrollOffset;
    protected CtrlContainer parentContainer;
    /**
     * Assigned here by dispatchEvent, focusFirst and parseControls, and by a parent container
     * directly on a sub-container in dispatchEvent case 0.
     */
    public UiComponent focusCtrl;
    /**
     * Set by createSubContainer; moveY then leaves the container's own position alone, and
     * dispatchEvent tracks focus of its controls on it rather than on the receiving panel.
     */
    public boolean isSubContainer;
    /**
     * Visible children in paint order: paintChildren draws from the start, while hit tests walk
     * from the end so the control drawn last is tried first.
     */
    private Vector childCtrls;
    private TiledSprite frameImage;
    /**
     * Only assigned by setTouchY, which accepts values strictly inside the panel's vertical span.
     */
    private int touchY;
    private boolean pageLoaded;
    /**
     * Chooses between text buttons (true) and image buttons (false) in drawSoftKeys;
     * enableSoftKeys sets it and nothing here clears it.
     */
    private boolean softKeysEnabled;
    /**
     * Passed to TileCache.createSolidImage for the style2 bit 64 background.
     */
    private int styleIndex2;
    /**
     * Added to the input popup's Y offset from the bottom bar; it starts at -1.
     */
    private int styleIndex;
    protected GameController gameController;
    protected GameCore core;
    /**
     * MeasuredText runs built by setTitle when the title contains '*'; paint draws them after
     * caption.
     */
    private Vector textLines;
    TiledSprite titleBarImage;
    TiledSprite titleBarImageTop;
    TiledSprite scrollBarImage;
    TiledSprite barBgImage;
    TiledSprite barImage;
    TiledSprite barImageId;
    /**
     * 36 by default; it sizes the lower bar strip, and contentTop also uses it as the upper inset
     * of the plain frame.
     */
    public int bottomBarHeight;
    /**
     * A value of -1 suppresses the top bar in paint; setTopBarHeight changes it.
     */
    public int topBarHeight;
    protected final byte padding;
    private boolean dirtyFlag;
    /**
     * Id to control map holding every added control, visible or hidden; focusFirst, moveX and
     * moveY iterate it through open and nextKey.
     */
    private KeyValueCursor ctrlRegistry;
    /**
     * Default soft key labels; drawSoftKeys only draws a side whose label is non-empty.
     */
    private String leftSoftKeyLabel;
    private String rightSoftKeyLabel;
    private Scrollbar scrollBar;

    /**
     * Starts at zero size; the frame, bar and ornament tiles are fetched once here from TileCache
     * by id, and the default soft key labels match the fallback texts drawSoftKeys shows.
     */
    public CtrlContainer() {
        super(0, 0);
        this.childCtrls = new Vector<UiComponent>(5);
        this.frameImage = TileCache.getTile(1280000);
        this.touchY = -1;
        this.pageLoaded = false;
        this.softKeysEnabled = false;
        this.styleIndex2 = 0;
        this.styleIndex = -1;
        this.gameController = GameController.getInstance();
        this.core = GameCore.getInstance();
        this.textLines = null;
        this.titleBarImage = TileCache.getTile(1290000);
        this.titleBarImageTop = TileCache.getTile(1300000);
        this.scrollBarImage = TileCache.getTile(1460000);
        this.barBgImage = TileCache.getTile(1020000);
        this.barImage = TileCache.getTile(1030000);
        this.barImageId = TileCache.getTile(1000000);
        this.bottomBarHeight = 36;
        this.topBarHeight = 36;
        this.padding = 26;
        this.dirtyFlag = false;
        this.ctrlRegistry = new KeyValueCursor();
        this.leftSoftKeyLabel = "\u64cd\u4f5c";
        this.rightSoftKeyLabel = "\u8fd4\u56de";
        this.scrollBar = new Scrollbar(this);
    }

    /**
     * onPreKey can veto the whole chain. The action-map result of dispatchKey is ignored, so a
     * mapped key still reaches the focused control; onAction on the focused control runs only when
     * onKey did not consume the key, and processSoftKey always runs last to scroll.
     */
    private void handleKeyEvent(final int n) {
        if (!this.onPreKey(n)) {
            this.dispatchKey(n);
            if (!this.onKey(n) && this.focusCtrl != null) {
                this.focusCtrl.onAction(n);
            }
            this.processSoftKey(n);
        }
    }

    /**
     * Moves the content up by at most n pixels and returns whether anything moved. Example:
     * contentBottom 300 and topFocusCtrl bottom bound 350 give a limit of 60 (including 10 extra
     * pixels); n = 20 moves everything up 20, raises scrollOffset to 20 and sets the scrollbar
     * offset to 10.
     */
    private boolean scrollDownBy(final int n) {
        this.prepareScroll();
        if (this.topCtrl == null) {
            return false;
        }
        final UiComponent focusCtrl;
        // topFocusCtrl is checked for null before its height is read. A non-null topCtrl alone
        // does not guarantee a result when focusStack holds only hidden controls.
        if ((focusCtrl = this.topFocusCtrl()) == null || focusCtrl.height + this.focusTopY <= this.contentBottom()) {
            return false;
        }
        if (focusCtrl == null || this.bottomCtrl == null) {
            return false;
        }
        // Remaining distance below the visible area plus a 10-pixel margin; zero or less means the
        // last control already fits.
        int n2 = focusCtrl.getBottomBound() - this.contentBottom() + 10;
        if (n2 <= 0) {
            return false;
        }
        if (n <= n2) {
            n2 = n;
        }
        this.moveY(-n2);
        this.scrollOffset += n2;
        this.scrollBar.setOffset(this.scrollOffset - 10);
        return true;
    }

    /**
     * Moves the content down by at most n pixels. Example: bottomCtrl now at Y 80 with
     * focusBottomY 120 gives n2 = -40; a step of 15 moves everything down 15 and lowers
     * scrollOffset by 15. A non-negative n2 means the top is already back in place.
     */
    private boolean scrollUpBy(final int n) {
        this.prepareScroll();
        if (this.topFocusCtrl() == null || this.bottomCtrl == null) {
            return false;
        }
        final int n2 = this.bottomCtrl.posY - this.focusBottomY;
        if (n2 >= 0) {
            return false;
        }
        int n3 = Math.abs(n2);
        if (n <= n3) {
            n3 = n;
        }
        this.moveY(n3);
        this.scrollOffset -= n3;
        this.scrollBar.setOffset(this.scrollOffset);
        return true;
    }

    /**
     * Binary layout: int page id, one skipped byte, the container's own fields through readFrom, a
     * focus byte, two skipped bytes, a control count, then per control an int id and a type byte
     * followed by that control's own data.
     */
    private void parseControls(final DataReader dataReader) {
        final int id = dataReader.readInt();
        dataReader.read();
        if (this.pageLoaded) {
            this.readFrom(this.pendingPageId, dataReader);
        }
        else {
            this.readFrom(id, dataReader);
        }
        int n = -1;
        final byte b;
        // The focus byte is relative to this container's groupId, so groupId 500 with byte 3
        // focuses control 503; byte -1 means no initial focus.
        if (-1 != (b = (byte)dataReader.read())) {
            n = b + this.groupId;
        }
        dataReader.read();
        dataReader.read();
        final byte b2 = (byte)dataReader.read();
        // The count is a signed byte, so a stored value above 127 reads as negative and creates no
        // controls.
        for (int i = 0; i < b2; ++i) {
            final int ctrlId = dataReader.readInt();
            final UiComponent uiComponent;
            // Type codes 2, 4, 7, 11 and 12 select the control class; any other code is logged and
            // adds nothing.
            switch ((byte)dataReader.read()) {
                case 2: {
                    uiComponent = new UiLabel(ctrlId, dataReader);
                    break;
                }
                case 4: {
                    uiComponent = new ListBox(ctrlId, dataReader);
                    break;
                }
                case 7: {
                    uiComponent = new TextField(ctrlId, dataReader);
                    break;
                }
                case 11: {
                    uiComponent = new ItemList(ctrlId, dataReader);
                    break;
                }
                case 12: {
                    uiComponent = new GridWidget(ctrlId, dataReader);
                    break;
                }
                default: {
                    System.out.println("error ctrlType in ctrl" + ctrlId);
                    uiComponent = null;
                    break;
                }
            }
            if (uiComponent != null) {
                this.addChildCtrl(uiComponent);
                // Only visible controls can become topCtrl, while bottomCtrl is chosen among all
                // parsed controls.
                if ((this.topCtrl == null || uiComponent.getBottomBound() > this.topCtrl.getBottomBound()) && uiComponent.isVisible()) {
                    this.topCtrl = uiComponent;
                }
                if (this.bottomCtrl == null || uiComponent.posY < this.bottomCtrl.posY) {
                    this.bottomCtrl = uiComponent;
                }
            }
        }
        if (-1 != n) {
            final UiComponent ctrl;
            if ((ctrl = this.findCtrl(n)) != null) {
                (this.focusCtrl = ctrl).markFocused();
            }
        }
        // onInit runs before the fallback, so a subclass may set focusCtrl itself. The first
        // eligible control is used only if nothing was focused.
        this.onInit();
        if (this.focusCtrl == null) {
            this.focusFirst();
        }
    }

    /**
     * Moves focus from uiComponent to the nearest active child in the key's direction and returns
     * whether focus moved; key 0 never moves it. keyCodes[2] searches controls wholly to the left,
     * [3] to the right, [4] above and [5] below.
     */
    private boolean navigateFocus(final int n, final UiComponent uiComponent) {
        boolean b;
        if (0 == n) {
            b = false;
        }
        else {
            // A missing or hidden current control makes any key fall back to focusFirst; the
            // warning is printed only for the four direction keys.
            if (uiComponent == null || !uiComponent.isVisible()) {
                if (GameConstants.keyCodes[2] == n || GameConstants.keyCodes[3] == n || GameConstants.keyCodes[4] == n || GameConstants.keyCodes[5] == n) {
                    System.out.print("Warning: Wnd " + this.groupId + " reset Focus");
                }
                return this.focusFirst();
            }
            UiComponent ctrl = null;
            if (GameConstants.keyCodes[2] == n || GameConstants.keyCodes[3] == n) {
                // Horizontal score is gap plus twice the vertical centre offset. Example: gap 10,
                // vertical offset 6, horizontal centre offset 40 keeps the candidate (6 <= 80)
                // with score 22. Candidates whose vertical offset exceeds twice their horizontal
                // offset are dropped.
                for (int n2 = this.childCtrls.size(), n3 = 99999, i = 0; i < n2; ++i) {
                    final UiComponent uiComponent2;
                    if ((uiComponent2 = (UiComponent)this.childCtrls.elementAt(i)) != uiComponent && isActiveCtrl(uiComponent2)) {
                        int n4;
                        if (GameConstants.keyCodes[2] == n) {
                            n4 = uiComponent.getX() - uiComponent2.getRight();
                        }
                        else {
                            n4 = uiComponent2.getX() - uiComponent.getRight();
                        }
                        if (n4 >= 0) {
                            final int n5 = Math.abs(uiComponent2.getCenterYValue() - uiComponent.getCenterYValue());
                            if (n5 > Math.abs(uiComponent2.getCenterXValue() - uiComponent.getCenterXValue()) * 2) {
                                continue;
                            }
                            final int n6 = n4 + n5 * 2;
                            if (n6 >= n3) {
                                continue;
                            }
                            n3 = n6;
                            ctrl = uiComponent2;
                        }
                    }
                }
            }
            else if (GameConstants.keyCodes[4] == n || GameConstants.keyCodes[5] == n) {
                // Vertical score weights the gap five times against the horizontal centre offset,
                // with no direction filter: gap 4 and offset 30 score 50. Ties keep the earlier
                // child because only a strictly lower score wins.
                for (int n7 = this.childCtrls.size(), n8 = 99999, j = 0; j < n7; ++j) {
                    final UiComponent uiComponent3;
                    if ((uiComponent3 = (UiComponent)this.childCtrls.elementAt(j)) != uiComponent && isActiveCtrl(uiComponent3)) {
                        int n9;
                        if (GameConstants.keyCodes[4] == n) {
                            n9 = uiComponent.getY() - uiComponent3.getBottom();
                        }
                        else {
                            n9 = uiComponent3.getY() - uiComponent.getBottom();
                        }
                        if (n9 >= 0) {
                            final int n10 = Math.abs(uiComponent3.getCenterXValue() - uiComponent.getCenterXValue());
                            final int n11 = n9 * 5 + n10;
                            if (n11 >= n8) {
                                continue;
                            }
                            n8 = n11;
                            ctrl = uiComponent3;
                        }
                    }
                }
            }
            if (ctrl != null) {
                // When the winner is a container, the search continues inside it, measured from
                // the control outside it; if nothing inside qualifies, focus stays where it was.
                if (1 == ctrl.getKind()) {
                    b = ((CtrlContainer)ctrl).navigateFocus(n, uiComponent);
                }
                else {
                    b = true;
                }
                if (b) {
                    ctrl.setFocused(true);
                }
            }
            else {
                b = false;
            }
        }
        return b;
    }

    // splits text at "*<digit>" markers, the digit selecting the colour of the following run
    private void parseTextLines(final String s) {
        // Example: "ab*1cd" gives "ab" in colour 0 and "cd" in colour 1. A '*' followed by a
        // non-digit, or at the end, stays in the text. The colour is stored through setAlign and
        // read back by paint with getAlign, and textLines must already exist.
        if (s != null) {
            final int length;
            if ((length = s.length()) != 0) {
                int n = 0;
                byte b = 0;
                for (int i = 0; i < length; ++i) {
                    if ('*' == s.charAt(i) && i + 1 < length) {
                        final char char1;
                        if (Character.isDigit(char1 = s.charAt(i + 1))) {
                            if (n < i) {
                                final MeasuredText measuredText;
                                (measuredText = new MeasuredText(s.substring(n, i))).setAlign(GameConstants.colorOf(b));
                                this.textLines.addElement(measuredText);
                            }
                            // Skips both marker characters so the next run starts after the digit.
                            n = i + 2;
                            b = Byte.parseByte(String.valueOf(char1));
                            ++i;
                        }
                    }
                }
                if (n < length) {
                    final MeasuredText measuredText2;
                    (measuredText2 = new MeasuredText(s.substring(n, length))).setAlign(GameConstants.colorOf(b));
                    this.textLines.addElement(measuredText2);
                }
            }
        }
    }

    /**
     * Eligible focus target: visible, focusable, carrying style bit 262144 and not style bit
     * 524288; focusFirst applies the same test.
     */
    private static boolean isActiveCtrl(final UiComponent uiComponent) {
        return uiComponent.isVisible() && uiComponent.isFocusable() && uiComponent.hasStyle(262144) && !uiComponent.hasStyle(524288);
    }

    /**
     * With no bgImage, style2 8 plus 1024 insets the top by scrollBarHeight, and a frame with none
     * of style2 bits 1, 8, 16, 32 insets it by bottomBarHeight.
     */
    private int contentTop() {
        int n = this.posY;
        if (this.bgImage == null) {
            if (this.hasStyle2(8) && this.hasStyle2(1024)) {
                n += this.scrollBarHeight();
            }
            else if (!this.hasStyle2(1) && !this.hasStyle2(8) && !this.hasStyle2(16) && !this.hasStyle2(32)) {
                n += this.bottomBarHeight;
            }
        }
        return n;
    }

    /**
     * With no bgImage, style2 1, 2 or 64 trims 3 pixels, style2 8 or 8192 trims scrollBarHeight
     * only when 8 and 1024 are both set, and every other frame trims 36.
     */
    private int contentBottom() {
        int n = this.getBottomBound();
        if (this.bgImage == null) {
            if (this.hasStyle2(1) || this.hasStyle2(2) || this.hasStyle2(64)) {
                n -= 3;
            }
            else if (this.hasStyle2(8) || this.hasStyle2(8192)) {
                if (this.hasStyle2(8) && this.hasStyle2(1024)) {
                    n -= this.scrollBarHeight();
                }
            }
            else {
                n -= 36;
            }
        }
        return n;
    }

    /**
     * With a non-empty focusStack, returns its last visible entry, or null when all are hidden;
     * with no stack it falls back to topCtrl.
     */
    private UiComponent topFocusCtrl() {
        if (this.focusStack != null && this.focusStack.size() != 0) {
            for (int i = this.focusStack.size() - 1; i >= 0; --i) {
                final UiComponent uiComponent;
                if ((uiComponent = (UiComponent)this.focusStack.elementAt(i)).isVisible()) {
                    return uiComponent;
                }
            }
            return null;
        }
        return this.topCtrl;
    }

    private void prepareScroll() {
        // topCtrl and bottomCtrl are assigned in the same loops, so a non-null topCtrl here comes
        // with a non-null bottomCtrl.
        if (this.scrollInitFlag == 0 && this.topCtrl != null && this.topFocusCtrl() != null) {
            this.focusTopY = this.topFocusCtrl().posY;
            this.focusBottomY = this.bottomCtrl.posY;
            ++this.scrollInitFlag;
            // When the top control already starts above the content area, the reference Y falls
            // back to the content top.
            if (this.focusBottomY < this.contentTop()) {
                this.focusBottomY = this.contentTop();
            }
        }
    }

    /**
     * Zero unless style2 bit 1024 is set and the tile for bgImageId2 exists.
     */
    private int scrollBarHeight() {
        final TiledSprite tile = TileCache.getTile(this.bgImageId2);
        return this.hasStyle2(1024) && tile != null ? tile.getHeight() : 0;
    }

    /**
     * Style2 value 3080 combines bits 8, 1024 and 2048, so the sub-container draws the tiled
     * frame, insets its content by scrollBarHeight and clips its children between those insets. A
     * null result from UiManager adds nothing and is returned as is.
     */
    public final CtrlContainer createSubContainer(final int subMenuId) {
        if ((this.openSubMenu = UiManager.createPanelById(subMenuId)) != null) {
            this.openSubMenu.addStyle2(3080);
            this.openSubMenu.addStyle(8192);
            this.openSubMenu.loadPage(subMenuId);
            this.openSubMenu.isSubContainer = true;
            this.addChildCtrl(this.openSubMenu);
        }
        return this.openSubMenu;
    }

    public final void setDragOffset(final int dragOffset) {
        // Example: width 200 accepts -10 to 190; any other value is ignored and the previous
        // offset stays.
        if (dragOffset >= -10 && dragOffset <= this.width - 10) {
            this.dragOffset = dragOffset;
        }
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }

    /**
     * Reading this overridden property scrolls as a side effect: isPressable and isSelectable
     * scroll up by one scrollStep, isScrollable and isEditable scroll down, and each returns
     * whether the content moved.
     */
    @Override
    public final boolean isPressable() {
        return this.scrollUpBy(GameConstants.scrollStep);
    }

    @Override
    public final boolean isScrollable() {
        return this.scrollDownBy(GameConstants.scrollStep);
    }

    @Override
    public final boolean isSelectable() {
        return this.scrollUpBy(GameConstants.scrollStep);
    }

    @Override
    public final boolean isEditable() {
        return this.scrollDownBy(GameConstants.scrollStep);
    }

    public final UiComponent getFocusedCtrl() {
        return this.focusCtrl;
    }

    /**
     * Always builds a new 80x35 label, centred horizontally on the panel and placed on the bottom
     * bar offset by styleIndex.
     */
    public final void showInputPopup() {
        (this.inputPopup = new UiLabel("", 80, 35)).addStyle(262144);
        this.inputPopup.textColor = 16316576;
        this.inputPopup.setIcon(new Sprite(1081929, 0));
        this.inputPopup.posX = (short)(this.posX + (this.width - this.inputPopup.width >> 1));
        this.inputPopup.posY = (short)(this.posY + this.height - this.bottomBarHeight + this.styleIndex);
    }

    /**
     * Reuses an existing popup and only replaces its icon and position; unlike showInputPopup it
     * does not set textColor.
     */
    public final void showInputPopupFilled() {
        if (this.inputPopup == null) {
            this.inputPopup = new UiLabel("", 80, 35);
        }
        this.inputPopup.addStyle(262144);
        this.inputPopup.setIcon(new Sprite(1081929, 0), (byte)0);
        this.inputPopup.posX = (short)(this.posX + (this.width - this.inputPopup.width >> 1));
        this.inputPopup.posY = (short)(this.posY + this.height - this.bottomBarHeight + this.styleIndex);
    }

    /**
     * Requires an earlier showInputPopup or showInputPopupFilled, because inputPopup is
     * dereferenced without a null check; setInputPopupVisible checks it instead.
     */
    public final void hideInputPopup() {
        this.inputPopup.setVisible(false);
    }

    public final void showInputPopupNow() {
        this.inputPopup.setVisible(true);
    }

    /**
     * Sized to its sprite and placed 5 pixels in from the panel's top right corner;
     * hitTestExtraPopup closes the panel when it is touched.
     */
    public final void showExtraPopup() {
        final Sprite sprite;
        final int width = (sprite = new Sprite(6230000)).getWidth();
        final int height = sprite.getHeight();
        (this.extraPopup = new UiLabel("", width, height)).addStyle(262144);
        this.extraPopup.setIcon(sprite);
        this.extraPopup.posX = (short)(this.posX + this.width - width - 5);
        this.extraPopup.posY = (short)(this.posY + 5);
    }

    public final String getLeftSoftKeyLabel() {
        return this.leftSoftKeyLabel;
    }

    public final void markDirty() {
        this.dirtyFlag = true;
    }

    public final boolean hasToast() {
        return this.toast != null && this.toast.getItemCount() > 0;
    }

    /**
     * Default page entry just runs the onTick hook.
     */
    public void onPageEnter() {
        this.onTick();
    }

    public final void clearCtrlMap() {
        if (this.ctrlMap != null) {
            this.ctrlMap.clear();
        }
    }

    public void onInputPopupShown() {
    }

    @Override
    public final void onErrorCode(final int n) {
    }

    protected void onPointerFallback(final int n, final int n2) {
    }

    /**
     * Maps action index n to the control; the map is created on first use.
     */
    public final void loadControls(final int n, final UiComponent uiComponent) {
        if (this.ctrlMap == null) {
            this.ctrlMap = new TextCache(1);
        }
        this.ctrlMap.put(n, uiComponent);
    }

    @Override
    public final void readData(final DataInputStream dataInputStream) {
    }

    @Override
    public final void onError(final String s) {
    }

    /**
     * Mode 1 requires a valid email, 2 digits only, 4 and 65536 alphanumerics after trimming;
     * other modes accept any text. Rejected text shows a timed message panel and leaves the
     * control untouched; accepted text goes only to a focused control of kind 7, and
     * onContentChanged fires only when the text differs from the old one.
     */
    @Override
    public final void onNotice(final String s, final int n) {
        boolean b = false;
        switch (n) {
            case 1: {
                if (!CommonUtil.isValidEmail(s)) {
                    b = true;
                    break;
                }
                break;
            }
            case 2: {
                if (!CommonUtil.isNumeric(s)) {
                    b = true;
                    break;
                }
                break;
            }
            case 4:
            case 65536: {
                if (!CommonUtil.isAlphanumeric(s.trim())) {
                    b = true;
                    break;
                }
                break;
            }
            default:
                break;
        }
        if (b) {
            UiManager.getInstance().createTextPanelWithLimit("\u975e\u6cd5\u5b57\u7b26,\u8bf7\u91cd\u65b0\u8f93\u5165", 2000);
        }
        else {
            if (this.focusCtrl != null && this.focusCtrl.getKind() == 7) {
                final String text = this.focusCtrl.getText();
                this.focusCtrl.setText(s);
                if (!text.equals(s)) {
                    this.onContentChanged();
                }
            }
        }
    }

    /**
     * Draws the lower bar: fills the bottom bottomBarHeight strip with frameImage, then a
     * horizontal frame along its top edge inset by barImage's height on each side.
     */
    protected void drawTitleBar(final Graphics graphics) {
        this.frameImage.drawArea(graphics, this.posX, this.posY + this.height - this.bottomBarHeight, this.width, this.bottomBarHeight);
        TileCache.drawHorizontalFrame(graphics, this.titleBarImageTop, this.titleBarImage, this.barImage.getHeight() + this.posX, this.posY + this.height - this.bottomBarHeight, this.width - this.barImage.getHeight() * 2);
    }

    /**
     * n and n2 are the pointer position, with n = -1 meaning none. A pointer within 45 pixels of
     * the left or right screen edge and at or below the bar gives that button state 1, otherwise
     * 0; the value 2 is clamped straight back to 1.
     */
    public void drawSoftKeys(final Graphics graphics, int n, final int n2) {
        if (this.leftSoftKeyCtrl == null) {
            this.leftSoftKeyCtrl = new UiLabel("", 0, 0);
        }
        // Button width is the measured label width plus 15 pixels.
        final int n3 = RETURN_KEY_CODE + 15;
        final int n4 = this.posY + this.height - this.bottomBarHeight + 2;
        final int n5 = GameScreen.screenHeight - 35;
        if (this.barImage == null) {
            this.barImage = TileCache.getTile(1030000);
        }
        final int posX = this.barImage.getHeight() + this.posX;
        final int n6 = this.posX + this.width - this.barImage.getHeight();
        final short screenWidth = GameScreen.screenWidth;
        int n7 = 0;
        if (n != -1 && n < 45 && n2 >= n4) {
            n7 = 2;
        }
        if (this.rightSoftKeyCtrl == null) {
            this.rightSoftKeyCtrl = new UiLabel("", 0, 0);
        }
        int n8 = 0;
        if (n != -1 && n >= GameScreen.screenWidth - 45 && n2 >= n4) {
            n8 = 2;
        }
        if (1 < n7) {
            n7 = 1;
        }
        if (1 < n8) {
            n8 = 1;
        }
        if (this.softKeysEnabled) {
            if (this.softKeyFont == null) {
                this.softKeyFont = new Sprite(1341028, 0);
            }
            if (this.softKeyFontDisabled == null) {
                this.softKeyFontDisabled = new Sprite(1341328, 0);
            }
            // The label field only decides whether the button is drawn; the shown text is
            // leftSoftKeyText when set, otherwise the fixed default. The control keeps posX for
            // hitTestLeftSoftKey while drawing starts at screen X 0.
            if (this.leftSoftKeyLabel.length() > 0) {
                this.leftSoftKeyCtrl.posX = (short)posX;
                this.leftSoftKeyCtrl.posY = (short)n5;
                this.leftSoftKeyCtrl.setSize(n3, this.softKeyFontDisabled.getHeight());
                this.leftSoftKeyCtrl.setSprites(this.softKeyFontDisabled, this.softKeyFont);
                this.leftSoftKeyCtrl.setLabel(this.leftSoftKeyLabel, 1, 1);
                if (this.leftSoftKeyText != null && this.leftSoftKeyText != "") {
                    this.leftSoftKeyCtrl.setLabel(this.leftSoftKeyText, 1, 1);
                }
                else {
                    this.leftSoftKeyCtrl.setLabel("\u64cd\u4f5c", 1, 1);
                }
                this.leftSoftKeyCtrl.addStyle(8388608);
                this.leftSoftKeyCtrl.drawButton(graphics, 0, n5, n3, this.softKeyFontDisabled.getHeight(), (byte)n7);
                this.leftSoftKeyCtrl.paintText(graphics, 0, n5);
            }
            // Drawn flush with the right screen edge, while posX, used by hitTestRightSoftKey, is
            // set relative to the panel's right inset.
            if (this.rightSoftKeyLabel.length() > 0) {
                this.rightSoftKeyCtrl.posX = (short)(n6 - n3);
                this.rightSoftKeyCtrl.posY = (short)n5;
                this.rightSoftKeyCtrl.setSize(n3, this.softKeyFontDisabled.getHeight());
                this.rightSoftKeyCtrl.setSprites(this.softKeyFontDisabled, this.softKeyFont);
                this.rightSoftKeyCtrl.setLabel(this.rightSoftKeyLabel, 1, 1);
                if (this.rightSoftKeyText != null && this.rightSoftKeyText != "") {
                    this.rightSoftKeyCtrl.setLabel(this.rightSoftKeyText, 1, 1);
                }
                else {
                    this.rightSoftKeyCtrl.setLabel("\u8fd4\u56de", 1, 1);
                }
                this.rightSoftKeyCtrl.addStyle(8388608);
                this.rightSoftKeyCtrl.drawButton(graphics, screenWidth - this.rightSoftKeyCtrl.width, n5, n3, this.softKeyFontDisabled.getHeight(), (byte)n8);
                this.rightSoftKeyCtrl.paintText(graphics, screenWidth - this.rightSoftKeyCtrl.width, n5);
            }
        }
        else {
            // Image mode places both buttons on the panel's bottom bar rather than 35 pixels above
            // the screen bottom; the right button state becomes the drawFrame frame index.
            if (this.leftSoftKeyImage == null) {
                this.leftSoftKeyImage = new Sprite(1251127, 0);
            }
            if (this.rightSoftKeyImage == null) {
                this.rightSoftKeyImage = new Sprite(1152828, 0);
            }
            this.leftSoftKeyCtrl.posX = (short)posX;
            this.leftSoftKeyCtrl.posY = (short)n4;
            this.leftSoftKeyCtrl.setSize(n3, this.leftSoftKeyImage.getHeight());
            this.leftSoftKeyCtrl.setSprites(this.leftSoftKeyImage, null);
            this.leftSoftKeyCtrl.drawButton(graphics, posX, n4, this.leftSoftKeyImage.getWidth() * 2, this.leftSoftKeyImage.getHeight(), (byte)n7);
            this.rightSoftKeyCtrl.posX = (short)(n6 - this.rightSoftKeyImage.getWidth());
            this.rightSoftKeyCtrl.posY = (short)n4;
            this.rightSoftKeyCtrl.setSize(this.rightSoftKeyImage.getWidth(), this.rightSoftKeyImage.getHeight());
            this.rightSoftKeyImage.drawFrame(graphics, n6 - this.rightSoftKeyImage.getWidth(), n4, n8, 0);
        }
    }

    public final void setBgImage(final Sprite bgImage) {
        this.bgImage = bgImage;
    }

    public final void setSoftKeyFonts(final Sprite softKeyFontDisabled, final Sprite softKeyFont) {
        this.softKeyFontDisabled = softKeyFontDisabled;
        this.softKeyFont = softKeyFont;
    }

    protected void onCtrlSelected(final UiComponent uiComponent) {
    }

    public final void setOwner(final CtrlContainer parentContainer) {
        this.parentContainer = parentContainer;
    }

    public void onPacket(final PacketHelper packetHelper) {
    }

    public final void setTips(final String[] array) {
        this.showTipAt(array, GameScreen.screenWidth - 6);
    }

    /**
     * Tips go left of the focused control when they fit, else right, else centred; vertically
     * above, else below, else against the top or bottom screen edge depending on which half holds
     * the focus centre. Example: focus X 10 and tip width 60 give -51, so the right side is tried.
     * A null array leaves the list reset and unplaced.
     */
    public final void showTipAt(final String[] array, final int width) {
        this.toastStartTime = System.currentTimeMillis();
        if (this.toast == null) {
            this.toast = new ItemList(0, 0);
        }
        this.toast.reset();
        if (array != null) {
            this.toast.setSize(width, 1);
            for (int length = array.length, i = 0; i < length; ++i) {
                this.toast.addTextRow(array[i]);
            }
            this.toast.computeWidth();
            this.toast.fitHeight();
            int n;
            int n2;
            if (this.focusCtrl != null) {
                if ((n = this.focusCtrl.getX() - this.toast.width - 1) <= 0) {
                    if (this.focusCtrl.getRight() + this.toast.width + 1 < GameScreen.screenWidth) {
                        n = this.focusCtrl.getRight() + 1;
                    }
                    else {
                        n = GameScreen.screenWidth - this.toast.width >> 1;
                    }
                }
                if ((n2 = this.focusCtrl.getY() - this.toast.height - 2) <= 0) {
                    if (this.focusCtrl.getBottom() + this.toast.height + 2 < GameScreen.screenHeight) {
                        n2 = this.focusCtrl.getBottom() + 2;
                    }
                    else if (this.focusCtrl.getCenterYValue() < GameScreen.screenHeight >> 1) {
                        n2 = 2;
                    }
                    else {
                        n2 = GameScreen.screenHeight - this.toast.height - 2;
                    }
                }
            }
            else {
                n = GameScreen.screenWidth - this.toast.width >> 1;
                n2 = GameScreen.screenHeight - this.toast.height >> 1;
            }
            this.toast.setPosition(n, n2);
        }
    }

    @Override
    public final boolean handleDrag(final int n, final int n2, final int moveY, int moveY2, final int n3) {
        // The first child from the top that has style bit 262144, contains the point with
        // inclusive edges and consumes the drag ends the search and raises event 7 for it.
        for (int i = this.childCtrls.size() - 1; i >= 0; --i) {
            final UiComponent uiComponent;
            if ((uiComponent = (UiComponent)this.childCtrls.elementAt(i)).hasStyle(262144) && n >= uiComponent.posX && n <= uiComponent.posX + uiComponent.width && n2 >= uiComponent.posY && n2 <= uiComponent.posY + uiComponent.height && uiComponent.handleDrag(n, n2, moveY, moveY2, n3)) {
                this.dispatchEvent(7, uiComponent);
                return true;
            }
        }
        // Style bit 524288 on the panel disables drag scrolling.
        if (this.hasStyle(524288)) {
            return false;
        }
        if (this.scrollBar.dragging) {
            // Delta is moveY2 minus n2: moveY2 150 and n2 130 give 20, scrolling up by 20; a
            // negative delta scrolls down by its size.
            moveY2 -= n2;
            if (moveY2 > 0) {
                this.scrollUpBy(moveY2);
            }
            else {
                this.scrollDownBy(-moveY2);
            }
            return true;
        }
        return false;
    }

    public boolean onDialogInput(final int n, final String s) {
        return true;
    }

    public boolean validateList(final Vector vector) {
        return true;
    }

    public boolean canUseItem(final Item item) {
        return true;
    }

    /**
     * Action 7 closes an open input popup first. Otherwise the action id looks up a control
     * registered through loadControls, then in the maps of child containers.
     */
    public boolean dispatchKeyAction(final int n) {
        if (this.inputPopup != null && 7 == n) {
            this.inputPopup.close();
            this.onInputPopupShown();
            return true;
        }
        if (this.ctrlMap != null) {
            final UiComponent uiComponent;
            // The mapped control must be visible and focusable; it receives the action index,
            // takes focus unless it has style bit 524288, and its own result is returned.
            if ((uiComponent = (UiComponent)this.ctrlMap.get(n)) != null && uiComponent.isVisible() && uiComponent.isFocusable()) {
                final boolean onKeyPress = uiComponent.onKeyPress(n);
                if (!uiComponent.hasStyle(524288)) {
                    uiComponent.setFocused(true);
                }
                return onKeyPress;
            }
            // Child containers are searched only when this panel maps no control to the action at
            // all; a mapped but hidden or unfocusable control returns false without searching, and
            // a panel without its own map never searches its children.
            if (this.childCtrls != null && uiComponent == null) {
                for (int i = this.childCtrls.size() - 1; i >= 0; --i) {
                    if (this.childCtrls.elementAt(i) instanceof CtrlContainer) {
                        final TextCache ctrlMap;
                        // A child container without a map is skipped, and the search goes on with
                        // the remaining children.
                        if ((ctrlMap = ((CtrlContainer)this.childCtrls.elementAt(i)).ctrlMap) == null) {
                            continue;
                        }
                        final UiComponent uiComponent2;
                        if ((uiComponent2 = (UiComponent)ctrlMap.get(n)) != null && uiComponent2.isVisible() && uiComponent2.isFocusable()) {
                            final boolean onKeyPress2 = uiComponent2.onKeyPress(n);
                            if (!uiComponent2.hasStyle(524288)) {
                                uiComponent2.setFocused(true);
                            }
                            return onKeyPress2;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public void onBackKey() {
    }

    protected void onContentChanged() {
    }

    public void onShow() {
    }

    /**
     * Returns -1 when nothing is focused.
     */
    public final int getFocusId() {
        return (this.focusCtrl == null) ? -1 : this.focusCtrl.groupId;
    }

    public final void closeCurrent() {
        // Only a top-level panel asks UiManager to close it; nested containers ignore the call.
        if (this.parent == null) {
            UiManager.getInstance().closePanel(this.groupId);
        }
    }

    public final int getStyle() {
        return this.menuCount;
    }

    public void refreshView() {
    }

    public final void relayoutItems() {
        // Visible entries are stacked from the first entry's posY, each 2 pixels below the
        // previous bottom bound, e.g. 40 then 72 when the first ends at 70; hidden entries keep
        // their positions.
        if (this.focusStack != null && this.focusStack.size() != 0) {
            int posY = ((UiComponent)this.focusStack.elementAt(0)).posY;
            for (int size = this.focusStack.size(), i = 0; i < size; ++i) {
                final UiComponent uiComponent;
                if ((uiComponent = (UiComponent)this.focusStack.elementAt(i)).isVisible()) {
                    uiComponent.posY = (short)posY;
                    posY = uiComponent.getBottomBound() + 2;
                }
            }
        }
    }

    /**
     * Recomputes the content extremes from childCtrls; if the content is scrolled it is moved back
     * first, otherwise prepareScroll is simply told to capture fresh reference positions.
     */
    public final void recalcFocusRange() {
        final int size = this.childCtrls.size();
        this.topCtrl = null;
        this.bottomCtrl = null;
        for (int i = 0; i < size; ++i) {
            final UiComponent uiComponent = (UiComponent)this.childCtrls.elementAt(i);
            if (this.topCtrl == null || uiComponent.getBottomBound() > this.topCtrl.getBottomBound()) {
                this.topCtrl = uiComponent;
            }
            if (this.bottomCtrl == null || uiComponent.posY < this.bottomCtrl.posY) {
                this.bottomCtrl = uiComponent;
            }
        }
        if (this.scrollOffset != 0) {
            this.applyScrollOffset();
        }
        else {
            this.scrollInitFlag = 0;
        }
    }

    public final void applyScrollOffset() {
        // Moving by +scrollOffset undoes the net upward movement, putting every control back at
        // its unscrolled position.
        this.moveY(this.scrollOffset);
        this.scrollBar.reset();
        this.scrollOffset = 0;
        this.scrollInitFlag = 0;
    }

    protected final void centerHorizontally() {
        final int n;
        // Only a panel narrower than the screen moves. The popups are shifted separately because
        // they are not in ctrlRegistry, and posX is assigned afterwards because moveX moves a
        // top-level container's own position only when it has a parent.
        if ((n = GameScreen.screenWidth - this.width >> 1) > 0) {
            final int n2 = n - this.posX;
            this.moveX(n2);
            if (this.inputPopup != null) {
                this.inputPopup.moveX(n2);
            }
            if (this.extraPopup != null) {
                this.extraPopup.moveX(n2);
            }
            this.posX = (short)n;
        }
    }

    protected void centerVertically() {
        final int n;
        // Example: screen height 320 and height 200 give target Y 60, so a panel at 0 shifts by
        // 60.
        if ((n = GameScreen.screenHeight - this.height >> 1) > 0) {
            final int n2 = n - this.posY;
            this.moveY(n2);
            if (this.inputPopup != null) {
                this.inputPopup.moveY(n2);
            }
            if (this.extraPopup != null) {
                this.extraPopup.moveY(n2);
            }
            this.posY = (short)n;
        }
    }

    public final void layoutBottomBar() {
        final UiComponent focusCtrl;
        if ((focusCtrl = this.topFocusCtrl()) != null) {
            final int bottomBound = focusCtrl.getBottomBound();
            // Height runs from posY to the bottom of topFocusCtrl plus 31 pixels, capped at screen
            // height: posY 0 and bottom 200 give 231. Style2 bit 64 takes off another 24, and bit
            // 2 is set only when the panel ends up shorter than the screen.
            final int min = Math.min(GameScreen.screenHeight, bottomBound - this.posY + 23 + 8);
            if (!this.hasStyle2(64)) {
                this.setHeight(min);
            }
            else {
                this.setHeight(min - 24);
            }
            if (min < GameScreen.screenHeight) {
                this.styleFlags2 |= 2;
            }
            else {
                this.styleFlags2 &= ~2;
            }
            this.centerVertically();
        }
    }

    /**
     * Recentres vertically without changing the height.
     */
    public final void updateBottomBar() {
        final UiComponent focusCtrl;
        if ((focusCtrl = this.topFocusCtrl()) != null) {
            final int bottomBound = focusCtrl.getBottomBound();
            Math.min(GameScreen.screenHeight, bottomBound - this.posY + 23 + 8);
            this.centerVertically();
        }
    }

    public final void enableSoftKeys() {
        this.softKeysEnabled = true;
    }

    /**
     * Event codes: 7 removed, 8 added, 1 focus hook, 2 selected, 3 generic, 6 content changed, 0
     * focus change and 5 visibility change; the hooks are no-ops here unless overridden.
     */
    public final void dispatchEvent(final int n, final UiComponent uiComponent) {
        switch (n) {
            case 7: {
                this.onCtrlRemoved(uiComponent);
                break;
            }
            case 8: {
                this.onCtrlAdded(uiComponent);
                break;
            }
            case 1: {
                this.onCtrlFocus(uiComponent);
                break;
            }
            case 2: {
                this.onCtrlSelected(uiComponent);
                break;
            }
            case 3: {
                this.onEvent(uiComponent);
                break;
            }
            case 6: {
                this.onContentChanged();
                break;
            }
            case 0: {
                // For a control inside a sub-container, the previous focus in that sub-container
                // is cleared and its focusCtrl updated, while the focus hook runs on the panel
                // that received the event.
                if (uiComponent.parent != null && uiComponent.parent.isSubContainer) {
                    if (uiComponent.parent.focusCtrl != null) {
                        if (uiComponent.parent.focusCtrl == uiComponent) {
                            if (!uiComponent.parent.focusCtrl.isFocused()) {
                                this.onCtrlFocus(uiComponent);
                            }
                        }
                        else {
                            uiComponent.parent.focusCtrl.setFocused(false);
                        }
                    }
                    uiComponent.parent.focusCtrl = uiComponent;
                    this.onCtrlFocus(uiComponent);
                    break;
                }
                // Refocusing the current control only fires the hook when it reports itself not
                // focused; otherwise the old control loses focus first.
                if (this.focusCtrl == uiComponent) {
                    if (!this.focusCtrl.isFocused()) {
                        this.onCtrlFocus(uiComponent);
                    }
                    break;
                }
                if (this.focusCtrl != null) {
                    this.focusCtrl.setFocused(false);
                }
                this.focusCtrl = uiComponent;
                this.onCtrlFocus(uiComponent);
                break;
            }
            case 5: {
                // Visibility changes apply only to registered controls. A control that becomes
                // visible is appended to the end of childCtrls, so it paints on top; a hidden one
                // leaves childCtrls and, if it held focus, focusFirst picks a new one.
                if (this.findCtrl(uiComponent.groupId) == null) {
                    System.out.println("EVENT_CTRL_VISIBLE_CHANGE no find Ctrl");
                    break;
                }
                if (uiComponent.isVisible()) {
                    if (!this.childCtrls.contains(uiComponent)) {
                        this.childCtrls.addElement(uiComponent);
                    }
                    break;
                }
                this.childCtrls.removeElement(uiComponent);
                if (this.focusCtrl == uiComponent) {
                    this.focusCtrl.setFocused(false);
                    this.focusCtrl = null;
                    this.focusFirst();
                }
                break;
            }
            default:
                break;
        }
    }

    protected void drawScrollbar(final Graphics graphics) {
        final UiComponent focusCtrl;
        // Track runs from contentTop to the bar-adjusted bottom. Content height spans from the
        // higher of contentTop and bottomCtrl's Y to the lower of contentBottom and topFocusCtrl's
        // bottom: contentTop 36, contentBottom 284, bottomCtrl at 36 and focus bottom 500 give 464
        // of content in a 248-pixel view.
        if ((focusCtrl = this.topFocusCtrl()) != null && this.bottomCtrl != null) {
            this.scrollBar.setTopMargin(this.scrollBarHeight());
            final int contentTop = this.contentTop();
            final int contentBottom = this.contentBottom();
            int n = this.getBottomBound();
            if (this.bgImage == null) {
                if (this.hasStyle2(1) || this.hasStyle2(2) || this.hasStyle2(64)) {
                    n -= 3;
                }
                else if (this.hasStyle2(1032)) {
                    n -= this.scrollBarHeight();
                }
                else {
                    n -= this.bottomBarHeight;
                }
            }
            this.scrollBar.paint(graphics, contentTop, n - contentTop, contentBottom - contentTop, Math.max(contentBottom, focusCtrl.getBottomBound()) - Math.min(contentTop, this.bottomCtrl.posY));
        }
    }

    @Override
    public void paint(final Graphics graphics, final int n, final int n2) {
        // Background by style2: 8 draws the tiled frame only when 1024 is also set; otherwise 32,
        // then bgImage, then 1 are tried in turn, and the last case fills with a solid image (64)
        // or frameImage.
        if (this.hasStyle2(8)) {
            if (this.hasStyle2(1024)) {
                if (this.bgImageId == 0) {
                    this.bgImageId = 1050000;
                }
                if (this.bgImageId2 == 0) {
                    this.bgImageId2 = 1060000;
                }
                if (this.bgImageId3 == 0) {
                    this.bgImageId3 = 1480000;
                }
                TileCache.drawFrame(graphics, this.bgImageId, this.bgImageId2, this.bgImageId3, this.posX, this.posY, this.width, this.height);
            }
        }
        else if (this.hasStyle2(32)) {
            TileCache.drawBar(graphics, this.posX, this.posY, this.width, this.height);
        }
        else if (this.bgImage != null) {
            this.bgImage.draw(graphics, this.posX + (this.width - this.bgImage.getWidth()) / 2, this.posY + (this.height - this.bgImage.getHeight()) / 2);
        }
        else if (this.hasStyle2(1)) {
            TileCache.drawBar(graphics, this.posX, this.posY - 2, this.width, this.height + 4);
            TileCache.drawBorderFrame(graphics, TileCache.getTile(1050000), TileCache.getTile(1060000), this.posX, this.posY, this.width, this.height);
        }
        else {
            if (this.hasStyle2(64)) {
                TiledSprite.tileVertically(graphics, TileCache.createSolidImage(this.width, 20, 7, this.styleIndex2), this.posX, this.posY, this.width, this.height);
            }
            else {
                this.frameImage.drawArea(graphics, this.posX, this.posY, this.width, this.height);
            }
            if (this.hasStyle2(2)) {
                final int n3 = this.posY + this.height - 36 - 3;
                if (!this.hasStyle2(64)) {
                    this.frameImage.drawArea(graphics, this.posX, n3, this.width, 36);
                }
            }
            if (this.hasStyle2(4)) {
                // Inner frame inset 4 pixels at the sides and 26 at top and bottom, leaving
                // Scrollbar.thumbSize free on the right.
                TileCache.drawFrame(graphics, 700000, 710000, 720000, this.posX + 4, this.posY + 26, this.width - 8 - Scrollbar.thumbSize, this.height - 52);
                graphics.a(2112324);
                graphics.c(this.posX + 4, this.posY + 26, this.width - 8 - Scrollbar.thumbSize, this.height - 52);
            }
        }
        // A top-level panel without style2 64 clips to its own bounds; style2 2048 then clips away
        // scrollBarHeight at the top and bottom.
        if (this.parent == null && !this.hasStyle2(64)) {
            Canvas2D.setClip(graphics, this.posX, this.posY, this.width, this.height);
        }
        if (this.hasStyle2(2048)) {
            final int scrollBarHeight = this.scrollBarHeight();
            Canvas2D.setClip(graphics, this.posX, this.posY + scrollBarHeight, this.width, this.height - scrollBarHeight * 2);
        }
        // A top-level style2 64 panel clips the top 42 pixels only while its children paint.
        if (this.parent == null && this.hasStyle2(64)) {
            Canvas2D.setClip(graphics, this.posX, this.posY + 36 + 3 + 3, this.width, this.height - 36 - 3 - 3);
            this.paintChildren(graphics, n, n2);
            Canvas2D.resetClip(graphics);
        }
        else {
            this.paintChildren(graphics, n, n2);
        }
        // Style2 256 draws only the top bar's edge line; otherwise, with none of style2 16, 8, 1,
        // 32 and topBarHeight not -1, the top strip is filled (unless 64) before the edge.
        if (this.hasStyle2(256)) {
            if (this.topBarHeight != -1) {
                TileCache.drawHorizontalFrame(graphics, this.titleBarImageTop, this.titleBarImage, this.barImage.getHeight() + this.posX, this.topBarHeight + this.posY, this.width - this.barImage.getHeight() * 2);
            }
        }
        else if (!this.hasStyle2(16) && !this.hasStyle2(8) && !this.hasStyle2(1) && !this.hasStyle2(32) && this.topBarHeight != -1) {
            if (!this.hasStyle2(64)) {
                this.frameImage.drawArea(graphics, this.posX, this.posY, this.width, this.topBarHeight);
            }
            TileCache.drawHorizontalFrame(graphics, this.titleBarImageTop, this.titleBarImage, this.barImage.getHeight() + this.posX, this.topBarHeight + this.posY, this.width - this.barImage.getHeight() * 2);
        }
        if (!this.hasStyle2(8) && !this.hasStyle2(512) && !this.hasStyle2(1) && !this.hasStyle2(64) && !this.hasStyle2(8192) && !this.hasStyle2(32)) {
            this.drawTitleBar(graphics);
        }
        // Corner ornaments and the panel frame appear only without bgImage and without style2 1,
        // 8, 32; style2 16 hides the mirrored ornament pair, which moves inward by dragOffset.
        if (this.bgImage == null && !this.hasStyle2(1) && !this.hasStyle2(8) && !this.hasStyle2(32)) {
            graphics.a(GameConstants.colorNotice);
            if (!this.hasStyle2(16) && this.scrollBarImage != null) {
                this.scrollBarImage.draw(graphics, this.posX + 10 + this.dragOffset, this.posY + 10);
                this.scrollBarImage.drawTransformed(graphics, this.posX + this.width - this.scrollBarImage.getWidth() - 10 - this.dragOffset, this.posY + 10, 2);
            }
            if (this.barBgImage != null && this.barImage != null) {
                TileCache.drawPanel(graphics, this.barBgImage, this.barImageId, this.barImage, this.posX, this.posY, this.width, this.height);
                if (this.hintText != null) {
                    graphics.a(GameConstants.colorHighlight);
                    // Hint Y assumes the panel is vertically centred on screen: 30 pixels above
                    // its bottom edge.
                    final int n4 = (GameScreen.screenHeight - this.height) / 2 + this.height - 30;
                    graphics.drawString(this.hintText, (GameScreen.screenWidth >> 1) - (GameConstants.defaultFont.stringWidth(this.hintText) >> 1), n4, 0);
                }
            }
        }
        // UiComponent style bit 1 hides the scrollbar.
        if (!this.hasStyle(1)) {
            this.drawScrollbar(graphics);
        }
        if (!this.hasStyle2(16)) {
            if (this.caption != null) {
                CommonUtil.drawShadowText(graphics, this.caption.toString(), this.posX + (this.width - GameConstants.defaultFont.stringWidth(this.caption.toString())) / 2, this.posY + 8, 16777215);
            }
            if (this.textLines != null && this.textLines.size() != 0) {
                // Total width is summed first so the runs are centred as one line: widths 30 and
                // 50 in a 200-wide panel start at posX + 60 and posX + 90.
                int n5 = 0;
                for (byte i = 0; i < this.textLines.size(); ++i) {
                    n5 += ((MeasuredText)this.textLines.elementAt(i)).getWidth();
                }
                int n6 = 0;
                for (byte j = 0; j < this.textLines.size(); ++j) {
                    final MeasuredText measuredText;
                    CommonUtil.drawShadowText(graphics, (measuredText = (MeasuredText)this.textLines.elementAt(j)).getText(), this.posX + (this.width - n5) / 2 + n6, this.posY + 8, measuredText.getAlign());
                    n6 += measuredText.getWidth();
                }
            }
        }
        // Same conditions that set a clip earlier, so the clip is reset only when one was applied.
        if ((this.parent == null && !this.hasStyle2(64)) | this.hasStyle2(2048)) {
            Canvas2D.resetClip(graphics);
        }
        // Soft keys are skipped for style2 8192, 512 and 64.
        if (!this.hasStyle2(8192) && !this.hasStyle2(512) && !this.hasStyle2(64)) {
            this.drawSoftKeys(graphics, n, n2);
        }
        if (this.inputPopup != null && this.inputPopup.isVisible()) {
            this.inputPopup.paint(graphics, n, n2);
        }
        if (this.extraPopup != null) {
            this.extraPopup.paint(graphics, n, n2);
        }
        if (this.parent == null) {
            // draw the tips of this container and of each focused nested container
            CtrlContainer ctrlContainer = this;
            // Walks down through each focused child container, so nested tips are drawn after the
            // top-level one.
            while (true) {
                if (ctrlContainer.toast != null && ctrlContainer.toast.getItemCount() > 0 && System.currentTimeMillis() - ctrlContainer.toastStartTime > 500L) {
                    TileCache.drawBar(graphics, ctrlContainer.toast.posX, ctrlContainer.toast.posY, ctrlContainer.toast.width + 6, ctrlContainer.toast.height + 1);
                    graphics.a(GameConstants.colorBorderSoft);
                    graphics.b(ctrlContainer.toast.posX, ctrlContainer.toast.posY - 2, ctrlContainer.toast.width + 6, ctrlContainer.toast.height + 4);
                    ctrlContainer.toast.paint(graphics, n, n2);
                }
                if (ctrlContainer.focusCtrl == null || 1 != ctrlContainer.focusCtrl.getKind()) {
                    return;
                }
                ctrlContainer = (CtrlContainer)ctrlContainer.focusCtrl;
            }
        }
    }

    protected void onEvent(final UiComponent uiComponent) {
    }

    @Override
    public boolean onKey(final int n) {
        // The focused control handles the key first and navigation runs only if it declines; with
        // no focus, or a hidden focused control, this returns false without refocusing.
        return this.focusCtrl != null && this.focusCtrl.isVisible() && (this.focusCtrl.onKey(n) || this.navigateFocus(n, this.focusCtrl));
    }

    @Override
    public final boolean onPointer(final int n, final int n2) {
        // Only the topmost qualifying child under the point gets the event, even if it declines. A
        // container child is refused while this panel has openSubMenu; otherwise a consuming child
        // takes focus unless it has style bit 524288 and is notified of the change. No hit goes to
        // onPointerFallback.
        for (int i = this.childCtrls.size() - 1; i >= 0; --i) {
            final UiComponent uiComponent;
            if ((uiComponent = (UiComponent)this.childCtrls.elementAt(i)).isVisible() && uiComponent.hasStyle(262144) && uiComponent.isFocusable() && uiComponent.contains(n, n2)) {
                boolean onPointer;
                if (onPointer = uiComponent.onPointer(n, n2)) {
                    if (uiComponent.getKind() == 1 && uiComponent.parent != null && ((CtrlContainer)uiComponent.parent).openSubMenu != null) {
                        onPointer = false;
                    }
                    else {
                        if (!uiComponent.hasStyle(524288)) {
                            uiComponent.setFocused(true);
                        }
                        uiComponent.notifyChanged();
                    }
                }
                return onPointer;
            }
        }
        this.onPointerFallback(n, n2);
        return false;
    }

    public boolean onMenuSelect(final String s) {
        return true;
    }

    public boolean acceptTarget(final Actor actor) {
        return true;
    }

    protected void onInit() {
    }

    public final void setHint(final String hintText) {
        this.hintText = hintText;
    }

    protected void paintChildren(final Graphics graphics, final int n, final int n2) {
        for (int size = this.childCtrls.size(), i = 0; i < size; ++i) {
            ((UiComponent)this.childCtrls.elementAt(i)).paint(graphics, n, n2);
        }
    }

    protected void onCtrlAdded(final UiComponent uiComponent) {
    }

    protected boolean isKeyHandled(final int n) {
        return false;
    }

    @Override
    public final byte getKind() {
        return 1;
    }

    public void onDialogResult(final int n) {
    }

    /**
     * The caption must be non-null. Text with '*' is parsed into runs, reusing the list, while
     * caption keeps its earlier value; other text replaces caption only.
     */
    public void setTitle(final String caption) {
        if (-1 != caption.indexOf("*")) {
            if (this.textLines == null) {
                this.textLines = new Vector<MeasuredText>();
            }
            else {
                this.textLines.removeAllElements();
            }
            this.parseTextLines(caption);
        }
        else {
            this.caption = caption;
        }
    }

    protected void onCtrlFocus(final UiComponent uiComponent) {
    }

    public final void setInputPopupVisible(final boolean visible) {
        if (this.inputPopup != null) {
            this.inputPopup.setVisible(visible);
        }
    }

    @Override
    public final boolean onPointerDown(final int n, final int n2) {
        // The scrollbar gets the press first. An ItemList with style bit 262144 is offered its
        // scroller before the usual bounds test, and then only the first visible focusable child
        // containing the point is tried, its result returned whether or not it consumed the press.
        if (this.scrollBar.onPointerPressed(n, n2)) {
            return true;
        }
        for (int i = this.childCtrls.size() - 1; i >= 0; --i) {
            final UiComponent uiComponent;
            if ((uiComponent = (UiComponent)this.childCtrls.elementAt(i)).isVisible()) {
                if (uiComponent.hasStyle(262144) && 11 == uiComponent.getKind() && ((ItemList)uiComponent).hitScroller(n, n2)) {
                    return true;
                }
                if (uiComponent.isFocusable() && uiComponent.contains(n, n2)) {
                    final boolean onPointerDown;
                    if (onPointerDown = uiComponent.onPointerDown(n, n2)) {
                        if (!uiComponent.hasStyle(524288)) {
                            this.setFocusById(uiComponent.groupId);
                        }
                        this.onCtrlSelected(uiComponent);
                    }
                    return onPointerDown;
                }
            }
        }
        return false;
    }

    protected void onTick() {
    }

    public final void setLeftSoftKeyLabel(final String leftSoftKeyLabel) {
        this.leftSoftKeyLabel = leftSoftKeyLabel;
    }

    protected void onCtrlRemoved(final UiComponent uiComponent) {
    }

    @Override
    public final boolean onKeyRelease(final int n) {
        // Direction keys (indexes 2 to 5) are processed on release and reported as handled; keys 1
        // and 6 go to the focused control's release handler, and any other key is left to
        // isKeyHandled.
        int n2 = 0;
        if (GameConstants.keyCodes[2] == n || GameConstants.keyCodes[3] == n || GameConstants.keyCodes[4] == n || GameConstants.keyCodes[5] == n) {
            this.handleKeyEvent(n);
            n2 = 1;
        }
        else if (GameConstants.keyCodes[1] == n || GameConstants.keyCodes[6] == n) {
            return (this.focusCtrl != null) ? this.focusCtrl.onKeyRelease(n) : false;
        }
        return this.isKeyHandled(n) || n2 != 0;
    }

    @Override
    public final void onAction(final int n) {
        // The back key runs onBack and then still goes through handleKeyEvent. Keys 1 and 6 stop
        // here only when their handler consumes them, and key 9 calls handleRightKey but continues
        // regardless.
        if (n == GameConstants.keyCodes[0]) {
            this.onBack();
        }
        else if (n == GameConstants.keyCodes[1]) {
            if (this.handleLeftKey()) {
                return;
            }
        }
        else if (GameConstants.keyCodes[6] == n) {
            if (this.handleRightKey()) {
                return;
            }
        }
        else if (GameConstants.keyCodes[9] == n) {
            this.handleRightKey();
        }
        this.handleKeyEvent(n);
    }

    public final void setRightSoftKeyLabel(final String rightSoftKeyLabel) {
        this.rightSoftKeyLabel = rightSoftKeyLabel;
    }

    public final void addChildCtrl(final UiComponent parent) {
        final int groupId;
        // The first control registered for a groupId keeps the registry slot; a later duplicate
        // still gets this parent and can join childCtrls. Hidden controls are registered but wait
        // for a visibility event before entering childCtrls.
        if (this.ctrlRegistry.get(groupId = parent.groupId) == null) {
            this.ctrlRegistry.put(groupId, parent);
        }
        parent.parent = this;
        if (parent.isVisible() && !this.childCtrls.contains(parent)) {
            this.childCtrls.addElement(parent);
        }
    }

    protected boolean focusFirst() {
        // Takes the first control in the registry's iteration order that passes the same test as
        // isActiveCtrl; with none, focusCtrl is left as it was and false is returned.
        for (int open = this.ctrlRegistry.open(), i = 0; i < open; ++i) {
            final UiComponent uiComponent;
            if ((uiComponent = (UiComponent)this.ctrlRegistry.nextKey()).isVisible() && uiComponent.hasStyle(262144) && !uiComponent.hasStyle(524288) && uiComponent.isFocusable()) {
                (this.focusCtrl = uiComponent).markFocused();
                return true;
            }
        }
        return false;
    }

    protected void onBack() {
        this.closeCurrent();
    }

    public void onDialogCancel(final int n) {
    }

    public final void addFocusCtrl(final UiComponent uiComponent) {
        if (this.focusStack == null) {
            this.focusStack = new Vector(3);
        }
        this.focusStack.addElement(uiComponent);
    }

    public void onActivate() {
    }

    public void processSoftKey(final int n) {
        // Scrolls for the down key ([5]) and up key ([4]), forwarding to openSubMenu when focus is
        // a container. Down uses scrollStep unless the focused control sticks out further: bottom
        // 310 against contentBottom 300 gives a step of 11. It skips scrolling when the control
        // already fits and the step would push it a third of the height above the top.
        if (GameConstants.keyCodes[5] == n) {
            int n2 = GameConstants.scrollStep;
            if (this.focusCtrl != null) {
                if (this.focusCtrl.getKind() == 1 && this.openSubMenu != null) {
                    this.openSubMenu.processSoftKey(n);
                    return;
                }
                final int n3 = this.focusCtrl.getBottom() - this.contentBottom();
                if (n3 + 1 > 0) {
                    n2 = n3 + 1;
                }
                if (this.focusCtrl.getY() - n2 - this.height / 3 < this.contentTop() && this.focusCtrl.getBottomBound() <= this.contentBottom()) {
                    return;
                }
            }
            this.scrollDownBy(n2);
        }
        else if (GameConstants.keyCodes[4] == n) {
            int n4 = GameConstants.scrollStep;
            if (this.focusCtrl != null) {
                if (this.focusCtrl.getKind() == 1 && this.openSubMenu != null) {
                    this.openSubMenu.processSoftKey(n);
                    return;
                }
                // Up mirrors this: focus at Y 30 with contentTop 36 gives a step of 7, and
                // scrolling is skipped when the step would push the control's bottom, plus a third
                // of the height, past contentBottom.
                final int n5 = this.focusCtrl.getY() - this.contentTop();
                if (n5 - 1 < 0) {
                    n4 = -n5 + 1;
                }
                if (this.focusCtrl.getBottom() - n4 + this.height / 3 > this.contentBottom()) {
                    return;
                }
            }
            this.scrollUpBy(n4);
        }
    }

    /**
     * Binds action n to control id n2; an unknown id is only logged by findCtrl and nothing is
     * bound.
     */
    protected final void bindKey(final int n, final int n2) {
        final UiComponent ctrl;
        if ((ctrl = this.findCtrl(n2)) != null) {
            this.loadControls(n, ctrl);
        }
    }

    public final void setTouchY(final int touchY) {
        if (touchY > this.posY && touchY < this.posY + this.height) {
            this.touchY = touchY;
        }
    }

    /**
     * Touching the popup does what action 7 does in dispatchKeyAction: closes it and runs
     * onInputPopupShown.
     */
    public final boolean hitTestInputPopup(final int n, final int n2) {
        if (this.inputPopup == null) {
            return false;
        }
        if (CommonUtil.isInRect(n, n2, this.inputPopup.posX, this.inputPopup.getRightBound(), this.inputPopup.posY, this.inputPopup.getBottomBound())) {
            this.inputPopup.close();
            this.onInputPopupShown();
            return true;
        }
        return false;
    }

    /**
     * Touching the left button closes the label and runs the onBackKey hook; the right button only
     * closes its label.
     */
    public final boolean hitTestLeftSoftKey(final int n, final int n2) {
        if (this.leftSoftKeyCtrl == null) {
            return false;
        }
        if (CommonUtil.isInRect(n, n2, this.leftSoftKeyCtrl.posX, this.leftSoftKeyCtrl.getRightBound(), this.leftSoftKeyCtrl.posY, this.leftSoftKeyCtrl.getBottomBound())) {
            this.leftSoftKeyCtrl.close();
            this.onBackKey();
            return true;
        }
        return false;
    }

    public final boolean hitTestRightSoftKey(final int n, final int n2) {
        if (this.rightSoftKeyCtrl == null) {
            return false;
        }
        if (CommonUtil.isInRect(n, n2, this.rightSoftKeyCtrl.posX, this.rightSoftKeyCtrl.getRightBound(), this.rightSoftKeyCtrl.posY, this.rightSoftKeyCtrl.getBottomBound())) {
            this.rightSoftKeyCtrl.close();
            return true;
        }
        return false;
    }

    protected boolean handleLeftKey() {
        return false;
    }

    public boolean hitTestExtraPopup(final int n, final int n2) {
        if (this.extraPopup == null) {
            return false;
        }
        if (CommonUtil.isInRect(n, n2, this.extraPopup.posX, this.extraPopup.getRightBound(), this.extraPopup.posY, this.extraPopup.getBottomBound())) {
            this.closeCurrent();
            return true;
        }
        return false;
    }

    protected boolean handleRightKey() {
        return false;
    }

    public final boolean isOutside(final int n, final int n2) {
        // Uses a 2-pixel tolerance on every side; a point outside it triggers onBack, which closes
        // a top-level panel by default.
        if (n < this.posX - 2 || n > this.posX + this.width + 2 || n2 < this.posY - 2 || n2 > this.posY + this.height + 2) {
            this.onBack();
            return true;
        }
        return false;
    }

    @Override
    public final void moveX(final int n) {
        // Moves every registered control, hidden ones included; the container's own position moves
        // only when it is nested.
        if (n != 0) {
            for (int open = this.ctrlRegistry.open(), i = 0; i < open; ++i) {
                ((UiComponent)this.ctrlRegistry.nextKey()).moveX(n);
            }
            if (this.parent != null) {
                super.moveX(n);
            }
        }
    }

    @Override
    public final void moveY(final int n) {
        if (n != 0) {
            for (int open = this.ctrlRegistry.open(), i = 0; i < open; ++i) {
                ((UiComponent)this.ctrlRegistry.nextKey()).moveY(n);
            }
            // A sub-container's own position never changes through moveY; only its registered
            // controls shift.
            if (this.parent != null && !this.isSubContainer) {
                super.moveY(n);
            }
        }
    }

    public final boolean loadPage(final int n) {
        // Path is resourceDirs[1] + remapped id + ".ui"; a missing asset returns false, and a
        // remapped id keeps the requested one for parseControls.
        final int remapPanelId = UiManager.remapPanelId(n);
        final StringBuffer append;
        (append = new StringBuffer(GameConstants.resourceDirs[1])).append(remapPanelId).append(".ui");
        try {
            final InputStream open;
            if ((open = ResourceLoader.openAsset(append.toString())) == null) {
                return false;
            }
            if (n != remapPanelId) {
                this.pageLoaded = true;
                this.pendingPageId = n;
            }
            else {
                this.pageLoaded = false;
            }
            final byte[] array = new byte[open.available()];
            open.read(array);
            final DataReader dataReader = new DataReader(array);
            this.parseControls(dataReader);
            open.close();
            dataReader.close();
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return true;
        }
    }

    public final void addStyle2(final int n) {
        this.styleFlags2 |= n;
    }

    public final void removeStyle2(final int n) {
        this.styleFlags2 &= ~n;
    }

    /**
     * True when any bit of the mask is set, not only when all are.
     */
    public final boolean hasStyle2(final int n) {
        return (this.styleFlags2 & n) != 0x0;
    }

    /**
     * Centres the panel on both axes, horizontally first.
     */
    protected void initScroll() {
        this.centerHorizontally();
        this.centerVertically();
    }

    // maps a key code to its action index and dispatches it
    public final boolean dispatchKey(final int n) {
        // Indexes 2 to 18 map to the same action index, keyCodes[39] to 7 and keyCodes[28] to 8. A
        // digit key maps to its position in digitKeyIndexes plus 9, searched from the end, so a
        // code listed twice gets the higher position; the earlier loops win if a code matches
        // both.
        for (int i = 2; i <= 18; ++i) {
            if (n == GameConstants.keyCodes[i]) {
                return this.dispatchKeyAction(i);
            }
        }
        if (n == GameConstants.keyCodes[39]) {
            return this.dispatchKeyAction(7);
        }
        if (n == GameConstants.keyCodes[28]) {
            return this.dispatchKeyAction(8);
        }
        for (int j = GameConstants.digitKeyIndexes.length - 1; j >= 0; --j) {
            if (n == GameConstants.keyCodes[GameConstants.digitKeyIndexes[j]]) {
                return this.dispatchKeyAction(j + 9);
            }
        }
        return false;
    }

    public final boolean isBeyondBounds(final int n) {
        // True for a Y above the top bar or below the top of the bottom bar.
        return n < this.posY + this.topBarHeight || n > this.posY + this.height - this.bottomBarHeight;
    }

    protected boolean onPreKey(final int n) {
        return false;
    }

    /**
     * Logs and returns null when the id was never registered.
     */
    public final UiComponent findCtrl(final int n) {
        final UiComponent uiComponent;
        if ((uiComponent = (UiComponent)this.ctrlRegistry.get(n)) == null) {
            System.out.println("ctrl " + n + " no find");
        }
        return uiComponent;
    }

    /**
     * -1 clears focus; an unknown id leaves focus unchanged.
     */
    public final void setFocusById(final int n) {
        if (n == -1) {
            if (this.focusCtrl != null) {
                this.focusCtrl.setFocused(false);
            }
            this.focusCtrl = null;
        }
        else {
            final UiComponent ctrl;
            if ((ctrl = this.findCtrl(n)) != null) {
                ctrl.setFocused(true);
            }
        }
    }

    public void setScrollIndex(final int menuCount) {
        this.menuCount = menuCount;
    }

    /**
     * -1 hides the top bar in paint.
     */
    protected final void setTopBarHeight(final int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    static {
        // Measured once when the class loads; the byte cast makes widths above 127 pixels wrap
        // negative, and drawSoftKeys adds 15 to get the text button width.
        RETURN_KEY_CODE = (byte)GameConstants.defaultFont.stringWidth("\u8fd4\u56de");
    }
}
