/*
 * Shows one skill of a pet in two lists, a description list and an effect list. showSkill fills
 * them at once from data the Skill already holds, and requests the rest with packet 1103 subtype
 * 12. onPacket takes the reply whose first byte is 12. If the id and level match, it caches label
 * and hint on the Skill and appends the effect text; otherwise it closes the screen. onInit must
 * find both lists before showSkill resets them.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.Record;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Skill;
import game.work.skill.Station;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

public final class SkillInfoScreen extends CtrlContainer
{


  private final int descLabelId;


  private ItemList descLabel;


  private final int effectLabelId;


  private ItemList effectLabel;


  /**
   * Its type id is sent in the request, next to the skill id and level.
   */
  private Station targetPet;


  private Skill skill;


  /**
   * Holds the reply values from entry 3 onward; indexes 3, 4 and 5 are read as text.
   */
  private Record serverReply;

  /**
   * 构造函数：构造技能信息界面，描述和效果列表，初始化ID
   */

  public SkillInfoScreen()
  {
    this.descLabelId = 9002;

    this.effectLabelId = 9003;
  }


  /**
   * 显示技能信息
   * @param skill 技能信息
   * @param station 技能所属角色
   */

  protected final void showSkill(Skill skill, Station station)
  {
    // 保存技能所属角色
    this.targetPet = station;

    // 保存技能信息
    this.skill = skill;

    // 判断是否有描述
    int attr = skill.getAttr(Skill.LEVEL);
    // The first flag is set when the skill has a level and no cached label, the second when it has
    // a level and no cached hint; both are sent in the request.
    boolean needHint = (attr > 0 && skill.label == null) == true;
    boolean needIcon = (attr > 0 && skill.hint == null) == true;

    // 发送技能信息请求
    PacketHelper.sendPacket(1103, new ByteValue((byte) 12), new IntValue(this.targetPet.getTypeId()), new IntValue(skill.getId()),
        new ByteValue((byte) skill.getAttr(Skill.LEVEL)), new ByteValue((byte) (needHint ? 1 : 0)), new ByteValue((byte) (needIcon ? 1 : 0)));

    // Loading starts here, after the request is sent.
    GameScreen.beginLoading(true, false);

    // 清空描述框
    this.descLabel.reset();
    // 清空效果框
    this.effectLabel.reset();

    StringBuffer sb = new StringBuffer(TextLayout.buildFontTag(0, skill.getAttr(Skill.KIND_4), 0, 0));
    int maxLevel = skill.getAttr(Skill.MAX_LEVEL);

    // The "*3" prefix is added only when the level lies in 1..max.
    if (attr > 0 && attr <= maxLevel)
    {
      sb.append("*3");
    }

    sb.append(' ');
    sb.append(skill.getAttrText(Skill.KIND_0));

    if (attr > 0)
    {
      sb.append(' ');
      sb.append("等级");
      sb.append(attr);
    }

    this.descLabel.addTextRow(sb.toString()
    // 添加一行描述
    );

    sb.setLength(0);

    // Cost rows appear only for learned skills: KIND_6 gives "消耗法力:N" and KIND_5 gives "消耗生命:N",
    // each only when above 0.
    if (attr > 0)
    {
      if (skill.getAttr(Skill.KIND_6) > 0)
      {
        sb.append("消耗");
        sb.append("法力:");
        sb.append(skill.getAttr(Skill.KIND_6));

        this.effectLabel.addTextRow(sb.toString()
        // 添加一行效果
        );
        sb.setLength(0);
      }
      if (skill.getAttr(Skill.KIND_5) > 0)
      {
        sb.append("消耗");
        sb.append("生命:");
        sb.append(skill.getAttr(Skill.KIND_5));

        this.effectLabel.addTextRow(sb.toString());
        sb.setLength(0);
      }

      // Cached label and hint are shown straight away, before the reply arrives.
      if (skill.label != null)
      {
        this.effectLabel.addTextRow(skill.label);
      }
      if (skill.hint != null)
      {
        this.effectLabel.addTextRow(skill.hint);
      }
    }
  }


  /**
   * 消息处理，用于处理一些特定的消息
   */
  @Override
  public final void onPacket(PacketHelper protocol)
  {
    switch (protocol.getByteAt(0))
    {
    case 12:
      // A reply for a different skill id or level closes the screen rather than mixing stale text
      // in.
      if (protocol.getIntValueAt(1) == this.skill.getId() && protocol.getIntValueAt(2) == this.skill.getAttr(Skill.LEVEL))
      {
        // The first three entries are header values; 9 entries give 6 values, numbered 0 to 5.
        int numEntries = protocol.entries.size() - 3;

        this.serverReply = new Record(numEntries);

        for (int i = 0; i < numEntries; i++)
        {
          this.serverReply.values[i] = protocol.getValueAt(i + 3);
        }

        // A non-empty label or hint is stored on the Skill, so later requests for it send a 0
        // flag.
        String label = this.serverReply.getString(4);
        if (label.length() > 0)
        {
          this.skill.label = label;

          this.effectLabel.addTextRow(label);
        }

        String hint = this.serverReply.getString(5);
        if (hint.length() > 0)
        {
          this.skill.hint = hint;
          this.effectLabel.addTextRow(hint);
        }

        int attr = this.skill.getAttr(Skill.LEVEL);
        int maxAttr = this.skill.getAttr(Skill.MAX_LEVEL);
        // Level 0 adds the "技能效果：" header. A level below max with non-empty text adds "升级效果：". At
        // max level no header is added, but the text row is still appended.
        if (attr == 0)
        {
          this.effectLabel.addTextRow("技能效果：");
        }
        else if (attr != maxAttr && !this.serverReply.getString(3).equals(""))
        {
          this.effectLabel.addTextRow("升级效果：");
        }

        this.effectLabel.addTextRow(this.serverReply.getString(3));
        // Recomputed after all reply rows are appended.
        this.effectLabel.resetContentHeight();
      }
      else
      {
        this.closeCurrent();
      }
      break;
    }
  }


  /**
   * 初始化
   */
  @Override
  protected final void onInit()
  {
    // Both lists are looked up here; showSkill depends on them.
    this.effectLabel = (ItemList) this.findCtrl(9003);

    this.descLabel = (ItemList) this.findCtrl(9002);

    this.setTitle("技能信息");
  }

}
