/*
 * Lets the player choose a main and a secondary item, previews the result from the server, shows a
 * cost and confirms a transfer. Clicking an empty slot lists candidates through topFocusCtrl, and
 * the picked item comes back through canUseItem into whichever slot has focus. Placing the
 * secondary item sends subtype 84, and a nonzero reply triggers a subtype 85 preview request while
 * previewing. The 85 reply text is cached in previewText and drawn in tipBox. Confirming sends 86,
 * and that reply clears the secondary slot and preview. Subtype 83 supplies the hint text shown
 * whenever no preview is active, and 87 supplies the cost.
 */
package pmsj.work.ui2;

import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class EquipEnhanceWindow extends CtrlContainer {
	private ItemList tipBox;
	/**
	 * Hint text from the subtype 83 reply, redrawn whenever previewing is switched off.
	 */
	private String hintText3;
	private UiLabel mainSlot;
	private Item mainItem;
	private UiLabel subSlot;
	private Item subItem;
	private ItemList costLabel;
	/**
	 * Cached preview from the 85 reply; null means visibleTop must request it again.
	 */
	private String previewText;
	private boolean previewing;
	private final int idHeader;
	private final int idSubtitle;
	private final int idMainSlot;
	private final int idSubSlot;
	private final int idCost;
	private final int idPreviewButton;
	private final int idTransferButton;
	private final int idInfoText;
	private final int idTipBox;

	public EquipEnhanceWindow() {
		idHeader = 390001;
		idSubtitle = 390002;
		idMainSlot = 390003;
		idSubSlot = 390004;
		idCost = 390005;
		idPreviewButton = 390006;
		idTransferButton = 390007;
		idInfoText = 390008;
		idTipBox = 390009;
	}

	/**
	 * Draws tipBox for the current mode and relabels button 390006. While previewing with no
	 * cached text and both slots filled, it sends a subtype 85 request instead of drawing, and
	 * onPacket case 85 fills the box. Otherwise it redraws the cached preview or the hint.
	 */
	private void visibleTop() {
		if (previewing) {
			findCtrl(390006).setText("取消");
			if (previewText == null && mainSlot.getValue() > 0
					&& subSlot.getValue() > 0) {
				PacketHelper.sendPacket(1009, (short) 85,
						mainSlot.getValue(),
						subSlot.getValue());
				GameScreen.beginLoading(false, true);
			} else {
				tipBox.reset();
				if (previewText != null) {
					tipBox.addIfFits(previewText);
				}
			}
		} else {
			tipBox.reset();
			if (hintText3 != null) {
				tipBox.addIfFits(hintText3);
			}
			findCtrl(390006).setText("预览");
		}
	}

	/**
	 * Clears the secondary slot, cached preview and cost, then redraws, so no preview computed for
	 * an older pair stays visible.
	 */
	private void visibleBottom() {
		subSlot.reset();
		subItem = null;
		previewText = null;
		costLabel.reset();
		visibleTop();
	}

	/**
	 * Gathers equipped items then bag items and keeps those not already in either slot, usable,
	 * and not matching Item.isArmor for their slotY. The list panel it opens returns the pick
	 * through canUseItem.
	 */
	private void topFocusCtrl() {
		Vector bag = ItemBook.getBag();
		Vector equipped = ItemBook.getEquipped();
		Vector candidates = new Vector(2);
		Vector all = new Vector(2);

		int i;
		for (i = 0; i < equipped.size(); ++i) {
			all.addElement(equipped.elementAt(i));
		}

		for (i = 0; i < bag.size(); ++i) {
			all.addElement(bag.elementAt(i));
		}

		int count = all.size();

		for (int j = 0; j < count; ++j) {
			Item item = (Item) all.elementAt(j);
			if (item != mainItem && item != subItem && item.isUsable()
					&& !Item.isArmor(item.slotY)) {
				candidates.addElement(item);
			}
		}

		UiManager.getInstance().createListPanel(this, candidates);
	}

	@Override
	public final void onInputPopupShown() {
		UiManager
				.getInstance()
				.setStatusText(
						"*5装备强化转移说明：_*51.*0副装备强化的等级要高于主装备的强化等级。_*52.*0副装备强化等级要大于等于5._*53.*0强化转移成功后，副装备将*3消失*0，主装备*3不消失。");
	}

	@Override
	public final void onPacket(PacketHelper packet) {
		// The short at 0 carries the same subtype codes this window sends with 1009.
		switch (packet.getShortAt(0)) {
		case 83:
			tipBox.reset();
			hintText3 = packet.getStringAt(1).toString();
			tipBox.addIfFits(hintText3);
			break;
		case 84:
			// A 0 byte at 1 rejects the secondary item and empties it; otherwise an active preview
			// is requested for the pair.
			if (packet.getByteAt(1) == 0) {
				subSlot.reset();
				subItem = null;
				previewText = null;
			} else if (previewing && mainSlot.getValue() > 0
					&& subSlot.getValue() > 0) {
				PacketHelper.sendPacket(1009, (short) 85,
						mainSlot.getValue(),
						subSlot.getValue());
				GameScreen.beginLoading(false, true);
			}
			break;
		case 85:
			tipBox.reset();
			previewText = packet.getStringAt(1).toString();
			tipBox.addIfFits(previewText);
			break;
		// Subtype 86 follows a transfer: the secondary slot and preview are cleared and preview
		// mode is left, while the main item stays.
		case 86:
			subSlot.reset();
			subItem = null;
			previewText = null;
			previewing = false;
			visibleTop();
			costLabel.reset();
			break;
		// Subtype 87 writes the int at 1 as the cost line.
		case 87:
			costLabel.reset();
			StringBuffer buffer = (new StringBuffer("需要")).append("银两").append(
					"：");
			buffer.append(packet.getIntAt(1));
			costLabel.addTextRow(buffer.toString());
		}

	}

	@Override
	public final boolean canUseItem(Item item) {
		// The focused slot decides where the item goes. A new main item drops preview mode and
		// clears the secondary slot via visibleBottom; a secondary item is validated with subtype
		// 84 only when both slots are filled.
		int focusId = getFocusId();
		if (390003 == focusId) {
			mainItem = item;
			mainSlot.setItem(item);
			previewing = false;
			visibleBottom();
		} else if (390004 == focusId) {
			subItem = item;
			subSlot.setItem(item);
			if (mainSlot.getValue() != 0 && subSlot.getValue() != 0) {
				PacketHelper.sendPacket(1009, (short) 84,
						mainSlot.getValue(),
						subSlot.getValue());
				GameScreen.beginLoading(false, true);
			}
		}

		return true;
	}

	@Override
	protected final void onEvent(UiComponent component) {
		switch (component.groupId) {
		// An empty main slot opens the candidate list directly; a filled one offers change, view
		// and remove.
		case 390003:
			if (mainSlot.getValue() == 0) {
				topFocusCtrl();
			} else {
				UiManager.getInstance()
						.showTipPanelDefault(
								new String[] { "更换", "查看", "卸下" }, this);
			}
			break;
		case 390004:
			// The secondary slot cannot be used until a main item is set.
			if (mainSlot.getValue() == 0) {
				UiManager.getInstance().setStatusText("请放入主装备");
			} else if (subSlot.getValue() == 0) {
				topFocusCtrl();
			} else {
				UiManager.getInstance()
						.showTipPanelDefault(
								new String[] { "更换", "查看", "卸下" }, this);
			}
			break;
		case 390006:
			if (mainSlot.getValue() == 0) {
				UiManager.getInstance().setStatusText("请放入主装备");
			} else if (subSlot.getValue() == 0) {
				UiManager.getInstance().setStatusText("请放入副装备");
			} else {
				// Preview toggles only with both slots filled; visibleTop then requests or
				// redraws.
				previewing = !previewing;
				visibleTop();
			}
			break;
		case 390007:
			// The confirmation dialog's result arrives in onDialogResult.
			if (mainSlot.getValue() == 0) {
				UiManager.getInstance().setStatusText("请放入主装备");
			} else if (subSlot.getValue() == 0) {
				UiManager.getInstance().setStatusText("请放入副装备");
			} else {
				UiManager.getInstance().createWindow(
						"*2是否进行装备强化转移？", 1, this);
			}
		}

	}

	@Override
	public final boolean onMenuSelect(String choice) {
		// Menu choices apply to the slot that has focus. For the secondary slot, removal goes
		// through visibleBottom, which also drops the preview and cost.
		int focusId = this.getFocusId();
		if (focusId == 390003) {
			if (choice.equals("查看")) {
				if (mainSlot.getValue() != 0) {
					ServerPacketHandler.sendSelectUnit(mainSlot.getValue());
				}
			} else if (choice.equals("卸下")) {
				mainSlot.reset();
				mainItem = null;
				previewing = false;
				visibleBottom();
			} else if (choice.equals("更换")) {
				topFocusCtrl();
			}
		} else if (focusId == 390004) {
			if (choice.equals("查看")) {
				if (subSlot.getValue() != 0) {
					ServerPacketHandler.sendSelectUnit(subSlot.getValue());
				}
			} else if (choice.equals("卸下")) {
				this.visibleBottom();
			} else if (choice.equals("更换")) {
				this.topFocusCtrl();
			}
		}

		return true;
	}

	@Override
	protected final void onInit() {
		mainSlot = (UiLabel) findCtrl(390003);
		mainSlot.setBackground(new Sprite(250000));
		subSlot = (UiLabel) findCtrl(390004);
		subSlot.setBackground(new Sprite(250000));
		tipBox = (ItemList) findCtrl(390009);
		tipBox.addStyle(2);
		tipBox.setScrollSpeed(2000);
		findCtrl(390006).setText("预览");
		costLabel = (ItemList) findCtrl(390008);
		((UiLabel) findCtrl(390005)).setIcon(new Sprite(1470000));
		// Requests subtype 83; the reply fills hintText3 in onPacket.
		PacketHelper.sendPacket(1009, (short) 83);
		showInputPopup();
		setTitle("强化转移");
	}

	@Override
	public final void onDialogResult(int result) {
		// Only result 1 confirms, sending subtype 86 with both slot values.
		if (result == 1) {
			PacketHelper.sendPacket(1009, (short) 86,
					mainSlot.getValue(), subSlot.getValue());
			GameScreen.beginLoading(false, true);
		}

	}
}
