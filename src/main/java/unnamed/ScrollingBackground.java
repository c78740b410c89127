/*
 * Background that, for type BG_SPECIAL, fills with the "dashboard" style's text color and then
 * draws a list of ScrollingItem objects shifted by the ticker's current value. Other types are
 * painted by the base class. The item list is built on the first such paint, from the size passed
 * to that paint.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
* A random background thingy.
*
*/
public final class ScrollingBackground extends Background {

	private ObjectList items;
	private Tween ticker = new Tween(400);

	private int scale = 100;

	public ScrollingBackground() {
		super(Background.BG_SPECIAL);
	}

	public final void paint(Graphics g, int width, int height) {
		if (type == Background.BG_SPECIAL) {
			int offs = scale * ticker.current / scale;

			// draw background color
			Style style = GameCanvas.getStyle("dashboard");
			g.setColor(style.textColor);
			g.fillRect(0, 0, width, height);

			// Built once; later paints with a different size reuse the same items.
			if (items == null)
				populate(width, height);

			ObjectList items = this.items;
			for (int i = 0, count = items.size; i < count; ++i) {
				ScrollingItem item = (ScrollingItem) items.get(i);
				item.paint(g, width, offs);
			}

		} else {
			super.paint(g, width, height);
		}
	}

	private void populate(int width, int height) {
		items = new ObjectList();

		Random rand = new Random();

		/* prime the items */
		Style style = GameCanvas.getThemeManager().getTheme("dashboard");
		int y = 15;
		int step = 20;
		while (y < height) {
			ImageRef image = null;
			int radius = 0;
			int halo = 0;

			// Each item picks one of three icon, radius and halo sets from the "dashboard" theme.
			switch (Math.abs(rand.nextInt()) % 3) {
			case 0:
				image = style.rightIcon;
				radius = style.minHeight;
				halo = style.highlightColor;
				break;
			case 1:
				image = style.topIcon;
				radius = style.spacingY;
				halo = style.shadowColor;
				break;
			case 2:
				image = style.bottomIcon;
				radius = style.iconGap;
				halo = style.borderColor;
				break;
			}

			int x = Math.abs(rand.nextInt()) % width;
			ScrollingItem item = new ScrollingItem(x, y,
					radius, image, halo);
			items.add(item);

			// The rows get denser going down: gaps run 20, 17, 14, 11, 8, then stay at 5. An item
			// with a 10-pixel image at y=15 puts the next item at y=45.
			y += (image != null ? image.getHeight() : radius / 7) + step;
			step -= 3;
			if (step < 5)
				step = 5;
		}
	}

}
