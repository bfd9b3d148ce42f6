/*
 * Entry point: the constructor publishes the instance, startApp builds the single MainCanvas and
 * shows it on every start, and destroyApp ends the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet the phone starts. It builds the one MainCanvas on the first start, shows it, and
 * leaves when MainCanvas calls destroyApp(true).
 */
public class CMIDlet extends MIDlet
{
  public static CMIDlet instance;
  public static MainCanvas canvas;

  public CMIDlet()
  {
    instance = this;
  }

  protected void startApp()
  {
    // canvas is static and only created when null, so a resumed start shows the same canvas again.
    if (canvas == null)
    {
      canvas = new MainCanvas();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }
}
