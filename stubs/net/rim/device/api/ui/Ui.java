/*
 * Stand-in for the BlackBerry device API, which no registry serves: only what CancelHandler uses.
 * Not part of the MIDlet; a BlackBerry device brings the real API.
 */
package net.rim.device.api.ui;

/**
 * Entry point to the one UI engine of this stand-in.
 */
public final class Ui {
    private static final UiEngine engine = new UiEngine();

    private Ui() {}

    public static UiEngine getUiEngine() {
        return engine;
    }
}
