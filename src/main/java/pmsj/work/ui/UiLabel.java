/*
 * A general label and button that paints in fixed layers. The layers are an optional focus hint, a
 * background chosen by the first matching style bit, an overlay sprite, a three-part span bar, the
 * main icon, a trailing icon, text, a badge animation and, when focused, corner marks. Text is
 * drawn either as one line in the default font or through a BitmapTextRenderer built by setLabel;
 * setText and clearText drop that renderer. A paint state from 0 to 3 is computed on each paint
 * from focusability, focus, pointer position and the stateBuffer timer, which key presses start.
 * Items and skills fill in the icon, the value fields and the level badge.
 */
package pmsj.work.ui;

import app.map.Animation;
import app.map.TileCache;
import app.net.CommonUtil;
import app.net.DataReader;
import app.net.Timeout;

import javax.microedition.lcdui.Graphics;

import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.Skill;

public final class UiLabel extends UiComponent
{
  private Sprite icon;
  private String text;
  /**
   * Last argument to every main icon draw call; set by setIcon and setIconState.
   */
  private byte iconState = 0;
  /**
   * Press timer started by close(); while it runs, paint uses state 1 and drops single-line text
   * by 2 pixels.
   */
  private Timeout stateBuffer = new Timeout();
  private Sprite overlayIcon;
  private byte overlayState = 0;
  private Sprite leftPart;
  private Sprite rightPart;
  private Sprite centerIcon;
  private Sprite trailingIcon;
  private BitmapTextRenderer textRenderer;
  /**
   * -1 means no wrapped text; paint uses textRenderer only when this is not -1 and the renderer
   * exists.
   */
  private int wrapWidth = -1;
  /**
   * Spacing handed to the renderer before drawing; -1 skips setSpacing.
   */
  private int textStyle = 3;
  /**
   * Default-font width of text, used to centre single-line text.
   */
  private int textWidth;
  private Animation badge;
  private boolean badgeAbove;
  /**
   * Width of the leftPart/rightPart bar, set apart from the label width.
   */
  private int spanWidth;
  private int offsetX = 0;
  private int offsetY = 0;
  private int shiftX;
  private int shiftY;
  /**
   * -1 leaves the computed paint state alone; 0 to 3 replaces it before the maxState cap.
   */
  private int forcedState = -1;
  /**
   * Field initialisers run after the superclass constructor, so frameX and frameY start at 0.
   * frameWidth and frameHeight take the constructor's size arguments, which are 0 for the
   * string-only and stream constructors.
   */
  private int frameX = this.posX;
  private int frameY = this.posY;
  private int frameWidth = this.width;
  private int frameHeight = this.height;
  private int frameAlpha = 7;
  private int themeColor = CommonUtil.baseSalt;
  private Sprite leftCap = null;
  private Sprite bodyFill = null;
  private Sprite hintIcon = null;
  private byte iconAnchor;
  int valueIndex;
  int valueOffset;
  /**
   * Per-character offsets, used only when their count equals the text length.
   */
  private int[] charOffsets;

  public UiLabel(String paramString, int paramInt)
  {
    // Width follows the measured text, so it equals textWidth.
    super(0, 0);
    addStyle(8388608);
    this.text = paramString;
    this.textColor = paramInt;
    this.width = GameConstants.defaultFont.a(paramString);
    this.textWidth = GameConstants.defaultFont.a(paramString);
  }

  public UiLabel(String paramString, int paramInt1, int paramInt2)
  {
    // A width of 0 is replaced by the measured text width; the height is kept as given.
    super(paramInt1, paramInt2);
    addStyle(8388608);
    this.text = paramString;
    if (paramInt1 == 0)
      this.width = GameConstants.defaultFont.a(paramString);
    this.textWidth = GameConstants.defaultFont.a(paramString);
  }

  public UiLabel(int paramInt, DataReader paramDataReader)
  {
    super(0, 0);
    addStyle(8388608);
    // readFrom handles the shared record. Then come the text, an icon id int and an icon state
    // byte, and one more byte that is read and discarded to finish the record. An id of 0 or less
    // leaves the label without an icon.
    readFrom(paramInt, paramDataReader);
    setText(paramDataReader.readString());
    int i = paramDataReader.readInt();
    byte b = (byte)paramDataReader.read();
    if (i > 0)
      setIcon(new Sprite(i, b), (byte)0);
    paramDataReader.read();
  }

  public final void setColor(int paramInt)
  {
    this.themeColor = paramInt;
  }

