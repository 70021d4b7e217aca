/*
 * Checks team rules read from the team flags held in stat 0 of a Hero or PlayerActor and from the
 * static TeamManager.members list. A hero follows only when it has the member flag, a members
 * entry with its id, and no away mark. Inviting is allowed with no flag or with the leader flag.
 */
package game.work.skill;

import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.net.IntValue;
import app.net.Value;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamRulesTest {
    /**
     * Flag values passed to setStat slot 0; the tests set one or the other, never both.
     */
    private static final int LEADER = 0x40;
    private static final int MEMBER = 0x200000;

    @Before
    public void noTeam() {
        // the player's path mover needs the tile size that the map sets up
        TileMap.getInstance();
        // members is static, so it is emptied before each test to keep entries from leaking
        // between tests.
        TeamManager.members.removeAllElements();
    }

    private static Hero hero(int id, int flags) {
        Hero hero = new Hero(id, (byte) 0, 0, 0, false);
        hero.setStat((byte) 0, flags);
        return hero;
    }

    // entry 1 is the id and bit 0 of entry 8 marks the member away
    private static void addMember(int id) {
        // Nine entries so that index 8 exists; every entry starts as IntValue(0), which leaves the
        // away bit clear.
        Value[] member = new Value[9];
        for (int i = 0; i < member.length; i++) {
            member[i] = new IntValue(0);
        }
        member[1] = new IntValue(id);
        TeamManager.members.addElement(member);
    }

    @Test
    public void onlyAnActiveMemberFollows() {
        Hero leader = hero(1, LEADER);
        Hero member = hero(2, MEMBER);
        addMember(1);
        addMember(2);
        assertTrue(member.isFollowing());
        // Hero 1 has an entry but only the leader flag, so it does not follow.
        assertFalse(leader.isFollowing());

        TeamManager.setMemberFlag(2, true);
        assertFalse(member.isFollowing());
        // Hero 3 has the member flag but no entry in members, so it does not follow either.
        assertFalse(hero(3, MEMBER).isFollowing());
    }

    @Test
    public void invitesNeedNoTeamOrTheLead() {
        PlayerActor player = new PlayerActor(1, 0, 0);
        assertTrue(player.canInvite());
        player.setStat((byte) 0, LEADER);
        assertTrue(player.canInvite());
        // The leader flag alone still allows invites but does not make the player a team member;
        // the member flag blocks invites and does count.
        assertFalse(player.isTeamMember());
        player.setStat((byte) 0, MEMBER);
        assertFalse(player.canInvite());
        assertTrue(player.isTeamMember());
    }

    @Test
    public void evenSlotSixIsMale() {
        PlayerActor player = new PlayerActor(1, 0, 0);
        player.setStat((byte) 6, 4);
        assertTrue(player.isMale());
        player.setStat((byte) 6, 5);
        assertFalse(player.isMale());
    }
}
