package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Paints a theme background into the area from (0,0) to (width,height); the fields read depend on
 * type, as listed below.
 */
public class Background {

    /**
     * Shared instance for the none type; the theme reader hands it out to every style without a
     * background, so changing its fields affects all of them.
     */
    public static final Background NONE = new Background(Background.BG_NONE);

	public static final int BG_NONE = 0;
	public static final int BG_SOLID = 1;
	public static final int BG_VGRADIENT = 2;
	public static final int BG_HGRADIENT = 3;

    public static final int BG_IMAGE = 4;

    public static final int BG_IMAGE_FILL = 5;
    public static final int BG_IMAGE_ADAPT = 6;

    public static final int BG_SPECIAL = 8;

    public int type;

    /*
    * Type dependencies:
    *
    * Color fill:
    * color
    *
    * Horizontal gradient:
    * color, gradientColor
    *
    * Vertical gradient:
    * color, gradientColor
    *
    * Image:
    * image, color, alignment
    *
    * Image fill/adapt:
    * image, region
    */

    /**
     * Color to use in some background types.
     */
    public int color;

    /**
     * Second color to use in gradient backgrounds; the fill mode
     * in image fill backgrounds.
     */
    public int gradientColor;

    /**
     * Image to use in image-backed backgrounds.
     */
    public ImageRef image;

    /**
     * Region from the image that is tiled to fill
     * the background area in some backgrounds.
     */
    public Margins region;

    /**
     * Image alignment settings.
     */
    public int alignment;

    public Background(int type) {
		this.type = type;
	}

	public void paint(Graphics g, int width, int height) {
		switch (type) {
		case BG_NONE:
			return;

		case BG_SOLID:
			g.setColor(color);
			g.fillRect(0, 0, width, height);
			break;

		// Despite the name, colors change along x: each column i gets one color, from color at i=0
		// toward gradientColor at width.
		case BG_VGRADIENT: {
			for (int i = 0; i < width; ++i) {
				int c = interpolateColor(color, gradientColor, i, width);
				g.setColor(c);
				g.drawLine(i, 0, i, height-1);
			}
			break;
		}

		// Colors change along y: row i gets one color, so a height of 0 draws nothing.
		case BG_HGRADIENT: {
			for (int i = 0; i < height; ++i) {
				int c = interpolateColor(color, gradientColor, i, height);
				g.setColor(c);
				g.drawLine(0, i, width-1, i);
			}
			break;
		}

        case BG_IMAGE: {
            /* 0x40 repeats horizontally, 0x80 vertically, 0x100 leaves the rest unpainted. */
            boolean repeatX = (alignment & 0x40) != 0;
            boolean repeatY = (alignment & 0x80) != 0;
            Image image = this.image.getImage();
            int imageW = image.getWidth(), imageH = image.getHeight();

            // The background color is skipped when the image repeats both ways, since the tiles
            // then cover the whole area.
            if ((alignment & 0x100) == 0) {
                if (!repeatX || !repeatY) {
                    g.setColor(color);
                    g.fillRect(0, 0, width, height);
                }
            }

            int top = 0;
            // With no vertical alignment bit set, top stays 0, the same as TOP.
            switch (alignment & (Graphics.TOP|Graphics.BOTTOM|Graphics.VCENTER)) {
            case Graphics.TOP:
                top = 0;
                break;
            case Graphics.BOTTOM:
                top = height - imageH;
                break;
            case Graphics.VCENTER:
                top = (height - imageH) / 2;
                break;
            }

            /* Round the top coordinate up to correct value. */
            if (repeatY) {
                // Shifts top into (-imageH, 0] so the first row of tiles starts at or above the
                // area. Example: top 25, imageH 20 gives 5, then -15.
                top %= imageH;
                if (top > 0)
                    top -= imageH;
            }

            int left = 0;
            switch (alignment & (Graphics.LEFT|Graphics.RIGHT|Graphics.HCENTER)) {
            case Graphics.LEFT:
                left = 0;
                break;
            case Graphics.RIGHT:
                left = width - imageW;
                break;
            case Graphics.HCENTER:
                left = (width - imageW) / 2;
                break;
            }

            if (repeatX) {
                left %= imageW;
                if (left > 0)
                    left -= imageW;
            }

            while (top < height) {
                int h = Math.min(imageH, height - top);
                int x = left;
                int srcy = 0;
                // A tile that starts above the area is clipped: its visible height shrinks and the
                // source row starts at -top.
                if (top < 0) {
                    h += top;
                    srcy = -top;
                    top = 0;
                }

                while (x < width) {
                    int w = Math.min(imageW, width - x);
                    int srcx = 0;
                    // A tile that starts left of the area is clipped the same way on the x side.
                    if (x < 0) {
                        w += x;
                        srcx = -x;
                        x = 0;
                    }

                    g.drawRegion(image,
                        srcx, srcy, w, h,
                        Sprite.TRANS_NONE, x, top,
                        Graphics.LEFT|Graphics.TOP);

                    if (!repeatX)
                        break;
                    x += w;
                }

                top += h;
                if (!repeatY)
                    break;
            }
            break;
        }

        case BG_IMAGE_FILL:
		case BG_IMAGE_ADAPT: {
            Margins r = this.region;

            // The border painter draws the edges; when it returns false nothing further is
            // painted.
            if (!BorderPainter.paintTiled(g, image, r, width, height))
                return ;

			int innerWidth = width - (r.left + r.right);
			int innerHeight = height - (r.top + r.bottom);

            /* Try painting a solid color if possible. */
            if (type == BG_IMAGE_FILL) {
                // A fill mode of 0 means not yet decided; sampling sets it to BG_VGRADIENT (solid)
                // or BG_HGRADIENT (keep tiling), so it runs once per background.
                if (gradientColor == 0)
                    sampleColor();
                if (gradientColor == BG_VGRADIENT) {
                    g.setColor(color);
                    g.fillRect(r.left, r.top, innerWidth, innerHeight);
                    return;
                }
            }

            /* Tile the inner region. */
			Image img = image.getImage();
			// The tile is the image minus the region margins, and each step copies from the
			// region's top-left corner. A tile width or height of 0 would never advance x or y.
			int tileWidth = img.getWidth() - r.left - r.right;
			int tileHeight = img.getHeight() - r.top - r.bottom;

			int y = 0;
			while (y < innerHeight) {
				int h = Math.min(tileHeight, innerHeight - y);
				int x = 0;
				while (x < innerWidth) {
					int w = Math.min(tileWidth, innerWidth - x);

                    /* draw the source region from the current tile */
					g.drawRegion(img,
							r.left, r.top, w, h,
							Sprite.TRANS_NONE,
							r.left + x, r.top + y,
							Graphics.LEFT|Graphics.TOP);

					x += w;
				}
				y += h;
			}
			break;
		}

		// Type 7 has no named constant and defers to the shared theme background.
		case 7:
			/* Delegate to the shared theme background. */
			GameCanvas.getInstance().paintProgress(g, width, height);
			break;
		}
	}

