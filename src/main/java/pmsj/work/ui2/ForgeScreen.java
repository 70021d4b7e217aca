/*
 * Runs a crafting panel that links up to four material slots to one result slot and talks to the
 * server through packet 1084. onPacket drives it: a type 2 packet sets the layout mode, material
 * codes, names and six summary labels; type 3 refreshes slots, labels and bag text and re-enables
 * the craft button; type 5 builds per-material paths and starts a 4000 timer. While the timer
 * runs, paint steps cursors along those paths on each repaint and then plays an animation at the
 * result. resetState ends the run, whether the animation finishes or onTick sees the timer expire.
 */
package pmsj.work.ui2;

import java.util.Vector;

import game.pathfinding.Point;
import app.map.Animation;
import app.net.Timeout;
import app.net.Value;
import javax.microedition.lcdui.Graphics;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import pmsj.work.tables.FocusFrame;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ForgeScreen extends CtrlContainer {

	/**
	 * Count labels are addressed as countId1 + i for slots 0 to 3, so indexes 1, 2 and 3 reach the
	 * same controls as countId2, hintId and titleId.
	 */
	private final int countId1 = 328008;

	private final int countId2 = 328009;

	private final int titleId = 328011;

	private final int hintId = 328010;

	/**
	 * 放置道具的控件.
	 */
	private final int ingredientId1 = 328001, ingredientId2 = 328002,
			ingredientId3 = 328003, ingredientId4 = 328004;

	/**
	 * 当前材料的名称.
	 */
	private String[] itemNames;

	/**
	 * Matched against the slotY of bag items in refreshSlots; a code of zero or below leaves that
	 * slot untouched.
	 */
	private int[] itemCodes;

	private final int resultId = 328005;

	/**
	 * 打造按钮.
	 */
	private final int craftButtonId = 328006;

	private final int infoLabelId = 328007;

	/** 打造后的道具 */
	private Item selectedItem;

	/**
	 * Created by a type 5 packet and cleared by resetState; paint draws no cursor or animation
	 * while it is null.
	 */
	private FocusFrame cursorFrame;

	/* *****************************状态属性和常量***************************** */
	private Sprite sprite = new Sprite(250000);

	/**
	 * 光标到达中心时播放的动画
	 */
	private Animation anim = Animation.create(5890050, false);

	private FocusFrame highlightFrame;
	/**
	 * Hidden in onInit; the six summary controls take the six IDs after it.
	 */
	private final int hiddenId = 328013;

	private final int sumLabelId = hiddenId + 1;

	private final int sumValueId = sumLabelId + 1;

	private final int sumTitleId = sumLabelId + 2;

	private final int sumListId = sumLabelId + 3;

	private final int sumPriceId = sumLabelId + 4;

	private final int sumFeeId = sumLabelId + 5;

	private UiLabel resultLabel;

	/**
	 * Started for 4000 by a type 5 packet; paint animates only while it runs, and onTick resets
	 * the screen on expiry, so the run also ends if the animation has not finished by then.
	 */
	private Timeout timer = new Timeout();

	private UiLabel slot1, slot2, slot3, slot4;

	/**
	 * 当前的环境状态
	 */
	private byte state = 0;

	private final byte stateIdle = 1;

	private final byte stateAuto = 4;

	/**
	 * 环境状态中的步骤.
	 */
	private final byte stepZero = 0, stepOne = 1, stepTwo = 2, stepThree = 3,
			stepFour = 4, stepFive = 5, stepSix = 6, stepSeven = 7,
			stepEight = 8, stepNine = 9;

	/**
	 * 不同的模式.
	 */
	private final byte modeA = 2, modeB = 3, modeC = 4;

	/** 有4个材料框，每个材料的动画路径有3个节点，目标路径有1个节点 */
	private Point[] pathStart = new Point[4],
	// mid point
			pathMid = new Point[4],
			// end point
			pathEnd = new Point[4];

	/**
	 * 是否仍沿各材料自己的路径移动；全部到达终点后改为向中心移动.
	 */
	private boolean directPath = true;

	private final byte maxSlots = 5;

	private Point centerPoint;

	/**
	 * Limits one animation step to 5 each way, e.g. -12 gives -5 and 3 stays 3.
	 */
	private static int clampDelta(int value) {
		if (value < -5) {
			return -5;
		}
		if (value > 5) {
			return 5;
		}
		return value;
	}

	/**
	 * 将 start 向 mid（若有）再向 end 移动一步；start 或 end 为空时返回 null.
	 */
	private Point pickTarget(Point start, Point mid, Point end) {
		// Moves start vertically toward mid until it is there, then horizontally toward end, one
		// clamped step per call. E.g. start (10,0), mid (10,12), end (40,12): y goes 5, 10, 12
		// over three calls, then x goes 15, 20 and on to 40 over six.
		if (start != null && end != null) {
			if (mid != null) {
				if (!start.isAt(mid)) {
					start.translate(0, clampDelta(mid.y - start.y));
				} else {
					if (!start.isAt(end)) {
						start.translate(clampDelta(end.x - start.x), 0);
					} else {
						// final destination ready
						end.set(start.x, start.y);
						// directPath is one field for all slots, so the first cursor to arrive
						// switches paint to the center phase.
						directPath = false;
					}
					// Keeping mid on start keeps start at mid on later calls, so the horizontal
					// phase continues instead of falling back to the vertical one.
					mid.set(start.x, start.y);
				}
			} else if (!start.isAt(end)) {
				// Without a mid point the cursor moves only vertically, so it reaches end only
				// when both share x; centerPoint takes destX, the x of every pathEnd.
				start.translate(0, clampDelta(end.y - start.y));
			} else {
				// final destination ready
				end.set(start.x, start.y);
			}
			return start;
		}
		// Null tells paint to draw nothing for that slot.
		return null;
	}

	public ForgeScreen() {
	}

	/**
	 * Makes three calls per leg with coordinates offset by one across it: one set when the
	 * endpoints share an x or a y, otherwise a vertical leg at fromX to toY and a horizontal leg
	 * along toY to toX. Identical endpoints get only the colour call.
	 */
	private static void drawElbow(Graphics g, int fromX, int fromY, int toX,
			int toY, int color) {
		g.a(color);
		if (fromX == toX || fromY == toY) {
			if (fromX == toX && fromY != toY) {
				g.a(fromX - 1, fromY, toX - 1, toY);
				g.a(fromX, fromY, toX, toY);
				g.a(fromX + 1, fromY, toX + 1, toY);
			} else if (fromX != toX && fromY == toY) {
				g.a(fromX, fromY - 1, toX, toY - 1);
				g.a(fromX, fromY, toX, toY);
				g.a(fromX, fromY + 1, toX, toY + 1);
			}
		} else {
			g.a(fromX - 1, fromY, fromX - 1, toY);
			g.a(fromX, fromY, fromX, toY + 1);
			g.a(fromX + 1, fromY, fromX + 1, toY + 1);

			g.a(fromX + 1, toY - 1, toX, toY - 1);
			g.a(fromX, toY, toX, toY);
			g.a(fromX - 1, toY + 1, toX, toY + 1);
		}
	}

	/**
	 * Reads six consecutive strings from currentIndex into the summary controls, then lays them
	 * out as three name/value pairs: each even control gets the width of a fixed sample string and
	 * the following odd one starts at its right edge. After a type 2 packet currentIndex is 10, so
	 * fields 10 to 15 are read.
	 */
	private void fillLabels(PacketHelper packet, int currentIndex) {
		// fill the six summary labels
		ItemList e;
		for (byte i = 0; i < 6; i++) {
			e = (ItemList) findCtrl(sumLabelId + 0 + i);
			// Resetting first makes each packet replace the old text instead of adding to it.
			e.reset();
			e.setVisible(true);
			e.addIfFits(packet.getStringAt(currentIndex));
			currentIndex += 1;
		}
		int width = GameConstants.defaultFont.stringWidth("蓝海科技：");
		for (byte j = 0; j < 3; j++) {
			e = (ItemList) findCtrl(sumLabelId + 0 + j * 2);
			e.width = width;
			ItemList link = (ItemList) findCtrl(sumLabelId + 1 + j * 2);
			link.posX = (short) e.getRight();
		}
		// adjust some controls
		e = ((ItemList) findCtrl(sumListId));
		e.fitHeight();
		findCtrl(sumPriceId).posY = (short) (e.getBottom() + 2);
		findCtrl(sumFeeId).posY = (short) (e.getBottom() + 2);
	}

	/**
	 * Clears frames and paths so the next type 5 packet rebuilds them, and if an item is set sends
	 * sub-command 3 with its slotX and the four slot values.
	 */
	private void resetState() {
		timer.stop();
		cursorFrame = null;
		highlightFrame = null;
		for (int i = 0; i < 4; i++) {
			pathStart[i] = null;
			pathMid[i] = null;
			pathEnd[i] = null;
		}
		centerPoint = null;
		if (selectedItem != null) {
			PacketHelper.sendPacket(1084, (byte) 0x03, selectedItem.slotX,
					slot1.getValue(), slot2.getValue(), slot3
							.getValue(), slot4.getValue());
		}
	}

	private void refreshInfoLabel() {
		ItemList infoLabel = (ItemList) findCtrl(infoLabelId);
		infoLabel.clear();
		infoLabel.addTextRow(new StringBuffer().append("*9").append("背包")
				.append("银两").append(":  ").append("*4")
				.append(String.valueOf(PetRegistry.ItemText.getSlotWidth((byte) 0x32)))
				.toString());
	}

	/**
	 * For each positive code, scans the bag for the first item whose slotY matches; a match fills
	 * the slot, otherwise the slot loses its icons and its count label turns PALETTE[1] instead of
	 * the PALETTE[3] set in onInit. Expects itemCodes from a type 2 packet.
	 */
	private void refreshSlots() {
		UiLabel slot;
		Item item;
		for (byte i = 0; i < itemCodes.length; i++) {
			slot = (UiLabel) findCtrl(ingredientId1 + i);
			if (itemCodes[i] > 0) {
				int code = itemCodes[i];
				Vector bag = ItemBook.getBag();
				item = null;
				for (int j = 0, size = bag.size(); j < size; j += 1) {
					item = (Item) bag.elementAt(j);
					if (code == item.slotY) {
						break;
					} else {
						// Clearing item on each miss makes a scan with no match end with null.
						item = null;
					}
				}
				if (item != null) {
					slot.setItem(item);
				} else {
					slot.clearIcons();
					findCtrl(countId1 + i).textColor = GameConstants.PALETTE[1];
				}
				slot.setVisible(true);
			}
		}
	}

	@Override
	public final void onInputPopupShown() {
		UiManager.getInstance()
				.setStatusText("*4【打造】_*9材料说明：_*5【灵珠】*9世界掉落或使用珠灵术结化。_*5【矿石】*9取自野外，需要采矿术，另部分商店有售。_*5【精华】*9分解装备产物，根据装备等级和品质而略有不同。");
	}

	@Override
	public final void onPacket(PacketHelper packet) {
		switch (packet.getByteAt(0)) {
		case 2:
			// Fields are read by index: 0 is the packet type, 1 the mode, then a code and a name
			// for each of four slots.
			int currentIndex = 0x1;
			// note the current status
			state = packet.getByteAt(currentIndex++);
			// rearrange the layout for the received mode
			if (state == 3) {
				UiLabel e = (UiLabel) findCtrl(hintId);
				e.posX = (short) (resultLabel.posX + (resultLabel.width - e.width) / 2);
				e.posY = (short) findCtrl(countId1).posY;

				slot3.posX = (short) (resultLabel.posX + (resultLabel.width - slot3.width) / 2);
				slot3.posY = (short) slot1.posY;

				resultLabel.posY = (short) slot4.posY;

			} else if (state == 2) {
				resultLabel.posY = (short) slot4.posY;
			}

			// read the four material codes and names
			for (byte b = 0, size = 4; b < size; b += 1) {
				if (itemCodes == null) {
					itemCodes = new int[4];
				}
				itemCodes[b] = packet.getIntAt(currentIndex++);
				if (itemNames == null) {
					itemNames = new String[4];
				}
				itemNames[b] = packet.getStringAt(currentIndex++);
			}
			refreshSlots();

			UiLabel slot;
			for (byte k = 0, size = (byte) itemCodes.length; k < size; k++) {
				slot = (UiLabel) findCtrl(countId1 + k);
				// An empty name leaves its count label hidden.
				if (itemNames[k].length() > 0) {
					slot.setText(itemNames[k]);
					slot.setVisible(true);
				}
			}
			resultLabel.setVisible(true);
			// set labels
			fillLabels(packet, currentIndex);
			break;
		case 3:
			refreshInfoLabel();
			refreshSlots();

			findCtrl(craftButtonId).setFocusable(true);

			UiManager.refreshPanel(356);

			// Here the summary strings start right after the packet type.
			fillLabels(packet, 0x1);
			break;
		case 5:
			// generate path and start animation
			for (byte k = 0, size = (byte) itemCodes.length; k < size; k++) {
				UiLabel ingredient = (UiLabel) findCtrl(ingredientId1 + k);
				int destX = resultLabel.getCenterX();
				if (ingredient.isVisible()) {
					int startX = ingredient.getCenterX();
					int startY, midY;

					if (ingredient.posY < resultLabel.posY) {
						startY = ingredient.getBottom();
						midY = resultLabel.posY / 2
								+ ingredient.getBottom() / 2;
					} else {
						startY = ingredient.posY;
						midY = ingredient.posY / 2
								+ resultLabel.getBottom() / 2;
					}

					// Built only where null, which is why resetState must clear them between runs.
					if (pathStart[k] == null) {
						pathStart[k] = new Point(startX, startY);
					}
					// A material already in the result's column, or already at midY, gets no mid
					// point.
					if (pathMid[k] == null && startX != destX
							&& startY != midY) {
						pathMid[k] = new Point(startX, midY);
					}

					if (pathEnd[k] == null) {
						pathEnd[k] = new Point(destX, midY);
					}

					// Only the first visible material sets the center: the result's top edge when
					// midY is above it, otherwise its bottom.
					if (centerPoint == null) {
						centerPoint = new Point(destX,
								midY < resultLabel.posY ? resultLabel.posY
										: resultLabel.getBottom());
					}
				}
			}
			directPath = true;

			if (cursorFrame == null) {
				cursorFrame = new FocusFrame(5891215);
			}
			if (highlightFrame == null) {
				highlightFrame = new FocusFrame(5892828);
			}
			// rewind the animation
			anim.setFrame(0);
			// disable the craft button while animating
			findCtrl(craftButtonId).setFocusable(false);

			// The craft button stays unfocusable until the next type 3 packet.
			timer.start(4000);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the result item from ten values: 0 and 1 create it, 2 and 4 to 9 fill fields, and 3
	 * is not read. It writes into resultLabel, so onInit must have run first.
	 */
	protected final void open(Value[] rawValues) {
		selectedItem = ItemBook.createItem(rawValues[0].intValue(),
				rawValues[1].intValue());

		selectedItem.value = rawValues[2].intValue();
		selectedItem.name = rawValues[4].toString();
		selectedItem.requiredLevel = (byte) rawValues[5].intValue();
		selectedItem.maxStack = (byte) rawValues[6].intValue();
		selectedItem.itemFlags = (byte) rawValues[7].intValue();
		selectedItem.attack = (short) rawValues[8].intValue();
		selectedItem.flags = (short) rawValues[9].intValue();
		resultLabel.setItem(selectedItem);
	}

	@Override
	public final void paint(Graphics g, int flags, int yShift) {
		super.paint(g, flags, yShift);
		// Modes 2 and 3 join slot1, slot2, a visible slot3 and the result at one point on the
		// result's centre x, halfway between slot1's bottom and the result's top; slot4 gets no
		// line here.
		if (state == 2 || state == 3) {
			// line mode
			int startX, midY;
			startX = resultLabel.getCenterX();
			midY = resultLabel.posY / 2
					+ slot1.getBottom() / 2;
			final int color = GameConstants.colorFrame;
			drawElbow(g, slot1.getCenterX(), slot1.getBottom(), startX, midY, color);
			drawElbow(g, slot2.getCenterX(), slot2.getBottom(), startX, midY, color);
			if (slot3.isVisible()) {
				drawElbow(g, slot3.getCenterX(), slot3.getBottom(), startX, midY, color);
			}
			// draw a link to output area
			drawElbow(g, resultLabel.getCenterX(), resultLabel.posY,
					startX, midY, color);
		} else {
			GameController.drawConnector(g, slot1, resultLabel);
			GameController.drawConnector(g, slot2, resultLabel);
			GameController.drawConnector(g, slot3, resultLabel);
			GameController.drawConnector(g, slot4, resultLabel);
		}
		// Each repaint during the timer advances cursors one clamped step, so the animation speed
		// follows the repaint rate.
		if (timer.isRunning()) {
			{
				// highlight the cells above
				UiComponent container;
				for (byte k = 0; k < 4; k++) {
					container = findCtrl(ingredientId1 + k);
					if (container.isVisible()) {
						highlightFrame
								.draw(
										g,
										container.posX
												+ (container.width - highlightFrame
														.getWidth()) / 2,
										container.posY
												+ (container.height - highlightFrame
														.getHeight()) / 2);
					}
				}

				// Null before any type 5 packet and after resetState.
				if (cursorFrame == null) {
					return;
				}
				if (directPath) {
					Point point;
					for (int k = 0; k < 4; k++) {
						container = findCtrl(ingredientId1 + k);
						if (container.isVisible()) {
							point = pickTarget(pathStart[k], pathMid[k],
									pathEnd[k]);
							if (point != null) {
								cursorFrame.draw(g, point.x
										- (cursorFrame.getWidth() / 2),
										point.y - (cursorFrame.getHeight() / 2));
							}
						}
					}
				} else {
					// The center phase uses only the first material's cursor; with no path for
					// slot 0 nothing is drawn.
					if (pathStart[0] != null && centerPoint != null) {
						if (pathStart[0].isAt(centerPoint)) {
							anim.draw(
									pathStart[0].x,
									pathStart[0].y
											+ resultLabel.height / 2, g);
							// A finished animation ends the run before the timer does.
							if (anim.isFinished()) {
								resetState();
							}
						} else {
							Point point = pickTarget(pathStart[0], null,
									centerPoint);
							if (point != null) {
								cursorFrame.draw(g, point.x
										- (cursorFrame.getWidth() / 2),
										point.y - (cursorFrame.getHeight() / 2));
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected final void onEvent(UiComponent element) {
		switch (element.groupId) {
		case ingredientId1:
		case ingredientId2:
		case ingredientId3:
		case ingredientId4:
			// Clicking a material sends its value only when it is non-zero.
			int itemId = findCtrl(element.groupId).getValue();
			if (itemId != 0) {
				ServerPacketHandler.sendSelectUnit(itemId);
			}
			break;

		case craftButtonId:
			if (selectedItem != null) {
				final String prompt = new StringBuffer().append("确定打造")
						.append("*3").append(selectedItem.name)
						.append("*0").append("？").toString();
				// Dialog ID 1 is answered in onDialogResult.
				UiManager.getInstance().createWindow(prompt, 1, this);
			}
			break;
		case resultId:
			if (selectedItem != null) {
				// Clicking the result sends sub-command 4 with the item's slotX.
				PacketHelper.sendPacket(1084,
						(byte) 0x04, selectedItem.slotX);
			}
			break;
		}
	}

	@Override
	protected final void onInit() {

		findCtrl(hiddenId).setVisible(false);

		resultLabel = ((UiLabel) findCtrl(resultId));
		resultLabel.setIcon(sprite);
		resultLabel.setVisible(false);

		slot1 = ((UiLabel) findCtrl(ingredientId1));
		slot2 = ((UiLabel) findCtrl(ingredientId2));
		slot3 = ((UiLabel) findCtrl(ingredientId3));
		slot4 = ((UiLabel) findCtrl(ingredientId4));

		findCtrl(craftButtonId).setText("打造");

		for (int i = 0; i < 4; i++) {
			UiLabel slotLabel = (UiLabel) findCtrl(ingredientId1 + i);
			slotLabel.setIcon(sprite);
			slotLabel.setVisible(false);

			UiLabel countLabel = (UiLabel) findCtrl(countId1 + i);
			countLabel.textColor = GameConstants.PALETTE[3];
			countLabel.setVisible(false);
		}

		refreshInfoLabel();
		// Sends sub-command 3 here only when an item is already set.
		resetState();
	}

	@Override
	public final void onDialogResult(int id) {
		switch (id) {
		case 1:
			if (selectedItem != null) {
				// Sub-command 5 carries the item's slotX and the current four slot values.
				PacketHelper.sendPacket(1084, (byte) 0x05,
						selectedItem.slotX, slot1.getValue(), slot2.getValue(), slot3
								.getValue(), slot4.getValue());
				GameScreen.beginLoading(true, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onCtrlFocus(UiComponent src) {
		if (src.groupId == resultId) {
			if (selectedItem != null) {
				setTips(new String[] { selectedItem.name });
			}
		} else {
			// Any other control clears the tips.
			setTips((String[]) null);
		}
	}

	@Override
	protected final void onTick() {
		if (timer.isExpired()) {
			resetState();
		}
	}
}
