/*
 * Checks how CharSelectScreen fills its character slots from Hero objects and empties a slot again
 * by hero id. The page is built from its asset through UiManager and loadPage, roles are put into
 * slots, and refreshView updates the labels. The tests read the slot labels and one grid cell by
 * control id.
 */
package pmsj.work.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import app.net.IntValue;
import app.net.StringParam;
import game.work.main.MyMidlet;
import game.work.skill.Hero;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharSelectScreenTest {
    private CharSelectScreen roles;

    @Before
    public void openTheCharacterPage() {
        // the page and its images are assets, read through MyMidlet.instance
        Robolectric.buildActivity(MyMidlet.class);
        // Panel id 14 is expected to produce a CharSelectScreen, and the same id is passed to
        // loadPage.
        roles = (CharSelectScreen) UiManager.createPanelById(14);
        roles.loadPage(14);
    }

    private static Hero role(int id, String name) {
        // Each role gets a name in attribute 3, along with attributes 11 and 39.
        Hero hero = new Hero(id, (byte) 0, 100000, 0, false);
        hero.setAttr((byte) 3, new StringParam(name));
        hero.setAttr((byte) 11, new IntValue(1));
        hero.setAttr((byte) 39, new IntValue(0));
        return hero;
    }

    private String slotText(int slot) {
        // Slot labels sit three ids apart: 14008 for slot 0, 14011 for slot 1, 14014 for slot 2.
        return ((UiLabel) roles.findCtrl(14008 + slot * 3)).getText();
    }

    @Test
    public void aRoleFillsItsSlotAndRemovingItEmptiesOnlyThatSlot() {
        roles.putRole(0, role(7001, "Li"));
        roles.putRole(2, role(7003, "Wang"));
        roles.refreshView();
        // the first slot is focused, so its role's name is shown; empty slots offer creation
        assertEquals("Li", ((GridWidget) roles.findCtrl(14006)).getCell(2).getText());
        // Filled slots show no label text, and slot 1, left empty, shows the creation text.
        assertNull(slotText(0));
        assertEquals("创建角色", slotText(1));
        assertNull(slotText(2));

        roles.removeHero(7003);
        assertNull(slotText(0));
        // Removing id 7003 empties only slot 2, which now shows the creation text, while slot 0
        // still holds Li.
        assertEquals("创建角色", slotText(2));
        // an id no slot holds changes nothing
        roles.removeHero(7002);
        assertNull(slotText(0));
        // The focused slot's name in cell 2 of grid 14006 still reads Li after both removals.
        assertEquals("Li", ((GridWidget) roles.findCtrl(14006)).getCell(2).getText());
    }
}
