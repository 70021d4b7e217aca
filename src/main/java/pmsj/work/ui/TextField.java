/*
 * A single-line input box that reads its maximum length, field id and input mode from a
 * DataReader. In numeric mode digit keys append directly. In the other modes, repeated presses of
 * one key cycle through that key's GameConstants.charTable string as a pending character. The
 * pending character is inserted at the cursor when a different key is pressed, the cursor moves,
 * the text is read, or paint sees a second without key presses. paint draws a focused or unfocused
 * frame, masks password text, highlights the pending character and blinks a cursor, all clipped to
 * the component. Confirm keys call notifyChanged, which opens TextLimitView.
 */
package pmsj.work.ui;

import game.pathfinding.Canvas2D;
import app.map.TileCache;
import app.net.CommonUtil;
import app.net.DataReader;
import pmsj.work.input.TextLimitView;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 文本输入框：处理数字输入和文本输入
 */
public final class TextField extends UiComponent {
	/** 配置 */
	private int[] config = new int[3]; // 最大长度，输入模式，最后按下的按键
	/** 文本缓存 */
	private StringBuffer buffer = new StringBuffer();

	/** 页面背景矩形圆角半径 */  
	private int cornerRadius = 7; 
	
	private Sprite leftImage = null;
	private Sprite rightImage = null;
	/** 非焦点时的内框颜色，-1为不绘制 */  
	private int borderColor = -1;
	
	/** 文本编码 */
	private String fieldId;
	/** 正在编辑、尚未提交的字符，0表示没有 */
    private char pendingChar;
    /** 当前光标位置 */
    private int cursorPos;
    /** 上次按键记录时间，如果超过指定时间没再按按键，就结束编辑 */
    private long lastKeyTime;
    /** 颜色 */
    private int color;
    /** 页面背景矩形左右间距 */  
	private int paddingX;
	/** 页面背景矩形上下间距 */  
	private int paddingY;
	
	private byte charIndex;
	
	public TextField(int maxlen, DataReader reader) {
		super(0, 0);
		readFrom(maxlen, reader);

		// 长度
		this.config[0] = (byte) reader.read();
		this.fieldId = reader.readString();

		byte type = (byte) reader.read();

		// 0x08, 0x04 and 0x10 are checked in that order and the first match sets the mode; 0x02
		// then overrides any of them, so a type of 0x0A gives 65536. With none of these bits set,
		// the mode stays 0.
		if ((type & 0x08) != 0) {
			this.config[1] = 2; // 数字模式
		} else if ((type & 0x04) != 0) {
			this.config[1] = 0;
		} else if ((type & 0x10) != 0) {
			this.config[1] = 4;
		}
		if ((type & 0x02) != 0) {
			this.config[1] = 65536; // 密码模式
		}  
	}
	
	/** 
	 * 用图片绘制边框。
	 */
	private void drawBorder(Graphics g, int posx, int posy, int w, int h) {
		// 如果有图片，则利用图片显示边界
		if (this.leftImage != null && this.rightImage != null) {
			// Centers the sprites vertically when the box is taller.
			if (h - this.leftImage.getHeight() > 0) {
				posy = posy + (h - this.leftImage.getHeight()) / 2;
			}
			if (w >= this.leftImage.getWidth()) {
				this.leftImage.drawFrame(g, posx, posy, 0, 0);
				// The left sprite is drawn at both ends, frame 0 with transform 2 on the right.
				// The right sprite fills the gap only when the box is wider than two end pieces.
				if (w > this.leftImage.getWidth() * 2) {
					this.rightImage.fillHorizontal(posx + this.leftImage.getWidth(), posy,
							w - this.leftImage.getWidth() * 2, 0, g);
				}
				this.leftImage.drawFrame(g, posx + w - this.leftImage.getWidth(), posy, 0, 2);
			}
		}
	}
	
