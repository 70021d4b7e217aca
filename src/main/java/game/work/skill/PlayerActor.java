/*
 * Represents the local player's hero, a singleton recorded by its constructor. On every tile step
 * updateMovement appends the old and new tiles to a waypoint list. sendWaypoints packs that list
 * into packet 1005 and clears it; the throttled onMoveTimeout and the map-transfer paths call it.
 * Stepping onto a map marker flushes the waypoints, stops pathing, sends action request 7 with the
 * marker id and starts loading. roadSteps holds entries of map, x and y for cross-map routing,
 * consumed by updateRoadSteps. Most getters read numbered attribute slots through getSlotWidth.
 */
package game.work.skill;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import app.net.CommonUtil;
import app.net.PacketWriter;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.main.WorldScreen;
import pmsj.work.tables.FocusFrame;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.UiManager;

public final class PlayerActor extends Hero {
	/**
	 * Set by the constructor, so it refers to the most recently created player and is null before
	 * one exists.
	 */
	private static PlayerActor instance;
	public static byte kindZero;
	public static byte kindOne;
	public static byte kindTwo;
	public static byte kindThree;
	public static byte kindFourOrder;
	public static short MANUAL_UPGRADE_FLAG;
	public static short flagHidden;

	public Point target;
	public boolean routing;
	public int pathStep;
	public int routeSlot;
	public Vector roadSteps;
	public Vector pendingOrders;
	private StringBuffer countText;

	/**
	 * Result of the last moveTo: zero means no path started, and startRoute treats any positive
	 * value as success.
	 */
	int pathResult;
	/**
	 * Tiles passed since the last send; the first element is the tile where movement began.
	 */
	private Vector waypoints;
	private Timeout moveTimer;

	public PlayerActor(int roleId, int x, int y) {
		super(roleId, (byte) 0, x, y, true);
		waypoints = new Vector(3);
		roadSteps = new Vector();
		pendingOrders = new Vector();
		moveTimer = new Timeout(1000);
		super.fontId = GameConstants.PALETTE[6];
		super.textColor = GameConstants.PALETTE[3];
		instance = this;
	}

	public static PlayerActor getInstance() {
		return instance;
	}

	/**
	 * True only when the first road step is more than one tile away on either axis. Example: at
	 * tile (10,10), a step at (12,10) gives true, while one at (11,11) gives false. An empty list
	 * gives false.
	 */
	private boolean isRoadFarAway() {
		if (roadSteps.size() == 0) {
			return false;
		}
		Value[] road = (Value[]) roadSteps.firstElement();
		return Math.abs(super.tileX - road[1].intValue()) > 1 || Math.abs(super.tileY - road[2].intValue()) > 1;
	}

	/**
	 * Uses the static instance, so a player must already exist. Slot 62 is the capacity. Example:
	 * 20 items with capacity 20 give "*", then fullText, then "20/20".
	 */
	public static String getBagCountText() {
		int itemCount = ItemBook.countItems();
		int capacity = instance.getSlotWidth((byte) 62);
		StringBuffer buffer = new StringBuffer();
		if (itemCount >= capacity) {
			buffer.append("*");
			buffer.append(GameConstants.fullText);
		}
		return buffer.append(itemCount).append("/").append(capacity).toString();
	}

	public final void stopPathing() {
		if (super.isMovingNow()) {
			super.refreshState();
			pathStep = 0;
			routing = false;
		}
	}

	/**
	 * Entry 0 of the first road step is compared with TileMap.getStartX; on a mismatch every step
	 * is dropped and a failure text is sent. Otherwise the player routes toward the step. If it is
	 * still not moving afterwards, the steps are cleared, and the failure is reported only when
	 * canMove2 holds.
	 */
	public final void updateRoadSteps() {
		if (roadSteps.size() == 0) {
			return;
		}
		Value[] road = (Value[]) roadSteps.firstElement();
		if (road[0].intValue() != TileMap.getInstance().getStartX()) {
			roadSteps.removeAllElements();
			PacketHelper.sendPacket(
					new StringParam("findRoadOtherMap fail, mapid=" + road[0].intValue() + ", currentMapId=" + TileMap.getInstance().getStartX() + ", x=" + road[1].intValue() + ", y=" + road[2].intValue()));
			return;
		}
		moveTo2(road[1].intValue(), road[2].intValue(), true);
		if (!isMovingNow()) {
			roadSteps.removeAllElements();
			if (canMove2()) {
				PacketHelper.sendPacket(new StringParam("findRoadOtherMap fail, x=" + road[1].intValue() + ", y=" + road[2].intValue()));
			}
		}
	}

