package unnamed;

/**
 * Returns a size for the given input.
 */
public interface SizeProvider {
    int sizeFor(int i);
}
