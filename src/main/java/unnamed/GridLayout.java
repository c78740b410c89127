package unnamed;

/**
 * A container that lays out its children according to a 2D grid.
 */
public final class GridLayout extends Panel {

	/**
	 * Contains the 2D layout table for the child bounds.
	 * 
	 * Every row in the table holds the entries of one child; columns 1 to 4 give
	 * its top, right, bottom and left edges.
	 */
	private String[][] cells;

	/**
	 * Fills its parent; each child is placed by its row of the cells table.
	 */
	public GridLayout(Style style, String[][] cells) {
		super(style, -100, -100);
		this.cells = cells;
	}

	/**
	 * Each child is placed by the table row of the same index, so cells must hold at least as many
	 * rows as there are children. Column 0 is never read here.
	 */
	public final void layout(int vx, int vy, int width, int height) {
		for (int i = 0, s = super.count; i < s; i++) {
			String[] items = cells[i];
			Widget child = getChild( i );
			
			int y1 = GameCanvas.parseLength(height, items[1]);
			int x2 = GameCanvas.parseLength(width, items[2]);
			int y2 = GameCanvas.parseLength(height, items[3]);
			int x1 = GameCanvas.parseLength(width, items[4]);
			// Width and height are right minus left and bottom minus top, so a right edge left of
			// the left edge gives a negative size.
			child.setBounds( vx + x1, vy + y1, x2 - x1, y2 - y1 );
		}
	}

}
