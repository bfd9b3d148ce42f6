/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a plain
 * MIDP 2.0 Canvas that asks the host for the whole screen, as the Nokia class does.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here; Nokia's FullCanvas throws IllegalStateException from
 * addCommand and setCommandListener.
 */
public abstract class FullCanvas extends Canvas
{
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