	public final void clearRoadSteps() {
		roadSteps.removeAllElements();
	}

	public final void removeFirstStep() {
		if (roadSteps.size() > 0) {
			roadSteps.removeElementAt(0);
		}
	}

	/**
	 * Does nothing while following, while far from the road or while a target is set. A positive
	 * marker id near the current tile starts the same transfer sequence that updateMovement uses.
	 */
	public final void tryAutoRoute() {
		if (isFollowing() || isRoadFarAway() || target != null) {
			return;
		}
		int markerId = TileMap.getInstance().findMarkerNear(super.tileX, super.tileY);
		if (markerId > 0) {
			sendWaypoints();
			routing = false;
			stopPathing();
			ServerPacketHandler.sendActionRequest((short) 7, markerId);
			GameScreen.beginLoading(true, true);
		}
	}

	/**
	 * Sends only when the timer's tryRestart returns true, so waypoints build up between sends.
	 */
	public final void onMoveTimeout() {
		if (moveTimer.tryRestart()) {
			sendWaypoints();
		}
	}

	/**
	 * Needs target to be non-null. It makes up to 10 tries with offsets from -5 to 5 on each axis
	 * and starts a non-follow route to the first unblocked tile; if every try is blocked, nothing
	 * happens.
	 */
	public final void wanderRandomly() {
		if (!super.movement.isActive() && canMove2()) {
			for (int attempt = 0; attempt < 10; ++attempt) {
				int offsetX = CommonUtil.randomInRange(-5, 5);
				int offsetY = CommonUtil.randomInRange(-5, 5);
				if (!TileMap.getInstance().isBlocked(target.x + offsetX, target.y + offsetY)) {
					startRoute(target.x + offsetX, target.y + offsetY, false);
					return;
				}
			}
		}
	}

	/**
	 * Example: waypoints (3,4), (4,4), (4,5) write 3, 4, then 2, then the direction code for each
	 * step. After sending, the tile map is pruned around the current tile and the list is emptied,
	 * so the next batch starts fresh.
	 */
	public final void sendWaypoints() {
		int count = waypoints.size();
		if (count <= 0) {
			return;
		}
		// first point as coordinates, the rest as direction codes from the previous point
		PacketWriter writer = new PacketWriter();
		writer.startPacket(1005);
		Point origin = (Point) waypoints.firstElement();
		writer.writeByteValue(origin.x);
		writer.writeByteValue(origin.y);
		writer.writeByteValue((byte) count - 1);
		for (int index = 1; index < count; ++index) {
			Point next = (Point) waypoints.elementAt(index);
			writer.writeByteValue(CommonUtil.directionCode(origin.x, origin.y, next.x, next.y));
			origin = next;
		}
		GameCore.getInstance().sendSecondary(writer.toBytes());
		TileMap.getInstance().pruneAll(super.tileX, super.tileY);
		waypoints.removeAllElements();
	}

	public final void clearWaypoints() {
		waypoints.removeAllElements();
	}

	/**
	 * A non-follow request is refused while a follow route runs, but a follow request replaces the
	 * route. routing is set before moveTo and reset when moveTo returns zero, so a failed request
	 * leaves no route marked as running.
	 */
	public final boolean startRoute(int x, int y, boolean follow) {
		if (!follow && routing) {
			return false;
		}
		if (!canMove2()) {
			return false;
		}
		if (!isTeamLeader() && !isFollowing()) {
			linkFollower();
		}
		routing = follow;
		pathResult = moveTo(x, y, follow);
		if (pathResult == 0) {
			routing = false;
		}
		return pathResult > 0;
	}

