/*
 * Shows a grid of quality rows, the first for all qualities, with a count of consigned goods
 * beside each, and opens a consignment page for the chosen row. onInit builds the row labels and
 * sizes counts to the grid's row count, and onPacket fills counts and the count column. onEvent
 * turns the selected row and the merchant panel's visible top into a page index for a
 * ConsignmentWindow. paint draws a framed tiled background before the child controls.
 */
package pmsj.work.ui2;

import app.map.TileCache;
import app.map.TiledSprite;
import javax.microedition.lcdui.Graphics;
import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

// 按品质分类选择寄售物品的页面
public final class ShopSellPage extends CtrlContainer {
   private GridWidget qualityGrid;
   private final int gridId = 44001;
   private UiLabel titleLabel;
   private final int titleId = 44002;
   private short[] counts;
   private TiledSprite frameTile;
   private TiledSprite edgeTile;
   private TiledSprite backgroundTile;

   public ShopSellPage() {
      this.frameTile = TileCache.getTile(2280606);
      this.edgeTile = TileCache.getTile(2283003);
      this.backgroundTile = TileCache.getTile(1480000);
   }

   @Override
   public final void onPacket(PacketHelper packet) {
      byte count = packet.getByteAt(1);

      for(int i = 0; i < count; ++i) {
         // Counts go in column 1 of row i: cell = columns * i + 1, so with 2 columns the third
         // row's count is cell 5; the amount is narrowed to short when stored.
         int cell = this.qualityGrid.getColumnCount() * i + 1;
         int amount = packet.getIntValueAt(i + 2);
         String text = amount + "个";
         this.counts[i] = (short)amount;
         UiLabel label = new UiLabel(text, GameConstants.PALETTE[0]);
         this.qualityGrid.setCellLowered(label, cell);
      }

   }

   @Override
   public final void paint(Graphics g, int x, int y) {
      TileCache.drawBorderFrame(g, this.frameTile, this.edgeTile, this.posX, this.posY, this.width, this.height);
      // The edge tile's height is the inset on every side of the background.
      int inset = this.edgeTile.getHeight();
      this.backgroundTile.drawArea(g, this.posX + inset, this.posY + inset, this.width - inset * 2, this.height - inset * 2);
      super.paint(g, x, y);
   }

   @Override
   protected final void onEvent(UiComponent component) {
      if(component.groupId == this.gridId) {
         MerchantPanel merchant = (MerchantPanel)UiManager.getInstance().findByCode(613);
         int row = this.qualityGrid.getRow();
         // A row whose count is zero or was never filled shows a message instead of opening a
         // page.
         if(this.counts[row] <= 0) {
            UiManager.getInstance().createTextPanel("当前无此种类型物品寄售");
         } else {
            int quality = row;
            int page = merchant.visibleTop();
            // 第一行为全部品质，对应编号9
            if(quality == 0) {
               quality = 9;
            } else {
               // Other rows shift down by one, so row 1 is quality 0.
               --quality;
            }

            // A visible top of 2 and row 3 give quality 2 and index 2 * 10 + 2 = 22.
            page = page * 10 + quality;
            ConsignmentWindow consignWindow = (ConsignmentWindow)UiManager.getInstance().getPanel(73);
            consignWindow.setPending((byte)1, 0, 0);
            consignWindow.setScrollIndex(page);
         }
      }

   }

   @Override
   protected final void onInit() {
      this.addStyle2(8200);
      this.titleLabel = (UiLabel)this.findCtrl(this.titleId);
      this.titleLabel.setSprites(new Sprite(2061229), new Sprite(2061029));
      this.titleLabel.addStyle(4096);
      this.qualityGrid = (GridWidget)this.findCtrl(this.gridId);
      this.qualityGrid.addStyle(32772);
      this.qualityGrid.setBorderImages(TileCache.getTile(6250000), TileCache.getTile(6260000));
      // Label 0 is the all-qualities row; rank labels follow from the next row down.
      this.qualityGrid.setItemCount(12);
      this.qualityGrid.createLabel(0, "全部品质");

      // Each rank label goes in column 0 of row i + 1, at cell (i + 1) * columns, and the loop
      // stops at the shorter of the two tables.
      for(int i = 0; i < GameConstants.artifactRankNames.length && i < GameConstants.starLevelCodes.length; ++i) {
         int cell = (i + 1) * this.qualityGrid.getColumnCount();
         String text = GameConstants.starLevelCodes[i] + GameConstants.artifactRankNames[i];
         this.qualityGrid.createLabel(cell, text);
      }

      // Sized after the item count is set, so it has one slot per grid row.
      this.counts = new short[this.qualityGrid.getRowCount()];
   }

   @Override
   public final void setTitle(String title) {
      // Titles go to the label found in onInit, not to the container.
      this.titleLabel.setText(title);
   }
}
