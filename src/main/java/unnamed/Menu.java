/*
 * Pop-up menu panel that also acts as the listener of the Window it lives in. show builds a Window
 * around the menu. The root menu gets the "menu" style and a transition, while a submenu gets the
 * "submenu" style pinned at an anchor beside the item that opened it. Keys and taps move focus
 * among focusable items and activate one. An item whose tag is a Menu opens that submenu; any
 * other item closes the whole chain and posts its command id to the listener of the screen the
 * menu was opened from.
 */
package unnamed;

public final class Menu extends Panel implements Component {
    public static final IconLabel primaryItem = createItem(1, Env.getString(8));
    public static final IconLabel secondaryItem = createItem(2, Env.getString(1));
    /**
     * The menu that opened this one, or null for the root; setBounds, buildMenuScreen, show and
     * closeAll all branch on it.
     */
    private Menu parentMenu;
    private int anchorX;
    private int anchorY;
    private Window returnScreen;

    private static IconLabel buildItem(Style style, int id, String text, Menu submenu) {
        IconLabel item = new IconLabel(style, null, text);
        item.commandId = (short) id;
        // A submenu is stored in tag, and activate checks tag to open the submenu instead of
        // posting the command.
        if (submenu != null) {
            item.setIcon(style.leftIcon);
            item.tag = submenu;
        }
        // Flags 11 are focusable and line-ending, so items stack one per row.
        item.flags = 11;
        return item;
    }

    public static IconLabel createItem(int id, String text) {
        return buildItem(null, id, text, null);
    }

    public Menu() {
        this(null);
    }

    private Menu(Menu parent) {
        super(GameCanvas.getThemeManager().getDefaultTheme(), 0, 0);
        this.parentMenu = parent;
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Only submenu items are stretched to the menu width, and every child is cast to
        // IconLabel.
        if (this.parentMenu != null) {
            int childCount = super.count;
            for (int i = 0; i < childCount; i++) {
                ((IconLabel) getChild(i)).bounds.width = (short) w;
            }
        }
    }

    private void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    private Window buildMenuScreen() {
        Window window = Window.createWindow(this);
        window.listener = this;
        Frame frame = (Frame) window.getChild(0);
        if (this.parentMenu == null) {
            Style style = GameCanvas.getStyle("menu");
            // With WIDE_SCREEN the root menu sizes to its content, otherwise it spans the full width.
            int i = Env.hasFlag(Env.WIDE_SCREEN) ? 0 : -100;
            style.width = i;
            frame.style = style;
        } else {
            frame.style = GameCanvas.getStyle("submenu");
            frame.setFixedSize(this.anchorX, this.anchorY);
        }
        return window;
    }

    public final Menu getHandler() {
        return null;
    }

    public final IconLabel getElement(int id) {
        if (id == 1) {
            return primaryItem;
        }
        if (id == 2) {
            return secondaryItem;
        }
        return null;
    }

    public final void onCommand(Widget source, int commandId) {
    }

    public final void show(Window returnTo) {
        this.returnScreen = returnTo;
        GameCanvas canvas = GameCanvas.getInstance();
        Window menuScreen = buildMenuScreen();
        if (this.parentMenu == null) {
            synchronized (canvas) {
                canvas.pushScreen(menuScreen, false);
                canvas.startTransition(1, 0, GameCanvas.screenHeight - this.parent.bounds.y, GameCanvas.screenWidth, GameCanvas.screenHeight, menuScreen);
            }
            return;
        }
        canvas.pushScreen(menuScreen, true);
    }

    public final void hide(boolean z) {
        GameCanvas canvas = GameCanvas.getInstance();
        Window this_screen = getScreen();
        canvas.removeScreen(this_screen, z);
        this.parent = null;
        this.returnScreen = null;
    }

    // Hides this menu and all of its parent menus.
    private void closeAll() {
        // hide(false) runs for each menu up the parentMenu chain, and the display is refreshed
        // only once after the whole chain is gone.
        for (Menu menu = this; menu != null; menu = menu.parentMenu) {
            menu.hide(false);
        }
        GameCanvas.getInstance().refreshDisplay();
    }

    // Moves the focus to the next focusable item in the given direction, wrapping around.
    private void moveSelection(int delta) {
        int curIdx;
        Window this_screen = getScreen();
        int max = super.count;
        Widget cur = this_screen.focused;
        // With nothing focused the index starts at -1, so a step of 1 lands on item 0 and a step
        // of -1 wraps to the last item; with 4 items, index 3 plus 1 also wraps to 0.
        if (cur == null) {
            curIdx = -1;
        } else {
            curIdx = indexOf(cur);
        }
        // i counts down only on unfocusable items, so at most count items are tried. A menu with
        // no focusable item leaves focus unchanged.
        int i = max;
        while (i > 0) {
            curIdx += delta;
            if (curIdx < 0) {
                curIdx = max - 1;
            } else if (curIdx >= max) {
                curIdx = 0;
            }
            Widget next = getChild(curIdx);
            if (next.isFocusable()) {
                this_screen.setFocus(next, 6);
                return;
            } else {
                i--;
            }
        }
    }

    private void activate(Widget w, boolean submenuOnly) {
        GameCanvas canvas = GameCanvas.getInstance();
        if (w.tag != null) {
            Menu menu = (Menu) w.tag;
            ShortRect rc = GameCanvas.absoluteBounds(w);
            // The submenu is anchored at the item's absolute right edge and top, and it shares
            // this menu's returnScreen.
            menu.setAnchor(rc.right(), rc.y);
            menu.show(this.returnScreen);
            return;
        }
        if (!submenuOnly) {
            // Saved first, because closeAll calls hide on this menu and hide clears returnScreen.
            Window formerScreen = this.returnScreen;
            closeAll();
            // The command goes to the original screen's listener, together with that screen's
            // focused widget rather than the menu item.
            canvas.postEvent(formerScreen.listener, formerScreen.focused, w.commandId);
        }
    }

    public final boolean handleKey(int event, int keyCode) {
        // Event type 2 is ignored. The method returns true for every event and key.
        if (event != 2) {
            switch (keyCode) {
                case -7:
                    closeAll();
                    break;
                case -6:
                case -5:
                case 10: {
                    Widget active = getScreen().focused;
                    if (active != null) {
                        activate(active, false);
                    }
                    break;
                }
                // -4 only opens a submenu and does nothing on a plain item, while -3 hides just
                // this menu and leaves its parent menus open.
                case -4: {
                    Widget w = getScreen().focused;
                    if (w != null) {
                        activate(w, true);
                    }
                    break;
                }
                case -3:
                    hide(true);
                    break;
                case -2:
                    moveSelection(1);
                    break;
                case -1:
                    moveSelection(-1);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public final boolean handleEvent(int event, int px, int py) {
        // Only event 1 is handled: the first focusable item whose bounds contain the point is
        // focused and activated; if none matches, the method returns false.
        if (event == 1) {
            Window this_screen = getScreen();
            int max = super.count;
            for (int i = 0; i < max; i++) {
                Widget w = getChild(i);
                if (w.isFocusable() && w.bounds.contains(px, py)) {
                    this_screen.setFocus(w, 6);
                    activate(w, false);
                    return true;
                }
            }
        }
        return false;
    }
}