	/**
	 * Blocked while following or while flag 8 is set.
	 */
	public final boolean canMove2() {
		return !isFollowing() && !hasFlag(8);
	}

	/**
	 * Clears target even when it refuses. While following, every request is refused, and the text
	 * panel is shown only for follow requests.
	 */
	public final boolean moveTo2(int x, int y, boolean follow) {
		target = null;
		if (isFollowing()) {
			if (follow) {
				UiManager.getInstance().createTextPanel("\u8ddf\u968f\u72b6\u6001\u4e0b\u4e0d\u53ef\u4f7f\u7528\u81ea\u52a8\u5bfb\u8def\u3002");
			}
			return false;
		}
		return startRoute(x, y, follow);
	}

	/**
	 * Direct placement drops the unsent waypoints and the route state, so the next batch starts at
	 * the new tile.
	 */
	@Override
	public final void moveSelf(int x, int y) {
		waypoints.removeAllElements();
		pathResult = 0;
		routing = false;
		super.moveSelf(x, y);
	}

	@Override
	public final boolean updateMovement() {
		// Tile and pixel positions are saved before super.updateMovement so that changes can be
		// detected afterwards.
		byte oldTileX = super.tileX;
		byte oldTileY = super.tileY;
		short oldPixelX = super.worldX;
		short oldPixelY = super.worldY;
		boolean moved = super.updateMovement();
		if (super.worldX != oldPixelX || super.worldY != oldPixelY) {
			// Centres the view on the player by subtracting half the screen size from the world
			// position.
			TileMap.getInstance().setTarget(super.worldX - (GameScreen.screenWidth >> 1), super.worldY - (GameScreen.screenHeight >> 1));
		}
		if (oldTileX != super.tileX || oldTileY != super.tileY) {
			WorldScreen.getInstance().refreshPosAndChat();
			if (!isFollowing()) {
				if (waypoints.size() == 0) {
					// Seeds the list with the old tile, so the packet starts where this movement
					// began.
					waypoints.addElement(new Point(oldTileX, oldTileY));
				}
				waypoints.addElement(new Point(super.tileX, super.tileY));
				boolean teleported = false;
				if (!isRoadFarAway() && target == null) {
					int markerId = TileMap.getInstance().findMarkerId(oldTileX, oldTileY, super.tileX, super.tileY);
					if (markerId > 0) {
						sendWaypoints();
						routing = false;
						stopPathing();
						ServerPacketHandler.sendActionRequest((short) 7, markerId);
						GameScreen.beginLoading(true, true);
						teleported = true;
					}
				}
				// A route that is marked running but whose movement has stopped has ended. Road
				// steps are kept after a transfer so that a cross-map route can go on after
				// loading.
				if (routing && !super.movement.isActive()) {
					routing = false;
					if (!teleported) {
						roadSteps.removeAllElements();
					}
				}
			}
		}
		return moved;
	}

	public final int getStamina() {
		return getSlotWidth((byte) 52);
	}

	public final long getExp() {
		return getLongAttr((byte) 31);
	}

	public final int getBagCapacity() {
		return getSlotWidth((byte) 62);
	}

	public final int getHp() {
		return getSlotWidth((byte) 61);
	}

	public final int getMaxMp() {
		return getSlotWidth((byte) 59);
	}

	public final String getSilverText() {
		return CommonUtil.intToString(getSlotWidth((byte) 50));
	}

	public final int getClassId() {
		return getSlotWidth((byte) 50);
	}

	/**
	 * Slot 6 parity is the gender: even is male.
	 */
	public final boolean isMale() {
		return !hasOddFlag();
	}

	/**
	 * Team invites are open to a player outside a team or leading one.
	 */
	public final boolean canInvite() {
		return !isInTeam() || isTeamLeader();
	}

	public final boolean hasPmTag() {
		return -1 != super.getSlotText((byte) 3).indexOf("[PM]");
	}

