/*
 * Shows a breakdown of a hero's divine power, built from a positional array of network values. A
 * caller is expected to call setTarget and then setData: with a target set, setData keeps the
 * screen only if data[0] matches the target's type id, and closes it otherwise. refreshView clears
 * all three lists and, when data is present, writes labelled "+value" rows into innateList and
 * statList. onInit looks the lists up by control id, and onInputPopupShown puts the rules text
 * into the status bar.
 */
package pmsj.work.ui2;

import app.net.Value;

import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;

public final class DivineInfoScreen extends CtrlContainer {

//~ Instance fields ------------------------------------------------------------------------------------------------
    private game.work.skill.Hero target;

    /**
     * Read by position: slot 0 only in setData, and slots 1 to 7 and 9 to 11 in refreshView.
     */
    private Value[] data;

    private ItemList innateList, companionList, statList;

    final private int innateId = 358001, statId = 358002, companionId = 358003;

    final private byte prefixCode = 35;

//~ Methods --------------------------------------------------------------------------------------------------------

    @Override
    public final void onInputPopupShown() {
        // The text is passed whole to the status bar, with its *n markers and underscores left in
        // place for the UI layer to read.
        UiManager.getInstance().setStatusText("*4【人物神通】_*91、神通高低影响攻防属性，等级越高，神通值越高，可以在*5人物属性*9中查看神通值。_*92、装备的品质会影响人物神通值的高低，身上有*38件*5灵器（或以上品质）*9可增加*51点*9神通，*38件*5仙器（或以上品质）*9可增加*52点*9神通，以此类推。*5耐久为0*9的装备对此无效。_*4【宠物神通】_*9宠物也有神通值，并且*5出战的宠物*9会提高人物的神通值。宠物的*5等级、资质、先天神通和亲密度*9都会影响宠物的神通值，具体宠物神通对人物的加成可在*5人物属性*9中查看。_*4【神通计算】_*5人物附加神通*9指的是装备，*5宠物附加神通*9指的是品阶和先天神通。_*5人物神通*9=人物等级+人物附加神通+宠物附加神通*宠物亲密度系数；_*5宠物神通*9=宠物等级+人物附加神通*宠物亲密度系数+宠物附加神通。");

    }

    public final void setTarget(game.work.skill.Hero target) {
        this.target = target;
    }

    /**
     * With a target set, data must have at least one element, or data[0] throws; a null array with
     * a target set throws as well. The array is stored before the check, so it stays stored even
     * when the screen closes.
     */
    public final void setData(Value[] data) {
        this.data = data;

        if (target != null) {

            if (this.data[0].intValue() == target.getTypeId()) {
                setTitle(target.getText());
            } else {
                // A result for a different hero type closes the current screen and does not
                // retitle it.
                closeCurrent();
            }
        }
    }

    @Override
    public final void refreshView() {
        // All three lists are reset on every refresh, so repeated refreshes do not stack rows;
        // companionList is reset but is never filled here.
        companionList.reset();
        innateList.reset();
        statList.reset();

        // With no data yet, the lists simply stay empty.
        if (data != null) {
            StringBuffer buffer = new StringBuffer();

            buffer.append("*3");
            buffer.append("人物");
            buffer.append("神通");
            buffer.append(' ');
            buffer.append("*0");
            buffer.append('+');
            // append(Object) writes the Value's string form, so the row reads as a label, a space,
            // a marker, then "+" and the value.
            buffer.append(data[1]);

            // Only this first row goes to innateList; every later row goes to statList, and the
            // same buffer is emptied after each row.
            innateList.addTextRow(buffer.toString());
            buffer.setLength(0);

            buffer.append("人物");
            buffer.append("等级");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            buffer.append(data[2]);
            statList.addTextRow(buffer.toString());
            buffer.setLength(0);

            buffer.append("人物");
            buffer.append("装备");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            buffer.append(data[3]);
            // Equipment, pet rank and character bonus rows go through setCentered, while the
            // others use addTextRow.
            statList.setCentered(buffer.toString());
            buffer.setLength(0);

            buffer.append("宠物");
            buffer.append("加成");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            buffer.append(data[4]);
            statList.addTextRow(buffer.toString());
            buffer.setLength(0);

            // Empty rows split statList into character, fighting-pet and pet-detail groups.
            statList.addTextRow("");

            buffer.append("*3");
            buffer.append("出战");
            buffer.append("宠物");
            buffer.append("神通");
            buffer.append(' ');
            buffer.append("*0");
            buffer.append('+');
            buffer.append(data[5]);

            statList.addTextRow(buffer.toString());
            buffer.setLength(0);

            statList.addTextRow("");

            buffer.append("宠物");
            buffer.append("等级");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            buffer.append(data[6]);
            statList.addTextRow(buffer.toString());
            buffer.setLength(0);

            buffer.append("宠物");
            buffer.append("品阶");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            buffer.append(data[7]);
            statList.setCentered(buffer.toString());
            buffer.setLength(0);

            buffer.append("先天");
            buffer.append("神通");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            // The innate row reads slot 10 and the next row reads slot 9, so the display order
            // does not follow the array order; slot 8 is not shown.
            buffer.append(data[10]);
            statList.addTextRow(buffer.toString());
            buffer.setLength(0);

            buffer.append("人物");
            buffer.append("加成");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append('+');
            buffer.append(data[9]);
            statList.setCentered(buffer.toString());
            buffer.setLength(0);

            // Unlike the other rows, this one has no "+" and ends with "%"; a data[11] of 80 gives
            // a row ending in "80%".
            buffer.append("亲密度发挥");
            buffer.append(' ');
            buffer.append("*3");
            buffer.append(data[11]);
            buffer.append('%');
            statList.addTextRow(buffer.toString());
            buffer.setLength(0);
        }
    }

    @Override
    protected final void onInit() {
        // The lists are found by fixed control ids and cast, so each id must belong to an ItemList
        // on this container.
        innateList = (ItemList) findCtrl(innateId);
        companionList = (ItemList) findCtrl(companionId);
        statList = (ItemList) findCtrl(statId);
        // Timers are started on statList only.
        statList.initTimers();
        setTitle("神通");
        showInputPopup();
    }
}
