/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. It wraps a MIDP
 * Graphics in the DirectGraphics the project keeps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
  /**
   * g is ignored and each call gives a new empty object; Nokia's returns one that draws on g.
   */
  public static DirectGraphics getDirectGraphics(final Graphics g)
  {
    return new DirectGraphics()
    {
    };
  }
}
