/*
 * Stand-in for the BlackBerry device API, which no registry serves: only what CancelHandler uses.
 * Not part of the MIDlet; a BlackBerry device brings the real API.
 */
package net.rim.device.api.ui;

import java.util.Vector;

import net.rim.device.api.system.TrackwheelListener;

/**
 * A screen that keeps the trackwheel listeners added to it.
 */
public final class Screen {
    private final Vector trackwheelListeners = new Vector();

    Screen() {}

    public void addTrackwheelListener(TrackwheelListener listener) {
        // Listeners are only stored and never called, while a BlackBerry screen passes trackwheel
        // events to them.
        trackwheelListeners.addElement(listener);
    }
}
