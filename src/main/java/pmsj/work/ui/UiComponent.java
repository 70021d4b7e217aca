/*
 * Base class for positioned rectangular UI elements held by a CtrlContainer. Visibility, focus and
 * focusability are bits 0x1, 0x2 and 0x4 of stateBits, while styleFlags is a free bit set that
 * subclasses test through hasStyle. Changes travel upward as byte event codes through the parent's
 * dispatchEvent: 0 on gaining focus, 2 on key release with style 0x100000, 3 for data changes and
 * 5 on visibility changes. Focus and change events skip a sub-container and go to its parent. The
 * input hooks return false or do nothing until a subclass overrides them, and readFrom loads
 * geometry and flags from a serialized layout record.
 */
package pmsj.work.ui;

import app.net.DataReader;

import javax.microedition.lcdui.Graphics;

import pmsj.work.tables.FocusFrame;
import pmsj.work.tables.GameConstants;
import game.work.main.GameScreen;

public abstract class UiComponent
{
  protected static FocusFrame defaultFont;
  public int groupId;
  public int styleFlags;
  public short posX;
  public short posY;
  public CtrlContainer parent;
  byte stateBits;
  public int width;
  public int height;
  public int textColor;
  /**
   * Highest paint state a subclass may use; UiLabel caps its computed state at this value.
   */
  public byte maxState = 3;
  /**
   * Both flags are set before any parent exists, so setVisible dispatches nothing here.
   */
  public UiComponent(int paramInt1, int paramInt2)
  {
    this.width = paramInt1;
    this.height = paramInt2;
    setVisible(true);
    setFocusable(true);
  }

  /**
   * Tests only the vertical range: an element at y = -30 with height 20 ends at -10 and counts as
   * offscreen, as does one starting below screenHeight.
   */
  public static boolean isOffscreen(int paramInt1, int paramInt2)
  {
    return (paramInt1 > GameScreen.screenHeight) || (paramInt1 + paramInt2 < 0);
  }

  public static void initFont()
  {
    defaultFont = new FocusFrame(180808);
  }

  public final int getCenterX()
  {
    return this.posX + this.width / 2;
  }

  public final int getCenterY()
  {
    return this.posY + this.height / 2;
  }

  public int getRight()
  {
    return this.posX + this.width;
  }

  public int getBottom()
  {
    return this.posY + this.height;
  }

  public final int getBottomBound()
  {
    return this.posY + this.height;
  }

  public final int getRightBound()
  {
    return this.posX + this.width;
  }

  public abstract byte getKind();

  public final boolean isVisible()
  {
    return (this.stateBits & 0x1) != 0;
  }

  public boolean isFocusable()
  {
    return (this.stateBits & 0x4) != 0;
  }

  public final void markFocused()
  {
    this.stateBits = (byte)(this.stateBits | 0x2);
  }

  public final boolean isFocused()
  {
    // Returns false whenever the parent reports not focused, regardless of this component's own
    // bit 0x2.
    if ((this.parent != null) && (!this.parent.isFocused()))
      return false;
    return (this.stateBits & 0x2) != 0;
  }

  public boolean isPressable()
  {
    return false;
  }

  public boolean isScrollable()
  {
    return false;
  }

  public boolean isSelectable()
  {
    return false;
  }

  public boolean isEditable()
  {
    return false;
  }

  public final void notifyParent(byte paramByte)
  {
    if (this.parent != null)
      this.parent.dispatchEvent(paramByte, this);
  }

  /**
   * Reads one layout record: four skipped bytes, then x, y, width and height as shorts, a colour
   * int and a flag byte. The colour int must still be read to keep the stream aligned, but
   * textColor is then replaced by one of two fixed colours chosen by style 262144. Flag bit 0x8
   * clear hides the component, and bit 0x4 adds style 262144. paramInt becomes groupId.
   */
  public final void readFrom(int paramInt, DataReader paramDataReader)
  {
    paramDataReader.read();
    paramDataReader.read();
    paramDataReader.read();
    paramDataReader.read();
    this.posX = paramDataReader.readShort();
    this.posY = paramDataReader.readShort();
    this.width = paramDataReader.readShort();
    this.height = paramDataReader.readShort();
    this.textColor = paramDataReader.readInt();
    byte b = (byte)paramDataReader.read();
    this.groupId = paramInt;
    if ((b & 0x8) == 0)
      setVisible(false);
    if ((b & 0x4) != 0)
      addStyle(262144);
    if (hasStyle(262144))
      this.textColor = 16316576;
    else
      this.textColor = GameConstants.WHITE;
  }

