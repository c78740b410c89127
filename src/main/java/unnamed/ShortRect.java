/*
 * A rectangle stored in short fields, with hit and overlap tests; int arguments are cut to 16 bits
 * by the cast. canSlide checks whether a focus move from one rectangle to another fits a
 * direction.
 */
package unnamed;

public final class ShortRect
{ public short x, y, width, height;


  public ShortRect(){}
  private ShortRect( int x, int y, int w, int h)
  { this.x= (short) x;
    this.y= (short) y;
    this.width= (short) w;
    this.height= (short) h;
  }
  
  
  public final String toString()
  { StringBuffer sb= new StringBuffer( 20);
    return sb.append( '[').append( x).append( ',').append( y)
             .append( ' ').append( width).append( ',').append( height)
             .append( ']').toString();
}


  public final boolean contains( int x, int y)
  { return this.x <= x && x < this.x+width && this.y <= y && y < this.y+height;
}


  /**
   * Edges are half-open: this (0,0,10,10) overlaps (5,5,10,10) but not (10,0,5,5), whose left edge
   * meets this rectangle's right edge. An empty rectangle on either side never overlaps.
   */
  public final boolean intersects( int x, int y, int w, int h)
  { int ox= this.x, oy= this.y;
    if ( w <= 0 || h <= 0 || width <=0 || height <=0) return false;
    int x2= x+w, y2= y+h, ox2= ox+width, oy2= oy+height;
    return (x2 < x || x2 > ox) &&
           (y2 < y || y2 > oy) &&
           (ox2 < ox || ox2 > x) &&
           (oy2 < oy || oy2 > y);
}


  public final ShortRect copy(){  return new ShortRect( x, y, width, height);  }

  public final void setBounds( int x, int y, int w, int h)
  { this.x= (short) x;
    this.y= (short) y;
    width= (short) w;
    height= (short) h;
}
  
  public final void clear(){  width= height= x= y= 0;  }

  public final int right(){  return x+width;  }


  // Directions: 1 up, 2 left, 5 right, 6 down
  public static boolean canSlide( int direction, ShortRect srcRect, ShortRect dstRect)
  { boolean X= false; 
    
    // A candidate lying behind the source in the move's direction is rejected; other direction
    // codes skip this check and compare along the y axis.
    switch (direction)
    { case 1:  if (srcRect.y < dstRect.y) return false;  X= true; break;
      case 2:  if (srcRect.x < dstRect.x) return false;  break;
      case 5:  if (srcRect.x > dstRect.x) return false;  break;
      case 6:  if (srcRect.y > dstRect.y) return false;  X= true; break;
    }
    short w, x,h, y;
    int m, s;
    // X picks the axis at right angles to the move: up and down compare x spans, left and right
    // compare y spans. Moving up from x 0 width 10 to x 5 width 10 gives m 10 and s 15, so it
    // succeeds.
    w= X ? srcRect.width : srcRect.height;
    h= X ? dstRect.width : dstRect.height;
    if (w <= 0 || h <= 0) return false;
    x= X ? srcRect.x : srcRect.y;
    y= X ? dstRect.x : dstRect.y;
    m= w+x;  s= h+y;
    // Same overlap test as intersects but along one axis, so the candidate must share some column or
    // row span with the source.
    return (m < x || m > y) && (s < y || s > x);
}
}
