/*
 * Runs a slot-based training panel. The player picks a row in the selector list, places the
 * ItemText actor or a registered pet into it, chooses a level and a duration, and the panel sends
 * subcommands of packet 1135. Server replies arrive in onPacket, which fills two lists. The
 * trainees list holds records keyed by actor type id, and the queue list holds records keyed by
 * slot number. refreshView then redraws the current row through scrollUpBy. Slot numbers that are
 * sent or stored are the 0-based selector cursor plus one, while trainingTimers is indexed by the
 * cursor itself. onInit must run first, since every other method reads the controls it looks up.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.Record;
import app.net.Timeout;
import java.util.Vector;
import pmsj.work.tables.GameConstants;
import game.work.skill.Actor;
import game.work.skill.PetRegistry;
import game.work.skill.Station;
import game.work.skill.TileMap;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TrainingPanel extends CtrlContainer {

    private ListBox selector;
    private UiLabel startButton;
    private UiLabel trainButton;
    private UiLabel targetText;
    private UiLabel levelSelect;
    private UiLabel modeText;
    private UiLabel timeLabel;
    private UiLabel hoursText;
    /**
     * One countdown per selector row, indexed by cursor (slot number minus one); created in
     * scrollUpBy from a trainee's field 6 in seconds and cleared by onPacket case 1.
     */
    private Timeout[] trainingTimers;
    private UiLabel silverLabel;
    private UiLabel expLabel;
    private ItemList resultList;
    private UiLabel toggle;
    /**
     * Actor currently placed for a new training; null means nothing is placed, and the start and
     * menu paths check for null before sending.
     */
    private Actor target;
    /**
     * Level code sent to the server: 1, 2, 3 or 5, set by onMenuSelect from the chosen level
     * string.
     */
    private byte levelChoice;
    /**
     * Training hours sent with start and option requests: 1, 2, 6 or 12.
     */
    private int hoursChoice;
    /**
     * Days to open a slot for, 7 or 30, sent by onDialogResult after confirmation.
     */
    private int daysChoice;
    private final int rootListId = 405001;
    private final int trainerId = 405002;
    private final int levelButtonId = 405003;
    private final int targetId = 405004;
    private final int levelListId = 405005;
    private final int modeId = 405006;
    private final int timeId = 405007;
    private final int hoursId = 405008;
    private final int silverId = 405009;
    private final int unusedId = 405010;
    private final int unusedId2 = 405011;
    private final int expId = 405012;
    private final int toggleId = 405014;
    private final int resultListId = 405015;
    /**
     * Trainee records from onPacket cases 0 and 2: int 0 is the actor type id (the dedupe key),
     * int 1 the slot number, int 2 the level code, ints 3 to 5 exp, silver and crystal, and int 6
     * the seconds used to start that slot's countdown.
     */
    private Vector trainees = new Vector();
    /**
     * Opened-slot records from cases 5 and 6: int 0 is the slot number and int 1 a remaining time
     * in seconds.
     */
    private Vector queue = new Vector();
    private final byte LEVEL_PRIMARY = 1;
    private final byte LEVEL_MIDDLE = 2;
    private final byte LEVEL_ADVANCED = 3;
    private final byte LEVEL_SPECIAL = 5;
    private final byte HOURS_1 = 1;
    private final byte HOURS_2 = 2;
    private final byte HOURS_6 = 6;
    private final byte HOURS_12 = 12;
    private final byte DAYS_7 = 7;
    private final byte DAYS_30 = 30;
    private final byte TYPE_DEFAULT = 2;
    private final byte TYPE_NONE = 0;
    private final byte TYPE_ONE = 1;
    private final byte TYPE_TWO = 2;
    private final byte TYPE_THREE = 3;
    private final byte TYPE_FOUR = 4;
    private final byte TYPE_FIVE = 5;
    private final byte TYPE_SIX = 6;
    private final byte MODE_NONE = 0;
    private final byte MODE_ONE = 1;
    /**
     * Limits onTick's clock redraw to the 1000 period given here instead of redrawing on every
     * tick.
     */
    private Timeout elapsedTimer = new Timeout(1000);
    private final byte DEFAULT_LEVEL = 1;
    private final byte DEFAULT_HOURS = 0;

    public TrainingPanel() { }

    /**
     * Linear search of trainees for a record whose int 0 equals the given type id; returns its
     * index or -1. Used both to block actors already in training and to find the entry to remove.
     */
    private int handleKeyEvent(int i) {
        int i1 = 0;
        do {
            if(i1 >= trainees.size()) return -1;
            if(((Record)trainees.elementAt(i1)).getInt(0) == i) break;
            i1++;
        } while(true);
        return i1;
    }

    /**
     * Returns the trainee record whose int 1 equals the given slot number, or null; callers pass
     * cursor + 1.
     */
    private Record scrollDownBy(int i) {
        int i1 = 0;
        do {
            if(i1 >= trainees.size()) return null;
            Record record = (Record)trainees.elementAt(i1);
            if(record.getInt(1) == i) return record;
            i1++;
        } while(true);
    }

    /**
     * Redraws selector row i (0-based) from the trainee in slot i + 1 and the queued entry for
     * that slot. With no trainee, the setup controls are reset and unlocked. With a trainee, the
     * target, level label, rewards and countdown come from its record and the controls are locked.
     */
    private void scrollUpBy(int i) {
        Record trainee = scrollDownBy(i + 1);
        String text;
        // indexOfQueued returns a byte, so -1 survives this comparison.
        byte queueIndex = indexOfQueued(i + 1);
        if(-1 == queueIndex) {
            text = null;
        } else {
            // remaining opening time of the slot, shown in days or hours
            StringBuffer buffer = new StringBuffer("\u5269");
            buffer.append(' ');
            Record queued = (Record)queue.elementAt(queueIndex);
            // Integer division picks the unit: 172800 seconds gives 2 days, while 7200 seconds
            // gives 0 days and then 2 hours.
            int days = queued.getInt(1) / 86400;
            if(days == 0) {
                int hours = queued.getInt(1) / 3600;
                if(hours == 0) {
                    buffer.append(hours);
                    buffer.append(' ');
                    buffer.append("\u5929");
                } else {
                    buffer.append(hours);
                    buffer.append(' ');
                    buffer.append("\u65f6");
                }
            } else {
                buffer.append(days);
                buffer.append(' ');
                buffer.append("\u5929");
            }
            text = buffer.toString();
        }
        // Null text leaves the toggle's previous label in place, as onCtrlFocus set it.
        if(text != null) toggle.setText(text);
        if(trainee == null) {
            setTrainingState(true);
        } else {
            // ItemText is checked separately from the registry's pets; a type id found in neither
            // returns early, leaving target and control state unchanged.
            if(trainee.getInt(0) == PetRegistry.ItemText.getTypeId()) {
                target = PetRegistry.ItemText;
            } else {
                if(PetRegistry.findPet(trainee.getInt(0)) == null) return;
                target = PetRegistry.findPet(trainee.getInt(0));
            }
            targetText.setBadgeRenderer(target.createImage());
            // Created only once per row, so repeated refreshes keep counting down instead of
            // restarting from field 6.
            if(trainingTimers[i] == null) {
                trainingTimers[i] = new Timeout(((Record)trainee).getInt(6) * 1000);
            }
            // Level codes 1, 2, 3 and 5 map to the same four strings that onMenuSelect matches;
            // any other code gives an empty label.
            String levelName = ((Record)trainee).getInt(2) == 1 ? "\u521d\u7ea7\u8bad\u7ec3"
                    : ((Record)trainee).getInt(2) == 2 ? "\u4e2d\u7ea7\u8bad\u7ec3"
                    : ((Record)trainee).getInt(2) == 3 ? "\u9ad8\u7ea7\u8bad\u7ec3" : ((Record)trainee).getInt(2) == 5 ? "\u7279\u7ea7\u8bad\u7ec3" : "";
            modeText.setText(levelName);
            showRewards(((Record)trainee).getInt(3), ((Record)trainee).getInt(4), ((Record)trainee).getInt(5));
            setTrainingState(false);
        }
    }

    /**
     * Index in queue of the record whose int 0 equals slot number i, or -1, returned as a byte.
     */
    private byte indexOfQueued(int i) {
        int i1 = 0;
        do {
            if(i1 >= queue.size()) return -1;
            if(((Record)queue.elementAt(i1)).getInt(0) == i) break;
            i1++;
        } while(true);
        return (byte)i1;
    }

    /**
     * Argument order is exp, silver, crystal, matching trainee fields 3 to 5 and the ints 2 to 4
     * of packet case 3.
     */
    private void showRewards(int exp, int silver, int crystal) {
        silverLabel.setText(silver + "\u94f6\u4e24," + crystal + "\u4ed9\u6676");
        expLabel.setText(exp + "\u7ecf\u9a8c");
    }

    /**
     * Passing true clears the form and makes the target, level, time and start controls focusable
     * while locking the toggle. Passing false locks those controls and leaves only trainButton
     * focusable, with its alternate label.
     */
    private void setTrainingState(boolean running) {
        if(running) {
            trainButton.setText("\u5f00\u59cb\u8bad\u7ec3");
            trainButton.setFocusable(running);
            startButton.setFocusable(running);
            targetText.setFocusable(running);
            levelSelect.setFocusable(running);
            timeLabel.setFocusable(running);
            timeLabel.setText("\u8bad\u7ec3\u65f6\u95f4\uff1a");
            toggle.setFocusable(!running);
            // Clears the actor image set by acceptTarget or scrollUpBy; together with nulling
            // target below, this makes the start checks in onEvent see nothing placed.
            targetText.reset();
            modeText.setText("");
            hoursText.setText("");
            silverLabel.setText("");
            expLabel.setText("");
            target = null;
        } else {
            startButton.setFocusable(running);
            targetText.setFocusable(running);
            levelSelect.setFocusable(running);
            timeLabel.setFocusable(running);
            toggle.setFocusable(running);
            trainButton.setFocusable(!running);
            trainButton.setText("\u53d6\u56de");
            if(trainButton.isFocusable()) timeLabel.setText("\u5269\u4f59\u65f6\u95f4\uff1a");
        }
    }

    /**
     * Rebuilds resultList with two labelled values read from PetRegistry.ItemText; runs at init
     * and after each list packet so the figures follow server updates.
     */
    private void visibleTop() {
        resultList.clear();
        resultList.addTextRow("\u94f6\u4e24:" + PetRegistry.ItemText.getClassId());
        resultList.appendToLast("\u4ed9\u6676:" + PetRegistry.ItemText.getSlotWidth((byte)52));
    }

    /**
     * Shown for a row at cursor 2 or above with no queued entry: every setup control and
     * trainButton is locked and only the toggle can take focus, so the slot has to be opened
     * through the days menu first.
     */
    private void visibleBottom() {
        trainButton.setText("\u5f00\u59cb\u8bad\u7ec3");
        trainButton.setFocusable(false);
        startButton.setFocusable(false);
        targetText.setFocusable(false);
        levelSelect.setFocusable(false);
        timeLabel.setFocusable(false);
        timeLabel.setText("\u8bad\u7ec3\u65f6\u95f4\uff1a");
        targetText.reset();
        modeText.setText("");
        hoursText.setText("");
        silverLabel.setText("");
        expLabel.setText("");
        toggle.setFocusable(true);
    }

    @Override
    public final void onPacket(PacketHelper message) {
        switch(message.getByteAt(0)) {
            case 0:
            case 2:
                byte count = message.getByteAt(1);
                if(count > 0) {
                    // Each record's width is the remaining entries divided by count: 16 entries
                    // with count 2 gives width 7, with records starting at offsets 2 and 9.
                    int size = (message.entries.size() - 2) / count;
                    for(int i1 = 0; i1 < count; i1++) {
                        Record record = message.getItemArray(size, i1 * size + 2);
                        // Records for a type id already held are dropped, so a repeated list does
                        // not duplicate trainees.
                        if(-1 == handleKeyEvent(record.getInt(0))) {
                            trainees.addElement(record);
                        }
                    }
                    refreshView();
                    visibleTop();
                }
                break;
            case 1:
                // Int 1 is the finished trainee's type id and byte 2 its 1-based slot, turned back
                // into a timer index by subtracting one.
                int index = handleKeyEvent(message.getIntAt(1));
                if(-1 != index) {
                    trainees.removeElementAt(index);
                }
                // The null check covers a reply that arrives before onInit has allocated the
                // array.
                if(trainingTimers != null) {
                    trainingTimers[message.getByteAt(2) - 1] = null;
                }
                refreshView();
                break;
            case 3:
                // Ints 2 to 4 carry exp, silver and crystal for display.
                showRewards(message.getIntAt(2), message.getIntAt(3), message.getIntAt(4));
                break;
            case 4:
                setTrainingState(true);
                break;
            case 5:
            case 6:
                // Same record layout as cases 0 and 2, but duplicates are matched on int 0, the
                // slot number, within queue.
                byte _count = message.getByteAt(1);
                if(_count > 0) {
                    int _size = (message.entries.size() - 2) / _count;
                    for(int i1 = 0; i1 < _count; i1++) {
                        Record record = message.getItemArray(_size, i1 * _size + 2);
                        boolean exists = false;
                        for(int i2 = 0; i2 < queue.size(); i2++) {
                            if (((Record) queue.elementAt(i2)).getInt(0) == record.getInt(0)) {
                                exists = true;
                                break;
                            }
                        }
                        if(!exists)
                            queue.addElement(record);
                    }
                    if(queue.size() > 0) {
                        this.refreshView();
                    }
                    visibleTop();
                }
                break;
            case 7:
                // Byte 1 is the slot number whose queued entry is removed; the panel then falls
                // back to the locked, unopened look.
                byte queueIndex = (byte)message.getByteAt(1);
                byte queueIndex2 = indexOfQueued(queueIndex);
                if(-1 != queueIndex2) {
                    queue.removeElementAt(queueIndex2);
                }
                visibleBottom();
                break;
            default:
                break;
        }

    }

    @Override
    public final void refreshView() {
        scrollUpBy(selector.getCursor());
    }

    @Override
    protected final void onEvent(UiComponent event) {
        switch(event.groupId) {
            case 405002:
            case 405004:
                // Offers ItemText and each registered pet whose type id is not already in
                // trainees, so one actor cannot be placed in two slots.
                Vector options = new Vector();
                if(-1 == handleKeyEvent(PetRegistry.ItemText.getTypeId())) {
                    options.addElement(PetRegistry.ItemText);
                }
                for(int i1 = 0; i1 < PetRegistry.pets.size(); i1++) {
                    if(-1 == handleKeyEvent(((Station)PetRegistry.pets.elementAt(i1)).getTypeId())) {
                        options.addElement(PetRegistry.pets.elementAt(i1));
                    }
                }
                UiManager.getInstance().createMessagePanelSimple(options, new String[] {"\u653e\u5165", "\u67e5\u770b"}, this).setTitle("\u8bad\u7ec3\u9009\u62e9");
                break;
            case 405003:
                // An occupied slot makes trainButton act on that trainee. Otherwise it checks
                // target, level and hours in that order, stops at the first one missing with a
                // prompt, and sends the start request.
                Record trainee = scrollDownBy(selector.getCursor() + 1);
                if(trainee != null) {
                    // Style 1 variants use the same subcommand plus 10 and drop the TileMap
                    // selected id, as with 11 versus 1 here.
                    boolean intensiveMode = getStyle() == MODE_ONE;
                    if(intensiveMode) {
                        PacketHelper.sendPacket(1135, (byte)11, trainee.getInt(0));
                    } else {
                        PacketHelper.sendPacket(1135, (byte)1, TileMap.getInstance().getSelectedId(), trainee.getInt(0));
                    }
                } else if(target == null) {
                    UiManager.getInstance().createTextPanelWithLimit("\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
                } else if(modeText.getText().equals("")) {
                    UiManager.getInstance().createTextPanelWithLimit("\u8bf7\u9009\u62e9\u8bad\u7ec3\u6a21\u5f0f", 2000);
                } else if(hoursText.getText().equals("")) {
                    UiManager.getInstance().createTextPanelWithLimit("\u8bf7\u9009\u62e9\u8bad\u7ec3\u65f6\u95f4", 2000);
                } else if(getStyle() == MODE_ONE) {
                    // Payload order: subcommand, actor type id, level code, slot number (cursor +
                    // 1), hours.
                    PacketHelper.sendPacket(1135, new ByteValue((byte)10), new IntValue(target.getTypeId()), new ByteValue(levelChoice), new ByteValue((byte)(selector.getCursor() + 1)), new IntValue(hoursChoice));
                } else {
                    PacketHelper.sendPacket(1135, new ByteValue((byte)0), new IntValue(TileMap.getInstance().getSelectedId()), new IntValue(target.getTypeId()), new ByteValue(levelChoice), new ByteValue((byte)(selector.getCursor() + 1)), new IntValue(hoursChoice));
                }
                break;
            case 405005:
                if(target == null) {
                    UiManager.getInstance().createTextPanelWithLimit("\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
                } else if(selector.getCursor() >= 2) {
                    UiManager.getInstance().showTipPanelDefault(new String[] {"\u521d\u7ea7\u8bad\u7ec3", "\u4e2d\u7ea7\u8bad\u7ec3", "\u9ad8\u7ea7\u8bad\u7ec3", "\u7279\u7ea7\u8bad\u7ec3"}, this);
                } else {
                    UiManager.getInstance().showTipPanelDefault(new String[] {"\u521d\u7ea7\u8bad\u7ec3", "\u4e2d\u7ea7\u8bad\u7ec3"}, this);
                }
                break;
            case 405007:
                if(target == null) {
                    UiManager.getInstance().createTextPanelWithLimit("\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
                } else if(selector.getCursor() >= 2) {
                    UiManager.getInstance().showTipPanelDefault(new String[] {"\u4e00\u5c0f\u65f6", "\u4e24\u5c0f\u65f6", "\u516d\u5c0f\u65f6", "\u5341\u4e8c\u5c0f\u65f6"}, this);
                } else {
                    UiManager.getInstance().showTipPanelDefault(new String[] {"\u4e00\u5c0f\u65f6", "\u4e24\u5c0f\u65f6", "\u516d\u5c0f\u65f6"}, this);
                }
                break;
            case 405014:
                // The answer sets daysChoice and the opening cost in onMenuSelect.
                UiManager.getInstance().showTipPanelDefault(new String[] {"\u4e03\u5929", "\u4e09\u5341\u5929"}, this);
                break;
            default:
                break;
        }

    }

    @Override
    public final boolean onMenuSelect(String s) {
        if(!toggle.isVisible() && target == null) {
            UiManager.getInstance().createTextPanelWithLimit("\u8bf7\u653e\u5165\u60a8\u7684\u5bf9\u8c61", 2000);
        } else {
            int cost = 0;
            if(s.equals("\u521d\u7ea7\u8bad\u7ec3")) {
                modeText.setText("\u521d\u7ea7\u8bad\u7ec3");
                levelChoice = 1;
            } else if(s.equals("\u4e2d\u7ea7\u8bad\u7ec3")) {
                modeText.setText("\u4e2d\u7ea7\u8bad\u7ec3");
                levelChoice = 2;
            } else if(s.equals("\u9ad8\u7ea7\u8bad\u7ec3")) {
                modeText.setText("\u9ad8\u7ea7\u8bad\u7ec3");
                levelChoice = 3;
            } else if(s.equals("\u7279\u7ea7\u8bad\u7ec3")) {
                modeText.setText("\u7279\u7ea7\u8bad\u7ec3");
                levelChoice = 5;
            } else if(s.equals("\u4e00\u5c0f\u65f6")) {
                hoursText.setText("\u4e00\u5c0f\u65f6");
                hoursChoice = 1;
            }else if(s.equals("\u4e24\u5c0f\u65f6")) {
                hoursText.setText("\u4e24\u5c0f\u65f6");
                hoursChoice = 2;
            }else if(s.equals("\u516d\u5c0f\u65f6")) {
                hoursText.setText("\u516d\u5c0f\u65f6");
                hoursChoice = 6;
            }else if(s.equals("\u5341\u4e8c\u5c0f\u65f6")) {
                hoursText.setText("\u5341\u4e8c\u5c0f\u65f6");
                hoursChoice = 12;
            }else if(s.equals("\u4e03\u5929")) {
                // The cost only appears in the confirmation text; onDialogResult sends daysChoice,
                // not the cost.
                daysChoice = 7;
                cost = 50;
            }else if(s.equals("\u4e09\u5341\u5929")) {
                daysChoice = 30;
                cost = 150;
            }

            // slot not opened yet: ask to confirm the opening cost
            if(toggle.isFocusable() && -1 == indexOfQueued(selector.getCursor() + 1)) {
                // The window's answer comes back through onDialogResult, where result 0 sends the
                // open request.
                StringBuffer buffer = new StringBuffer().append("*2").append("\u60a8\u786e\u5b9a\u82b1").append(cost).append("\u4ed9\u6676").append("\u6765\u6253\u5f00\u6b64\u9759\u5ba4");
                UiManager.getInstance().createWindow(buffer.toString(), 0, this);
            }

            // Sent whenever all three are filled, so changing the level or the hours re-sends with
            // the latest values.
            if(this.target != null && !modeText.getText().equals("") && !hoursText.getText().equals("")) {
                if(getStyle() == MODE_ONE) {
                    PacketHelper.sendPacket(1135, new ByteValue((byte)13), new IntValue(target.getTypeId()), new ByteValue(levelChoice), new IntValue(hoursChoice));
                } else {
                    PacketHelper.sendPacket(1135, new ByteValue((byte)3), new IntValue(TileMap.getInstance().getSelectedId()), new IntValue(target.getTypeId()), new ByteValue(levelChoice), new IntValue(hoursChoice));
                }
            }
        }
        return true;
    }

    @Override
    public final boolean acceptTarget(Actor actor) {
        if(this.target != null && this.target.getTypeId() != actor.getTypeId()) {
            modeText.setText("");
            hoursText.setText("");
            silverLabel.setText("");
            expLabel.setText("");
        }
        this.target = actor;
        if(-1 != handleKeyEvent(this.target.getTypeId())) {
            UiManager.getInstance().createTextPanelWithLimit("\u5bf9\u8c61\u6b63\u5728\u8bad\u7ec3\u4e2d..", 2000);
            return false;
        } else {
            targetText.setBadgeRenderer(this.target.createImage());
            return true;
        }

    }

    @Override
    protected final void onInit() {
        selector = (ListBox)findCtrl(405001);
        int itemCount = selector.getItemCount();
        selector.addStyle(8388624);
        // Binds keys from 10 upward to the selector, one per row: with 4 rows, keys 10 to 13.
        for(int i = 0; i < itemCount; i++) {
            bindKey(i + 10, 405001);
        }
        selector.createIcons();
        startButton = (UiLabel)findCtrl(405002);
        trainButton = (UiLabel)findCtrl(405003);
        levelSelect = (UiLabel)findCtrl(405005);
        modeText = (UiLabel)findCtrl(405006);
        modeText.addStyle(2);
        timeLabel = (UiLabel)findCtrl(405007);
        timeLabel.setText("\u8bad\u7ec3\u65f6\u95f4\uff1a");
        hoursText = (UiLabel)findCtrl(405008);
        hoursText.addStyle(2);
        silverLabel = (UiLabel)findCtrl(405010);
        silverLabel.addStyle(2);
        expLabel = (UiLabel)findCtrl(405012);
        expLabel.addStyle(2);
        targetText = (UiLabel)findCtrl(405004);
        targetText.addStyle(2);
        toggle = (UiLabel)findCtrl(405014);
        toggle.textColor = GameConstants.WHITE;
        toggle.setFocusable(false);
        resultList = (ItemList)findCtrl(405015);
        // Sized to the row count because every later lookup indexes it by the cursor.
        trainingTimers = new Timeout[itemCount];
        visibleTop();
    }

    @Override
    public final void onDialogResult(int result) {
        if(result == 0) {
            if(getStyle() == MODE_ONE) {
                PacketHelper.sendPacket(1135, new ByteValue((byte)16), new ByteValue((byte)(selector.getCursor() + 1)), new IntValue(daysChoice));
            } else {
                PacketHelper.sendPacket(1135, new ByteValue((byte)6), new IntValue(TileMap.getInstance().getSelectedId()), new ByteValue((byte)(selector.getCursor() + 1)), new IntValue(daysChoice));
            }
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent event) {
        switch(event.groupId) {
            case 405001:
                toggle.setText("\u5f00\u542f\u5929\u6570");
                int selected = selector.getCursor();
                if(selected < 2) {
                    scrollUpBy(selected);
                } else if(-1 == indexOfQueued(selected + 1)) {
                    visibleBottom();
                } else {
                    scrollUpBy(selected);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onTick() {
        int selected = selector.getCursor();
        if(trainingTimers[selected] != null && elapsedTimer.tryRestart()) {
            hoursText.setText(CommonUtil.formatClock(trainingTimers[selected].getRemaining() / 1000));
        }
    }

    @Override
    public final void setScrollIndex(int i) {
        super.setScrollIndex(i);
        if(1 == i) {
            PacketHelper.sendPacket(1135, (byte)12);
            PacketHelper.sendPacket(1135, (byte)15);
        } else {
            PacketHelper.sendPacket(1135, (byte)2, TileMap.getInstance().getSelectedId());
            PacketHelper.sendPacket(1135, (byte)5, TileMap.getInstance().getSelectedId());
        }
    }
}
