/*
 * Loads the sounds of a packed resource into one media Player each, and plays at most one at a
 * time. play first stops the sound that is playing, and stop clears it. Each entry is read as a
 * UTF MIME type, an int length and that many bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound switch and the sounds of /bin/s.bin: per sound a MIME type, a length and its bytes.
 * Hosts without a media player, or sounds the host cannot play, leave silence.
 */
public class SoundControl
{
  /** Sound on or off. */
  public static boolean soundOn;
  /**
   * Empty until load runs, so a play call before load returns at once on its bounds check.
   */
  private static Player[] players = new Player[0];
  private static Player playing;

  /**
   * Loads count sounds from the resource.
   */
  public static void load(String path, byte count)
  {
    players = new Player[count];
    try
    {
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
      for (int n = 0; n < count; n++)
      {
        String type = in.readUTF();
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // A sound the host rejects leaves its slot null while the rest still load. Catching
        // Throwable holds errors as well as exceptions here.
        try
        {
          players[n] = Manager.createPlayer(new ByteArrayInputStream(data), type);
          players[n].realize();
        }
        catch (Throwable ex)
        {
          System.out.println("sound " + n + ": " + ex);
        }
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("SoundControl.load() " + ex);
    }
  }

  /**
   * Plays sound n from the start, over and over when loop is set.
   */
  public static void play(int n, boolean loop)
  {
    // Stopping comes first, so a call with sound off or a bad index still silences the current
    // sound.
    stop();
    if (!soundOn || n < 0 || n >= players.length || players[n] == null)
    {
      return;
    }
    try
    {
      // A loop count of -1 repeats without end, and media time 0 makes a sound played before start
      // again from its beginning.
      players[n].setLoopCount(loop ? -1 : 1);
      players[n].setMediaTime(0);
      players[n].start();
      playing = players[n];
    }
    catch (Throwable ex)
    {
      System.out.println("SoundControl.play() " + ex);
    }
  }

  /**
   * Stops the sound that is playing.
   */
  public static void stop()
  {
    if (playing != null)
    {
      try
      {
        playing.stop();
      }
      catch (Throwable ex)
      {
      }
      playing = null;
    }
  }
}
