package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bar that shows the two command key labels of the current screen.
 */
public final class CommandBar extends Widget {

	public boolean vertical;
	
	/**
	 * The MenuItems to be painted and activated with the command keys, if found.
	 */
	public IconLabel leftKey;
	public IconLabel rightKey;

	public CommandBar( final Window parent, boolean vertical ) {
		super(GameCanvas.getStyle( "options" ));
		this.parent = parent;
		this.vertical = vertical;
	}
	
	public final void onCommand( int type ) {
		final Window screen = (Window) this.parent;
		Widget displayable = screen.focused;
		Component menu;
		if ( (menu = screen.listener) == null ) {
			return; // no current handler
		}
		
		// get the selected option
		Widget item = null;
		// Namely, if the command keys are swapped...
		boolean swapped = Env.hasFlag(Env.SWAP_SOFT_KEYS);
		
		// Type 1 is the left command key and type 2 the right one. When SWAP_SOFT_KEYS is set
		// the two keys are swapped, matching the swap in refreshKeys.
		switch ( type ) {
			case 1: {
				item = swapped ? rightKey : leftKey;
				break;
			}
			case 2: {
				item = swapped ? leftKey : rightKey;
				break;
			}
		}
		
		if (item != null) {
			int label = item.commandId;
			// A command id of -1 marks the options entry. It opens the handler's popup instead of
			// dispatching a command.
			if (label == -1) {
				Menu popup;
				if ((popup = menu.getHandler()) != null) {
					popup.show( screen );
				}
				return;
			}
					
			// The focused widget goes along with the command, so it may be null when nothing has
			// focus.
			GameCanvas.getInstance().postEvent( menu, displayable, label );
		}
	}

	public final int resolveWidth() {
		// The width is fixed and does not depend on the label texts.
		return 85;
	}

	public final int computePrefHeight( int pw ) {
		return style.font.getHeight();
	}

	
	/**
	 * Verifies which of the 2 commands are being handled and updates the option labels.
	 * <br>When the handler allows no command options, the labels are not displayed at all.
	 */
	public final void refreshKeys() {
		Window screen = (Window) this.parent;
		Component menu;
		if ( (menu = screen.listener) == null ) {
			// no commands can be handled, hide both
			leftKey = (null);
			rightKey = (null);
		} else {
			boolean swapped = Env.hasFlag(Env.SWAP_SOFT_KEYS);
			// Element 1 belongs to the left key and element 2 to the right one, swapped when
			// SWAP_SOFT_KEYS is set. This keeps painting and onCommand in agreement.
			leftKey = menu.getElement(swapped ? 2 : 1);
			rightKey = menu.getElement(swapped ? 1 : 2);
			// Resetting scrollOffset to -1 restarts the scrolling text from its beginning the next
			// time it is painted.
			if (leftKey != null) leftKey.scrollOffset = -1;
			if (rightKey != null) rightKey.scrollOffset = -1;
		}
		// This is called on every refresh, including the one that hides both keys.
		repaint();
	}

