/*
 * Checks the game's Input class directly in the test's class loader, without the emulator: setHeld
 * records which keys are down, nextFrame turns keys that went down since the last frame into
 * presses that last one frame, and isPressed and isHeld test a mask of key bits. The bits are 1
 * up, 2 down, 4 left, 8 right, 16384 fire, 4096 left soft and 8192 right soft, reached from key
 * codes, touch codes and digit characters alike through toBit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class InputTest
{
  /**
   * Input's state is static and would leak from one test into the next without this.
   */
  @Before
  public void clear()
  {
    Input.clear();
  }

  private static void press(int code)
  {
    // The compound assignment updates Input.held and hands the new value to setHeld in one step.
    Input.setHeld(Input.held |= Input.toBit(code));
  }

  private static void release(int code)
  {
    Input.setHeld(Input.held &= ~Input.toBit(code));
  }

  @Test
  public void pressActsForOneFrameAndHoldLastsUntilRelease()
  {
    press(-5);
    // A new key does not count as pressed before nextFrame.
    assertFalse(Input.isPressed(16384));
    Input.nextFrame();
    assertTrue(Input.isPressed(16384));
    assertTrue(Input.anyKeyPressed());
    Input.nextFrame();
    assertFalse(Input.isPressed(16384));
    assertTrue(Input.isHeld(16384));
    release(-5);
    assertFalse(Input.isHeld(16384));
  }

  @Test
  public void pressAndReleaseWithinOneFrameStillCounts()
  {
    press(-6);
    release(-6);
    Input.nextFrame();
    // The mask 20480 is 16384 plus 4096, and left soft (-6) maps to 4096, so one matching bit is
    // enough.
    assertTrue(Input.isPressed(20480));
  }

  @Test
  public void bitSetInHeldByHandCountsAsPressedAtOnce()
  {
    Input.held |= 0x4000;
    assertTrue(Input.isPressed(16384));
    Input.clear();
    assertFalse(Input.isPressed(16384));
  }

  @Test
  public void maskTestsAnyOfItsKeys()
  {
    press(-3);
    Input.nextFrame();
    // Left (-3) is bit 4; mask 5 is 1 plus 4 and matches, mask 10 is 2 plus 8 and does not.
    assertTrue(Input.isPressed(5));
    assertFalse(Input.isPressed(10));
  }

  @Test
  public void keyCodesTouchCodesAndDigitsNameTheSameKeys()
  {
    int[] bits = {1, 2, 4, 8, 16384, 4096, 8192};
    char[] digits = {'2', '8', '4', '6', '5'};
    for (int n = 0; n < bits.length; n++)
    {
      // Key code, touch code and digit all give the same bit: for n = 4 the codes -5, 5 and '5'
      // all give 16384.
      assertEquals(bits[n], Input.toBit(-1 - n));
      assertEquals(bits[n], Input.toBit(1 + n));
      if (n < digits.length)
      {
        assertEquals(bits[n], Input.toBit(digits[n]));
      }
    }
    assertEquals(16, Input.toBit('0'));
    assertEquals(1024, Input.toBit('*'));
    assertEquals(2048, Input.toBit('#'));
    // A code that names no key gives no bit.
    assertEquals(0, Input.toBit(-99));
  }

  @Test
  public void clearDropsHeldKeysAndThisFramesPressesButNotNewOnes()
  {
    press(-1);
    Input.nextFrame();
    press(-2);
    Input.clear();
    assertFalse(Input.isPressed(1));
    // Mask 3 covers up and down, so neither key may still count as held.
    assertFalse(Input.isHeld(3));
    Input.nextFrame();
    assertTrue(Input.isPressed(2));
    assertFalse(Input.isPressed(1));
  }
}
