/*
 * Shows a text list paged from the server with packet 1167. Rows and the total are stored in
 * PetRegistry, so reopening the panel redraws them without a new request. onInit requests a page
 * with sub-command 0 (page count and step) when nothing is loaded or the scroll shows the loaded
 * end, and otherwise redraws. Selecting a row shows cached text from PetRegistry.textCache, or
 * requests it with sub-command 1 and the row index.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.PacketWriter;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class PagedListScreen extends CtrlContainer {
  private ItemList listPanel;
  private ScrollModel pageScroll;
  private final int listPanelId = 301002;
  private final int closeButtonId = 301003;

  public PagedListScreen() {
  }

  private boolean visibleTop() {
    // A null list means nothing is loaded yet, so true leads to a request.
    return PetRegistry.pageItems == null?true:this.pageScroll.isVisible(PetRegistry.pageItems.size());
  }

  private void visibleBottom() {
    PacketHelper.sendPacket(1167, (byte)0, (byte)this.pageScroll.getPageCount(), (byte)this.pageScroll.getStep());
    GameScreen.beginLoading(true, false);
  }

  @Override
  public final void onPacket(PacketHelper packet) {
    // Value 1 is the total, 2 the page index and 3 the row count; the rows start at value 4.
    PetRegistry.totalCount = (short)packet.getIntValueAt(1);
    int pageIndex = packet.getIntValueAt(2);
    if(PetRegistry.pageItems == null) {
      PetRegistry.pageItems = new Vector(5);
    }

    // Rows are appended only below the total and while the page is not filled. For example, with
    // step 10 and 10 rows loaded, page 1 passes (10 < 20) but a repeat of page 0 fails (10 < 10).
    if(PetRegistry.pageItems.size() < PetRegistry.totalCount && PetRegistry.pageItems.size() < (pageIndex + 1) * this.pageScroll.getStep()) {
      int count = packet.getIntValueAt(3);

      for(int index = 0; index < count; ++index) {
        Value value = packet.getValueAt(index + 4);
        PetRegistry.pageItems.addElement(value);
        this.listPanel.addTextRow(value.toString());
      }

      this.pageScroll.setUpper(PetRegistry.totalCount);
    }

  }

  @Override
  public final void refreshView() {
    if(PetRegistry.pageItems != null) {
      // Clears the panel and redraws every stored row, so rows never appear twice.
      this.listPanel.clear();
      int size = PetRegistry.pageItems.size();

      for(int index = 0; index < size; ++index) {
        Object item = PetRegistry.pageItems.elementAt(index);
        this.listPanel.addTextRow(item.toString());
      }

      this.pageScroll.setUpper(PetRegistry.totalCount);
    }
  }

  @Override
  protected final void onEvent(UiComponent b1) {
    switch(b1.groupId) {
    case 301002:
      int selected = this.listPanel.getSelected();
      // textCache is keyed by row index.
      if(PetRegistry.textCache != null && PetRegistry.textCache.containsKey(selected)) {
        Object item = PetRegistry.textCache.get(selected);
        UiManager.getInstance().setStatusText(item.toString());
      } else {
        // The row index is sent as a short.
        short code = (short)selected;
        PacketWriter writer = new PacketWriter(1167);
        writer.writeByteValue(1);
        writer.writeShortValue(code);
        ServerPacketHandler.connection.send(writer.toBytes());
        GameScreen.beginLoading(true, false);
      }
    default:
    }
  }

  @Override
  protected final void onInit() {
    this.listPanel = (ItemList)this.findCtrl(301002);
    this.listPanel.addStyle(2);
    this.pageScroll = this.listPanel.getScroller();
    // The close button is hidden on this panel.
    this.findCtrl(301003).setVisible(false);
    this.setTitle("\u6e38\u620f\u5e2e\u52a9");
    this.setLeftSoftKeyLabel("\u67e5\u770b");
    if(this.visibleTop()) {
      this.visibleBottom();
    } else {
      this.refreshView();
    }

  }

  @Override
  protected final void onCtrlRemoved(UiComponent b1) {
    if(this.visibleTop()) {
      this.visibleBottom();
    }

  }
}
