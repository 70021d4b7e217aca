/*
 * Holds session state in static fields: pet and station monster lists, friends, equipped items,
 * records, card slots, a blacklist and caches. The lookups scan rows of Value[], match on element
 * 0 as an int id and return the first match. assignToTeam moves a monster object from pets into
 * stations, and getPetCount counts both lists. Blacklist edits are saved through
 * SavedSettings.saveList under the player's type id, and reset empties or drops the lists.
 */
package game.work.skill;

import app.map.Animation;
import app.net.Value;
import java.util.Vector;
import game.work.main.SavedSettings;
import pmsj.work.tables.KeyValueCursor;

/**
 * Shared static game state. Lists are used without null checks, except blacklist in
 * addToBlacklist; reset(true) sets bagItems, tasksByGroup, temp, reserve, petSkills and skillTable
 * to null, so they must be assigned again before use.
 */
public final class PetRegistry {
    public static KeyValueCursor routeCache;
    public static KeyValueCursor textCache;
    public static Animation loadingAnim;
    public static PlayerActor ItemText;
    public static Station activePet;
    public static Station subMonster;
    public static TileMap activeScene;
    public static int sceneId;
    public static int tick;
    public static Vector equippedItems;
    public static Vector bagItems;
    public static Vector friends;
    public static Vector pending;
    public static Vector pets;
    public static Vector stations;
    public static SkillList skills;
    public static SkillList petSkills;
    public static SkillList skillTable;
    public static SkillList spells;
    public static Vector records;
    public static Vector cardSlots;
    public static Vector cache;
    public static Vector history;
    public static Vector queue;
    public static Vector reserve;
    public static Vector[] tasksByGroup;
    public static Vector temp;
    public static Vector log;
    public static Vector events;
    public static short totalCount;
    public static Vector blacklist;
    public static Vector tasks;
    public static Vector pageItems;
    public static Vector entries;
    public static Vector scrollMessages;
    public static Vector topMessages;
    public static Vector tipMessages;
    public static Hero selectedHero;
    public static int tradeRequesterId;
    public static int guildRequestId;

    /**
     * Counts both lists, so a monster moved by assignToTeam is still counted once.
     */
    public static int getPetCount() {
        return pets.size() + stations.size();
    }

    /**
     * Searches pets only; monsters already moved to stations are not found.
     */
    public static Station findPet(int monsterId) {
        for (int i = 0; i < pets.size(); i++) {
            if (((Station) pets.elementAt(i)).getTypeId() == monsterId) {
                return (Station) pets.elementAt(i);
            }
        }
        return null;
    }

    public static Station removeMonsterById(int monsterId, Vector list) {
        // The cached size is not reread after a removal because the method returns at once.
        for (int i = 0, size = list.size(); i < size; i++) {
            Station m = (Station) list.elementAt(i);
            if (m.getTypeId() == monsterId) {
                list.removeElementAt(i);
                return m;
            }
        }
        return null;
    }

    /**
     * Moves a monster from pets to stations with its new bag index; does nothing if the id
     * is absent.
     */
    public static void assignToTeam(int monsterId, int newBagIndex) {
        Station m = removeMonsterById(monsterId, pets);
        if (m != null) {
            m.bagIndex = newBagIndex;
            stations.addElement(m);
        }
    }

    public static void removeSlotById(Vector list, int slotId) {
        // Stops after the first removal because the cached size no longer matches the list, so
        // only one row with a given id is removed.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (((Value[]) list.elementAt(i))[0].intValue() == slotId) {
                list.removeElementAt(i);
                break;
            }
        }
    }

    public static void reset(boolean deepReset) {
        // A deep reset empties the shown lists in place and sets the others and the active
        // monsters to null; skills is cleared rather than replaced.
        if (deepReset) {
            cache.removeAllElements();
            queue.removeAllElements();
            history.removeAllElements();
            log.removeAllElements();
            activePet = null;
            subMonster = null;
            ItemText = null;
            equippedItems.removeAllElements();
            friends.removeAllElements();
            bagItems = null;
            skills.clear();
            skillTable = null;
            petSkills = null;
            records.removeAllElements();
            cardSlots.removeAllElements();
            pets.removeAllElements();
            stations.removeAllElements();
            textCache = null;
            tasksByGroup = null;
            temp = null;
            reserve = null;
        }
        // pending gets a fresh two-slot Vector on every call, whether the reset is deep or not.
        pending = null;
        pending = new Vector(2);
    }

    /**
     * Compares each stored element with equals, so names match by string value.
     */
    public static boolean isBlacklisted(String name) {
        for (int i = 0; i < blacklist.size(); i++) {
            if (blacklist.elementAt(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Element 0 of each friend row is the friend's id.
     */
    public static boolean isFriend(int id) {
        for (int i = 0, size = friends.size(); i < size; i++) {
            if (id == ((Value[]) friends.elementAt(i))[0].intValue()) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsItemId(int itemId) {
        for (int i = 0, size = equippedItems.size(); i < size; i++) {
            if (itemId == ((Value[]) equippedItems.elementAt(i))[0].intValue()) {
                return true;
            }
        }
        return false;
    }

    public static boolean addToBlacklist(String name) {
        // The blacklist is created on the first add, with room for two names.
        if (blacklist == null) {
            blacklist = new Vector(2);
        }
        // Refuses duplicates, and refuses once the size exceeds 20, so the list holds up to 21
        // names: at 20 names, one more is still accepted.
        if (isBlacklisted(name) || blacklist.size() > 20) {
            return false;
        }
        blacklist.addElement(name);
        // Each accepted change is saved at once under the player's type id.
        SavedSettings.saveList(PlayerActor.getInstance().getTypeId());
        return true;
    }

    /**
     * Returns the position as a byte, or -1 when no record has this id in element 0.
     */
    public static byte lookupIndex(int key) {
        for (byte index = 0; index < records.size(); index = (byte)(index + 1)) {
            if (key == ((Value[]) records.elementAt(index))[0].intValue()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Calls equals on name, so name must not be null; the method removes the first match and
     * saves.
     */
    public static boolean removeBlacklist(String name) {
        for (int i = 0, size = blacklist.size(); i < size; i++) {
            if (name.equals(blacklist.elementAt(i))) {
                blacklist.removeElementAt(i);
                SavedSettings.saveList(PlayerActor.getInstance().getTypeId());
                return true;
            }
        }
        return false;
    }

    /**
     * The same search as lookupIndex, run over cardSlots.
     */
    public static byte indexOf(int key) {
        for (byte index = 0; index < cardSlots.size(); index = (byte)(index + 1)) {
            if (key == ((Value[]) cardSlots.elementAt(index))[0].intValue()) {
                return index;
            }
        }
        return -1;
    }
}