	public final void paintChildren( Graphics g, GameCanvas canvas, Style style, int width, int height ) {
		final Image rock = style.leftIcon.getImage();
		final int dx = rock.getWidth();

		// set up the drawing state
		g.setColor(style.textColor);
		g.setFont(style.font);

		int dy = style.font.getHeight();
		// paint the item names
		if ( vertical ) {
			// In the vertical bar the rollup icon sits in the middle. Each key gets half of what
			// is left minus 4 pixels; with width 100 and an icon 20 wide, each key is 38 wide.
			int w = (width - dx - 4) / 2;
			paintKey(g, leftKey, 0, 0, w, dy, Graphics.LEFT | Graphics.TOP, true);
			paintKey(g, rightKey, width - w, 0, w, dy, Graphics.RIGHT | Graphics.TOP, false);
		} else {
			// In the other orientation both keys span the full width, one at the top and one at
			// the bottom, and both are right-anchored.
			paintKey(g, leftKey, 0, 0, width, dy, Graphics.RIGHT | Graphics.TOP, true);
			paintKey(g, rightKey, 0, height - dy, width, dy, Graphics.RIGHT | Graphics.TOP, true);
		}
		
		// the rollup indicator
		int flags = ((Window) parent).getScrollDirections();
		if ( flags != 0 ) {
			int rockHeight = rock.getHeight();
			int gap = style.iconGap;
			int halfDY = rockHeight / 2;
			int innerWidth = dx - gap * 2;
			// center the indicator in the bar
			int x = (width - dx) / 2;
			int y = (height - rockHeight) / 2;

			// paint the rollup triangles, if applicable: up, down, left, right
			if ( (flags & 0x10) != 0 ) {
				// The icon image is split into parts. The top half of the middle strip is the up
				// arrow, the bottom half the down arrow, and the gap-wide side columns are the
				// left and right arrows.
				g.drawRegion( rock, gap, 0, innerWidth, halfDY, 0, x + gap, y, Graphics.LEFT | Graphics.TOP );
			}
			if ( (flags & 0x20) != 0 ) {
				g.drawRegion( rock, gap, halfDY, innerWidth, halfDY, 0, x + gap, y + halfDY, Graphics.LEFT | Graphics.TOP );
			}
			if ( (flags & 4) != 0 ) {
				g.drawRegion( rock, 0, 0, gap, rockHeight, 0, x, y, Graphics.LEFT | Graphics.TOP );
			}
			if ( (flags & 8) != 0 ) {
				g.drawRegion( rock, dx - gap, 0, gap, rockHeight, 0, x + dx - gap, y, Graphics.LEFT | Graphics.TOP );
			}
		}
	}

	private static void paintKey(Graphics g, IconLabel item, int x, int y, int w, int h, int anchor, boolean left) {
		if ( item != null ) {
			// determine the text position
			int dx;
			ImageRef icon = item.icon;
			if ( icon != null ) {
				// The text box is narrowed by the icon width plus 2 pixels. A left icon also
				// shifts the text start to the right.
				dx = icon.getWidth();
				// offset the icon drawing, the text drawing will be cliped
				if (left) {
					g.drawImage(icon.getImage(), x, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
					x += dx;
				} else {
					g.drawImage(icon.getImage(), x + w, y + h / 2, Graphics.RIGHT | Graphics.VCENTER);
				}
				w -= dx + 2;
			}
			// The returned offset is stored back so the text keeps scrolling across repaints.
			int off = GameCanvas.drawText( g, item.text, item.scrollOffset, w, h, anchor, x, y );
			item.scrollOffset = off;
		}
	}
	
	public final boolean handleEvent( int type, int x, int y ) {
		if (type == 1) {
			Window parent = (Window) this.parent;
			boolean swapped = Env.hasFlag(Env.SWAP_SOFT_KEYS);
			int off;
			
			if ( vertical ) {
				// Touches inside the icon's middle band, half the icon size on each side of the
				// centre, are ignored. Touches before that band act as soft key -6 and touches
				// after it as -7, swapped when SWAP_SOFT_KEYS is set.
				off = style.leftIcon.getWidth() / 2;
				int cen = bounds.width / 2;
				if ( x < cen - off ) {
					parent.handleKey(1, swapped ? -7 : -6);
				} else if ( x > cen + off ) {
					parent.handleKey(1, swapped ? -6 : -7);
				}
			} else {
				off = style.leftIcon.getHeight() / 2;
				int cen = bounds.height / 2;
				if ( y < cen - off ) {
					parent.handleKey(1, swapped ? -7 : -6);
				} else if ( y > cen + off ) {
					parent.handleKey(1, swapped ? -6 : -7);
				}
			}
		}
		// Every event is reported as consumed, even ones that are not presses.
		return true;
	}

}
