/*
 * Keeps the open screens in a Vector, with the last element topmost, and routes painting and input
 * among them. Input handlers walk from the top down and give each event only to the topmost
 * visible screen. Paint draws upward from a start index, so later screens overlay earlier ones,
 * and only the top element receives pointer coordinates. Screens are keyed by groupId: pushScreen
 * moves or loads a screen under a code, and closePanel, findByCode and findBaseLayerOverMap search
 * from the top for one.
 */
package pmsj.work.ui;

import app.net.CommonUtil;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import game.work.main.ActionDispatcher;
import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import game.work.main.WorldScreen;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui2.PetListScreen;
import pmsj.work.ui2.ServerSelectScreen;

public class ScreenStack {
    /**
     * Initial capacity is 5; index 0 is the bottom screen.
     */
    protected Vector screens = new Vector(5);

    protected ScreenStack() {
    }

    /**
     * Topmost visible screen that covers the whole display and has neither style2 bit 8 nor 32
     * set; returns -1 when none qualifies, which paint treats as index 0.
     */
    public final int findBaseLayer() {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer = (CtrlContainer) this.screens.elementAt(i);
            if (ctrlContainer.isVisible() && ctrlContainer.width >= GameScreen.screenWidth && ctrlContainer.height >= GameScreen.screenHeight && !ctrlContainer.hasStyle2(8) && !ctrlContainer.hasStyle2(32)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws visible screens from fromIndex to the top. Only the last element gets the pointer; the
     * others get -1, -1, which components such as ListBox read as no pointer, so no screen gets
     * the pointer when the top one is hidden.
     */
    public final void paint(final Graphics graphics, final int fromIndex, final int pointerX, final int pointerY) {
        final int size;
        if ((size = this.screens.size()) == 0) {
            return;
        }
        int start;
        if ((start = fromIndex) < 0) {
            start = 0;
        }
        if (start >= size) {
            return;
        }
        for (int i = start; i < size; ++i) {
            // Size is read once before the loop, so this check skips indexes that no longer exist
            // if the list shrinks while painting.
            if (this.screens.size() > i) {
                final CtrlContainer ctrlContainer = (CtrlContainer) this.screens.elementAt(i);
                if (ctrlContainer != null && ctrlContainer.isVisible()) {
                    if (i == size - 1) {
                        ctrlContainer.paint(graphics, pointerX, pointerY);
                    }
                    else {
                        ctrlContainer.paint(graphics, -1, -1);
                    }
                }
            }
        }
    }

    /**
     * Removes only the topmost screen with this code and requests garbage collection; returns
     * whether one was found.
     */
    public final boolean closePanel(final int code) {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            if (((CtrlContainer) this.screens.elementAt(i)).groupId == code) {
                this.screens.removeElementAt(i);
                System.gc();
                return true;
            }
        }
        return false;
    }

    /**
     * Only the topmost visible screen sees the press, and its result is returned; hidden screens
     * above it are skipped.
     */
    public final boolean handlePointerPressed(final int x, final int y) {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer;
            if ((ctrlContainer = (CtrlContainer) this.screens.elementAt(i)).isVisible()) {
                return ctrlContainer.onPointerDown(x, y);
            }
        }
        return false;
    }

