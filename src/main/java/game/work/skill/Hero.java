/*
 * Game actor whose look is built by writing item codes into numbered item positions of its
 * Animation, with each code derived from a numbered slot value read through getSlotWidth. imageId
 * picks one of three rendering modes: 100000 is the base mode, 101000 is a second mode, and 102000
 * or more is a third; setRankCode switches between them and rebuilds the image, after which
 * initImage re-applies every slot icon. A leader actor is dragged one cell behind this one by
 * moveTo and updateMovement, and a follower Station is parked on a free diagonal cell by
 * moveFollower. draw stacks the name, star, faction text, boxed slot text and title label above
 * the sprite.
 */
package game.work.skill;

import app.map.Animation;
import app.map.TileCache;
import app.net.CommonUtil;
import javax.microedition.lcdui.Graphics;
import game.work.main.WorldScreen;
import pmsj.work.tables.FocusFrame;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;

public class Hero extends Actor {

	/**
	 * setLevelIcons looks up (value / 10) / 100 in this table, and entry k writes item position k
	 * + 19; the 13 entries match the 13 positions 19..31 that it clears first, so the order here
	 * fixes which position each code uses.
	 */
	public static final short[] levelCodes = new short[] { 241, 220, 290, 231, 280, 250, 270, 271, 242, 240, 260, 221, 230 };

	public static Sprite bronzeIcon = new Sprite(5581903, 0);

	public static Sprite silverIcon = new Sprite(5581903, 1);

	public static Sprite goldIcon = new Sprite(5581903, 2);

	/**
	 * Star sprites for slot 24 values 1, 2 and 3, with sprite frame starLevel - 1; draw recreates
	 * one if it has been set to null.
	 */
	private static Sprite starIcon1 = new Sprite(5751112, 0);

	private static Sprite starIcon2 = new Sprite(5751112, 1);

	private static Sprite starIcon3 = new Sprite(5751112, 2);

	protected FocusFrame nameLabel;

	public int frameIndex;

	public Station follower;

	protected Actor leader;

	private Sprite currentIcon;

	private String cachedTitle;

	private int cachedTitleWidth;

	private String cachedLevelText;

	private int cachedLevelWidth;

	private StringBuffer levelBuffer;

	public int textColor;

	/**
	 * Font height cached at construction; draw uses it to stack each text line one full line above
	 * the previous one.
	 */
	private final int lineHeight;

	public boolean highlighted;

	private int starLevel;

	/**
	 * Java's % keeps the sign, so a negative odd value gives -1 rather than 1; every caller tests
	 * for 1, so negative odd values are treated like even ones.
	 */
	public static byte parityOf(final int value) {
		return (byte) (value % 2);
	}

	/**
	 * Only the thousands digit of level % 10000 matters: 3500 gives (1 + 3) * 1000 + 100000 =
	 * 104000, 500 gives 101000 and 12345 gives 103000, so any nonzero level yields at least
	 * 101000.
	 */
	public static int levelToCode(final int level) {
		return level == 0 ? 100000 : (1 + level % 10000 / 1000) * 1000 + 100000;
	}

	/**
	 * For example 24105 / 1000 - 11 = 13; setLevelIcons uses this as an item position, and only
	 * codes from 22000 to 29999 land in the cleared positions 11..18.
	 */
	protected static int codeToLevel(final int code) {
		return code / 1000 - 11;
	}

	/**
	 * The hundreds digit is added to 32, so 12345 gives 32 + 3 = 35; results lie between 32 and
	 * 41.
	 */
	public static int codeToTier(final int code) {
		return 32 + code % 1000 / 100;
	}

	/**
	 * A portraitId from 100000 to 199999 gets its frame icon and a parity-based item-4 code here,
	 * before the slots are read; image may still be null at this point, so every write is guarded.
	 */
	public Hero(final int entityId, final byte actionId, final int portraitId, final int frameOffset, final boolean flag) {
		super(entityId, portraitId, true, flag);
		this.textColor = GameConstants.WHITE;
		this.lineHeight = GameConstants.defaultFont.getHeight();
		this.starLevel = 0;
		this.state = actionId;
		if (1 == portraitId / 100000) {
			this.setFrameIcon(frameOffset);
			final byte parity = parityOf(frameOffset);
			if (this.image != null) {
				if (1 == parity) {
					this.image.setItem(4, 15001);
				} else {
					this.image.setItem(4, 15000);
				}
			}
		}
		this.fontId = GameConstants.PALETTE[0];
		this.textOffset = 0;
		this.kind = 1;
	}

