/*
 * Keeps three lists of TimeSlot entries and runs the action that a chosen entry refers to.
 * loadCalendarA, loadCalendarB and loadCalendarC each build or reuse one list and refill it with
 * twelve entries whose values run from 1 to 12, with labels taken from GameConstants name tables.
 * Their amounts come either from a fixed offset or from the two lookup tables. The loaders must
 * run before getCalendar returns a list. applyAction dispatches on the entry type to built-in UI
 * functions, item use or skill use. fillSlots and indexOfEntry map between an entry's value and
 * its position.
 */
package game.work.main;

import java.util.Vector;

import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.TabbedPartyMenu;

public final class RewardCalendar
{
    /**
     * Three slots indexed 0 to 2, filled by loadCalendarA, B and C respectively. A slot stays null
     * until its loader runs.
     */
    public static RewardCalendar[] calendars;
    /**
     * Read by lookupTableA and indexed directly by the input, so the valid inputs are 0 to 12;
     * index 0 holds 0.
     */
    private static final int[] encodedTableA;
    /**
     * Same length as encodedTableA; indexes 0 and 7 to 12 hold 0.
     */
    private static final int[] encodedTableB;
    public Vector entries;
    
    static {
        RewardCalendar.calendars = new RewardCalendar[3];
        encodedTableA = new int[] { 0, 399242400, 399242401, 398242401, 399242403, 399242404, 399242405, 399242406, 399242407, 399242408, 398242410, 398242415, 399242409 };
        encodedTableB = new int[] { 0, 399242400, 399242401, 398242401, 399242403, 399242404, 399242405, 0, 0, 0, 0, 0, 0 };
    }
    
    public RewardCalendar() {
        this.entries = new Vector();
    }
    
    /**
     * No range check: b outside 0 to 2 throws ArrayIndexOutOfBoundsException, and a slot whose
     * loader has not run returns null.
     */
    public static RewardCalendar getCalendar(final byte b) {
        return RewardCalendar.calendars[b];
    }
    
    /**
     * Reuses calendar 0 once it exists and clears its entries first, so repeated loads do not
     * duplicate them. Entry i gets amount i + 398242400; for example, i = 5 gives 398242405, the
     * same result as encodeDate(5).
     */
    public static void loadCalendarA() {
        if (RewardCalendar.calendars[0] == null) {
            RewardCalendar.calendars[0] = new RewardCalendar();
        }
        final Vector entries = RewardCalendar.calendars[0].entries;
        entries.removeAllElements();
        for (int i = 1; i <= 12; ++i) {
            final TimeSlot timeSlot = new TimeSlot();
            timeSlot.value = i;
            timeSlot.amount = i + 398242400;
            // Reads indexes 1 to 12, so mainMenuNames needs at least 13 elements; index 0 is never
            // used.
            timeSlot.label = GameConstants.mainMenuNames[i];
            entries.addElement(timeSlot);
        }
    }
    
    public static void loadCalendarB() {
        if (RewardCalendar.calendars[1] == null) {
            RewardCalendar.calendars[1] = new RewardCalendar();
        }
        final Vector entries = RewardCalendar.calendars[1].entries;
        entries.removeAllElements();
        for (int i = 1; i <= 12; ++i) {
            final TimeSlot timeSlot = new TimeSlot();
            timeSlot.value = i;
            // Entry i takes encodedTableA[i].
            timeSlot.amount = lookupTableA(i);
            timeSlot.label = GameConstants.petActionNames[i];
            entries.addElement(timeSlot);
        }
    }
    
    public static void loadCalendarC() {
        if (RewardCalendar.calendars[2] == null) {
            RewardCalendar.calendars[2] = new RewardCalendar();
        }
        final Vector entries = RewardCalendar.calendars[2].entries;
        entries.removeAllElements();
        for (int i = 1; i <= 12; ++i) {
            final TimeSlot timeSlot = new TimeSlot();
            timeSlot.value = i;
            // For i from 7 to 12 this table gives 0.
            timeSlot.amount = lookupTableB(i);
            timeSlot.label = GameConstants.petActionNamesPadded[i];
            entries.addElement(timeSlot);
        }
    }
    
    // Values of 1,000,000,000 and above map to 0.
    public static int encodeDate(final int n) {
        int amount;
        // n / 1000000000 is 0 for any n from -999999999 to 999999999, so negatives in that range
        // pass as well. For those values n % 1000000000 equals n; for example, 42 gives 398242442.
        // Values of -1,000,000,000 and below also map to 0.
        if (n / 1000000000 == 0) {
            amount = n % 1000000000 + 398242400;
        }
        else {
            amount = 0;
        }
        return amount;
    }
    
