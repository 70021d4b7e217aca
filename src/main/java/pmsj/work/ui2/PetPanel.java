/*
 * Drives a two-tab panel that shows an item's details and lets the user preview it at three ranks.
 * Data arrives in one of two ways: a server packet of type 20 locates the item in the bag or the
 * equipped list, or setPetInfo supplies a Value array. The inherited menuCount decides which of
 * the two sources the buttons and badges read. Both paths refresh the labels, rebuild the action
 * badge and then call visibleTop, which acts as a press of the third button and sends a preview
 * request. Replies 21 and 32 store an override id that replaces the badge until a button is
 * untoggled.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.Value;
import app.map.Animation;
import game.work.skill.Entity;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.main.GameController;
import game.work.main.PacketHelper;
import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.GameTextTables;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;

/**
 * onInit must run before any other handler, since every control field is filled there by id
 * lookup.
 */
public final class PetPanel extends CtrlContainer {
	private UiLabel firstButton, secondButton, thirdButton, evolveButton, actionButton;
	private ItemList infoText;
	private ListBox tabs;
	private ItemList nameField;
	private UiLabel previewButton;
	private Entity selectedPet;
	/**
	 * Group id of the last pressed preview button; pressing it again flips toggled instead of
	 * selecting it.
	 */
	private int lastButtonId;
	private String normalText, altText;
	/**
	 * Index 0 is sent as the request id, 1 is shown as the name and 2 feeds the badge; index 3
	 * equal to 1 picks the beast rank names and the first type label.
	 */
	private Value[] petInfo;
	private final int firstInfoId = 361001;
	private final int secondInfoId = 361002;
	private final int firstButtonId = 361003;
	private final int secondButtonId = 361004;
	private final int thirdButtonId = 361005;
	private final int actionId = 361006;
	private final int evolveId = 361007;
	private final int infoTextId = 361008;
	private final int tabsId = 361009;
	private final int nameFieldId = 361010;
	private final int previewId = 361011;
	private final byte modeNone = 0;
	private final byte modeOne = 1;
	/**
	 * A nonzero value from a 21 or 32 reply; while it is set, visibleBottom uses it instead of the
	 * item's cost or petInfo[2].
	 */
	private int overrideId = 0;
	private boolean toggled = false;
	/**
	 * One flag per preview button, indexed 0 to 2; updateButtons leaves at most one of them true.
	 */
	private boolean[] buttonStates = new boolean[3];
	private final byte typeZero = 0;
	private final byte typeOne = 1;
	private final byte typeTwo = 2;
	private final byte typeThree = 3;
	private final byte typeDefault = 1;

	private void handleKeyEvent(final int buttonId) {
		// 361003 % 361003 is 0, so the first button maps to index 0, the second to 1 and the third
		// to 2.
		updateButtons(buttonId % 361003, toggled);
		visibleBottom();
		if (toggled) {
			// Maps buttons to rank indices 1, 2 and 4: 361003 % 361002 is 1, 361004 % 361002 is 2,
			// and the third button is fixed at 4, matching the rank-name indices in updateButtons.
			final int charIdx = (buttonId == thirdButtonId) ? 4 : (buttonId % 361002);

			if (menuCount == 0) {
				if (selectedPet != null) {
					PacketHelper.sendPacket(1024, (byte) 21, selectedPet.slotX, (byte) charIdx);
					GameScreen.beginLoading(false, true);
				}
			} else if (menuCount == 1) {
				if (petInfo != null) {
					PacketHelper.sendPacket(1024, (byte) 32, petInfo[0].intValue(), (byte) charIdx);
					GameScreen.beginLoading(false, true);
				}
			}
		}
	}

