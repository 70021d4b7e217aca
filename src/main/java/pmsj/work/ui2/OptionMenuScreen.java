/*
 * Popup grid of options. setItems builds one row per text, with or without an icon, and keeps the
 * labels; choosing a cell passes the label at the cursor to parentContainer.onMenuSelect, which
 * closes the menu when it returns true. onInit binds optionList, so it must run before setItems.
 * onInit also switches the soft-key labels of the world screen (code 3); onBack restores them when
 * two panels remain, and so does a handled hitTestExtraPopup.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import app.map.TileCache;
import game.work.main.WorldScreen;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Popup list of options; the chosen label is passed to the parent container's onCommand.
 */
public final class OptionMenuScreen extends CtrlContainer {
  private GridWidget optionList;
  private String[] optionLabels;
  private final int optionListId = 380001;
  private WorldScreen menuBar = null; // its two tab labels are switched while the menu is open
  private int optionCount = 0;
  private final byte rowSpacing = 4;
  private int iconOffsetX = 5;
  /**
   * Computed from iconOffsetX at construction, so it is 95.
   */
  private int textOffsetX = this.iconOffsetX + 90;
  private int rowHeight = 43;

  public OptionMenuScreen() {
  }

  public final void setItems(String[] labels, String[] texts, Sprite[] icons, String title) {
    this.optionList.clearCells();
    this.setTitle(title);
    this.optionLabels = labels;
    // Rows are capped by the grid's capacity. labels is indexed by the cursor, so it needs at
    // least as many entries as the rows shown.
    this.optionCount = Math.min(texts.length, this.optionList.getCellCount());

    for(int i = 0; i < this.optionCount; ++i) {
      GridWidget row = new GridWidget();
      if(icons != null) {
        row.setCellCount(3);
        // Three columns: the icon goes in column 2, the text in column 1, and column 0 stays
        // empty.
        row.setLayout(new int[]{15, 26, 29}, new int[]{30}, null);
        UiLabel textLabel = new UiLabel("", 0, 0);
        textLabel.setLabel(texts[i], 10, 2);
        UiLabel iconLabel = new UiLabel("", 26, 30);
        iconLabel.setIcon(icons[i]);
        row.setCell(iconLabel, 2);
        row.setCell(textLabel, 1);
        this.optionList.setCell(row, i);
      } else {
        row.setCellCount(2);
        row.setLayout(new int[]{13, 57}, new int[]{30}, null);
        UiLabel textLabel = new UiLabel("", 0, 0);
        textLabel.setLabel(texts[i], 10, 0);
        row.setCell(textLabel, 1);
        this.optionList.setCell(row, i);
      }
    }

    // The initial cursor is 0 for a single option, 4 for more than 6, and 1 otherwise.
    if(this.optionCount == 1) {
      this.optionList.setCursor(0);
    } else if(this.optionCount > 6) {
      this.optionList.setCursor(4);
    } else {
      this.optionList.setCursor(1);
    }

  }

  @Override
  public final void onShow() {
    this.setVisible(true);
  }

  @Override
  public final void paint(Graphics graphics, int x, int y) {
    super.paint(graphics, x, y);

    // Draws per-row decoration tiles at each cell's position; the last one uses alpha, rowHeight
    // (43) below the row.
    for(int idx = 0; idx < this.optionCount; ++idx) {
      TileCache.drawTile(2170543, graphics, this.optionList.cellX(idx, false), this.optionList.cellY(idx, false));
      TileCache.drawTile(2179003, graphics, this.optionList.cellX(idx, false) + this.iconOffsetX, this.optionList.cellY(idx, false));
      TileCache.drawTile(2180543, graphics, this.optionList.cellX(idx, false) + this.textOffsetX, this.optionList.cellY(idx, false));
      TileCache.drawTileAlpha(2179003, graphics, this.optionList.cellX(idx, false) + this.iconOffsetX, this.optionList.cellY(idx, false) + this.rowHeight, 2);
    }

  }

  @Override
  protected final void onEvent(UiComponent b1) {
    switch(b1.groupId) {
    case 380001:
      // The menu closes only if the parent accepts the label.
      if(this.parentContainer != null && this.parentContainer.onMenuSelect(this.optionLabels[this.optionList.getCursor()])) {
        this.closeCurrent();
      }
    default:
    }
  }

  @Override
  public final boolean onMenuSelect(String s) {
    // Labels from the menu's own children are relayed to the parent the same way.
    boolean handled = false;
    if(this.parentContainer != null) {
      handled = this.parentContainer.onMenuSelect(s);
      if(handled) {
        this.closeCurrent();
      }
    }

    return handled;
  }

  @Override
  protected final void onInit() {
    this.optionList = (GridWidget)this.findCtrl(380001);
    this.initScroll();
    this.addStyle2(64);
    this.setDragOffset(this.width / 6);
    this.optionList.addStyle(1056);

    // Loads controls into each grid cell, with the layout index offset by 7.
    for(int i = 0; i < this.optionList.getCellCount(); ++i) {
      loadControls(i + 7, this.optionList);
    }

    this.optionList.addStyle(67108864);
    this.menuBar = (WorldScreen)UiManager.getInstance().findByCode(3);
    this.menuBar.setSoftKeyLabels("\u64cd\u4f5c", "\u8fd4\u56de");
  }

  @Override
  protected final void onBack() {
    if(this.parentContainer != null) {
      this.parentContainer.onShow();
    }

    // Restores the soft-key labels only when two panels remain.
    if(UiManager.getInstance().getPanelCount() == 2) {
      this.menuBar.setSoftKeyLabels("\u83dc\u5355", "\u64cd\u4f5c");
    }

    this.closeCurrent();
  }

  @Override
  public final boolean hitTestExtraPopup(int x, int y) {
    // Restores the soft-key labels only when the base class handled the hit.
    boolean handled = super.hitTestExtraPopup(x, y);
    if(handled) {
      this.menuBar.setSoftKeyLabels("\u83dc\u5355", "\u64cd\u4f5c");
    }

    return handled;
  }
}
