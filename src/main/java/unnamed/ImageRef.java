/*
 * Wraps an image that is created lazily from a resource path, a byte source, a stored record, a
 * region of another reference, or an existing image. getImage performs the load on first call and
 * caches the result, and getWidth and getHeight measure through it. A failed or empty load yields
 * one shared 20x20 checkerboard placeholder, so callers always get an image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A reference to an image.
 */
public final class ImageRef {

	private static final int TYPE_FROM_RESOURCE = 0;
	private static final int TYPE_FROM_DATA = 1;
	private static final int TYPE_FROM_RECORD = 2;
	private static final int TYPE_FROM_IMAGE = 3;
	private static final int TYPE_FROM_REGION = 4;
	
	private static Image placeholder;
	private static Image decodeImage( byte[] rawData ) {
		Image i;
		// Null data and undecodable data both yield the placeholder instead of null.
		if ( rawData == null ) {
			i = getPlaceholderImage();
		} else {
			try {
				i = Image.createImage( rawData, 0, rawData.length );
			} catch ( Throwable e ) {
				i = getPlaceholderImage();
			}
		}
		return i;
	}
	
	public static ImageRef ofResource(String source) {
		return new ImageRef(TYPE_FROM_RESOURCE, source, null, null);
	}

	public static ImageRef blank() {
		return ofImage( getPlaceholderImage() );
	}
	
	private static Image getPlaceholderImage() {
		// The placeholder is built once and shared by every reference; four 10x10 squares
		// alternate between two colours.
		if ( placeholder == null ) {
			Image img = Image.createImage( 20, 20 );
			Graphics g = img.getGraphics();
			
			// draw a chess board
			g.setColor( 0xFFFFFF );
			g.fillRect( 0, 0, 10, 10 );
			g.fillRect( 10, 10, 10, 10 );
			g.setColor( 0xD93939 );
			g.fillRect( 10, 0, 10, 10 );
			g.fillRect( 0, 10, 10, 10 );
			
			placeholder = img;
		}
		return placeholder;
	}
	
	
	private static ImageRef ofImage(Image img) {
		return new ImageRef( TYPE_FROM_IMAGE, null, null, img );
	}
	

	/**
	 * The image is loaded on first use.
	 * 
	 * <p>The <tt>source</tt> and <tt>par</tt> references are released once the image is loaded.</p>
	 */
	private ImageRef(int type, Object source, Object par, Image img) {
		this.kind = (byte) type;
		this.source = source;
		this.extra = par;
		this.image = img;
	}

	private byte kind;
	private Object source;
	private Object extra;
	
	private short width, height;
	
	/**
	 * Loads the image if it is not loaded yet and returns it.
	 *
	 * @return the inner image
	 */
	public final Image getImage() {
		Image img;
		// A null image means nothing has been loaded yet; after the first call the cached image is
		// returned directly.
		if ((img = this.image) == null) {
			try {
				switch (kind) {
				case TYPE_FROM_DATA:
					img = decodeImage(((ByteSource) this.source).getBytes());
					break;
				case TYPE_FROM_RECORD:
					img = decodeImage(((ValueStore) this.source).readBytes((String) this.extra));
					break;
				case TYPE_FROM_RESOURCE:
					img = Image.createImage((String) this.source);
					break;
				case TYPE_FROM_REGION:
					int[] region = (int[]) (this.extra);
					// The region array holds x, y, width and height within the source image, which
					// is itself loaded first if needed.
					img = Image.createImage(((ImageRef) this.source).getImage(), region[0], region[1], region[2], region[3], 0);
					break;
				}
			} catch (Throwable t) {
				// a failed load falls back to the placeholder
			} finally {
				// Sources are dropped whether the load succeeded or threw, so a failed load is not
				// retried and the placeholder stays cached.
				source = null;
				extra = null;
			}
			
			if (img == null) {
				img = getPlaceholderImage();
			}
			this.image = img;
		}
		
		return img;
	}

	private Image image;

	public final int getWidth() {
		// Zero marks a dimension not yet measured; the measured value is stored as a short.
		if (width == 0) {
			width = (short) getImage().getWidth();
		}
		return width;
	}

	public final int getHeight() {
		if (height == 0) {
			height = (short) getImage().getHeight();
		}
		return height;
	}

}
