/*
 * Writes every binary table and placeholder image the game loads, all through DataOutputStream, so
 * numbers are big-endian shorts and ints and strings are length-prefixed modified UTF-8. Blocks a
 * reader may need to skip (each animation, map, scene and scene's scripts) carry an int byte
 * length first. The tables are tied by position: a record's type indexes TYPES, TYPES gives its
 * animation id into the animation list, a frame's set indexes SETS, and a record's place in its
 * scene's list is the id that step groups and parameter 54 name. The output folders must exist
 * before any write; after that the tables can be written in any order.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art into src/main/resources. Run from the project
 * root with: java tools/DataGen.java
 */
public class DataGen
{
  /**
   * Relative to the working directory, so running from anywhere but the project root writes the
   * files elsewhere.
   */
  static final String RES = "src/main/resources";

  public static void main(String[] args) throws IOException
  {
    // FileOutputStream does not create folders, so these must exist first; mkdirs returning false
    // when they already exist is ignored.
    new File(RES + "/bin").mkdirs();
    new File(RES + "/pic").mkdirs();
    helpAbout();
    sounds();
    write("switch.bin", new byte[] {57});
    // Placeholder images: name, width, height, colour.
    Object[][] pics = {
      {"logo_1", 200, 100, 0x3060C0}, {"logo_2", 200, 100, 0xC06030}, {"logo_3", 200, 100, 0x30A050},
      {"MMchar", 200, 120, 0xE0B040}, {"fengmian", 240, 320, 0x402018}, {"huo", 168, 40, 0xFF6010},
      {"jtou", 40, 40, 0xFFD000}, {"tishi", 240, 20, 0x303040}, {"shuxing", 40, 24, 0x4080C0},
      {"caidan", 40, 24, 0xC08040}, {"smallnum", 96, 8, 0xFFFFFF}, {"gold", 16, 16, 0xFFD700},
      {"goldnum", 70, 9, 0xFFE080}, {"ui", 40, 45, 0x605040}, {"border", 16, 16, 0xA08060},
      {"loading", 200, 30, 0x504030}, {"pause", 120, 60, 0x606060}, {"needSound", 80, 80, 0x2090D0},
    };
    // Each image is one solid colour; png replaces any file of the same name.
    for (Object[] p : pics)
    {
      png((String)p[0], (Integer)p[1], (Integer)p[2], (Integer)p[3]);
    }
    // The sets get images under the names animation.bin lists, so every set a frame names has a
    // file.
    for (Object[] p : SETS)
    {
      png((String)p[0], (Integer)p[1], (Integer)p[2], (Integer)p[3]);
    }
    png("tile", 16, 16, 0x806040);
    gameData();
    animations();
    maps();
    scenes();
    scripts();
  }

  /** Image sets that animation frames are cut from: name, width, height, colour. */
  static final Object[][] SETS = {
    {"set_hero", 64, 64, 0x3070FF}, {"set_npc", 64, 64, 0x30C060}, {"set_prop", 64, 64, 0xC0C040},
    {"set_shot", 16, 16, 0xFFFFFF}, {"set_enemy", 64, 64, 0xD03030}, {"set_boss", 96, 96, 0x9030C0},
    {"set_ui", 48, 48, 0x80C0FF},
  };
  /**
   * Actor types: class id, traits, and the animation id their records take. Traits: 1 can be hit,
   * 2 flies (no gravity), 8 has a body that gravity and the map hold. 11 is the boss's shot.
   */
  static final int[][] TYPES = {
    {0, 1, 0}, {1, 0, 1}, {2, 0, 2}, {5, 0, 2}, {4, 0, 3}, {3, 9, 4}, {100, 9, 5}, {101, 1, 6},
    {102, 0, 7}, {110, 0, 8}, {105, 9, 9}, {105, 10, 3},
  };
  /**
   * The UI animation is the eleventh one animations adds, index 10; data.bin and both scenes'
   * animation lists name it.
   */
  static final int UI_ANIM = 10;
  /** Animation ids each scene loads. */
  static final int[][] SCENE_ANIMS = { {0, 1, 2, 3, 4, 5, 6, 7, 8, UI_ANIM}, {0, 2, 3, 4, 9, UI_ANIM} };

