package unnamed;

/**
 * A queued canvas event: its type, an extent, and the owner and child it belongs to.
 */
public final class Event {
	/**
	 * Only type is set here; extent, owner and child start as 0 and null.
	 */
	public Event(int type) {
		this.type = type;
	}

	public int type;
	public int extent;
	public ActionListener owner;
	public Widget child;
}
