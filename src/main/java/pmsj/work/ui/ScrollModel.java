package pmsj.work.ui;

public final class ScrollModel {
	/** 起始编号 */
	private short position;
	/** 上限 */
	private short upper;
	/** 间隔 */
	private byte step;

	/**
	 * 构造函数。
	 * 
	 * @param step
	 *            间隔
	 */
	public ScrollModel(int step) {
		this.step = (byte) step;
	}

	/** 
	 * 判断是否可以增加指定量。
	 * 
	 *@param v 偏移量
	 *@return boolean
	 */
	private boolean canMoveBy(int v) {
		// Strict less-than keeps position plus offset below upper.
		return this.position + v < this.upper;
	}

	/**
	 * 取得上限。
	 * 
	 *@return int
	 */
	public final int getUpper() {
		return this.upper;
	}

	/**
	 * 设置上限。
	 * 
	 *@param u
	 */
	public final void setUpper(int u) {
		this.upper = (short) u;
	}

	/**
	 * 起始位置前移。
	 * 
	 *@param v 前移量
	 *@return 前移量
	 */
	public final int moveForward(int v) {
		short old = this.position;
		// The start is capped at upper - step + 1, e.g. upper 10 and step 4 allow up to 7; returns
		// how far it really moved.
		this.position = (short) Math.min(this.upper - this.step + 1, (this.position + v));
		return this.position - old;
	}

	/**
	 * 复位。
	 */
	public final void reset() {
		this.position = 0;
		this.upper = 0;
	}

	/**
	 * 取得页数。
	 * 
	 *@return int
	 */
	public final int getPageCount() {
		int amount;
		if (step == 0) {
			amount = 0;
		} else {
			// Rounds position divided by step up, e.g. position 5 and step 4 gives 2; step 0 gives
			// 0 pages.
			amount = this.position / this.step;
			if (this.position % this.step > 0){
				amount++;
			}
		}
		return amount;
	}

	/**
	 * 起始位置后移。
	 * 
	 *@param v 后移量
	 *@return 后移量
	 */
	public final int moveBack(int v) {
		short old = this.position;
		this.position = (short) Math.max(0, this.position - v);
		return old - this.position;
	}

	/**
	 * 取得间隔。
	 * 
	 *@return int
	 */
	public final int getStep() {
		return this.step;
	}

	/**
	 * 判断是否可见区域。
	 * 
	 * @param index
	 *            数字编号
	 * @return boolean
	 */
	public final boolean isVisible(int index) {
		boolean result;
		// With no upper bound set, nothing is visible.
		if (this.upper == 0) {
			result = false;
		} else if (index > this.upper) {
			// An index equal to upper still passes this check.
			result = false;
		} else {
			result = this.position + this.step > index;
		}
		return result;
	}

	/**
	 * 取得起始位置。
	 * 
	 *@return int
	 */
	public final int getPosition() {
		return this.position;
	}

	/**
	 * 取得结束位置。
	 * 
	 *@return int
	 */
	public final int getEnd() {
		return this.position + this.step;
	}

	/**
	 * 判断是否还可以向前移动。
	 * 
	 *@return boolean
	 */
	public final boolean canPageForward() {
		return canMoveBy(this.step - 2);
	}

	/**
	 * 起始位置前移2。
	 * 
	 *@return boolean
	 */
	public final boolean pageForward() {
		boolean result;
		if ((this.upper > this.position) && canMoveBy(this.step)) {
			// Pages move two items, and the start stays at most upper - 1.
			this.position = (short) (position + 2);
			this.position = (short) Math.min(this.position, this.upper - 1);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * pageBack()动作是否还可实现。
	 * 
	 *@return boolean
	 */
	public final boolean canPageBack() {
		return this.position > 0;
	}

	/**
	 * 起始位置后移2。
	 * 
	 *@return boolean
	 */
	public final boolean pageBack() {
		boolean result;
		if (canPageBack()) {
			this.position = (short) (position - 2);
			// Clamps to 0 when the position was 1.
			this.position = (short) Math.max(this.position, 0);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 返回上一个内容。
	 * 
	 *@return boolean
	 */
	public final boolean stepBack() {
		boolean result;
		if (this.position == 0) {
			result = false;
		} else {
			this.position--;
			result = true;
		}
		return result;
	}

	/**
	 * 进到下一个内容。
	 * 
	 *@return boolean
	 */
	public final boolean stepForward() {
		boolean result;
		// Stepping forward stops once the start passes upper - step.
		if (this.position > (this.upper - this.step)) {
			result = false;
		} else {
			this.position++;
			result = true;
		}
		return result;
	}
}
