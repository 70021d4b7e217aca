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
		keys = keyEnum();
		values = valueEnum();
		return count();
	}

	public final Object nextKey()
	{
		return keys.nextElement();
	}

	public final Object nextValue()
	{
		return values.nextElement();
	}
}
