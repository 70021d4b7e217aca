/*
 * Pet hub with six tab buttons, ids 520001 to 520006. onInit labels them, gives them shared
 * sprites, focuses the first, and binds keys 10 to 15 to them. onEvent sends each tab to a panel
 * fetched from UiManager. The storage tab is gated on slot 24 and opens a two-item menu whose
 * choice returns through onMenuSelect, either into PetListScreen in store mode or to panel 48.
 */
package pmsj.work.ui2;

import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetMenuScreen extends CtrlContainer
{


  /**
   * Holds 520001; onInit and onEvent use the literal ids.
   */
  private final int firstTabId;


  /**
   * Reused by the labelling loop in onInit, so afterwards it holds the sixth button.
   */
  private UiLabel tabButton;


  /**
   * Both sprites are shared by all six tab buttons.
   */
  Sprite tabColorA;


  Sprite tabColorB;

  /**
   * 构造函数，宠物菜单界面的构造方法
   */

  public PetMenuScreen()
  {
    this.firstTabId = 520001;
    this.tabColorA = new Sprite(1936034, 0);
    this.tabColorB = new Sprite(1932034, 0);
  }


  /**
   * 事件的处理逻辑
   */
  @Override
  protected final void onEvent(UiComponent event)
  {
    // 处理不同的界面事件
    switch (event.groupId)
    {
    // Full list mode: no item and no menu items, numbers shown, action menu enabled, not compact.
    case 520001: // 宠物列表
      // 打开宠物列表界面
      ((PetListScreen) UiManager.getInstance()
          // 获取界面列表
          .getPanel(47))
          // 打开宠物列表界面
          .open(PetRegistry.pets, null, 0, true, true, false);
      break;
    // The "合成" and "炼化" tabs share panel 105 and differ only by scroll index, 0 or 1.
    case 520002: // 宠物合成
      // 打开宠物合成界面
      UiManager.getInstance()
          // 获取界面列表
          .getPanel(105)
          // 设置界面的滚动索引
          .setScrollIndex(0);
      break;
    case 520003: // 宠物炼化
      // 打开宠物炼化界面
      UiManager.getInstance().getPanel(105)
          // 设置界面的滚动索引
          .setScrollIndex(1);
      break;
    case 520004: // 宠物进化
      UiManager.getInstance()
          // 获取界面列表
          .getPanel(360);
      break;
    case 520005: // 技能学习
      UiManager.getInstance().getPanel(515);
      break;
    // Slot 24 below 3 refuses access with a message; otherwise a two-choice menu is shown.
    case 520006: // 宠物仓库
      // 如果玩家的福缘等级小于3则提示
      if (PlayerActor.getInstance().getSlotWidth((byte) 24) < 3)
      {
        UiManager.getInstance().createTextPanel("拥有3阶福缘玩家才能使用此功能！"
        // 创建文本面板并输入提示文本
        );
      }
      else
      {
        // 否则显示提示框
        UiManager.getInstance().showTipPanelDefault(
            new String[] { "1存放宠物", "2取回宠物" }, this
        );
      }
      break;
    }
  }


  /**
   * 菜单选择事件的处理
   */
  @Override
  public final boolean onMenuSelect(String selectedItem)
  {
    // 如果选择的是存放宠物
    if (selectedItem.equals("1存放宠物"))
    {
      // 获取界面列表
      CtrlContainer petListScreen = UiManager.getInstance().getPanel(47);
      // 设置菜单项
      String[] menuItems = new String[] { "寄存", "查看" };
      // 打开宠物列表界面
      ((PetListScreen) petListScreen).open(PetRegistry.pets, menuItems, 0, true, false, false);
      ((PetListScreen) petListScreen).setScrollIndex(1);
    }
    // 如果选择的是取回宠物
    else if (selectedItem.equals("2取回宠物"))
    {
      // 获取界面列表
      CtrlContainer petActionsScreen = UiManager.getInstance().getPanel(48);
      // 设置界面的滚动索引
      petActionsScreen.setScrollIndex(1);
    }
    return true;
  }


  /**
   * 初始化界面的逻辑
   */

  @Override
  protected final void onInit()
  {
    this.setTitle("宠物");

    String[] tabNames = { "1宠物列表", "2宠物合成", "3宠物炼化", "4宠物进化", "5技能学习", "6宠物仓库" };

    // Tab i gets id 520001+i and label tabNames[i]; key i+10 is bound to the same id below.
    for (int i = 0; i < 6; i++)
    {
      // 获取按钮
      this.tabButton = (UiLabel) findCtrl(520001 + i);
      // 设置按钮的颜色
      this.tabButton.setSprites(this.tabColorA, this.tabColorB);

      this.tabButton.setLabel(tabNames[i], 1, 2);
    }
    // 设置焦点
    this.setFocusById(520001);

    for (int i = 0; i < 6; i++)
    {
      // 绑定按键
      this.bindKey(i + 10, 520001 + i);
    }
  }
}
