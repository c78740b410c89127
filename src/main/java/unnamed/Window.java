/*
 * A top-level widget with two children, a content widget and a soft-key CommandBar, that also
 * holds the focus state and routes keys for everything inside. The factories wrap content in a
 * ScrollPane unless it already is one or a GridLayout. layout splits the area between content and
 * soft keys and picks an initial focus. handleKey tries the soft keys, the focused widget and the
 * listener in turn, then turns arrow keys into moveFocus, which walks the tree with nextFocusable
 * and filters candidates with ShortRect.canSlide. Whatever focus cannot use goes to the form.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Window extends Widget
{ public Widget content;
  public Widget focused;
  public Component listener;
  public CommandBar softKeys;


  // ### Static constructors
  public static Window createWindow( Widget content)
  { Style shell= GameCanvas.getStyle( "window.shell");
    Frame frame= new Frame(wrap( content, 0, 0));
	  
    return new Window( shell, frame);
}

  
  public static Window createForm( Widget content)
  { Style shell= GameCanvas.getStyle( "form.shell");
    Window w= new Window( shell, wrap(content, -100, -100));
    // Flag 4 marks the window opaque, see isOpaque.
    w.flags|= 4;
    return w;
}


  // ### Window API
  public final ScrollPane getForm()
  {
	  // Depth-first search from content; the cast holds because the form branch only returns ScrollPane
	  // instances.
	  return (ScrollPane) find( content, true);
  }

  /**
   * Searches depth-first, children in index order; form selects a ScrollPane match, otherwise a
   * Panel. A matching w is returned before its children are searched.
   */
  private Widget find( Widget w, boolean form)
  {
    if (form ?
          w instanceof ScrollPane : w instanceof Panel)
    { return w;
}
    else
    {
      if (w != null)
        for (int i= 0; i < w.getChildCount(); i++)
        {
          Widget f;
          if ((f= find( w.getChild( i), form)) != null)
            return f;
}
}
    return null;
}

  private static Widget wrap( Widget content, int width, int height)
  {
  // A GridLayout or ScrollPane is used as is; anything else gets a default-styled ScrollPane around it.
  if (!(content instanceof GridLayout) && !(content instanceof ScrollPane))
  { return new ScrollPane( GameCanvas.getThemeManager().getDefaultTheme(), content, width, height);
}
    return content;
}

  public final int getScrollDirections()
  {
	  // Lookup order is the focused widget's form, then this window's form, then content; the
	  // result is 0 when none exists.
	  Widget w= null;
    // Flag 0x80 skips focus and form lookup and takes the directions from content directly.
    if ((flags & 0x80) == 0)
    { if (focused != null)
	        w= focused.getForm();
      if (w == null)
		       w= getForm();
    }
    
	  if (w == null)
		    w= content;
    return w !=null ? w.getScrollDirections() : 0;
}
    private Window( Style shell)
  { super( shell);
	  setPrefSize( -100, -100); 
    // Soft-key bar created in every window; Env WIDE_SCREEN is passed negated.
    this.softKeys= new CommandBar( this, !Env.hasFlag(Env.WIDE_SCREEN));
}

  private Window( Style shell, Widget content)
  { this( shell);
    setSlot( 0, content);
}

  /**
   * Always two children, content and soft keys; the focused widget lies inside content.
   */
  public final int getChildCount(){  return 2;  }

  public final Widget getChild( int index)
  { return index == 0 ? content :  softKeys;
}

  private void setSlot( int slot, Widget ch)
  { if (slot == 0)
    { if (ch !=null) ch.parent= this;
      content= ch;
}
}

  public final boolean isOpaque(){  return (flags & 4) != 0;  }

  public final boolean isModal(){  return (flags & 0x20) != 0;  }


  public final void scrollToFocus( int direction)
  { Widget w= focused;
    ScrollPane s;
    // Edges are passed as top, right, bottom, left; the bottom uses getHeight rather than the
    // stored bounds height.
    if (w != null && (s= w.getForm()) != null)
    { ShortRect r= w.bounds;
      int xT= r.x, xR= r.x+r.width;
      int yT= r.y, yR= r.y+w.getHeight();
      s.onEvent( direction, yT, xR, yR, xT);
}
}


  public final void setFocus( Widget w, int direction)
  { Widget old= focused;
    focused= w;
    // The previous focus is repainted before the new one receives focus.
    if (old !=null) old.repaint();
    // The focus-change command -2 is posted only when the widget differs, while the direction
    // event is queued even when the same widget is focused again.
    if (w !=null)
    { w.repaint();
      if (w != old)
        GameCanvas.getInstance().postCommand( w, -2);
      GameCanvas.getInstance().queueEvent( this, direction);
}
}


  public final boolean isFocusPath( Widget n )
  {
	  boolean fn_res= false;

    while(n != null)
    {
      if(n.isFocusable())
      {
        // Only the nearest focusable ancestor counts: the path matches only if that one is
        // focused.
        if(n == focused)
        { fn_res= true;
        }
        break;
      }

      n = n.parent;
    }

    return fn_res;
}



  // ### Focus navigation

  private static Widget nextFocusable( boolean next, Widget n )
  {
    Widget cpp, cp, cr= n;
    // trav means the walk is leaving cr instead of entering it. A focusable n with children starts
    // in that state, so its own children are skipped and the search moves to its siblings.
    boolean trav= n.getChildCount() > 0 && n.isFocusable();

    while (cr != null)
    {
      cpp= cr.parent;

	  if (trav || cr.getChildCount() <= 0)
      {
        if (cpp == null)
			return null;

        // With no sibling in this direction, the walk climbs to the parent with trav set and keeps
        // moving outward. The parent it climbs to is tested too, so a focusable ancestor can be
        // returned.
        cp= next ? cpp.nextSibling( cr) : cpp.previousSibling( cr);
        if (trav= cp == null)
			cp= cpp;
      }
      else
      {
        cp= next ? cr.getFirstChild() :  cr.getLastChild();
        if (cp == null)
		  cp= cpp;
      }

      if(cp.isFocusable())
        return cp; //! Focusable match

      // Coming back to the start, or reaching a node with no parent, ends the search with null.
      if (cp == n) return null;
      cr= cp;
}
    return null;
}


  private static boolean isInForm(Widget n)
  { if(n != null)
    { ScrollPane s; 
	  if((s = n.getForm()) != null)
		return s.isInView(n.bounds);

      return true;
    }

    return false;
}


  // Directions: 1 up, 2 left, 5 right, 6 down
  private boolean moveFocus( int direction)
  { boolean next;
    next= direction==5 || direction==6;

    Widget currentFocus= focused;
    if (currentFocus !=null)
    { boolean firstReserve=
          direction==5 || direction==2;

      ShortRect r= currentFocus.bounds;
      Widget f= currentFocus;
      Widget fallBack= null;

      while (true)
    { f= nextFocusable( next, f);

        if (f==null)
        { if (fallBack !=null)
          { setFocus( fallBack, direction);
            return true; //! Next focus from reserve
}
          return false;
        }
        if (firstReserve && fallBack==null) fallBack= f;

        if (ShortRect.canSlide( direction, r, f.bounds)) break;
}

      // A candidate outside the form's visible area makes this return false, so handleKey offers
      // the direction to the form's onAction instead.
      if (!isInForm(f)) return false;

      setFocus( f, direction);
      return true; //! Next focus candidate
    }
    else
    { Widget n= null;
      // With nothing focused, the first focusable widget under content is taken; a null result
      // also returns false through isInForm.
      if (! isInForm( (n= nextFocusable( next, content))))
        return false;

      setFocus( n, next ? 2 : 5);
      return true; //! First focus candidate
}
}


  public final void layout( int x, int y, int width, int height)
  {
    //! Layout softKeys, if visible
	//! Set content bounds
    CommandBar sk= softKeys;
    Widget content= this.content;

    if (sk.isVisible())
	{
      // Vertical soft keys take a strip of their resolved height at the bottom: height 320 with
      // skh 40 gives content 280 high and the bar at y+280. Otherwise the bar takes a strip of its
      // width at the right.
      if (sk.vertical)
      { int skh= sk.resolveHeight(0);
        if (content !=null) content.setBounds( x, y, width, (height-skh));
        sk.setBounds( x, y+height-skh, width, skh);
    }
      else
      { int skw= sk.resolveWidth();
        int remWidth= width - skw;
        if (content !=null) content.setBounds( x, y, remWidth, height);
        sk.setBounds( x+width-skw, y, skw, height);
}
    }
    else
    { if (content !=null)
        content.setBounds( x, y, width, height);
}

    //! Select default focus
    if (content !=null && focused == null)
	{
      // Initial focus is taken without setFocus, so no repaint or display focus happens.
      focused= nextFocusable( true, content);
	}

    softKeys.refreshKeys();
}



  public final void paintChildren( Graphics g, GameCanvas view,
                                   Style shell, int flags, int headerMargin)
  { Widget c;
    CommandBar softKeys=this.softKeys;

    int transX= g.getTranslateX(), transY= g.getTranslateY();
    int xOfs, yOfs;

    c= content;
    if (c !=null)
    { GameCanvas.paintTree( g, view, c);
}

    c= softKeys;
    if (c.isVisible())
    { xOfs= shell.getMarginLeft()+bounds.x;
      yOfs= shell.getMarginTop()+bounds.y;
      // Content painting may leave the translation changed, so the delta first restores the
      // translation seen on entry, then moves to the soft keys' bounds relative to the window's
      // origin plus the shell margins.
      g.translate( softKeys.bounds.x-xOfs+transX-g.getTranslateX(),
                   softKeys.bounds.y-yOfs+transY-g.getTranslateY());
      GameCanvas.paintTree( g, view, c);
    }
}


  public final boolean handleKey( int type, int code)
  { int direction;

    // A Menu listener takes every key before anything else sees it.
    if (listener instanceof Menu)
      return listener.handleKey( type, code);

    if (type == 1)
    { if (code == -6)
      { softKeys.onCommand( 1);  return true; }
      if (code == -7)
      { softKeys.onCommand( 2);  return true; }
}

    if (focused !=null && focused.handleKey( type, code))
      return true; //! Focused widget consumed

    if (listener !=null && listener.handleKey( type, code))
      return true; //! Handler consumed

    // Type 2 is offered only to the focused widget and the listener and never moves focus.
    if (type == 2) return false;

    switch (code)
    { case -1: case Canvas.KEY_NUM2:
        direction= 1;
        break;
      case -3: case Canvas.KEY_NUM4:
        direction= 2;
        break;
      case -4: case Canvas.KEY_NUM6:
        direction= 5;
        break;
      case -2: case Canvas.KEY_NUM8:
        direction= 6;
        break;
      default: return false;
}

    if (moveFocus( direction)) return true; //! Focus shifted to next compatible Widget

    ScrollPane form;
    if ((form= getForm()) !=null)
    { if (form.onAction( direction))
        return true; //! Consumed by form
}
    return false;
}


  public final boolean handleEvent( int inputStatus, int direction, int uiStyle)
  { if (!super.handleEvent( inputStatus, direction, uiStyle) && inputStatus==1)
    { if (listener instanceof Menu)
        ((Menu) listener).hide( true);
}
      return true;
}
}
