package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HUD extras drawn over the play view: the boss health bar.
 */
public class Hud
{
  public static void a(Graphics g)
  {
    if (Sfx.max > 0 && Sfx.value > 0)
    {
      g.setClip(0, 0, 240, 320);
      g.setColor(0x400000);
      g.fillRect(40, 280, 160, 6);
      g.setColor(0xFF2020);
      g.fillRect(40, 280, 160 * Sfx.value / Sfx.max, 6);
    }
  }
}