  static void gameData() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(TYPES.length);
    // Only the class id and traits are written; the third column goes into each record through
    // actor.
    for (int[] t : TYPES)
    {
      out.writeShort(t[0]);
      out.writeShort(t[1]);
    }
    out.writeShort(11);
    out.writeShort(SETS.length);
    out.writeShort(UI_ANIM);
    out.writeShort(SCENE_ANIMS.length);
    // Each scene's animation ids follow a count of them.
    for (int[] ids : SCENE_ANIMS)
    {
      out.writeShort(ids.length);
      for (int id : ids)
      {
        out.writeShort(id);
      }
    }
    out.writeShort(0);
    write("data.bin", bytes.toByteArray());
  }

  /**
   * A frame: image set, width, height (drawn with its bottom centre on the actor's point), and
   * its attack box relative to that point (all zero for none).
   */
  static int[] frame(int set, int w, int h, int... attack)
  {
    // Index 0 is the set, 1 the width, 2 the height, 3 to 6 the attack box; 7 and 8 stay zero and
    // anim never reads them. No attack values leave a zero box, and more than six throw
    // ArrayIndexOutOfBoundsException.
    int[] f = new int[9];
    f[0] = set;
    f[1] = w;
    f[2] = h;
    System.arraycopy(attack, 0, f, 3, attack.length);
    return f;
  }

  /**
   * Writes an animation: its frames, then its sequences as pairs of frame index and ticks. Every
   * frame's body box is the first frame's, so the body keeps its size whatever the art.
   */
  static void anim(DataOutputStream out, int[][] frames, int[][] sequences) throws IOException
  {
    // Fifteen shorts per frame. The draw offset is minus half the width and minus the height, so
    // frame(0, 20, 40) draws from (-10, -40) and its bottom centre lands on the point; the body
    // box repeats frame 0's box for every frame, here left -10, top -40, right 10, bottom 0.
    out.writeShort(frames.length);
    for (int[] f : frames)
    {
      // Source rectangle from the set's top left, draw offset, body box, attack box.
      out.writeShort(f[0]);
      // The source rectangle always starts at the set's top left corner, so all frames of one set
      // show the same corner of its image.
      out.writeShort(0);
      out.writeShort(0);
      out.writeShort(f[1]);
      out.writeShort(f[2]);
      out.writeShort(-f[1] / 2);
      out.writeShort(-f[2]);
      out.writeShort(-frames[0][1] / 2);
      out.writeShort(-frames[0][2]);
      out.writeShort(frames[0][1] / 2);
      out.writeShort(0);
      for (int i = 3; i < 7; i++)
      {
        out.writeShort(f[i]);
      }
    }
    out.writeShort(sequences.length);
    for (int[] seq : sequences)
    {
      // The count is of frame and tick pairs, so {1, 4, 0, 4} writes 2 and then its four values.
      out.writeShort(seq.length / 2);
      for (int v : seq)
      {
        out.writeShort(v);
      }
    }
  }

  /** count sequences that play frame 0 then frame 1, four ticks each. */
  static int[][] pairs(int count)
  {
    // Names frame 1, so the animation needs at least two frames.
    int[][] seqs = new int[count][];
    for (int i = 0; i < count; i++)
    {
      seqs[i] = new int[] {0, 4, 1, 4};
    }
    return seqs;
  }

  /**
   * count sequences that show frame 0; the pairs given (sequence, then its frame and tick pairs
   * as an array) replace some of them.
   */
  static int[][] seqs(int count, Object... given)
  {
    int[][] seqs = new int[count][];
    for (int i = 0; i < count; i++)
    {
      // The default shows frame 0 for one tick.
      seqs[i] = new int[] {0, 1};
    }
    for (int i = 0; i < given.length; i += 2)
    {
      // A later pair for the same sequence replaces an earlier one, and a sequence index at or
      // past count throws.
      seqs[(Integer)given[i]] = (int[])given[i + 1];
    }
    return seqs;
  }

  static void animations() throws IOException
  {
    // The position in this list is the animation id that TYPES, SCENE_ANIMS and UI_ANIM use, so a
    // new animation goes at the end.
    List<byte[]> anims = new ArrayList<>();
    // 0 hero. Sequences: 0 hurt, 1 stand, 2 walk, 3 jump, 4 attack (its second frame strikes),
    // 5 dead.
    anims.add(animBytes(new int[][] {frame(0, 20, 40), frame(0, 24, 40), frame(0, 20, 34),
        frame(0, 34, 40, 8, -34, 34, -8), frame(0, 40, 12), frame(0, 22, 36)},
        new int[][] {{5, 8}, {0, 1}, {1, 4, 0, 4}, {2, 1}, {0, 2, 3, 4, 0, 2}, {4, 30}}));
    // 1 NPC, 2 props (save point, exits): two frames each.
    anims.add(animBytes(new int[][] {frame(1, 20, 40), frame(1, 20, 38)}, pairs(4)));
    anims.add(animBytes(new int[][] {frame(2, 24, 32), frame(2, 24, 30)}, pairs(4)));
    // 3 shots: they fly in any sequence; the boss's shot bounces (32) or falls (33).
    int[][] shots = pairs(34);
    // Both sequences are the one array showing frame 2, the 12 by 12 shot, for four ticks; the
    // other 32 alternate frames 0 and 1.
    shots[32] = shots[33] = new int[] {2, 4};
    // The attack box -4, -8, 4, 0 covers exactly the 8 by 8 first frame, so the whole shot hurts.
    anims.add(animBytes(new int[][] {frame(3, 8, 8, -4, -8, 4, 0), frame(3, 6, 10, -4, -8, 4, 0),
        frame(3, 12, 12, -6, -12, 6, 0)}, shots));
    // 4 the monsters: 0 hurt, 1 stand, 2 knocked down, 3 walk, 4 attack, 5 dead.
    anims.add(animBytes(new int[][] {frame(4, 24, 32), frame(4, 26, 30), frame(4, 32, 32, 4, -28, 30, -4),
        frame(4, 22, 28), frame(4, 32, 10), frame(4, 30, 6)},
        new int[][] {{3, 8}, {0, 1}, {4, 16}, {0, 5, 1, 5}, {0, 6, 2, 6, 0, 4}, {5, 16}}));
    // 5 the fighter, its sequences as Player plays them: 0 and 1 hurt, 2 knocked down, 4 idle,
    // 6 advance and jump, 7 back off, 8 to 10 the three shots (the spawn point in the attack
    // box), 14 stagger, 18 recover, 19 dodge, 20 get up, 21 dying, 23 dead.
    anims.add(animBytes(new int[][] {frame(4, 24, 40), frame(4, 24, 38), frame(4, 30, 40, 12, -30, 16, -26),
        frame(4, 24, 34), frame(4, 40, 12), frame(4, 28, 26), frame(4, 22, 36), frame(4, 40, 8),
        frame(4, 20, 38)},
        seqs(24, 0, new int[] {3, 8}, 1, new int[] {3, 8}, 2, new int[] {4, 14}, 6, new int[] {1, 4, 0, 4},
        7, new int[] {1, 6, 0, 6}, 8, new int[] {0, 4, 2, 6, 0, 4}, 9, new int[] {0, 6, 2, 6, 0, 4},
        10, new int[] {0, 8, 2, 6, 0, 4}, 14, new int[] {8, 10}, 18, new int[] {5, 8}, 19, new int[] {6, 10},
        20, new int[] {5, 8}, 21, new int[] {3, 12}, 23, new int[] {7, 16})));
    // 6 the hover shooter: 0 hurt, 2 hit hard, 3 hover, 4 fire (one frame with the spawn point),
    // 5 dying.
    anims.add(animBytes(new int[][] {frame(4, 24, 20), frame(4, 24, 22, -4, -4, 4, 0), frame(4, 20, 16),
        frame(4, 16, 12)},
        seqs(6, 0, new int[] {2, 8}, 2, new int[] {2, 12}, 4, new int[] {0, 6, 1, 1, 0, 6}, 5, new int[] {3, 12})));
    // 7 the trap: 0 lies flat, 1 its spikes strike.
    anims.add(animBytes(new int[][] {frame(4, 32, 4), frame(4, 32, 18, -16, -18, 16, 0)},
        new int[][] {{0, 30}, {1, 14}}));
    // 8 the turret: 0 rests, 1 spiked (hurts on contact), 2 breaks, 3 hurt.
    anims.add(animBytes(new int[][] {frame(4, 24, 24), frame(4, 32, 30, -16, -30, 16, 0), frame(4, 22, 22),
        frame(4, 28, 8)},
        new int[][] {{0, 20}, {1, 20}, {3, 16}, {2, 8}, {0, 1}}));
    // 9 the boss, its sequences as Player plays them: 0 hurt, 2 hit hard, 4 idle, 6 charge, 8 aim
    // (the spawn point in the attack box), 20 get up, 21 dying, 25 take off, 26 rise, 27 fly,
    // 28 volley (spawn point under it), 29 descend, 30 fall, 31 land, 34 collapse.
    anims.add(animBytes(new int[][] {frame(5, 48, 64), frame(5, 60, 56), frame(5, 46, 58), frame(5, 64, 24),
        frame(5, 56, 44), frame(5, 52, 64, 20, -50, 26, -44), frame(5, 56, 44, -3, 0, 3, 6), frame(5, 48, 40),
        frame(5, 56, 48)},
        seqs(35, 0, new int[] {2, 8}, 2, new int[] {3, 12}, 4, new int[] {0, 16}, 6, new int[] {1, 4},
        8, new int[] {4, 6, 5, 8, 4, 6}, 20, new int[] {8, 10}, 21, new int[] {7, 20}, 25, new int[] {8, 8},
        26, new int[] {4, 4}, 27, new int[] {4, 4}, 28, new int[] {4, 1, 6, 4, 4, 8}, 29, new int[] {4, 6},
        30, new int[] {4, 4}, 31, new int[] {8, 8}, 34, new int[] {3, 24})));
    // 10 the UI set: icons 0 to 31 of 16x16 and portraits 32 and 33 of 40x48.
    int[][] uiFrames = {frame(6, 16, 16), frame(6, 40, 48)};
    // Sequences 0 to 31 all show the 16 by 16 icon frame and 32 and 33 the 40 by 48 portrait
    // frame, each for one tick.
    int[][] uiSeqs = new int[34][];
    for (int i = 0; i < 34; i++)
    {
      uiSeqs[i] = new int[] {i < 32 ? 0 : 1, 1};
    }
    anims.add(animBytes(uiFrames, uiSeqs));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The set names come first in SETS order, so a frame's set number indexes this list; then each
    // animation as its byte length and bytes.
    out.writeShort(SETS.length);
    for (Object[] set : SETS)
    {
      out.writeUTF((String)set[0]);
    }
    out.writeShort(anims.size());
    for (byte[] a : anims)
    {
      out.writeInt(a.length);
      out.write(a);
    }
    write("animation.bin", bytes.toByteArray());
  }

  /**
   * Serialises one animation on its own so animations can write its byte length before it.
   */
  static byte[] animBytes(int[][] frames, int[][] sequences) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    anim(new DataOutputStream(bytes), frames, sequences);
    return bytes.toByteArray();
  }

  /** Tile maps of 16-pixel tiles: 1 solid, 0 empty. */
  static void maps() throws IOException
  {
    // 64 by 20 and 48 by 20 tiles, one byte per tile in row-major order.
    byte[][] maps = {map(64, 20), map(48, 20)};
    // Scene 0: a platform, a low ceiling, a high ledge, a low wall and a one-tile pit.
    fill(maps[0], 64, 10, 13, 16, 13);
    fill(maps[0], 64, 20, 12, 24, 12);
    fill(maps[0], 64, 40, 9, 46, 9);
    fill(maps[0], 64, 47, 14, 47, 17);
    // Clears only floor row 18 at columns 30 to 32 (x 480 to 527), so the pit is one tile deep
    // over the solid row 19.
    for (int col = 30; col <= 32; col++)
    {
      maps[0][18 * 64 + col] = 0;
    }
    // Scene 1: steps up to the boss.
    fill(maps[1], 48, 20, 16, 47, 17);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    int[] cols = {64, 48};
    for (int n = 0; n < maps.length; n++)
    {
      // The length counts the two shorts of columns and rows as well as the tiles, hence + 4; rows
      // come back as 1280 / 64 = 20.
      out.writeInt(maps[n].length + 4);
      out.writeShort(cols[n]);
      out.writeShort(maps[n].length / cols[n]);
      out.write(maps[n]);
    }
    write("map.bin", bytes.toByteArray());
  }

  /** An empty map with a floor two tiles thick and walls at both ends. */
  static byte[] map(int cols, int rows)
  {
    // Rows rows-2 and rows-1 form the floor and columns 0 and cols-1 full-height walls; with 20
    // rows the floor top is y 288, where the scene records stand.
    byte[] m = new byte[cols * rows];
    fill(m, cols, 0, rows - 2, cols - 1, rows - 1);
    fill(m, cols, 0, 0, 0, rows - 1);
    fill(m, cols, cols - 1, 0, cols - 1, rows - 1);
    return m;
  }

  static void fill(byte[] m, int cols, int c0, int r0, int c1, int r1)
  {
    // Both corners are inclusive; a column past the edge wraps into the next row, and a row past
    // the end throws.
    for (int r = r0; r <= r1; r++)
    {
      for (int c = c0; c <= c1; c++)
      {
        m[r * cols + c] = 1;
      }
    }
  }

  /**
   * An actor record: type, animation id, flags, action, layer, facing (1 left), talk id,
   * sequence, x and y in pixels (bottom centre), the reach box left, top, right and bottom, then
   * its parameters, read as 0x4000 + n.
   */
  static short[] actor(int type, int flags, int x, int y, int reach, int... params)
  {
    // Fighting kinds read parameters 15 to 54.
    short[] a = new short[14 + Math.max(params.length, type >= 4 ? 55 : 0)];
    // Fourteen fixed shorts come first, then parameter n at 14 + n; types 4 and up always get room
    // for parameters 0 to 54, so a monster record is 69 shorts and the hero's 14.
    a[0] = (short)type;
    // Every record of a type gets the one animation id from TYPES' third column.
    a[1] = (short)TYPES[type][2];
    a[2] = (short)flags;
    // The hero (type 0) gets layer 2 and sequence 1, its stand sequence; every other record gets
    // layer 1 and sequence 0 until fight changes it.
    a[4] = (short)(type == 0 ? 2 : 1);
    a[7] = (short)(type == 0 ? 1 : 0);
    a[8] = (short)x;
    a[9] = (short)y;
    // The reach box spans reach each side and above, a quarter of it below: the hero at (40, 288)
    // with reach 40 gets 0, 248, 80, 298.
    a[10] = (short)(x - reach);
    a[11] = (short)(y - reach);
    a[12] = (short)(x + reach);
    a[13] = (short)(y + reach / 4);
    for (int i = 0; i < params.length; i++)
    {
      // More than 55 parameters lengthen the record, and the cast cuts each value to 16 bits.
      a[14 + i] = (short)params[i];
    }
    return a;
  }

  /**
   * Sets a fighting record's action (offset 3), sequence (offset 7) and parameters, given as
   * pairs of n (read as 0x4000 + n) and value. Parameters: 15 attack, 16 health of a trap or a
   * turret; 17 speed and 18 jump speed in 1/256 pixel; 26 health; 27 level; 28 to 35 the
   * fighter's cumulative chances of its actions; 36 defense; 37 counter, 38 dodge, 39 retreat and
   * 40 approach chances; 41 the health to retreat at; 42 to 45 how long it advances, jumps, backs
   * off and idles; 46 to 50 its ranges in pixels (a monster's sight and reach are 46 and 47);
   * 53 a boss's flag; 54 the template record of its shots.
   */
  static short[] fight(short[] a, int action, int sequence, int... pairs)
  {
    // Parameter n goes at 14 + n, so n must be below the record's parameter room, 55 for types 4
    // and up, or this throws.
    a[3] = (short)action;
    a[7] = (short)sequence;
    for (int i = 0; i < pairs.length; i += 2)
    {
      a[14 + pairs[i]] = (short)pairs[i + 1];
    }
    return a;
  }

  static void scenes() throws IOException
  {
    // Pairs for fight: speed 256 (one pixel in 1/256 units), health 30, level 1, sight 120 and
    // reach 24. The three monsters share this array, which is only read.
    int[] monster = {17, 256, 26, 30, 27, 1, 46, 120, 47, 24};
    List<List<short[]>> scenes = new ArrayList<>();
    // Scene 0. Ids: 0 hero, 1 NPC, 2 save point, 3 exit to scene 1, 4 monster, 5 trap, 6 hover
    // shooter, 7 fighter, 8 turret, 9 the fighter's shot (a template for spawning). Id 5 is kept
    // from the fighter: Player gives a fighter of that id the boss bar.
    List<short[]> s0 = new ArrayList<>();
    // List order is the actor id, so inserting a record shifts the ids that step groups and
    // parameter 54 use.
    s0.add(actor(0, 0x0C, 40, 288, 40));
    // The NPC is always active and kept across scenes (flags 0x4, 0x10, 0x80). Parameter 15 is
    // its camera mode in a step sequence (0: the camera on it), 16 its step speed.
    s0.add(talker(actor(1, 0x9C, 180, 288, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 256), 0, 1));
    // Talk ids 1 and 2 pick the save point's and exit's scripts, the second and third in scene 0's
    // script list.
    s0.add(talker(actor(2, 0x08, 300, 288, 40), 1, 0));
    s0.add(talker(actor(3, 0x08, 1000, 288, 40), 2, 0));
    // Sequence 3 of the monster animation is its walk.
    s0.add(fight(actor(5, 0x08, 580, 288, 60), 0, 3, monster));
    s0.add(fight(actor(8, 0x08, 504, 304, 30), 0, 0, 15, 15));
    s0.add(fight(actor(7, 0x08, 560, 120, 60), 0, 3, 26, 10, 27, 2, 54, 9));
    // Chances 28 to 35 rise 15, 30, 40, 60, 70, 78, 100, 100; being cumulative, each action's
    // share is the step from the one before, so the last gets none. Parameter 54 names record 9.
    s0.add(fight(actor(6, 0x08, 660, 288, 60), 0, 4, 17, 384, 18, 1792, 26, 80, 27, 3, 28, 15, 29, 30,
        30, 40, 31, 60, 32, 70, 33, 78, 34, 100, 35, 100, 36, 2, 37, 30, 38, 40, 39, 50, 40, 60, 41, 40,
        42, 30, 43, 24, 44, 20, 45, 24, 46, 160, 47, 60, 48, 120, 49, 180, 50, 36, 54, 9));
    s0.add(fight(actor(9, 0x08, 730, 288, 40), 0, 0, 15, 12, 16, 30));
    // Record 9 sits off the map at -100, -100, its flags differing from the others' by 0x200 as
    // the boss's shot template's do; its speed 1024 is 4 pixels.
    s0.add(fight(actor(4, 0x208, -100, -100, 4), 1, 0, 17, 1024));
    scenes.add(s0);
    // Scene 1. Ids: 0 hero, 1 exit to scene 0, 2 and 4 monsters, 3 the boss's shot (a template),
    // 5 the boss.
    List<short[]> s1 = new ArrayList<>();
    s1.add(actor(0, 0x0C, 40, 288, 40));
    // Talk id 0 is exit1, scene 1's only script.
    s1.add(talker(actor(3, 0x08, 16, 288, 40), 0, 0));
    s1.add(fight(actor(5, 0x08, 250, 288, 60), 0, 3, monster));
    // Record 3 is kept off the map like scene 0's record 9; the boss's parameter 54 names it.
    s1.add(fight(actor(11, 0x208, -100, -100, 4), 0, 0));
    s1.add(fight(actor(5, 0x08, 420, 256, 60), 0, 3, monster));
    // Speed 1280 is 5 pixels; health 150, level 4, parameter 53 set to 1 and parameter 54 naming
    // record 3.
    s1.add(fight(actor(10, 0x08, 640, 256, 80), 0, 4, 17, 1280, 26, 150, 27, 4, 53, 1, 54, 3));
    scenes.add(s1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (List<short[]> actors : scenes)
    {
      ByteArrayOutputStream scene = new ByteArrayOutputStream();
      DataOutputStream so = new DataOutputStream(scene);
      // The record count, each record as its length and shorts, then the step groups; the whole
      // block follows its byte size.
      so.writeShort(actors.size());
      for (short[] a : actors)
      {
        so.writeShort(a.length);
        for (short v : a)
        {
          so.writeShort(v);
        }
      }
      // Step groups: steps, then the members' actor ids.
      int[][] groups = GROUPS[scenes.indexOf(actors)];
      so.writeShort(groups.length);
      for (int[] group : groups)
      {
        so.writeShort(group[0]);
        // The member count is the length less the steps at index 0; scene 0's one group is 20
        // steps for actor 1, the NPC.
        so.writeShort(group.length - 1);
        for (int i = 1; i < group.length; i++)
        {
          so.writeShort(group[i]);
        }
      }
      out.writeInt(scene.size());
      out.write(scene.toByteArray());
    }
    write("scene.bin", bytes.toByteArray());
  }

  /** Sets a record's talk id (the script it starts) and facing (1 left). */
  static short[] talker(short[] a, int talkId, int facing)
  {
    // The talk id is the index of a script within its scene's script list.
    a[5] = (short)facing;
    a[6] = (short)talkId;
    return a;
  }

  /** Step groups of each scene: steps, then member actor ids. */
  static final int[][][] GROUPS = { {{20, 1}}, {} };

  /**
   * These numbers go straight into the code as shorts, so the script reader must use the same
   * values.
   */
  static final int END = 0, SAY = 1, ASK = 2, IF_ANSWER = 3, GOTO = 4, PAN = 5, STEPS = 6, BOARD = 7,
      SET = 8, IF_VAR = 9, QUEST = 10, CLOCK = 11, EXIT = 12, SAVE = 13, WALK = 14, PLAY = 15;
  /**
   * Sequences 32 and 33 of the UI animation, its two 40 by 48 portrait frames.
   */
  static final int NPC_PORTRAIT = 32, HERO_PORTRAIT = 33;

  static void scripts() throws IOException
  {
    // Scene 0 texts: 0 intro, 1 greeting again, 2 to 4 the answers, 5 the hero asks, 6 the
    // NPC shows the way, 7 saved, 8 the warning at the exit.
    String[] texts0 = {
      "@2年轻人，你终于来了。\n这座古墓里埋着赵王的{宝藏}，也埋着无数盗墓者的尸骨。",
      "@2又见面了，年轻人。", "@2宝藏？贪心的人都没能活着回来。", "@2好！我正需要你这样的{勇士}。",
      "@2路过？那就快些离开吧。", "那边是什么地方？", "@2那是{地宫}的入口。你看清楚了。", "进度已保存。",
      "地宫随时可能崩塌，{九十秒}内必须回来！",
    };
    // The last argument of each SAY is a text index. IF_ANSWER 0 0 and 0 1 jump to a0 and a1, so
    // the third answer falls through to text 4; every path reaches board. Labels count from this
    // script's first short: "again" is 12, after the four shorts of IF_VAR, six of SAY and two of
    // GOTO.
    short[] npc = assemble(
      IF_VAR, 0, 1, "again", SAY, 0, 1, 0, NPC_PORTRAIT, 0, GOTO, "ask",
      "again:", IF_VAR, 1, 1, "ask", SET, 1, 1, SAY, 0, 1, 0, NPC_PORTRAIT, 1,
      "ask:", ASK, 0, IF_ANSWER, 0, 0, "a0", IF_ANSWER, 0, 1, "a1",
      SAY, 0, 1, 0, NPC_PORTRAIT, 4, GOTO, "next",
      "a0:", SAY, 0, 1, 0, NPC_PORTRAIT, 2, GOTO, "next",
      "a1:", QUEST, 1, 1, 99, SAY, 0, 1, 0, NPC_PORTRAIT, 3,
      "next:", IF_VAR, 0, 1, "board",
      SAY, 0, 0, 1, HERO_PORTRAIT, 5, SAY, 0, 1, 0, NPC_PORTRAIT, 6,
      PAN, 1000, 160, 3072, PAN, -1, 0, 3072, STEPS, 0, 1, WALK, 1, 150, PLAY, 1, 3, SET, 0, 1,
      "board:", BOARD, 1, END);
    // Eight shorts; its SAY shows text 7.
    short[] savePoint = assemble(SAVE, SAY, 1, -1, 0, -1, 7, END);
    // CLOCK 90 matches the warning's ninety seconds; this script ends at EXIT rather than END, as
    // exit1 does.
    short[] exit0 = assemble(SAY, 1, -1, 0, -1, 8, CLOCK, 90, EXIT, 1, 60, 288, 0);
    short[] exit1 = assemble(CLOCK, 0, QUEST, 0, 1, 99, EXIT, 0, 960, 288, 1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Script order sets the talk ids: npc 0, savePoint 1, exit0 2. Scene 1 has only exit1 and no
    // texts.
    sceneScripts(out, new short[][] {npc, savePoint, exit0}, texts0);
    sceneScripts(out, new short[][] {exit1}, new String[0]);
    write("script.bin", bytes.toByteArray());

    // Text styles (colour index, font index), then the options: text, markup, answers.
    bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
    // Style 1 is the one { and } switch to in writeText.
    short[][] styles = {{0, 0}, {1, 1}, {2, 0}};
    out.writeShort(styles.length);
    for (short[] st : styles)
    {
      out.writeShort(st[0]);
      out.writeShort(st[1]);
    }
    // One option: its marked question, then the three answers that IF_ANSWER 0 tests by index.
    out.writeShort(1);
    writeText(out, "你来这座{古墓}做什么？");
    String[] answers = {"寻找宝藏", "探索地宫的秘密", "只是路过"};
    out.writeShort(answers.length);
    for (String a : answers)
    {
      out.writeUTF(a);
    }
    write("option.bin", bytes.toByteArray());

    // Script variables' reset rules (0 talked, 1 greeted since the scene loaded), quests (kind,
    // name, description, accept and done texts, rewards: stat/amount twice, item/count,
    // material/count, -32768 none) and chapters.
    bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
    // Two variables, then their reset rules, 0 and 2, in variable order.
    out.writeShort(2);
    out.writeShort(0);
    out.writeShort(2);
    Object[][] quests = {
      {0, "探索地宫", "守墓人请你去地宫入口走一趟，平安回来。", "去地宫看看吧，回来后来提交任务。", "你从地宫平安归来了！",
        4, 5, 14, 100},
      {1, "守墓人的问题", "回答守墓人的问题：你为什么来到古墓？", "想好了再回答我。", "你的回答让守墓人很满意。",
        35, 50, -32768, 0},
    };
    out.writeShort(quests.length);
    for (Object[] q : quests)
    {
      // Kind, the four texts, then two stat and amount pairs; quest 1's second pair is -32768 and
      // 0, no reward.
      out.writeShort((Integer)q[0]);
      for (int i = 1; i < 5; i++)
      {
        out.writeUTF((String)q[i]);
      }
      for (int i = 5; i < 9; i++)
      {
        out.writeShort((Integer)q[i]);
      }
      // The item and material rewards are always written as none, -32768 with count 0.
      out.writeShort(-32768);
      out.writeShort(0);
      out.writeShort(-32768);
      out.writeShort(0);
    }
    out.writeShort(1);
    out.writeShort(2);
    out.writeShort(0);
    out.writeShort(1);
    write("quest.bin", bytes.toByteArray());
  }

  /** A scene's part of script.bin: its size, the script count, code length, starts, code, texts. */
  static void sceneScripts(DataOutputStream out, short[][] scripts, String[] texts) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream so = new DataOutputStream(bytes);
    // Scripts of 10, 8 and 14 shorts would give a total of 32 and starts 0, 10, 18.
    so.writeShort(scripts.length);
    int length = 0;
    for (short[] code : scripts)
    {
      length += code.length;
    }
    so.writeShort(length);
    length = 0;
    for (short[] code : scripts)
    {
      so.writeShort(length);
      length += code.length;
    }
    for (short[] code : scripts)
    {
      for (short v : code)
      {
        so.writeShort(v);
      }
    }
    so.writeShort(texts.length);
    for (String t : texts)
    {
      writeText(so, t);
    }
    // The byte size goes first so a reader can step over a scene's scripts.
    out.writeInt(bytes.size());
    out.write(bytes.toByteArray());
  }

  /**
   * Writes a text and its markup as triples (char index, kind, argument) from marks in it: "@n"
   * at the start plays the speaker's sequence n-1 (kind 1), "\n" breaks the line (kind 0), and
   * "{" and "}" put a word in style 1 (kind 2) and back (kind 3).
   */
  static void writeText(DataOutputStream out, String marked) throws IOException
  {
    StringBuilder text = new StringBuilder();
    List<Integer> marks = new ArrayList<>();
    for (int i = 0; i < marked.length(); i++)
    {
      char c = marked.charAt(i);
      int kind = c == '\n' ? 0 : c == '@' ? 1 : c == '{' ? 2 : c == '}' ? 3 : -1;
      if (kind < 0)
      {
        text.append(c);
        continue;
      }
      // Positions are taken in the text with the marks removed, so each points at the character it
      // precedes: "@2又见面了" becomes "又见面了" with the mark 0, 1, 2.
      marks.add(text.length());
      marks.add(kind);
      // After "@" the next character is read as one digit and dropped from the text; an "@" at the
      // very end throws StringIndexOutOfBoundsException.
      marks.add(kind == 1 ? marked.charAt(++i) - '0' : kind == 2 ? 1 : 0);
    }
    out.writeUTF(text.toString());
    // The count is of shorts, three per mark, not of marks.
    out.writeShort(marks.size());
    for (int m : marks)
    {
      out.writeShort(m);
    }
  }

  /** Script code from ops, numbers and labels: "name:" marks a place, "name" jumps to it. */
  static short[] assemble(Object... parts)
  {
    // Two passes, so a jump may name a label defined later. A label takes no slot; it records the
    // code length so far. A repeated label replaces the first, a name with no label gives null and
    // throws on unboxing, and a part that is neither String nor Integer throws ClassCastException.
    Map<String, Integer> labels = new HashMap<>();
    List<Object> code = new ArrayList<>();
    for (Object p : parts)
    {
      if (p instanceof String && ((String)p).endsWith(":"))
      {
        String label = (String)p;
        labels.put(label.substring(0, label.length() - 1), code.size());
      }
      else
      {
        code.add(p);
      }
    }
    short[] out = new short[code.size()];
    for (int i = 0; i < out.length; i++)
    {
      Object p = code.get(i);
      // Numbers outside the short range are cut to 16 bits.
      out[i] = (short)(int)(p instanceof String ? labels.get(p) : (Integer)p);
    }
    return out;
  }

  static void helpAbout() throws IOException
  {
    String help =
      "【操作】\n左右键或4、6键：行走。\n上键或2键：跳跃，在跳跃过程中再按一次跳跃键为二段跳。\n"
      + "5键或确定键：攻击，对话时翻页，站在出口和人物身边时为进入和交谈。\n左软键：暂停菜单。\n右软键：人物属性界面。\n0键：随身商店。\n"
      + "*键：使用生命药品。\n#键：饮酒恢复法力。\n1、3、7、9键：释放技能。\n"
      + "【人物】\n属性界面可以查看人物的生命、法力、攻击、防御、暴击和经验。\n升级后获得技能点，在技能页中提升技能等级。\n"
      + "【装备】\n武器、护甲和饰品可以在装备页中更换，等级不够的装备无法穿戴。\n"
      + "装备可以用宝石镶嵌打造，成功后装备等级和属性提升，失败时宝石也会消耗。\n"
      + "【物品】\n物品栏分为四类，可以使用或出售，出售价格为买价的一半。\n"
      + "【任务】\n与人物对话可以接受任务，任务完成后回到任务板提交领取奖励。\n"
      + "【存档】\n在存档点可以保存进度，从主菜单选择继续游戏读取存档。";
    String about =
      "横版动作角色扮演游戏。\n屏幕：240x320。\n"
      + "勇士深入古墓地宫，一路击败守墓的怪物，收集宝石打造装备，揭开地宫深处的秘密。\n"
      + "游戏中的图像和声音为占位素材。\n"
      + "本游戏支持触摸屏：点击屏幕两角相当于左右软键，点击菜单箭头和选项相当于方向键和确定键。\n"
      + "感谢您的游玩，祝您游戏愉快！\n版本：1.0";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(1);
    // writeUTF throws UTFDataFormatException past 65535 encoded bytes, and each Chinese character
    // takes three.
    out.writeUTF(help);
    out.writeInt(1);
    out.writeUTF(about);
    write("help_about.bin", bytes.toByteArray());
  }

  /** Four silent WAV sounds of a tenth of a second, each as its MIME type, length and bytes. */
  static void sounds() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (int n = 0; n < 4; n++)
    {
      // 800 samples at 8000 a second last a tenth of a second; all four sounds are the same.
      byte[] wav = silentWav(800);
      out.writeUTF("audio/x-wav");
      out.writeInt(wav.length);
      out.write(wav);
    }
    write("s.bin", bytes.toByteArray());
  }

  static byte[] silentWav(int samples)
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ascii(b, "RIFF");
    // The RIFF size is the file length less 8: a 44-byte header plus the samples, so 844 - 8 = 836
    // here.
    le(b, 36 + samples, 4);
    ascii(b, "WAVEfmt ");
    le(b, 16, 4);
    // PCM format 1, one channel, 8000 samples and 8000 bytes a second, 1-byte blocks, 8 bits a
    // sample.
    le(b, 1, 2);
    le(b, 1, 2);
    le(b, 8000, 4);
    le(b, 8000, 4);
    le(b, 1, 2);
    le(b, 8, 2);
    ascii(b, "data");
    le(b, samples, 4);
    for (int i = 0; i < samples; i++)
    {
      // Unsigned 8-bit PCM is silent at its midpoint 0x80, not at 0.
      b.write(0x80);
    }
    return b.toByteArray();
  }

  static void ascii(ByteArrayOutputStream b, String s)
  {
    for (char c : s.toCharArray())
    {
      // Writes each char's low byte, enough for the ASCII chunk tags.
      b.write(c);
    }
  }

  static void le(ByteArrayOutputStream b, int v, int n)
  {
    for (int i = 0; i < n; i++)
    {
      // Little-endian, as WAV needs, unlike the big-endian DataOutputStream used elsewhere: le(b,
      // 8000, 4) writes 0x40, 0x1F, 0, 0.
      b.write(v >> (8 * i) & 0xFF);
    }
  }

  static void png(String name, int w, int h, int rgb) throws IOException
  {
    // No alpha channel, so every image is fully opaque.
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++)
    {
      for (int x = 0; x < w; x++)
      {
        img.setRGB(x, y, rgb);
      }
    }
    ImageIO.write(img, "png", new File(RES + "/pic/" + name + ".png"));
  }

  static void write(String name, byte[] data) throws IOException
  {
    // Replaces any existing file; the stream closes even when the write fails.
    try (FileOutputStream f = new FileOutputStream(RES + "/bin/" + name))
    {
      f.write(data);
    }
  }
}
