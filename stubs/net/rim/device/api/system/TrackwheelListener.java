/*
 * Stand-in for the BlackBerry device API, which no registry serves: only what CancelHandler uses.
 * Not part of the MIDlet; a BlackBerry device brings the real API.
 */
package net.rim.device.api.system;

/**
 * Marks a listener for trackwheel input; the stand-in sends no trackwheel events.
 */
public interface TrackwheelListener {
}
