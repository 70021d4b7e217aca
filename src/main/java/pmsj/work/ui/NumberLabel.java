/*
 * Shows a number or short label by drawing frames of one sprite: frames 0–9 for digits and fixed
 * frames for + - / % : and the period. A comma is drawn as coloured text that is 3 px wide.
 * setValue and setLabel pass the text through setText2, which adds an optional "+" and measures
 * the width. paint aligns the text inside the component box using the style flags. While a timer
 * started by startAnim runs, paint also shifts the text vertically.
 */
package pmsj.work.ui;

import app.net.CommonUtil;
import app.net.Timeout;
import pmsj.work.tables.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 数字标签——使用数字图片的各帧拼出数字文本。
 */
public final class NumberLabel extends UiComponent {	
	/**
	 * Style bit tested in setText2; when set, a positive value gets a leading "+".
	 */
	public static byte signKey = 1;

	/** 图片内的文本 */
	private String text;
	/** 值 */
	private int value;
	/** 文本宽度 */
	private int textWidth;
	/** 动画定时器 */
	private Timeout anim;
	/** 移动量 */
	private short shift;
	/** 文本图片 */
	private Sprite glyphs;
	/** 取模集宽度 */
	private int glyphAdvance;
	/** 取模集高度 */
	private int glyphCenter;
	
	/**
	 * @param x 坐标X
	 * @param y 坐标Y
	 * @param spriteId 图片id
	 */
    public NumberLabel(int x, int y, int spriteId) {
        super(x, y);
        glyphs = new Sprite(spriteId, 0);
        // Value is still 0 here, so no "+" is added to the empty text.
        setText2("");
        glyphAdvance = glyphs.getWidth();
        glyphCenter = glyphs.getHeight();
    }    

    /**
     * 绘制一个字符。
     * 
     *@param g
     *@param xShift 坐标X
     *@param yShift 坐标Y
     *@param glyph 帧索引
     *
     *@return int
     */
    private int drawGlyph(Graphics g, int xShift, int yShift, int glyph) {
    	
        // Grows the component height to at least one glyph height.
        if (height < glyphCenter) {
            height = glyphCenter;
        }

        if (hasStyle(2)) {
            // 居中
        	 int _xShift = xShift;
        	 int _yShift = yShift;
            // With style 2, each glyph is offset by half the spare width and height. For width 100
            // and text width 40, every glyph moves right by 30.
            if (width >= this.textWidth) {
            	_xShift += (width - textWidth) / 2;
            }
            if (height >= this.glyphCenter) {
            	_yShift += (height - glyphCenter) / 2;
            }
            this.glyphs.drawFrame(g, _xShift, _yShift, glyph, 0);
        } else {
            this.glyphs.drawFrame(g, xShift, yShift, glyph, 0);
        }
       	// Returns the uncentered position plus one advance, so the caller's running x does not
       	// include the centering offset.
       	xShift = xShift + this.glyphAdvance;
        return xShift;
    }

    /**
     * 设置文本。
     * 
     *@param text
     */
    private void setText2(String text) {
        this.text = text;

        // Tests the stored value, not the text, so setLabel also gets a "+" when the last value
        // set was positive.
        if (this.hasStyle(signKey)) {
            if (this.value > 0) {
                this.text = "+" + this.text;
            }
        }

        this.textWidth = measureText(this.text);
    }

    /**
     * 取文本长度。
     * 
     *@param text
     *
     *@return int
     */
    private int measureText(String text) {
        int consumed = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
        	 char ch = text.charAt(i);
        	 // 44 is ','.
        	 if (ch == 44) {
        		 // 逗号宽3个像素
        		 consumed += 3;
            } else {
            	consumed += glyphs.getWidth();
            }
        }
        return consumed;
    }

    /**
     * 设置数值。
     * 
     *@param val2
     */
	public final void setValue(int val2) {
		if (this.value == val2) {
            return;
        }
        this.value = val2;
        setText2(String.valueOf(val2));
	}
	
	/**
	 * 设置标签。
	 * 
	 *@param text
	 */
	public final void setLabel(String text) {
		if (text != null) {
			setText2(text);
		}
	}
	
	
	/** 
     * {@inheritDoc} 
     */
	@Override
	public final void paint(Graphics g, int cameraX, int cameraY) {
		int _yShift = this.posY;
		if (isOffscreen(_yShift, this.height)){
			return;
		}

		int _max = 0;
		int _xShift = this.posX;
		int _yShift2 = posY;

		// Centers the glyph row vertically: height 20 and glyph height 12 give 4.
		_yShift2 = _yShift2 + ((height - glyphCenter) >> 1);

		// 对齐方式处理
		if ((styleFlags & 0x800000) != 0) {
			// Flag 0x800000 centers and 0x400000 right-aligns; width 100 with text width 40 gives
			// offsets 30 and 60.
			_xShift = _xShift + ((width - textWidth) >> 1);
		} else if ((styleFlags & 0x400000) != 0) {
			_xShift += width - textWidth;
		}
		//如果有动画，减去移位
		if (anim != null) {
			// Subtracts an amount from CommonUtil.scaleProportion of shift against the timer's
			// duration and elapsed time.
			_yShift2 -= CommonUtil.scaleProportion(shift, anim.getDuration(), anim.getElapsed());
		}

		if (text != null) {
			int len = text.length();
			for (int i = 0; i < len; i++) {
				_max = text.charAt(i);
				if (_max == 43) {
					//"+"
					_xShift = drawGlyph(g, _xShift, _yShift2, 10);
				} else if (_max == 45) {
					//"-"
					_xShift = drawGlyph(g, _xShift, _yShift2, 11);
				} else if (_max == 47) {
					//"/"
					_xShift = drawGlyph(g, _xShift, _yShift2, 12);
				} else if (_max == 37) {
					//"%"
					_xShift = drawGlyph(g, _xShift, _yShift2, 13);
				} else if (_max == 44) {
					//","
					CommonUtil.drawColoredText(g, ",", _xShift, _yShift2 - 3, this.textColor);
					_xShift += 3;
				} else if (_max == 58) {
					//":"
					_xShift = drawGlyph(g, _xShift, _yShift2, 15);
				} else if (_max == 46) {
					//"."
					_xShift = drawGlyph(g, _xShift, _yShift2, 16);
				} else if (_max < 48 || _max > 57) {
				} else {
					//数字
					_xShift = drawGlyph(g, _xShift, _yShift2, _max - 48);
				}
			}
		}
	}
	
	/**
	 * 开始动画。
	 */
	public final void startAnim() {
		if(anim == null){
			this.anim = new Timeout();
		}
		// Restarts an existing timer rather than allocating another; runs 1000 ms with a 60 px
		// shift.
		this.anim.start(1000);
		this.shift = 60;
	}
	
	/** 
     * {@inheritDoc} 
     */
	@Override
	public final byte getKind() {
		return (byte) 6;
	}

	/**
	 * 判断动画时间是否完成。
	 * 
	 *@return boolean
	 */
	public final boolean isFinished() {
		if (this.anim == null) {
			// A label that was never animated counts as finished.
			return true;
		}

		return this.anim.isExpired();
	}
}
