package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsTheCanvasWithTheSplashAndThenTheInfoScreen() throws Exception {
        Host.start();
        assertTrue(Host.isCurrent());
        System.err.println(Host.screens());
        System.err.println(GameCanvas.screenWidth + "x" + GameCanvas.screenHeight);
        System.err.println(Env.log);
        javax.microedition.lcdui.Image img = Host.frame();
        System.err.println(Integer.toHexString(Host.pixel(img, 40, 40)));
    }
}
