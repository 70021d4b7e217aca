package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Fighter;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.BattleScreen;
import pmsj.work.ui2.OptionPopup;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aMonsterFoughtRoundByRoundAndWon() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/battle.script");
        try {
            // 战斗 on the monster: 2029/1, and the fighters and the start open the battle screen
            TileMap map = TileMap.getInstance();
            // The monster's structure and skill 102 must be loaded before the tap and the later
            // useSkill.
            w.waitFor(() -> map.getStructure(8001) != null && PetRegistry.skills.findById(102) != null);
            // World to screen is the world position less the camera. The tap is 10 px above the
            // anchor, so it lands on the body.
            w.tap(map.getStructure(8001).worldX - map.camX, map.getStructure(8001).worldY - map.camY - 10);
            ((OptionPopup) w.panel(28)).onMenuSelect("战斗");
            BattleScreen screen = (BattleScreen) w.panel(20);
            BattleManager battle = BattleManager.getInstance();
            assertEquals(4, battle.fighters.size());
            assertTrue(TileMap.isPaused());

            // 攻击, then the first 野狼 tapped twice (marked, then sent); its round plays: it falls,
            // the other bites the player for 30, and round 2 opens once 1040/2 has told the round
            Fighter wolf = (Fighter) battle.fighters.get(50001);
            // screenX stays 0 until the battle screen has placed the fighters, and a tap then
            // would miss.
            w.waitFor(() -> wolf.screenX != 0);
            w.pass(300);
            screen.onMenuSelect("攻击");
            w.tap(wolf.screenX, wolf.screenY - 10);
            // The pause keeps the two taps apart, so they count as a mark and then a send.
            w.pass(400);
            w.tap(wolf.screenX, wolf.screenY - 10);
            w.waitForRecv("1041 i:1 b:0 i:7001 i:1 i:50001 i:4");
            w.waitForRecv("1040 b:2 i:0");
            assertTrue(wolf.isDead());
            assertEquals(350, PlayerActor.getInstance().getSlotWidth((byte) 40));
            w.waitFor(() -> battle.getActiveId() == 1);

            // 捕捉: only the 宝宝 is marked; a tap sends it, it leaves the field and joins the pets
            Fighter cub = (Fighter) battle.fighters.get(50003);
            screen.onMenuSelect("捕捉");
            w.tap(cub.screenX, cub.screenY - 10);
            w.waitForRecv("1041 i:3 b:1 i:7001 i:1 i:50003 i:4 i:4096");
            w.waitFor(() -> battle.fighters.get(50003) == null && battle.getActiveId() == 2);

            // a skill that needs a sword is refused and sends nothing; 火球术 marks the last 野狼,
            // whose place (202) goes out; it falls, the battle ends and the world is back
            screen.useSkill(PetRegistry.skills.findById(102));
            // The refusal shows a text (50). It is closed so the following taps reach the battle
            // screen.
            assertTrue(UiManager.getInstance().findByCode(50) != null);
            UiManager.getInstance().closePanel(50);
            Fighter last = (Fighter) battle.fighters.get(50002);
            screen.useSkill(PetRegistry.skills.findById(101));
            w.pass(400);
            w.tap(last.screenX, last.screenY - 10);
            w.waitForRecv("1041 i:99 b:2 i:7001 i:1 i:202 i:0 i:101 i:1");
            w.waitFor(() -> UiManager.getInstance().findByCode(20) == null && !TileMap.isPaused());
            assertTrue(last.isDead());
            // One occurrence gives a split of length 2: the last round's 1041 was sent exactly
            // once.
            assertEquals(1, w.log().split("recv 1041 i:99").length - 1);
            assertTrue(PetRegistry.findPet(601) != null);
        } finally {
            w.stop();
        }
    }
}
