package pmsj.work.ui;

import pmsj.work.tables.GameConstants;

/**
 * 测量过的文本
 * 
 */
final class MeasuredText {
	/** 文本 */
	private String text;
	/** 文本宽度 */
	private int width;
	/** 对齐方式 */
	private int align = GameConstants.PALETTE[0]; 
	
	/**
	 * Width is measured once with the shared font; the text is never changed afterwards.
	 */
	public MeasuredText(String text) {
		this.text = text;
		//计算文本长度
		this.width = GameConstants.defaultFont.stringWidth(this.text);
	}

	/**
	 * 取得文本宽度。
	 * @return int
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * 设置具体对齐类型。
	 * @param align 对齐类型
	 */
	public final void setAlign(int align) {
		this.align = align;
	}

	/**
	 * 取得对齐类型。
	 * @return int
	 */
	public final int getAlign() {
		return this.align;
	}

	/**
	 * 取得文本。
	 * @return String
	 */
	public final String getText() {
		return this.text;
	}

}