	/**
	 * Passing -1 clears every flag, so all three labels revert to rank name plus preview text.
	 */
	private void updateButtons(int activeIndex, boolean enabled) {
		for (int i = 0; i < buttonStates.length; i++) {
			if (i == activeIndex) {
				buttonStates[i] = enabled;
			} else {
				buttonStates[i] = false;
			}
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buttonStates.length; i++) {
			if (buttonStates[i]) {
				sb.append("取消");
				sb.append("预览");
				// The active button reads as a cancel-preview label, matching onEvent, where
				// pressing it again flips toggled off.
				findCtrl(firstButtonId + i).setText(sb.toString());
				sb.setLength(0);
			} else {
				if (menuCount == 0) {
					if (i == 0) {
						if (selectedPet.isSpecial()) {
							sb.append(GameTextTables.beastRankNames[1]);
						} else {
							sb.append(GameTextTables.artifactRankNames[1]);
						}
					} else {
						if (i == 1) {
							if (selectedPet.isSpecial()) {
								sb.append(GameTextTables.beastRankNames[2]);
							} else {
								sb.append(GameTextTables.artifactRankNames[2]);
							}
						} else {
							if (i == 2) {
								if (selectedPet.isSpecial()) {
									sb.append(GameTextTables.beastRankNames[4]);
								} else {
									sb.append(GameTextTables.artifactRankNames[4]);
								}
							}
						}
					}
					sb.append("预览");
					findCtrl(firstButtonId + i).setText(sb.toString());
					sb.setLength(0);
				} else if (menuCount == 1) {
					if (i == 0) {
						if (petInfo[3].intValue() == 1) {
							sb.append(GameTextTables.beastRankNames[1]);
						} else {
							sb.append(GameTextTables.artifactRankNames[1]);
						}
					} else {
						if (i == 1) {
							if (petInfo[3].intValue() == 1) {
								sb.append(GameTextTables.beastRankNames[2]);
							} else {
								sb.append(GameTextTables.artifactRankNames[2]);
							}
						} else {
							if (i == 2) {
								if (petInfo[3].intValue() == 1) {
									sb.append(GameTextTables.beastRankNames[4]);
								} else {
									sb.append(GameTextTables.artifactRankNames[4]);
								}
							}
						}
					}
					sb.append("预览");
					findCtrl(firstButtonId + i).setText(sb.toString());
					sb.setLength(0);
				}
			}
		}
	}

	/**
	 * True shows the text view used by tab 0; false shows the three buttons, the action badge and
	 * both info rows.
	 */
	private void setControlsEnabled(boolean enabled) {
		nameField.setVisible(enabled);
		infoText.setVisible(enabled);
		actionButton.setVisible(!enabled);
		firstButton.setVisible(!enabled);
		secondButton.setVisible(!enabled);
		thirdButton.setVisible(!enabled);
		// evolveButton follows the button view when menuCount is 0 but the text view when it is 1.
		if (menuCount == 0)
			evolveButton.setVisible(!enabled);
		else {
			if (menuCount == 1)
				evolveButton.setVisible(enabled);
		}
		this.findCtrl(firstInfoId).setVisible(!enabled);
		this.findCtrl(secondInfoId).setVisible(!enabled);
	}

	private void visibleTop() {
		// Forces toggled on, so each refresh ends by requesting the rank-4 preview through the
		// third button.
		lastButtonId = thirdButton.groupId;
		toggled = true;
		handleKeyEvent(lastButtonId);
	}

	private void visibleBottom() {
		Animation arrow = null;
		// Without an override, the badge comes from the selected item's cost or from petInfo[2],
		// depending on menuCount; if neither applies, arrow stays null.
		if (overrideId == 0) {
			if (menuCount == 0)
				arrow = GameController.buildLayer(selectedPet.cost);
			else if (menuCount == 1 && petInfo != null)
				arrow = GameController.buildLayer(petInfo[2].intValue());
		} else {
			arrow = GameController.buildLayer(overrideId);
		}
		actionButton.setBadgeRenderer(arrow);
	}

