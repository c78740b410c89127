package unnamed;

/**
* A component that receives actions and key events.
*
*/
public interface Component
extends ActionListener {

	/**
	 * The interface's field runs initialize once, creating a menu item with id -1 and string 28.
	 */
	public static final boolean initialized = initialize();

	/** Runs once when the interface is initialized. */
	static boolean initialize(){
		Menu.createItem(-1, Env.getString(28));
		return true;
	}

	public Menu getHandler();

	/**
	* Get the element for the given id.
	*/
	public IconLabel getElement(int id);

	/**
	* Process a key event.
	*/
	public boolean handleKey(int code, int repeat);

}
