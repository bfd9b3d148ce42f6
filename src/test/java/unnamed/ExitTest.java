/*
 * Checks the exit flow: the exit entry opens screen 8, the right soft key goes back to screen 2,
 * and confirming stops the game loop and removes the MIDlet context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
  @Test
  public void exitAsksThenEndsTheApp() throws Exception
  {
    Game.toMainMenu();
    Game.key(Game.UP);
    Game.key(Game.FIRE);
    assertEquals(8, Game.screen());
    Game.key(Game.RIGHT_SOFT);
    assertEquals(2, Game.screen());
    // Back on the menu the cursor stands on entry 1, two steps from the exit entry.
    Game.key(Game.UP);
    Game.key(Game.UP);
    Game.key(Game.FIRE);
    assertEquals(8, Game.screen());
    Game.key(Game.FIRE);
    // Ten frames give the exit time to run before the checks.
    Game.frames(10);
    assertFalse((Boolean)Game.get("MainCanvas", "running"));
    assertNull(MIDletBridge.getMIDletContext(Game.midlet));
  }
}