	/**
	 * Measures the font width only when the string differs from the last call, so redrawing the
	 * same name costs no font work; s must not be null because equals is called on it.
	 */
	private int cacheTitleWidth(final String s) {
		if (!s.equals(this.cachedTitle)) {
			this.cachedTitle = s;
			this.cachedTitleWidth = GameConstants.defaultFont.stringWidth(s);
		}
		return this.cachedTitleWidth;
	}

	/**
	 * State 2 selects frame 1 and any other state frame 0, and setFrame is skipped when the frame
	 * is already right; state 1 selects layer 2 and state 3 layer 0, while other states keep the
	 * current layer.
	 */
	private void refreshIcons() {
		if (this.image != null) {
			int frameValue;
			if (2 == this.state) {
				frameValue = 1;
			} else {
				frameValue = 0;
			}
			if (this.image.frame != frameValue) {
				this.image.setFrame(frameValue);
			}
			if (1 == this.state) {
				this.image.setLayer((byte) 2);
			} else if (3 == this.state) {
				this.image.setLayer((byte) 0);
			}
		}
	}

	/**
	 * The colour and frame index set here are the ones draw passes to drawTextWithFont for the
	 * faction line, so resetting frameIndex restarts that text effect.
	 */
	private void setStateCode(final int n) {
		this.textColor = n;
		this.frameIndex = 0;
	}

	public static String raceNameOf(final int raceCode) {
		// A code at or past the end of the table yields an empty string rather than a name.
		return (raceCode >= GameConstants.raceNames.length) ? "" : GameConstants.raceNames[raceCode];
	}

	public static String sectNameOf(final int sectCode) {
		return (sectCode >= GameConstants.sectNames.length) ? "" : GameConstants.sectNames[sectCode];
	}

	/**
	 * Only codes 1000 and 200 get a fixed label; all others give an empty string, and draw skips
	 * the faction line when the label is empty.
	 */
	public static String factionName(final int factionCode) {
		String label = null;
		switch (factionCode) {
			case 1000: {
				label = "\u5e2e\u4e3b";
				break;
			}
			case 200: {
				label = "\u5e2e\u4f17";
				break;
			}
			default: {
				label = "";
				break;
			}
		}
		return label;
	}

	@Override
	public final void initImage() {
		// The super call builds the image first, so refreshFrame can write every slot icon into it
		// and setIdleFrames can pick the idle frame for the current mode.
		super.initImage();
		if (this.image != null) {
			this.refreshFrame();
			this.setIdleFrames();
		}
	}

	public final void setTopIcon(final int n) {
		if (this.image != null) {
			// Zero clears item 5; otherwise the code is 15000 + n + 1000, so n = 5 gives 16005.
			final int itemCode = (n == 0) ? 0 : (15000 + n + 1000);
			this.image.setItem(5, itemCode);
		}
	}

	public final void setMidIcon(final int n) {
		if (this.image != null) {
			// Same scheme on item 6 with base 16000, so n = 5 gives 17005.
			final int itemCode = (n == 0) ? 0 : (16000 + n + 1000);
			this.image.setItem(6, itemCode);
		}
	}

	public final void setBottomIcon(final int n) {
		if (this.image != null) {
			// Same scheme on item 7 with base 17000.
			final int itemCode = (n == 0) ? 0 : (17000 + n + 1000);
			this.image.setItem(7, itemCode);
		}
	}

	public final void setSideIcon(final int n) {
		if (this.image != null) {
			// Same scheme on item 8 with base 18000.
			final int itemCode = (n == 0) ? 0 : (18000 + n + 1000);
			this.image.setItem(8, itemCode);
		}
	}

	public final void setAuraIcon(final int n) {
		if (this.image != null) {
			// Unlike the four setters above, no extra 1000 is added: n = 5 gives 20005 on item 9.
			final int itemCode = (n == 0) ? 0 : (20000 + n);
			this.image.setItem(9, itemCode);
		}
	}

