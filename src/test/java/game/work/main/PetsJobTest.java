package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.PetListScreen;
import pmsj.work.ui2.TabbedPartyMenu;

/**
 * Enters the doc/pets.script world and drives the pet list through its menu.
 */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetsJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void thePetsTheirListDetailsAndActions() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/pets.script");
        try {
            // 1130/0 after the world entry brings the player's three pets; 宠物列表 lists them
            w.waitFor(() -> PetRegistry.pets.size() == 3 && PlayerActor.getInstance().getLevel() == 20);
            w.menu("宠物列表");
            w.tapCtrl(w.panel(520).findCtrl(520001));
            PetListScreen list = (PetListScreen) w.panel(47);
            GridWidget grid = (GridWidget) list.findCtrl(47003);
            // two cells per pet: three pets give 6 cells, and after the release two pets give 4
            w.waitFor(() -> grid.getCellCount() == 6);

            // 出战 sends 1130/10; the answer updates the same pet, which is then the one out
            grid.setRow(0);
            list.onMenuSelect("出战");
            w.waitForRecv("1130 b:10 i:501 b:1");
            w.waitFor(() -> PetRegistry.activePet == PetRegistry.findPet(501));
            assertEquals(3, PetRegistry.pets.size());

            // 石灵 needs level 25: refused without a request
            grid.setRow(2);
            list.onMenuSelect("出战");
            // the refusal shows panel 50, and the log check proves no request went out
            assertNotNull(UiManager.getInstance().findByCode(50));
            assertFalse(w.log().contains("recv 1130 b:10 i:503"));

            // 放生, confirmed, sends 1130/1; the answer takes it off the list
            list.onMenuSelect("放生");
            // the release is sent only once control 1004 confirms it
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1130 b:1 i:503");
            w.waitFor(() -> PetRegistry.pets.size() == 2 && grid.getCellCount() == 4);

            // 属性 asks 1127/9: the answer fills the pet info panel, and its skills come by 1103/10
            grid.setRow(0);
            list.onMenuSelect("属性");
            TabbedPartyMenu info = (TabbedPartyMenu) w.panel(32);
            // the pet info (1127) and its skills (1103) come in separate answers, so both are
            // waited for
            w.waitFor(() -> "小火狐".equals(info.visibleTop().getText()) && PetRegistry.findPet(501).nextTower != null);
            assertEquals(12, info.visibleTop().getLevel());
            assertEquals(2, PetRegistry.findPet(501).nextTower.size());
        } finally {
            w.stop();
        }
    }
}
