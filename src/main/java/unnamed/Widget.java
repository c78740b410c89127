/*
 * Base node of the widget tree. It holds the parent link, style, absolute bounds, preferred size,
 * command id and flag bits, and supplies childless defaults that subclasses override. Size comes
 * from resolveWidth and resolveHeight, which prefer explicit sizes and fall back to
 * computePrefWidth and computePrefHeight. setBounds stores the outer rectangle and passes the area
 * inside the style margins to layout. paint draws the style and then paintChildren, and input
 * arrives through handleKey and handleEvent, which post the widget's command or move focus on its
 * Window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
    public static boolean showBounds = false;
    public Widget parent;
    public Style style;
    public Object tag;
    public ShortRect bounds = new ShortRect();
    /**
     * Bit 2 means visible, 8 ends a line and 16 wraps before; being focusable needs both 1 and 2.
     * The default 18 is visible and wrapping but not focusable.
     */
    public int flags = 18;
    public short commandId;
    /**
     * Stored as short, so larger values are truncated. 0 means unset, and resolveWidth and
     * resolveHeight then fall back to the style.
     */
    public short prefWidth;
    public short prefHeight;

    public Widget() {
        this(GameCanvas.getThemeManager().getDefaultTheme());
    }

    public Widget(Style style) {
        this.style = style;
    }

    public Widget(Style style, int w, int h) {
        this.style = style;
        this.prefWidth  = (short) w;
        this.prefHeight = (short) h;
    }

    /**
     * The walk starts at this widget itself, so a Window returns itself; the result is null when
     * no Window is above.
     */
    public final Window getScreen() {
        Widget w = this;
        while (w != null) {
            if (w instanceof Window) {
                return (Window) w;
            }
            w = w.parent;
        }
        return null;
    }

    public ScrollPane getForm() {
        Widget w = this;
        while (w != null) {
            if (w instanceof ScrollPane) {
                return (ScrollPane) w;
            }
            w = w.parent;
        }
        return null;
    }

    public int getScrollDirections() {
        return 0;
    }

    public int getScrollX() {
        return 0;
    }

    public int getScrollY() {
        return 0;
    }

    public int getChildCount() {
        return 0;
    }

    public Widget getChild(int n) {
        return null;
    }

    public final Widget getFirstChild() {
        return getChild(0);
    }

    public final Widget getLastChild() {
        // On a widget with no children this asks for getChild(-1), which the base class and Panel
        // answer with null.
        return getChild(getChildCount() - 1);
    }

    public final int indexOf(Widget child) {
        if (child != null) {
            int iMax = getChildCount();
            for (int i = 0; i < iMax; i++) {
                if (getChild(i) == child) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when child is the last child or not a child at all; previousSibling does the
     * same for the first child.
     */
    public final Widget nextSibling(Widget child) {
        int i = 0;
        int max = getChildCount();
        while (i < max) {
            if (getChild(i) == child) {
                i++;
                return i < max ? getChild(i) : null;
            } else {
                i++;
            }
        }
        return null;
    }

    public final Widget previousSibling(Widget child) {
        int i = 0;
        int max = getChildCount();
        while (i < max) {
            if (getChild(i) == child) {
                return i > 0 ? getChild(i - 1) : null;
            } else {
                i++;
            }
        }
        return null;
    }

    public final Widget setCommand(int commandId) {
        this.commandId = (short) commandId;
        return this;
    }

    public final Margins getInsets() {
        return this.style.getMargins();
    }

    public int computePrefWidth() {
        return 0;
    }

    public int computePrefHeight(int w) {
        return 0;
    }

    // Explicit width first, then the style's, then the measured content plus margins.
    public int resolveWidth() {
        int sizeHint = this.prefWidth;
        if (sizeHint == 0) {
            sizeHint = this.style.width;
        }
        if (sizeHint != 0) {
            return sizeHint;
        }
        // Example with no explicit widths: content 40 and horizontal margins 6 give 46. A zero or
        // negative measured width is returned without margins.
        int computed = computePrefWidth();
        return computed > 0 ? computed + this.style.getMarginHorizontal() : computed;
    }

    public final int resolveHeight(int width) {
        int sizeHint = this.prefHeight;
        if (sizeHint == 0) {
            sizeHint = this.style.height;
        }
        if (sizeHint != 0) {
            return sizeHint;
        }
        // The content is measured at the width inside the horizontal margins, and the vertical
        // margins are added only to a positive result.
        int computed = computePrefHeight(width - this.style.getMarginHorizontal());
        return computed > 0 ? computed + this.style.getMarginVertical() : computed;
    }

    public final Widget setPrefWidth(int width) {
        this.prefWidth = (short) width;
        return this;
    }

    public final Widget setPrefSize(int width, int height) {
        this.prefWidth = (short) width;
        this.prefHeight = (short) height;
        return this;
    }

    public final int getWidth() {
        return this.bounds.width;
    }

    public final int getHeight() {
        return this.bounds.height;
    }

    public final void invalidate() {
        Widget target = this.parent;
        if (target == null) {
            target = this;
        } else {
            // Climbs past every Panel ancestor to the first non-Panel one. If the chain runs out
            // of parents, target ends as null and nothing is queued, while a widget with no parent
            // queues itself.
            while (target instanceof Panel) {
                target = target.parent;
            }
        }
        if (target != null) {
            GameCanvas.getInstance().queueRelayout(target);
        }
    }

    public void layout(int x, int y, int w, int h) {
    }

    public void setBounds(int x, int y, int w, int h) {
        this.bounds.setBounds(x, y, w, h);
        Style sdt = this.style;
        int innerH = h;
        // Only a positive height loses its margins. A zero or negative height reaches layout
        // unchanged, and Panel.layout then skips whole-block vertical alignment.
        if (h > 0) {
            innerH = h - sdt.getMarginVertical();
        }
        layout(sdt.getMarginLeft() + x, sdt.getMarginTop() + y, w - sdt.getMarginHorizontal(), innerH);
    }

    public void paintChildren(Graphics g, GameCanvas canvas, Style sdt, int px, int py) {
    }

    public void paint(Graphics g, GameCanvas canvas) {
        Style effective = this.style;
        if (this.parent != null) {
            // The parent (focused) variant of the style is used while this widget is on the focus path.
            effective = effective.resolve(hasFocus());
        }
        int width = getWidth();
        int height = getHeight();
        // The style paints over the whole outer size, and the children get the size inside the
        // margins.
        effective.paint(g, width, height, true);
        width -= effective.getMarginHorizontal();
        height -= effective.getMarginVertical();
        if (showBounds) {
            g.setColor(0xff0000);
            // Stroke style 1 is dotted and 0 is solid, and it is set back to solid after the debug
            // outline.
            g.setStrokeStyle(1);
            g.drawRect(0, 0, width - 1, height - 1);
            paintChildren(g, canvas, effective, width, height);
            g.setStrokeStyle(0);
            return;
        }
        paintChildren(g, canvas, effective, width, height);
    }

    public final void repaint() {
        GameCanvas.getInstance().markDirty(this);
    }

    public final boolean isVisible() {
        return (this.flags & 2) != 0;
    }

    public final boolean breaksLine() {
        return (this.flags & 8) != 0;
    }

    public final boolean wrapsBefore() {
        return (this.flags & 16) != 0;
    }

    public final boolean isFocusable() {
        // Both bit 1 and bit 2 must be set, so a hidden widget is never focusable.
        return (this.flags & 3) == 3;
    }

    public final Widget setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public final boolean hasFocus() {
        Window screen = getScreen();
        return screen != null && screen.isFocusPath(this);
    }

    public boolean handleKey(int event, int keyCode) {
        // Event 2 and a zero commandId both make this return false, so only widgets with a command
        // answer these keys.
        if (event != 2 && this.commandId != 0 && (keyCode == -5 || keyCode == 10)) {
            GameCanvas.getInstance().postCommand(this, this.commandId);
            return true;
        }
        return false;
    }

    public boolean handleEvent(int event, int px, int py) {
        // Children get the event first, in index order. The search stops at the first one whose
        // bounds contain the point and that handles it.
        for (int i = 0; i < getChildCount(); i++) {
            Widget child = getChild(i);
            if (child.bounds.contains(px, py) && child.handleEvent(event, px, py)) {
                return true;
            }
        }
        Window screen = getScreen();
        // A focusable widget takes only event 1. The first tap moves focus to it, and a tap on the
        // already focused widget acts like key -5, which may post its command.
        if (screen == null || !isFocusable() || event != 1) {
            return false;
        }
        if (screen.focused == this) {
            handleKey(1, -5);
        } else {
            screen.setFocus(this, 6);
        }
        return true;
    }
}