	@Override
	public final Animation createImage() {
		// The items of the current image are copied onto the new one so the layered icons carry
		// over; only the base mode 100000 also takes its frame from getRowBase.
		final Animation createImage = super.createImage();
		if (this.image != null) {
			createImage.setItems(this.image.getItems());
			if (100000 == this.imageId) {
				createImage.setFrame(this.getRowBase());
			}
		}
		return createImage;
	}

	public final void setBadgeIcon(final int n) {
		if (this.image != null) {
			// Zero clears item 10; otherwise the code is 21000 + n.
			final int itemCode = (n == 0) ? 0 : (21000 + n);
			this.image.setItem(10, itemCode);
		}
	}

	public final void refreshLevelIcon(final int n) {
		// Does nothing in the base mode 100000 or without an image; mode 101000 first clears
		// positions 32..34.
		if (100000 != this.imageId && this.image != null) {
			if (101000 == this.imageId) {
				for (int i = 0; i < 3; ++i) {
					this.image.setItem(i + 32, 0);
				}
			}
			if (n != 0) {
				// Example with n = 12345: the tier is 35, mode 102000 and above moves it to 36,
				// and the item code is 40000 + 12345 % 10000 = 42345.
				int n2 = codeToTier(n);
				if (this.imageId >= 102000) {
					++n2;
				}
				this.image.setItem(n2, 40000 + n % 10000);
			}
		}
	}

	@Override
	public final void setIdleFrames() {
		// Modes 101000 and 102000 or more stop the animation and keep a fixed still frame; any
		// other imageId below 102000 leaves the image untouched.
		switch (this.imageId) {
			case 100000: {
				super.setIdleFrames();
				break;
			}
			case 101000: {
				this.refreshIcons();
				this.animating = false;
				break;
			}
			default: {
				if (this.imageId >= 102000) {
					this.image.setFrame(0);
					// In this mode the layers run the other way from refreshIcons: state 3 gives
					// layer 2 and state 1 gives layer 0.
					if (3 == this.state) {
						this.image.setLayer((byte) 2);
					} else if (1 == this.state) {
						this.image.setLayer((byte) 0);
					}
					this.animating = false;
				}
			}
		}
	}

	@Override
	public final void setMovingFrames() {
		// Mirrors setIdleFrames, but it uses frame 1 and turns animating on.
		switch (this.imageId) {
			case 100000: {
				super.setMovingFrames();
				break;
			}
			case 101000: {
				this.refreshIcons();
				this.animating = true;
				break;
			}
			default: {
				if (this.imageId >= 102000) {
					this.image.setFrame(1);
					if (3 == this.state) {
						this.image.setLayer((byte) 2);
					} else if (1 == this.state) {
						this.image.setLayer((byte) 0);
					}
					this.animating = true;
				}
			}
		}
	}

	public final void setFrameIcon(final int n) {
		if (this.image != null) {
			// Item 0 holds n + 11000, so slot value 7 gives 11007.
			this.image.setItem(0, n + 11000);
		}
	}

	public void refreshFrame() {
		// Slot 6 drives the head icon and the frame icon, and hasOddFlag also reads it when the
		// state and tier icons are chosen.
		this.setHeadIcon(this.getSlotWidth((byte) 6));
		this.setFrameIcon(this.getSlotWidth((byte) 6));
		this.setStateIcon(this.getSlotWidth((byte) 2));
		this.setTierIcon(this.getSlotWidth((byte) 14));
		this.setTopIcon(this.getSlotWidth((byte) 15));
		this.setMidIcon(this.getSlotWidth((byte) 16));
		this.setBottomIcon(this.getSlotWidth((byte) 17));
		this.setSideIcon(this.getSlotWidth((byte) 18));
		this.setAuraIcon(this.getSlotWidth((byte) 19));
		this.setBadgeIcon(this.getSlotWidth((byte) 20));
		this.setLevelIcons(this.getSlotWidth((byte) 7));
		// Keep this call before setTitleIcon: in mode 101000 it clears positions 32..34, and
		// setTitleIcon then writes position 32, so a nonzero title wins that position.
		this.refreshLevelIcon(this.getSlotWidth((byte) 22));
		this.setTitleIcon(this.getSlotWidth((byte) 26));
	}

