/*
 * Drives one info screen, started once for the whole class, with down, up, taps and a drag. It
 * checks the focused row, the form's scroll offset and the scroll arrows. The window and its rows
 * are static and shared by every test, so each test first puts focus back on the info row, resets
 * the form and waits until every animation has ended.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 and 6: keys and touch on the info screen, and the focus and scroll rules under them. */
public class NavigationTest {
    private static Window info;
    private static ScrollPane form;
    private static Widget infoRow;
    private static Widget downloadRow;

    @BeforeClass
    public static void start() throws Exception {
        Host.start();
        info = Host.top();
        form = info.getForm();
        infoRow = form.getChild(0).getChild(2);
        downloadRow = form.getChild(0).getChild(3);
    }

    @Before
    public void focusTheFirstRowAtTheTop() throws Exception {
        info.focused = infoRow;
        // The same onEvent call with zeros is used before the drag test below; it gives every test
        // the same starting offset.
        form.onEvent(1, 0, 0, 0, 0);
        Host.settle();
    }

    @Test
    public void downAndUpKeysMoveTheFocusScrollTheFormAndShowTheArrows() throws Exception {
        // At the start the test expects 0x20. After scrolling to the end it expects 0x10, which
        // the message there calls only up.
        assertEquals(0x20, info.getScrollDirections());
        Host.key(-2);
        Host.settle();
        // The first press of down scrolls the form and leaves the focus where it is, because the
        // next row is not yet in view.
        assertSame("the next row is out of view: the form scrolls first", infoRow, info.focused);
        assertTrue(form.getScrollY() > 0);
        Host.key(-2);
        Host.settle();
        assertSame(downloadRow, info.focused);
        assertTrue(form.getScrollY() > 0);
        assertTrue(form.isInView(downloadRow.bounds));
        assertEquals("only up is left to scroll", 0x10, info.getScrollDirections());
        // The focused row is painted in the background colour of the info.link style's parent,
        // sampled 3 px inside the row's screen bounds.
        int focusedColor = GameCanvas.getStyle("info.link").parent.content.color;
        ShortRect r = GameCanvas.absoluteBounds(downloadRow);
        assertEquals(focusedColor, Host.pixel(Host.frame(), r.x + 3, r.y + 3));

        Host.key(-1);
        Host.settle();
        assertSame(infoRow, info.focused);
        int scrolled = form.getScrollY();
        Host.key(-1);
        Host.settle();
        assertSame("no row above: the form scrolls instead", infoRow, info.focused);
        // At the top row, with no row above it, a press of up scrolls the form back by half its
        // height, so the new offset is the old one minus getHeight() / 2.
        assertEquals(scrolled - form.getHeight() / 2, form.getScrollY());
    }

    @Test
    public void tapFocusesARowAndADragScrollsTheForm() throws Exception {
        form.onEvent(1, 300, 0, 300, 0);
        Host.settle();
        ShortRect r = GameCanvas.absoluteBounds(downloadRow);
        Host.tap(r.x + 5, r.y + 5);
        Host.settle();
        assertSame(downloadRow, info.focused);
        // A tap only moves the focus: the stack still holds two screens, so no link ended the
        // MIDlet.
        assertEquals("no link opened", 2, Host.screens().size);

        form.onEvent(1, 0, 0, 0, 0);
        Host.settle();
        GameCanvas canvas = GameCanvas.getInstance();
        Host.onEventThread(() -> {
            // A drag from y 150 to y 110 pulls the content up by 40 px, which must leave the form
            // scrolled below its top.
            canvas.pointerPressed(50, 150);
            canvas.pointerDragged(50, 110);
            canvas.pointerReleased(50, 110);
        });
        Host.settle();
        assertTrue(form.getScrollY() > 0);
    }

    @Test
    public void focusWalkStepsPastContainersAndStopsAtTheEnds() throws Exception {
        assertTrue(info.isFocusPath(infoRow.getChild(0)));
        assertFalse(info.isFocusPath(downloadRow.getChild(0)));
        info.setFocus(downloadRow, 6);
        Host.key(-2);
        Host.settle();
        assertSame("nothing after the last row", downloadRow, info.focused);
    }

    @Test
    public void scrollPaneClampsToItsContent() throws Exception {
        // The largest scroll offset: the content panel's height minus the pane's height.
        int most = form.getChild(0).getHeight() - form.getHeight();
        assertTrue(form.onAction(6));
        assertTrue(form.onAction(6));
        // Two steps reach the end of this content, so a third step returns false and does not move
        // past the end.
        assertFalse("already at the end", form.onAction(6));
        Host.settle();
        assertEquals(most, form.getScrollY());
        assertFalse("no sideways scroll", form.onAction(5));
    }
}
