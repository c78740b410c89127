/*
 * Loading the class creates the single instance, whose constructor requests three theme images and
 * keeps only the notify icon.
 */
package unnamed;

public final class IconCache
{ public static ImageRef notifyIcon;

  private static IconCache instance= new IconCache();

  public IconCache()
  { ThemeManager lib= GameCanvas.getThemeManager();

       lib.getImage( "/conn.png");
    notifyIcon= lib.getImage( "/notify.png");
       lib.getImage( "/info.png");
}
}
