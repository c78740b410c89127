/*
 * Runs toolkit calls against one started MIDlet: the notice for a missing setting, popup menus on
 * a form of the test's own, a grid layout, and the progress bar on the soft keys. The remaining
 * tests call the length, alignment, text, tween, flow and frame rules directly with the default
 * style and compare the results with numbers worked out from their inputs. A test that pushes a
 * screen removes it again, because the progress test reads the soft keys of Host.top() and expects
 * the info screen there.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import velvanix.Velvanix;

/**
 * Jobs 9, 11, 13 and 14 through the toolkit's calls on the running MIDlet, and the layout,
 * alignment and animation rules they rest on.
 */
public class ToolkitTest {
    private static Velvanix midlet;
    private static GameCanvas canvas;
    private static Style plain;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Host.start();
        canvas = GameCanvas.getInstance();
        plain = GameCanvas.getStyle("default");
    }

    private static int bottomPixel() {
        // Samples the middle of the screen 3 px above its bottom edge, where the notice slides in.
        return Host.pixel(Host.frame(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 3);
    }

    @Test
    public void missingSettingShowsANoticeThatSlidesInStaysAndSlidesOut() throws Exception {
        int bubble = GameCanvas.getStyle("bubble").content.color;
        Tween slide = (Tween) Host.field(canvas, "messageTween");
        // A missing key returns "" and starts the notice; the test treats a messageTween value of
        // 100 as fully slid in.
        assertEquals("", midlet.getPropertyOrDefault("no.such.key", null));
        Host.waitFor(() -> slide.current == 100);
        long shown = System.currentTimeMillis();
        assertEquals(bubble, bottomPixel());
        TextBlock text = (TextBlock) Host.field(canvas, "titleBar");
        assertEquals("Missing: no.such.key", text.text.toString());
        Host.waitFor(() -> slide.current < 100);
        // The notice must stay fully in for about 2 s before the tween starts back down.
        assertTrue(System.currentTimeMillis() - shown >= 1900);
        Host.waitFor(() -> slide.current == 0);
        // Once the tween is back at 0, the sampled spot shows colorTable[0] again.
        assertEquals(canvas.colorTable[0], bottomPixel());

        StringBuffer longText = new StringBuffer();
        while (longText.length() < 200) {
            longText.append("a long notice ");
        }
        canvas.showMessage(null, longText.toString());
        // A text of 200 or more characters is cut to 120, ending in " ...".
        assertEquals(120, text.text.length());
        assertTrue(text.text.toString().endsWith(" ..."));
        // 120 characters at 2 s per 50 characters gives 120 / 50 × 2000 = 4800 ms.
        assertEquals("stays 2 s per 50 characters", 4800, Host.field(canvas, "messageDuration"));
    }

    /** A form of the test's own with one focused label, whose listener records commands. */
    private static final class Form implements Component {
        final Window window;
        /**
         * The form's single label; the popup tests expect a chosen command to arrive with this
         * label as its widget.
         */
        final IconLabel focused = new IconLabel(plain, null, "focused");
        Widget source;
        int command;

        Form() throws Exception {
            focused.setFlags(11);
            window = Window.createForm(new Panel(plain, -100, -100).add(focused));
            window.listener = this;
            // The push is run on the host's event thread, as key and tap input is, and the settle
            // that follows waits until its animations end.
            Host.onEventThread(() -> canvas.pushScreen(window, true));
            Host.settle();
        }

        public void onCommand(Widget widget, int id) {
            // Only ids above 0 are recorded, so command stays 0 until an item is chosen; the close
            // test depends on this.
            if (id > 0) {
                source = widget;
                command = id;
            }
        }

        public Menu getHandler() { return null; }
        public IconLabel getElement(int id) { return null; }
        public boolean handleKey(int type, int code) { return false; }
    }

    /**
     * One item per command id, each labelled with its id and given the same flags as the form's
     * label.
     */
    private static Menu menu(int... commands) {
        Menu menu = new Menu();
        for (int command : commands) {
            IconLabel item = new IconLabel(plain, null, "item " + command);
            item.setCommand(command).setFlags(11);
            menu.add(item);
        }
        return menu;
    }

    @Test
    public void popupMenuWrapsItsSelectionAndSendsTheChosenCommandWithTheFocusedWidget() throws Exception {
        Form form = new Form();
        // The colour at 2,2 before the menu opens; the menu must leave this spot unchanged.
        int behind = Host.pixel(Host.frame(), 2, 2);
        Menu menu = menu(21, 22, 23);
        Host.onEventThread(() -> menu.show(form.window));
        Host.settle();
        Window popup = Host.top();
        assertSame(menu, popup.listener);
        assertEquals("see-through above the menu", behind, Host.pixel(Host.frame(), 2, 2));
        assertSame(menu.getChild(0), popup.focused);
        // Up from the first item wraps to the last item, and down from the last wraps back to the
        // first.
        Host.key(-1);
        assertSame(menu.getChild(2), popup.focused);
        Host.key(-2);
        assertSame(menu.getChild(0), popup.focused);
        Host.key(-2);
        // Down then fire chooses item 22, and the menu closes; the form's listener gets 22 with
        // the form's focused label as the widget.
        Host.key(-5);
        Host.frame();
        assertSame(form.window, Host.top());
        assertEquals(22, form.command);
        assertSame(form.focused, form.source);
        // Removes the form so that later tests find the info screen on top again.
        Host.onEventThread(() -> canvas.removeScreen(form.window, true));
    }

    @Test
    public void rightSoftKeyClosesAMenuAnItemsTagMenuOpensAndATapActivates() throws Exception {
        Form form = new Form();
        Menu menu = menu(31, 32);
        Menu inner = menu(41);
        // An item whose tag is a menu opens that menu on fire instead of sending its own command.
        menu.getChild(1).tag = inner;
        Host.onEventThread(() -> menu.show(form.window));
        Host.settle();
        // The right soft key closes the menu and sends no command, so form.command stays 0.
        Host.key(-7);
        Host.frame();
        assertSame(form.window, Host.top());
        assertEquals(0, form.command);

        Host.onEventThread(() -> menu.show(form.window));
        Host.settle();
        Host.key(-2);
        Host.key(-5);
        Host.settle();
        assertSame(inner, Host.top().listener);
        // Closing the inner menu goes back to the outer menu, not to the form.
        Host.key(-7);
        Host.frame();
        assertSame(menu, Host.top().listener);

        ShortRect r = GameCanvas.absoluteBounds(menu.getChild(0));
        // A tap on the first item chooses it: the menu closes and 31 reaches the form.
        Host.tap(r.x + 2, r.y + 2);
        Host.frame();
        assertSame(form.window, Host.top());
        assertEquals(31, form.command);
        Host.onEventThread(() -> canvas.removeScreen(form.window, true));
    }

    @Test
    public void gridLayoutPlacesEachChildByItsRowOfEdges() throws Exception {
        // After a name, each row gives four edges, top, right, bottom and left, as lengths of the
        // grid's size; the expected bounds below show this order.
        GridLayout grid = new GridLayout(plain, new String[][] {
            {"left", "0px", "50%-2px", "100%", "0px"},
            {"right", "1em", "100%", "100%-1es", "50%+2px"}});
        Widget left = new Widget(plain);
        Widget right = new Widget(plain);
        grid.add(left).add(right);
        Window window = Window.createForm(grid);
        Host.onEventThread(() -> canvas.pushScreen(window, true));
        // The grid's size is read after the push on the event thread has laid it out.
        int w = grid.getWidth();
        int h = grid.getHeight();
        assertEquals("[0,0 " + (w / 2 - 2) + "," + h + "]", left.bounds.toString());
        // For the right child, x is 50%+2px and y is 1em, the medium font height; its width is
        // 100% minus x, and its height runs from 1em down to 100%-1es.
        assertEquals("[" + (w / 2 + 2) + "," + GameCanvas.mediumFontHeight + " " + (w / 2 - 2) + ","
                + (h - GameCanvas.smallFontHeight - GameCanvas.mediumFontHeight) + "]", right.bounds.toString());
        Host.onEventThread(() -> canvas.removeScreen(window, true));
    }

    @Test
    public void progressPaintsSegmentsOrABarOnTheSoftKeysForAtLeast800Ms() throws Exception {
        Style progress = GameCanvas.getStyle("options.progress");
        CommandBar bar = Host.top().softKeys;
        int y = bar.bounds.y + progress.spacingX;
        int began = GameCanvas.elapsedTime();
        canvas.progressStart = began;
        // A non-zero progressStart and the canvas added as an animation put the progress display
        // on the soft key bar.
        canvas.addAnimation(canvas);
        // With progress at 0, the middle of the bar at y shows the style's highlight colour.
        assertEquals(progress.highlightColor, Host.pixel(Host.frame(), bar.getWidth() / 2, y));
        canvas.progress = 50;
        Image frame = Host.frame();
        // At progress 50, the left end shows the border colour and the right end still shows the
        // highlight colour.
        assertEquals(progress.borderColor, Host.pixel(frame, 2, y));
        assertEquals(progress.highlightColor, Host.pixel(frame, bar.getWidth() - 2, y));
        canvas.progress = 0;
        // progress is back at 0, yet progressStart is cleared only once at least 800 ms have
        // passed since it began.
        Host.waitFor(() -> canvas.progressStart == 0);
        assertTrue(GameCanvas.elapsedTime() - began >= 800);
        assertEquals(canvas.colorTable[0], Host.pixel(Host.frame(), bar.getWidth() / 2, y));
    }

    @Test
    public void lengthsSumTheirTermsInEachUnit() {
        // Against 200: 50% is 100, minus 2 px, plus one medium font height.
        assertEquals(100 - 2 + GameCanvas.mediumFontHeight, GameCanvas.parseLength(200, "50%-2px+1em"));
        assertEquals(-3, GameCanvas.parseLength(200, "-3px"));
        // es and el use the small and the large font height, so 0.5el is half the large font
        // height.
        assertEquals(2 * GameCanvas.smallFontHeight + GameCanvas.largeFontHeight / 2,
                GameCanvas.parseLength(0, "2es+0.5el"));
        // 10 × 75 / 100 is 7.5, which is cut to 7.
        assertEquals("a 176 px wide screen scales by 75", 7, GameCanvas.parseLength(0, "10sp"));
        assertEquals("digits past the third decimal are cut", 1, GameCanvas.parseLength(0, "1.9999px"));
        // A unit the parser does not know, such as pt, gives 0, and so does null.
        assertEquals(0, GameCanvas.parseLength(200, "5pt"));
        assertEquals(0, GameCanvas.parseLength(200, null));
        // A negative value is read as a percentage of the total, so -25 of 200 gives 50; a
        // positive value is kept as it is.
        assertEquals(50, GameCanvas.resolveValue(-25, 200));
        assertEquals(30, GameCanvas.resolveValue(30, 200));
    }

    @Test
    public void alignmentUsesOnlyItsOwnBits() {
        // A 40 wide item in a space of 100 is centred at (100 - 40) / 2 = 30 and right-aligned at
        // 60; with both bits set it falls back to 0.
        assertEquals(30, GameCanvas.alignHorizontal(1, 100, 40));
        assertEquals(60, GameCanvas.alignHorizontal(8, 100, 40));
        assertEquals("centre and right together fall back to left", 0, GameCanvas.alignHorizontal(9, 100, 40));
        assertEquals(30, GameCanvas.alignVertical(2, 100, 40));
        // alignVertical ignores bit 1, which alignHorizontal uses for centring, so 32 | 1 still
        // gives 60; 34 sets two vertical bits and falls back to 0.
        assertEquals(60, GameCanvas.alignVertical(32 | 1, 100, 40));
        assertEquals(0, GameCanvas.alignVertical(34, 100, 40));
    }

    @Test
    public void drawTextCutsWithTwoDotsAndReusesItsMeasure() {
        Graphics g = Image.createImage(100, 20).getGraphics();
        String text = "a text far too long for forty pixels";
        // The result packs the drawn width into the high 16 bits and the character count into the
        // low 16 bits; after a cut, the width includes the added "..".
        int measured = GameCanvas.drawText(g, text, -1, 40, 20, 0, 0, 0);
        int count = measured & 0xffff;
        assertTrue(count > 0 && count < text.length());
        assertTrue((measured >> 16) <= 40);
        assertEquals(g.getFont().substringWidth(text, 0, count) + g.getFont().stringWidth(".."), measured >> 16);
        // Passing the earlier result back as the measure gives the same result.
        assertEquals(measured, GameCanvas.drawText(g, text, measured, 40, 20, 0, 0, 0));
        // Text that fits is drawn whole, so both characters are counted.
        assertEquals(2, GameCanvas.drawText(g, "ab", -1, 40, 20, 0, 0, 0) & 0xffff);
        assertEquals(-1, GameCanvas.drawText(g, null, -1, 40, 20, 0, 0, 0));
    }

    @Test
    public void tweenMovesLinearlyOrOnTheSineAndStopsAtItsTarget() {
        // A tween of 1000 ms from 0 to 100. The first argument of advance picks the curve, and its
        // return is false once the value sits at the target.
        Tween t = new Tween(1000);
        t.setTarget(0, 100);
        // Mode 0 is linear: 250 of 1000 ms gives 25.
        assertTrue(t.advance(0, t.startTime + 250));
        assertEquals(25, t.current);
        // Mode 2 at half the time gives 70; 100 × sin 45° is about 70.7.
        assertTrue(t.advance(2, t.startTime + 500));
        assertEquals(70, t.current);
        t.setTarget(100, 0);
        // From 100 down to 0, mode 1 at half the time gives 30.
        t.advance(1, t.startTime + 500);
        assertEquals(30, t.current);
        // Past its duration the tween lands exactly on 0; a later advance returns false.
        assertTrue(t.advance(2, t.startTime + 5000));
        assertEquals(0, t.current);
        assertFalse("at its target", t.advance(2, t.startTime + 6000));
    }

    @Test
    public void panelFlowsChildrenIntoRowsAndWrapsThoseThatDoNotFit() {
        // The panel is 100 wide. a (60) and b (30) share the first row, which is 20 high because
        // of b.
        Panel panel = new Panel(plain, 100, 0);
        Widget a = new Widget(plain, 60, 10);
        Widget b = new Widget(plain, 30, 20);
        Widget c = new Widget(plain, 60, 10).setFlags(2 | 16);
        Widget d = new Widget(plain, 10, 10).setFlags(2 | 8);
        Widget e = new Widget(plain, 10, 10).setFlags(2);
        panel.add(a).add(b).add(c).add(d).add(e);
        panel.setBounds(0, 0, 100, 0);
        assertEquals("[60,0 30,20]", b.bounds.toString());
        // c (60 wide) would reach 150, past the panel's 100, so it wraps to y 20; d (10 wide) fits
        // beside it at x 60.
        assertEquals("[0,20 60,10]", c.bounds.toString());
        assertEquals("[60,20 10,10]", d.bounds.toString());
        assertEquals("a line break ends the row", "[0,30 10,10]", e.bounds.toString());
        // Rows of 20, 10 and 10 give a preferred height of 40.
        assertEquals(40, panel.computePrefHeight(100));
    }

    @Test
    public void textBreaksALongWordWithinItsWidthAndAFrameMeasuresItAtTheWidthItGets() {
        TextBlock word = new TextBlock(plain, "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");
        // A word with no spaces is broken into more than two lines, none of them wider than 50.
        word.setMaxWidth(50);
        assertTrue(word.lineCount > 2);
        assertTrue(word.getMaxLineWidth() <= 50);

        StringBuffer words = new StringBuffer();
        while (words.length() < 200) {
            words.append("wrap me ");
        }
        TextBlock text = new TextBlock(plain, words.toString());
        text.setPrefWidth(60);
        // The frame offers 100 px, but the text keeps its preferred width of 60 and is measured at
        // that width, so its height is its text height plus the vertical margins.
        new Frame(text).setBounds(0, 0, 100, 400);
        assertEquals(60, text.getWidth());
        assertEquals(text.getTextHeight() + plain.getMarginVertical(), text.getHeight());
    }

    @Test
    public void aLabelWithoutTextIsAsWideAsItsIcon() {
        ImageRef icon = IconCache.notifyIcon;
        // With no text, the width is the icon's width plus the style's icon gap.
        assertEquals(plain.iconGap + icon.getWidth(), new IconLabel(plain, icon, null).computePrefWidth());
    }

    @Test
    public void frameAtAFixedAnchorStaysInsideItsArea() {
        Widget child = new Widget(plain, 40, 20);
        Frame frame = new Frame(child);
        Style style = frame.style;
        frame.setFixedSize(90, 10);
        frame.setBounds(0, 0, 100, 100);
        // w is the child's outer width, so the expected x puts that box flush against the frame's
        // right edge at 100.
        int w = 40 + style.getMarginHorizontal();
        assertEquals(100 - w + style.getMarginLeft(), child.bounds.x);
        assertEquals("anchored by its bottom, kept at the top edge", style.getMarginTop(), child.bounds.y);
    }
}
