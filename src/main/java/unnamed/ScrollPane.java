package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Child of a panel that allows its parent to do child specific stuff, such as scrolling.
 */
public final class ScrollPane extends Widget implements Animated {

	private Widget content;

	/**
	 * The dimensions of the content.
	 * <br>These must be updated in {@link #layout(int, int, int, int)}.
	 */
	private int contentWidth, contentHeight;


	/**
	 * The smoothness for scrolling operations, 0-100.
	 */
	private int scrollStep = 50;


	/**
	 * The tweens that control the viewport on X and Y axis.
	 */
	private Tween horizontalAxis = new Tween(300);
	private Tween verticalAxis = new Tween(300);

	/**
	 * The last values of the x and y coordinates of the cursor
	 * during a scrolling operation.
	 */
	private int lastX = 0, lastY = 0;

	
	/**
	 * Creates a new, scrollable view that displays the content panel.
	 */
	public ScrollPane( final Style style, final Widget content ) {
		this(style, content, -100, -100);
	}

	/**
	 * Creates a new, scrollable view that displays the content panel.
	 */
	public ScrollPane( Style style, Widget content, int cw, int ch ) {
		super( style, cw, ch );
		setContent(content);
	}
	
	/**
	 * @return the width of the visible area
	 */
	private int getViewWidth() {
		return this.getWidth() - style.getMarginHorizontal();
	}

	/**
	 * @return the height of the visible area
	 */
	private int getViewHeight() {
		return this.getHeight() - style.getMarginVertical();
	}

	/**
	 * @return the horizontal scroll offset
	 */
	public final int getScrollX() {
		// the animated tween value
		return horizontalAxis.current;
	}

	/**
	 * @return the vertical scroll offset
	 */
	public final int getScrollY() {
		return verticalAxis.current;
	}

	public final boolean isInView(ShortRect rect) {
		return rect.intersects(horizontalAxis.current, verticalAxis.current, getViewWidth(), getViewHeight());
	}
	
	/**
	 * @return the directions in which more content can be scrolled into view
	 */
	public final int getScrollDirections() {
		// CommandBar reads these bits for its rollup arrows: 0x10 up, 0x20 down, 4 left, 8 right.
		int x = getScrollX();
		int y = getScrollY();
		int off = 0;
		// up
		if (y > 0) {
			off |= 0x10;
		}
		// down
		if (y + getViewHeight() < contentHeight) {
			off |= 0x20;
		}
		// left
		if (x > 0) {
			off |= 4;
		}
		// right
		if (x + getViewWidth() < contentWidth) {
			off |= 8;
		}
		return off;
	}

	/**
	 * Sets the position of the component on the y-axis, in pixels.
	 * <br>Coordinates <em>y</em> and <em>y + component height</em> are
	 * limited to values 0 and the total height of the contents, respectively.
	 * 
	 * @param y the y of the component
	 * @return true if the scroll position changed
	 */
	private boolean setScrollY(int y) {
		// put the end of the child to the bottom of the viewport
		int h = getViewHeight();
		// The end is clamped before the start, so content shorter than the view always ends up at
		// 0.
		if ( y + h > contentHeight ) {
			y = contentHeight - h;
		}
		if ( y < 0 ) {
			y = 0;
		}
		// The comparison is against the tween's target, not its current value, so repeated
		// requests for the same position post nothing.
		if ( verticalAxis.target != y ) {
			verticalAxis.restart(y);
			// Changing the scroll position posts event -8 and a change notice for this pane.
			GameCanvas.getInstance().postCommand(this, -8);
			GameCanvas.getInstance().addAnimation(this);
			
			return true;
		}
		
		return false;
	}

	/**
	 * Sets the position of the component on the x-axis, in pixels.
	 * <br>Coordinates <em>x</em> and <em>x + component width</em> are
	 * limited to values 0 and the total width of the contents, respectively.
	 * 
	 * @param x the x of the component
	 * @return true if the scroll position changed
	 */
	private boolean setScrollX(int x) {
		// put the end of the child to the right of the viewport
		int w = getViewWidth();
		if ( x + w > contentWidth ) {
			x = contentWidth - w;
		}
		if ( x < 0 ) {
			x = 0;
		}
		if ( horizontalAxis.target != x ) {
			horizontalAxis.restart(x);
			GameCanvas.getInstance().postCommand(this, -8);
			GameCanvas.getInstance().addAnimation(this);
			return true;
		}
		
		return false;
	}

	public final boolean onEvent(int type, int top, int right, int bottom, int left) {
		// types 1 and 6 move vertically
		boolean vertical = type == 1 || type == 6;
		boolean px = scrollToward(true, vertical, left, right);
		boolean py = scrollToward(false, !vertical, top, bottom);
		
		return px || py;
	}

