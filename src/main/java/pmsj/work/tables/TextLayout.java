/*
 * Turns a marked-up string into a Vector of positioned items (text runs, icons, spacers) and wraps
 * them into rows of GameConstants.itemHeight within a given width. A selection range (rangeStart
 * to rangeEnd) then moves over items whose code is non-zero, and widens across neighbouring linked
 * items that share that code. layoutText must run before painting or selection queries: it records
 * the origin, maxWidth and totalHeight, and selects the first selectable item. Nothing clears the
 * items, so each layout appends to earlier ones, and shiftAdded depends on this. The static
 * builders produce the tag strings the parser reads.
 */
package pmsj.work.tables;

import app.net.CommonUtil;
import game.pathfinding.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout
{
	/**
	 * Left/top offset from the latest layoutText or paint; hitTest subtracts it and
	 * getCenterX/getCenterY add it.
	 */
	private short originX;
	private short originY;

	/**
	 * Code given to new text items; it persists across layouts and is incremented or set by each
	 * opening "#~".
	 */
	private int tagCount;
	private Vector items;
	/**
	 * Passed to every IconItem; it starts as CommonUtil.baseSalt.
	 */
	private int defaultStyle;
	/**
	 * Returned by hitTest when it does find a selectable item, not when it misses.
	 */
	public static int NO_HIT=-1;
	/**
	 * Inclusive item indices of the selection, stored as bytes, so they can address items only up
	 * to index 127.
	 */
	private byte rangeStart;
	private byte rangeEnd;
	/**
	 * On the first layout this is the last row's y plus itemHeight; later layouts add the previous
	 * positive total instead of itemHeight.
	 */
	private short totalHeight;
	private short maxWidth;

	public TextLayout()
	{
		items = new Vector(1);
		defaultStyle = CommonUtil.baseSalt;
	}

	/**
	 * Scans with index i; each branch sets next to the last character it consumed, and the loop's
	 * next++ moves past it. Plain text from prevTagInd up to a tag is flushed before the tag's own
	 * item, so items keep text order. startPoint is the pen: a wrap sets x to 0 and adds
	 * itemHeight to y.
	 */
	public final Point layoutText(final String text, final int wrapWidth,
								  final int startX, final int startY,
								  final int left, final int top)
	{
		originX = (short)left;
		originY = (short)top;
		Point startPoint = new Point(startX, startY);
		final int textLen = text.length();
		// Linked flag toggled by "#~" and passed to every text item.
		boolean finishedJob = false;
		// Font/colour index set by "*N" and turned into a colour through GameConstants.colorOf.
		byte sequence = 0;
		int prevTagInd = 0;
		int next;
		// Tags that are not recognised set next = i, so their characters are kept as plain text
		// and still go through the width check below.
		for (int i = 0; i < textLen; i = next)
		{
			final char thisC = text.charAt(i);
			tag:
			{
				if ('#' == thisC)
				{
					int commaTagInd = i + 1;
					if (commaTagInd < textLen)
					{
						final char tagC = text.charAt(commaTagInd);
						if ('(' == tagC)
						{
							// "#(a,b[,c])" adds an icon, "#(text.a)" adds a text item with code a
							commaTagInd++;
							if (commaTagInd < textLen)
							{
								// Holds at most three comma-separated numbers; a fourth field
								// would index past its end. For example "#(3,7)" gives {3,7,0} and
								// an icon built from 7 and 3 with no action code, while "#(abc.5)"
								// gives the label "abc" with code 5.
								final int[] archive = new int[3];
								next = i + 2;
								String tagValue = "";
								int tagCommaCount = 0;
								boolean foundTag = false;
								while (true)
								{
									// No closing ')' before the end: the '#' falls back to plain
									// text.
									if (next >= textLen)
									{
										next = i;
										break;
									}
									final char valueC = text.charAt(next);
									if (')' != valueC)
									{
										if (',' == valueC)
										{
											final String theEntr = text.substring(commaTagInd, next);
											try
											{
												archive[tagCommaCount] = Integer.parseInt(theEntr);
												commaTagInd = next + 1;
												tagCommaCount++;
											}
											catch (NumberFormatException nfe)
											{
												next = i;
												break;
											}
										}
										else if ('.' == valueC)
										{
											// A later '.' replaces the label, so only the text
											// between the last two separators is kept.
											tagValue = text.substring(commaTagInd, next);
											commaTagInd = next + 1;
										}
										next++;
										continue;
									}
									final String theEntr = text.substring(commaTagInd, next);
									try
									{
										archive[tagCommaCount] = Integer.parseInt(theEntr);
									}
									catch (NumberFormatException nfe)
									{
										next = i;
										break;
									}
									if (prevTagInd < i)
									{
										addWrapped(text.substring(prevTagInd, i), startPoint, wrapWidth, sequence, finishedJob, tagCount);
									}
									if (tagValue.length() > 0)
									{
										final TextItem textItem = new TextItem(startPoint.x, startPoint.y, tagValue, GameConstants.colorOf(sequence), finishedJob, tagCount);
										startPoint.x += textItem.getWidth();
										// A code of zero makes the item unselectable, since every
										// selection method skips items whose code is 0.
										textItem.code = archive[0];
										items.addElement(textItem);
									}
									else
									{
										final IconItem icon = new IconItem(archive[1], archive[0], defaultStyle);
										// Unlike text, an icon is never split: it moves whole to
										// the next row when it would pass wrapWidth.
										if (startPoint.x + icon.icon.getWidth() > wrapWidth)
										{
											startPoint.x = 0;
											startPoint.y += GameConstants.itemHeight;
											maxWidth = (short)wrapWidth;
										}
										icon.setPosition(startPoint.x, startPoint.y);
										// A non-zero third field is what getSelectedCode later
										// returns.
										if (archive[2] != 0)
										{
											icon.actionCode = archive[2];
										}
										startPoint.x += icon.icon.getWidth();
										items.addElement(icon);
									}
									prevTagInd = next + 1;
									foundTag = true;
									break;
								}
								if (foundTag)
								{
									break tag;
								}
							}
							else
							{
								next = i;
							}
						}
						else if ('0' <= tagC && tagC <= '9')
						{
							// "#NN" adds a spacer
							if (i + 2 < textLen)
							{
								final char secondC = text.charAt(i + 2);
								if ('0' <= secondC && secondC <= '9')
								{
									if (prevTagInd < i)
									{
										addWrapped(text.substring(prevTagInd, i), startPoint, wrapWidth, sequence, finishedJob, tagCount);
									}
									// Exactly two digits are read, so "#07" makes a spacer of
									// width 7; a single digit after '#' stays as text.
									final int spacerWidth = Integer.parseInt(text.substring(i + 1, i + 3));
									final SpacerItem spacer = new SpacerItem(spacerWidth);
									if (startPoint.x + spacer.getWidth() > wrapWidth)
									{
										startPoint.x = 0;
										startPoint.y += GameConstants.itemHeight;
										maxWidth = (short)wrapWidth;
									}
									spacer.setPosition(startPoint.x, startPoint.y);
									items.addElement(spacer);
									startPoint.x += spacer.getWidth();
									next = i + 2;
									prevTagInd = next + 1;
									break tag;
								}
							}
							next = i;
						}
						else
						{
							if ('~' == tagC)
							{
								// "#~" toggles linked text; an opening "#~{{n}}" sets the link code
								if (prevTagInd < i)
								{
									addWrapped(text.substring(prevTagInd, i), startPoint, wrapWidth, sequence, finishedJob, tagCount);
								}
								if (!finishedJob)
								{
									finishedJob = true;
								}
								else
								{
									finishedJob = false;
								}
								if (finishedJob)
								{
									// Skips past "#~{{"; the loop gathers characters until a '}'
									// that must be followed by a second '}'. For "#~{{12}}x",
									// tagValue becomes "12", tagCount becomes 12, and prevTagInd
									// lands on 'x'.
									next = i + 4;
									String tagValue;
									if (i + 2 < textLen && '{' == text.charAt(i + 2) && i + 3 < textLen
											&& '{' == text.charAt(i + 3))
									{
										tagValue = "";
										while (next < textLen - 1)
										{
											if ('}' != text.charAt(next))
											{
												tagValue += text.charAt(next);
												next++;
												continue;
											}
											if ('}' != text.charAt(next + 1))
											{
												tagValue = "";
											}
											break;
										}
										if (next == textLen)
										{
											tagValue = "";
										}
									}
									else
									{
										tagValue = "";
									}
									if (tagValue.length() > 0)
									{
										try
										{
											tagCount = Integer.parseInt(tagValue);
										}
										catch (NumberFormatException e2)
										{
											// Non-numeric content inside the braces falls back to
											// the next sequential code.
											++tagCount;
										}
										next++;
									}
									else
									{
										++tagCount;
										// Without valid braces only "#~" is consumed, so any
										// braces that follow are laid out as text.
										next = i + 1;
									}
								}
								else
								{
									// A closing "#~" consumes its two characters and keeps
									// tagCount unchanged.
									next = i + 1;
								}
								prevTagInd = next + 1;
								break tag;
							}
							next = i;
						}
					}
					else
					{
						next = i;
					}
				}
				else
				{
					// "*N" switches the font
					if ('*' == thisC && i + 1 < textLen)
					{
						final char tagC = text.charAt(i + 1);
						if (Character.isDigit(tagC))
						{
							if (prevTagInd < i)
							{
								addWrapped(text.substring(prevTagInd, i), startPoint, wrapWidth, sequence, finishedJob, tagCount);
							}
							prevTagInd = i + 2;
							// Only one digit is read; "*3" sets sequence to 3 for all following
							// text.
							sequence = Byte.parseByte(String.valueOf(tagC));
							next = i + 1;
							break tag;
						}
					}
					next = i;
				}
				// Measures the pending text through the current character. When the result reaches
				// wrapWidth (>=, whereas addWrapped tests >), the text before this character is
				// emitted on the current row and the character starts the next row. With x at 90
				// and wrapWidth 100, if "abc" measures 12 then "ab" stays and "c" moves down.
				if (GameConstants.defaultFont.stringWidth(text.substring(prevTagInd, next + 1)) + startPoint.x >= wrapWidth)
				{
					if (prevTagInd < next)
					{
						final String tagValue = text.substring(prevTagInd, next);
						final TextItem textItem = new TextItem(startPoint.x, startPoint.y, tagValue, GameConstants.colorOf(sequence), finishedJob, tagCount);
						items.addElement(textItem);
						prevTagInd = next;
					}
					startPoint.x = 0;
					startPoint.y += GameConstants.itemHeight;
					maxWidth = (short)wrapWidth;
				}
			}
			next++;
		}
		// Trailing text is emitted without a width check.
		if (prevTagInd < textLen)
		{
			final String theEntr = text.substring(prevTagInd, textLen);
			final TextItem textItem = new TextItem(startPoint.x, startPoint.y, theEntr, GameConstants.colorOf(sequence), finishedJob, tagCount);
			startPoint.x += textItem.getWidth();
			items.addElement(textItem);
		}
		maxWidth = (short)Math.max(maxWidth, startPoint.x);
		// Example: two wraps with itemHeight 12 on a first layout give y 24 and a total of 36.
		totalHeight = (short)(startPoint.y + (totalHeight > 0 ? totalHeight : GameConstants.itemHeight));
		// Selection restarts at the first selectable item of the whole vector, which can come from
		// an earlier layout.
		selectFirst();
		// A single-row layout reports its pen x; any wrap reports the full wrapWidth.
		return new Point(startPoint.y > 0 ? wrapWidth : startPoint.x, totalHeight);
	}

	public void setDefaultStyle(final int defaultStyle)
	{
		this.defaultStyle = defaultStyle;
	}

	/**
	 * Callers pass only non-empty runs. When a run does not fit, only its last character moves to
	 * the new row and the rest stays on the current row, even if it is still too wide. The byte
	 * parameter is the colour sequence and the boolean is the linked flag.
	 */
	private void addWrapped(final String theEntr, final Point startPoint, final int wrapWidth, final byte defaultFont, final boolean addHiderUsed, final int tagCount)
	{
		if (GameConstants.defaultFont.stringWidth(theEntr) + startPoint.x > wrapWidth)
		{
			if (theEntr.length() > 1)
			{
				final TextItem head = new TextItem(startPoint.x, startPoint.y, theEntr.substring(0, theEntr.length() - 1), GameConstants.colorOf(defaultFont), addHiderUsed, tagCount);
				items.addElement(head);
			}
			startPoint.x = 0;
			startPoint.y += GameConstants.itemHeight;
			maxWidth = (short)wrapWidth;
			final String lastChar = theEntr.substring(theEntr.length() - 1, theEntr.length());
			final TextItem tail = new TextItem(startPoint.x, startPoint.y, lastChar, GameConstants.colorOf(defaultFont), addHiderUsed, tagCount);
			items.addElement(tail);
			startPoint.x += tail.getWidth();
		}
		else
		{
			final TextItem textItem = new TextItem(startPoint.x, startPoint.y, theEntr, GameConstants.colorOf(defaultFont), addHiderUsed, tagCount);
			items.addElement(textItem);
			startPoint.x += textItem.getWidth();
		}
	}

	/**
	 * Example: (2,5) gives "#(0,205)", which the parser reads as an icon built from 205 and 0.
	 */
	public static String buildColorTag(final int colorCount, final int colorInd)
	{
		StringBuffer buffer = new StringBuffer("#(0,");
		final int value = colorCount * 100 + colorInd;
		buffer.append(value);
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Example: (3,1,2,0) gives "#(3,12)"; a num of 0 is left out because the parser already treats
	 * a missing third field as 0.
	 */
	public static String buildFontTag(final int fCount, final int dim,
									  final int style, final int num)
	{
		StringBuffer buffer = new StringBuffer("#(");
		buffer.append(fCount);
		buffer.append(",");
		buffer.append(dim * 10 + style);
		if (num != 0)
		{
			buffer.append(",");
			buffer.append(num);
			buffer.append(")");
		}
		else
		{
			buffer.append(")");
		}
		return buffer.toString();
	}

	/**
	 * Zero-padding makes indexes below 10 fit the parser's two-digit spacer tag. At 100 or more,
	 * only the first two digits are read and the rest become text.
	 */
	public static String buildIndexTag(final int index)
	{
		StringBuffer buffer = new StringBuffer("#");
		if (index < 10)
		{
			buffer.append("0");
			buffer.append(index);
		}
		else
		{
			buffer.append(index);
		}
		return buffer.toString();
	}

	/**
	 * Selects the first item at or after startInd whose code is non-zero, and extends rangeEnd
	 * forward over the linked items that follow with the same code. It returns false and leaves
	 * the range unchanged when none is found.
	 */
	private boolean selectFrom(final int startInd)
	{
		final int length = items.size();
		int i = startInd;
		while (i < length)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(i);
			if (item.code == 0)
			{
				++i;
			}
			else
			{
				rangeEnd = rangeStart = (byte)i;
				if (item.isLinked())
				{
					int j2 = rangeStart + 1;
					while (j2 < items.size())
					{
						final LayoutItem other = (LayoutItem)items.elementAt(j2);
						if (!other.isLinked() || other.code != item.code)
						{
							break;
						}
						++rangeEnd;
						++j2;
					}
				}
				return true;
			}
		}
		return false;
	}

	private boolean selectFirst()
	{
		return selectFrom(0);
	}

	public final int getItemCount()
	{
		return items.size();
	}

	/**
	 * Returns the x of the first item whose text matches, or 0 when none does, which looks the
	 * same as a match at x 0.
	 */
	public final int offsetOf(final String textValue)
	{
		final int length = items.size();
		for (int i = 0; i < length; ++i)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(i);
			if (item.getText().equals(textValue))
			{
				return item.posX;
			}
		}
		return 0;
	}

	/**
	 * Draws in three passes: the linked content of the selected range, which sits underneath, then
	 * every item, then a frame on the range's first item. Storing the origin here keeps hitTest
	 * aligned with the latest paint.
	 */
	public int paint(final Graphics graphics, final int left, final int top,
					 final boolean paintSelection)
	{
		originX = (short)left;
		originY = (short)top;
		final int length = items.size();
		if (paintSelection)
		{
			for (int i = rangeStart; i <= rangeEnd; ++i)
			{
				if (i < length)
				{
					final LayoutItem item = (LayoutItem)items.elementAt(i);
					if (item.isLinked())
					{
						item.drawContent(graphics, originX, originY);
					}
				}
			}
		}
		for (int i = 0; i < length; ++i)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(i);
			item.paint(graphics, originX, originY);
		}
		if (paintSelection && rangeStart < length)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(rangeStart);
			if (item.code != 0)
			{
				item.drawFrame(graphics, originX, originY);
			}
		}
		return (int)totalHeight;
	}

	public final int getXAt(final int index)
	{
		if (index >= items.size())
		{
			return 0;
		}
		return (int)((LayoutItem)items.elementAt(index)).posX;
	}

	public final int getYAt(final int index)
	{
		if (index >= items.size())
		{
			return 0;
		}
		return (int)((LayoutItem)items.elementAt(index)).posY;
	}

	public final boolean isTextSelected()
	{
		if (rangeStart >= items.size())
		{
			return false;
		}
		final LayoutItem item = (LayoutItem)items.elementAt(rangeStart);
		return item instanceof TextItem;
	}

	public final String getTextAt(final int index)
	{
		if (index < 0 || index >= items.size())
		{
			return "";
		}
		if (items.elementAt(index) instanceof TextItem)
		{
			return ((TextItem)items.elementAt(index)).text;
		}
		return "";
	}

	/**
	 * Returns null unless the range's first item is text; otherwise every item in the range is
	 * cast to TextItem and the texts are joined.
	 */
	public final String getSelectedText()
	{
		String selected = null;
		if (isTextSelected())
		{
			selected = "";
			for (int i = rangeStart; i <= rangeEnd; ++i)
			{
				selected += ((TextItem)items.elementAt(i)).text;
			}
		}
		return selected;
	}

	/**
	 * Returns the first selected item's actionCode, while getSelectedType returns its code.
	 */
	public final int getSelectedCode()
	{
		if (rangeStart >= items.size())
		{
			return 0;
		}
		final LayoutItem item = (LayoutItem)items.elementAt(rangeStart);
		return (int)item.actionCode;
	}

	public final int getSelectedType()
	{
		if (rangeStart >= items.size())
		{
			return 0;
		}
		final LayoutItem item = (LayoutItem)items.elementAt(rangeStart);
		return item.code;
	}

	/**
	 * Works in coordinates relative to the stored origin and selects the first selectable item
	 * that contains the point, widening the range in both directions over matching linked
	 * neighbours. On a miss it returns totalHeight and leaves the selection unchanged.
	 */
	public final int hitTest(final int absX, final int absY)
	{
		final int cordX = absX - originX;
		final int cordY = absY - originY;
		final int length = items.size();
		for (int i = 0; i < length; ++i)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(i);
			if (item.code != 0 && item.contains(cordX, cordY))
			{
				rangeEnd = rangeStart = (byte)i;
				if (item.isLinked())
				{
					for (int j2 = i - 1; j2 >= 0; --j2)
					{
						final LayoutItem other = (LayoutItem)items.elementAt(j2);
						if (!other.isLinked() || other.code != item.code)
						{
							break;
						}
						--rangeStart;
					}
					for (int j2 = i + 1; j2 < length; ++j2)
					{
						final LayoutItem other = (LayoutItem)items.elementAt(j2);
						if (!other.isLinked() || other.code != item.code)
						{
							break;
						}
						++rangeEnd;
					}
				}
				return NO_HIT;
			}
		}
		return totalHeight;
	}

	public final boolean selectNext()
	{
		return selectFrom(rangeEnd + 1);
	}

	/**
	 * Searches backward from before rangeStart and widens only backward, because the item it finds
	 * is the last one of any linked group before the current range.
	 */
	public final boolean selectPrevious()
	{
		for (int i = rangeStart - 1; i >= 0; --i)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(i);
			if (item.code == 0)
			{
				continue;
			}
			rangeEnd = rangeStart = (byte)i;
			if (item.isLinked())
			{
				for (int j2 = rangeEnd - 1; j2 >= 0; --j2)
				{
					final LayoutItem other = (LayoutItem)items.elementAt(j2);
					if (!other.isLinked() || other.code != item.code)
					{
						break;
					}
					--rangeStart;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Gives the centre of the range's first item only, not of the whole range.
	 */
	public final int getCenterX()
	{
		if (rangeStart >= items.size())
		{
			return 0;
		}
		final LayoutItem item = (LayoutItem)items.elementAt(rangeStart);
		final int startX = originX + item.posX;
		return (int)(startX + item.getWidth() / 2);
	}

	public final int getCenterY()
	{
		if (rangeStart >= items.size())
		{
			return 0;
		}
		final LayoutItem item = (LayoutItem)items.elementAt(rangeStart);
		// Uses the row height, not the item's own height.
		return (int)(originY + item.posY + GameConstants.itemHeight / 2);
	}

	public final int getMaxWidth()
	{
		return (int)maxWidth;
	}

	public final int getTotalHeight()
	{
		return (int)totalHeight;
	}

	public final int getOriginX()
	{
		return (int)originX;
	}

	public final int getOriginY()
	{
		return (int)originY;
	}

	/**
	 * Runs a full layout with startY 0, so it also appends items and resets the selection.
	 */
	public final Point measureText(final String text, final int wrapWidth,
								   final int startX, final int left,
								   final int top)
	{
		final Point dimensions = layoutText(text, wrapWidth, startX, 0, left, top);
		return dimensions;
	}

	/**
	 * Lays out oldText again after the existing items, then shifts only the new items by desiredX
	 * minus the reported width. For example, desiredX 120 and a width of 80 move them 40 to the
	 * right.
	 */
	public final void shiftAdded(final String oldText, final int wrapWidth,
								 final int desiredX, final int left,
								 final int top)
	{
		final int starterCount = items.size();
		final Point dimBefore = measureText(oldText, wrapWidth, 0, left, top);
		final int shiftValue = desiredX - dimBefore.x;
		for (int i = starterCount; i < items.size(); ++i)
		{
			final LayoutItem item = (LayoutItem)items.elementAt(i);
			item.posX += shiftValue;
		}
	}

	/**
	 * The icon's code of 0 leaves it unselectable, and totalHeight is replaced by the larger of
	 * itemHeight and the icon's height.
	 */
	public final void addIcon(final int iconId, final int x)
	{
		final IconItem icon = new IconItem(iconId, 0, defaultStyle);
		icon.setPosition(x, 0);
		items.addElement(icon);
		totalHeight = (short)Math.max(GameConstants.itemHeight, icon.icon.getHeight());
	}

	public final void removeLast()
	{
		if (items.size() > 0)
		{
			items.removeElementAt(items.size() - 1);
		}
	}
}
