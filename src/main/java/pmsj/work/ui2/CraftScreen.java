/*
 * Builds a paged list of the equipment that can be crafted at one building, plus a detail view of
 * the highlighted row, all driven by sub-commands of packet 1084. setScrollIndex splits its
 * argument into a building id and a scroll index, clears the list and sends sub-command 0. Replies
 * to it reach onPacket, which appends rows without duplicates and arms refreshTimer, so that
 * onTick later renders the detail through refreshDetail. A description not yet in descriptions is
 * requested with sub-command 1, and its reply calls refreshDetail again. The labels offered in
 * onCtrlAdded lead onMenuSelect to send sub-command 4, or to open the forge panel and send
 * sub-command 2.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.ShortParam;
import app.net.Timeout;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * Crafting panel: lists the equipment that can be crafted at the selected building, shows the
 * requirements of the highlighted entry and offers to craft or inspect it.
 */
public final class CraftScreen extends CtrlContainer {
  private ItemList detailPanel;
  private ScrollModel itemScroll;
  private ItemList statusPanel;
  private ItemList itemList;
  private final int craftMenuId = 356001;
  private final int statusPanelId = 356002;
  private final int itemListId = 356003;
  private final int detailPanelId = 356004;
  private Vector items = new Vector(); // Value[] rows of the craftable items
  private Vector descriptions = new Vector(); // caches item descriptions requested on demand for the detail view
  private Timeout refreshTimer = new Timeout(); // delays refreshing the detail text
  private final short version = 1;
  private final short refreshDelay = 200; // delay before refreshing the detail view after a close
  private int targetId = 0; // building id taken from the scroll index
  private final byte stateIdle = 0;
  private final byte stateActive = 1;
  private final byte stateDone = 2;
  private final byte stateFailed = 0;
  private final byte stateReady = 1;

  public CraftScreen() {
  }

  /**
   * Linear search of the cached descriptions by item id (entry[0]). It returns the cached text, or
   * null while the description has not arrived yet; a null makes refreshDetail request it.
   */
  private String handleKeyEvent(int id) {
    for(int j = 0; j < this.descriptions.size(); ++j) {
      Value[] entry = (Value[])this.descriptions.elementAt(j);
      if(entry[0].intValue() == id) {
        return entry[1].toString();
      }
    }

    return null;
  }

  /**
   * Row text is a font tag built from entry[8] and the slot of item code entry[1], then a space,
   * the grade mark and optionally entry[3], then entry[4]. List rows pass true; the detail header
   * passes false.
   */
  private static String formatItemText(Value[] entry, boolean withLevel) {
    StringBuffer buffer = new StringBuffer(TextLayout.buildFontTag(0, entry[8].intValue(), Item.getSlot(entry[1].intValue()), 0));
    buffer.append(' ');
    buffer.append(Equipment.getGradeMark(entry[1].intValue()));
    if(withLevel) {
      buffer.append(entry[3].toString());
    }

    return buffer.append(entry[4].toString()).toString();
  }

  /**
   * The selection can lie past the loaded rows, for example while the list is empty, so null is
   * returned in that case.
   */
  private Value[] selectedEntry() {
    int selected = this.itemList.getSelected();
    return selected >= this.items.size()?null:(Value[])this.items.elementAt(selected);
  }

  private void sendCraftRequest() {
    // Sub-command 0 carries the building id, the panel style, and the scroll's page count and
    // step. beginLoading stays up until the reply arrives.
    PacketHelper.sendPacket(1084, new ByteValue((byte)0), new IntValue(this.targetId), new ShortParam((short)this.getStyle()), new ShortParam((short)this.itemScroll.getPageCount()), new ByteValue((byte)this.itemScroll.getStep()));
    GameScreen.beginLoading(true, false);
  }

