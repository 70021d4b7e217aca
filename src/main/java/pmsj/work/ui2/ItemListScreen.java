/*
 * Shows one level of a stack of route lists whose group codes start at 340. setScrollIndex hides
 * every container from code 340 up to its own code. onBack shows the parent and the level just
 * below, then closes. onInit records the grid's height and the space around it; onListLoaded fills
 * the grid with labels and shrinks the panel to fit. Selecting a cell sends packet 1067
 * sub-command 1 with the group id and the value handleKeyEvent gives for the cursor.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.map.TileCache;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Route list level that shows its entries in a grid; while open it hides the route levels below it.
 */
public final class ItemListScreen extends RouteListScene {
  private GridWidget itemList;
  private int listHeightDelta;
  private int visibleRows;
  private int scrollOffset2;
  private final int listId = 340001;
  private final int rowGap = 12;

  public ItemListScreen() {
  }

  @Override
  protected final void onListLoaded(Vector vector) {
    // An empty vector leaves the grid and the panel height unchanged.
    int size = vector.size();
    if(size > 0) {
      this.itemList.clearCells();
      this.itemList.setItemCount(size);

      for(int i = 0; i < size; ++i) {
        UiLabel label = new UiLabel(textAt(vector, i), GameConstants.PALETTE[9]);
        this.itemList.setCell(label, i);
      }

      // When the grid is shorter than its initial height, it is centred horizontally in the panel.
      if(this.itemList.height < this.visibleRows) {
        this.itemList.posX = (short)(this.posX + (this.width - this.itemList.width) / 2);
      }

      // The height is the space outside the grid plus the grid height, capped at the initial
      // height. For example, a 200 panel with a 150 grid gives an offset of 50, so a 90 grid
      // yields 140.
      this.setHeight(this.scrollOffset2 + Math.min(this.itemList.height, this.visibleRows));
    }
  }

  @Override
  protected final void onEvent(UiComponent b1) {
    switch(b1.groupId) {
    case 340001:
      int cursor = this.itemList.getCursor();
      // A cursor past the loaded entries sends nothing.
      if(cursor < this.entries.size()) {
        PacketHelper.sendPacket(1067, (byte)1, this.groupId, handleKeyEvent(cursor));
        GameScreen.beginLoading(true, false);
      }
    default:
    }
  }

  @Override
  protected final void onInit() {
    this.addStyle2(64);
    // For example, a width of 240 gives a drag offset of 12.
    this.setDragOffset(2880 / this.width);
    // An option menu (code 380) left visible is hidden when this level opens.
    OptionMenuScreen menu = (OptionMenuScreen)UiManager.getInstance().findByCode(380);
    if(menu != null && menu.isVisible()) {
      menu.setVisible(false);
    }

    this.itemList = (GridWidget)this.findCtrl(340001);
    this.itemList.addStyle(46592);
    this.itemList.setBorderImages(TileCache.getTile(6250000), TileCache.getTile(6260000));
    // The grid's initial height becomes the maximum used by onListLoaded.
    this.visibleRows = this.itemList.height;
    this.scrollOffset2 = this.height - this.visibleRows;
    this.listHeightDelta = this.itemList.posY - this.posY;
  }

  @Override
  protected final void onBack() {
    if(this.parentContainer != null) {
      this.parentContainer.setVisible(true);
    }

    int currentGroup = this.groupId;
    // Only levels above 340 have a lower level to show again.
    if(currentGroup > 340) {
      CtrlContainer previous = UiManager.getInstance().findByCode(currentGroup - 1);
      if(previous != null) {
        previous.setVisible(true);
      }
    }

    this.closeCurrent();
  }

  @Override
  public final void setScrollIndex(int i) {
    super.setScrollIndex(i);
    int currentGroup = this.groupId;

    // Levels from 340 up to this one are hidden, so only the newest one shows.
    for(int id = 340; id < currentGroup; ++id) {
      CtrlContainer ctrl = UiManager.getInstance().findByCode(id);
      if(ctrl != null) {
        ctrl.setVisible(false);
      }
    }

  }
}
