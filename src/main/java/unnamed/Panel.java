/*
 * Container that keeps its children in a growable array and lays them out as a flow. Children run
 * left to right; a child flagged wrapsBefore starts a new row when it would overflow the width,
 * and a child flagged breaksLine ends its row. measure runs this flow without moving anything to
 * report a preferred width or height. layout gives each child its bounds, then aligns rows and the
 * whole block by the style's alignment. paintChildren draws only the children that overlap the
 * clip area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends Widget {
    /**
     * Number of used slots in children. It is public and read directly by Menu.
     */
    public int count;
    private Widget[] children = new Widget[8];

    public Panel(Style style, int w, int h) {
        super(style, w, h);
        this.count = 0;
    }

    public final int getChildCount() {
        return this.count;
    }

    public final Widget getChild(int i) {
        if (0 <= i && i < this.count) {
            return this.children[i];
        }
        return null;
    }

    private void ensureCapacity(int n) {
        if (n > this.children.length) {
            // Grows to the needed size plus 8 spare slots and copies only the used part.
            Widget[] nc = new Widget[(n + 8)];
            System.arraycopy(this.children, 0, nc, 0, this.count);
            this.children = nc;
        }
    }

    public final Panel add(Widget widget) {
        invalidate();
        ensureCapacity(this.count + 1);
        widget.parent = this;
        Widget[] widgetArr = this.children;
        int i = this.count;
        this.count = i + 1;
        widgetArr[i] = widget;
        return this;
    }

    public final int computePrefWidth() {
        return measure(false, 0);
    }

    public final int computePrefHeight(int width) {
        return measure(true, width);
    }

    // Flow layout measurement: returns the total height or the widest row.
    private int measure(boolean heightPass, int availW) {
        // Example with availW 100 and children of 60x20 and 50x30, both wrapsBefore: the second
        // would reach 110, so a new row starts at y 20, and the height pass returns 20 + 30 = 50.
        // The width pass runs with availW 0, so any wrapsBefore child with a positive resolved
        // width starts a new row.
        int rowW = 0;
        int maxX = 0;
        int currentY = 0;
        int rowH = 0;
        for (int i = 0; i < this.count; i++) {
            Widget child = getChild(i);
            if (child.isVisible()) {
                int ch = child.resolveWidth();
                int ch2 = GameCanvas.resolveValue(ch, availW);
                int ch3 = child.resolveHeight(ch2);
                // Heights have to resolve to zero or more here; a negative one aborts the whole
                // measurement.
                if (ch3 < 0) {
                    throw new RuntimeException();
                }
                if (child.wrapsBefore() && rowW + ch2 > availW) {
                    currentY += rowH;
                    rowW = 0;
                    rowH = 0;
                }
                rowH = Math.max(rowH, ch3);
                rowW += ch2;
                maxX = Math.max(maxX, rowW);
                if (child.breaksLine()) {
                    currentY += rowH;
                    rowW = 0;
                    rowH = 0;
                }
            }
        }
        if (heightPass) {
            return currentY + rowH;
        }
        return maxX;
    }

    public void layout(int areaX, int areaY, int areaW, int areaH) {
        int positionX = 0;
        int dy = 0;
        int rowH = 0;
        int maxW = 0;
        int rowStart = 0;
        int count = this.count;
        for (int i = 0; i < count; i++) {
            Widget child = getChild(i);
            if (child.isVisible()) {
                int childW = GameCanvas.resolveValue(child.resolveWidth(), areaW);
                int childH = GameCanvas.resolveValue(child.resolveHeight(childW), areaH);
                // Same wrap rule as measure. The finished row runs from rowStart up to, but not
                // including, i.
                if (child.wrapsBefore() && positionX + childW > areaW) {
                    layoutRow(rowStart, i, areaW, positionX, rowH);
                    dy += rowH;
                    positionX = 0;
                    rowH = 0;
                    rowStart = i;
                }
                // Children get absolute positions first; layoutRow and shiftChild move them
                // afterwards for alignment.
                child.setBounds(areaX + positionX, areaY + dy, childW, childH);
                rowH = Math.max(rowH, childH);
                positionX += childW;
                maxW = Math.max(maxW, positionX);
                if (child.breaksLine()) {
                    layoutRow(rowStart, i + 1, areaW, positionX, rowH);
                    dy += rowH;
                    positionX = 0;
                    rowH = 0;
                    rowStart = i + 1;
                }
            } else {
                // Hidden children get empty bounds and take no space.
                child.bounds.clear();
            }
        }
        // Closes the last row, which is empty when the previous child broke the line.
        layoutRow(rowStart, count, areaW, positionX, rowH);
        int totalDy;
        // Only with a positive height is the whole block of rows moved down by the vertical
        // alignment offset, and only a positive offset is applied.
        if (areaH > 0 && (totalDy = GameCanvas.alignVertical(this.style.alignment, areaH, dy + rowH)) > 0) {
            dy += totalDy;
            for (int i = 0; i < count; i++) {
                Widget child = getChild(i);
                if (child.isVisible()) {
                    shiftChild(child, 0, totalDy);
                }
            }
        }
        if (this.parent instanceof ScrollPane) {
            // Inside a ScrollPane, the panel's own bounds become its content size plus margins
            // instead of the area it was given.
            this.bounds.width = (short) (maxW + this.style.getMarginHorizontal());
            this.bounds.height = (short) (dy + rowH + this.style.getMarginVertical());
        }
    }

    // Aligns the children of one row horizontally and vertically within the row.
    private void layoutRow(int rowStart, int end, int width, int usedW, int rowH) {
        if (width > 0 && rowH > 0) {
            int dx = 0;
            // Only a row narrower than the width gets a horizontal offset. Every child in the row
            // gets the same dx, plus its own vertical offset within the row height.
            if (usedW < width) {
                dx = GameCanvas.alignHorizontal(this.style.alignment, width, usedW);
            }
            for (int i = rowStart; i < end; i++) {
                Widget child = getChild(i);
                shiftChild(child, dx, GameCanvas.alignVertical(this.style.alignment, rowH, child.bounds.height));
            }
        }
    }

    private void shiftChild(final Widget child, final int dx, final int dy) {
        if (child.isVisible()) {
            ShortRect bounds = child.bounds;
            bounds.x += dx;
            bounds.y += dy;
            // Descendants move along with the child because their bounds are absolute too. The
            // contents of a ScrollPane are not descended into.
            if (!(child instanceof ScrollPane)) {
                int childCount = child.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    shiftChild(child.getChild(i), dx, dy);
                }
            }
        }
    }

    public final void paintChildren(Graphics g, GameCanvas canvas, Style sdt, int px, int py) {
        int baseX = this.bounds.x + sdt.getMarginLeft();
        int baseY = this.bounds.y + sdt.getMarginTop();
        int vpX = g.getTranslateX();
        int vpY = g.getTranslateY();
        int vpW = g.getClipWidth();
        int vpH = g.getClipHeight();
        for (int i = 0; i < this.count; i++) {
            Widget child = getChild(i);
            if (child.isVisible()) {
                ShortRect r = child.bounds;
                // Sets the total translation to the original translation plus the child's offset
                // from the panel's content origin, regardless of what the previous child left
                // behind.
                g.translate(((r.x - baseX) + vpX) - g.getTranslateX(), ((r.y - baseY) + vpY) - g.getTranslateY());
                int cx = g.getClipX();
                int cy = g.getClipY();
                // The clip, now in the child's coordinates, is tested against the child's size, so
                // children wholly outside the clip area are skipped.
                if (cy <= r.height && cx <= r.width && cy + vpH >= 0 && cx + vpW >= 0) {
                    GameCanvas.paintTree(g, canvas, child);
                }
            }
        }
    }
}