  public final void setOffset(int paramInt1, int paramInt2)
  {
    this.offsetX = paramInt1;
    this.offsetY = paramInt2;
  }

  public final void setFrame(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Negative arguments keep the current value; every call resets frameAlpha to 7.
    if (paramInt1 >= 0)
      this.frameX = paramInt1;
    if (paramInt2 >= 0)
      this.frameY = paramInt2;
    if (paramInt3 >= 0)
      this.frameWidth = paramInt3;
    if (paramInt4 >= 0)
      this.frameHeight = paramInt4;
    this.frameAlpha = 7;
  }

  public final void setBadgeRenderer(Animation paramAnimation)
  {
    this.badge = paramAnimation;
  }

  public final void addSprite(Sprite paramSprite)
  {
    this.trailingIcon = paramSprite;
  }

  public final void setIcon(Sprite paramSprite, byte paramByte)
  {
    this.icon = paramSprite;
    this.iconState = paramByte;
    // Only a label that is still 0 wide takes its width and height from the sprite; a sized label
    // keeps its size.
    if ((paramSprite != null) && (this.width == 0))
    {
      this.width = paramSprite.getWidth();
      this.height = paramSprite.getHeight();
    }
  }

  public final void setSprites(Sprite paramSprite1, Sprite paramSprite2)
  {
    this.leftCap = paramSprite1;
    this.bodyFill = paramSprite2;
  }

  public final void setItem(Item paramItem)
  {
    // Order matters: setLevelIcon reads valueOffset, so slotY is stored first. The item gets
    // themeColor before its icon sprite is built. A null item leaves the label unchanged.
    if (paramItem != null)
    {
      paramItem.setColor(this.themeColor);
      setIcon(CommonUtil.decodeIconSprite(paramItem.attack), (byte)0);
      this.valueOffset = paramItem.slotY;
      setLevelIcon(this.valueOffset);
      this.valueIndex = paramItem.slotX;
    }
  }

  public final void setSkill(Skill paramSkill)
  {
    if (paramSkill != null)
    {
      Sprite localSprite = CommonUtil.decodeSprite(paramSkill.getAttr(4));
      setIcon(localSprite, (byte)0);
      this.valueIndex = paramSkill.getAttr(1);
    }
  }

  public final void setLabel(String paramString, int paramInt1, int paramInt2)
  {
    // Builds a wrapped renderer and only ever grows the label: with width 40 and a rendered width
    // of 60 the width becomes 60, while a rendered width of 30 leaves 40.
    this.text = paramString;
    this.wrapWidth = paramInt1;
    this.textStyle = paramInt2;
    BitmapTextRenderer localBitmapTextRenderer = new BitmapTextRenderer(this.text, this.wrapWidth, this.textStyle);
    this.width = (localBitmapTextRenderer.getWidth() > this.width ? localBitmapTextRenderer.getWidth() : this.width);
    this.height = (localBitmapTextRenderer.getHeight() > this.height ? localBitmapTextRenderer.getHeight() : this.height);
    this.textRenderer = localBitmapTextRenderer;
  }

  @Override
  public final void setText(String paramString)
  {
    // Measures the new text and drops any wrapped renderer, so paint goes back to single-line
    // text.
    this.text = paramString;
    this.textWidth = GameConstants.defaultFont.a(paramString);
    this.textRenderer = null;
    this.wrapWidth = -1;
  }

  @Override
  public final String getText()
  {
    return this.text;
  }

