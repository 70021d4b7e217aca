/*
 * Keeps the two task lists in step with static data that outlives the screen: taskCounts,
 * PetRegistry.tasksByGroup and PetRegistry.tasks are created in onInit only when null. onInit,
 * visibleTop and onCtrlRemoved ask a scroll model whether more rows are needed. If so they send
 * 1403 requests and show the loading state; if not they fill the list from loaded data. Selecting
 * a row in onEvent opens an option menu, and the chosen literal comes back through onMenuSelect. A
 * confirmation window opened there reports back through onDialogResult, which sends its request
 * through visibleBottom.
 */
package pmsj.work.ui2;

import app.net.Record;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import java.util.Vector;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Task screen with two tabs. The main tab lists five task groups, each with its tasks. The second
 * tab lists the tasks in PetRegistry.tasks. Both lists are filled from shared static data, and
 * a request goes out when a list has scrolled past what is loaded.
 */
public final class TaskListScreen extends CtrlContainer
{
    /**
     * Per-group task counts for the five groups, used by onEvent to turn a flat main-list row into
     * currentGroup and currentIndex, and summed by topFocusCtrl for the scroll bound.
     */
    public static int[] taskCounts;
    /**
     * When positive, overrides the main scroll model's upper bound in updateBadge.
     */
    public static int badgeCount;
    private ItemList mainList;
    private ItemList divineLabel;
    private ItemList taskList;
    private ItemList hiddenList;
    private UiLabel tabMain;
    private UiLabel tabDivine;
    private ScrollModel mainScrollBar;
    private ScrollModel taskScrollBar;
    private TabbedActionMenu menuDialog;
    private boolean[] foldStates;
    private final int tabMainId = 34001;
    private final int tabDivineId = 34002;
    private final int mainListId = 34003;
    private final int divineLabelId = 34004;
    private final int taskListId = 34005;
    int currentGroup = 0;           // current task group
    int currentIndex = 0;           // current task index in list
    private final byte statusNone = 0;
    private final byte statusUnclaimed = 1;
    private final byte statusUnfinished = 2;
    private final byte statusCompleted = 3;
    private final byte statusDelivered = 4;
    private Sprite highlightStyle = new Sprite(1111535, 0);
    private Sprite normalStyle = new Sprite(1111035, 0);
    final byte initialGroup = 0;
    /**
     * Shared by every appendTasks row and emptied after each row part, so text never carries into
     * the next row.
     */
    private StringBuffer textBuffer = new StringBuffer();

    public TaskListScreen() {
    }

    /**
     * Puts the tab whose id matches into state 1 and the other into state 0. Only 34001 and 34002
     * are checked, so any other id puts both into state 0.
     */
    private void handleKeyEvent(final int id) {
        for (int index = 0; index < 2; ++index) {
            final UiLabel label = (UiLabel)this.findCtrl(34001 + index);
            if (id == 34001 + index) {
                label.setState(1);
            }
            else {
                label.setState(0);
            }
        }
    }

    /**
     * True when no divine tasks are loaded or the task scroll model reports the loaded count as
     * visible; callers treat true as the cue to request more.
     */
    private boolean checkTaskEnd() {
        if (PetRegistry.tasks.size() == 0) {
            return true;
        }
        return this.taskScrollBar.isVisible(PetRegistry.tasks.size());
    }

