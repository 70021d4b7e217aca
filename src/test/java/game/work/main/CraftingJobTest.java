package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Actor;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.BagPanel;
import pmsj.work.ui2.CraftScreen;
import pmsj.work.ui2.ForgeScreen;
import pmsj.work.ui2.OptionPopup;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CraftingJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aPieceIsCraftedFromTheBagsMaterialsAndEssencesAreSynthesized() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/crafting.script");
        try {
            // 5000 is the class id before the craft. After the craft it reads 4500 (466).
            w.waitFor(() -> ItemBook.findItem(715) != null && PlayerActor.getInstance().getClassId() == 5000);

            // 打造装备: the route list at 2200 (1067/0); 武器 (1067/1) and the server opens
            // CraftScreen for the NPC, which asks its first page (1084/0)
            w.menu("打造装备");
            CtrlContainer list = w.panel(340);
            // The grid is tapped only once the panel shows and the route list (1067/0) has gone
            // out.
            w.waitFor(() -> list.isVisible() && w.log().contains("sent 1067 b:0"));
            GridWidget grid = (GridWidget) list.findCtrl(340001);
            w.pass(300);
            // The first row of the route list, from the cell where it is drawn.
            w.tapCtrl(grid.getCell(0)); // the first row where it is drawn
            w.waitForRecv("1067 b:1 i:340 i:1");
            CraftScreen craft = (CraftScreen) w.panel(356);
            w.waitForRecv("1084 b:0 i:9001");
            w.waitFor(() -> ((ItemList) craft.findCtrl(356003)).getItemCount() == 2);

            // 打造 on 玄铁剑: ForgeScreen asks what it needs (1084/2); the confirm sends 1084/5 with
            // the uids of the bag's 铁矿石 and 星辉精华 in the material slots
            craft.onMenuSelect("打造");
            ForgeScreen forge = (ForgeScreen) w.panel(355);
            w.waitForRecv("1084 b:2 i:2201");
            w.waitFor(() -> forge.findCtrl(328001).getValue() == 715);
            forge.onDialogResult(1);
            // Recipe 2201 with material uids 715 and 714. The two unused material slots go out as
            // 0.
            w.waitForRecv("1084 b:5 i:2201 i:715 i:714 i:0 i:0");
            // The craft uses the bag's 铁矿石: its stack reads 10 afterwards and the new piece (703)
            // appears.
            w.waitFor(() -> ItemBook.findItem(703) != null && ItemBook.findItem(715).stackCount == 10
                    && PlayerActor.getInstance().getClassId() == 4500);
            UiManager.getInstance().closePanel(355);
            UiManager.getInstance().closePanel(356);
            UiManager.getInstance().closePanel(340);
            // a tap puts the crafted notice (2005, 20 s) away first, so that it takes no later tap
            w.waitFor(() -> w.log().contains(" sent 2005 "));
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);

            // the bag's 星辉精华, 合成 (1009/9): SynthesisScreen opens and is filled (1009/70);
            // 合成 sends the base and the count, and the answer leaves 5
            w.menu("物品背包");
            BagPanel bag = (BagPanel) w.panel(5);
            UiComponent tabs = bag.findCtrl(5001);
            // Tabs are 68 px wide: 68 * 2 + 34 = 170 is the middle of the third tab.
            w.tap(tabs.posX + 68 * 2 + 34, tabs.posY + tabs.height / 2);
            ItemList items = (ItemList) bag.findCtrl(5002);
            w.waitFor(() -> items.getItemCount() == 5);
            // Rows are 28 px high below a 3 px margin: 3 + 28 + 14 = 45 is the middle of the
            // second row.
            w.tap(items.posX + 50, items.posY + 3 + 28 + 14);
            bag.onMenuSelect("合成");
            w.waitForRecv("1009 s:9 i:714");
            CtrlContainer synth = w.panel(357);
            w.waitFor(() -> ((ItemList) synth.findCtrl(357010)).getItemCount() > 0);
            // Filling the screen must send no synthesis. 1009/71 goes out only with the 合成 tap.
            assertFalse(w.log().contains("recv 1009 s:71"));
            w.tapCtrl(synth.findCtrl(357020));
            w.waitForRecv("1009 s:71 i:322007101 b:5 s:1");
            w.waitFor(() -> ItemBook.findItem(716) != null);
            // The synthesis leaves 5 of 714 and adds 716.
            assertEquals(5, ItemBook.findItem(714).stackCount);
            UiManager.getInstance().closePanel(357);
            UiManager.getInstance().closePanel(5);
            // The synthesis notice is put away the same way as the crafted one.
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);

            // 秘石阁 from the NPC's dialog (2032/1): the fifth stone cut (6000/1); in the stones
            // that come after (6000/0) it is cut, so a tap on it offers no second 切开
            TileMap map = TileMap.getInstance();
            Actor npc = map.getTileObject(9001);
            w.tap(npc.worldX - map.camX, npc.worldY - map.camY - 10);
            ItemList options = (ItemList) w.panel(6).findCtrl(6006);
            w.waitFor(() -> options.getItemCount() > 0);
            w.pass(300);
            // A row that is not yet selected takes one tap to select it. The tap after that opens
            // it.
            if (options.getSelected() != 0) {
                w.tap(options.posX + 20, options.posY + 14);
                w.waitFor(() -> options.getSelected() == 0);
            }
            w.tap(options.posX + 20, options.posY + 14);
            GridWidget stones = (GridWidget) w.panel(510).findCtrl(510002);
            w.waitForRecv("2032 b:1");
            w.pass(500);
            w.tap(stones.cellX(4, true), stones.cellY(4, true));
            ((OptionPopup) w.panel(28)).onMenuSelect("切开");
            // Exactly one 6000/0 in the log (a split of length 2), and 712 counts 6.
            w.waitFor(() -> w.log().split(" recv 6000 b:0").length == 2 && ItemBook.findItem(712).stackCount == 6);
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            w.tap(stones.cellX(4, true), stones.cellY(4, true));
            w.pass(500);
            // The already-cut stone must open no option popup (28).
            assertNull(UiManager.getInstance().findByCode(28));
        } finally {
            w.stop();
        }
    }
}