	/**
	 * True when any bit of flag is set in slot 76.
	 */
	public final boolean hasStatus(int flag) {
		return (getSlotWidth((byte) 76) & flag) != 0;
	}

	public final boolean canEquipSpecial() {
		return hasStatus(flagHidden);
	}

	@Override
	public final void updateSkillColor() {
		// A slot 23 value of 900 or more switches to the alert palette colour; below that, the
		// inherited colour rule applies.
		if (getSlotWidth((byte) 23) >= 900) {
			super.fontId = GameConstants.PALETTE[GameConstants.alertColor];
		} else {
			super.updateSkillColor();
		}
	}

	public final int getRouteSize() {
		return super.movement.getPathLength();
	}

	public final int getPathResult() {
		return pathResult;
	}

	@Override
	public final int getPriority() {
		return getSlotWidth((byte) 40);
	}

	@Override
	public final int getRange() {
		return getSlotWidth((byte) 42);
	}

	@Override
	public final void setCell(int x, int y) {
		super.setCell(x, y);
		// Recentres the view after direct placement, in the same way as updateMovement.
		TileMap.getInstance().setTarget(super.worldX - GameScreen.screenWidth / 2, super.worldY - GameScreen.screenHeight / 2);
	}

	/**
	 * Checks three slots on actor: zero in a slot allows anything, and a nonzero mask must contain
	 * the player's bit. Slot 6 is tested at bit (sect code − 1); for example, sect code 3 tests
	 * value 4, so mask 5 passes and mask 2 fails. Slot 7 is tested at the bit numbered by the
	 * player's slot 39. A nonzero slot 8 id must be found by PetRegistry.findPet.
	 */
	public final boolean canInteract(Actor actor) {
		if (actor == null) {
			return false;
		}

		// bit masks of allowed target types and professions, then an optional required entry
		int targetTypes = actor.getSlotWidth((byte) 6);
		if (targetTypes != 0 && (targetTypes & 1 << getSectCode() - 1) == 0) {
			return false;
		}

		int professionRequirement = actor.getSlotWidth((byte) 7);
		if (professionRequirement != 0 && (professionRequirement & 1 << getSlotWidth((byte) 39)) == 0) {
			return false;
		}

		int requiredId = actor.getSlotWidth((byte) 8);
		return requiredId == 0 || PetRegistry.findPet(requiredId) != null;
	}

	/**
	 * Removes the first pending order whose entry 0 equals code and returns true; returns false
	 * when no order matches.
	 */
	public final boolean setStateCode(int code) {
		for (int index = 0; index < pendingOrders.size(); ++index) {
			if (((Value[]) pendingOrders.elementAt(index))[kindZero].intValue() == code) {
				pendingOrders.removeElementAt(index);
				return true;
			}
		}
		return false;
	}

	@Override
    protected final void drawTitle(Graphics graphics, int centerX, int baselineY) {
        // The buffer is created once and reused on each draw call, and it is emptied before each
        // use.
        if (countText == null) {
            countText = new StringBuffer();
        }
        countText.setLength(0);
        countText.append(TeamManager.members.size());
        countText.append("/");
        countText.append(5);

        if (nameLabel == null) {
            nameLabel = new FocusFrame(5641616);
        }

        // The count text is placed to the left of the name label, ending at centerX minus the
        // label width.
        int textStartX = centerX - GameConstants.defaultFont.stringWidth(countText.toString()) - nameLabel.getWidth();
        CommonUtil.drawShadowText(graphics, countText.toString(), textStartX, baselineY, GameConstants.colorTitleBar);

        super.drawTitle(graphics, centerX, baselineY);
    }

	static {
		// Values used as array indices and bit flags elsewhere; flagHidden is the status bit
		// tested by canEquipSpecial.
		kindZero = 0;
		kindOne = 1;
		kindTwo = 2;
		kindThree = 3;
		kindFourOrder = 4;
		MANUAL_UPGRADE_FLAG = 4096;
		flagHidden = 8192;
	}
}
