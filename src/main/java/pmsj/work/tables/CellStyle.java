/*
 * Holds a table cell's line height, alignment, style and mode as public fields, each set once from
 * the constructor's arguments.
 */
package pmsj.work.tables;

public final class CellStyle
{
	public short lineHeight;
	public byte alignment;
	public byte style;
	public byte mode;

	public CellStyle(final short p_lineHeight, final byte p_aligntment, final byte p_style, final byte p_mode)
	{
		lineHeight = -1;
		lineHeight = p_lineHeight;
		alignment = p_aligntment;
		style = p_style;
		mode = p_mode;
	}
}