    /**
     * Each task fills one row in two parts. The first is the name from field 1, tagged 9 for state
     * 3 and 10 for states 0 and 1. The second is a marked status string for the state in field 2,
     * appended to the same row; states outside 0–4 get an empty second part.
     */
    private void fillTaskList() {
        this.taskList.clear();
        final int size = PetRegistry.tasks.size();
        for (int index = 0; index < size; ++index) {
            final Record record = (Record)PetRegistry.tasks.elementAt(index);
            final int state = record.getInt(2);
            final StringBuffer buffer = new StringBuffer();
            if (state == 3) {
                buffer.append(TextLayout.buildColorTag(911613, 9));
            }
            else if (state == 0 || state == 1) {
                buffer.append(TextLayout.buildColorTag(911613, 10));
            }
            buffer.append("*9");
            buffer.append(record.getString(1));
            this.taskList.addTextRow(buffer.toString());
            buffer.setLength(0);
            switch (state) {
                case 0: {
                    buffer.append("*2");
                    buffer.append("\u672a\u9886\u53d6");
                    break;
                }
                case 1: {
                    buffer.append("*6");
                    buffer.append("\u672a\u9886\u53d6");
                    break;
                }
                case 2: {
                    buffer.append("*9");
                    buffer.append("\u672a\u5b8c\u6210");
                    break;
                }
                case 3: {
                    buffer.append("*3");
                    buffer.append("\u5df2\u5b8c\u6210");
                    break;
                }
                case 4: {
                    buffer.append("*1");
                    buffer.append("\u5df2\u4ea4\u4ed8");
                    break;
                }
            }
            this.taskList.appendToLast(buffer.toString());
        }
        this.taskList.normalizeSelection();
        // Runs after every rebuild so a positive badgeCount takes precedence over the bound set by
        // the list fill.
        this.updateBadge();
    }

    private void updateBadge() {
        if (TaskListScreen.badgeCount > 0) {
            this.mainScrollBar.setUpper(TaskListScreen.badgeCount);
        }
    }

    /**
     * Record fields: 1 name, 2 level, 3 the number written after each '*', 4 state. Each task row
     * is indented four spaces and tinted only for state 2. When the level is above 0, the row also
     * shows ',level' and a fixed suffix. The second part is a word for states 1–4 and is empty for
     * any other state.
     */
    private void appendTasks(final Vector tasks) {
        for (int index = 0; index < tasks.size(); ++index) {
            final Record record = (Record)tasks.elementAt(index);
            this.textBuffer.append("    ");
            final int state = record.getInt(4);
            if (state == 2) {
                this.textBuffer.append(TextLayout.buildColorTag(911613, 1));
            }
            // The level is narrowed to a short before the test, so only its low 16 bits decide
            // whether it is shown.
            final short level = (short)record.getInt(2);
            if (level > 0) {
                this.textBuffer.append("*");
                this.textBuffer.append(record.getInt(3));
                this.textBuffer.append(record.getString(1));
                this.textBuffer.append(",");
                this.textBuffer.append(level);
                this.textBuffer.append("\u7ea7");
                this.mainList.addTextRow(this.textBuffer.toString());
            }
            else {
                this.textBuffer.append("*");
                this.textBuffer.append(record.getInt(3));
                this.textBuffer.append(record.getString(1));
                this.mainList.addTextRow(this.textBuffer.toString());
            }
            this.textBuffer.setLength(0);
            this.textBuffer.append("*");
            this.textBuffer.append(record.getInt(3));
            if (state == 2) {
                this.textBuffer.append("\u5b8c\u6210");
            }
            else if (state == 3) {
                this.textBuffer.append("\u5931\u8d25");
            }
            else if (state == 1) {
                this.textBuffer.append("\u672a\u5b8c");
            }
            else if (state == 4) {
                this.textBuffer.append("\u653e\u5f03");
            }
            this.mainList.appendToLast(this.textBuffer.toString());
            this.textBuffer.setLength(0);
        }
    }

    /**
     * Sets the main scroll model's upper bound to the number of tasks across the five groups;
     * counts 2,3,0,0,1 give 6. The five header rows from fillMainList are not counted, and a total
     * of 0 leaves the bound as it was.
     */
    private void topFocusCtrl() {
        int total = 0;
        for (int i = 0; i < 5; ++i) {
            total += TaskListScreen.taskCounts[i];
        }
        if (total > 0) {
            this.mainScrollBar.setUpper(total);
        }
    }

    /**
     * Task vector of currentGroup; onInit guarantees every group slot holds a vector.
     */
    private Vector prepareScroll() {
        return PetRegistry.tasksByGroup[this.currentGroup];
    }