	public final void refreshSkillBadge() {
		final int n = this.getSlotWidth((byte) 9);
		// The badge state holds only when slot 9 is nonzero and equals slot 9 of
		// PetRegistry.ItemText; then palette 6 is the font and palette 3 the text colour, and
		// otherwise the two palette entries are swapped to 0 and 6.
		if (n != 0 && n == PetRegistry.ItemText.getSlotWidth((byte) 9)) {
			this.setFontId(GameConstants.PALETTE[6]);
			this.setStateCode(GameConstants.PALETTE[3]);
		} else {
			this.setFontId(GameConstants.PALETTE[0]);
			this.setStateCode(GameConstants.PALETTE[6]);
		}
	}

	public boolean hasOddFlag() {
		// True only for a positive odd slot 6 value, because of parityOf's sign rule.
		return 1 == parityOf(this.getSlotWidth((byte) 6));
	}

	public final void setTierIcon(final int n) {
		if (this.image != null) {
			// A zero tier falls back to the parity code: 15001 for an odd slot 6 and 15000 for an
			// even one, matching what the constructor writes.
			final int itemCode = (n == 0 && this.hasOddFlag()) ? 15001 : (15000 + n);
			this.image.setItem(4, itemCode);
		}
	}

	public void setStateIcon(final int n) {
		if (this.image != null) {
			final Animation image = this.image;
			// Same fallback on item 3 with codes 14001 and 14000.
			final int itemCode = (n == 0 && this.hasOddFlag()) ? 14001 : (14000 + n);
			image.setItem(3, itemCode);
		}
	}

	public void setLevelIcons(final int value) {
		if (this.image != null) {
			// value packs a level code in value / 10 and a digit in value % 10; for example 241053
			// gives n = 24105 and digit 3.
			final int n = value / 10;
			for (int i = 0; i < 8; ++i) {
				this.image.setItem(i + 11, 0);
			}
			if (n == 0) {
				this.setRow((byte) 0);
			} else {
				// With n = 24105, position 13 gets 24105 and the switch picks row 1; a zero code
				// resets the row to 0 instead.
				this.image.setItem(Hero.codeToLevel(n), n);
				int row = 0;
				switch (Hero.codeToLevel(n)) {
					default:
						row = 0;
						break;
					case 11:
					case 13:
					case 15:
					case 18:
						row = 1;
						break;
					case 17:
						row = 2;
						break;
					case 14:
					case 16:
						row = 3;
						break;
					case 12:
						row = 4;
						break;
				}
				this.setRow((byte) row);
			}
			for (int j = 0; j < 13; ++j) {
				this.image.setItem(j + 19, 0);
			}
			// Positions 19..31 were cleared above, so at most one of them holds a digit
			// afterwards.
			final int n2 = value % 10;
			if (n2 != 0) {
				// With n = 24105, n / 100 = 241 matches levelCodes[0], so position 19 gets 3 + 0 *
				// 100 + 30000 = 30003; if no entry matches, no digit icon is written.
				final int n3 = n / 100;
				int n4 = 0;
				for (int k = 0; k < Hero.levelCodes.length; ++k) {
					if (n3 == Hero.levelCodes[k]) {
						n4 = k + 19;
						break;
					}
				}
				if (n4 != 0) {
					this.image.setItem(n4, n2 + ((n4 - 19) * 100 + 30000));
				}
			}
			this.refreshFrames();
		}
	}

	protected void drawTitle(final Graphics graphics, final int n, final int n2) {
		// The label is created on first use and then reused; it is drawn right-aligned to n and
		// centred vertically in one text line, because the height difference is halved by >> 1.
		if (this.nameLabel == null) {
			this.nameLabel = new FocusFrame(5641616);
		}
		this.nameLabel.draw(graphics, n - this.nameLabel.getWidth(), n2 + (this.lineHeight - this.nameLabel.getHeight() >> 1));
	}

