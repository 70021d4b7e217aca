package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.PetFusionPanel;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetcraftJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void twoPetsOfOneKindFuseAndOtherKindsAreRefused() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/petcraft.script");
        try {
            w.waitFor(() -> PetRegistry.pets.size() == 4 && ItemBook.findItem(701) != null);
            // 宠物, 2宠物合成 (105): 小火狐 as the main pet sends 1134/1
            w.menu("宠物列表");
            w.tapCtrl(w.panel(520).findCtrl(520002));
            PetFusionPanel fusion = (PetFusionPanel) w.panel(105);
            w.tapCtrl(fusion.findCtrl(105003));
            fusion.acceptTarget(PetRegistry.findPet(501));
            w.waitForRecv("1134 b:1 i:501");
            UiManager.getInstance().closePanel(47);

            // the sub pet: 石灵 is of another kind, refused without a request; 火狐宝宝 is taken
            w.tapCtrl(fusion.findCtrl(105004));
            assertFalse(fusion.acceptTarget(PetRegistry.findPet(503)));
            UiManager.getInstance().closePanel(50);
            fusion.acceptTarget(PetRegistry.findPet(502));
            w.waitForRecv("1134 b:1 i:502");
            UiManager.getInstance().closePanel(47);
            assertFalse(w.log().contains("recv 1134 b:1 i:503"));

            // the item, then 合成 confirmed: 1506/5; the answers take the sub pet away and raise
            // the main pet's aptitude
            w.tapCtrl(fusion.findCtrl(105016));
            fusion.canUseItem(ItemBook.findItem(701));
            fusion.onDialogResult(0);
            w.waitForRecv("1506 b:5 i:501 i:502 i:701");
            w.waitFor(() -> PetRegistry.findPet(502) == null && PetRegistry.findPet(501).getSlotWidth((byte) 47) == 7300);
            assertEquals(3, PetRegistry.pets.size());
        } finally {
            w.stop();
        }
    }
}
