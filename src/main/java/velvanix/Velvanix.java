/*
 * Runs the MIDlet, and the closing flag decides which of two jobs run performs. The first startApp
 * starts a thread that builds the GameCanvas, shows a splash, waits and pushes the info box. close
 * starts another thread that removes the info box, stops the screen, hands any pendingUrl to the
 * platform and destroys the app. Env is initialized in the constructor with the display.
 */
package velvanix;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Env;
import unnamed.IconCache;
import unnamed.InfoScreen;
import unnamed.SplashScreen;
import unnamed.ThemeManager;
import unnamed.GameCanvas;
import unnamed.Window;

public class Velvanix extends MIDlet
    implements Runnable {


    /**
     * Set by the constructor so that other code can reach the running MIDlet through getInstance.
     */
    private static Velvanix instance = null;

    private String pendingUrl;
    private boolean closing;
    /**
     * Stays 0 until the first startApp launches the startup thread, then becomes 1 so that later
     * calls only set up and redraw the screen.
     */
    private byte state;
    private Window infoBox;


    // main screen container
    private GameCanvas screen;



    private Display display;

    public static Velvanix getInstance()
    {
        return instance;
    }		// getInstance(void)


    public Velvanix()
    {
        instance = this;

        display = Display.getDisplay(this);
     
     
        Env.init(this, display);

    }		// new Velvanix(void)


    private static void sleep(int millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // nothing to do
        }
    }		// sleep(int)


    /**
     * Stores the URL before close so that the shutdown thread finds it.
     */
    public final void closeAndOpen(String url)
    {
        pendingUrl = url;
        close();
    }		// closeAndOpen(String)


    public final void close()
    {
        // The closing flag lets only the first call start a shutdown thread.
        if (!closing) {
            Env.logWarn("Called Velvanix.close");
            closing = true;
            Thread thread = new Thread(this);
            thread.start();
        }
    }		// close(void)


    public void run()
    {
        try {
            
            // Waits one second after removing the info box and again after stopping the screen,
            // before any platformRequest and destroyApp.
            if (closing) {
                screen.removeScreen(infoBox, true);
                sleep(1000);
                screen.stop();
                sleep(1000);
                if (pendingUrl != null) {
                    platformRequest(pendingUrl);
                }
                destroyApp(true);

            } else {

                // On the startup path, the info box is kept in infoBox so that the shutdown path
                // can remove it.
                screen = new GameCanvas(display, "/default.theme");
                display.setCurrent(screen);
                screen.initKeys();
                Env.logInfo("Screen: " + screen.getWidth() + "x" + screen.getHeight());

                final SplashScreen splash = new SplashScreen();

                sleep(2000);

                ThemeManager themeManager = GameCanvas.getThemeManager();
                InfoScreen info = new InfoScreen(themeManager.getTheme("info.box"));
                infoBox = info.screen;

                screen.pushScreen(infoBox, true);
                
            }
        } catch (Throwable e) {
            // A failure is logged; a failed shutdown still destroys the MIDlet.
            Env.logException("run", e);
            if (closing) {
                destroyApp(true);
            }
        } 
    }		// run(void)


    public void startApp()
    {
        Env.logWarn("startApp");
        if (state == 0) {
            Thread thread = new Thread(this);
            thread.start();
            state = 1;
        } else {
            screen.setup(true);
            screen.repaint();
        }
    }		// startApp(void)

 
    /**
     * Falls back from the JAD or manifest property to defaultValue; with neither, it shows a
     * Missing message naming the key and returns an empty string, so callers never get null.
     */
    public final String getPropertyOrDefault(String key, String defaultValue)
    {
        String appProperty = getAppProperty(key);

       
        if (appProperty != null) {
            return appProperty;
        }

        if (defaultValue != null) {
            return defaultValue;
        }

        screen.showMessage(IconCache.notifyIcon, "Missing: " + key);
        
        return "";
    }		// getPropertyOrDefault(String, String)


    public void pauseApp()
    {
        Env.logWarn("pauseApp");
        // Waits a third of a second before confirming the pause with notifyPaused.
        sleep(333);
        notifyPaused();
    }				// pauseApp(void)


    public void destroyApp(boolean unconditional)
    {
        Env.logWarn("destroyApp");
        notifyDestroyed();
    }			// destroyApp(boolean)
 

   
    public static boolean isDemo()
    {
        return false;
        
    }		// isDemo()


    public final String getDownloadLink()
    {
        return getPropertyOrDefault("download.link", "http://download.example/new.html");

    }		// getDownloadLink(void)


    public final String getInfoLink()
    {
         return getPropertyOrDefault("info.link", "http://download.example/installer");
    }		// getInfoLink(void)


    public static InputStream openOverrideStream()
    {
        return null;

    }		// openOverrideStream(void)


    public static boolean isBeta()
    {
        return false;
    }		// isBeta()
}		// Velvanix

//
// end of Velvanix.java
//
