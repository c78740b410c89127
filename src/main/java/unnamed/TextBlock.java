package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A label that can contain several lines of text on it, and deals
 * with setting their size and position.
 */
public final class TextBlock extends Widget {

	public StringBuffer text;
	public int[] lineStarts;
	public int lineCount;
	/** the maximum width available for the label's content */
	public int maxWidth;

	private static boolean isSeparator(char c) {
		// Every ASCII character other than a letter or digit is a wrap point. All non-ASCII
		// characters are treated as word characters.
		return c < 0x80 &&
				!('a' <= c && c <= 'z') &&
				!('A' <= c && c <= 'Z') &&
				!('0' <= c && c <= '9');
	}

	private static boolean isNewline(char c) {
		return c == '\n';
	}

	private static boolean isCarriageReturn(char c) {
		return c == '\r';
	}

	private static int[] appendLineStart(int[] o, int v) {
		int l = o.length;
		int[] n = new int[l + 1];
		System.arraycopy(o, 0, n, 0, l);
		n[l] = v;
		return n;
	}

	{
		text = new StringBuffer();
		// The array starts with room for 8 entries. Past that, setLineStart grows it by one slot
		// per line.
		lineStarts = new int[8]; // initial capacity, grown as needed
	}

	/**
	 * Creates a text block showing the given text.
	 */
	public TextBlock( Style style, String text ) {
		super(style, 0, 0);

		this.text.append(text);
	}

	private String getText() {
		return text.toString();
	}

	/**
	 * Sets the text and resets wrapping.
	 * <p>If the {@link #maxWidth} field is zero, the block is only invalidated.</p> 
	 */
	public final void setText(String text) {
		if (text == null) {
			// A null text becomes empty.
			text = "";
		}

		this.text.setLength(0);
		this.text.append(text);
		// The whole text is always rewrapped from line 0.
		wrapText(0);
	}

	/**
	 * Stores the available width for label's contents, and
	 * immediately word-wraps the content to fit the given area.
	 */
	public final void setMaxWidth( int pw ) {
		// Rewrapping only happens when the width changes. Text changes go through setText.
		if ( maxWidth != pw ) {
			this.maxWidth = pw;
			wrapText( 0 );
		}
	}

	/**
	 * @return the width of the widest wrapped line.
	 */
	public final int getMaxLineWidth() {
		// find the widest line
		int w = 0;

		for (int i = 0, s = this.lineCount; i < s; i++) {
			w = Math.max(style.font.stringWidth(getLine( i )), w);
		}

		return w;
	}

	private int getLineHeight() {
		Style style = this.style;
		return style.font.getHeight() + style.iconGap;
	}

	public final int computePrefWidth() {
		return style.font.stringWidth(getContent());
	}

	/**
	 * @return a suggested height for this text block inside a container.
	 */
	public final int getTextHeight() {
		return lineCount * getLineHeight();
	}

	private int getLineStart( int lineIndex ) {
		return lineStarts[ lineIndex ];
	}

	private int getLineEnd(int lineIndex) {
		// The end of a line is the start of the next one, clamped to the text length, or the text
		// length for the last line.
		return (++lineIndex < lineCount) ? Math.min(lineStarts[lineIndex], length()) : length();
	}	

	private char charAt( int i ) {
		return text.charAt(i);
	}

	private int length( ) {
		return text.length();
	}

	private String getLine( int lineIndex ) {
		int start = getLineStart( lineIndex );
		int end = getLineEnd( lineIndex );

		return substring(start, end);
	}

	private String substring(int start, int end) {
		char[] c;
		int count = end - start;
		c = new char[count];
		for (int i = 0; i < count; i++) {
			c[i] = charAt(start + i);
		}
		return new String(c);
	}
	
	/**
	 * Sets the maximum width and calculates the word-wrap.
	 * 
	 */
	public final int computePrefHeight( int pw ) {
		this.setMaxWidth( pw );
		int height = getTextHeight();
		return height;
	}

	private void setLineStart( int lineIndex, int start ) {
		if (lineIndex < lineStarts.length) {
			lineStarts[lineIndex] = start;
		} else {
			lineStarts = appendLineStart(lineStarts, start);
		}
	}

	/**
	 * @return the current text
	 */
	private String getContent() {
		return getText();
	}
		
