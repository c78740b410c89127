package unnamed;

/**
 * This holds a value, an extent and the owner and child it belongs to.
 */
public final class LayoutNode {
	public LayoutNode(int y1) {
		this.value = y1;
	}

	public int value;
	public int extent;
	public ActionListener owner;
	public Widget child;
}
