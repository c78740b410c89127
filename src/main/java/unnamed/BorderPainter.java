/*
 * Paints a border inside a width-by-height box, using the inherited margins as the thickness of
 * each side. Mode NONE draws nothing. TINTED draws nested one-pixel lines on each side in the
 * colors held by the colors Margins. TILED hands the image to paintTiled, which copies the corners
 * and repeats the edge strips. The interior is left for the caller to fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderPainter extends Margins
{ public static final BorderPainter EMPTY= new BorderPainter(0);
  public static final int NONE= 0, TINTED= 1, TILED= 2;

  public Margins colors;
  public ImageRef image;

  private int mode;

  public BorderPainter( int mode) { this.mode= mode;  }


  public final void paint( Graphics g, int width, int height)
  { int m;
    switch (mode)
    { case NONE: return;
      case TINTED:
        { Margins c= colors;

          // drawLine includes both end points, so the far edges sit at width-1 and height-1; with
          // top 2 and width 10 the lines are y=1 from x 1 to 8 and y=0 from x 0 to 9.
          width--;
          height--;
          g.setColor( c.top);
          m= top; while ( --m >= 0) g.drawLine( m, m, width-m, m);
          g.setColor( c.right);
          m= right; while ( --m >= 0) g.drawLine( width-m, m, width-m, height-m);
          g.setColor( c.bottom);
          m= bottom; while ( --m >= 0) g.drawLine( m, height-m, width-m, height-m);
          g.setColor( c.left);
          m= left; while ( --m >= 0) g.drawLine( m, m, m, height-m);
          break;
        }
      case TILED:
        { paintTiled( g, image, this, width, height);
          break;
        }
    }
  }



  // Draws the image as a border: corners as they are, edges tiled; false if the image is too small
  public static boolean paintTiled( Graphics g, ImageRef iref, Margins m,
                                    int width, int height)
  { Image image= iref.getImage();
    int imageWidth= image.getWidth(), imageHeight= image.getHeight();
    int top= m.top, right=m.right, bottom=m.bottom, left=m.left;

    // Without a middle strip between the corners there is nothing to repeat, so nothing is drawn
    // and false is returned.
    if (left+right >= imageWidth || top+bottom >= imageHeight) return false;

    if (left >0)
    { if (top >0)
        g.drawRegion( image, 0, 0, left, top, 0, 0, 0, Graphics.TOP|Graphics.LEFT);
      if (bottom >0)
        g.drawRegion( image, 0, imageHeight-bottom, left, bottom, 0,
                      0, height-bottom, Graphics.TOP|Graphics.LEFT);
    }
    if (right >0)
    { if (top >0)
        g.drawRegion( image, imageWidth-right, 0, right, top, 0,
                      width-right, 0, Graphics.TOP|Graphics.LEFT);
      if (bottom >0)
        g.drawRegion( image, imageWidth-right, imageHeight-bottom, right, bottom, 0,
                      width-right, height-bottom, Graphics.TOP|Graphics.LEFT);
    }
    int rem= width -left -right;
    if (rem >0)
    { int chw= imageWidth -left -right, x= left;
      while (rem >0)
      { if (chw >= rem) chw= rem;
        if (top >0)
          g.drawRegion( image, left, 0, chw, top, 0, x, 0, Graphics.TOP|Graphics.LEFT);
        if (bottom >0)
          g.drawRegion( image, left, imageHeight-bottom, chw, bottom, 0,
                        x, height-bottom, Graphics.TOP|Graphics.LEFT);
        rem-= chw;
        x+= chw;
     }
    }
    rem= height -top -bottom;
    if (rem >0)
    { int chh= imageHeight -top -bottom, y= top;
      while (rem >0)
      { if (chh >= rem) chh= rem;
        if (left >0)
          g.drawRegion( image, 0, top, left, chh, 0, 0, y, Graphics.TOP|Graphics.LEFT);
        if (right >0)
          g.drawRegion( image, imageWidth-right, top, right, chh, 0,
                        width-right, y, Graphics.TOP|Graphics.LEFT);
        rem-= chh;
        y+= chh;
     }
    }
    return true;
  }
}
