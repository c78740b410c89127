/*
 * Stand-in for the BlackBerry device API, which no registry serves: only what CancelHandler uses.
 * Not part of the MIDlet; a BlackBerry device brings the real API.
 */
package net.rim.device.api.ui;

/**
 * Holds the screen that is shown; this stand-in has a single screen.
 */
public final class UiEngine {
    private final Screen activeScreen = new Screen();

    UiEngine() {}

    public Screen getActiveScreen() {
        // This is always the one screen made here, while on a BlackBerry it is whichever screen is
        // on top.
        return activeScreen;
    }
}
