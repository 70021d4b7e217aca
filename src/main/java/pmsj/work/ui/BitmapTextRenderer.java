/*
 * Draws a string as a row of sprite frames. Each character is mapped to a frame index through
 * per-set tables built once from GameTextTables.nestedTextTable. An inline marker "_N*" switches
 * the following characters to glyph set N. The constructor measures the width once. measureWidth
 * and drawText walk the same markers and share parseIndex. Both temporarily replace the glyph
 * sprite and restore it afterwards, so every draw starts from the constructor's set.
 */
package pmsj.work.ui;

import app.net.ObjectHashtable;
import pmsj.work.tables.GameTextTables;
import pmsj.work.tables.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 点阵文本输出（图片）。
 * 
 */
public final class BitmapTextRenderer {

	/** 每个取模集中字符到图片帧索引的映射 */
    public static final ObjectHashtable[] fontMaps;
    /** 间隔 */
    private int spacing = 0;
    private int width;
    /** 缓存 */
    private StringBuffer buffer = new StringBuffer();

    Sprite glyphs = null;
    private String content;
    private int glyphSet;
    private Sprite glyph;

    static {
    	// One map per glyph set, in the same order as nestedTextTable; each one-character string
    	// maps to its position in that set's array, which is the frame drawn.
    	fontMaps = new ObjectHashtable[GameTextTables.nestedTextTable.length];
        for (int x = 0; x < GameTextTables.nestedTextTable.length; x++) {
            ObjectHashtable h = new ObjectHashtable();
            String[] arr = GameTextTables.nestedTextTable[x];
            for (int y = 0; y < arr.length; y++) {
                try {
                	h.put(arr[y], new Integer(y));
                } catch (Exception e) {
                	e.printStackTrace();
                	System.out.println("设置图片index异常");
                }
            }
            fontMaps[x] = h;
        }
    }

    public BitmapTextRenderer(String text, int glyphSet, int spacing) {
        this.glyphSet = glyphSet;
        this.spacing = spacing;
        // A negative set returns before content and width are assigned, so getWidth stays 0 and
        // drawText draws nothing.
        if (this.glyphSet < 0) {
            // 无效文本类型
            return;
        }
        if (this.glyph == null) {
            this.glyph = new Sprite(GameTextTables.codeValueTable[this.glyphSet], 0);  
            
        }

        this.content = text;     
        this.width = measureWidth(this.content);
    }

	/**
	 * 取得该文本在图片数据中的index
	 * @param ch 文本
	 * @param tableIndex 取模集index
	 * @return int
	 */
	public static int lookupGlyph(char ch, int tableIndex) {

		// Stays -1 when the character is absent from the set; drawGlyphAt then draws nothing.
		int code = -1;
		String s = String.valueOf(ch);
		Object idx = fontMaps[tableIndex].get(s);

		if (idx != null && !idx.equals("")) {
			code = Integer.parseInt(idx.toString());
		}
		return code;
	}
	
    /**
     * 取文本长度。
     * @param s 文本
     * @return int
     */
    private int measureWidth(String s) {
        int consumed = 0;
        int len = s.length();
        // Each drawable character adds the sprite width plus spacing, and one trailing spacing is
        // removed: three 8 px glyphs with spacing 2 give 3*10-2 = 28. When this block is skipped
        // the result is just -spacing.
        if (this.glyph != null  && this.spacing != -1) {    // 有图片时用图片数据
            Sprite first = this.glyph;
            for (int i = 0; i < len; i++) {
            	 String charStr = String.valueOf(this.content.charAt(i));
                if (charStr.equals("_")) {
                	int graphIndex = parseIndex(i);
					if(graphIndex != -1){
						this.glyph = null;
						this.glyph = new Sprite(GameTextTables.codeValueTable[graphIndex], 0);  
					}
					// Skips the "_" and the digits, and the loop increment then steps over the
					// "*".
					i++;
					i+=String.valueOf(graphIndex).length();
                } else {
                    consumed += glyph.getWidth() + this.spacing;
                }
            }
            // Restores the starting sprite that set switches replaced during measuring.
            this.glyph = first;
        }
        consumed -= spacing;
        return consumed;
    }

