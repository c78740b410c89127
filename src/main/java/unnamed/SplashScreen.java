/*
 * Shows the splash image as a form window when constructed and registers itself as the window's
 * listener. Its handler methods do nothing and return null or false, so keys fall through.
 */
package unnamed;

public final class SplashScreen implements Component
{ public SplashScreen()
  { ImageFill imageFill= new ImageFill( GameCanvas.getStyle("splash"),
                                        ImageRef.ofResource("/splash.png"));

	imageFill.setPrefSize( -100, -100);

  Window w= Window.createForm( imageFill);

	w.listener= this;  
	GameCanvas.getInstance().pushScreen( w, true);
}

  public final Menu getHandler(){  return null;  }

  public final IconLabel getElement( int index){  return null;  }

  public final boolean handleKey( int code, int key){  return false;  }

  public final void onCommand( Widget src, int cmd){}
}