	public final void setTitleIcon(final int n) {
		// Zero leaves position 32 as it is rather than clearing it.
		if (n != 0 && this.image != null) {
			this.image.setItem(32, 40000 + n);
		}
	}

	public void moveSelf(final int cellX, final int cellY) {
		// The follower is placed after this actor's cell changes, because moveFollower picks a
		// cell around the new position; its state is refreshed last.
		this.setCell(cellX, cellY);
		this.moveFollower();
		if (this.follower != null) {
			this.follower.refreshState();
		}
	}

	@Override
	public boolean updateMovement() {
		final byte oldCellX = this.tileX;
		final byte oldCellY = this.tileY;
		// The leader is advanced first, and b records whether it moved, so its idle switch below
		// can be judged after this actor steps.
		final boolean b = (this.leader != null) ? this.leader.updateMovement() : false;
		final boolean updateMovement = super.updateMovement();
		// After this actor steps, the leader is snapped to this actor's previous cell and sent
		// toward the new one, so it trails exactly one cell behind; b can only be true when leader
		// is non-null.
		if (this.leader != null && updateMovement && this.isMovingNow()) {
			if (this.leader.tileX != oldCellX || this.leader.tileY != oldCellY) {
				this.leader.setCell(oldCellX, oldCellY);
			}
			this.leader.moveTo(this.tileX, this.tileY, false);
		}
		if (b && !this.leader.isMovingNow()) {
			this.leader.setIdleFrames();
		}
		return updateMovement;
	}

	@Override
	public final boolean isMoving() {
		// Reports motion while either this actor or its leader is still moving.
		return (this.leader != null && this.leader.isMoving()) || super.isMoving();
	}

	@Override
	public int getPriority() {
		// Priority, speed, range and order each come straight from slots 40, 41, 42 and 43.
		return this.getSlotWidth((byte) 40);
	}

	@Override
	public final int getSpeed() {
		return this.getSlotWidth((byte) 41);
	}

	@Override
	public int getRange() {
		return this.getSlotWidth((byte) 42);
	}

	public final void setHeadIcon(final int n) {
		if (this.image != null) {
			// Only the parity of n matters: 13001 for odd and 13000 for even or negative.
			final int itemCode = (1 == parityOf(n)) ? 13001 : 13000;
			this.image.setItem(2, itemCode);
		}
	}

	@Override
	public final int getOrder() {
		return this.getSlotWidth((byte) 43);
	}

	@Override
	public String getText() {
		return this.getSlotText((byte) 3);
	}

	@Override
	public boolean hasFlag(final int n) {
		// Every bit of n must be set, unlike Skill.hasFlag, which accepts any bit; hasFlag(0) is
		// always true.
		return (this.getSlotWidth((byte) 0) & n) == n;
	}

	public final boolean isInTeam() {
		final int slotWidth = this.getSlotWidth((byte) 0);
		// A team covers both the 0x200000 bit (isTeamMember) and the 0x40 bit (isTeamLeader).
		return ((slotWidth & 0x200000) != 0x0 || (slotWidth & 0x40) != 0x0);
	}

	public final boolean isTeamLeader() {
		return (this.getSlotWidth((byte) 0) & 0x40) != 0x0;
	}

