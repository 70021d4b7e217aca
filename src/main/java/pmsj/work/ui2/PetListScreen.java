/*
 * Shows a list of actors as a grid in which each actor takes two cells: an image cell at index
 * i<<1 and a text cell at (i<<1)+1. open stores the list and the mode flags, then calls
 * refreshView, which rebuilds the title and every cell; paintChildren then draws HP and EXP bars
 * and a per-row gauge sprite over those cells. A tap on a row reaches onEvent, which either sends
 * an item-use packet, opens a menu, or hands the actor to the parent container. Menu choices come
 * back through onMenuSelect, and text or confirm dialogs come back through onDialogInput and
 * onDialogResult. Each of these callbacks re-reads the selected row from the grid and indexes
 * this.pets without a null check, so open must have run first.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.StringParam;
import app.net.Value;
import game.work.main.ActionDispatcher;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Actor;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Station;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import pmsj.work.input.TextLimitView;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetListScreen extends CtrlContainer
{

  /**
   * Holds 47001, the same id that onInit passes to findCtrl for scrollPanel; the lookup itself
   * uses the literal.
   */
  private final int scrollPanelId;


  private final byte codeZero;


  private final byte codeOne;


  private final byte codeTwo;


  private final byte codeThree;


  /**
   * 160 is the full bar width, matching the literal that paintChildren passes for each frame and
   * fill.
   */
  private final int barWidth;


  /**
   * Vertical gap between the HP bar row and the EXP bar row, and between their number labels, in
   * paintChildren.
   */
  private final byte lineSpacing;


  private final int petListId;


  /**
   * Found in onInit. Each actor i owns cell i<<1 (image) and cell (i<<1)+1 (text), so cell 5 is
   * the text of actor 2.
   */
  private GridWidget petList;


  /**
   * refreshView sets its height to entries * 84 + 15; for example, 3 pets give 267.
   */
  private ItemList scrollPanel;


  /**
   * The reference passed to open, not a copy. PetMenuScreen passes PetRegistry.pets itself, so
   * registry changes show on the next refresh.
   */
  private Vector pets;


  /**
   * When nonzero, the screen is in item-use mode: the title shows that item, status rows are
   * omitted, and a tap sends packet 1009 for this item and the tapped pet.
   */
  private int itemId;


  /**
   * When non-null and itemId is 0, a tap shows these strings as a menu, and onMenuSelect handles
   * the choice.
   */
  private String[] menuItems;


  /**
   * Reused by paintChildren on every frame to build the two "max/current" label texts without a
   * new buffer.
   */
  private StringBuffer textBuffer;


  private boolean showValues;


  /**
   * Minimum row height; refreshView and paintChildren use the literal 84 in its place.
   */
  private final int rowHeight;


  /**
   * Frames 0, 1 and 2 of one sheet serve as HP fill, EXP fill and frame. Each is passed together
   * with the same frame of the second sheet held in the matching back field.
   */
  private Sprite hpBarFront;


  private Sprite expBarFront;


  private Sprite frameFront;


  private Sprite hpBarBack;


  private Sprite expBarBack;


  private Sprite frameBack;


  /**
   * Set by the "属性" and "查看" choices; visibleTop checks whether its type id is still in
   * PetRegistry.pets.
   */
  private Actor selectedPet;


  private boolean showAttributes;


  /**
   * Changes the image cell offset (10,15 instead of 0,9) and the gauge sprite shift (-10 instead
   * of -5).
   */
  private boolean compact;


  /**
   * Indexed by row. Each sprite is created lazily in paintChildren, only for actors whose count
   * slot is above 0, and is reused afterwards.
   */
  private Sprite[] gaugeBars;


  /**
   * 构造函数：初始化宠物列表窗口
   */

  public PetListScreen()
  {
    this.petListId = 47003;
    this.scrollPanelId = 47001;
    this.compact = false;
    this.rowHeight = 84;
    this.codeZero = 0;
    this.codeOne = 1;
    this.codeTwo = 2;
    this.codeThree = 0;
    this.gaugeBars = null;
    // Frame indexes 0, 1 and 2 split each sheet into HP fill, EXP fill and frame pieces.
    this.hpBarFront = new Sprite(2400506, 0);
    this.expBarFront = new Sprite(2400506, 1);
    this.frameFront = new Sprite(2400506, 2);
    this.hpBarBack = new Sprite(2400406, 0);
    this.expBarBack = new Sprite(2400406, 1);
    this.frameBack = new Sprite(2400406, 2);
    this.barWidth = 160;
    this.lineSpacing = 10;
    this.textBuffer = new StringBuffer();

  }


  /**
   * 打开列表
   * @param pets 宠物实体列表
   * @param menuItems 菜单项数组
   * @param itemId 关联物品ID
   * @param verbose 是否显示血条/经验条数值
   * @param showDynamic 是否显示宠物操作菜单
   * @param compact 是否紧凑模式
   */

  public final void open(Vector pets, String[] menuItems, int itemId, boolean verbose, boolean showDynamic,
      boolean compact)
  {
    // The flags are stored before refreshView because it reads itemId and compact while building
    // cells; showValues is read later, at paint time.
    this.pets = pets;
    this.menuItems = menuItems;
    this.itemId = itemId;
    this.showValues = verbose;
    this.showAttributes = showDynamic;
    this.compact = compact;
    this.refreshView();
  }


  /**
   * 响应事件
   * @param eventType 事件类型
   * @param text 输入的文本内容
   * @return boolean
   */

  @Override
  public final boolean onDialogInput(int eventType, String text)
  {
    // 获取当前选中的宠物
    Station station = (Station) this.pets.elementAt(this.petList.getRow());
    // Event type 0 is the rename input opened by "改名" with type 0. Types 1 and 2 are the price
    // input opened by "寄售" and "摆摊", which pass type byte 1 or 2.
    if (eventType == 0)
    {
      // 如果输入的文本为空，则返回
      if (text.equals(""))
        return false;
      // 发送修改宠物名称的请求
      PacketHelper.sendPacket(1130, new ByteValue((byte) 15),
          new IntValue(station.getTypeId()),
          new StringParam(text));
    }
    else if (1 == eventType || 2 == eventType)
    {
      // 如果输入的文本长度为0，则返回
      if (text.length() == 0)
        return false;
      // 将输入的文本转换为整数
      int price = Integer.parseInt(text);
      // Type 1 sends consignment packet 1138 with the map's selected id and the price; type 2
      // sends stall packet 1731 with the same price.
      if (1 == eventType)
      {
        // 出售宠物
        PacketHelper.sendPacket(1138, new ByteValue((byte) 9),
            new IntValue(station.getTypeId()), new ByteValue((byte) 3),
            new IntValue(TileMap.getInstance().getSelectedId()),
            new ByteValue((byte) 1),
            new IntValue(price));
      }
      else if (2 == eventType)
      {
        // 摆摊处理
        PacketHelper.sendPacket(1731, (byte) 5, station.getTypeId(), price,
            (byte) 1);
      }

      // Only the price paths close the screen; a rename leaves it open. Empty input returns false
      // before any packet is sent.
      this.closeCurrent();
    }
    return true;
  }


  /**
   * 刷新列表
   */

  @Override
  public final void refreshView()
  {

    // If the panel with code 32 is present and this screen has a menu count of 1, that panel is
    // closed when visibleTop is false. visibleTop is false both when no pet was selected and when
    // the selected pet is no longer registered.
    TabbedPartyMenu pet_list_screen =
        (TabbedPartyMenu) UiManager.getInstance().findByCode(32);

    if (pet_list_screen != null && this.menuCount == 1)
    {

      if (!this.visibleTop())
      {

        pet_list_screen.closeCurrent();
      }
    }

    StringBuffer whole_text = new StringBuffer();
    // In item mode the title is the item name, with ":N个" added when the stack holds more than
    // one, or "物品已用完" once the item is gone. Otherwise it reads "宠物列表" followed by pet count, "/"
    // and stamina, for example "宠物列表2/5".
    if (this.itemId != 0)
    {

      Item item = ItemBook.findItem(this.itemId);
      if (item == null)
      {
        this.setTitle("物品已用完");
      }
      else
      {
        whole_text.setLength(0);
        whole_text.append(item.name);
        if (item.stackCount > 1)
        {
          whole_text.append(":");
          whole_text.append(item.stackCount);
          whole_text.append("个");
        }
        this.setTitle(whole_text.toString());
      }

    }
    else
    {

      whole_text.setLength(0);
      whole_text.append("宠物列表");
      whole_text.append(PetRegistry.getPetCount());
      whole_text.append("/");
      whole_text.append(PlayerActor.getInstance().getStamina());

      this.setTitle(whole_text.toString());
    }

    // With an empty list both controls are hidden and the old cells are not cleared. A later
    // non-empty list makes them visible again.
    if (this.pets.size() == 0)
    {

      this.petList.setVisible(false);
      this.scrollPanel.setVisible(false);
    }
    else
    {

      this.petList.setVisible(true);
      this.scrollPanel.setVisible(true);
      this.petList.clearCells();
      int entry_count = this.pets.size();

      // 84 per entry plus 15; for 3 entries the panel becomes 267 high.
      this.scrollPanel.setHeight(entry_count * 84 + 15);

      UiComponent temp_ctrl = null;

      // Reserves column count times entries slots before cells are set at i<<1 and (i<<1)+1.
      this.petList.setItemCount(this.petList.getColumnCount() * entry_count);

      Sprite caps_sprite_a = new Sprite(2260550);
      Sprite caps_sprite_b = new Sprite(2261050);

      // The same three arrays are passed to setBarImagesIndent on every row.
      int[] indent_x = { 10, 0 };
      int[] indent_y = { -10, 8 };
      int[] indent_repeat = { 0, 1 };

      for (int i = 0; i < entry_count; i++)
      {

        Actor actor = (Actor) this.pets.elementAt(i);

        // The actor's animation is drawn as the badge of a 50x50 label. The label is later resized
        // to 50 by the row height and shifted 18 left.
        Animation image = actor.createImage();

        UiLabel image_wrap = new UiLabel("", 50, 50);

        image_wrap.setSprites(caps_sprite_a, caps_sprite_b);
        image_wrap.addStyle(4096);
        image_wrap.setBadgeRenderer(image);
        image_wrap.setShiftX(-18);

        if (this.compact)
        {
          this.petList.setCellWithOffset(image_wrap, i << 1, 10, 15);
        }
        else
        {
          this.petList.setCellWithOffset(image_wrap, i << 1, 0, 9);
        }

        // Sized from the grid's column-1 width and row-1 height, then given the final row height
        // below.
        ItemList item_container = new ItemList(this.petList.safeColumnWidth(1),

            this.petList.safeRowHeight(1));
        item_container.resetScrollHint();
        item_container.addRow(actor.getText(), 0, -4);

        whole_text.setLength(0);
        whole_text.append("*9");
        whole_text.append(actor.getLevel());
        whole_text.append("级");
        item_container.appendToLast(whole_text.toString());

        // Status, friendliness and gauge rows are added only for Station actors, and only outside
        // item mode.
        if (this.itemId == 0 && (actor instanceof Station))
        {

          Station petActor = (Station) actor;

          whole_text.setLength(0);
          whole_text.append("*9状态：");
          // Slot 11 equal to 1 shows "出战"; any other value shows "待命". Slot 12 equal to 1 appends
          // "/溜宠".
          if (petActor.getSlotWidth((byte) 11) == 1)
          {
            whole_text.append("出战");
          }
          else
          {
            whole_text.append("待命");
          }

          if (petActor.getSlotWidth((byte) 12) == 1)
          {
            whole_text.append("/");
            whole_text.append("溜宠");
          }

          item_container.addRow(whole_text.toString(), 0, -9);
          whole_text.setLength(0);

          // Slot 60 set to 1 appends colour tag variant 2, and 0 appends variant 3; any other
          // value adds nothing.
          int friendliness = petActor.getSlotWidth((byte) 60);
          if (friendliness == 1)
          {
            item_container.appendToLast(
                TextLayout.buildColorTag(232715, 2));
          }
          else
          {
            if (friendliness == 0)
            {
              item_container.appendToLast(
                  TextLayout.buildColorTag(232715, 3));
            }
          }

          if (petActor.getSlotWidth((byte) 6) > 0)
          {

            // Turns slot 6 into a count of 15 tiles with rounding: (v*15+50)/100, so v=40 gives
            // 650/100 = 6 tiles.
            String gauge_string = GameController.buildTiledString(5650513,
                (petActor.getSlotWidth((byte) 6) * 15 + 50) / 100, 15, 3, true);

            item_container.addRow(gauge_string, 0, -13);
          }

        }

        // Rows are at least 84 high; a taller actor image raises both the grid row and the text
        // cell.
        int row_h = Math.max(actor.getImageHeight(), 84);

        image_wrap.setSize(50, row_h);
        item_container.setHeight(row_h);

        this.petList.setCell(item_container, (i << 1) + 1);
        this.petList.setRowHeight(i, row_h);
        this.petList.setBarImagesIndent(indent_x, indent_y, indent_repeat);

        temp_ctrl = item_container;
      }

      // temp_ctrl is the last text cell. Since this branch runs only with at least one entry, it
      // is set here, and the grid width becomes its width plus 85.
      this.petList.width = temp_ctrl.width + 85;
      this.petList.initCaps();
      this.petList.addStyle(4);

      // The hint text is set only when moveUp returns true.
      if (this.petList.moveUp())
      {

        this.setHint(GameConstants.hintTexts[4]);
      }
    }
  }


  /**
   * 处理事件
   * @param event 事件
   */
  @Override
  protected final void onEvent(UiComponent event)
  {
    // Only taps on the grid, group 47003, are handled.
    switch (event.groupId)
    {
    case 47003: // "选择宠物"

      // Skips rows at or past the end of the current list. The branches below are tried in order:
      // item mode, menu items, action menu, then parent hand-off.
      if (this.petList.getRow() < this.pets.size())
      {
        Actor actor = (Actor) this.pets.elementAt(this.petList.getRow());
        int petId = actor.getTypeId();
        if (this.itemId != 0)
        {
          Item item = ItemBook.findItem(this.itemId);
          if (item == null)
          {
            // The item was used up: the player is told and the screen closes without sending
            // anything.
            UiManager.getInstance().createTextPanel("物品已用完");
            this.closeCurrent();
          }

          else
          {
            // Packet 1009 with subtype 4 carries the item id and the tapped actor's type id.
            PacketHelper.sendPacket(1009, (short) 4, this.itemId,
                petId);
          }
        }
        else if (this.menuItems != null)
        {
          UiManager.getInstance().showTipPanelDefault(this.menuItems, this);
        }
        else if (this.showAttributes)
        {
          UiManager ui_manager = UiManager.getInstance();
          // Always contains "属性", "改名" and "放生". Slot 11 adds "出战" when 0 or "待命" when 1, and
          // nothing for other values. Slot 12 adds "溜宠" when 0 and "隐藏" otherwise.
          Vector menu_list = new Vector(5);

          Station petActor = (Station) this.pets.elementAt(this.petList.getRow());

          menu_list.addElement("属性");

          int friendliness = petActor.getSlotWidth((byte) 11);
          if (friendliness == 0)
          {
            menu_list.addElement("出战");
          }
          else
          {
            if (friendliness == 1)
            {
              menu_list.addElement("待命");
            }
          }
          menu_list.addElement("改名");

          menu_list.addElement("放生");

          friendliness = petActor.getSlotWidth((byte) 12);
          if (friendliness == 0)
          {
            menu_list.addElement("溜宠");
          }
          else
          {
            menu_list.addElement("隐藏");
          }

          ui_manager.openTextPanel(menu_list, this);
        }
        else if (this.parentContainer != null && this.parentContainer.acceptTarget(actor))
        {
          this.closeCurrent();
          try
          {
            ChatWindow chatTab = (ChatWindow) this.parentContainer;
            TextLimitView.show("聊天", 80, 0, chatTab.visibleTop(),
                chatTab);
          }
          catch (Exception exception)
          {
          }


        }
      }
      break;
    }
  }


  /**
   * 菜单选择响应事件
   * @param selected 选择的菜单项名称
   * @return boolean
   */
  @Override
  public final boolean onMenuSelect(String selected)
  {
    // 如果选中行有效
    if (this.petList.getRow() < this.pets.size())
    {
      // 获取选中的宠物
      Actor selectedPetActor = (Actor) this.pets.elementAt(this.petList.getRow());
      // 如果选中的是属性
      if ("属性".equals(selected))
      {
        // 保存选中的宠物
        this.selectedPet = selectedPetActor;
        // 打开宠物属性界面
        ActionDispatcher.selectItemEntry((Station) selectedPetActor);
      }
      // 如果选中的是待命
      else if ("待命".equals(selected))
      {
        // 发送侍者消息
        PacketHelper.sendPacket(1130, (byte) 10, selectedPetActor.getTypeId(), (byte) 0);
      }
      // 如果选中的是出战
      else if ("出战".equals(selected))
      {
        // 获取玩家等级
        int playerLevel = PlayerActor.getInstance().getLevel();
        // 如果出战所需等级大于玩家等级
        if (selectedPetActor.getSlotWidth((byte) 9) > playerLevel)
        {
          // 弹出提示框
          UiManager.getInstance().createTextPanel("出战该宠物需要等级达到" + selectedPetActor.getSlotWidth((byte) 9)
          // 等级不足提示
          );
        }
        // 如果宠物等级大于玩家等级5级以上
        else if (selectedPetActor.getLevel() - playerLevel > 5)
        {
          // 弹出提示框
          UiManager.getInstance().createTextPanel("该宠物等级高于您5级以上,不可出战.");
        }
        // 否则
        else
        {
          // 发送侍者消息
          PacketHelper.sendPacket(1130, (byte) 10, selectedPetActor.getTypeId(), (byte) 1);
        }
      }
      // 如果选中的是改名
      else if ("改名".equals(selected))
      {
        // 打开改名界面
        UiManager.getInstance().addWindow("请输入一个新的名字：", 0, this, 7, "宠物改名", 0,
            selectedPetActor.getText());
      }
      // 如果选中的是放生
      else if ("放生".equals(selected))
      {
        // 构建提示信息
        StringBuffer message = CommonUtil.appendString((StringBuffer) null, "您确定要放弃");
        // The confirmation window's answer arrives in onDialogResult, where key 0 sends the
        // release packet.
        CommonUtil.appendString(message, selectedPetActor.getText());
        CommonUtil.appendString(message, "？");
        // 弹出提示框
        UiManager.getInstance().createWindow(message.toString(), 0, this);
      }
      // 如果选中的是溜宠
      else if ("溜宠".equals(selected))
      {
        // 发送侍者消息
        PacketHelper.sendPacket(1130, (byte) 48, selectedPetActor.getTypeId(), (byte) 1);
      }
      // 如果选中的是隐藏
      else if ("隐藏".equals(selected))
      {
        // 发送侍者消息
        PacketHelper.sendPacket(1130, (byte) 48, selectedPetActor.getTypeId(), (byte) 0);
      }
      // 如果选中的是放入
      else if (selected.equals("放入"))
      {
        // 如果父容器有效
        if (this.parentContainer != null)
        {
          // 如果父容器接受宠物
          if (this.parentContainer.acceptTarget(selectedPetActor))
          {
            // 隐藏当前界面
            this.setVisible(false);
          }
        }
      }
      // 如果选中的是查看
      else if (selected.equals("查看"))
      {
        // 保存选中的宠物
        this.selectedPet = selectedPetActor;
        // The entry whose type id matches PetRegistry.ItemText opens the equipment panel instead
        // of the pet attribute view.
        if (selectedPetActor.getTypeId() == PetRegistry.ItemText.getTypeId())
          UiManager.getInstance().openEquipPanel();
        // 否则
        else
        {
          // 打开宠物属性界面
          ActionDispatcher.selectItemEntry((Station) selectedPetActor);
        }
      }
      // 如果选中的是寄售或摆摊
      else if (selected.equals("寄售") || selected.equals("摆摊"))
      {
        // 根据选中的项切换类型
        byte type = (byte) (selected.equals("寄售") ? 1 : 2);
        // 创建提示框
        UiManager.getInstance().addWindow("请输入售价 " + selectedPetActor.getText(), type, this, 9, "请输入售价", 2, "");
      }
      // 如果选中的是寄存
      else if (selected.equals("寄存"))
      {
        // 如果样式为1
        if (this.getStyle() == 1)
          // 发送侍者消息
          PacketHelper.sendPacket(1130, (byte) 6, selectedPetActor.getSlotWidth((byte) 1));
        // 否则
        else
          // 发送侍者消息
          PacketHelper.sendPacket(1130, (byte) 3, selectedPetActor.getSlotWidth((byte) 1),
              TileMap.getInstance().getSelectedId());
        // 开始加载
        GameScreen.beginLoading(true, false);
      }
    }
    // Returns true for every choice, including unknown ones and rows past the list.
    return true;
  }


  /**
   * 初始化组件显示
   */

  @Override
  protected final void onInit()
  {
    // 宠物列表
    this.petList = (GridWidget) findCtrl(47003);
    // 设置宠物列表的样式
    this.petList.addStyle(128);

    // onInit must run before refreshView, which dereferences both petList and scrollPanel.
    this.scrollPanel = (ItemList) findCtrl(47001);
    this.scrollPanel.setDefaultColors();
    this.scrollPanel.addStyle(2);
  }


  /**
   * 绘制界面
   * @param context 上下文
   * @param offsetX X轴偏移量
   * @param offsetY Y轴偏移量
   */

  @Override
  public final void paintChildren(Graphics context, int offsetX, int offsetY)
  {
    // Children are painted first so the bars and gauges land on top of the cells.
    super.paintChildren(context, offsetX, offsetY);

    // 显示数值
    if (this.showValues && this.pets != null && this.pets.size() > 0)
    {

      for (int i = 0; i < this.pets.size(); i++)
      {

        Actor actor = (Actor) this.pets.elementAt(i);

        // Stops at the first row whose text cell is missing, such as when painting happens before
        // refreshView has built the cells.
        if ((ItemList) this.petList.getCell((i << 1) + 1) == null)
        {
          break;
        }

        int maxHp = 0;

        int currentHp = 0;

        int expMax = 0;

        int expCurrent = 0;

        // Sources differ by actor: the player uses slots 40 to 43, a Station uses slots 38 to 41,
        // and others use TeamManager record indexes 3, 2, 6 and 7. Without a team record all four
        // stay 0.
        if (actor == PlayerActor.getInstance())
        {

          maxHp = actor.getSlotWidth((byte) 40);
          currentHp = actor.getSlotWidth((byte) 41);
          expMax = actor.getSlotWidth((byte) 42);
          expCurrent = actor.getSlotWidth((byte) 43);

        }
        else if (actor instanceof Station)
        {

          maxHp = actor.getSlotWidth((byte) 38);
          currentHp = actor.getSlotWidth((byte) 39);
          expMax = actor.getSlotWidth((byte) 40);
          expCurrent = actor.getSlotWidth((byte) 41);

        }
        else
        {

          Value[] memberData = TeamManager.findMember(actor.typeId);
          if (memberData != null)
          {

            maxHp = memberData[3].intValue();
            currentHp = memberData[2].intValue();
            expMax = memberData[6].intValue();
            expCurrent = memberData[7].intValue();
          }
        }
        // Bars start 65 right of the grid; when that x is not positive, drawing stops for all
        // remaining rows.
        int rowX = this.petList.posX + 65;

        if (rowX <= 0)
        {
          break;
        }

        // Uses the fixed 84 rather than the actual row height: row 0 sits at posY+62, row 1 at
        // posY+146.
        int rowY = this.petList.posY + (i + 1) * 84 - 22;

        // Labels sit 5 px right of the 160-wide bar.
        int barX = rowX + 160 + 5;

        // Centres the 10-high label on the bar sprite's height.
        int barYOffset = rowY + (this.hpBarFront.getHeight() - 10) / 2;


        // The frame is drawn at the full 160 width, then the fill is clipped to the width scaled
        // from current over max.
        int hpBarWidthDraw = CommonUtil.scaleProportion(160, currentHp,
            maxHp);
        CommonUtil.drawSpriteBar(
            context, this.frameBack, this.frameFront, rowX, rowY, 160);
        CommonUtil.drawSpriteBarClipped(context, this.hpBarBack, this.hpBarFront, rowX, rowY,
            hpBarWidthDraw, 160);

        NumberLabel hp_num_label = new NumberLabel(26, 8, 5560507);
        hp_num_label.setPosition(barX, barYOffset);

        // The label text puts max first, then current, so 120 max and 80 current read "120/80".
        this.textBuffer.setLength(0);
        this.textBuffer.append(maxHp);
        this.textBuffer.append('/');
        this.textBuffer.append(currentHp);

        hp_num_label.setLabel(this.textBuffer.toString());
        hp_num_label.paint(context, offsetX, offsetY);

        // The EXP bar and its label are drawn lineSpacing (10) lower than the HP bar.
        rowY += this.lineSpacing;

        int expBarWidthDraw = CommonUtil.scaleProportion(160, expCurrent,
            expMax);
        CommonUtil.drawSpriteBar(
            context, this.frameBack, this.frameFront, rowX, rowY, 160);
        CommonUtil.drawSpriteBarClipped(context, this.expBarBack, this.expBarFront, rowX, rowY,
            expBarWidthDraw, 160);

        NumberLabel exp_num_label = new NumberLabel(26, 8, 5560507);
        exp_num_label.setPosition(barX, barYOffset + this.lineSpacing);

        this.textBuffer.setLength(0);
        this.textBuffer.append(expMax);
        this.textBuffer.append('/');
        this.textBuffer.append(expCurrent);

        exp_num_label.setLabel(this.textBuffer.toString());
        exp_num_label.paint(context, offsetX, offsetY);
      }
    }

    if (this.pets != null && this.pets.size() > 0)
    {

      if ((this.gaugeBars == null || this.gaugeBars.length < this.pets.size()) && this.pets != null)
      {
        // Sized from the list and recreated whenever a later list is longer than this
        // array.
        this.gaugeBars = new Sprite[this.pets.size()];
      }

      for (int i = 0; i < this.pets.size(); i++)
      {
        Actor actor = (Actor) this.pets.elementAt(i);

        // 获取该宠物在列表中的格子
        UiLabel image_wrap = (UiLabel) this.petList.getCell(i << 1);

        // The count comes from slot 38 for the player and slot 37 for a Station; other actors stay
        // at 0 and get no sprite.
        int taskCount = 0;

        // 如果该宠物是玩家
        if (actor == PlayerActor.getInstance())
        {
          // 获取任务状态数量
          taskCount = actor.getSlotWidth((byte) 38);
        }
        else
        // 如果该宠物是侍者
        if (actor instanceof Station)
        {
          // 获取任务状态数量
          taskCount = actor.getSlotWidth((byte) 37);
        }

        // 如果有任务状态
        if (taskCount > 0)
        {
          // 如果任务状态对象为空，则创建
          if (this.gaugeBars[i] == null)
          {
            // Created once for this row index and reused on later frames.
            this.gaugeBars[i] = new Sprite(5860606);
          }

          // 如果格子纵坐标为正
          if (image_wrap.posY > 0)
          {
            // 获取y轴偏移
            int yShift = this.compact ? -10 : -5;
            // 绘制任务状态条
            this.gaugeBars[i].draw(context, this.petList.posX + 2, yShift + (image_wrap.getBottomBound() - this.gaugeBars[i].getWidth()));
          }
        }
      }

    }
  }


  /**
   * 软键处理
   * @param keyCode 键码
   */
  @Override
  public final void onDialogResult(int keyCode)
  {

    // Key 0 confirms the "放生" prompt and sends packet 1130 subtype 1 with the selected row's type
    // id; other keys do nothing.
    if (keyCode == 0)
    {

      PacketHelper.sendPacket(1130, (byte) 1,
          ((Station) this.pets.elementAt(this.petList.getRow())).getTypeId());
    }
  }


  /**
   * 检查已选宠物是否仍在宠物列表中
   * @return boolean
   */
  public final boolean visibleTop()
  {

    // Returns false when nothing is selected. Otherwise it does a linear scan of PetRegistry.pets
    // comparing type ids.
    if (this.selectedPet != null)
    {

      for (int i = 0; i < PetRegistry.pets.size(); i++)
      {

        Actor actor = (Actor) PetRegistry.pets.elementAt(i);

        if (this.selectedPet.getTypeId() == actor.getTypeId())
        {

          return true;
        }
      }

      return false;
    }

    return false;
  }


  /**
   * 滚动索引
   * @param x 索引
   */
  @Override
  public final void setScrollIndex(int x)
  {
    // PetMenuScreen calls this with 1 right after open for its storage flow.
    super.setScrollIndex(x);
  }
}
