/*
 * Callback that receives the widget a command came from and an integer command code.
 */
package unnamed;

public interface ActionListener {
    void onCommand(Widget widget, int i);
}
