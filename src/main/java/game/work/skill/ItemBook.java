/*
 * Keeps the player's item lists in static state: bag, store, equipped and pending, plus an
 * integer-keyed text table. Lookups and removals match an item's slotX code and search the bag,
 * then the store, then the equipped list. markPending pulls an item out of whichever list holds it
 * into the pending list, and moveToBag or commitPending later return pending items to the bag.
 * classifyItems is separate: it sorts a caller's list into output lists by value code, and it
 * reads PlayerActor to push equipment the player cannot use to the back. The static initialiser
 * creates every list before any method can run.
 */
package game.work.skill;

import java.util.Vector;

import app.net.TextCache;

public final class ItemBook {
    public static byte reserved;
    private static TextCache textTable;
    private static Vector bagItems;
    private static Vector storeItems;
    private static Vector equipItems;
    static Vector pendingItems;
    public static byte kindFour;
    public static byte kindFive;
    /**
     * Returns the first equipped entry whose isOfType matches, or null when none does; every
     * element of equipItems is cast to Equipment.
     */
    public static Equipment findEquip(byte valueKey) {
        Equipment result = null;
        int equipCount = equipItems.size();
        for (int i = 0; i < equipCount; i++) {
            Equipment equip = (Equipment) equipItems.elementAt(i);
            if (equip.isOfType(valueKey)) {
                result = equip;
                break;
            }
        }
        return result;
    }
    /**
     * The class is chosen from itemType: a type Item.isValidCode rejects gives a plain Item, an
     * armor type gives an Entity, and any other type gives an Equipment.
     */
    public static Item createItem(int itemCode, int itemType) {
        if (!Item.isValidCode(itemType)) {
            return new Item(itemCode, itemType);
        }
        
        if (Item.isArmor(itemType)) {
            return new Entity(itemCode, itemType);
        }
        
        return new Equipment(itemCode, itemType);
    }
    
    
    /**
     * Empties all four lists and the text table in one step; the removed item objects are not
     * changed.
     */
    public static void clearAll() {
        bagItems.removeAllElements();
        storeItems.removeAllElements();
        equipItems.removeAllElements();
        pendingItems.removeAllElements();
        textTable.clear();
    }
    /**
     * Moves an item only from the pending list; when no pending item has this slotX, nothing
     * happens.
     */
    public static void moveToBag(int targetCode) {
        Item removedItem = removeFromList(targetCode, pendingItems);
        if (removedItem != null) {
            bagItems.addElement(removedItem);
        }
    }
    public static void putText(int key, String text) {
        textTable.put(key, text);
    }
    
