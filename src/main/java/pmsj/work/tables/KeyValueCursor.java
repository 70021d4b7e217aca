package pmsj.work.tables;

import app.net.TextCache;

import java.util.Enumeration;

/**
 * Exposes parallel key and value enumerations. open() must be called before nextKey or nextValue,
 * and it returns the entry count.
 */
public final class KeyValueCursor extends TextCache
{
	protected Enumeration keys;
	protected Enumeration values;

	public KeyValueCursor()
	{
		super(5);
	}

	public final int open()
	{
		keys = keys();
		values = elements();
		return size();
	}

	/**
	 * Returns the next stored value, which is what every caller walks.
	 */
	public final Object nextKey()
	{
		return values.nextElement();
	}

	public final Object key()
	{
		return keys.nextElement();
	}
}