	@Override
	public final void draw(final Graphics graphics, final TileMap tileMap) {
		// Effects go under the body and drawScene comes last; all text is placed relative to n,
		// the top of a text line just above the sprite.
		this.drawEffects(graphics, this.screenX, this.screenY);
		super.draw(graphics, tileMap);
		final int n = this.screenY - this.getImageHeight() - this.lineHeight;
		// The name, star and faction block shows when bit 0 of chatModeMax is clear, or always for
		// the player's own actor.
		if ((WorldScreen.chatModeMax & 0x1) == 0x0 || this == PlayerActor.getInstance()) {
			this.drawLabel(graphics, this.screenX, this.screenY);
			final short screenX = this.screenX;
			this.starLevel = this.getSlotWidth((byte) 24);
			if (this.starLevel > 0) {
				if (this.starLevel == 1) {
					if (Hero.starIcon1 == null) {
						Hero.starIcon1 = new Sprite(5751112, this.starLevel - 1);
					}
					this.currentIcon = Hero.starIcon1;
				} else if (this.starLevel == 2) {
					if (Hero.starIcon2 == null) {
						Hero.starIcon2 = new Sprite(5751112, this.starLevel - 1);
					}
					this.currentIcon = Hero.starIcon2;
				} else if (this.starLevel == 3) {
					if (Hero.starIcon3 == null) {
						Hero.starIcon3 = new Sprite(5751112, this.starLevel - 1);
					}
					this.currentIcon = Hero.starIcon3;
				}
				if (this.currentIcon != null) {
					// The star sits 4 pixels right of the centred name's right edge: screenX +
					// titleWidth / 2 + 4.
					final int n2 = screenX + this.cacheTitleWidth(this.getText()) / 2 + 4;
					this.currentIcon.draw(graphics, n2, n);
				}
			}
			final int n2 = this.screenX;
			final String factionName = factionName(this.getSlotWidth((byte) 21));
			if (!factionName.equals("")) {
				// The buffer and the last width are reused, so a faction line of the form "[slot
				// 10 text]label" is measured only when it changes; it is centred one line above
				// the name.
				if (this.levelBuffer == null) {
					this.levelBuffer = new StringBuffer();
				}
				this.levelBuffer.setLength(0);
				this.levelBuffer.append("[");
				this.levelBuffer.append(this.getSlotText((byte) 10));
				this.levelBuffer.append("]");
				this.levelBuffer.append(factionName);
				final String string = this.levelBuffer.toString();
				if (!string.equals(this.cachedLevelText)) {
					this.cachedLevelWidth = GameConstants.defaultFont.stringWidth(this.cachedLevelText = string);
				}
				CommonUtil.drawTextWithFont(graphics, string, n2 - this.cachedLevelWidth / 2, n - this.lineHeight, GameConstants.defaultFont, this.textColor, this.frameIndex);
			}
		}
		// Only the focused actor gets its name drawn here, centred in the highlight colour.
		if (TileMap.getInstance().getFocus() == this) {
			CommonUtil.drawTextWithFont(graphics, this.getText(), this.screenX - (this.cacheTitleWidth(this.getText()) >> 1), n, GameConstants.defaultFont, GameConstants.colorHighlight, this.textOffset);
		}
		// Flag 8 boxes the slot 13 text one line above the name; the bar and the outline extend 1
		// pixel past the text on each side and 1 pixel below.
		if (this.hasFlag(8)) {
			final String slotText = this.getSlotText((byte) 13);
			final int a = GameConstants.defaultFont.stringWidth(slotText);
			final int n3 = this.screenX - a / 2;
			final int n4 = n - this.lineHeight;
			TileCache.drawBar(graphics, n3 - 1, n4, a + 2, this.lineHeight + 1);
			graphics.a(GameConstants.colorBorderSoft);
			graphics.b(n3 - 1, n4, a + 2, this.lineHeight + 1);
			CommonUtil.drawText(graphics, slotText, n3, n4);
		}
		if (this.hasFlag(64)) {
			// Flag 64 puts the title label flush against the left edge of the centred name, with a
			// 1 pixel gap.
			this.drawTitle(graphics, this.screenX - (this.cacheTitleWidth(this.getText()) >> 1) - 1, n);
		}
		this.drawScene(graphics, this.screenX, this.screenY);
	}

	public final void linkFollower() {
		// Once linked, the follower is also driven as the leader by moveTo and updateMovement;
		// Station must therefore be assignable to Actor.
		this.leader = this.follower;
	}

	public final void setLeader(final Actor leader) {
		this.leader = leader;
	}

	public final boolean isTeamMember() {
		return (this.getSlotWidth((byte) 0) & 0x200000) != 0x0;
	}

	public final boolean isGmName() {
		// Checks the same slot 3 text that getText returns for the literal "[GM]" marker.
		return -1 != this.getSlotText((byte) 3).indexOf("[GM]");
	}

	public final boolean isFollowing() {
		// Team leaders never count as following; anyone else needs TeamManager to report its type
		// id as an active member.
		return !this.isTeamLeader() && TeamManager.isMemberActive(this.getTypeId());
	}