    /**
     * Rebuilds the calendars in index order 0, 1, 2.
     */
    public static void loadAll() {
        loadCalendarA();
        loadCalendarB();
        loadCalendarC();
    }
    
    public static int lookupTableA(final int n) {
        int n2;
        // Uses the same range test as encodeDate. Within that range n indexes encodedTableA
        // directly, so n = 3 returns 398242401, while a negative n or one above 12 throws
        // ArrayIndexOutOfBoundsException.
        if (n / 1000000000 == 0) {
            final int n3 = n % 1000000000;
            n2 = RewardCalendar.encodedTableA[n3];
        }
        else {
            n2 = 0;
        }
        return n2;
    }
    
    /**
     * Same rule as lookupTableA, applied to encodedTableB.
     */
    public static int lookupTableB(final int n) {
        int n2;
        if (n / 1000000000 == 0) {
            final int n3 = n % 1000000000;
            n2 = RewardCalendar.encodedTableB[n3];
        }
        else {
            n2 = 0;
        }
        return n2;
    }
    
    /**
     * Returns null for an index at or past the end. A negative index is not checked here and makes
     * elementAt throw.
     */
    public final TimeSlot getEntry(final int n) {
        TimeSlot timeSlot;
        if (n < this.entries.size()) {
            timeSlot = (TimeSlot)this.entries.elementAt(n);
        }
        else {
            timeSlot = null;
        }
        return timeSlot;
    }
    
    /**
     * Changes the entry in place through setValue, so every holder of this calendar sees the
     * change. An index at or past the end is ignored.
     */
    public final void updateEntry(final byte b, final int state, final int amount) {
        if (b < this.entries.size()) {
            final TimeSlot timeSlot = (TimeSlot)this.entries.elementAt(b);
            timeSlot.setValue(state, amount);
        }
    }
    
    // Stores, for each built-in entry, its 1-based position at index value - 1.
    public final void fillSlots(final byte[] array) {
        // The size is read once before the loop. Because positions are stored from 1, a 0 left in
        // the array marks a value with no entry. For example, a type-0 entry with value 5 at
        // position 2 sets array[4] = 3. When two entries share a value, the later one wins, and
        // values larger than the array length are skipped.
        for (int size = this.entries.size(), i = 0; i < size; ++i) {
            final TimeSlot timeSlot = (TimeSlot)this.entries.elementAt(i);
            if (timeSlot.value != 0 && timeSlot.type == 0) {
                final int value = timeSlot.value;
                if (value - 1 < array.length) {
                    array[value - 1] = (byte)(i + 1);
                }
            }
        }
    }
    