	private boolean scrollToward(boolean horizontal, boolean released, int fromX, int selectionY) {
		int h = horizontal ? getViewWidth() : getViewHeight();
		// The margin is a quarter of the view, so 25 for a 100-pixel view. It is dropped when
		// released is set or when the range from fromX to selectionY is at least the view size.
		int preferredIncrement = released || selectionY - fromX >= h ? 0 : (h / 4);
		
		Tween axis = horizontal ? horizontalAxis : verticalAxis;
		int windowStart = axis.target;
		int windowEnd = windowStart + h;
		
		int target = 0;
		// A range larger than the view cannot fit. If any part of it is already visible the view
		// stays put; otherwise the view scrolls to its nearer end.
		if (selectionY - fromX - preferredIncrement > h) {
			if (windowStart <= fromX && fromX < windowEnd) {
				return false;
			} else if (windowStart <= selectionY && selectionY < windowEnd) {
				return false;
			} else if (selectionY < windowStart) {
				target = selectionY - h;
			} else if (fromX < windowEnd) {
				return false;
			} else {
				target = fromX;
			}
		} else {
			// When the range fits, the view shows it with the margin on the side it is entering
			// from. The setters then clamp the result to the content.
			if (fromX - preferredIncrement < windowStart) {
				target = fromX - preferredIncrement;
			} else {
				if (selectionY + preferredIncrement < windowEnd) {
					return false;
				}
				target = selectionY - h + preferredIncrement;
			}
		}
		
		if (horizontal) {
			return setScrollX(target);
		}
		return setScrollY(target);
	}

	public final int getChildCount() {
		return 1;
	}

	public final Widget getChild( int index ) {
		// There is only one child, so the index is ignored.
		return content;
	}

	/**
	 * Sets the object that will be shown in this viewport.
	 * @param content
	 */
	private void setContent( Widget content ) {
		if ( content != null ) {
			content.parent = (this);
		}
		this.content = content;
	}

	public final int computePrefWidth() {
		if ( content != null ) {
			return content.resolveWidth();
		}
		return 0;
	}

	public final int computePrefHeight( int pw ) {
		if ( content != null ) {
			return content.resolveHeight( pw );
		}
		return 0;
	}

	public final void layout( int vx, int vy, int width, int height ) {
		// layout the content, if possible
		int x,y;
		Widget child;
		if ( (child = content) != null ) {
			// if the child is a container, then expand it and allow it to display
			//it can slide however it wants
			if ( child instanceof Panel ) {
				// A Panel child is given the viewport size and may resize itself inside setBounds.
				// Its resulting bounds become the content size.
				child.setBounds(0, 0, width, height);
				contentWidth = child.bounds.width;
				contentHeight = child.bounds.height;
			} else {
			// otherwise, stick the height to the parent's predefined maximum
				contentWidth = width;
				// Any other child keeps the viewport width, and its height is fitted against the
				// viewport height.
				contentHeight = GameCanvas.resolveValue( child.resolveHeight( width ), height );
				child.setBounds(0, 0, width, contentHeight);
			}
			
			// recalculate current offsets
			x = horizontalAxis.target;
			// The scroll origins are clamped again because the content or viewport size may have
			// changed. setStart is used instead of restart, so this causes no animation and posts
			// no event.
			if (x + width > contentWidth) { x = contentWidth - width; }
			if (x < 0) { x = 0; }
			y = verticalAxis.target;
			if (y + height > contentHeight) { y = contentHeight - height; }
			if (y < 0) { y = 0; }
			horizontalAxis.setStart(x);
			verticalAxis.setStart(y);
		}
	}
	
	public final void paintChildren( Graphics g, GameCanvas canvas, Style style, int width, int height ) {
		// trick the component's into painting themselves in the correct position
		g.translate( -horizontalAxis.current, -verticalAxis.current );
		
		if ( content != null ) {
			GameCanvas.paintTree(g, canvas, content);
		}
	}

	public final boolean onAction(int type) {
		switch (type) {
			case 1: {
				if (verticalAxis.target > 0) {
					// Each step is scrollStep percent of the view, which is half the view at the
					// default 50. Types 1 and 2 scroll back; types 5 and 6 scroll forward.
					return setScrollY(verticalAxis.target - getViewHeight() * scrollStep / 100);
				}
				break;
			}
			case 2: {
				if (horizontalAxis.target > 0) {
					return setScrollX(horizontalAxis.target - getViewWidth() * scrollStep / 100);
				}
				break;
			}
			case 5: {
				if (horizontalAxis.target + getViewWidth() < contentWidth) {
					return setScrollX(horizontalAxis.target + getViewWidth() * scrollStep / 100);
				}
				break;
			}
			case 6: {
				if (verticalAxis.target + getViewHeight() < contentHeight) {
					return setScrollY(verticalAxis.target + getViewHeight() * scrollStep / 100);
				}
				break;
			}
		}
		
		return false;
	}

	public final int animate(int time) {
		this.repaint();
		// Both tweens are advanced. The return value of 40 while either one is still moving is
		// passed back to the caller.
		boolean horizontalMoving = horizontalAxis.advance(2, time);
		boolean verticalMoving = verticalAxis.advance(2, time);
		if (horizontalMoving || verticalMoving) {
			return 40;
		}
		return 0;
	}
	
	/**
	 * Handles drag events by scrolling the widgets on either direction,
	 * and handles clicks by scaling the event coordinates according to
	 * the scroll origin and translating it to the child widget handler.
	 */
	public final boolean handleEvent( int type, int x, int y ) {
		// find out what widget to scroll with
		int abx = bounds.x + style.getMarginLeft();
		int aby = bounds.y + style.getMarginTop();
		if (type == 3) {
			// A drag offsets from the tween anchors by how far the pointer has moved since the
			// press. Type 1 records that press point.
			int dravx = lastX - x;
			int dravy = lastY - y;
			setScrollX(dravx + horizontalAxis.startValue);
			setScrollY(dravy + verticalAxis.startValue);
		} else {
			if (type == 1) {
				lastX = x;
				lastY = y;
			}
			// translate coordinates and allow child component events
			return content.handleEvent( type, x - abx + horizontalAxis.current, y - aby + verticalAxis.current );
		}
		
		return true;
	}
	
}