    /**
     * Same test as checkTaskEnd, but for the current group's vector only: true when it is empty or
     * the main scroll model reports its size as visible.
     */
    private boolean scrollBarHeight() {
        final int size = this.prepareScroll().size();
        if (size == 0) {
            return true;
        }
        return this.mainScrollBar.isVisible(size);
    }

    /**
     * Rebuilds the main list as five sections, each a '*5' header row followed by that group's
     * tasks, so headers and task rows share one row numbering.
     */
    private void fillMainList() {
        this.mainList.clear();
        for (int i = 0; i < 5; ++i) {
            switch (i) {
                case 0: {
                    this.mainList.addTextRow("*5" + "\u4e3b\u7ebf" + "\u4efb\u52a1");
                    break;
                }
                case 1: {
                    this.mainList.addTextRow("*5" + "\u652f\u7ebf" + "\u4efb\u52a1");
                    break;
                }
                case 2: {
                    this.mainList.addTextRow("*5" + "\u526f\u672c" + "\u4efb\u52a1");
                    break;
                }
                case 3: {
                    this.mainList.addTextRow("*5" + "\u5faa\u73af" + "\u4efb\u52a1");
                    break;
                }
                case 4: {
                    this.mainList.addTextRow("*5" + "\u6d3b\u52a8" + "\u4efb\u52a1");
                    break;
                }
            }
            final Vector vector = PetRegistry.tasksByGroup[i];
            if (vector.size() > 0) {
                this.appendTasks(vector);
            }
        }
        this.mainList.normalizeSelection();
        this.topFocusCtrl();
    }

    /**
     * Returns null when currentIndex is past the group's end; a negative index is not checked
     * here.
     */
    private Record currentTask() {
        final Vector vector = this.prepareScroll();
        return (this.currentIndex >= vector.size()) ? null : ((Record)vector.elementAt(this.currentIndex));
    }

    /**
     * Fetches the scroller on first use, then sends six subtype-6 requests with the same page
     * count and step. Group code 2 goes first, then the loop sends 1, 3, 4, 6 and 7, skipping 2
     * and 5.
     */
    private void refreshMainList() {
        if (this.mainList != null) {
            if (this.mainScrollBar == null) {
                this.mainScrollBar = this.mainList.getScroller();
            }
            PacketHelper.sendPacket(1403,
                    (byte)6, (byte)this.mainScrollBar.getPageCount(), (byte)this.mainScrollBar.getStep(), (byte)2);
            for (int i = 1; i <= 7; ++i) {
                if (i != 2) {
                    if (i != 5) {
                        PacketHelper.sendPacket(1403,
                                (byte)6, (byte)this.mainScrollBar.getPageCount(), (byte)this.mainScrollBar.getStep(), (byte)i);
                    }
                }
            }
            GameScreen.beginLoading(true, false);
        }
    }

    /**
     * Requests the divine list's next page with its scroller's page count and step, then shows the
     * loading state.
     */
    private void refreshDivineList() {
        PacketHelper.sendPacket(1403,
                (byte)50, (byte)this.taskScrollBar.getPageCount(), (byte)this.taskScrollBar.getStep());
        GameScreen.beginLoading(true, false);
    }

    /**
     * Rebuilds both lists from loaded data and resets the screen to the main tab with the main
     * list focused. The tab keys are bound again.
     */
    @Override
    public final void refreshView() {
        if (this.menuDialog == null) {
            this.menuDialog = (TabbedActionMenu)UiManager.getInstance().findByCode(33);
        }
        this.fillMainList();
        this.fillTaskList();
        this.topFocusCtrl();
        this.handleKeyEvent(34001);
        this.divineLabel.setVisible(false);
        this.taskList.setVisible(false);
        this.hiddenList.setVisible(false);
        this.mainList.setVisible(true);
        this.setFocused(true);
        this.setFocusById(34003);
        this.bindKey(14, 34001);
        this.bindKey(15, 34002);
    }

