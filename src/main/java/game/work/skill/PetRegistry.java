package game.work.skill;

import app.map.Animation;
import app.net.Value;
import java.util.Vector;
import game.work.main.SavedSettings;
import pmsj.work.tables.KeyValueCursor;

/**
 * Shared static game state. Lists are used without null checks, except friends in addFriend;
 * reset(true) sets bagItems, slots, temp, reserve, stageB and stageC to null, so they must be
 * assigned again before use.
 */
public final class PetRegistry {
    public static KeyValueCursor mapLayer;
    public static KeyValueCursor backLayer;
    public static Animation selectedEffect;
    public static PlayerActor player;
    public static Monster mainMonster;
    public static Monster subMonster;
    public static Controller controller;
    public static int sceneId;
    public static int tick;
    public static Vector equippedItems;
    public static Vector bagItems;
    public static Vector friends;
    public static Vector pending;
    public static Vector monsterList;
    public static Vector usedMonsters;
    public static Stage stageA;
    public static Stage stageB;
    public static Stage stageC;
    public static Vector boxList;
    public static Vector cardSlots;
    public static Vector cache;
    public static Vector history;
    public static Vector queue;
    public static Vector reserve;
    public static Vector[] slots;
    public static Vector temp;
    public static Vector log;
    public static Vector events;
    public static short score;

    /**
     * Counts both unassigned and assigned monsters.
     */
    public static int getMonsterCount() {
        return monsterList.size() + usedMonsters.size();
    }

    /**
     * Searches monsterList only; monsters already moved to usedMonsters are not found.
     */
    public static Monster findMonster(int monsterId) {
        for (int i = 0; i < monsterList.size(); i++) {
            if (((Monster) monsterList.elementAt(i)).getId() == monsterId) {
                return (Monster) monsterList.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Removes and returns the first match; returning right away keeps the cached size valid.
     */
    public static Monster removeMonsterById(int monsterId, Vector list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            Monster m = (Monster) list.elementAt(i);
            if (m.getId() == monsterId) {
                list.removeElementAt(i);
                return m;
            }
        }
        return null;
    }

    /**
     * Moves a monster from monsterList to usedMonsters with its new bag index; does nothing if the
     * id is absent.
     */
    public static void assignToTeam(int monsterId, int newBagIndex) {
        Monster m = removeMonsterById(monsterId, monsterList);
        if (m != null) {
            m.bagIndex = newBagIndex;
            usedMonsters.addElement(m);
        }
    }

    public static void removeSlotById(Vector list, int slotId) {
        for (int i = 0, size = list.size(); i < size; i++) {
            // Element 0 of each Value[] row is its id; only the first match is removed.
            if (((Value[]) list.elementAt(i))[0].intValue() == slotId) {
                list.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * A deep reset empties some lists in place, so other holders of those Vectors see them
     * emptied, and sets other fields to null. pending is replaced on every call.
     */
    public static void reset(boolean deepReset) {
        if (deepReset) {
            cache.removeAllElements();
            queue.removeAllElements();
            history.removeAllElements();
            log.removeAllElements();
            mainMonster = null;
            subMonster = null;
            player = null;
            equippedItems.removeAllElements();
            friends.removeAllElements();
            bagItems = null;
            stageA.entries.removeAllElements();
            stageC = null;
            stageB = null;
            boxList.removeAllElements();
            cardSlots.removeAllElements();
            monsterList.removeAllElements();
            usedMonsters.removeAllElements();
            backLayer = null;
            slots = null;
            temp = null;
            reserve = null;
        }
        pending = null;
        pending = new Vector(2);
    }

    public static boolean containsFriend(String name) {
        for (int i = 0; i < friends.size(); i++) {
            if (friends.elementAt(i).equals(name)) {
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

    /**
     * Creates the list on first use. The add is refused when the name exists or size is over 20,
     * so up to 21 names fit; each change is saved at once.
     */
    public static boolean addFriend(String name) {
        if (friends == null) {
            friends = new Vector(2);
        }
        if (containsFriend(name) || friends.size() > 20) {
            return false;
        }
        friends.addElement(name);
        SavedSettings.saveList(PlayerActor.refreshIcons().getAccountId());
        return true;
    }

    /**
     * Returns the row's position as a byte, or -1 when no row's first value equals key.
     */
    public static byte indexInBox(int key) {
        for (byte index = 0; index < boxList.size(); index = (byte)(index + 1)) {
            if (key == ((Value[]) boxList.elementAt(index))[0].intValue()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Removes the first match and saves the list; false if absent.
     */
    public static boolean removeFriend(String name) {
        for (int i = 0, size = friends.size(); i < size; i++) {
            if (name.equals(friends.elementAt(i))) {
                friends.removeElementAt(i);
                SavedSettings.saveList(PlayerActor.refreshIcons().getAccountId());
                return true;
            }
        }
        return false;
    }

    public static byte indexInSlots(int key) {
        for (byte index = 0; index < cardSlots.size(); index = (byte)(index + 1)) {
            if (key == ((Value[]) cardSlots.elementAt(index))[0].intValue()) {
                return index;
            }
        }
        return -1;
    }
}