    /**
     * Bubble sort, ascending by maxValue, in place; the strict comparison never swaps equal
     * values, so ties keep their order. Example: maxValues 5, 2, 9 become 2, 5, 9.
     */
    private static void sortByTime(Vector list) {
        int size = list.size();
        int i;
        int j;
        for (i = 0; i < size; i++) {
            for (j = 0; j < size - i - 1; j++) {
                Item item1 = (Item) list.elementAt(j);
                Item item2 = (Item) list.elementAt(j + 1);
                if (item1.maxValue > item2.maxValue) {
                    list.setElementAt(item2, j);
                    list.setElementAt(item1, j + 1);
                }
            }
        }
    }
    /**
     * Items are read from last to first and appended to the output vectors, which are not cleared
     * first. Value 150 goes to timeItems, 100 to countItems and 160 to locationItems. Value 170
     * goes to a local list that is then dropped, and any other value is ignored. The later loop
     * casts each countItems entry to Equipment.
     */
    public static void classifyItems(Vector items, Vector timeItems, Vector countItems, Vector locationItems) {
        int count = items.size();
        Vector transportItems = new Vector();
        int i;
        for (i = count - 1; i >= 0; i--) {
            Item item = (Item) items.elementAt(i);
            switch (item.value) {
                case 150: {
                    timeItems.addElement(item);
                    break;
                }
                case 100: {
                    countItems.addElement(item);
                    break;
                }
                case 160: {
                    locationItems.addElement(item);
                    break;
                }
                case 170: {
                    transportItems.addElement(item);
                    break;
                }
            }
        }
        
        sortByTime(timeItems);
        sortByCount(countItems);
        
        // equipment not usable by the player is moved to the end of the list
        int endIndex = 0;
        i = 0;
        // endIndex counts the entries already moved to the back, so the bound shrinks and they are
        // not checked again. i stays put after a removal because the next entry shifts into that
        // index. Example for a male player: [A(512), B, C] becomes [B, C, A] with endIndex 1, and
        // then B and C are checked.
        while (i < countItems.size() - endIndex) {
            Equipment equip = (Equipment) countItems.elementAt(i);
            boolean needSort = false;
            
            if (equip.hasFlag(512) && PlayerActor.getInstance().isMale()) {
                needSort = true;
            } else if (equip.hasFlag(1024) && !PlayerActor.getInstance().isMale()) {
                needSort = true;
            }
            
            if (needSort) {
                countItems.removeElementAt(i);
                countItems.addElement(equip);
                ++endIndex;
            } else {
                ++i;
            }
        }
    }
    public static Vector getPending() {
        return pendingItems;
    }
    /**
     * Returns the first slotX match, searching bag, then store, then equipped; null if none match.
     */
    public static Item findItem(int itemCode) {
        Item item = findInList(itemCode, bagItems);
        if (item == null) {
            item = findInList(itemCode, storeItems);
            if (item == null) {
                item = findInList(itemCode, equipItems);
            }
        }

        return item;
    }
    /**
     * Removes only the first entry whose slotX matches and returns it; returns null and leaves the
     * list unchanged otherwise.
     */
    public static Item removeFromList(int itemCode, Vector list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) list.elementAt(i);
            if (item.slotX == itemCode) {
                list.removeElementAt(i);

                return item;
            }
        }

        return null;
    }
    /**
     * The group id is stored in maxDurability before the item is queued. An unknown code changes
     * nothing.
     */
    public static void markPending(int itemCode, int groupId) {
        Item item = removeItem(itemCode);
        if (item != null) {
            item.maxDurability = groupId;
            pendingItems.addElement(item);
        }
    }
    
    /**
     * Bubble sort, descending by requiredLevel; equal levels keep their order. Example: 3, 7, 5
     * become 7, 5, 3.
     */
    private static void sortByCount(Vector list) {
        int size = list.size();
        int i;
        int j;
        for (i = 0; i < size; i++) {
            for (j = 0; j < size - i - 1; j++) {
                Item item1 = (Item) list.elementAt(j);
                Item item2 = (Item) list.elementAt(j + 1);
                if (item1.requiredLevel < item2.requiredLevel) {
                    list.setElementAt(item2, j);
                    list.setElementAt(item1, j + 1);
                }
            }
        }
    }
    /**
     * Counts bag and pending items only, not store or equipped; getBagCountText compares this sum
     * with the bag capacity.
     */
    public static int countItems() {
        return bagItems.size() + pendingItems.size();
    }
    /**
     * Matches on slotY, not slotX, and searches only the bag.
     */
    public static Item findInBag(int slotY) {
        int size = bagItems.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) bagItems.elementAt(i);
            if (item.slotY == slotY) {

                return item;
            }
        }

        return null;
    }
    public static Item removeItem(int itemCode) {
        Item item = removeFromList(itemCode, bagItems);
        if (item == null) {
            item = removeFromList(itemCode, storeItems);
            if (item == null) {
                item = removeFromList(itemCode, equipItems);
            }
        }
        return item;
    }
    /**
     * Appends pending items to the bag in queue order, then clears the pending list.
     */
    public static void commitPending() {
        int count = pendingItems.size();
        for (int i = 0; i < count; i++) {
            bagItems.addElement(pendingItems.elementAt(i));
        }
        pendingItems.removeAllElements();
    }
    
    /**
     * Returns the field itself, so changes made by callers change the book's bag.
     */
    public static Vector getBag() {
        return bagItems;
    }
    public static void removeText(int key) {
        textTable.remove(key);
    }
    public static String getText(int key) {
        return (String) textTable.get(key);
    }
    public static Item findInList(int itemCode, Vector list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Item item = (Item) list.elementAt(i);
            if (item.slotX == itemCode) {
                return item;
            }
        }

        return null;
    }

    public static Vector getStore() {
        return storeItems;
    }
    public static Vector getEquipped() {
        return equipItems;
    }
    /**
     * Returns the slot of the first equipped entry matching type 10, or -1 when no entry matches.
     */
    public static int getEquippedValue() {
        int size = equipItems.size();
        for (int i = 0; i < size; i++) {
            Equipment equip = (Equipment) equipItems.elementAt(i);
            if (equip.isOfType((byte) 10)) {
                return equip.getSlot();
            }
        }
        return -1;
    }

    static {
        // These are initial capacities only; each Vector grows as needed.
        textTable = new TextCache(2);
        bagItems = new Vector(5);
        storeItems = new Vector(2);
        equipItems = new Vector(5);
        pendingItems = new Vector();
        kindFour = 4;
        kindFive = 5;
    }
}
