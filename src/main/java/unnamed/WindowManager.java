/*
 * Keeps up to eight windows in fixed slots whose phase goes from opening to open, then to closing
 * and free, as updateWindows runs once a frame. Each slot's step counts up to the window's speed
 * while opening and back down to 0 while closing, and drawWindows scales the window by step over
 * speed. The bars move 5 pixels per updateBars call toward 30 or 0. All drawing assumes a 240x320
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup windows that grow open over a few frames and shrink closed, and the black cinematic bars
 * of the step sequence. A window is a handle from openWindow(x, y, w, h, style, colour, speed);
 * the screens keep theirs in mainWindow, listWindow and noticeWindow and draw their text once
 * windowsOpen is true.
 */
public class WindowManager
{
  /** Window handles kept by the screens. */
  public static int mainWindow = -1;
  public static int listWindow = -1;
  public static int noticeWindow = -1;
  /** The colour of dialog windows: 0xA0 alpha over dark blue. */
  public static int windowColor = 0xA0000030;
  /** True when every live window is fully open. */
  public static boolean windowsOpen;
  /** The count of live windows, taken each frame. */
  public static int windowCount;
  /** Heights of the top and bottom cinematic bars. */
  public static int topBarHeight;
  public static int bottomBarHeight;
  /** True while the cinematic bars are fully in. */
  public static boolean barsIn;
  private static final int MAX = 8;
  private static final int BAR_HEIGHT = 30;
  /**
   * Per slot: x, y, width, height, style, colour and the speed in frames; null while the slot is
   * free.
   */
  private static int[][] windows = new int[MAX][];
  /** Per window: 0 free, 1 opening, 2 open, 3 closing. */
  private static int[] phase = new int[MAX];
  /**
   * Frames opened so far, counting up to the speed while opening and back down while closing.
   */
  private static int[] step = new int[MAX];
  private static int barMode = 3;

  /**
   * Opens a window and returns its handle. Speed is the number of frames it takes to open.
   */
  public static int openWindow(int x, int y, int w, int height, int style, int colour, int speed)
  {
    for (int n = 0; n < MAX; n++)
    {
      if (phase[n] == 0)
      {
        // Speed is raised to at least 1, since drawWindows divides by it.
        windows[n] = new int[] {x, y, w, height, style, colour, Math.max(1, speed)};
        phase[n] = 1;
        step[n] = 0;
        // A new window is not open yet, so windowsOpen turns false at once and screens hold their
        // text until updateWindows sees every window open.
        windowsOpen = false;
        return n;
      }
    }
    // Returns -1 when all eight slots are taken, and closeWindow and removeWindow ignore that
    // handle through their range checks.
    return -1;
  }

  /**
   * Starts closing a window; it is freed when it has shrunk.
   */
  public static void closeWindow(int handle)
  {
    if (handle >= 0 && handle < MAX && phase[handle] != 0)
    {
      // Closing keeps the current step, so a window closed halfway through opening shrinks from
      // that size.
      phase[handle] = 3;
    }
  }

  /**
   * Removes a window at once.
   */
  public static void removeWindow(int handle)
  {
    if (handle >= 0 && handle < MAX)
    {
      phase[handle] = 0;
      windows[handle] = null;
    }
  }

  /**
   * Removes every window.
   */
  public static void removeAll()
  {
    for (int n = 0; n < MAX; n++)
    {
      removeWindow(n);
    }
    windowsOpen = false;
  }

  /**
   * Removes every window and takes the cinematic bars away.
   */
  public static void reset()
  {
    removeAll();
    barMode = 3;
    topBarHeight = bottomBarHeight = 0;
    barsIn = false;
  }

  /**
   * Moves every window one frame on, and returns the count still live.
   */
  public static int updateWindows()
  {
    int live = 0;
    boolean allOpen = true;
    for (int n = 0; n < MAX; n++)
    {
      // With speed 3, steps 1 and 2 keep a window opening and step 3 sets phase 2. Closing from
      // step 3 frees the slot on the third update.
      if (phase[n] == 1 && ++step[n] >= windows[n][6])
      {
        phase[n] = 2;
      }
      else if (phase[n] == 3 && --step[n] <= 0)
      {
        removeWindow(n);
      }
      // A slot freed just above already counts as not live in this same pass.
      if (phase[n] != 0)
      {
        live++;
        allOpen &= phase[n] == 2;
      }
    }
    // With no live windows, windowsOpen stays false.
    windowsOpen = live > 0 && allOpen;
    return live;
  }

  /**
   * Mode 0 slides the cinematic bars in, mode 3 slides them out.
   */
  public static void setBarMode(int mode)
  {
    barMode = mode;
  }

  /**
   * Moves the cinematic bars one frame on.
   */
  public static void updateBars()
  {
    if (barMode == 0)
    {
      // Each call adds 5, so the bars reach 30 after six updates; any mode other than 0 takes them
      // out.
      topBarHeight = bottomBarHeight = Math.min(BAR_HEIGHT, topBarHeight + 5);
    }
    else
    {
      topBarHeight = bottomBarHeight = Math.max(0, topBarHeight - 5);
    }
    // True only at full height, not while the bars are sliding.
    barsIn = topBarHeight == BAR_HEIGHT;
  }

  /**
   * The pass between the map and the actors. No window of the game is drawn behind actors.
   */
  public static void drawUnderActors(Graphics gr)
  {
  }

  /**
   * Draws the cinematic bars over the actors.
   */
  public static void drawBars(Graphics gr)
  {
    gr.setClip(0, 0, 240, 320);
    gr.setColor(0);
    gr.fillRect(0, 0, 240, topBarHeight);
    gr.fillRect(0, 320 - bottomBarHeight, 240, bottomBarHeight);
  }

  /**
   * Draws the windows on top of the play view.
   */
  public static void drawOnTop(Graphics gr)
  {
    drawWindows(gr);
  }

  /**
   * Draws every live window, scaled by how far it has opened.
   */
  public static void drawWindows(Graphics gr)
  {
    for (int n = 0; n < MAX; n++)
    {
      if (phase[n] == 0)
      {
        continue;
      }
      int[] win = windows[n];
      // Width 100, speed 4 and step 1 draw it 25 wide, shifted right by (100-25)/2 = 37 so it
      // stays centred.
      int w = win[2] * step[n] / win[6];
      int hh = win[3] * step[n] / win[6];
      int x = win[0] + (win[2] - w) / 2;
      int y = win[1] + (win[3] - hh) / 2;
      gr.setClip(0, 0, 240, 320);
      // At step 0 the size is 0, so nothing is drawn.
      if (w > 0 && hh > 0)
      {
        Draw.fillAlpha(gr, x, y, w, hh, win[5]);
        // Style 1 gets a gold border, and any other style a pale blue one.
        gr.setColor(win[4] == 1 ? 0xFFCC00 : 0xC0C0FF);
        gr.drawRect(x, y, w - 1, hh - 1);
      }
    }
  }
}
