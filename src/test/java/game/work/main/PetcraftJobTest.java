package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Entity;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import pmsj.work.ui.ItemList;

/**
 * The steps file holds raw tap coordinates, so the fixed 360x640 mdpi screen is what makes each
 * tap land on the intended control.
 */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class PetcraftJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void fusionRefiningEvolvingElixirsMountsAndTrainingAsTheStepsTapThem() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/petcraft.script");
        try {
            // replaying taps before the four pets and item 705 are known would hit lists that are
            // not filled yet
            w.waitFor(() -> PetRegistry.pets.size() == 4 && ItemBook.findItem(705) != null);
            // the user's taps of doc/petcraft.steps, from the world
            for (String line : Files.readAllLines(new File("doc/petcraft.steps").toPath(), StandardCharsets.UTF_8)) {
                // a step is "tap x y", "wait ms" or "shot fused", split on single spaces; any
                // other line, a blank one included, matches nothing and is skipped
                String[] step = line.trim().split(" ");
                if (step[0].equals("tap")) {
                    w.tap(Float.parseFloat(step[1]), Float.parseFloat(step[2]));
                } else if (step[0].equals("wait")) {
                    w.pass(Long.parseLong(step[1]));
                } else if (line.trim().equals("shot fused")) {
                    // the result page (139) names the aptitudes, the first 体资质
                    ItemList result = (ItemList) w.panel(139).findCtrl(139004);
                    assertTrue(result.getSelectedRow().getTextAt(0).startsWith("体资质"));
                }
            }
            // wait for the last two requests, so the log and model checks below see every answer
            // of the run
            w.waitForRecv("1135 b:10 i:501 b:2 b:1 i:2");
            w.waitForRecv("1135 b:11 i:501");
            // the log is read once, after the run; a request sent later would not be in it
            String log = w.log();
            // fusion: 石灵 (of another kind) refused without a request; the sub pet gone, the main
            // pet's aptitude raised
            assertFalse(log.contains("recv 1134 b:1 i:503"));
            assertTrue(log.contains("recv 1506 b:5 i:501 i:502 i:701"));
            assertNull(PetRegistry.findPet(502));
            assertEquals(7300, PetRegistry.findPet(501).getSlotWidth((byte) 47));
            // refining took 野狼; evolving used the stone and renamed the pet; an elixir chosen
            assertNull(PetRegistry.findPet(504));
            assertTrue(log.contains("recv 1130 b:53 i:501 i:702"));
            assertNull(ItemBook.findItem(702));
            assertEquals("灵火狐", PetRegistry.findPet(501).getSlotText((byte) 3));
            assertTrue(log.contains("recv 1130 b:11 i:501 b:0"));
            // the mount ridden (among the worn items), fed (one 元灵果 less), upgraded to grade 4
            assertTrue(ItemBook.getEquipped().contains(ItemBook.findItem(705)));
            assertTrue(log.contains("recv 1009 s:59 i:703 i:705"));
            assertEquals(2, ItemBook.findItem(703).stackCount);
            assertEquals(4, ((Entity) ItemBook.findItem(705)).kind);
            // the flying mount dismounted, then discarded; the codex asked and an entry viewed
            assertTrue(log.contains("recv 1024 b:22 i:707"));
            assertTrue(log.contains("recv 1024 b:23 i:707"));
            assertNull(ItemBook.findItem(707));
            assertTrue(log.contains("recv 1024 b:31 i:1"));
        } finally {
            w.stop();
        }
    }
}