    public final boolean handleDrag(final int x, final int y, final int pressX, final int pressY, final int phase) {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer;
            if ((ctrlContainer = (CtrlContainer) this.screens.elementAt(i)).isVisible()) {
                return ctrlContainer.handleDrag(x, y, pressX, pressY, phase);
            }
        }
        return false;
    }

    /**
     * A screen already in the stack under this code is moved to the top without reloading.
     * Otherwise (also a new screen that replaces another under the code, as when two threads open
     * the same panel) its page is loaded first, and a failed load leaves the stack unchanged.
     */
    protected final boolean pushScreen(final int code, final CtrlContainer screen, final int pageId) {
        // closePanel runs first in every case, so any screen already under this code is taken out
        // before the append puts the screen on top.
        if (!this.closePanel(code) || screen.groupId != code) {
            if (!screen.loadPage(pageId)) {
                return false;
            }
            screen.groupId = code;
            screen.initScroll();
        }
        screen.setFocused(true);
        screen.setVisible(true);
        this.screens.addElement(screen);
        return true;
    }

    /**
     * Returns the top element even when it is hidden; Vector.lastElement throws on an empty stack.
     */
    public final CtrlContainer getTopWindow() {
        return (CtrlContainer) this.screens.lastElement();
    }

    /**
     * Gives the release to the topmost visible screen only and returns after it, whichever branch
     * runs.
     */
    public final void handlePointerReleased(final int x, final int y) {
        int i = this.screens.size() - 1;
        while (i >= 0) {
            final CtrlContainer ctrlContainer = (CtrlContainer) this.screens.elementAt(i);
            if (ctrlContainer.isVisible()) {
                // Bottom-right soft key area
                if (CommonUtil.isInRect(x, y, GameScreen.screenWidth - 45, GameScreen.screenWidth, GameScreen.screenHeight - 35, GameScreen.screenHeight)) {
                    ctrlContainer.onAction(GameConstants.keyCodes[0]);
                }
                // Bottom-left soft key area
                else if (CommonUtil.isInRect(x, y, 0, 45, GameScreen.screenHeight - 35, GameScreen.screenHeight)) {
                    ctrlContainer.onAction(GameConstants.keyCodes[1]);
                }
                else if (!ctrlContainer.hitTestInputPopup(x, y) && !ctrlContainer.isOutside(x, y) && !ctrlContainer.hitTestRightSoftKey(x, y)) {
                    if (ctrlContainer.hitTestLeftSoftKey(x, y)) {
                        ctrlContainer.onAction(GameConstants.keyCodes[1]);
                    }
                    else if (ctrlContainer.hitTestExtraPopup(x, y)) {
                        ctrlContainer.onAction(GameConstants.keyCodes[0]);
                    }
                    else if (CommonUtil.isInRect(x, y, GameScreen.screenWidth - 33, GameScreen.screenWidth, 0, 33) && UiManager.getInstance().getPanelCount() == 1) {
                        final CtrlContainer findByCode = UiManager.getInstance().findByCode(3);
                        if (findByCode != null) {
                            findByCode.onActivate();
                        }
                    }
                    else if (CommonUtil.isInRect(x, y, 0, 40, 0, 30) && UiManager.getInstance().getPanelCount() == 1) {
                        if (UiManager.getInstance().findByCode(3) != null) {
                            UiManager.openEquipPanel();
                        }
                    }
                    else if (CommonUtil.isInRect(x, y, 40, 80, 0, 30) && UiManager.getInstance().getPanelCount() == 1) {
                        if (PetRegistry.activePet != null) {
                            ActionDispatcher.selectItemEntry(PetRegistry.activePet);
                        }
                    }
                    else if (ctrlContainer instanceof ServerSelectScreen || ctrlContainer instanceof PetListScreen) {
                        if (!ctrlContainer.isBeyondBounds(y)) {
                            ctrlContainer.onPointer(x, y);
                        }
                    }
                    else {
                        ctrlContainer.onPointer(x, y);
                    }
                }
                return;
            }
            --i;
        }
    }

    /**
     * Forwards the key to the topmost visible screen's onKeyRelease and returns its result.
     */
    public final boolean handleKeyPressed(final int keyCode) {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer;
            if ((ctrlContainer = (CtrlContainer) this.screens.elementAt(i)).isVisible()) {
                return ctrlContainer.onKeyRelease(keyCode);
            }
        }
        return false;
    }

    /**
     * Calls onPageEnter on every screen, hidden ones included, from the top down.
     */
    public final void update() {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            ((CtrlContainer) this.screens.elementAt(i)).onPageEnter();
        }
    }

    /**
     * Passes the action to the topmost visible screen. With no screens at all, message 1 goes to
     * the midlet instead.
     */
    public final void handleKeyReleased(final int action) {
        final int size = this.screens.size();
        for (int i = size - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer;
            if ((ctrlContainer = (CtrlContainer) this.screens.elementAt(i)).isVisible()) {
                ctrlContainer.onAction(action);
                break;
            }
        }
        if (size == 0) {
            final MyMidlet instance = MyMidlet.instance;
            instance.sendMessage(1, null);
        }
    }

    /**
     * Index of the topmost screen with group code 20, or -1 when there is none.
     */
    public final int findBaseLayerOverMap() {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer;
            if ((ctrlContainer = (CtrlContainer) this.screens.elementAt(i)) != null && ctrlContainer.groupId == 20) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Topmost screen with this code, or null; null elements are skipped.
     */
    public final CtrlContainer findByCode(final int code) {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final CtrlContainer ctrlContainer;
            if ((ctrlContainer = (CtrlContainer) this.screens.elementAt(i)) != null && ctrlContainer.groupId == code) {
                return ctrlContainer;
            }
        }
        return null;
    }

    /**
     * Empties the stack and resets the world screen instance.
     */
    public final void clearAll() {
        this.screens.removeAllElements();
        WorldScreen.resetInstance();
    }
}
