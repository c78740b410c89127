/*
 * Builds an information screen: a full-size flow panel holding a header, a body text and two link
 * rows. The panel is wrapped in a ScrollPane and a form Window, and the Window reports commands
 * back to this object. The link rows carry command codes 2 and 3. onCommand turns these into
 * closing the singleton from getInstance and opening its info or download link; code 1 only closes
 * it, and code 4 runs onCommand again with the widget's own command.
 */
package unnamed;

import velvanix.Velvanix;

public final class InfoScreen implements Component {
    /**
     * Shared items with command codes 1 and 4. getElement hands them out for indexes 2 and 1.
     */
    private static IconLabel primaryItem = Menu.createItem(1, Env.getString(7));
    private static IconLabel secondaryItem = Menu.createItem(4, Env.getString(8));
    public Window screen;

    private static Panel createLinkItem(String text, String imagePath, int commandId) {
        Panel panel = new Panel(GameCanvas.getStyle("info.link"), -100, 0);
        // Flags 11 make the row focusable and end its line, so each link sits on its own row.
        panel.setFlags(11);
        TextBlock textBlock = new TextBlock(GameCanvas.getStyle("info.link.text"), text);
        // The text takes 70 percent of the row width and the image 30 percent.
        textBlock.setPrefWidth(-70);
        panel.add(textBlock);
        ImageFill imageFill = new ImageFill(GameCanvas.getStyle("info.link.image"), ImageRef.ofResource(imagePath));
        imageFill.setPrefWidth(-30);
        panel.add(imageFill);
        panel.setCommand(commandId);
        return panel;
    }

    public final Menu getHandler() {
        return null;
    }

    public final IconLabel getElement(int index) {
        if (index == 2) {
            return primaryItem;
        }
        if (index == 1) {
            return secondaryItem;
        }
        return null;
    }

    public final void onCommand(Widget widget, int commandId) {
        Velvanix velvanix = Velvanix.getInstance();
        switch (commandId) {
            case 1:
                velvanix.close();
                break;
            case 2:
                velvanix.closeAndOpen(velvanix.getInfoLink());
                break;
            case 3:
                velvanix.closeAndOpen(velvanix.getDownloadLink());
                break;
            case 4:
                // re-dispatch with the command bound to the widget
                onCommand(widget, widget.commandId);
                break;
            default:
        }
    }

    public final boolean handleKey(int type, int keyCode) {
        return false;
    }

    public InfoScreen(Style style) {
        style.content = new ScrollingBackground();
        ThemeManager themeManager = GameCanvas.getThemeManager();
        Panel panel = new Panel(themeManager.getTheme("info.flow"), -100, -100);
        IconLabel header = new IconLabel(themeManager.getTheme("info.header"), null, Env.getString(3));
        // Flags 10 are visible and line-breaking but not focusable, so focus skips the header and
        // the body text.
        header.setFlags(10);
        panel.add(header);
        TextBlock text = new TextBlock(themeManager.getTheme("info.text"), Env.getString(4));
        text.setFlags(10);
        text.setPrefWidth(-100);
        panel.add(text);
        panel.add(createLinkItem(Env.getString(5), "/info.png", 2));
        panel.add(createLinkItem(Env.getString(6), "/download.png", 3));
        ScrollPane form = new ScrollPane(themeManager.getDefaultTheme(), panel);
        Window window = Window.createForm(form);
        // The window's style is replaced by the caller's style, whose content was set to a
        // scrolling background at the start of this constructor.
        window.style = style;
        window.listener = this;
        this.screen = window;
    }
}