    // Type 0 entries run a built-in function, type 1 use an item, type 2 use a skill.
    public final boolean applyAction(final int n) {
        boolean b;
        // An out-of-range index returns false without touching any entry. Otherwise the result is
        // false only for built-in value 0 or an unlisted built-in value; types 1 and 2 and unknown
        // types return true even when nothing was used.
        if (n < 0 || n >= this.entries.size()) {
            b = false;
        }
        else {
            final TimeSlot timeSlot = (TimeSlot)this.entries.elementAt(n);
            switch (timeSlot.type) {
                case 0: {
                    switch (timeSlot.value) {
                        case 0: {
                            b = false;
                            break;
                        }
                        case 1: {
                            UiManager.getInstance().getPanel(5);
                            b = true;
                            break;
                        }
                        case 2: {
                            UiManager.openEquipPanel();
                            ((TabbedPartyMenu)UiManager.getInstance().findByCode(31)).handleKeyEvent(31003);
                            b = true;
                            break;
                        }
                        case 3: {
                            UiManager.openTabPanel();
                            b = true;
                            break;
                        }
                        case 4: {
                            UiManager.getInstance().getPanel(300);
                            b = true;
                            break;
                        }
                        case 5: {
                            UiManager.getInstance().getPanel(46);
                            b = true;
                            break;
                        }
                        case 6: {
                            UiManager.getInstance().setCounterValue(10);
                            b = true;
                            break;
                        }
                        case 7: {
                            UiManager.getInstance().createMessagePanel(PetRegistry.pets, null, 0, true, true, null);
                            b = true;
                            break;
                        }
                        case 8: {
                            // Opens panel 92 only for a player who is in a team; otherwise a
                            // notice panel is shown. Both paths report true.
                            if (PlayerActor.getInstance().isInTeam()) {
                                UiManager.getInstance().getPanel(92);
                            }
                            else {
                                UiManager.getInstance().createTextPanel("您还没有队伍");
                            }
                            b = true;
                            break;
                        }
                        case 9: {
                            UiManager.openFriendPanel();
                            b = true;
                            break;
                        }
                        case 10: {
                            UiManager.getInstance().getPanel(21);
                            b = true;
                            break;
                        }
                        case 11: {
                            TileMap.getInstance().updateFocusCycle();
                            b = true;
                            break;
                        }
                        case 12: {
                            // Activates the element with code 3 only while exactly one panel is
                            // open.
                            if (UiManager.getInstance().getPanelCount() == 1) {
                                UiManager.getInstance().findByCode(3).onActivate();
                            }
                            b = true;
                            break;
                        }
                        case 13: {
                            // Cases 13, 14, 16 and 17 set the screen's keyCode from
                            // GameConstants.keyCodes and stop gestureTimer. They differ only in
                            // the key index they use: 4, 2, 3 and 5.
                            GameScreen.getInstance().keyCode = GameConstants.keyCodes[4];
                            GameScreen.gestureTimer.stop();
                            b = true;
                            break;
                        }
                        case 14: {
                            GameScreen.getInstance().keyCode = GameConstants.keyCodes[2];
                            GameScreen.gestureTimer.stop();
                            b = true;
                            break;
                        }
                        case 15: {
                            // Unlike the neighbouring key cases, this passes key index 6 to the UI
                            // manager as a released key and leaves gestureTimer running.
                            UiManager.getInstance().handleKeyReleased(GameConstants.keyCodes[6]);
                            b = true;
                            break;
                        }
                        case 16: {
                            GameScreen.getInstance().keyCode = GameConstants.keyCodes[3];
                            GameScreen.gestureTimer.stop();
                            b = true;
                            break;
                        }
                        case 17: {
                            GameScreen.getInstance().keyCode = GameConstants.keyCodes[5];
                            GameScreen.gestureTimer.stop();
                            b = true;
                            break;
                        }
                        case 18: {
                            // Cycles chatModeMax through 0 to 4: incrementing from 4 gives 5,
                            // which wraps back to 0. Each mode shows its own label in a text panel
                            // limited to 500, and TileMap.markDirty is called afterwards.
                            if (++WorldScreen.chatModeMax > 4) {
                                WorldScreen.chatModeMax = 0;
                            }
                            final StringBuffer text = new StringBuffer();
                            if (WorldScreen.chatModeMax == 0) {
                                text.append("显示：");
                                text.append(" *2");
                                text.append("全部显示");
                                UiManager.getInstance().createTextPanelWithLimit(text.toString(), 500);
                            }
                            else if (WorldScreen.chatModeMax == 1) {
                                text.append("显示：");
                                text.append(" *2");
                                text.append("不显名字");
                                UiManager.getInstance().createTextPanelWithLimit(text.toString(), 500);
                            }
                            else if (WorldScreen.chatModeMax == 2) {
                                text.append("显示：");
                                text.append(" *2");
                                text.append("不显宠物");
                                UiManager.getInstance().createTextPanelWithLimit(text.toString(), 500);
                            }
                            else if (WorldScreen.chatModeMax == 3) {
                                text.append("显示：");
                                text.append(" *2");
                                text.append("全部屏蔽");
                                UiManager.getInstance().createTextPanelWithLimit(text.toString(), 500);
                            }
                            else if (WorldScreen.chatModeMax == 4) {
                                text.append("显示：");
                                text.append(" *2");
                                text.append("自动屏蔽");
                                UiManager.getInstance().createTextPanelWithLimit(text.toString(), 500);
                            }
                            text.setLength(0);
                            TileMap.getInstance().markDirty();
                            b = true;
                            break;
                        }
                        case 19: {
                            UiManager.getInstance().getPanel(45);
                            b = true;
                            break;
                        }
                        default: {
                            b = false;
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    // Looks the item up in the bag by the entry's value. If it is missing, a
                    // notice is shown instead of sending the item action.
                    final Item item = ItemBook.findInBag(timeSlot.value);
                    if (item == null) {
                        UiManager.getInstance().createTextPanel("物品已用完");
                    }
                    else {
                        GameController.sendItemAction(item);
                    }
                    b = true;
                    break;
                }
                case 2: {
                    // b is set before the lookup, so an unknown skill id still reports true and
                    // does nothing.
                    b = true;
                    final Skill skill = PetRegistry.skills.findById(timeSlot.value);
                    if (skill != null) {
                        GameController.useSkill(skill);
                        break;
                    }
                    break;
                }
                default: {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }
    
    /**
     * Linear search from the front. It returns the position of the first entry whose value equals
     * n, or -1 if none matches; when values repeat, only the first is found.
     */
    public final int indexOfEntry(final int n) {
        int n2 = -1;
        for (int size = this.entries.size(), i = 0; i < size; ++i) {
            if (((TimeSlot)this.entries.elementAt(i)).value == n) {
                n2 = i;
                break;
            }
        }
        return n2;
    }
}