	private void topFocusCtrl() {
		infoText.reset();
		if (tabs.getCursor() == 0) {
			infoText.removeStyle(2);
			infoText.addTextRow(normalText);
		} else {
			infoText.addStyle(2);
			infoText.addTextRow(altText);
		}
	}

	@Override
	public final void onPacket(PacketHelper data) {
		StringBuffer sb = null;
		switch (data.getByteAt(0)) {
		case 20:
			Entity found = null;
			int itemId = data.getIntAt(1);
			// look in the bag first, then among the equipped items
			Vector bag = ItemBook.getBag();
			int i;
			for (i = 0; i < bag.size(); i++) {
				Item item = (Item) bag.elementAt(i);
				if ((item.slotX == itemId) && (Item.isArmor(item.slotY))) {
					found = (Entity) item;
					break;
				}
			}
			// i reaches bag.size() only when the loop finished without a break, so equipped items
			// are searched only after a bag miss; if both miss, selectedPet becomes null.
			if (i >= bag.size()) {
				Vector equip = ItemBook.getEquipped();
				for (int j = 0; j < equip.size(); j++) {
					Item item = (Item) equip.elementAt(j);
					if ((item.slotX == itemId) && (Item.isArmor(item.slotY))) {
						found = (Entity) item;
						break;
					}
				}
			}
			selectedPet = found;
			String str = data.getStringAt(2);
			if (selectedPet != null) {
				Animation animation = GameController.buildLayer(selectedPet.cost);
				previewButton.setBadgeRenderer(animation);
			}

			nameField.reset();
			nameField.addIfFits(str);
			normalText = data.getStringAt(3);
			altText = data.getStringAt(4);
			topFocusCtrl();
			setControlsEnabled(tabs.getCursor() == 0);
			if (selectedPet != null) {
				ItemList infoA = (ItemList) findCtrl(firstInfoId);
				infoA.reset();
				sb = new StringBuffer();
				sb.append("*9");
				sb.append("形态");
				sb.append(' ');
				sb.append(selectedPet.getSubtitle());
				infoA.addTextRow(sb.toString());
				sb.setLength(0);
				ItemList infoB = (ItemList) findCtrl(secondInfoId);
				infoB.reset();
				infoB.addTextRow(sb.append("*9").append("品阶").append(' ').append("*2").append(selectedPet.kind).toString());
			}

			// Clears all toggles before the focus rules apply; visibleTop below then makes the
			// third button active.
			updateButtons(-1, false);
			if (selectedPet != null) {
				// The last digit of slotY sets focus: 1 disables the first button, 2 the first
				// two, 4 all three, and any other digit enables all three. Under 1 and 2, the
				// buttons not named keep their previous focus state.
				switch (selectedPet.slotY % 10) {
				case 1:
					firstButton.setFocusable(false);
					break;
				case 2:
					firstButton.setFocusable(false);
					secondButton.setFocusable(false);
					break;
				case 4:
					firstButton.setFocusable(false);
					secondButton.setFocusable(false);
					thirdButton.setFocusable(false);
					break;
				default:
					firstButton.setFocusable(true);
					secondButton.setFocusable(true);
					thirdButton.setFocusable(true);
				}
				if (selectedPet.label.length() > 0)
					evolveButton.setFocusable(true);
				else {
					evolveButton.setFocusable(false);
				}
			}
			visibleBottom();
			visibleTop();
			break;
		case 21:
		case 32:
			// Keeps the reply's id as the badge source until a button is untoggled in onEvent.
			overrideId = data.getIntAt(1);
			visibleBottom();
			break;
		case 31:
			infoText.reset();
			infoText.addTextRow(data.getStringAt(1));
		}
	}