  /**
   * Sends event 5 to the parent on every call, even when the visibility bit does not change.
   */
  public final void setVisible(boolean paramBoolean)
  {
    if (paramBoolean)
      this.stateBits = (byte)(this.stateBits | 0x1);
    else
      this.stateBits = (byte)(this.stateBits & 0xFFFFFFFE);
    if (this.parent != null)
      this.parent.dispatchEvent(5, this);
  }

  public boolean handleDrag(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    return false;
  }

  public void setText(String paramString)
  {
  }

  public String getText()
  {
    return "";
  }

  public void paint(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
  }

  public final void setFocusable(boolean paramBoolean)
  {
    if (paramBoolean)
      this.stateBits = (byte)(this.stateBits | 0x4);
    else
      this.stateBits = (byte)(this.stateBits & 0xFFFFFFFB);
  }

  public boolean onKey(int paramInt)
  {
    return false;
  }

  public boolean onPointer(int paramInt1, int paramInt2)
  {
    return true;
  }

  /**
   * Gaining focus sends event 0 to the parent, or to the grandparent when the parent is a
   * sub-container; losing focus only clears bit 0x2 and sends nothing.
   */
  public final void setFocused(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.stateBits = (byte)(this.stateBits | 0x2);
      if (this.parent != null)
      {
        if (this.parent.isSubContainer)
          this.parent.parent.dispatchEvent(0, this);
        else
          this.parent.dispatchEvent(0, this);
      }
    }
    else
    {
      this.stateBits = (byte)(this.stateBits & 0xFFFFFFFD);
    }
  }

  /**
   * Half-open bounds: with posX 10 and width 20, x from 10 to 29 is inside and 30 is not.
   */
  public final boolean contains(int paramInt1, int paramInt2)
  {
    return (paramInt1 >= this.posX) && (paramInt1 < this.posX + this.width) && (paramInt2 >= this.posY) && (paramInt2 < this.posY + this.height);
  }
  
  public int getValue()
  {
	  return 0;
  }

	public boolean onKeyPress(int keyCode) {
		notifyChanged();
		return true;
	}

	/**
	 * 1048576 is 0x100000, the same bit onKeyRelease tests, so accepting pointer-down and sending
	 * the release event depend on one style.
	 */
	public boolean onPointerDown(int x, int y) {
		return hasStyle(1048576);
	}

	public void setSize(int width, int height) {
		// Zero means keep the current value, so setSize(0, 40) changes only the height, and
		// neither dimension can be set to 0 here.
		if (width != 0)
			this.width = width;
		if (height != 0)
			this.height = height;
	}

	public boolean onKeyRelease(int keyCode) {
		// With style 0x100000 set this dispatches event 2 and needs a non-null parent.
		if ((styleFlags & 0x100000) != 0) {
			this.parent.dispatchEvent((byte) 2, this);

			return true;
		}

		return false;
	}

	public int getCenterXValue() {
		return posX + width / 2;
	}

	public int getCenterYValue() {
		return posY + height / 2;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public void onAction(int i) {
	}

	public final void setPosition(int x, int y) {
		// As in setSize, 0 keeps the old coordinate, so this cannot move a component to x or y 0.
		// Values are narrowed to short.
		if (x != 0)
			posX = (short) x;
		if (y != 0)
			posY = (short) y;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public final boolean hasStyle(int styleFlag) {
		return (styleFlags & styleFlag) != 0;
	}

	public void addStyle(int s) {
		styleFlags |= s;
	}

	public void removeStyle(int s) {
		styleFlags &= ~s;
	}

	public void moveX(int x) {
		// The compound assignment narrows the sum to short, so positions wrap past 32767.
		this.posX += x;
	}

	public void moveY(int y) {
		this.posY += y;
	}

	/**
	 * 通知数据改变
	 */
	public void notifyChanged() {
		// Event 3 goes to the grandparent only when the parent is a kind-1 sub-container;
		// otherwise it goes to the parent, and nothing happens when there is no parent.
		if (this.parent != null && this.parent.getKind() == 1 && this.parent.isSubContainer) {
			this.parent.parent.dispatchEvent((byte) 3, this);
		} else if (this.parent != null)
			this.parent.dispatchEvent((byte) 3, this);
	}
}