    /**
     * Handles tab switching and row selection. Tab 34002 shows the divine label and task list but
     * leaves hiddenList as it was.
     */
    @Override
    protected final void onEvent(final UiComponent component) {
        final int groupId = component.groupId;
        if (this.menuDialog == null) {
            this.menuDialog = (TabbedActionMenu)UiManager.getInstance().findByCode(33);
        }
        switch (groupId) {
            case 34001: {
                this.handleKeyEvent(groupId);
                this.divineLabel.setVisible(false);
                this.taskList.setVisible(false);
                this.hiddenList.setVisible(false);
                this.mainList.setVisible(true);
                this.menuDialog.setTitle(GameConstants.taskMenuNames[0]);
                break;
            }
            case 34002: {
                this.handleKeyEvent(groupId);
                this.divineLabel.setVisible(true);
                this.taskList.setVisible(true);
                this.mainList.setVisible(false);
                this.menuDialog.setTitle("\u795e\u70bc\u4efb\u52a1");
                break;
            }
            case 34003: {
                // Maps the row to a group and index. With counts 2,3, row 1 gives group 0 index 0
                // (1-2+2-1) and row 2 gives group 0 index 1. Rows above the bound are ignored.
                final int row = this.mainList.getSelected();
                if (row <= this.mainScrollBar.getUpper()) {
                    int total = 0;
                    for (int i = 0; i < 5; ++i) {
                        total += TaskListScreen.taskCounts[i];
                        if (row - total < 0) {
                            this.currentGroup = i;
                            this.currentIndex = row - total + TaskListScreen.taskCounts[this.currentGroup] - 1;
                            break;
                        }
                    }
                    // Row 0 is the first header; it gives index -1, which this check rejects, so
                    // no menu opens.
                    if (this.currentIndex >= 0 && this.currentIndex < TaskListScreen.taskCounts[this.currentGroup]) {
                        final Record record = (Record)this.prepareScroll().elementAt(this.currentIndex);
                        if (record != null) {
                            // Options depend on field 4: the first is added only for state 2, the
                            // middle one always, and the last is left out for state 4.
                            // onMenuSelect matches these same literals.
                            final Vector<String> vector = new Vector<String>();
                            if (record.getInt(4) == 2) {
                                vector.addElement("\u63d0\u4ea4\u4efb\u52a1");
                            }
                            vector.addElement("\u4efb\u52a1\u8bf4\u660e");
                            if (record.getInt(4) != 4) {
                                vector.addElement("\u653e\u5f03\u4efb\u52a1");
                            }
                            UiManager.getInstance().openTextPanel(vector, this);
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 34005: {
                final int row = this.taskList.getSelected();
                if (row < PetRegistry.tasks.size()) {
                    final int state = ((Record)PetRegistry.tasks.elementAt(row)).getInt(2);
                    String[] options;
                    // Option sets by state in field 2: state 1 gets two options, states 0, 2 and 4
                    // get one, and state 3 gets two; any other state opens no panel.
                    if (state == 1) {
                        options = new String[] { "\u9886\u53d6\u4efb\u52a1", "\u4efb\u52a1\u8bf4\u660e" };
                    }
                    else if (state == 2 || state == 4 || state == 0) {
                        options = new String[] { "\u4efb\u52a1\u8bf4\u660e" };
                    }
                    else if (state == 3) {
                        options = new String[] { "\u63d0\u4ea4\u4efb\u52a1", "\u4efb\u52a1\u8bf4\u660e" };
                    }
                    else {
                        options = null;
                    }
                    if (options != null) {
                        UiManager.getInstance().showTipPanelDefault(options, this);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Dispatches on the option literal offered by onEvent and picks the main or divine branch by
     * which list is visible; it returns true in every case.
     */
    @Override
    public final boolean onMenuSelect(final String s) {
        final TabbedActionMenu menu = (TabbedActionMenu)UiManager.getInstance().findByCode(33);
        if (this.mainList.isVisible()) {
            final Record record = this.currentTask();
            if (s.equals("\u4efb\u52a1\u8bf4\u660e")) {
                // Sends the task id from field 0 with subtype 22 for state 4 and subtype 15
                // otherwise.
                if (4 == record.getInt(4)) {
                    PacketHelper.sendPacket(1403, (byte)22, record.getInt(0));
                }
                else {
                    PacketHelper.sendPacket(1403, (byte)15, record.getInt(0));
                }
                GameScreen.beginLoading(true, false);
            }
            else if (s.equals("\u653e\u5f03\u4efb\u52a1")) {
                // Opens a confirmation window; its result arrives in onDialogResult, which sends
                // the request only for result 0.
                UiManager.getInstance().createWindow("*2\u662f\u5426\u653e\u5f03\u8be5\u4efb\u52a1\uff1f", 0, this);
            }
            else if (s.equals("\u63d0\u4ea4\u4efb\u52a1") && 2 == record.getInt(4)) {
                final int targetMap = record.getInt(5);
                // Field 5 names a map. When it is nonzero and differs from TileMap's start x, a
                // packet built from fields 5–8 is sent and the menu closes. Otherwise the player
                // walks to fields 6 and 7 on the current map.
                if (targetMap != 0 && TileMap.getInstance().getStartX() != targetMap) {
                    PacketHelper.sendPacket(targetMap, (byte)record.getInt(6), (byte)record.getInt(7), record.getInt(8));
                    if (menu != null) {
                        menu.closeCurrent();
                    }
                    GameScreen.beginLoading(true, false);
                }
                else {
                    // routeSlot is set before moveTo2 so the walk carries field 8. The menu closes
                    // only if a move actually started.
                    PlayerActor.getInstance().routeSlot = record.getInt(8);
                    PlayerActor.getInstance().moveTo2(record.getInt(6), record.getInt(7), true);
                    if (PlayerActor.getInstance().isMovingNow() && menu != null) {
                        menu.closeCurrent();
                    }
                }
            }
        }
        else if (this.taskList.isVisible()) {
            // Uses the selected row directly; onEvent only opened options for rows inside
            // PetRegistry.tasks.
            final Record record = (Record)PetRegistry.tasks.elementAt(this.taskList.getSelected());
            if (s.equals("\u4efb\u52a1\u8bf4\u660e")) {
                PacketHelper.sendPacket(1403, (byte)52, record.getInt(0));
            }
            else {
                // Any option other than the two movement options and the info option does nothing.
                if (!s.equals("\u9886\u53d6\u4efb\u52a1") && !s.equals("\u63d0\u4ea4\u4efb\u52a1")) {
                    return true;
                }
                final int requiredMap = record.getInt(3);
                // On the required map, or when no map is required (0), the player walks to fields
                // 4 and 5 with pathStep from field 6 and the method returns without showing the
                // loading state.
                if (requiredMap == 0 || TileMap.getInstance().getStartX() == requiredMap) {
                    PlayerActor.getInstance().pathStep = record.getInt(6);
                    PlayerActor.getInstance().moveTo2(record.getInt(4), record.getInt(5), true);
                    if (PlayerActor.getInstance().isMovingNow() && menu != null) {
                        menu.closeCurrent();
                    }
                    return true;
                }
                // Otherwise sends 1145 with the map and fields 4 and 5 narrowed to bytes, then
                // closes the menu.
                PacketHelper.sendPacket(1145,
                        (byte)0, requiredMap, (byte)record.getInt(4), (byte)record.getInt(5));
                if (menu != null) {
                    menu.closeCurrent();
                }
            }
            // Reached only after the info request or the cross-map request.
            GameScreen.beginLoading(true, false);
        }
        return true;
    }

    /**
     * Order matters here: taskCounts and mainScrollBar must be set before topFocusCtrl and
     * visibleTop use them, and taskScrollBar before checkTaskEnd. The static containers are
     * created only when null, so data loaded earlier survives reopening the screen.
     */
    @Override
    protected final void onInit() {
        this.bindKey(14, 34001);
        this.bindKey(15, 34002);
        this.addStyle2(8);
        this.addStyle2(16);
        this.addStyle2(512);
        (this.tabMain = (UiLabel)this.findCtrl(34001)).addStyle(8388608);
        this.tabMain.setSprites(this.highlightStyle, this.normalStyle);
        this.tabMain.maxState = 1;
        this.tabMain.setLabel(GameConstants.numberedIndexes[5] + GameConstants.taskMenuNames[0], 1, 3);
        (this.tabDivine = (UiLabel)this.findCtrl(34002)).setSprites(this.highlightStyle, this.normalStyle);
        this.tabDivine.maxState = 1;
        this.tabDivine.setLabel(GameConstants.numberedIndexes[6] + "\u795e\u70bc\u4efb\u52a1", 1, 3);
        this.setFocusById(34001);
        this.handleKeyEvent(34001);
        this.mainList = (ItemList)this.findCtrl(34003);
        // extra list laid over the main list's area
        this.hiddenList = new ItemList(this.mainList.width, this.mainList.height);
        this.hiddenList.posX = this.mainList.posX;
        this.hiddenList.posY = this.mainList.posY;
        this.hiddenList.addStyle(1024);
        this.addChildCtrl(this.hiddenList);
        this.hiddenList.setVisible(true);
        this.mainList.addStyle(3);
        this.foldStates = new boolean[5];
        // Only null slots are filled, so groups that already hold tasks keep them.
        if (PetRegistry.tasksByGroup == null) {
            PetRegistry.tasksByGroup = new Vector[5];
        }
        for (byte group = 0; group < 5; ++group) {
            if (PetRegistry.tasksByGroup[group] == null) {
                PetRegistry.tasksByGroup[group] = new Vector();
            }
        }
        this.mainScrollBar = this.mainList.getScroller();
        if (TaskListScreen.taskCounts == null) {
            TaskListScreen.taskCounts = new int[5];
        }
        this.topFocusCtrl();
        // Either requests main-list data or fills the list from what is loaded.
        this.visibleTop();
        (this.divineLabel = (ItemList)this.findCtrl(34004)).addStyle(2);
        this.divineLabel.addTextRow("*9\u795e\u70bc\u503c\uff1a");
        final ItemList divineLabel = this.divineLabel;
        // Shows two player values, from slots 82 and 83, as 'a/b'.
        divineLabel.appendToLast(PlayerActor.getInstance().getSlotWidth((byte)82) + "/" + PlayerActor.getInstance().getSlotWidth((byte)83));
        this.divineLabel.setVisible(false);
        (this.taskList = (ItemList)this.findCtrl(34005)).addStyle(3);
        this.taskList.setVisible(false);
        this.taskScrollBar = this.taskList.getScroller();
        if (PetRegistry.tasks == null) {
            PetRegistry.tasks = new Vector();
        }
        this.updateBadge();
        // Requests divine tasks when none are loaded or more are needed; otherwise fills the list
        // from PetRegistry.tasks.
        if (this.checkTaskEnd()) {
            this.refreshDivineList();
        }
        else {
            this.fillTaskList();
        }
    }

    @Override
    public final void onDialogResult(final int n) {
        // Result 0 from the confirmation window sends the request for the current task; other
        // results do nothing.
        if (n == 0) {
            this.visibleBottom();
        }
    }

    /**
     * When the main list or the task list reports this event, checks whether more rows are needed
     * and requests them. The main-list check uses only the current group's vector.
     */
    @Override
    protected final void onCtrlRemoved(final UiComponent component) {
        if (this.mainList == component) {
            if (this.scrollBarHeight()) {
                this.refreshMainList();
            }
        }
        else if (this.taskList == component && this.checkTaskEnd()) {
            this.refreshDivineList();
        }
    }

    /**
     * Sends requests when the current group needs rows; otherwise rebuilds the main list from
     * loaded data.
     */
    public final void visibleTop() {
        if (this.scrollBarHeight()) {
            this.refreshMainList();
        }
        else {
            this.fillMainList();
        }
    }

    /**
     * Sends subtype 7 with the current task's first value and the main scroller's page count and
     * step. currentTask must not be null, so currentIndex must still point into the group.
     */
    public final void visibleBottom() {
        PacketHelper.sendPacket(1403,
                (byte)7, 0, this.currentTask().values[0].intValue(), (byte)this.mainScrollBar.getPageCount(), (byte)this.mainScrollBar.getStep());
        GameScreen.beginLoading(true, false);
    }
}
