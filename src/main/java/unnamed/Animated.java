package unnamed;

/**
 * Moves an animation to the given time; returns the ms until its next frame, or 0 when it is done.
 */
public interface Animated {
    /**
     * The result is a delay relative to time, not an absolute time; only 0 means the animation is
     * over.
     */
    int animate(int time);
}
