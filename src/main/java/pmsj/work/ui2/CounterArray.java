package pmsj.work.ui2;

/**
 * Five short counters addressed by index.
 */
public final class CounterArray {

	/** The values. */
	short[] values = new short[5];

	/**
	 * Subtracts every counter from the given value.
	 * 
	 * @param initial
	 *            the value to subtract from
	 * 
	 * @return the remaining value
	 */
	public final int getRemaining(final int initial) {
		// Counters 1, 2, 0, 0, 3 with initial 10 give 4; the sum is taken in int, so it cannot
		// wrap as a short.
		int result = initial;
		for (int i = 0; i < values.length; i++) {
			result -= this.values[i];
		}
		return result;
	}

	/**
	 * Checks whether any counter is positive.
	 * 
	 * @return true if at least one counter is greater than zero
	 */
	public final boolean hasPositive() {
		for (int i = 0; i < values.length; i++) {
			if (this.values[i] > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets every counter to zero.
	 */
	public final void reset() {
		for (int i = 0; i < values.length; i++) {
			this.values[i] = 0;
		}
	}

	/**
	 * Increments a counter; indexes of 5 and above are ignored.
	 * 
	 * @param code
	 *            the counter index
	 */
	public final void increment(final int code) {
		// Only the upper bound is checked, so a negative code reaches the array and throws
		// ArrayIndexOutOfBoundsException.
		if (code < 5) {
			final short[] array = this.values;
			// A short wraps from 32767 to -32768 without any error.
			array[code]++;
		}
	}

	/**
	 * Returns a counter, or 0 for indexes of 5 and above.
	 * 
	 * @param code
	 *            the counter index
	 * 
	 * @return the counter value
	 */
	public final int getCount(final int code) {
		return code >= 5 ? 0 : this.values[code];
	}

	/**
	 * Decrements a counter; indexes of 5 and above are ignored.
	 * 
	 * @param code
	 *            the counter index
	 */
	public final void decrement(final int code) {
		if (code < 5) {
			final short[] array = this.values;
			array[code]--;
		}
	}
}
