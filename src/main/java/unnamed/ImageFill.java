/*
 * Widget that draws a single image at its natural size, placed within the given area by the
 * style's alignment. Its preferred size is the image's size, or 0 by 0 when there is no image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Displays a single image aligned within its area.
*
*/
public final class ImageFill extends Widget {

	private ImageRef image;

	public ImageFill(Style style, ImageRef image) {
		this(style, image, 0, 0);
	}

	private ImageFill(Style style, ImageRef image, int width, int height) {
		super(style, width, height);
		this.image = image;
	}

	public final int computePrefWidth() {
        return image != null ? image.getWidth() : 0;
	}

	public final int computePrefHeight(int theWidth) {
        return image != null ? image.getHeight() : 0;
	}

	public final void paintChildren(Graphics g, GameCanvas canvas, Style style, int width, int height) {
		if (image == null)
			return;

		Image img = image.getImage();
		if (img == null)
			return;

		// Offsets come from GameCanvas.alignHorizontal and alignVertical using the style's
		// alignment bits; the image is then drawn with its top-left corner at that point.
		int alignment = style.alignment;
		int dstX = GameCanvas.alignHorizontal(alignment, width, img.getWidth());
		int dstY = GameCanvas.alignVertical(alignment, height, img.getHeight());
		g.drawImage(img, dstX, dstY, Graphics.LEFT|Graphics.TOP);
	}

}
