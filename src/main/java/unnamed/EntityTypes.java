/*
 * Holds static game tables loaded from resource files. loadData and loadScene are reached through
 * the single instance from getInstance, while loadOptions and loadTextStyles are static. open and
 * shorts are shared with Battle and EventLog. Every loader prints a failure and keeps whatever it
 * had read. Both option loaders read option.bin: loadTextStyles reads its styles, and loadOptions
 * skips the same styles to reach the texts, so the two layouts must agree.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game data. loadData() reads the tables of /bin/data.bin: the class id and traits of each actor
 * type, the animation and image-set counts, the UI sprite set and the animation ids of each
 * scene. loadScene(sceneId) reads the scene's actor records and step groups from /bin/scene.bin.
 */
public class EntityTypes
{
  private static EntityTypes gameData;
  /** Animation count. */
  public static int animationCount;
  /**
   * Sized by loadData; its entries stay null here.
   */
  public static AnimationLoader[] animations = new AnimationLoader[0];
  public static Effect[] imageSets = new Effect[0];
  /** The UI sprite set: dialog portraits and item icons. */
  public static short uiAnimId = -1;
  /** Animation ids of each scene. */
  public static short[][] sceneAnimIds;
  public static int gameFlags;
  /**
   * Actor records, their start offsets and their count. A record holds: 0 type, 1 animation id, 2
   * flags, 3 action, 4 layer, 5 facing (1 left), 6 talk id, 7 sequence, 8 and 9 position in
   * pixels, 10 to 13 reach box, then its parameters, read as 0x4000 + n.
   */
  public static short[] actorRecords;
  public static int[] recordStarts;
  public static int actorCount;
  /** Class ids and traits by actor type. Trait bits: 1 can be hit, 2 flies, 8 has a body. */
  public static short[] classIds = new short[0];
  public static short[] traits = new short[0];
  /** Step groups: count, steps, sizes, members and a spare table. */
  public static int groupCount;
  public static short[] groupSteps;
  public static short[] groupSizes;
  public static short[][] groupMembers;
  public static short[][] w;
  /** Option texts, their markup, their answers' lines and the chosen answers. */
  public static String[] optionTexts = new String[0];
  public static short[][] optionSigns = new short[0][];
  public static String[][] optionAnswers = new String[0][];
  /**
   * Indexed by option id and compared by Battle's if-answer op.
   */
  public static int[] chosenAnswers = new int[0];
  /** Text styles: colour index and font index. */
  public static short[][] textStyles = {{0, 0}};

  public static EntityTypes getInstance()
  {
    if (gameData == null)
    {
      gameData = new EntityTypes();
    }
    return gameData;
  }

  static DataInputStream open(String path)
  {
    // A missing resource gives a null stream, so the first read fails and the caller's catch
    // reports it.
    return new DataInputStream(EntityTypes.class.getResourceAsStream(path));
  }

  /** Reads count shorts. */
  static short[] shorts(DataInputStream in, int count) throws IOException
  {
    short[] values = new short[count];
    for (int n = 0; n < count; n++)
    {
      values[n] = in.readShort();
    }
    return values;
  }

  public void loadData()
  {
    try
    {
      DataInputStream in = open("/bin/data.bin");
      // The type count, then a class id and trait pair per type.
      classIds = new short[in.readShort()];
      traits = new short[classIds.length];
      for (int n = 0; n < classIds.length; n++)
      {
        classIds[n] = in.readShort();
        traits[n] = in.readShort();
      }
      animationCount = in.readShort();
      animations = new AnimationLoader[animationCount];
      // Only sized; the entries stay null.
      imageSets = new Effect[in.readShort()];
      uiAnimId = in.readShort();
      sceneAnimIds = new short[in.readShort()][];
      for (int n = 0; n < sceneAnimIds.length; n++)
      {
        // Each scene's list starts with its own count.
        sceneAnimIds[n] = shorts(in, in.readShort());
      }
      gameFlags = in.readShort();
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.loadData() " + ex);
    }
  }

  /**
   * Loads the option texts of /bin/option.bin (after its text styles): each text, its markup and
   * its answer lines; the answers start at 0.
   */
  public static void loadOptions()
  {
    try
    {
      DataInputStream in = open("/bin/option.bin");
      // Each text style is two shorts (4 bytes), so this skip lands on the option count.
      in.skipBytes(in.readShort() * 4);
      optionTexts = new String[in.readShort()];
      optionSigns = new short[optionTexts.length][];
      optionAnswers = new String[optionTexts.length][];
      // New int arrays start at 0, so every answer starts at 0.
      chosenAnswers = new int[optionTexts.length];
      for (int n = 0; n < optionTexts.length; n++)
      {
        optionTexts[n] = in.readUTF();
        optionSigns[n] = shorts(in, in.readShort());
        optionAnswers[n] = new String[in.readShort()];
        for (int i = 0; i < optionAnswers[n].length; i++)
        {
          optionAnswers[n][i] = in.readUTF();
        }
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.loadOptions() " + ex);
    }
  }

  /**
   * Loads the text styles, each a colour index and a font index, from /bin/option.bin.
   */
  public static void loadTextStyles()
  {
    try
    {
      DataInputStream in = open("/bin/option.bin");
      textStyles = new short[in.readShort()][];
      for (int n = 0; n < textStyles.length; n++)
      {
        textStyles[n] = new short[] {in.readShort(), in.readShort()};
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.loadTextStyles() " + ex);
    }
  }

  /**
   * Loads the scene's actor records and step groups, and sizes MainCanvas's tables for them.
   */
  public void loadScene(int sceneId)
  {
    try
    {
      DataInputStream in = open("/bin/scene.bin");
      // Scene blocks are skipped by their int lengths, as in script.bin.
      for (int n = 0; n < sceneId; n++)
      {
        in.skipBytes(in.readInt());
      }
      in.readInt();
      actorCount = in.readShort();
      recordStarts = new int[actorCount];
      short[][] records = new short[actorCount][];
      int total = 0;
      for (int n = 0; n < actorCount; n++)
      {
        // Records vary in length, and each one starts with its length.
        records[n] = shorts(in, in.readShort());
        recordStarts[n] = total;
        total += records[n].length;
      }
      // Flattened so field f of record n sits at actorRecords[recordStarts[n] + f]; e.g. lengths
      // 14 and 16 give starts 0 and 14 and a total of 30.
      actorRecords = new short[total];
      for (int n = 0; n < actorCount; n++)
      {
        System.arraycopy(records[n], 0, actorRecords, recordStarts[n], records[n].length);
      }
      groupCount = in.readShort();
      groupSteps = new short[groupCount];
      groupSizes = new short[groupCount];
      groupMembers = new short[groupCount][];
      for (int n = 0; n < groupCount; n++)
      {
        groupSteps[n] = in.readShort();
        groupSizes[n] = in.readShort();
        groupMembers[n] = shorts(in, groupSizes[n]);
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("EntityTypes.loadScene(" + sceneId + ") " + ex);
    }
    // Outside the try, so these are resized even after a failed read, to whatever actorCount holds
    // then.
    MainCanvas.actorSlots = new short[actorCount];
    MainCanvas.actorMasks = new long[actorCount];
  }
}