	/**
	 * Feeds the menuCount 1 path; a null array skips the info rows but still refreshes the badge
	 * and the buttons.
	 */
	protected final void setPetInfo(Value[] petInfo) {
		this.petInfo = petInfo;
		if (this.petInfo != null) {
			ItemList nameList = (ItemList) findCtrl(firstInfoId);
			nameList.reset();
			StringBuffer sb = new StringBuffer();
			sb.append("*9");
			sb.append("名称：");
			sb.append(this.petInfo[1].toString());
			nameList.addTextRow(sb.toString());
			sb.setLength(0);
			ItemList infoList = (ItemList) findCtrl(secondInfoId);
			infoList.reset();
			sb.append("*9");
			sb.append("类型");
			sb.append("：");
			if (this.petInfo[3].intValue() == 1) {
				sb.append("骑乘");
			} else {
				sb.append("飞天");
			}
			infoList.addTextRow(sb.toString());
		}
		visibleBottom();
		updateButtons(-1, false);
		visibleTop();
	}

	@Override
	protected final void onEvent(UiComponent ctrl) {
		switch (ctrl.groupId) {
		case firstButtonId:
		case secondButtonId:
		case thirdButtonId:
			// The same button flips toggled and drops the override; a different button becomes the
			// selection with toggled on.
			if (ctrl.groupId == lastButtonId) {
				toggled = (!toggled);
				overrideId = 0;
			} else {
				lastButtonId = ctrl.groupId;
				toggled = true;
			}
			handleKeyEvent(ctrl.groupId);
			break;
		case evolveId:
			// Sends the selected item's slotX; nothing is sent while no item is selected.
			if (actionButton.isFocusable() && selectedPet != null){
				PacketHelper.sendPacket(1024, (byte) 10, selectedPet.slotX);
			}
		}
	}

	@Override
	protected final void onInit() {
		tabs = ((ListBox) findCtrl(tabsId));
		tabs.addStyle(8388624);

		final String[] actions = { "属性", "预览" };
		tabs.setItems(actions);
		// Splits the width evenly, so with two tabs each cell gets half.
		tabs.setCellSize(tabs.width / actions.length, tabs.height);
		tabs.createIcons();
		for (int j = 0; j < tabs.getItemCount(); j++) {
			// Each tab's controls load under index j + 10, so tabs 0 and 1 use 10 and 11.
			loadControls(j + 10, tabs);
		}
		nameField = ((ItemList) findCtrl(nameFieldId));
		nameField.initTimers();
		previewButton = ((UiLabel) findCtrl(previewId));
		previewButton.addStyle(10);
		actionButton = ((UiLabel) findCtrl(actionId));
		actionButton.addStyle(10);
		firstButton = ((UiLabel) findCtrl(firstButtonId));
		firstButton.textColor = GameConstants.PALETTE[9];
		secondButton = ((UiLabel) findCtrl(secondButtonId));
		secondButton.textColor = GameConstants.PALETTE[9];
		thirdButton = ((UiLabel) findCtrl(thirdButtonId));
		thirdButton.textColor = GameConstants.PALETTE[9];
		evolveButton = ((UiLabel) findCtrl(evolveId));
		evolveButton.setText("进化");
		evolveButton.textColor = GameConstants.PALETTE[9];
		infoText = ((ItemList) findCtrl(infoTextId));
	}

	@Override
	protected final void onCtrlFocus(UiComponent ctrl) {
		// Switching tabs swaps between the text view and the button view and reloads the matching
		// text.
		if (ctrl.groupId == tabsId) {
			setControlsEnabled(tabs.getCursor() == 0);
			topFocusCtrl();
		}
	}

	@Override
	public final void setScrollIndex(int r) {
		super.setScrollIndex(r);
		// typeDefault is 1, so index 1 hides the tabs, forces the button view and focuses the
		// third button.
		if (r == typeDefault) {
			tabs.setVisible(false);
			setControlsEnabled(false);
			setFocusById(thirdButtonId);
			infoText.addStyle(2);

			setTitle("图鉴基本信息");
		}
		// Runs for every index, not only index 1.
		infoText.initTimers();
	}
}
