/*
 * Wraps one child widget in a windowed box. The box size comes from the style or the child's
 * measured size. The box is placed either by style alignment or around a fixed anchor set through
 * setFixedSize, and the child gets the area inside the margins. setBounds stores the chosen
 * position in posX and posY, and paint later translates the graphics by that offset before drawing
 * the box and the child, so setBounds has to run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Frame extends Widget {
    private Widget child;
    /**
     * Set by setFixedSize, this switches setBounds from style alignment to placing the box around
     * offsetX and offsetY.
     */
    private boolean sizeFixed;
    private int offsetX;
    private int offsetY;
    /**
     * Box position picked by the last setBounds call and used as the translation in paint.
     */
    private int posX;
    private int posY;

    public Frame(Widget child) {
        super(GameCanvas.getStyle("window"), -100, -100);
        // With WIDE_SCREEN the window takes half the width with alignment 3.
        if (Env.hasFlag(Env.WIDE_SCREEN)) {
            this.style.width = -50;
            this.style.alignment = 3;
        }
        setChild(child);
    }

    public final int getChildCount() {
        return 1;
    }

    public final Widget getChild(int index) {
        return child;
    }

    private void setChild(Widget child) {
        if (child != null) {
            child.parent = this;
        }
        this.child = child;
    }

    public final void setFixedSize(int x, int y) {
        this.sizeFixed = true;
        this.offsetX = x;
        this.offsetY = y;
    }

    // Negative sizes are percentages of the available size.
    private static final int resolveSize(int available, int requested, int margin) {
        // A size of 0 stays open. A positive size has the margin added and is capped at the
        // available space, e.g. 100 with margin 10 in 320 gives 110. A size of -50 in 320 gives
        // 160, and anything below -100 gives the full 320.
        if (requested == 0) {
            return 0;
        }
        if (requested >= 0) {
            return requested + margin > available ? available : requested + margin;
        } else {
            if (requested < -100) {
                return available;
            }
            return (available * (-requested)) / 100;
        }
    }

    private static int clampPosition(int pos, int availableSize, int resolvedSize) {
        int result = pos;
        // Pulls the box back so its far edge fits, e.g. pos 300 with size 50 in 320 gives 270. A
        // box larger than the space ends up at 0.
        if (pos + resolvedSize > availableSize) {
            result = availableSize - resolvedSize;
        }
        if (result < 0) {
            return 0;
        }
        return result;
    }

    public final void setBounds(int availX, int availY, int availW, int availH) {
        this.bounds.setBounds(availX, availY, availW, availH);
        if (this.child != null) {
            int hMargin = this.style.getMarginHorizontal();
            int vMargin = this.style.getMarginVertical();
            int w = this.style.width;
            int h = this.style.height;
            // Width 0 falls back to the child's own preferred width, which may itself be a
            // percentage.
            if (w == 0) {
                w = this.child.resolveWidth();
            }
            if (h == 0) {
                // The child's height can depend on its width, so the width is resolved first. The
                // child is then asked for its height at the inner width, which is kept at zero or
                // above.
                int resolved = resolveSize(availW, w, hMargin);
                int inner = resolved - hMargin;
                if (inner < 0) {
                    inner = 0;
                }
                h = this.child.resolveHeight(inner);
            }
            // From here both sizes are pixels that include the margins.
            w = resolveSize(availW, w, hMargin);
            h = resolveSize(availH, h, vMargin);
            int offsetX;
            int offsetY;
            if (this.sizeFixed) {
                // Bits 1, 4 and 8 of the alignment say how the anchor relates to the box. Exactly
                // 1 centres the box on offsetX, exactly 8 puts its right edge there, and otherwise
                // its left edge is at the anchor.
                switch (this.style.alignment & 13) {
                    case 1:
                        offsetX = this.offsetX - (w / 2);
                        break;
                    case 8:
                        offsetX = this.offsetX - w;
                        break;
                    default:
                        offsetX = this.offsetX;
                        break;
                }
                // The same rule applies vertically with bits 2, 16 and 32: 2 centres the box on
                // offsetY and 32 puts its bottom edge there. With alignment 3, 3 & 13 is 1 and 3 &
                // 50 is 2, so the box is centred on the anchor both ways.
                switch (this.style.alignment & 50) {
                    case 2:
                        offsetY = this.offsetY - (h / 2);
                        break;
                    case 32:
                        offsetY = this.offsetY - h;
                        break;
                    default:
                        offsetY = this.offsetY;
                        break;
                }
                // Keeps the anchored box inside the available area.
                offsetX = clampPosition(offsetX, availW, w);
                offsetY = clampPosition(offsetY, availH, h);
            } else {
                offsetX = GameCanvas.alignHorizontal(this.style.alignment, availW, w);
                offsetY = GameCanvas.alignVertical(this.style.alignment, availH, h);
            }
            // The child gets the box minus its margins, shifted by the left and top margins.
            this.child.setBounds(this.style.getMarginLeft() + offsetX, this.style.getMarginTop() + offsetY, w - hMargin, h - vMargin);
            this.posX = offsetX;
            this.posY = offsetY;
        }
    }

    public final void paint(Graphics g, GameCanvas canvas) {
        if (this.child != null) {
            g.translate(this.posX, this.posY);
            // The box is drawn from the child's actual size plus the margins, not from the w and h
            // computed in setBounds.
            this.style.paint(g, this.child.getWidth() + this.style.getMarginHorizontal(), this.child.getHeight() + this.style.getMarginVertical(), true);
            GameCanvas.paintTree(g, canvas, this.child);
        }
    }
}