    /** Takes the top-left pixel of the tiled region as the fill color
    * and switches to solid filling, or keeps tiling on platforms
    * that paint slowly.
    */
    private void sampleColor() {
        // On devices flagged as slow painters, sampling is skipped and the inner region is always
        // tiled.
        if (Env.hasFlag(Env.SLOW_PAINT)) {
            gradientColor = BG_HGRADIENT;
        } else {
            int[] pixelBuffer = new int[1];
            Image srcImage = image.getImage();
            // Reads one ARGB pixel, so color may carry alpha bits; the solid fill uses it as
            // given.
            srcImage.getRGB(pixelBuffer, 0, 1, region.left, region.top, 1, 1);
            color = pixelBuffer[0];
            gradientColor = BG_VGRADIENT;
        }
    }

	/**
	 * Linear blend per channel at totalSteps/totalLength, alpha dropped. Example: red 0 to 255 at
	 * step 1 of 4 gives 63. totalLength must be non-zero.
	 */
	public static int interpolateColor(int c0, int c1, int totalSteps,
			int totalLength) {
		int r0 = (c0 >> 16) & 0xff;
		int g0 = (c0 >> 8) & 0xff;
		int b0 = c0 & 0xff;

		int r1 = (c1 >> 16) & 0xff;
		int g1 = (c1 >> 8) & 0xff;
		int b1 = c1 & 0xff;

		return (r0 + (r1 - r0) * totalSteps / totalLength) << 16
				| (g0 + (g1 - g0) * totalSteps / totalLength) << 8
				| (b0 + (b1 - b0) * totalSteps / totalLength);
	}

}