    /**
     * 绘制单词。
     * @param g 画笔
     * @param index 图片帧索引
     * @param posX 坐标X
     * @param posY 坐标Y
     * @param frame 变换方式
     */
    private void drawGlyphAt(Graphics g, int index, int posX, int posY, int frame) {
		if (this.glyph == null) {
			// Rebuilds the sprite for the current glyphSet after drawText cleared it at a set
			// switch.
			this.glyph = new Sprite(GameTextTables.codeValueTable[glyphSet], 0);
		}
		if (index != -1) {
			this.glyph.drawFrame(g, posX, posY, index, frame);
		}
	}
    
    /**
     * 解析"_"之后（到"*"为止）的取模集索引。
     * @param i 文本索引
     * @return int
     */
    private int parseIndex(int i){
    	try {					
			this.buffer.setLength(0);
			if (this.content != null && this.content != "") {
				int len = this.content.length();
				char temp = this.content.charAt(i);
				// Collects characters after the "_" up to the next "*" or the end of text; empty
				// or non-numeric text makes Integer.valueOf throw, which is caught and yields -1.
				for (int j = i+1; j < len; j++) {
					char tempChar = this.content.charAt(j);
					String s = String.valueOf(tempChar);
					if (s.equals("*")) {
						break;
					} else {
						this.buffer.append(tempChar);
					}
				}
				
				return Integer.valueOf(this.buffer.toString());	
			}
		} catch (Exception e) {
			System.out.println("类型转换异常，_后输入的必须为int类型");
		}
		return -1;
	}
    
    /**
	 * 取文本宽度。
	 * @return int
	 */
	public final int getWidth() {
		return this.width;
	}
	
	/**
	 * 设置单词间距。
	 * @param sp 单词间距
	 */
	public final void setSpacing(int sp){
		this.spacing=sp;
	}

	/**
	 * 输出文本。
	 * @param g 画笔
	 * @param posX 坐标X
	 * @param posY 坐标Y
	 */
	public final void draw(Graphics g, int posX, int posY) {
		drawText(g, posX, posY, null);
	}

	/**
	 * 输出文本。
	 * @param g 画笔
	 * @param posX 坐标X
	 * @param posY 坐标Y
	 * @param frameSeq 每个字符所使用的变换方式数组
	 */
	public final void drawText(Graphics g, int posX, int posY, int[] frameSeq) {
		// Saved so that markers affect only this call; both are restored at the end.
		int startSet = this.glyphSet;
		Sprite startGlyph = this.glyph;
        if (this.content != null && this.content != "") 
        {
        	int len = this.content.length();			
        	for (int k = 0; k < len; k++) 
    		{
            	char tempChar = this.content.charAt(k);
            	String s = String.valueOf(tempChar);
            	
				if(s.equals("_")){
					int nextSet = parseIndex(k);
					if (nextSet != -1) {
						this.glyphSet = nextSet;
						this.glyph = null;
					}
					// For "_12*AB" with k at 0, set 12 is chosen, k becomes 3, and the increment
					// lands on 'A'. On a failed parse "-1" has two characters, so three characters
					// after the "_" are skipped.
					k+= 1;
					k +=String.valueOf(nextSet).length();
				}else{
					int glyphIndex = lookupGlyph(tempChar, this.glyphSet);
					if (frameSeq == null) {
						drawGlyphAt(g, glyphIndex, posX, posY, 0);
					} else {
						// frameSeq is indexed by position in content, markers included, so it
						// needs content.length() entries.
						drawGlyphAt(g, glyphIndex, posX, posY, frameSeq[k]);
					}				
					// Advances even when the glyph index was -1, which leaves a blank slot.
					posX += this.glyph.getWidth() + this.spacing;
				}
            }			
            this.glyphSet = startSet;
            this.glyph = startGlyph;
        }
	}
	
	public final int getHeight() {
		return this.glyph.getHeight();
	}
}