  private void refreshDetail() {
    Value[] entry = this.selectedEntry();
    // The panel is reset before the null check, so the detail also clears when nothing is
    // selected.
    this.detailPanel.reset();
    if(entry != null) {
      int itemCode = entry[1].intValue();
      StringBuffer buffer = new StringBuffer();
      ItemList panel = this.detailPanel;
      StringBuffer line = new StringBuffer();
      line.append(formatItemText(entry, false));
      line.append(' ');
      line.append("*");
      // entry[9] gives a gender requirement: 1 for male, 2 for female. When the player matches it,
      // the category name uses highlightColor; any other case, including 0, uses normalColor.
      if(entry[9].intValue() == 1 && PlayerActor.getInstance().isMale() || entry[9].intValue() == 2 && !PlayerActor.getInstance().isMale()) {
        line.append(GameConstants.highlightColor);
      } else {
        line.append(GameConstants.normalColor);
      }

      int code = entry[1].intValue();
      // Kind-10 codes take the equipment name indexed by digits code/100000 % 100; others take the
      // category indexed by code/10000000 % 100. For example, code 120400000 gives index 4 in the
      // first case and index 12 in the second.
      panel.addTextRow(line.append(Item.matchesKind((byte)10, code) ? GameConstants.equipmentNames[code / 100000 % 100] : GameConstants.itemCategoryNames[code / 10000000 % 100]).toString());
      if(Item.getSlot(itemCode) > 0) {
        buffer.setLength(0);
        StringBuffer qualityBuffer = buffer.append("\u54c1\u8d28:");
        int slot = Item.getSlot(itemCode);
        String[] labels;
        // Armour whose same two digits equal 4 uses the beast rank labels; everything else uses
        // the artifact ranks.
        if(Item.isArmor(itemCode) && itemCode / 100000 % 100 == 4) {
          labels = GameConstants.beastRankNames;
        } else {
          labels = GameConstants.artifactRankNames;
        }

        // The slot is clamped to the last label, so slot 7 with 5 labels shows index 4.
        int min = Math.min(labels.length - 1, slot);
        StringBuffer qualityLine = qualityBuffer.append(Equipment.prefixLabel(min, labels[min]));
        this.detailPanel.addTextRow(qualityLine.toString());
      }

      // A requirement of 0 adds no gender line. The buffer is created only when a line will be
      // written.
      int genderReq = entry[9].intValue();
      StringBuffer genderBuffer = null;
      if(genderReq > 0) {
        genderBuffer = new StringBuffer();
      }

      if(genderReq == 1) {
        genderBuffer.append("\u6027\u522b\u9700\u6c42:");
        // Here the highlight marks a requirement the player meets.
        if(PlayerActor.getInstance().isMale()) {
          genderBuffer.append("*");
          genderBuffer.append(GameConstants.highlightColor);
        }

        StringBuffer genderLine = genderBuffer.append("\u7537");
        this.detailPanel.addTextRow(genderLine.toString());
      } else if(genderReq == 2) {
        genderBuffer.append("\u6027\u522b\u9700\u6c42:");
        if(!PlayerActor.getInstance().isMale()) {
          genderBuffer.append("*");
          genderBuffer.append(GameConstants.highlightColor);
        }

        StringBuffer genderLine = genderBuffer.append("\u5973");
        this.detailPanel.addTextRow(genderLine.toString());
      }

      int levelReq = entry[5].intValue();
      int playerLevel = PlayerActor.getInstance().getLevel();
      String text;
      if(levelReq <= 0) {
        text = null;
      } else {
        StringBuffer levelBuffer = new StringBuffer();
        levelBuffer.append("\u7b49\u7ea7\u9700\u8981:");
        // Here the highlight marks a level the player has not reached yet. For example, a
        // requirement of 30 with the player at level 25 is highlighted.
        if(levelReq > playerLevel) {
          levelBuffer.append("*");
          levelBuffer.append(GameConstants.highlightColor);
        }

        text = levelBuffer.append(levelReq).toString();
      }

      // Items with a slot show the level through setCentered; other items add it as a plain row.
      if(text != null) {
        if(Item.getSlot(itemCode) > 0) {
          this.detailPanel.setCentered(text);
        } else {
          this.detailPanel.addTextRow(text);
        }
      }

      // On a cache miss, sub-command 1 asks for the description. onPacket case 1 stores the reply
      // and calls this method again, which then finds it.
      String title = this.handleKeyEvent(entry[0].intValue());
      if(title == null) {
        PacketHelper.sendPacket(1084, (byte)1, entry[0].intValue());
      } else {
        this.detailPanel.addIfFits(title);
      }

    }
  }

  @Override
  public final void onPacket(PacketHelper packet) {
    switch(packet.getByteAt(0)) {
    case 0:
      // Sub-command 0: a list page for the tile id carried in the packet; the map selection
      // follows that tile.
      int tileId = packet.getIntValueAt(1);
      if(TileMap.getInstance().getSelectedId() != tileId) {
        TileMap.getInstance().setSelected(tileId);
      }

      short count = packet.getShortAt(2);
      byte rows = packet.getByteAt(3);
      // count is the server's total number of rows and rows is the number in this packet. The page
      // is ignored once every row is already loaded.
      if(count != 0 && rows != 0 && this.items.size() < count) {
        // The first 4 values are the header, and the rest divide evenly into rows. For example, 34
        // values with 3 rows give a stride of 10.
        int stride = (packet.entries.size() - 4) / rows;

        for(byte r = 0; r < rows; ++r) {
          Value[] entry = CommonUtil.getItemRange(stride, r * stride + 4, packet);
          int id = entry[0].intValue();
          boolean dup = false;
          int size = this.items.size();

          // Ids already listed are skipped, so a repeated page reply never doubles rows.
          for(int j = 0; j < size; ++j) {
            if(id == ((Value[])this.items.elementAt(j))[0].intValue()) {
              dup = true;
              break;
            }
          }

          if(!dup) {
            this.items.addElement(entry);
            this.itemList.addTextRow(formatItemText(entry, true));
            // entry[2] fills the second column of the row.
            this.itemList.appendToLast(String.valueOf(entry[2].intValue()));
          }
        }

        // The scroll bound becomes the server total. start(1) makes the next tick render the
        // detail for the new selection.
        this.itemScroll.setUpper(count);
        this.refreshTimer.start(1);
      }
      break;
    case 1:
      // Sub-command 1: only slots 0 and 1 (the id and the text) are filled, which is what
      // handleKeyEvent reads.
      Value[] entry = new Value[packet.entries.size() - 1];
      entry[0] = packet.getValueAt(1);
      entry[1] = packet.getValueAt(2);
      this.descriptions.addElement(entry);
      this.refreshDetail();
    }

  }

