/*
 * Draws a vertical scrollbar at the right edge of an owner component and keeps the track and thumb
 * geometry from the last paint for hit-testing presses. The offset field holds the content scroll
 * position. scrollBy and setOffset record the latest change in delta and start a 200 ms timer.
 * paint and getAnimatedDelta use that timer to ease the thumb toward the new position. initStatics
 * must run before thumbSize and arrowSize are used.
 */
package pmsj.work.ui;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.Timeout;
import pmsj.work.tables.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 垂直滚动条。
 */
public final class Scrollbar {
	/** 滚动条宽度 */
	public static byte thumbSize;
	/** 箭头图形 */
	private static Sprite arrowImage;
	/** 箭头大小 */
	private static byte arrowSize;

	/** 是否显示中 */
	public boolean dragging;
	/** 上次绘制的滚动条起始坐标Y */
	private short trackX;
	/** 上次绘制的滚动条长度 */
	private short trackLength;
	/** 上次绘制的滑块坐标Y */
	private short thumbTop;
	/** 上次绘制的滑块高 */
	private short thumbLength;
	/** 当前偏移量 */
	private short offset;
	/** 最近一次的位移量 */
	private short delta;
	/** 位移动画 */
	private Timeout moveAnim = new Timeout();
	/** 点击位置动画 */
	private Timeout pressAnim = new Timeout();

	/** 所在组件 */
	private UiComponent owner;
	/** 滚动条距右边界的偏移量，0时使用默认值 */  
    private int topMargin;

	
	/**
	 * 初始化滚动条图片。
	 */
	public static void initStatics() {
		TiledSprite tmp = TileCache.getTile(2350318);
		if (tmp != null) {
			// thumbSize keeps its previous value when the tile is not cached.
			thumbSize = (byte)tmp.getWidth();
		}
		arrowImage = new Sprite(523636, 0);
		arrowSize = (byte) arrowImage.getWidth();
	}

	/**
	 * 构造函数。
	 * 
	 * @param component
	 *            所在组件
	 */
	public Scrollbar(UiComponent component) {
		this.owner = component;
	}
	
	/**
	 * 移动指定量。
	 * 
	 *@param d
	 */
	public final void scrollBy(int d) {
		// Adds to the offset, unlike setOffset, which replaces it and ignores zero changes.
		this.offset += d;
		this.delta = (short) d;
		this.moveAnim.start(200);
	}
	
	/**
	 * 取得滚动条坐标X.
	 * @return int
	 */
	private int getBarX() {		
		if(this.topMargin != 0){
			// A margin of 0 falls back to 4 px from the owner's right edge.
			return this.owner.posX + this.owner.width - thumbSize - topMargin;
		}
		
		return this.owner.posX + this.owner.width - thumbSize - 4;
	}
	
	/** 
     * 处理点击，点中滚动条时返回true。
     */
	public final boolean onPointerPressed(int x, int y) {

		// trackLength is 0 until the first successful paint and after reset, so presses are
		// ignored then.
		if (this.trackLength == 0)
			return false;

		// 是否点中滚动条
		boolean inRange = (x < getBarX() || x > getBarX() + thumbSize);
		if (inRange) {
			return false;
		}

		// 是否点中可以移动的范围
		if (y < this.trackX || y > this.trackX + this.trackLength) {
			return false;
		}

		// 点了最上面
		if (y < this.trackX + arrowSize) {
			this.owner.isSelectable();
			this.pressAnim.start(201);
		} else if (y > this.trackX + this.trackLength - arrowSize) {
			this.owner.isEditable();
			this.pressAnim.start(200);
		} else if (y < thumbTop) {
			this.owner.isPressable();
		} else if (y > thumbTop + thumbLength) {
			this.owner.isScrollable();
		}
		return true;
	}
	
	/**
	 * @param y
	 *            滚动条起始坐标Y
	 * @param length
	 *            滚动条高度
	 * @param offset
	 *            可见范围大小
	 * @param factor
	 *            内容总大小
	 */
	public final boolean paint(Graphics g, int y, int length, int offset, int factor) {
		// 内容能全部显示时不需要显示
		if (factor == 0 || offset >= factor) {
			this.dragging = false;
			return false;
		}

		// Marks the bar as shown for this frame; it is false when all content fits.
		this.dragging = true;

		int pointY = this.offset;
		int t = 0;
		if (moveAnim.isRunning()) {
			int remaining = moveAnim.getRemaining();
			if (remaining > 0) {
				// Lags the thumb behind the target: delta 20, duration 200 and 100 ms remaining
				// give -10, so the thumb is drawn halfway between the old and new offsets.
				t = (0 - remaining * this.delta / moveAnim.getDuration());
			}
		}

		pointY += t;
		this.trackX = (short) y;
		this.trackLength = (short) length;

		// 重新记录滚动条坐标
		int x = getBarX();
	

		// Here offset is the visible size and factor the total size: track 100, visible 50 and
		// total 200 give a thumb of 25 px.
		this.thumbLength = (short) (length * offset / factor);

		// Maps the scroll position onto the free track length: a position of 75 with those numbers
		// gives trackX + 75*75/150 = trackX + 37.
		this.thumbTop = (short) (this.trackX + (pointY * (length - 
					thumbLength)) / (factor - offset));

		// 滑块不超出底部
		int realThumbHigh = Math.min(this.thumbTop, this.trackX + length);
		
		TiledSprite inactive = TileCache.getTile(2350318);

		// 绘制背景
		inactive.drawVertical(g, x, y, length, 0);
		TileCache.drawVerticalFrame(g, 
				TileCache.getTile(2300303),
				TileCache.getTile(2300308), x,
				realThumbHigh, this.thumbLength);

		return true;
	}

	/**
	 * 复位。
	 */
	public final void reset() {
		this.trackX = 0;
		this.trackLength = 0;
		this.thumbTop = 0;
		this.thumbLength = 0;
		this.offset = 0;
		// Stops the move timer so the next paint draws at offset 0 without easing.
		this.moveAnim.stop();
	}

	/**
	 * 设置实际偏移量。
	 * 
	 * @param offset
	 *            实际偏移量
	 */
	public final void setOffset(int offset) {
		int diff = offset - this.offset;
		// An unchanged offset returns here and does not restart a running animation.
		if (diff == 0){
			return;
		}

		this.moveAnim.start(200);
		this.offset = (short) offset;
		this.delta = (short) diff;
	}

	/**
	 * 取得动画进行中的位移量。
	 * 
	 *@return int
	 */
	public final int getDelta() {
		// Reports the last change only while the timer is running and not yet expired; otherwise
		// 0.
		if (this.moveAnim.isRunning() && !this.moveAnim.isExpired()){
			return this.delta;
		}

		return 0;
	}
	
	/**
	 * 设置滚动条距右边界的偏移量。
	 * @param x
	 */
	public final void setTopMargin(int x){
		this.topMargin = x;
	}
	
	/**
	 * 取得位移动画中当前的偏移量。
	 * @return int
	 */
	public final int getAnimatedDelta(){
		int amount = 0;
		if (this.moveAnim.isRunning()) {
			 int t = this.moveAnim.getRemaining();
			if (t > 0) {
				// Remaining fraction of delta: with delta 20 and 150 of 200 ms left, t = 15 and
				// the result is -5; with delta -20, t = -15 is returned directly.
				t = t * this.delta / this.moveAnim.getDuration();
				if (this.delta > 0){
					amount = 0 + t - this.delta;
				}else{
					amount =  0 + t;
				}
			}
		}
		return amount;
	}
}