	/**
	 * Word-wrap the text to fit inside the maximum width available.
	 *  
	 * @param firstLine the first wrapped line that should be changed.
	 */
	private void wrapText(int firstLine) {
		// With no width known yet there is nothing to wrap against. The block is only invalidated
		// and lineCount is kept as it was.
		if (this.maxWidth == 0) {
			this.invalidate();
			return;
		}
		
		int lastLine = firstLine;
		if (lastLine < 0) {
			lastLine = 0;
		}

		Font font = style.font;
		String text = getContent();

		// store some local vars for speed 
		int maxLineWidth = this.maxWidth;
		int len = text.length();
		
		// width from the start of the line
		int lastWrapIndex = -1;
		int lineStart = getLineStart( lastLine );
		
		int i;
		
		++lastLine;
		char ch;

		// Line 0 always starts at 0.
		if ( lineStart == 0 ) {
			setLineStart( 0, 0 );		
		}
		
		// The width is measured from the start of the line up to each character. That is quadratic
		// in the line length but gives exact pixel widths.
		for ( i = lineStart; i < len; ) {
			ch = text.charAt( i++ );

			// is there a line break?
			if (isNewline(ch)) {
				setLineStart( lastLine++, i );
				lastWrapIndex = -1;
				lineStart = i;
			} else if (font.substringWidth(text, lineStart, i - lineStart) > maxLineWidth) {
				// a word break is required?
				if ( lastWrapIndex > -1 ) {
					// When a separator has been seen, the line wraps after it and the scan
					// restarts from that point.
					setLineStart( lastLine++, lastWrapIndex );
					lineStart = lastWrapIndex;
					
					// continue from the wrap point
					i = lineStart;
				} else {
					// the word is too long, break it
					setLineStart( lastLine++, i - 1 );
					// the next line's width is measured from its own start
					lineStart = i - 1;
				}
				lastWrapIndex = -1;
			} else if ( isSeparator(ch) ) {
				// is this a wrappable character?
				lastWrapIndex = i;
			}
		}

		// An invalidation is only requested when the number of lines changes.
		if ( lineCount != lastLine ) {
			invalidate();
		}
		lineCount = lastLine;
	}

	public final void layout( int vx, int vy, int width, int height ) {
		setMaxWidth( width );
	}

	public final void paintChildren( Graphics g, GameCanvas canvas, Style style, int width, int height ) {
		paintLines( g, style, width, style.alignment & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER) );
	}

	public final void paintLines(Graphics g, Style style, int w, int textDir) {
		int h = getLineHeight();
		
		// draw each line, ignoring the ones outside the clip area
		int clipY1 = g.getClipY();
		int clipY2 = clipY1 + g.getClipHeight();
		int y = 0;

		int startIndex = 0;
		int endIndex = lineCount;

		int lineX;
		
		g.setFont(style.font);
		g.setColor(style.textColor);
		
		String text = this.getContent();
		int textLen = text.length();
		
		for (int line = startIndex; line < endIndex; line++) {
			// Lines outside the clip still advance y, so the lines after them keep their
			// positions.
			if ( y > clipY2 || y + h <= clipY1 ) {
				// out of the drawing area, do not render text
			} else {
				// stop at lines past the end of the text
				lineX = getLineStart( line );
				if ( lineX >= textLen ) {
					break;
				}

				// leave out the trailing line break
				int lineY = getLineEnd( line );
				int dl = lineY - lineX;
				// A trailing \n is not drawn, and neither is a \r just before it.
				if ( lineY > 0 && isNewline(text.charAt(lineY - 1))) {
					--dl;
					if ( lineY - 1 > 0 && isCarriageReturn(text.charAt( lineY - 2 ))) {
						--dl;
					}
				}

				switch ( textDir ) {
					case 0:
					case Graphics.LEFT: {
						g.drawSubstring( text, lineX, dl, 0,
								y + Env.screenVariant, Graphics.LEFT | Graphics.TOP );
						break;
					}
					case Graphics.HCENTER: {
						g.drawSubstring( text, lineX, dl, w / 2,
								y + Env.screenVariant, Graphics.HCENTER | Graphics.TOP );
						break;
					}
					case Graphics.RIGHT: {
						g.drawSubstring( text, lineX, dl, w,
								y + Env.screenVariant, Graphics.RIGHT | Graphics.TOP );
						break;
					}
				}
			}
			y += h;
		}
	}

}
