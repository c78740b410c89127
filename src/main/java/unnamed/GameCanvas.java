/*
 * Runs a full-screen canvas that keeps a stack of Window screens and a queue of events, and paints
 * either the whole stack or only the components marked dirty. Key and pointer callbacks pass
 * through keyMap and reach the top screen under the canvas lock, then ask for a repaint. paint
 * first drains the event queue (commands, relayouts, focus scrolls) and then draws the frame and
 * the overlay. A thread started by initKeys runs run(), which drives each registered Animated; the
 * canvas registers itself so that animate advances the message bubble, screen transition, color
 * fade and progress timer and returns how long the thread may sleep. The canvas object is both the
 * lock for most mutating methods and the monitor that run() waits on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import velvanix.Velvanix;

/*
 * Full screen canvas that holds the screen stack, queues events for the screens, passes key and
 * pointer input to the top screen, runs animations on a background thread and paints dirty
 * components, the message bubble and the progress bar.
 */
public final class GameCanvas
  extends Canvas
  implements Runnable, Animated
{

  /**
   * Font heights are measured once when the class loads; parseOneLength uses them for the es, em
   * and el units.
   */
  public final static int smallFontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();

  public final static int mediumFontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();

  public final static int largeFontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();

  /**
   * Set by the constructor, so it holds the most recently constructed canvas.
   */
  private static GameCanvas instance;

  public static GameCanvas getInstance() {
      return instance;
  }

  /**
   * One theme manager is shared by all canvases; the constructor loads the named theme into it
   * before setup reads styles from it.
   */
  private static final ThemeManager themeManager = new ThemeManager();

  public static ThemeManager getThemeManager() {
      return themeManager;
  }

  public static Style getStyle(String name) {
      return themeManager.getTheme(name);
  }

  /**
   * Captured when the class loads; elapsedTime counts from here and is the clock passed to every
   * animate call and stored in progressStart.
   */
  private static final long startMillis = System.currentTimeMillis();

  /**
   * The long difference is cast to int, so the value stays correct only while it fits in 31 bits,
   * about 24.8 days of run time.
   */
  public static int elapsedTime() {
      return (int) (System.currentTimeMillis() - GameCanvas.startMillis);
  }

  /**
   * Static so layouts and static helpers can read it without the instance; updateScreenSize
   * refreshes both values from the canvas.
   */
  public static int screenWidth;

  public static int screenHeight;

  private Background desktop;

  /**
   * Cleared by stop; run() checks it at the top of each loop and exits when it is false.
   */
  private boolean running = true;

  /**
   * Screen stack: index 0 is the bottom and the last entry is the top screen that receives input.
   */
  private ObjectList screens = new ObjectList();

  /**
   * FIFO of Event objects drained in processEvents: type 1 is a command for a listener, type 2 a
   * relayout, type 3 a scroll to focus.
   */
  private ObjectList events = new ObjectList();

  /**
   * Components to repaint in the next frame; a null entry means a full repaint, and paintFrame
   * empties the list after every frame.
   */
  private ObjectList dirty = new ObjectList();

  /**
   * Registered Animated objects; an entry that returns 0 from animate is set to null during the
   * pass and removed at the start of the next loop.
   */
  private ObjectList animations = new ObjectList();

  /**
   * Set together with notify so that a wake-up that arrives while run() is busy animating is not
   * lost; run() then skips its next wait.
   */
  private boolean wakeRequested;

  private boolean showMemory;

  /**
   * Flat pairs: each even index holds a device key code and the following odd index holds the code
   * it is turned into; null leaves key codes unchanged.
   */
  private int[] keyMap;

  private ImageRef header;

  private TextBlock titleBar;

  private int titleWidth;

  /**
   * Runs from 0 to 100 as the share of the bubble height that is visible; animate holds it at 100
   * for messageDuration milliseconds.
   */
  private Tween messageTween = new Tween(1000);

  private int messageDuration = 2000;

  private Style bubbleStyle;

  /**
   * Drives the transition from 0 to 100; pushing tells animate whether the screen stays on the
   * stack when the tween ends.
   */
  private Tween screenTween = new Tween(400);

  private boolean pushing;

  private Window transitionScreen;

  /**
   * Rectangle the transition screen grows out of at tween value 0; paintNode interpolates from it
   * to the full screen at 100.
   */
  private int transitionX;

  private int transitionY;

  private int transitionWidth;

  private int transitionHeight;

  /**
   * colorTable[0..2] are the current band colors used by paintProgress; animate interpolates them
   * from entries 3..5 to entries 6..8 as colorTween moves.
   */
  private Tween colorTween = new Tween(1000);

  public int[] colorTable = new int[9];

  private Style progressStyle;

  /**
   * Percent filled; zero or less shows the moving segments instead of a solid fill.
   */
  public int progress;

  /**
   * elapsedTime when the progress bar was started; 0 means no progress bar is active.
   */
  public int progressStart;

  /**
   * State for partial painting: paintTree paints only the child equal to paintTarget, and
   * stepPaintTarget moves the target down the chain toward paintRoot while paintDepth counts the
   * levels left.
   */
  private Widget paintRoot;

  private Widget paintTarget;

  private int paintDepth;

  /**
   * Back buffer used only when the BlackBerry flag is set; it is set to null on resize so
   * paintFrame creates one at the new size.
   */
  private Image offscreen;

  /**
   * Receives the "used/total" memory text in kilobytes; formatMemory returns how many characters
   * it filled.
   */
  private char[] memoryChars = new char[16];

  /**
   * The instance is set before the theme is loaded and setup runs, so any code that calls
   * getInstance during them gets this canvas; setup(false) skips sizeChanged.
   */
  public GameCanvas(Display display, String name) {
      GameCanvas.instance = this;
      setFullScreenMode(true);
      updateScreenSize();
      GameCanvas.themeManager.load(name);
      setup(false);
  }

  private void updateScreenSize() {
      // Dropping the buffer is what makes paintFrame allocate one with the new dimensions.
      this.offscreen = null;
      GameCanvas.screenWidth = getWidth();
      GameCanvas.screenHeight = getHeight();
  }

  /**
   * Each call starts a new thread running run(). A "keys" property with exactly seven
   * comma-separated codes takes precedence: the first code maps to -1, the seventh to -7, and an
   * unparsable entry becomes 0. With any other count the map is chosen from the device flags.
   */
  public final void initKeys() {
      new Thread(this).start();
      if (Env.hasFlag(Env.IS_BLACKBERRY)) {
          try {
              // Loading the class by name resolves it only when the BlackBerry flag is set; any
              // failure is logged and startup continues.
              Class.forName("unnamed.CancelHandler").newInstance();
          } catch (Throwable terminate) {
              Env.logError("Blackberry:" + terminate.toString());
          }
      }
      String input;
      ObjectList list;
      if ((input = Velvanix.getInstance().getPropertyOrDefault("keys", "")).length() > 0 && (list = MathUtil.split(input, ",")).size == 7) {
          this.keyMap = new int[]{0, -1, 0, -2, 0, -3, 0, -4, 0, -5, 0, -6, 0, -7};
          for (int i = 0; i < 7; i++) {
              this.keyMap[i * 2] = MathUtil.parseIntOrZero(list.get(i).toString());
          }
          return;
      }
      // pairs of device key code and the key code it stands for
      int[] map;
      // Without HAS_CELLID or IS_L6X0, the map depends on the first matching device flag, and a
      // device that matches none keeps keyMap null. In the first map, -6 and -7 are swapped.
      if (!Env.hasFlag(Env.HAS_CELLID) && !Env.hasFlag(Env.IS_L6X0)) {
          if (Env.hasFlag(Env.IS_SONYERICSSON)) {
              map = new int[]{-7, -6, -6, -7, -11, -7};
          } else if (Env.hasFlag(Env.IS_INTENT_JTE)) {
              map = new int[]{-57377, -1, -57378, -2, -57379, -3, -57380, -4, 13, -5, 57345, -6, 57346, -7};
          } else if (Env.hasFlag(Env.IS_NOKIA7710)) {
              map = new int[]{27, -7, -51, -6};
          } else if (Env.hasFlag(Env.IS_SIEMENS)) {
              map = new int[]{-59, -1, -60, -2, -61, -3, -62, -4, -26, -5, -1, -6, -4, -7};
          } else if (Env.hasFlag(Env.IS_BLACKBERRY)) {
              map = new int[]{1, -1, 6, -2, 2, -3, 5, -4, 113, -6, 112, -7};
          } else {
              return;
          }
      } else {
          map = new int[]{-1, -1, -6, -2, -2, -3, -5, -4, -20, -5, -22, -6, -21, -7};
      }
      this.keyMap = map;
  }

  /**
   * Rereads the desktop, bubble and progress styles from the current theme and resets the bubble
   * width and duration; with resize true every screen is bounded again through sizeChanged.
   */
  public final synchronized void setup(boolean resize) {
      this.desktop = GameCanvas.themeManager.getTheme("desktop").content;
      this.bubbleStyle = GameCanvas.themeManager.getTheme("bubble");
      this.titleBar = new TextBlock(this.bubbleStyle, "");
      this.messageDuration = 2000;
      this.titleBar.setMaxWidth(GameCanvas.screenWidth - this.bubbleStyle.getMarginHorizontal());
      GameCanvas.themeManager.getTheme("options").content.type = 7;
      this.progressStyle = GameCanvas.themeManager.getTheme("options.progress");
      if (resize) {
          sizeChanged(GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
  }

  /**
   * Zeroing the tween hides the bubble, and notify wakes run() from its wait so that it sees
   * running as false and leaves the loop.
   */
  public final synchronized void stop() {
      this.running = false;
      this.messageTween.current = 0;
      this.messageTween.target = 0;
      notify();
  }

  // 0: hidden, 1: visible under another screen, 2: on the top screen
  private synchronized int screenState(final Widget component) {
      final Window screen;
      if ((screen = component.getScreen()) == null) {
          return 0;
      }
      final ObjectList screens;
      final int n;
      for (int i = n = (screens = this.screens).size - 1; i >= 0; --i) {
          final Window screen2;
          if ((screen2 = (Window) screens.get(i)) == screen) {
              if (i == n) {
                  return 2;
              }
              return 1;
          }
          else {
              if (screen2.isOpaque()) {
                  return 0;
              }
              continue;
          }
      }
      return 0;
  }

  public final synchronized void showMessage(final ImageRef header, String s) {
      // Text longer than 120 characters is cut to 116 and " ..." is appended, which gives exactly
      // 120.
      if (s != null && s.length() > 120) {
          s = s.substring(0, 116) + " ...";
      }
      this.titleBar.setText(s);
      this.titleWidth = this.titleBar.getMaxLineWidth();
      this.header = header;
      // Up to 50 characters the bubble stays 2000 ms, beyond that 40 ms per character; for
      // example, 100 characters give 4000 ms.
      this.messageDuration = ((s != null && s.length() > 50) ? (2000 * s.length() / 50) : 2000);
      this.messageTween.restart(100);
      addAnimation(this);
  }

  /**
   * A non-modal screen pushed while a modal screen is on top goes below the whole run of modal
   * screens at the top: pushing B onto [A, M1, M2] gives [A, B, M1, M2]. The listener gets event
   * -6, and the screen is sized to the full canvas.
   */
  public final synchronized void pushScreen(final Window screen, final boolean refreshDisplay) {
      final Window screen2;
      if ((screen2 = this.topScreen()) != null && !screen.isModal() && screen2.isModal()) {
          int n2;
          for (n2 = this.screens.size - 1; n2 >= 0 && ((Window) this.screens.get(n2)).isModal(); --n2) {}
          this.screens.insert(n2 + 1, screen);
      }
      else {
          this.screens.add(screen);
      }
      this.postEvent(screen.listener, screen, -6);
      screen.bounds.clear();
      applyBounds(screen, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (refreshDisplay) {
          this.refreshDisplay();
      }
  }

  /**
   * Mode 0 pushes the screen first; mode 2 plays the tween from 100 down to 0, and animate then
   * removes the screen; any other mode animates the screen as it is. Mode 2 also removes a
   * previous transition screen at once, so at most one screen animates.
   */
  public final synchronized void startTransition(final int mode, final int transitionX, final int transitionY, final int width, final int height, final Window transitionScreen) {
      if (mode == 0) {
          this.pushScreen(transitionScreen, false);
      }
      if (this.transitionScreen != null && mode == 2) {
          this.removeScreen(this.transitionScreen, false);
      }
      this.transitionScreen = transitionScreen;
      if (mode == 2) {
          this.screenTween.setTarget(100, 0);
      }
      else {
          this.screenTween.setTarget(0, 100);
      }
      this.pushing = (mode != 2);
      this.transitionX = transitionX;
      this.transitionY = transitionY;
      this.transitionWidth = width;
      this.transitionHeight = height;
      this.addAnimation(this);
  }

  public final synchronized void removeScreen(final Window screen, final boolean refreshDisplay) {
      // Event -7 is posted only if the screen was actually on the stack.
      if (this.screens.remove(screen) != null) {
          this.postEvent(screen.listener, screen, -7);
          if (refreshDisplay) {
              this.refreshDisplay();
          }
      }
  }

  private synchronized Window topScreen() {
      return (Window) this.screens.last();
  }

  /**
   * A null target is ignored. Queued commands run later inside paint, in the order they were
   * posted.
   */
  public final synchronized void postEvent(final ActionListener target, final Widget child, final int id) {
      if (target != null) {
          final Event event;
          (event = new Event(1)).owner = target;
          event.child = child;
          event.extent = id;
          this.events.add(event);
      }
  }

  public final synchronized void postCommand(final Widget component, final int id) {
      final Window screen;
      if ((screen = component.getScreen()) != null) {
          this.postEvent(screen.listener, component, id);
      }
  }

  /**
   * Linear scan from the newest event; callers hold the lock and use it so that each component has
   * at most one pending event of a type.
   */
  private boolean hasPendingEvent(final int type, final Widget component) {
      final ObjectList events;
      for (int i = (events = this.events).size - 1; i >= 0; --i) {
          final Event event;
          if ((event = (Event) events.get(i)).type == type && event.child == component) {
              return true;
          }
      }
      return false;
  }

  /**
   * A second request while one is still pending is dropped.
   */
  public final synchronized void queueRelayout(final Widget component) {
      if (!this.hasPendingEvent(2, component)) {
          final Event event;
          (event = new Event(2)).child = component;
          this.events.add(event);
      }
  }

  /**
   * While a scroll for this screen is pending, a newer extent is dropped and the first one is
   * used.
   */
  public final synchronized void queueEvent(final Window screen, final int extent) {
      if (!this.hasPendingEvent(3, screen)) {
          final Event event;
          (event = new Event(3)).child = screen;
          event.extent = extent;
          this.events.add(event);
      }
  }

  public final synchronized void paint(final Graphics graphics) {
      try {
          // Events run before drawing, so relayouts and commands affect this frame; any exception
          // is logged and does not reach the platform.
          this.processEvents();
          this.paintFrame(graphics);
      }
      catch (Throwable t) {
          Env.logException("paint", t);
      }
  }

  private void processEvents() {
      // Events posted by handlers during the loop are appended and run in the same pass; each
      // event's failure is logged on its own, and unknown types are discarded.
      while (!this.events.isEmpty()) {
          try {
              final Event event;
              switch ((event = (Event) this.events.removeAt(0)).type) {
              case 1: {
                  event.owner.onCommand(event.child, event.extent);
                  continue;
              }
              case 2: {
                  this.relayout(event.child);
                  continue;
              }
              case 3: {
                  ((Window) event.child).scrollToFocus(event.extent);
                  continue;
              }
              }
          }
          catch (Throwable t) {
              Env.logException("events", t);
          }
      }
  }

  private void relayout(Widget component) {
      final Window screen;
      if ((screen = component.getScreen()) == null) {
          return;
      }
      // A screen that is not opaque relays out as a whole at its current bounds and forces a full
      // repaint, because the screens below show through it.
      if (!screen.isOpaque()) {
          final ShortRect bounds;
          // Zero width or height means the screen has not been laid out yet, so it is left alone.
          if ((bounds = screen.bounds).width > 0 && bounds.height > 0) {
              applyBounds(screen, bounds.x, bounds.y, bounds.width, bounds.height);
              this.resetDirty();
          }
          return;
      }
      // A component inside a ScrollPane is laid out again through the ScrollPane.
      if (component.parent instanceof ScrollPane) {
          component = component.parent;
      }
      final ShortRect bounds2;
      // Layout is reapplied at the component's existing bounds, and only that component is
      // repainted.
      if ((bounds2 = component.bounds).width > 0 && bounds2.height > 0) {
          applyBounds(component, bounds2.x, bounds2.y, bounds2.width, bounds2.height);
          component.repaint();
      }
  }

  private static void applyBounds(final Widget component, final int x, final int y, final int width, final int height) {
      component.setBounds(x, y, width, height);
  }

  private void refresh() {
      // On BlackBerry the repaint is requested by waking run(), which calls repaint and
      // serviceRepaints itself.
      if (Env.hasFlag(Env.IS_BLACKBERRY)) {
          this.wakeUp();
          return;
      }
      this.repaint();
  }

  public final void refreshDisplay() {
      this.resetDirty();
      this.refresh();
  }

  // a null entry in the dirty list means the whole screen is repainted
  public final synchronized void resetDirty() {
      // Any earlier partial entries are cleared because the null entry already covers them.
      this.dirty.clear();
      this.dirty.add(null);
  }

  public final synchronized void markDirty(final Widget component) {
      // Duplicates are skipped; paintFrame later removes entries that lie inside others.
      if (!this.dirty.contains(component)) {
          this.dirty.add(component);
      }
  }

  /**
   * An empty dirty list draws nothing, not even the overlay, though the buffer is still copied on
   * BlackBerry. A null entry, or a component on a screen that is visible under another screen,
   * leads to a full repaint. A component on a hidden screen is replaced by null and skipped. Only
   * components on the top screen are painted one by one.
   */
  private void paintFrame(final Graphics graphics) {
      final boolean buffered = Env.hasFlag(Env.IS_BLACKBERRY);
      Graphics graphics2 = null;
      if (buffered) {
          if (this.offscreen == null) {
              this.offscreen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
          }
          graphics2 = this.offscreen.getGraphics();
      }
      final Graphics graphics3 = buffered ? graphics2 : graphics;
      final ObjectList dirty = this.dirty;
      try {
          if (dirty.size > 0) {
              for (int i = 0, count = dirty.size; i < count; ++i) {
                  final Widget component;
                  if ((component = (Widget) dirty.get(i)) == null) {
                      this.paintScreens(graphics3);
                      return;
                  }
                  switch (this.screenState(component)) {
                  case 0: {
                      dirty.set(i, null);
                      continue;
                  }
                  case 1: {
                      this.paintScreens(graphics3);
                      return;
                  }
                  }
              }
              // For every dirty component that is neither a Window nor a CommandBar, the screen's
              // child at index 1 is also marked. Entries appended here sit past j and are not
              // visited again by this loop.
              for (int j = dirty.size - 1; j >= 0; --j) {
                  final Widget component2;
                  if ((component2 = (Widget) dirty.get(j)) != null && !(component2 instanceof Window) && !(component2 instanceof CommandBar)) {
                      this.markDirty(component2.getScreen().getChild(1));
                  }
              }
              pruneNested(dirty);
              for (int count2 = dirty.size, k = 0; k < count2; ++k) {
                  final Widget component3;
                  if ((component3 = (Widget) dirty.get(k)) != null) {
                      this.paintNode(graphics3, component3, this);
                  }
              }
              this.paintOverlay(graphics3);
          }
      }
      finally {
          // Runs on every path, including the early returns after a full repaint, so marks made
          // before this frame never carry over.
          dirty.clear();
          if (buffered) {
              // On a BlackBerry the frame is drawn into an offscreen image and copied to the display
              // in one step.
              graphics.drawImage(this.offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
          }
      }
  }

  private static void resetClip(final Graphics graphics) {
      // Removes every translation and restores a full-screen clip, so each node starts from screen
      // coordinates.
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Screens below the topmost opaque one are fully covered and are skipped. The desktop is drawn
   * only when no screen is opaque or the stack is empty. Example: [A opaque, B, C] paints A, B and
   * C with no desktop. The transition screen never counts as the opaque base, because it may not
   * cover the screen yet.
   */
  private void paintScreens(final Graphics graphics) {
      try {
          final int screenWidth = GameCanvas.screenWidth;
          final int screenHeight = GameCanvas.screenHeight;
          final ObjectList screens;
          final int count;
          if ((count = (screens = this.screens).size) > 0) {
              // start at the topmost opaque screen, the transition screen does not count
              int l;
              Window screen;
              for (l = count - 1; l > 0 && (!(screen = (Window) screens.get(l)).isOpaque() || screen == this.transitionScreen); --l) {}
              if (l == 0 && !((Window) screens.get(0)).isOpaque()) {
                  this.desktop.paint(graphics, screenWidth, screenHeight);
              }
              while (l < count) {
                  this.paintNode(graphics, (Window) screens.get(l++), null);
              }
          }
          else {
              this.desktop.paint(graphics, screenWidth, screenHeight);
          }
          this.paintOverlay(graphics);
      }
      catch (Throwable t) {
          Env.logException("Screen.paint", t);
      }
  }

  private void paintNode(final Graphics graphics, final Widget component, final GameCanvas gameCanvas) {
      resetClip(graphics);
      final Widget screen = component.getScreen();
      if (screen == this.transitionScreen) {
          // At value v the origin moves from (transitionX, transitionY) toward (0, 0) and the clip
          // grows toward the screen size. Example: v = 50, transitionX = 40 and transitionWidth =
          // 60 on a 240-wide screen give x = 20 and clip width 60 + 180 * 50 / 100 = 150.
          final int value = this.screenTween.current;
          final int transitionX = this.transitionX * (100 - value) / 100;
          final int transitionY = this.transitionY * (100 - value) / 100;
          final int clip_width = this.transitionWidth + (screen.getWidth() - this.transitionWidth) * value / 100;
          final int clip_height = this.transitionHeight + (screen.getHeight() - this.transitionHeight) * value / 100;
          graphics.translate(transitionX, transitionY);
          graphics.setClip(0, 0, clip_width, clip_height);
      }
      // With the canvas passed, only the path from the screen down to this component is painted.
      // paintDepth ends up as the number of nodes from the component up to the root; for a direct
      // child of the screen it is 2, and paintTree then paints the screen, then the child, and the
      // child fully.
      if (gameCanvas != null) {
          this.paintRoot = component;
          this.paintTarget = screen;
          this.paintDepth = 0;
          final ShortRect bounds;
          int n = (bounds = component.bounds).x;
          int n2 = bounds.y;
          final short width = bounds.width;
          final short height = bounds.height;
          Widget component2 = component;
          // Walks from the component up to the screen, counting the depth and turning its position
          // into screen coordinates through each ScrollPane while clipping to it.
          while (component2 != null) {
              ++this.paintDepth;
              if ((component2 = component2.parent) != null) {
                  n -= component2.getScrollX();
                  n2 -= component2.getScrollY();
              }
              if (component2 instanceof ScrollPane) {
                  final ScrollPane wrapper = (ScrollPane) component2;
                  final Margins insets = wrapper.getInsets();
                  final ShortRect bounds2 = wrapper.bounds;
                  n2 += bounds2.y + insets.top;
                  n += bounds2.x + insets.left;
                  graphics.clipRect(bounds2.x, bounds2.y, bounds2.width, bounds2.height);
              }
          }
          // The clip ends up as the component's rectangle in screen coordinates, so painting its
          // ancestors cannot touch anything outside it.
          graphics.clipRect(n, n2, width, height);
          paintTree(graphics, gameCanvas, screen);
          this.paintRoot = null;
          this.paintTarget = null;
      }
      else {
          paintTree(graphics, gameCanvas, component);
      }
  }

  /**
   * Writes value n2 in decimal starting at index n and returns the index after the last digit. The
   * digits are counted first and then filled from the right: 1234 at offset 0 fills indices 0 to 3
   * and returns 4.
   */
  private static int writeDecimal(final char[] array, final int n, final int n2) {
      int n3 = 1;
      int n4 = n2;
      while (n4 >= 10) {
          ++n3;
          n4 /= 10;
      }
      final int n5 = n + n3;
      for (int i = n2, n6 = 1; i > 0; i /= 10) {
          array[n5 - n6++] = (char)(48 + i % 10);
      }
      return n5;
  }

  /**
   * Formats used and total heap in kilobytes, such as "1536/2048" (9 characters). collect runs gc
   * first; paintOverlay passes false.
   */
  private int formatMemory(final boolean collect) {
      final Runtime runtime = Runtime.getRuntime();
      if (collect) {
          runtime.gc();
      }
      final long totalMemory;
      final long n = (totalMemory = runtime.totalMemory()) - runtime.freeMemory();
      final char[] memoryChars = this.memoryChars;
      int e = 0;
      memoryChars[(e = writeDecimal(memoryChars, 0, (int)(n / 1024L)))] = '/';
      return writeDecimal(memoryChars, e + 1, (int)(totalMemory / 1024L));
  }

  private void paintOverlay(final Graphics graphics) {
      resetClip(graphics);
      // The memory readout is a white box with black text in the top-right corner, sized to the
      // text plus one pixel of padding on each side.
      if (this.showMemory) {
          final int formatMemory = this.formatMemory(false);
          final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
          final int width = font.charsWidth(this.memoryChars, 0, formatMemory) + 2;
          final int height = font.getHeight() + 2;
          final int x = GameCanvas.screenWidth - width;
          graphics.setColor(0xFFFFFF);
          graphics.fillRect(x, 0, width, height);
          graphics.setColor(0);
          graphics.setFont(font);
          graphics.drawChars(this.memoryChars, 0, formatMemory, x + 1, 1 + Env.screenVariant, Graphics.LEFT | Graphics.TOP);
      }
      final int value = this.messageTween.current;
      if (value > 0) {
          final ImageRef header = this.header;
          final Style bubbleStyle = this.bubbleStyle;
          final int screenWidth = GameCanvas.screenWidth;
          final int paddingLeft = bubbleStyle.getMarginHorizontal();
          final int paddingTop = bubbleStyle.getMarginVertical();
          // The bubble is as wide as the widest text line plus the horizontal margins, capped at
          // the screen width, and grows by the header image height plus 4 when there is a header.
          int width = paddingLeft + this.titleWidth;
          int height = paddingTop + this.titleBar.getTextHeight();
          if (header != null) {
              height += header.getHeight() + 4;
          }
          if (width > screenWidth) {
              width = screenWidth;
          }
          // the bubble slides in from the bottom edge
          final int visibleHeight = value * height / 100;
          // Horizontal center of the content area, used for both the style's icon and the header
          // image.
          final int iconX = (width - paddingLeft) / 2;
          graphics.translate((screenWidth - width) / 2, GameCanvas.screenHeight - visibleHeight);
          bubbleStyle.paint(graphics, width, height, false);
          if (bubbleStyle.leftIcon != null) {
              graphics.drawImage(bubbleStyle.leftIcon.getImage(), iconX, height - paddingTop + bubbleStyle.minHeight, Graphics.HCENTER | Graphics.TOP);
          }
          int offset = 0;
          if (header != null) {
              graphics.drawImage(header.getImage(), iconX, 0, Graphics.HCENTER | Graphics.TOP);
              offset = header.getHeight() + 4;
          }
          graphics.translate(0, offset);
          this.titleBar.paintLines(graphics, bubbleStyle, width - paddingLeft, 1);
      }
  }

  /**
   * Fills three bands with colorTable[0] (bar height), [1] (half of the remaining space) and [2]
   * (the rest). While progressStart is set it also draws a track, lying horizontally when width is
   * greater than height and vertically otherwise.
   */
  public final void paintProgress(final Graphics graphics, final int width, final int height) {
      final Style progressStyle = this.progressStyle;
      final int barHeight = progressStyle.height;
      final int gap = (height - barHeight) / 2;
      final int[] colorTable = this.colorTable;
      graphics.setColor(colorTable[0]);
      graphics.fillRect(0, 0, width, barHeight);
      graphics.setColor(colorTable[1]);
      graphics.fillRect(0, barHeight, width, gap);
      graphics.setColor(colorTable[2]);
      graphics.fillRect(0, barHeight + gap, width, height - gap - barHeight);
      if (this.progressStart > 0) {
          final int trackOffset = progressStyle.spacingX;
          final int thickness = progressStyle.minHeight;
          final int segmentLength = progressStyle.spacingY;
          final int segmentPeriod = progressStyle.iconGap;
          // without a known progress the segments fill in one by one and then empty again
          final int phase = (elapsedTime() - this.progressStart) / 800 % (segmentPeriod * 2);
          int first;
          int last;
          if (phase > segmentPeriod) {
              first = phase % segmentPeriod;
              last = segmentPeriod;
          }
          else {
              first = 0;
              last = phase;
          }
          if (width > height) {
              // Each segment takes an equal slot along the bar and is centered in its slot by
              // start.
              final int pitch = width / segmentPeriod;
              graphics.setColor(progressStyle.textColor);
              graphics.fillRect(0, 0, width, barHeight);
              graphics.setColor(progressStyle.highlightColor);
              graphics.fillRect(0, trackOffset, width, thickness);
              if (this.progress <= 0) {
                  graphics.setColor(progressStyle.shadowColor);
                  final int start = (pitch - segmentLength) / 2;
                  for (int index = first; index < last; ++index) {
                      graphics.fillRect(start + pitch * index, trackOffset, segmentLength, thickness);
                  }
                  return;
              }
              graphics.setColor(progressStyle.borderColor);
              // A known progress replaces the segments with a solid fill: 40 percent of a 200 px
              // bar fills 80 px.
              graphics.fillRect(0, trackOffset, this.progress * width / 100, thickness);
          }
          else {
              final int pitch = height / segmentPeriod;
              graphics.setColor(progressStyle.textColor);
              graphics.fillRect(0, 0, barHeight, height);
              graphics.setColor(progressStyle.highlightColor);
              graphics.fillRect(trackOffset, 0, thickness, height);
              if (this.progress > 0) {
                  graphics.setColor(progressStyle.borderColor);
                  graphics.fillRect(trackOffset, 0, thickness, this.progress * height / 100);
                  return;
              }
              graphics.setColor(progressStyle.shadowColor);
              final int start = (pitch - segmentLength) / 2;
              for (int index = first; index < last; ++index) {
                  graphics.fillRect(trackOffset, start + pitch * index, thickness, segmentLength);
              }
          }
      }
  }

  // drops every entry that lies inside another entry of the list
  private static void pruneNested(final ObjectList list) {
      final int count;
      for (int count2 = count = list.size, i = 0; i < count; ++i) {
          final Widget component;
          if ((component = (Widget) list.get(i)) != null) {
              for (int j = 0; j < count2; ++j) {
                  if (j != i) {
                      Widget component2;
                      for (component2 = (Widget) list.get(j); component2 != null && component2 != component; component2 = component2.parent) {}
                      if (component2 != null) {
                          list.set(j, null);
                      }
                  }
              }
          }
      }
  }

  /**
   * The first pair whose device code matches wins. Types are 1 for press, 2 for release and 3 for
   * repeat. The screen handles the key under the canvas lock, and refresh runs in finally, so the
   * display updates even after a failure.
   */
  public final void keyAction(final int type, int keyCode) {
      int[] keyMap;
      if ((keyMap = this.keyMap) != null) {
          for (int i = 0; i < keyMap.length; i += 2) {
              if (keyMap[i] == keyCode) {
                  keyCode = keyMap[i + 1];
                  break;
              }
          }
      }
      Window topScreen;
      try {
          synchronized (this) {
              if ((topScreen = this.topScreen()) != null) {
                  topScreen.handleKey(type, keyCode);
              }
          }
      }
      catch (Throwable t) {
          Env.logException("Screen.keyAction", t);
          return;
      }
      finally {
          this.refresh();
      }
  }

  public final void keyPressed(final int keyCode) {
      this.keyAction(1, keyCode);
  }

  public final void keyReleased(final int keyCode) {
      this.keyAction(2, keyCode);
  }

  public final void keyRepeated(final int keyCode) {
      this.keyAction(3, keyCode);
  }

  /**
   * Types are 1 for press, 2 for release and 3 for drag; the canvas callbacks ignore the returned
   * flag. refresh in finally runs after the lock is released.
   */
  private boolean pointerAction(final int type, final int x, final int y) {
      Window topScreen;
      try {
          synchronized (this) {
              if ((topScreen = this.topScreen()) != null) {
                  return topScreen.handleEvent(type, x, y);
              }
          }
      }
      catch (Throwable t) {
          Env.logException("Screen.pointerAction", t);
      }
      finally {
          this.refresh();
      }
      return false;
  }

  public final void pointerDragged(final int x, final int y) {
      this.pointerAction(3, x, y);
  }

  public final void pointerPressed(final int x, final int y) {
      this.pointerAction(1, x, y);
  }

  public final void pointerReleased(final int x, final int y) {
      this.pointerAction(2, x, y);
  }

  public final void showNotify() {
      // Another application may have drawn over the display while the canvas was hidden, so
      // everything is repainted.
      this.refreshDisplay();
  }

  public final void hideNotify() {
  }

  public final void sizeChanged(final int width, final int height) {
      // The static size is updated before the screens are resized so that their layout reads the
      // new dimensions.
      this.updateScreenSize();
      synchronized (this) {
          final ObjectList list = this.screens;
          for (int i = 0, count = list.size; i < count; ++i) {
              Window screen;
              (screen = (Window) list.get(i)).setBounds(0, 0, width, height);
          }
      }
      this.refreshDisplay();
  }

  /**
   * Returns the milliseconds until this object next needs a frame, or 0 when nothing is moving,
   * after which run() drops the canvas until addAnimation registers it again. Anything in motion
   * asks for 40 ms, about 25 frames a second.
   */
  public final int animate(final int time) {
      int max = 0;
      final int[] colorTable = this.colorTable;
      // Each fade step recomputes the three current progress colors from the start and end entries
      // and forces a full repaint.
      if (this.colorTween.advance(0, time)) {
          this.resetDirty();
          final int value = this.colorTween.current;
          colorTable[0] = Background.interpolateColor(colorTable[3], colorTable[6], value, 100);
          colorTable[1] = Background.interpolateColor(colorTable[4], colorTable[7], value, 100);
          colorTable[2] = Background.interpolateColor(colorTable[5], colorTable[8], value, 100);
          max = 40;
      }
      final Tween messageTween;
      if ((messageTween = this.messageTween).advance(2, time)) {
          max = 40;
          this.resetDirty();
      }
      else if (messageTween.current == 0) {
          // startValue != -1 means the tween has just arrived; the first frame at rest starts the
          // hold timer or clears the bubble.
          if (messageTween.startValue != -1) {
              messageTween.startValue = -1;
              this.resetDirty();
          }
      }
      else if (messageTween.current == 100) {
          // On the first frame at 100 the hold timer starts. After messageDuration the tween is
          // sent back to 0 to slide the bubble out; until then the thread may sleep for the rest
          // of the hold time.
          if (messageTween.startValue != -1) {
              messageTween.startValue = -1;
              messageTween.startTime = time;
              this.resetDirty();
          }
          final int shownFor = time - messageTween.startTime;
          if (shownFor >= this.messageDuration) {
              messageTween.restart(0);
              max = 40;
          }
          else if (max == 0) {
              max = this.messageDuration - shownFor;
          }
      }
      // Every frame of a transition repaints fully because the moving clip uncovers other screens.
      // When the tween ends, a closing transition removes its screen and the field is cleared, so
      // a later transition starts fresh.
      if (this.transitionScreen != null) {
          this.resetDirty();
          if (this.screenTween.advance(2, time)) {
              max = 40;
          }
          else {
              if (!this.pushing) {
                  this.removeScreen(this.transitionScreen, true);
              }
              this.transitionScreen = null;
          }
      }
      int progressStart;
      if ((progressStart = this.progressStart) > 0) {
          final int elapsedTime;
          // The progress bar stays at least 800 ms and as long as Velvanix reports busy work.
          if ((elapsedTime = elapsedTime() - progressStart) >= 800 && !Velvanix.isBeta()) {
              this.progressStart = 0;
          }
          if (this.progressStart > 0 && max == 0) {
              // Sleeps until the next 800 ms segment step but at least 40 ms: at 1000 ms elapsed
              // the delay is 800 - 200 = 600.
              max = Math.max(40, 800 - elapsedTime % 800);
          }
          this.resetDirty();
      }
      return max;
  }

  /**
   * Setting the flag covers a wake-up that arrives while run() is outside wait; run() then goes
   * straight to animating and painting.
   */
  private synchronized void wakeUp() {
      this.notify();
      this.wakeRequested = true;
  }

  /**
   * A duplicate registration is ignored, but the thread is woken either way.
   */
  public final synchronized void addAnimation(final Animated animated) {
      final ObjectList animations;
      if (!(animations = this.animations).contains(animated)) {
          animations.add(animated);
      }
      this.notify();
      this.wakeRequested = true;
  }

  /**
   * Loops until stop: it waits up to i ms unless woken, calls animate on each registered object
   * with one shared time, then repaints and blocks in serviceRepaints until paint finishes. The
   * next wait is the smallest returned delay minus the time this pass took, but at least 5 ms; for
   * example, 40 ms requested and 30 ms spent gives 10.
   */
  public final void run() {
      final ObjectList animations = this.animations;
      int i = 10000;
      while (this.running) {
          Thread.yield();
          synchronized (this) {
              for (int j = animations.size - 1; j >= 0; --j) {
                  if (animations.get(j) == null) {
                      animations.removeAt(j);
                  }
              }
              if (!this.wakeRequested) {
                  try {
                      this.wait(i);
                  }
                  catch (InterruptedException ex) {}
                  // With nothing to animate after a timed wait, the thread goes back to a
                  // 10-second wait without painting. A wake request skips this, which is how
                  // refresh paints on BlackBerry.
                  if (animations.size == 0) {
                      i = 10000;
                      continue;
                  }
              }
              this.wakeRequested = false;
          }
          Thread.yield();
          final int n = elapsedTime();
          int n2;
          synchronized (this) {
              n2 = 10000;
              for (int k = 0; k < animations.size; ++k) {
                  final Animated animated = (Animated)animations.get(k);
                  try {
                      final int animate;
                      if ((animate = animated.animate(n)) == 0) {
                          // Entries are set to null rather than removed so the indices stay stable
                          // during this pass.
                          animations.set(k, null);
                      }
                      else if (animate < n2) {
                          n2 = animate;
                      }
                  }
                  catch (Throwable t) {
                      Env.logException("animate", t);
                  }
              }
          }
          // Called outside the lock because paint synchronizes on the canvas itself.
          this.repaint();
          this.serviceRepaints();
          if ((i = n2 - (elapsedTime() - n)) < 5) {
              i = 5;
          }
      }
  }

  /**
   * Returns a copy of the bounds, so the caller may change it. Only ScrollPane ancestors add an
   * offset: their position and insets minus their scroll.
   */
  public static final ShortRect absoluteBounds(final Widget component) {
      final ShortRect copy = component.bounds.copy();
      Widget parent = component;
      while ((parent = parent.parent) != null) {
          if (parent instanceof ScrollPane) {
              final ScrollPane wrapper = (ScrollPane) parent;
              final Margins insets = wrapper.getInsets();
              // Adds each ScrollPane's offset in the same way paintNode does, so the bounds returned
              // are in screen coordinates.
              copy.x += wrapper.bounds.x + insets.left - wrapper.getScrollX();
              copy.y += wrapper.bounds.y + insets.top - wrapper.getScrollY();
          }
      }
      return copy;
  }

  // returns the drawn width in the upper 16 bits and the drawn character count in the lower 16 bits,
  // which can be passed back as n to skip measuring
  public static final int drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
      if (s == null) {
          return -1;
      }
      int n7 = 0;
      int n8 = 0;
      final Font font = graphics.getFont();
      final int length = s.length();
      Label_0085: {
          if (n == -1) {
              while (n8 < length) {
                  ++n8;
                  final int substringWidth;
                  if ((substringWidth = font.substringWidth(s, 0, n8)) > n2) {
                      final int stringWidth = font.stringWidth("..");
                      final int n9 = n2 - stringWidth;
                      while (n8 > 0) {
                          final int substringWidth2;
                          if ((substringWidth2 = font.substringWidth(s, 0, n8)) <= n9) {
                              n7 = substringWidth2 + stringWidth;
                              break Label_0085;
                          }
                          --n8;
                      }
                      break Label_0085;
                  }
                  n7 = substringWidth;
              }
          }
          else {
              n8 = (n & 0xFFFF);
              n7 = n >> 16;
          }
      }
      // The vertical position adds Env.screenVariant, as the memory readout does.
      final int n10 = n5 + alignHorizontal(n4, n2, n7);
      final int n11 = n6 + alignVertical(n4, n3, font.getHeight()) + Env.screenVariant;
      if (n8 < length) {
          graphics.drawSubstring(s, 0, n8, n10, n11, Graphics.LEFT | Graphics.TOP);
          graphics.drawString("..", n10 + n7 - font.stringWidth(".."), n11, Graphics.LEFT | Graphics.TOP);
      }
      else {
          graphics.drawString(s, n10, n11, Graphics.LEFT | Graphics.TOP);
      }
      return n7 << 16 | n8;
  }

  public static int alignHorizontal(final int alignment, final int space, final int size) {
      // The mask keeps Graphics.HCENTER (1), LEFT (4) and RIGHT (8); only HCENTER alone centers
      // and only RIGHT alone aligns to the end. Example: space 100 and size 30 centered give 35.
      switch (alignment & 0xD) {
      case 1: {
          return (space - size) / 2;
      }
      case 8: {
          return space - size;
      }
      default: {
          return 0;
      }
      }
  }

  public static int alignVertical(final int alignment, final int space, final int size) {
      // The mask keeps Graphics.VCENTER (2), TOP (16) and BOTTOM (32); only VCENTER alone centers
      // and only BOTTOM alone aligns to the bottom.
      switch (alignment & 0x32) {
      case 2: {
          return (space - size) / 2;
      }
      case 32: {
          return space - size;
      }
      default: {
          return 0;
      }
      }
  }

  // negative values are percentages of base
  public static int resolveValue(final int value, final int base) {
      // Example: -50 with base 240 gives 120; any value of 0 or more is returned unchanged.
      if (value < 0) {
          return -value * base / 100;
      }
      return value;
  }

  // sums terms like "50%-2px+1em"
  public static int parseLength(final int base, final String s) {
      if (s == null) {
          return 0;
      }
      int total = 0;
      int n = 1;
      int i = 0;
      final int length = s.length();
      while (i < length) {
          final int n2 = i;
          int n3 = length;
          int j = 1;
          while (i < length) {
              final char char1;
              if ((char1 = s.charAt(i++)) == '-') {
                  j = -1;
                  n3 = i - 1;
                  break;
              }
              if (char1 == '+') {
                  j = 1;
                  n3 = i - 1;
                  break;
              }
          }
          total += n * parseOneLength(base, s, n2, n3);
          n = j;
      }
      return total;
  }

  /**
   * Computed on the first call from the smaller screen side and kept afterwards: up to 140 px
   * gives 50, up to 200 px gives 75, otherwise 100.
   */
  public static int getScale() {
      if (GameCanvas.cachedScale == 0) {
          final int min = Math.min(GameCanvas.screenWidth, GameCanvas.screenHeight);
          if (min <= 140) {
              GameCanvas.cachedScale = 50;
          }
          else if (min <= 200) {
              GameCanvas.cachedScale = 75;
          }
          else {
              GameCanvas.cachedScale = 100;
          }
      }
      return GameCanvas.cachedScale;
  }

  // units: px, % of base, es/em/el (small/medium/large font heights), sp (screen scale)
  private static int parseOneLength(final int base, final String s, final int n2, int n3) {
      --n3;
      if (n3 - n2 < 1) {
          return 0;
      }
      int n4 = 0;
      final char char1 = s.charAt(n3 - 1);
      final char char2 = s.charAt(n3);
      if (char2 == '%') {
        n4 = 2;
          --n3;
      }
      else if (char1 == 'p' && char2 == 'x') {
        n4 = 1;
        n3 -= 2;
      } else if (char1 == 'e') {
          if (char2 == 'm') {
              n4 = 4;
              n3 -= 2;
          } else if (char2 == 's') {
              n4 = 3;
              n3 -= 2;
          } else {
            if (char2 != 'l') {
                  return 0;
              }
              n4 = 5;
              n3 -= 2;
          }
      } else {
          if (char1 != 's' || char2 != 'p') {
              return 0;
          }
        n4 = 6;
          n3 -= 2;
      }
      // the number is read as thousandths
      int n5 = 0;
      final int n6 = n3;
      int n7 = 1;
      int n8 = 0;
      // Digits are read from right to left; at the dot, n8 becomes the count of fraction digits.
      // Example: "1.5em" reads 15 with one fraction digit, scales to 1500, and with a medium font
      // height of 16 returns 24.
      while (n3 >= n2) {
          final char char3;
          if ('0' <= (char3 = s.charAt(n3--)) && char3 <= '9') {
              n5 += n7 * (char3 - '0');
              n7 *= 10;
          }
          else {
              if (char3 != '.') {
                  return 0;
              }
              n8 = n6 - n3 - 1;
          }
      }
      switch (n8) {
      case 0: {
        n5 *= 1000;
          break;
      }
      case 1: {
        n5 *= 100;
          break;
      }
      case 2: {
        n5 *= 10;
          break;
      }
      case 3: {
          break;
      }
      default: {
          // Fraction digits beyond three are dropped: "1.2345px" becomes 1234 thousandths and
          // returns 1.
          for (; n8 > 3; --n8) {
            n5 /= 10;
          }
          break;
      }
      }
      switch (n4) {
      case 1: {
          return n5 / 1000;
      }
      case 2: {
          return n5 * base / 100000;
      }
      case 3: {
          return n5 * GameCanvas.smallFontHeight / 1000;
      }
      case 4: {
          return n5 * GameCanvas.mediumFontHeight / 1000;
      }
      case 5: {
          return n5 * GameCanvas.largeFontHeight / 1000;
      }
      case 6: {
          // Example: "10sp" at scale 75 gives 10000 * 75 / 100000 = 7.
          return n5 * getScale() / 100000;
      }
      default: {
          return 0;
    }
    }
  }

  // moves the paint target one level down the chain from the paint root
  private void stepPaintTarget() {
    --this.paintDepth;
    Widget component = this.paintRoot;
    int depth = this.paintDepth;
    for (; component != null; component = component.parent) {
      if (--depth == 0) {
        this.paintTarget = component;
        return;
      }
    }
    this.paintTarget = null;
  }

  /**
   * The caller's translation and clip are saved and restored afterwards, so a component's paint
   * cannot shift or narrow the drawing of its siblings. During a partial paint, a component that
   * is not the current target is skipped and false is returned. Once the chain is used up, the
   * dirty component gets a null canvas and paints its whole subtree.
   */
  public static boolean paintTree(final Graphics graphics, final GameCanvas gameCanvas, final Widget component) {
      boolean painted = false;
      final int translateX = graphics.getTranslateX();
      final int translateY = graphics.getTranslateY();
      final int clipX = graphics.getClipX();
      final int clipY = graphics.getClipY();
      final int clipW = graphics.getClipWidth();
      final int clipH = graphics.getClipHeight();
      // Limits drawing to the component's own area before painting.
      graphics.clipRect(0, 0, component.getWidth(), component.getHeight());
      if (gameCanvas == null) {
          component.paint(graphics, null);
          painted = true;
      }
      else if (gameCanvas.paintTarget == component) {
        gameCanvas.stepPaintTarget();
        GameCanvas gameCanvas2;
        if (gameCanvas.paintDepth == 0) {
            gameCanvas2 = null;
        }
        else {
            gameCanvas2 = gameCanvas;
        }
        component.paint(graphics, gameCanvas2);
        painted = true;
    }
      graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
      graphics.setClip(clipX, clipY, clipW, clipH);
      return painted;
  }

  /**
   * Zero means getScale has not run yet.
   */
  private static int cachedScale;

}
