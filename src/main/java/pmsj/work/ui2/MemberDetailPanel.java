/*
 * Shows one guild member's details as labelled text rows. onInit must run first: it finds the info
 * list by id 9002 and hides control 9003. onPacket accepts only packets whose first byte is 2 and
 * that have at least two entries. It copies the entries after that byte into fields and turns each
 * field into one row. Codes are mapped to names through Hero, and field 5 is written as three
 * zero-padded groups.
 */
package pmsj.work.ui2;

import app.net.Value;
import game.work.main.PacketHelper;
import game.work.skill.Hero;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

public final class MemberDetailPanel extends CtrlContainer {

    private final byte byteZero;
    private final byte byteEight;
    private final byte byteFive;
    private final byte byteFour;
    private ItemList infoView;
    private final int infoViewId;
    private final int backButtonId;
    private final byte byteTwo;
    private final byte byteThree;
    private final byte byteSix;
    private final byte byteSeven;
    /**
     * Holds the entries that follow the type byte of the last accepted packet: 0 name, 1 value
     * whose parity picks the gender text, 2 level, 3 race code, 4 sect code, 5 join time, 6 guild
     * post code, 7 contribution, 8 online flag.
     */
    private Value[] fields;
    private final byte byteOne;

    public MemberDetailPanel() {
        this.infoViewId = 9002;
        this.backButtonId = 9003;
        this.fields = null;
        this.byteZero = 0;
        this.byteOne = 1;
        this.byteTwo = 2;
        this.byteThree = 3;
        this.byteFour = 4;
        this.byteFive = 5;
        this.byteSix = 6;
        this.byteSeven = 7;
        this.byteEight = 8;
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // The type byte must be 2 and at least one value must follow it; the rows below read
        // fields 0 to 8, so a full reply carries ten entries.
        if(packet.entries.size() >= 2 && packet.getByteAt(0) == this.byteTwo) {
            int value = packet.entries.size() - 1;
            this.fields = new Value[value];
            int i;
            for(i = 0; i < value; ++i) {
                // Entry i + 1 goes to fields[i], dropping the leading type byte.
                this.fields[i] = packet.getValueAt(i + 1);
            }

            if(this.fields != null) {
                // One buffer is reused for every row; setLength(0) after each addTextRow empties
                // it before the next label is written.
                StringBuffer buffer = new StringBuffer();
                buffer.append("*9");
                buffer.append("名称：");
                buffer.append("*0");
                buffer.append(this.fields[0].toString());
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9");
                buffer.append("性别：");
                buffer.append("*0");
                // An even code (parity 0) shows 男, and any other value shows 女.
                if(Hero.parityOf(this.fields[1].intValue()) == 0) {
                    buffer.append("男");
                }
                else {
                    buffer.append("女");
                }

                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9");
                buffer.append("等级：");
                buffer.append("*0");
                buffer.append(this.fields[2].toString());
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9");
                buffer.append("种族：");
                buffer.append("*0");
                buffer.append(Hero.raceNameOf(this.fields[3].intValue()));
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9");
                buffer.append("门派");
                buffer.append("：*0");
                buffer.append(Hero.sectNameOf(this.fields[4].intValue()));
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9入帮时间：*0");
                // Integer division splits the value into three groups, and a group below 10 gets a
                // leading 0. For 123456: 123456 / 10000 = 12, 3456 / 100 = 34, remainder 56,
                // giving 12-34-56. For 10203 the groups are 1, 2, 3, giving 01-02-03. A first
                // group of 100 or more prints all its digits, since only values under 10 are
                // padded.
                value = this.fields[5].intValue();
                if(value / 10000 < 10) {
                    buffer.append("0");
                }

                buffer.append(value / 10000);
                buffer.append("-");
                value %= 10000;
                if(value / 100 < 10) {
                    buffer.append("0");
                }

                buffer.append(value / 100);
                buffer.append("-");
                value %= 100;
                if(value < 10) {
                    buffer.append("0");
                }

                buffer.append(value);
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9帮派职务：*0");
                buffer.append(Hero.factionName(this.fields[6].intValue()));
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9帮派贡献：*0");
                buffer.append(this.fields[7].toString());
                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                buffer.append("*9离线/在线：*0");
                // Any nonzero flag shows 在线; zero shows 离线 preceded by the extra *1 code.
                if(this.fields[8].intValue() != this.byteZero) {
                    buffer.append("在线");
                }
                else {
                    buffer.append("*1");
                    buffer.append("离线");
                }

                this.infoView.addTextRow(buffer.toString());
                buffer.setLength(0);
                // Sets the list height to the content height reported once all nine rows are in.
                this.infoView.setSize(0, this.infoView.getContentHeight());
            }
        }
    }

    @Override
    protected final void onInit() {
        this.setTitle("成员一览");
        // infoView must be set here before any packet arrives, because onPacket writes rows to it
        // without a null check.
        this.infoView = (ItemList)this.findCtrl(this.infoViewId);
        ((ItemList)this.findCtrl(this.backButtonId)).setVisible(false);
    }
}
