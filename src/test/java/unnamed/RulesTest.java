/*
 * Checks, as plain unit tests that need no running MIDlet, ObjectList's ring buffer, ShortRect's
 * overlap and slide rules, and MathUtil's split, int parsing and sine.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The list, rectangle and parsing rules the toolkit's jobs rest on. */
public class RulesTest {
    private static ObjectList list(int capacity, Object... elements) {
        ObjectList list = new ObjectList(capacity);
        for (Object e : elements) {
            list.add(e);
        }
        return list;
    }

    @Test
    public void objectListWrapsAroundItsRingAndGrowsInOrder() {
        // Removing the head and then adding two elements makes the capacity-4 ring wrap, yet
        // toString still lists the elements in order from the head.
        ObjectList list = list(4, "a", "b", "c");
        assertEquals("a", list.removeAt(0));
        list.add("d");
        list.add("e");
        assertEquals("[b, c, d, e]", list.toString());
        // A fifth element exceeds capacity 4, so the list grows and keeps the order b to f, with f
        // last.
        list.add("f");
        assertEquals("[b, c, d, e, f]", list.toString());
        assertEquals("f", list.last());
    }

    @Test
    public void objectListRemovesAtEitherEndAndInTheMiddle() {
        ObjectList list = list(4, "a", "b", "c", "d");
        list.removeAt(0);
        list.add("e");
        assertEquals("c", list.removeAt(1));
        assertEquals("e", list.removeAt(2));
        assertEquals("[b, d]", list.toString());
        // A new String equal to "b" is not found, because remove compares by identity and returns
        // null when nothing matches.
        assertNull("removes by identity only", list.remove(new String("b")));
        assertEquals("d", list.remove("d"));
        assertEquals(1, list.size);
    }

    @Test
    public void objectListInsertShiftsTheLaterElements() {
        ObjectList list = list(4, "a", "b", "c");
        list.removeAt(0);
        list.add("d");
        list.add("e");
        list.insert(1, "x");
        assertEquals("[b, x, c, d, e]", list.toString());
        list.insert(0, "y");
        assertEquals("[y, b, x, c, d, e]", list.toString());
    }

    @Test
    public void rectanglesOverlapAndSlideOnlyAlongASharedSpan() {
        ShortRect r = new ShortRect();
        r.setBounds(10, 10, 20, 20);
        // r covers 10 to 30 on both axes, so a box at 25,25 overlaps it. A box starting at x 30
        // only touches its edge, and a box of zero width overlaps nothing.
        assertTrue(r.intersects(25, 25, 10, 10));
        assertFalse("touching edges do not overlap", r.intersects(30, 10, 10, 10));
        assertFalse(r.intersects(15, 15, 0, 10));

        ShortRect below = new ShortRect();
        below.setBounds(20, 40, 20, 10);
        // below lies under r and shares the columns from 20 to 30, so a slide in direction 6 is
        // allowed; once its x is moved to 40, no column is shared.
        assertTrue(ShortRect.canSlide(6, r, below));
        assertFalse("below is not above", ShortRect.canSlide(1, r, below));
        below.x = 40;
        assertFalse("no shared column", ShortRect.canSlide(6, r, below));
    }

    @Test
    public void splitKeepsEmptyFieldsButNoTrailingOneAndNumbersParseOrGiveZero() {
        // An empty field between two commas is kept and the trailing empty field is dropped. When
        // the delimiter does not occur, the whole string is one field.
        assertEquals("[a, , b]", MathUtil.split("a,,b,", ",").toString());
        assertEquals("[a]", MathUtil.split("a", ", ").toString());
        assertEquals(-7, MathUtil.parseIntOrZero("-7"));
        assertEquals(0, MathUtil.parseIntOrZero("7x"));
        assertEquals(0, MathUtil.parseIntOrZero(null));
        // sin takes degrees and returns a fraction of quarterTurnValue: sin 30 is half of it and
        // sin 210 is minus half of it.
        assertEquals(MathUtil.quarterTurnValue / 2, MathUtil.sin(30));
        assertEquals(-MathUtil.quarterTurnValue / 2, MathUtil.sin(210));
    }
}
