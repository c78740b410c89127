/*
 * Holds the look of a widget: sizes, colors, fonts, icons, a background and a border, with
 * padding, border thickness and margin as three nested insets. getMargins caches the sum of the
 * three insets for layout. paint steps through the same three layers, painting the border and
 * background on the way, and leaves the Graphics translated to the content origin. A style can be
 * copied from another and can point to a parent that resolve returns.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Style
{ public static boolean debugBorders;
  

  public String name;
  public Margins padding, margin;

  public int width, height, minHeight;

  public int textColor, highlightColor, shadowColor, borderColor;
  
  public int alignment, iconAlign;
  public Font font, focusFont, pressedFont, hoverFont;
  public int spacingX, spacingY, iconGap;


  public Background content;
  public BorderPainter border;
  
  public ImageRef leftIcon, rightIcon, topIcon, bottomIcon; 
  public Style parent;


  //### Instance state
  public Margins totalMargins;


  public Style( String name)
  { this.name= name;
    reset();
}

  /**
   * This is also the second step of both constructors; clearing totalMargins makes the next
   * getMargins recompute the sum.
   */
  public final void reset()
  { padding= Margins.ZERO;
    border= BorderPainter.EMPTY;
    content= Background.NONE;
    margin= Margins.ZERO;
    
    font= focusFont= pressedFont= hoverFont= Font.getDefaultFont();

    leftIcon= rightIcon= topIcon= bottomIcon= null;

    parent = null;
    totalMargins= null;
}
  
  /**
   * Copies the visual fields from source by reference; name comes from the argument, while
   * iconAlign and parent keep the values reset gave them. A null source yields a plain reset
   * style.
   */
  public Style( String name, Style source)
  { this(name);
    if(source!=null)
    { width= source.width;        height= source.height;
      minHeight= source.minHeight;
      
      padding= source.padding;    border= source.border;
      content= source.content;    margin= source.margin;
      
      font = source.font;
      focusFont = source.focusFont;
      pressedFont = source.pressedFont;
      hoverFont = source.hoverFont;

      spacingX= source.spacingX;
      spacingY= source.spacingY;
      iconGap= source.iconGap;

      alignment= source.alignment;

      leftIcon= source.leftIcon;
      rightIcon= source.rightIcon;
      topIcon= source.topIcon;
      bottomIcon= source.bottomIcon;
      
      textColor= source.textColor;      highlightColor= source.highlightColor;
      shadowColor= source.shadowColor;      borderColor= source.borderColor;
}
}

  /**
   * Computed once and cached; changing padding, border or margin afterwards does not change the
   * result until reset runs.
   */
  public final Margins getMargins()
  { if (totalMargins == null)
      totalMargins =
              new Margins(padding.left + border.left + margin.left,
                      padding.right + border.right + margin.right,
                      padding.top + border.top + margin.top, padding.bottom + border.bottom + margin.bottom);
    
    return totalMargins;
}
  
    public final int getMarginLeft()
    {
        return getMargins().left;
    }
  
    public final int getMarginTop()
    {
        return getMargins().top;
    }
  
    public final int getMarginHorizontal()
    {
        return getMargins().horizontal();
    }
  
    public final int getMarginVertical()
    {
        return getMargins().vertical();
    }
        
    private Style resolveParent()
    {
      return parent != null ? parent : this;
    }

    public final Style resolve( boolean pre)
    {
      return pre ? resolveParent() : this;
    }

    /**
     * The translations add up and are not undone, so the caller is left at the content origin.
     * With width 100, padding 5 per side and border 2 per side, the border gets 90, the background
     * 86, and with clip the clip width is 86 minus the horizontal margin.
     */
    public final void paint( Graphics g, int width, int height, boolean clip)
    {
      int w= width-padding.horizontal(), h= height-padding.vertical();
      
      g.translate( padding.left, padding.top);
      //! Paint border
      border.paint( g, w, h);
      
      //! Paint background
      g.translate( border.left, border.top);
      int dx= w -border.horizontal();
      int dy= h -border.vertical();
      content.paint( g, dx, dy);

      //! Translate to content
      g.translate( margin.left, margin.top);
      if(debugBorders)
      {
       // The debug outline is drawn in blue with a dotted stroke around the style's outer box,
       // found by subtracting the three accumulated offsets.
       g.setColor(0xFF); g.setStrokeStyle(1);
       g.drawRect( -(padding.left + border.left + margin.left),
               -(padding.top + border.top + margin.top), width-1, height-1);
        g.setStrokeStyle(0);
      }


      if (clip)    g.clipRect( 0, 0, dx - margin.horizontal(), dy - margin.vertical());
    }


    /**
     * Visits every non-null image reference of this style, then repeats for each style up the
     * parent chain.
     */
    public final void releaseImages()
    {
      if(leftIcon != null)
        leftIcon.getImage();
      if(rightIcon != null)
        rightIcon.getImage();
      if(topIcon != null)
        topIcon.getImage();
      if(bottomIcon != null)
        bottomIcon.getImage();
      if(border.image != null)
        border.image.getImage();

      if(content.image != null)
        content.image.getImage();
      if (parent !=null)
        parent.releaseImages();
}
}