  @Override
  public final void refreshView() {
    this.statusPanel.reset();
    // The status row shows the text for slot 50 of ItemText, and control 356001 receives the bag
    // count text.
    StringBuffer buffer = new StringBuffer("*9").append("\u94f6").append(":*0").append(PetRegistry.ItemText.getSlotText((byte)50));
    this.statusPanel.addTextRow(buffer.toString());
    ((ItemList)this.findCtrl(356001)).replaceText(PlayerActor.getBagCountText());
  }

  @Override
  public final boolean onMenuSelect(String s) {
    // s is one of the two labels offered in onCtrlAdded.
    Value[] entry = this.selectedEntry();
    if(s.equals("\u67e5\u770b")) {
      PacketHelper.sendPacket(1084, (byte)4, entry[0].intValue());
    } else if(s.equals("\u6253\u9020")) {
      ((ForgeScreen)UiManager.getInstance().getPanel(355)).open(entry);
      PacketHelper.sendPacket(1084, (byte)2, entry[0].intValue());
      GameScreen.beginLoading(true, false);
    }

    // Returns true for every label, including ones that match neither branch.
    return true;
  }

  @Override
  protected final void onInit() {
    // Binds the controls by id. itemScroll is taken from itemList only after its style is set.
    this.statusPanel = (ItemList)this.findCtrl(356002);
    this.statusPanel.initTimers();
    this.itemList = (ItemList)this.findCtrl(356003);
    this.detailPanel = (ItemList)this.findCtrl(356004);
    this.itemList.addStyle(2);
    this.detailPanel.addStyle(10);
    this.detailPanel.initTimers();
    this.itemScroll = this.itemList.getScroller();
  }

  @Override
  protected final void onCtrlAdded(UiComponent b1) {
    if(this.itemList == b1 && this.selectedEntry() != null) {
      String[] options = new String[]{"\u6253\u9020", "\u67e5\u770b"};
      UiManager.getInstance().showTipPanelDefault(options, this);
    }

  }

  @Override
  protected final void onCtrlFocus(UiComponent b1) {
    // Each focus change on the list clears the detail and restarts the wait. The detail is rebuilt
    // only when onTick sees the timer expire.
    if(this.itemList == b1) {
      this.detailPanel.reset();
      this.refreshTimer.start(200);
    }

  }

  @Override
  public final void onTick() {
    if(this.refreshTimer.isExpired()) {
      this.refreshTimer.stop();
      this.refreshDetail();
    }

  }

  @Override
  protected final void onCtrlRemoved(UiComponent b1) {
    // Requests the next page when nothing is loaded yet, or when the scroll reports the loaded
    // count as visible.
    if(b1.groupId == 356003 && (this.items.size() == 0 || this.itemScroll.isVisible(this.items.size()))) {
      this.sendCraftRequest();
    }

  }

  @Override
  public final void setScrollIndex(int index) {
    this.refreshView();
    // Old rows are dropped before the new building id is set, so the two lists never mix.
    this.items.removeAllElements();
    this.itemList.reset();
    // the thousands carry the building id, the rest is the scroll index
    this.targetId = index / 1000;
    // For example, index 12003 gives building 12 and scroll index 3.
    super.setScrollIndex(index % 1000);
    // The title is the building's text with the craft label in parentheses, or the label alone
    // when no tile object has that id.
    Turret turret = TileMap.getInstance().getTileObject(this.targetId);
    if(turret != null) {
      this.setTitle((new StringBuffer(turret.getText())).append('(').append("\u6253\u9020\u88c5\u5907").append(')').toString());
    } else {
      this.setTitle("\u6253\u9020\u88c5\u5907");
    }

    this.sendCraftRequest();
  }
}