	/** 
	 * 按键操作事件。
	 * 
	 *@param index 按键索引
	 */
	private void pressKey(int index) {
		if (2 == this.config[1]) {
			// Numeric mode appends the digit immediately and never creates a pending character.
			this.buffer.append(index);
			// 加一个字符，光标自动后移
			this.cursorPos++;
		} else {
			// A different key first commits the previous pending character and starts the new
			// key's cycle at its first character.
			if (this.config[2] != index) {
				this.config[2] = index;
				commitPending();
				this.charIndex = 0;
			}
			// 记录此字符
			this.pendingChar = GameConstants.charTable[index].charAt(charIndex);
			// 用过一个后需要加一
			this.charIndex = (byte) ((this.charIndex + 1)%GameConstants.charTable[index].length());
			// 更新时间
			this.lastKeyTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 把正在编辑的字符插入到光标处。
	 */
	private void commitPending(){
		if(this.pendingChar != 0){
			String tmptext = this.buffer.toString();
			//判断光标位置
			if(this.cursorPos == 0){
				// Insertion at the cursor: for buffer "abc" with cursor 1 and pending 'x', the
				// result is "axbc" with cursor 2; a cursor at or past the end appends.
				tmptext = this.pendingChar + tmptext;
			}else if(this.cursorPos > 0 && this.cursorPos < this.buffer.length()){
				tmptext = tmptext.substring(0, this.cursorPos)+this.pendingChar+tmptext.substring(this.cursorPos, tmptext.length());
			}else{
				tmptext = tmptext +  this.pendingChar;
			}
			this.cursorPos++;
			this.buffer = new StringBuffer(tmptext);
		
			this.pendingChar = 0;	
			this.charIndex = 0;
			//有变化
			this.notifyParent((byte)6);	
		}
	}
	
	/**
	 * 设置显示类型。
	 * 
	 *@param mode
	 */
	public final void setMode(int mode) {
		// 设置模式
		this.config[1] = mode;
	}
		
	/**
	 * 设置边框图片。
	 * 
	 *@param sprite1 两端图片
	 *@param sprite2 中间图片
	 */
    public final void setImages(Sprite sprite1, Sprite sprite2) {
    	this.leftImage = sprite1;
    	this.rightImage = sprite2;
   }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public final void setText( String txt ) {
    	this.buffer = new StringBuffer("");
    	// appendText sets the cursor to the new text's length, which is the end here because the
    	// buffer was just emptied.
    	appendText(txt);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public final String getText() {
    	// Goes through getBuffer so that a pending character is included.
    	StringBuffer buf = getBuffer();
    	
    	return buf.toString();
    }
    
    /** 
     * 设置字段编码。
     * 
     *@param num 编码
     */
    public final void setFieldId(String num) {
		this.fieldId = num;
	}
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public final void paint(Graphics g, int cameraX, int cameraY) {
    	// After 1000 ms without a key press, the pending character is committed.
    	if ((System.currentTimeMillis() - this.lastKeyTime) > 1000) {
			// 超过1秒输入没有后续操作，保存并关闭输入
			commitPending();
		}
		
		// Vertical offset that centers one font line in the box.
		int posY = this.height - GameConstants.defaultFont.getHeight();
		posY = posY >> 1;
		
		String tmp = this.buffer.toString();
		
		// Mode 65536 shows one '*' per character.
		if (65536 == this.config[1]) {
			int temp = tmp.length();
			StringBuffer temp1 = new StringBuffer();
			for(int i = 0; i < temp; i++){
				temp1.append("*");
			}
			tmp = temp1.toString();
		} 
		
		if (isFocused()) {
			if ((this.styleFlags & 0x10) != 0) {
				TileCache.drawBarScaled(g, this.posX + this.paddingX, this.posY + this.paddingY,
						(this.width - paddingX * 2), (this.height - paddingY
								* 2), this.cornerRadius);

			}
			if (this.leftImage != null && this.rightImage != null) {
				drawBorder(g, this.posX -2, this.posY, 
						this.width, this.height);

			}else{
				CommonUtil.drawCornerBox(g, this.posX, this.posY, this.width, this.height, 0,
						GameConstants.colorHighlight);
			
				
			}	
			g.setColor(0);

			// Shows the pending character at the cursor without committing it, using the same
			// placement as commitPending.
			if (this.pendingChar != 0) {
				// 判断光标位置
				if(this.cursorPos == 0){
					tmp = this.pendingChar + tmp;
				}else if(this.cursorPos > 0 && this.cursorPos < this.buffer.length()){
					tmp = tmp.substring(0, this.cursorPos)+this.pendingChar+tmp.substring(this.cursorPos, tmp.length());
				}else if(this.cursorPos >= this.buffer.toString().length()){
					tmp = tmp +  this.pendingChar;
				}
				
			}

			// Counts the characters left of the cursor, plus the pending one, which sits at the
			// cursor.
			int width = this.pendingChar == 0 ? this.cursorPos : cursorPos + 1;

			int x = 0;

			for (int i = 0; i < width; i++) {
				if(tmp.length() > i){
					x = x + GameConstants.defaultFont.charWidth(tmp.charAt(i));
				}else{
					// A cursor beyond the displayed text is clamped to the text length.
					this.cursorPos = tmp.length();
				}
				
			}

			
			if (this.pendingChar != 0) {
				// 高亮显示正在编写的字符
				int charWidth = GameConstants.defaultFont.charWidth(pendingChar);

				// Left edge of the pending character, since x already includes its width.
				int backX = this.posX + x - charWidth;

				int high = Math.min(GameConstants.defaultFont.getHeight(), this.height);

				TileCache.drawBar(g, backX + 1, Math.max(posY, 0) + this.posY, charWidth, high);
			}

			// The cursor is drawn only inside the box and shows when the time in 300 ms units is
			// even, giving 300 ms on and 300 ms off.
			if (x < this.width) {
				// 每300毫秒闪烁一次光标
				if (0 == System.currentTimeMillis() / 300L % 2L) {

					CommonUtil.drawColoredText(g, "|", this.posX + 1 + x, this.posY + posY,
							GameConstants.colorCursor);
				}
			}
		} else {
			if ((this.styleFlags & 0x10) != 0) {
				TileCache.drawBarScaled(g, this.posX + this.paddingX, this.posY + this.paddingY,
						(this.width - paddingX * 2), (this.height - paddingY
								* 2), this.cornerRadius);
			}
			if(borderColor != -1){
				CommonUtil.drawCornerBox(g, this.posX + 1, this.posY + 1,
						this.width - 2, this.height - 2, 0, borderColor);
			}
		
			if (this.leftImage != null && this.rightImage != null) {
				drawBorder(g, this.posX -2, this.posY, 
						this.width, this.height);
			}else{
				CommonUtil.drawBevelBox(g, this.posX, this.posY,
					this.width, this.height, 13552590, 
					0, GameConstants.PALETTE[10]);
			}	
		}

		// 首先设置剪辑区
		int minX = Math.max(g.getClipX(), this.posX);
		// Clips to the overlap of the current clip and the component, minus 3 px on the right, and
		// never to a negative size.
		int minY = Math.max(g.getClipY(), this.posY);

		int maxX = Math.min(g.getClipX() + g.getClipWidth(), getRightBound());
		int maxY = Math.min(g.getClipY() + g.getClipHeight(), getBottomBound());

		Canvas2D.setClip(g, minX, minY, Math.max(maxX - minX - 3, 0),
				Math.max(maxY - minY, 0));
		g.setColor(this.color);

		// 绘制
		g.drawString(tmp, this.posX, this.posY + posY, 0);
		//清除裁切区
		Canvas2D.resetClip(g);
	}
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public final boolean onKey(int key) {
		boolean result = false;
		if (key == GameConstants.keyCodes[2]) {
			// 向左退光标
			commitPending();
			// The pending character is committed first, so the cursor moves over the committed
			// text; returns true only if it moved.
			if (this.cursorPos > 0) {
				this.cursorPos--;
				result = true;
			}
		} else if (key == GameConstants.keyCodes[3]) {

			// 向右进光标
			commitPending();
			if (this.cursorPos < this.buffer.length()) {
				this.cursorPos++;
				result = true;
			}
		}
		return result;
	}

	/**
	 * 取得数字类型。
	 * 
	 *@return int
	 */
	public final int getMode() {
		return this.config[1];
	}
	
	/**
	 * 设置最大长度。
	 * 
	 *@param maxCount
	 */
	public final void setMaxLength(int maxCount) {
		this.config[0] = maxCount;
	}
	/**
	 * 追加文本。
	 * 
	 *@param str
	 *@return boolean
	 */
	public final boolean appendText(String str) {

		// Rejects the whole string when it would exceed the maximum length; nothing is appended.
		if (str.length() + this.buffer.length() > this.config[0]){
			return false;
		}

		this.cursorPos = str.length();

		this.buffer.append(str);

		return true;
	}
	/** 
     * {@inheritDoc} 
     */
	@Override
	public final byte getKind() {
		return (byte) 7;
	}
	
	/** 
	 * 取得文本Buffer。
	 *@return StringBuffer
	 * 
	 */
	public final StringBuffer getBuffer() {
		// 先提交正在编辑的字符
		if (this.pendingChar != 0) {
			commitPending();
		}
		return this.buffer;
	}

	/**
	 * 取得文本值（数字形式）。
	 * 
	 * @return int
	 */
	public final int getNumericValue() {
		/** 以数字形式解析文本值 */
		int amount = 0;

		// Only numeric mode is parsed; Integer.parseInt throws NumberFormatException when the
		// digits exceed the int range.
		if (2 == this.config[1] && this.buffer.length() > 0) {
			amount = Integer.parseInt(this.buffer.toString());

		}
		return amount;
	}

	/** 
     * {@inheritDoc} 
     */
	@Override
	public final void onAction(int action) {
		int index;
		// Typing is accepted only while the buffer is shorter than the maximum length.
		// keyCodes[9..18] map to keys 0..9.
		if (this.config[0] > this.buffer.length()) {
				for (index = 0; index < 10; index++) {
					if (action == GameConstants.keyCodes[index + 9]) {
						pressKey(index);
						break;
					}
				}

				// 不是数字键时，数字模式下再查找其他对应的按键
				if (index >= 10 && 2 == this.config[1]) {
					for (index = 0; index<GameConstants.digitKeyIndexes.length; index++) {
						if (action == GameConstants.keyCodes[GameConstants.digitKeyIndexes[index]]) {
							pressKey(index);
							break;
						}
					}
				}
		}
		
		String tmp = this.buffer.toString();
		if (action == GameConstants.keyCodes[46] || action == GameConstants.keyCodes[45]) {
				//退格键
				this.charIndex = 0;
				// Backspace removes the pending character if there is one; otherwise it deletes
				// the character before the cursor.
				if(this.pendingChar != 0){
					this.pendingChar = 0;
				}else{
					int len = this.buffer.length();
					//没有文本就不要动光标
					if (len > 0) {
						if(this.cursorPos <= 0){
							return;
						}
						if(this.cursorPos > tmp.length()){
							this.cursorPos = tmp.length();
						}
						// 保留非删除字符
						StringBuffer tempbuf = new StringBuffer(tmp.substring(0, this.cursorPos - 1));
						//将删除字符后的文本接上，实现了插入删除
						if(this.cursorPos != len){
							
							tempbuf.append(tmp.substring(this.cursorPos, len));
						}	

						this.buffer = new StringBuffer();
						this.buffer.append(tempbuf.toString());
						this.cursorPos = this.cursorPos -1;
						
						this.notifyParent((byte)6);
					}
				}
								
				if (this.cursorPos < 0) {
					// 光标不能小于0
					this.cursorPos = 0;
				}
		} else if (GameConstants.keyCodes[6] == action
				|| GameConstants.keyCodes[1] == action) {
			// keyCodes[6] or keyCodes[1] opens the input view.
			notifyChanged();
		}
	}
	
	/** 
     * 取得最大长度。
     */
	public final int getMaxLength() {
		return this.config[0];
	}
	
	/** 
     * 设置颜色。
     * 
     * @param c 颜色
     */
	public final void setColor(int c) {
		this.color = c;
	}
	
	/**
	 * 设置背景圆角矩形的间距（带0x10样式时使用）。
	 */
	public final void resetPadding() {
		// Background inset and corner radius used by the 0x10 style.
		this.paddingX = 2;
		this.paddingY = 2;
		cornerRadius = 7;
	}
	/** 
     * {@inheritDoc} 
     */
	@Override
	public final void notifyChanged() {
		// With style 1 the view receives an empty string; otherwise it receives the committed
		// text.
		if(hasStyle(1)){
			TextLimitView.show(this.fieldId, this.config[0], this.config[1], "", this.parent);
		}else{
			TextLimitView.show(this.fieldId, this.config[0], this.config[1], getBuffer().toString(), this.parent);
		}
		
		super.notifyChanged();
	}
}
