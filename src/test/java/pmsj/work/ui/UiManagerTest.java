/*
 * Checks how UiManager's stack of panels routes input, closing, painting and ticking. Panels are
 * added straight to the stack's screens vector, and the last one added counts as topmost. A
 * recording Panel counts onBack and onTick calls and keeps the last key it was given, so each test
 * can see which panel received a call.
 */
package pmsj.work.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;

@RunWith(ShimRunner.class)
public class UiManagerTest {
    /**
     * UiManager is a singleton, so the stack is shared by every test and emptied before each one.
     */
    private UiManager ui;

    // records the hooks the stack calls
    private static final class Panel extends CtrlContainer {
        int backs;
        int ticks;
        int key;

        Panel(int code, boolean visible) {
            // groupId is the code that findByCode and closePanel match on.
            this.groupId = code;
            this.setVisible(visible);
            // Every panel covers x and y 50..150, so (60,60) is inside it and (10,10) is outside
            // it.
            this.setPosition(50, 50);
            this.setSize(100, 100);
        }

        @Override
        protected void onBack() {
            ++this.backs;
        }

        @Override
        protected void onTick() {
            ++this.ticks;
        }

        @Override
        protected boolean isKeyHandled(int n) {
            this.key = n;
            return true;
        }
    }

    // panels are put on the stack directly: pushing one loads its .ui page
    private Panel push(int code, boolean visible) {
        Panel panel = new Panel(code, visible);
        this.ui.screens.addElement(panel);
        return panel;
    }

    @Before
    public void emptyStack() {
        this.ui = UiManager.getInstance();
        this.ui.screens.removeAllElements();
    }

    @Test
    public void closingACodeRemovesOnlyItsTopmostPanel() {
        Panel first = push(5, true);
        push(9, true);
        Panel second = push(5, true);
        // Two panels share code 5; the later one is found first.
        assertSame(second, this.ui.findByCode(5));
        assertTrue(this.ui.closePanel(5));
        assertSame(first, this.ui.findByCode(5));
        // Only the upper code 5 panel was removed, so the first one and the code 9 panel remain.
        assertEquals(2, this.ui.getPanelCount());
        assertFalse(this.ui.closePanel(7));
        assertNull(this.ui.findByCode(7));
    }

    @Test
    public void keysGoToTheTopmostVisiblePanelOnly() {
        Panel lower = push(5, true);
        Panel hidden = push(9, false);
        // The hidden panel is on top but is skipped, so the lower visible panel receives the key
        // and handleKeyPressed returns true.
        int key = GameConstants.keyCodes[9];
        assertTrue(this.ui.handleKeyPressed(key));
        assertEquals(key, lower.key);
        assertEquals(0, hidden.key);
        // Releasing keyCodes[0] calls onBack, and again only on the topmost visible panel.
        this.ui.handleKeyReleased(GameConstants.keyCodes[0]);
        assertEquals(1, lower.backs);
        assertEquals(0, hidden.backs);
    }

    @Test
    public void aTapOutsideTheTopPanelBacksOutOfIt() {
        Panel lower = push(5, true);
        Panel top = push(9, true);
        // (10,10) is outside the top panel's 50..150 box, so that panel backs out and the one
        // below is left alone.
        this.ui.handlePointerReleased(10, 10);
        assertEquals(1, top.backs);
        assertEquals(0, lower.backs);
    }

    @Test
    public void nothingVisibleTakesNoPointer() {
        push(5, false);
        // The only panel is hidden, so the press is not taken even though (60,60) is inside it.
        assertFalse(this.ui.handlePointerPressed(60, 60));
    }

    @Test
    public void paintingStartsAtTheTopmostFullScreenPanel() {
        Panel full = push(5, true);
        full.setPosition(0, 0);
        full.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
        push(9, true);
        // The screen-sized panel at index 0 is the base layer, and the smaller panel above it does
        // not replace it.
        assertEquals(0, this.ui.findBaseLayer());
        full.addStyle2(8);
        // With style 8 added, the panel no longer counts as a base layer and none is found.
        assertEquals(-1, this.ui.findBaseLayer());
    }

    @Test
    public void everyPanelTicksEvenWhenHidden() {
        Panel shown = push(5, true);
        Panel hidden = push(9, false);
        // update calls onTick on every panel, visible or not.
        this.ui.update();
        assertEquals(1, shown.ticks);
        assertEquals(1, hidden.ticks);
    }
}
