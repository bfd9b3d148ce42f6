/*
 * Draws over the play view each tick and counts down the flash and message timers it reads, so
 * each call uses up one frame of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HUD extras drawn over the play view: the flash of a sound effect, the boss health bar and a
 * message over the hero.
 */
public class Hud
{
  /** The message over the hero, its colour and the frames it still shows. */
  static String message;
  static int messageColor;
  static int messageTime;

  public static void draw(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    // Sfx.effect falls by one per draw and the flash shows on its odd values, so it blinks every
    // other frame.
    if (Sfx.effect > 0 && (Sfx.effect-- & 1) != 0)
    {
      Draw.fillAlpha(g, 0, 0, 240, 320, 0x60FFFFFF);
    }
    if (Sfx.max > 0 && Sfx.value > 0)
    {
      g.setColor(0x400000);
      g.fillRect(60, 60, 160, 6);
      g.setColor(0xFF2020);
      // The bar shrinks with value over max: a value of 50 out of 200 fills 40 of the 160 pixels.
      g.fillRect(60, 60, 160 * Sfx.value / Sfx.max, 6);
    }
    if (messageTime > 0)
    {
      messageTime--;
      Actor hero = MainCanvas.player;
      // Anchor 33 is HCENTER | BOTTOM; the text sits 48 pixels above the hero's fixed-point
      // position, less the camera origin.
      Draw.drawText(g, message, (hero.posX >> 8) - Camera.originX, (hero.posY >> 8) - Camera.originY - 48, 33, messageColor, 0);
    }
  }
}
