package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A label with an optional icon and a text.
 */
public final class IconLabel extends Widget {

	public ImageRef icon;
	public String text;
	// the text scroll position
	public int scrollOffset = -1; 
	
	public IconLabel( Style style, ImageRef icon, String text ) {
		super( style );
		this.icon = icon;
		this.text = text;
	}
	
	public final String toString() {
		return text;
	}

	/**
	 * Sets the icon drawn beside the text and resets the text scroll position.
	 * @param icon
	 */
	public final void setIcon( ImageRef icon ) {
		this.icon = icon;
		this.scrollOffset = -1;
	}

	public final int computePrefWidth() {
		// calculate the width required by the text plus the icon size
		int w = text == null ? 0 : style.font.stringWidth(text);

		if ( icon != null ) {
			// The width is the text width plus the gap plus the icon width.
			w += style.iconGap + icon.getWidth();
		}
		
		return w;
	}

	public final int computePrefHeight( int pw ) {
		// calculate the height required by the text plus the icon size
		int h = style.font.getHeight();

		if ( icon != null ) {
			h = Math.max( h, icon.getHeight() );
		}
		return h;
	}


	public final void layout( int vx, int vy, int width, int height ) {
		// restart the text scrolling
		scrollOffset = -1;
	}
	
	public final void paintChildren(Graphics g, GameCanvas canvas, Style style, int width, int height) {
		int dw = width;
		int iconGap;
		
		if ( icon != null ) {
			Image img = icon.getImage();
			// draw the icon,
			iconGap = img.getWidth() + style.iconGap;
			// An iconAlign of 0 puts the icon on the left and shifts the text past it. Any other
			// value puts it on the right.
			if ( style.iconAlign == 0 ) {
				// translate the text to the right of the icon
				g.drawImage( img, 0, height / 2, Graphics.LEFT | Graphics.VCENTER );
				g.translate( iconGap, 0 );
			} else {
				g.drawImage( img, dw, height / 2, Graphics.RIGHT | Graphics.VCENTER );
			}
			// The text width loses the icon width and the gap in either case.
			dw -= iconGap;
		}
		if (text == null) { return; }
		
		g.setColor( style.textColor );
		g.setFont( style.font );
		
		// The translation from the icon is not undone here.
		scrollOffset = GameCanvas.drawText( g, this.text, this.scrollOffset, dw, height, style.alignment, 0, 0 );
	}
	
	
}
