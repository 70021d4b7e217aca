/*
 * Holds the team state in static fields. members is a list of Value rows: entry 1 is the member
 * id, entry 8 holds flag bits and row 0 is the leader. invites are rows keyed by entry 0. Requests
 * go out as packet 1023 with a sub-code and a target id. refreshTeam and refreshNearby send at
 * once on the first call and then only when their timers allow. resetTeam and disband go through
 * clearMembers, which releases every member's hero before emptying the lists.
 */
package game.work.skill;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.TextCache;
import app.net.Timeout;
import app.net.Value;
import game.work.main.PacketHelper;
import pmsj.work.ui.UiManager;

public final class TeamManager {
    /**
     * Cleared, along with pendingAction, by clearMembers.
     */
    public static volatile boolean busy;
    public static volatile boolean pendingAction;
    public static Vector members;
    public static Vector invites;
    public static boolean autoMode;
    public static boolean autoFollow;
    public static TextCache teamText;
    static Timeout refreshTimer;
    static Timeout rescanTimer;
    /**
     * Entry 1 of a member row is the id that every lookup here matches.
     */
    public static int getMemberId(Value[] memberData) {
        return memberData[1].intValue();
    }

    /**
     * Setting uses flags | 1 and clearing uses flags & -2, so only bit 0 changes; for example, 7
     * becomes 6.
     */
    public static void setMemberFlag(int targetId, boolean enabled) {
        Value[] member = findMember(targetId);
        if (member != null) {
            // bit 0 of entry 8 marks the member as inactive
            int flags = member[8].intValue();
            int newValue;
            if (enabled) {
                newValue = flags | 1;
            } else {
                newValue = flags & -2;
            }
            member[8].setInt(newValue);
        }
    }  
    /**
     * Appends, without clearing result, the hero of each member except the one whose id equals
     * PetRegistry.ItemText.getTypeId(). It also skips members with bit 0 set and members that
     * TileMap.getNpc cannot find.
     */
    public static void collectMembers(Vector result) {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            Value[] member = (Value[]) members.elementAt(i);
            int memberId = member[1].intValue();
            
            if (memberId == PetRegistry.ItemText.getTypeId()) {
                continue;
            }
            
            int flags = member[8].intValue();
            if ((flags & 1) != 0) {
                continue;
            }
            
            Hero candidate = TileMap.getInstance().getNpc(memberId);
            if (candidate == null) {
                continue;
            }
            
            result.addElement(candidate);
        }       
    }
    public static boolean isFull() {
        // Five is the team limit that recruitNearby and PlayerActor's title count also use.
        return members.size() >= 5;
    }
    /**
     * Removes only the first row with this id; returns false when none matches.
     */
    public static boolean removeMember(int targetId) {
        boolean removed = false;
        int count = members.size();
        for (int i = 0; i < count; i++) {
            Value[] member = (Value[]) members.elementAt(i);
            if (targetId == member[1].intValue()) {
                removed = true;
                members.removeElementAt(i);
                break;
            }
        }
        return removed;
    }    
    
    /**
     * Nulling both timers makes the next refreshTeam and refreshNearby send at once.
     */
    public static void resetTeam() {
        clearMembers();
        autoMode = false;
        autoFollow = false;
        teamText.clear();
        refreshTimer = null;
        rescanTimer = null;
    }
    public static void addInvite(Value[] invite) {
        // Any earlier invite from the same inviter is dropped, so each inviter appears once and
        // the newest invite is at index 0.
        removeInvite(invite[0].intValue());
        invites.insertElementAt(invite, 0);
    }
    
    public static Value[] findMember(int targetId) {
        for (int i = 0; i < members.size(); i++) {
            Value[] member = (Value[]) members.elementAt(i);
            if (targetId == member[1].intValue()) {
                return member;
            }
        }
        return null;
    }
    /**
     * Returns 0 for an empty team; otherwise the id in row 0.
     */
    public static int getLeaderId() {
        if (members.size() == 0) {
            return 0;
        } else {
            return ((Value[]) members.elementAt(0))[1].intValue();
        }
    }
    public static boolean hasMember(int targetId) {
        return findMember(targetId) != null;
    }
        
    public static void moveMemberToFront(int targetId) {
        Value[] member = findMember(targetId);
        if (member != null) {
            members.removeElement(member);
            // Putting the row at index 0 makes this member the one getLeaderId returns.
            members.insertElementAt(member, 0);
        }
    }
    public static void requestTeamList() {
        PacketHelper.sendPacket(1023, (short) 1, PetRegistry.ItemText.getTypeId());
    }
    
    public static void requestLeave() {
        PacketHelper.sendPacket(1023, (short) 0, PetRegistry.ItemText.getTypeId());
    }
     public static void requestKick(int targetId) {
        PacketHelper.sendPacket(1023, (short) 6, targetId);
    }
     /**
      * The first call creates a 30000 timer and sends; later calls send only when tryRestart
      * returns true.
      */
     public static void refreshTeam() {
        if (refreshTimer == null) {
            refreshTimer = new Timeout(30000);
            PacketHelper.sendPacket(1023, (short) 21, PetRegistry.ItemText.getTypeId());
        } else if (refreshTimer.tryRestart()) {
            PacketHelper.sendPacket(1023, (short) 21, PetRegistry.ItemText.getTypeId());
        }
    }
    /**
     * Outside a team, a missing inviter or one already in a team gets sub-code 6, and anyone else
     * gets sub-code 0 and then 2. Inside a team, a full team shows a text panel and sends nothing.
     * A stored invite from this inviter is removed and answered with sub-code 7. Otherwise
     * sub-code 2 is sent.
     */
    public static void requestJoin(int inviterId) {
        if (!PetRegistry.ItemText.isInTeam()) {
            Hero inviter = TileMap.getInstance().getNpc(inviterId);
            if (inviter == null || inviter.isInTeam()) {
                requestKick(inviterId);
                return;
            }
            requestLeave();
        } else if (isFull()) {
            UiManager.getInstance().createTextPanel("\u961f\u4f0d\u5df2\u6ee1");
            return;
        } else if (removeInvite(inviterId)) {
            PacketHelper.sendPacket(1023, (short) 7, inviterId);
            return;
        }
        PacketHelper.sendPacket(1023, (short) 2, inviterId);
    }    
     /**
      * Uses the same pattern as refreshTeam, with a 70000 timer.
      */
     public static void refreshNearby() {
        if (rescanTimer == null) {
            rescanTimer = new Timeout(70000);
            recruitNearby();
        } else if (rescanTimer.tryRestart()) {
            recruitNearby();
        }
    }
     public static boolean removeInvite(int inviterId) {
        boolean removed = false;
        int count = invites.size();
        for (int i = 0; i < count; i++) {
            Value[] invite = (Value[]) invites.elementAt(i);
            if (inviterId == invite[0].intValue()) {
                removed = true;
                invites.removeElementAt(i);
                break;
            }
        }
        return removed;
    }    
     /**
      * Runs only when the player's id is in row 0. It links the player to the first following
      * member, that member to the next, and so on; non-following or missing members are skipped.
      * Example: with A and B both following, the player gets leader A, A gets B and B gets null.
      */
     public static void syncFollowers() {
        int count = members.size();
        if (count == 0) {
            return;
        }
        Value[] leader = (Value[]) members.firstElement();
        if (leader[1].intValue() == PlayerActor.getInstance().getTypeId()) {
            Hero lastFollower = PlayerActor.getInstance();
            for (int i = 1; i < count; i++) {
                Value[] member = (Value[]) members.elementAt(i);
                Hero memberHero = TileMap.getInstance().getCharacter(member[1].intValue());
                if (memberHero == null || !memberHero.isFollowing()) {
                    continue;
                }
                lastFollower.setLeader(memberHero);
                lastFollower = memberHero;
            }
            lastFollower.setLeader(null);
        }
    }    
     /**
      * True only when the member exists and bit 0 of entry 8 is clear.
      */
     public static boolean isMemberActive(int targetId) {
        Value[] member = findMember(targetId);
        if (member == null) {
            return false;
        }
        return (member[8].intValue() & 1) == 0;
    }    
     public static void disband() {
        clearMembers();
        UiManager.getInstance().closePanel(92);
        UiManager.getInstance().closePanel(81);
    }    
     /**
      * Caps entry 3 at entry 2 and entry 6 at entry 7 on every row; for example, 120 over a cap of
      * 100 becomes 100.
      */
     public static void clampStats() {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            Value[] member = (Value[]) members.elementAt(i);
            if (member[3].intValue() > member[2].intValue()) {
                member[3].setInt(member[2].intValue());
            }
            if (member[6].intValue() > member[7].intValue()) {
                member[6].setInt(member[7].intValue());
            }
        }
    }    
     /**
      * Each member hero that can be found is set to idle frames if animating, then has
      * linkFollower and moveFollower called. After that both lists are emptied and the two flags
      * are reset.
      */
     private static void clearMembers() {
        int count = members.size();
        for (int i = 0; i < count; i++) {
            Value[] member = (Value[]) members.elementAt(i);
            Hero memberHero = TileMap.getInstance().getCharacter(member[1].intValue());
            if (memberHero != null) {
                if (memberHero.animating) {
                    memberHero.setIdleFrames();
                }
                memberHero.linkFollower();
                memberHero.moveFollower();
            }
        }
        members.removeAllElements();
        invites.removeAllElements();
        busy = false;
        pendingAction = false;
    }
     /**
      * avgLevel is the integer mean of entry 5 over members, or 0 with no members; for example, 10
      * and 13 give 11. maxJoins is five minus the member count.
      */
     private static void recruitNearby() {
        Vector nearbyNpcs = TileMap.getInstance().getNpcs();
        int maxJoins = 5 - members.size();
        int nearbyCount = nearbyNpcs.size();
        int avgLevel = 0;
        int memberCount = members.size();
        if (memberCount != 0) {
            int totalLevel = 0;
            int i = 0;
            while (i < memberCount) {
                totalLevel += ((Value[]) members.elementAt(i))[5].intValue();
                ++i;
            }
            avgLevel = totalLevel / memberCount;
        }
        if (nearbyCount <= 0) {
            return;
        }
        // Picks come from a copy, and each picked entry is removed from it, so no candidate is
        // picked twice and the random bound shrinks with the copy.
        Vector availableNpcs = new Vector(nearbyCount);
        for (int i = 0; i < nearbyNpcs.size(); i++) {
            availableNpcs.addElement(nearbyNpcs.elementAt(i));
        }
        int maxAttempts = Math.min(nearbyCount, maxJoins);
        // counts the picked players that were skipped because they already have a team
        int joinCount = 0;
        int remaining = nearbyCount;
        int i = 0;
        // Candidates already in a team do not advance i. The loop ends after maxAttempts requests,
        // or once the skip count is no longer below the count of unpicked candidates.
        while (i < maxAttempts && joinCount < remaining) {
            int randomIndex = CommonUtil.nextRandom(remaining--);
            Hero npc = (Hero) availableNpcs.elementAt(randomIndex);
            int npcId = npc.getTypeId();
            if (npc.isInTeam()) {
                ++joinCount;
            } else {
                int npcLevel = npc.getSlotWidth((byte) 11);
                // A candidate with flag 128 whose slot 11 level is within 5 of avgLevel gets
                // sub-code 41; any other candidate goes through requestJoin.
                if (npc.hasFlag(128) && Math.abs(npcLevel - avgLevel) <= 5) {
                    PacketHelper.sendPacket(1023, (short) 41, npcId);
                } else {
                    requestJoin(npcId);
                }
                ++i;
            }
            availableNpcs.removeElementAt(randomIndex);
        }
    }
     static {
        // The lists exist from class load; both timers start null, so the first refresh calls send
        // at once.
        members = new Vector(2);
        invites = new Vector();
        teamText = new TextCache();
    }
}
