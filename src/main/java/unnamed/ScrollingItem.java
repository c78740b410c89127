/*
 * Draws one item that drifts leftward across a band as x grows, wrapping around. The image is used
 * when it is available; otherwise a filled circle is drawn under the isBeta check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velvanix.Velvanix;

public final class ScrollingItem
{ private int offset, y, width;
  private int color;
  private ImageRef image;

  public ScrollingItem( int offset, int y, int pp, ImageRef image, int color)
  { this.offset= offset;
    this.y= y;
    this.width= pp;
    this.image= image;
    this.color= color;
}

  public final void paint( Graphics g, int width, int x)
  { ImageRef iref;
    if ((iref= image) != null)
    { Image image;
      if ((image= iref.getImage()) != null)
      { int span= width+ image.getWidth();
        g.drawImage( image, width-(this.width* x /100+offset)%span,
                      y, Graphics.TOP| Graphics.LEFT);
}
      return;
}
    if (Velvanix.isBeta())
    { int s= this.width/7;
      x= width-(this.width*x/100+offset)%(width+s);
      g.setColor( color);
      g.fillRoundRect( x, y, s, s, s, s);
}
}
}