	public final boolean isRanged() {
		// True only for slot 12 values 2 and 6; getSectCode reads the same slot.
		final int slotWidth = this.getSlotWidth((byte) 12);
		return 2 == slotWidth || 6 == slotWidth;
	}

	@Override
	public final int moveTo(final int n, final int n2, final boolean b) {
		// An idle leader is first sent to the cell this actor is about to leave; a leader that is
		// already moving keeps its own path.
		if (this.leader != null && !this.leader.isMovingNow()) {
			this.leader.moveTo(this.tileX, this.tileY, b);
		}
		return super.moveTo(n, n2, b);
	}

	@Override
	public int getLevel() {
		return this.getSlotWidth((byte) 11);
	}

	public final void moveFollower() {
		// Nothing happens without a follower; otherwise the map is marked dirty before the
		// follower's cell changes.
		if (this.follower != null) {
			TileMap.getInstance().markDirty();
			int n = this.tileX - 1;
			int n2 = this.tileY - 1;
			// The first diagonal neighbour for which isBlocked returns false gets the follower,
			// tried in the order (-1,-1), (-1,+1), (+1,-1), (+1,+1); if all four return true it is
			// placed on this actor's own cell.
			if (!TileMap.getInstance().isBlocked(n, n2)) {
				this.follower.setCell(n, n2);
			} else {
				n = this.tileX - 1;
				n2 = this.tileY + 1;
				if (!TileMap.getInstance().isBlocked(n, n2)) {
					this.follower.setCell(n, n2);
				} else {
					n = this.tileX + 1;
					n2 = this.tileY - 1;
					if (!TileMap.getInstance().isBlocked(n, n2)) {
						this.follower.setCell(n, n2);
					} else {
						n = this.tileX + 1;
						n2 = this.tileY + 1;
						if (!TileMap.getInstance().isBlocked(n, n2)) {
							this.follower.setCell(n, n2);
						} else {
							this.follower.setCell(this.tileX, this.tileY);
						}
					}
				}
			}
		}
	}

	public final void clearFollower() {
		if (this.follower != null) {
			// The follower's image is released before the reference is dropped, and the map is
			// marked dirty only when there was a follower to remove.
			this.follower.releaseImage();
			this.follower = null;
			TileMap.getInstance().markDirty();
		}
	}

	public final void setRankCode(final int n) {
		if (n != 0) {
			// A nonzero n picks a mode: 3500 maps to 104000, and a change of mode rebuilds through
			// initImage, whose refreshFrame reads slot 22 rather than n; an unchanged mode only
			// redraws the level icon from n.
			final int levelToCode = levelToCode(n);
			if (levelToCode != this.imageId) {
				this.imageId = levelToCode;
				this.initImage();
			} else {
				this.refreshLevelIcon(n);
			}
		} else if (100000 != this.imageId) {
			this.imageId = 100000;
			this.initImage();
		}
	}

	public void updateSkillColor() {
		// Slot 23 thresholds: below 700 gives 0, 700..799 gives 10027008, 800..899 gives
		// powerColorHigh and 900 or more powerColorTop, so 850 gives powerColorHigh.
		if (this.getSlotWidth((byte) 23) < 700) {
			this.fontId = 0;
		} else if (this.getSlotWidth((byte) 23) < 800) {
			this.fontId = 10027008;
		} else if (this.getSlotWidth((byte) 23) < 900) {
			this.fontId = GameConstants.powerColorHigh;
		} else {
			this.fontId = GameConstants.powerColorTop;
		}
	}

	public final String getRaceName() {
		return raceNameOf(this.getSlotWidth((byte) 39));
	}

	public final int getCostType() {
		return this.getSlotWidth((byte) 9);
	}

	public final int getSectCode() {
		return this.getSlotWidth((byte) 12);
	}

	public final String getSectName() {
		return sectNameOf(this.getSlotWidth((byte) 12));
	}

	public final int getPower() {
		return this.getSlotWidth((byte) 23);
	}

	/**
	 * The star icon picked by the last draw, or null before it.
	 */
	public final Sprite getIcon() {
		return this.currentIcon;
	}

	public final int getGroupType() {
		// Slot 21 also chooses the faction label in draw.
		return this.getSlotWidth((byte) 21);
	}

}