  @Override
  public final void paint(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    // paramInt1 and paramInt2 are a pointer position, with x = -1 meaning none. Nothing is drawn
    // when the label lies outside the screen vertically.
    if (isOffscreen(this.posY, this.height))
      return;
    if ((isFocused()) && (hasStyle(131072)))
    {
      if (this.hintIcon == null)
        this.hintIcon = new Sprite(1550000);
      // One hint copy goes just left of the label and one just right of it. With posX 50, hint
      // width 10 and width 80, j is 40, so the left copy is at 39 and the right at 10 + 40 + 1 +
      // 80 = 131, one pixel past the right edge.
      int j = this.posX - this.hintIcon.getWidth();
      int m = this.posY + (this.height - this.hintIcon.getHeight()) / 2;
      this.hintIcon.drawFrame(paramGraphics, j - 1, m, 0, 0);
      this.hintIcon.drawFrame(paramGraphics, this.hintIcon.getWidth() + (j + 1 + this.width), m, 0, 2);
    }
    if ((this.styleFlags & 0x10) != 0)
      TileCache.drawBarScaled(paramGraphics, this.frameX, this.frameY, this.frameWidth, this.frameHeight, this.frameAlpha);
    // Paint state: 3 for unfocusable labels, 1 while pressed, under the pointer or focused, else
    // 0.
    byte b1 = 0;
    if (!isFocusable())
    {
      b1 = 3;
    }
    else if (((this.stateBuffer.isRunning()) && (!this.stateBuffer.isExpired())) || ((paramInt1 != -1) && (paramInt1 >= this.posX) && (paramInt1 < getRightBound()) && (paramInt2 >= this.posY) && (paramInt2 < getBottomBound())))
    {
      if (hasStyle(256))
        b1 = 1;
      else
        b1 = 1;
    }
    else if (isFocused())
    {
      b1 = 1;
    }
    // forcedState overrides first, then maxState caps, so with maxState 1 a forced 3 paints as 1.
    if ((this.forcedState >= 0) && (this.forcedState <= 3))
      b1 = (byte)this.forcedState;
    if (this.maxState < b1)
      b1 = this.maxState;
    // Backgrounds are exclusive: only the first matching style in this chain is drawn.
    if ((this.styleFlags & 0x2) != 0)
      CommonUtil.fillRectColor(paramGraphics, this.posX - 1, this.posY - 1, this.width, this.height, 6776679);
    else if (hasStyle(4096))
      drawButton(paramGraphics, this.posX, this.posY, this.width, this.height, (byte)0);
    else if (hasStyle(32768))
    {
      int j = this.posX;
      int k = this.posY;
      int m = this.width;
      // Default cap and fill sprites are created on first use and kept in the fields for later
      // paints.
      if (this.leftCap == null)
        this.leftCap = new Sprite(1341328, 0);
      if (this.bodyFill == null)
        this.bodyFill = new Sprite(1341028, 0);
      this.leftCap.drawFrame(paramGraphics, j, k, 0, 0);
      this.bodyFill.fillHorizontal(j + this.leftCap.getWidth(), k, m - this.leftCap.getWidth(), 0, paramGraphics);
    }
    else if (hasStyle(8192))
    {
      Sprite localSprite4 = new Sprite(1350619);
      Sprite localSprite5 = new Sprite(1350819);
      localSprite4.drawFrame(paramGraphics, this.posX, this.posY, 0, 0);
      localSprite5.fillHorizontal(this.posX + localSprite4.getWidth(), this.posY, this.width - 2 * localSprite4.getWidth(), 0, paramGraphics);
    }
    else if (hasStyle(16384))
    {
      int i = this.posX;
      short s3 = this.posY;
      if (this.leftCap != null)
      {
        this.leftCap.drawFrame(paramGraphics, i, s3, b1, 0);
        this.leftCap.drawFrame(paramGraphics, i + this.leftCap.getWidth(), s3, b1, 2);
      }
    }
    else if ((this.styleFlags & 0x4) != 0)
    {
      if (!isFocused())
      {
        paramGraphics.a(0);
        paramGraphics.c(this.posX, this.posY, this.width, this.height);
        paramGraphics.a(GameConstants.colorBorderSoft);
        paramGraphics.b(this.posX, this.posY, this.width, this.height);
        paramGraphics.b(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
      }
      else
      {
        paramGraphics.a(2236962);
        paramGraphics.c(this.posX, this.posY, this.width, this.height);
        paramGraphics.a(GameConstants.colorHighlight);
        paramGraphics.b(this.posX, this.posY, this.width, this.height);
        paramGraphics.b(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
      }
    }
    else if (((this.styleFlags & 0x8) == 0) && (hasStyle(262144)))
    {
      if ((this.leftCap != null) && (this.bodyFill != null))
        drawButton(paramGraphics, this.posX, this.posY, this.width, this.height, b1);
      else if ((this.icon == null) && (this.overlayIcon == null))
      {
        if (this.centerIcon != null)
          this.centerIcon.drawFrame(paramGraphics, this.posX + (this.width - this.centerIcon.getWidth()) / 2, this.posY + (this.height - this.centerIcon.getHeight()) / 2, b1, this.iconAnchor);
        else if (!hasStyle(512))
          CommonUtil.drawFrameBar(paramGraphics, this.posX, this.posY, this.width, b1);
      }
    }
    // Width of the main icon; single-line text starts this far right of posX.
    int i2 = this.icon != null ? this.icon.getWidth() : 0;
    short s1 = this.posX;
    if (this.overlayIcon != null)
    {
      if (hasStyle(65536))
        this.overlayIcon.drawFrame(paramGraphics, this.posX + (this.width - this.overlayIcon.getWidth()) / 2, this.posY + (this.height - this.overlayIcon.getHeight()) / 2, b1, this.overlayState);
      else
        this.overlayIcon.draw(paramGraphics, this.posX + (this.width - this.overlayIcon.getWidth()) / 2, this.posY + (this.height - this.overlayIcon.getHeight()) / 2);
    }
    // Three-part bar spanning spanWidth, vertically centred when the label is taller. With
    // spanWidth 50 and a cap 12 wide, the fill is 26 wide at x + 12 and the second cap sits at x +
    // 38. Below 12 nothing is drawn, and at 24 or less there is no middle.
    if ((this.leftPart != null) && (this.rightPart != null))
    {
      short s2 = this.posX;
      short s3 = this.posY;
      int n = this.spanWidth;
      int i6 = this.height;
      if ((this.leftPart != null) && (this.rightPart != null))
      {
        int i7 = i6 - this.leftPart.getHeight() > 0 ? s3 + (i6 - this.leftPart.getHeight()) / 2 : s3;
        if (n >= this.leftPart.getWidth())
        {
          this.leftPart.drawFrame(paramGraphics, s2, i7, b1, 0);
          if (n > 2 * this.leftPart.getWidth())
            this.rightPart.fillHorizontal(s2 + this.leftPart.getWidth(), i7, n - 2 * this.leftPart.getWidth(), b1, paramGraphics);
          this.leftPart.drawFrame(paramGraphics, s2 + n - this.leftPart.getWidth(), i7, b1, 2);
        }
      }
    }
    if (this.icon != null)
    {
      if (hasStyle(65536))
        this.icon.drawFrame(paramGraphics, this.posX + (this.width - this.icon.getWidth()) / 2, this.posY + (this.height - this.icon.getHeight()) / 2, b1, this.iconState);
      else
        this.icon.draw(paramGraphics, this.posX + (this.width - this.icon.getWidth()) / 2, this.posY + (this.height - this.icon.getHeight()) / 2, this.iconState);
    }
    // With a main icon the trailing sprite starts at posX; without one it sits just left of the
    // label.
    if (this.trailingIcon != null)
      this.trailingIcon.draw(paramGraphics, this.icon != null ? this.posX : s1 - this.trailingIcon.getWidth(), this.posY + (this.height - this.trailingIcon.getHeight()) / 2);
    if ((this.wrapWidth != -1) && (this.textRenderer != null))
    {
      paintText(paramGraphics, this.posX, this.posY);
    }
    else if ((this.text != null) && (!"".equals(this.text)))
    {
      // Centring offset for style 0x800000, which every constructor sets: width 100 and textWidth
      // 60 give 20. Text wider than the label gives a negative offset.
      int k = ((this.styleFlags & 0x800000) == 0) || (this.text.length() <= 0) ? 0 : this.width - this.textWidth >> 1;
      int i3 = this.posX + i2 + k;
      int n;
      // Style 1024 draws in the large font with a focus-dependent colour and a shadow rectangle
      // when focused, then sets the default font on the graphics again.
      if (hasStyle(1024))
      {
        if (isFocused())
          CommonUtil.drawRect(paramGraphics, i3 + 3, this.posY + 4, this.width, this.height, GameConstants.colorShadow);
        int i6 = isFocused() ? GameConstants.COLOR_TEXT_FOCUSED : GameConstants.COLOR_TEXT_NORMAL;
        n = i3 + this.offsetX + 3;
        short s3 = this.posY;
        int i7 = this.offsetY;
        CommonUtil.drawTextWithFont(paramGraphics, this.text, n, i7 + s3, GameConstants.FONT_LARGE, i6, 0);
        paramGraphics.a(GameConstants.defaultFont);
      }
      else
      {
        // Vertically centres the default font, shifted by inkOffset. While the press timer runs
        // the text drops 2 pixels to look pressed.
        n = this.posY + (this.height - GameConstants.defaultFont.e() + CommonUtil.inkOffset >> 1);
        if ((this.stateBuffer.isRunning()) && (!this.stateBuffer.isExpired()))
          n += 2;
        CommonUtil.drawShadowText(paramGraphics, this.text, i3 + this.offsetX, n + this.offsetY, this.textColor);
      }
    }
    if (this.badge != null)
    {
      int k;
      int i1;
      // With badgeAbove the badge is anchored at the icon's left and bottom edges, so an icon must
      // be set. Otherwise it sits at the horizontal centre, 10 pixels above the label's bottom.
      if (this.badgeAbove)
      {
        k = this.posX + (this.width - this.icon.getWidth()) / 2;
        i1 = this.posY + (this.height + this.icon.getHeight()) / 2;
      }
      else
      {
        k = this.posX + this.width / 2;
        i1 = this.posY + this.height - 10;
      }
      if ((this.shiftX != 0) || (this.shiftY != 0))
      {
        k += this.shiftX;
        i1 += this.shiftY;
      }
      this.badge.drawAndAdvance(k, i1, paramGraphics);
    }
    // Corner marks are drawn 2 pixels outside the bounds for focused labels with an icon, overlay,
    // badge or style 2, 4096 or 16384, unless style 2048 is set.
    if (((this.icon != null) || (this.overlayIcon != null) || (this.badge != null) || (hasStyle(2)) || (hasStyle(4096)) || (hasStyle(16384))) && (isFocused()) && (!hasStyle(2048)))
      defaultFont.drawCorners(paramGraphics, this.posX - 2, this.posY - 2, this.width + 4, this.height + 4);
  }

  public final void paintText(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    // 0x400000 right-aligns the wrapped block with a 2-pixel margin and centres it vertically.
    // 0x800000 centres it both ways only when the block is narrower than the label: width 100 and
    // a block 70 wide move x by 15. offsetX and offsetY apply in all cases.
    if ((this.styleFlags & 0x400000) != 0)
    {
      paramInt1 = paramInt1 + this.width - this.textRenderer.getWidth() - 2;
      paramInt2 += (this.height - this.textRenderer.getHeight() >> 1);
    }
    else if ((this.styleFlags & 0x800000) != 0)
    {
      if (this.width - this.textRenderer.getWidth() > 0)
      {
        paramInt1 = paramInt1 + (this.width - this.textRenderer.getWidth() >> 1);
        paramInt2 += (this.height - this.textRenderer.getHeight() >> 1);
      }
    }
    paramInt1 += this.offsetX;
    paramInt2 += this.offsetY;
    if (this.textRenderer != null)
    {
      if (this.textStyle != -1)
        this.textRenderer.setSpacing(this.textStyle);
      if ((this.charOffsets != null) && (this.charOffsets.length == this.text.length()))
        this.textRenderer.drawText(paramGraphics, paramInt1, paramInt2, this.charOffsets);
      else
        this.textRenderer.draw(paramGraphics, paramInt1, paramInt2);
    }
  }

  public final void drawButton(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, byte paramByte)
  {
    int i = paramInt1;
    int j = paramInt2;
    int k = paramInt3;
    int m = paramInt4;
    // Draws a vertically centred three-part button from leftCap and bodyFill, creating default
    // sprites on first use. A width below one cap draws nothing; a width of up to two caps draws
    // only the two caps.
    if (this.leftCap == null)
      this.leftCap = new Sprite(1341328, 0);
    if (this.bodyFill == null)
      this.bodyFill = new Sprite(1341028, 0);
    if (m - this.leftCap.getHeight() > 0)
      j += (m - this.leftCap.getHeight()) / 2;
    if (k >= this.leftCap.getWidth())
    {
      this.leftCap.drawFrame(paramGraphics, i, j, paramByte, 0);
      if (k > 2 * this.leftCap.getWidth())
        this.bodyFill.fillHorizontal(i + this.leftCap.getWidth(), j, k - 2 * this.leftCap.getWidth(), paramByte, paramGraphics);
      this.leftCap.drawFrame(paramGraphics, i + k - this.leftCap.getWidth(), j, paramByte, 2);
    }
  }

  public final void setFillSprites(Sprite paramSprite1, Sprite paramSprite2)
  {
    this.leftPart = paramSprite1;
    this.rightPart = paramSprite2;
  }

  public final void setCenterIcon(Sprite paramSprite, byte paramByte)
  {
    this.centerIcon = paramSprite;
    this.iconAnchor = paramByte;
  }

  public final void setCenterIcon(Sprite paramSprite)
  {
    setCenterIcon(paramSprite, (byte)0);
  }

  public final void setBackground(Sprite paramSprite)
  {
    this.overlayIcon = paramSprite;
  }

  public final void setIcon(Sprite paramSprite)
  {
    setIcon(paramSprite, (byte)0);
  }

  public final void setFillWidth(int paramInt)
  {
    this.spanWidth = paramInt;
  }

  public final void shiftY(int paramInt)
  {
    this.shiftX = 0;
    this.shiftY = paramInt;
  }

  public final void setShiftX(int paramInt)
  {
    this.shiftX = paramInt;
    this.shiftY = 0;
  }

  public final void setShift(int paramInt1, int paramInt2)
  {
    this.shiftX = paramInt1;
    this.shiftY = paramInt2;
  }

  public final void setAnchor(int paramInt)
  {
    this.iconAnchor = (byte)paramInt;
  }

  public final void setIconState(int paramInt)
  {
    this.iconState = (byte)paramInt;
  }

  public final void setOverlayIndex(int paramInt)
  {
    this.overlayState = (byte)paramInt;
  }

  public final void setState(int paramInt)
  {
    this.forcedState = paramInt;
  }

  public final void close()
  {
    // Starts the 250-unit stateBuffer timer that paint shows as the pressed state.
    this.stateBuffer.start(250);
  }

  public final void setLevelIcon(int paramInt)
  {
    // Only a positive slot with a valid item code gets a badge, showing frame slot - 1, so slot 3
    // shows frame 2. The animation id depends on whether themeColor equals CommonUtil.altSalt. Any
    // other code clears the badge.
    int i = Equipment.getSlot(paramInt);
    if ((i > 0) && (Item.isValidCode(paramInt)))
    {
      if (this.themeColor == CommonUtil.altSalt)
        this.badge = Animation.create(2030000, false);
      else
        this.badge = Animation.create(2020000, false);
      this.badge.setFrame(i - 1);
      this.badgeAbove = true;
    }
    else
    {
      this.badge = null;
      this.badgeAbove = false;
    }
  }

  public final Animation getBadge()
  {
    return this.badge;
  }

  public final void showDefaultBadge()
  {
    // This also sets badgeAbove, so paint needs an icon as well.
    this.badge = Animation.create(2030000, false);
    this.badge.setFrame(3);
    this.badgeAbove = true;
  }

  @Override
  public final byte getKind()
  {
    // Kind 2; UiComponent.notifyChanged treats only kind-1 parents as possible sub-containers.
    return 2;
  }

  @Override
  public final int getValue()
  {
    return this.valueIndex;
  }

  public final void setValue(int paramInt)
  {
    this.valueIndex = paramInt;
  }

  public final void setNumber(int paramInt)
  {
    setText(Integer.toString(paramInt));
  }

  public final void setSpacing(int paramInt)
  {
    this.textStyle = paramInt;
  }

  public final int getValueOffset()
  {
    return this.valueOffset;
  }

  @Override
  public final boolean onKeyPress(int paramInt)
  {
    // Starts the press timer, then sends event 3 through the base method.
    close();
    return super.onKeyPress(paramInt);
  }

  @Override
  public final boolean onKeyRelease(int paramInt)
  {
    // Keys 6 and 1 of GameConstants.keyCodes restart the press timer; the base method then sends
    // event 2 when style 0x100000 is set.
    if ((paramInt == GameConstants.keyCodes[6]) || (paramInt == GameConstants.keyCodes[1]))
      close();
    return super.onKeyRelease(paramInt);
  }

  @Override
  public final void onAction(int paramInt)
  {
    // The same two keys send event 3 and then event 8.
    if ((paramInt == GameConstants.keyCodes[6]) || (paramInt == GameConstants.keyCodes[1]))
    {
      notifyChanged();
      notifyParent((byte)8);
    }
  }

  @Override
  public final boolean onPointer(int paramInt1, int paramInt2)
  {
    // Only a label that is already focused sends event 8; the pointer is always consumed.
    if (isFocused())
      notifyParent((byte)8);
    return true;
  }

  public final void reset()
  {
    // textRenderer is kept, but paint ignores it because wrapWidth goes back to -1. drawButton
    // creates default cap sprites again on next use.
    this.icon = null;
    this.valueIndex = 0;
    this.badge = null;
    this.leftCap = null;
    this.bodyFill = null;
    this.wrapWidth = -1;
    this.text = null;
  }

  public final void clearIcons()
  {
    // Leaves the text and every sprite other than the icon and badge untouched.
    this.icon = null;
    this.valueIndex = 0;
    this.badge = null;
  }

  public final void clearText()
  {
    this.text = null;
    this.textRenderer = null;
    this.wrapWidth = -1;
  }
}
