/*
 * Steps the scene load on its own thread; leaving screen 3 or reaching stage 100 ends it.
 */
package unnamed;

/**
 * Loads a scene while the loading screen (3) shows: it calls MainCanvas.advanceStage until the
 * stage reaches 100.
 */
public class LoadThread extends Thread
{
  public void run()
  {
    while (MainCanvas.screenId == 3 && MainCanvas.getStage() < 100)
    {
      MainCanvas.advanceStage();
    }
  }
}
