import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art into src/main/resources. Run from the project
 * root with: java tools/DataGen.java
 */
public class DataGen
{
  static final String RES = "src/main/resources";

  public static void main(String[] args) throws IOException
  {
    new File(RES + "/bin").mkdirs();
    new File(RES + "/pic").mkdirs();
    helpAbout();
    sounds();
    write("switch.bin", new byte[] {57});
    // Placeholder images: name, width, height, colour.
    Object[][] pics = {
      {"logo_1", 200, 100, 0x3060C0}, {"logo_2", 200, 100, 0xC06030}, {"logo_3", 200, 100, 0x30A050},
      {"MMchar", 200, 120, 0xE0B040}, {"fengmian", 240, 320, 0x402018}, {"huo", 168, 40, 0xFF6010},
      {"jtou", 16, 16, 0xFFD000}, {"tishi", 240, 20, 0x303040}, {"shuxing", 40, 24, 0x4080C0},
      {"caidan", 40, 24, 0xC08040}, {"smallnum", 96, 8, 0xFFFFFF}, {"gold", 16, 16, 0xFFD700},
      {"goldnum", 70, 9, 0xFFE080}, {"ui", 40, 45, 0x605040}, {"border", 16, 16, 0xA08060},
      {"loading", 200, 30, 0x504030}, {"pause", 120, 60, 0x606060}, {"needSound", 80, 80, 0x2090D0},
    };
    for (Object[] p : pics)
    {
      png((String)p[0], (Integer)p[1], (Integer)p[2], (Integer)p[3]);
    }
    for (Object[] p : SETS)
    {
      png((String)p[0], (Integer)p[1], (Integer)p[2], (Integer)p[3]);
    }
    png("tile", 16, 16, 0x806040);
    gameData();
    animations();
    maps();
    scenes();
  }

  // ---- Game data: actor types, animations and scenes ----

  /** Image sets that animation frames are cut from: name, width, height, colour. */
  static final Object[][] SETS = {
    {"set_hero", 64, 64, 0x3070FF}, {"set_npc", 64, 64, 0x30C060}, {"set_prop", 64, 64, 0xC0C040},
    {"set_shot", 16, 16, 0xFFFFFF}, {"set_enemy", 64, 64, 0xD03030}, {"set_boss", 96, 96, 0x9030C0},
    {"set_ui", 48, 48, 0x80C0FF},
  };
  /** Actor types: class id, traits, and the animation id their records take. */
  static final int[][] TYPES = {
    {0, 1, 0}, {1, 0, 1}, {2, 0, 2}, {5, 0, 2}, {4, 0, 3}, {3, 9, 4}, {100, 9, 5}, {101, 1, 6},
    {102, 0, 7}, {110, 0, 8}, {105, 9, 9},
  };
  static final int UI_ANIM = 10;
  /** Animation ids each scene loads. */
  static final int[][] SCENE_ANIMS = { {0, 1, 2, 3, 4, 5, 6, 7, 8, UI_ANIM}, {0, 2, 3, 9, UI_ANIM} };

  static void gameData() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(TYPES.length);
    for (int[] t : TYPES)
    {
      out.writeShort(t[0]);
      out.writeShort(t[1]);
    }
    out.writeShort(11);
    out.writeShort(SETS.length);
    out.writeShort(UI_ANIM);
    out.writeShort(SCENE_ANIMS.length);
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
    int[] f = new int[9];
    f[0] = set;
    f[1] = w;
    f[2] = h;
    System.arraycopy(attack, 0, f, 3, attack.length);
    return f;
  }

  /** Writes an animation: its frames, then its sequences as pairs of frame index and ticks. */
  static void anim(DataOutputStream out, int[][] frames, int[][] sequences) throws IOException
  {
    out.writeShort(frames.length);
    for (int[] f : frames)
    {
      // Source rectangle from the set's top left, draw offset, body box, attack box.
      out.writeShort(f[0]);
      out.writeShort(0);
      out.writeShort(0);
      out.writeShort(f[1]);
      out.writeShort(f[2]);
      out.writeShort(-f[1] / 2);
      out.writeShort(-f[2]);
      out.writeShort(-f[1] / 2);
      out.writeShort(-f[2]);
      out.writeShort(f[1] / 2);
      out.writeShort(0);
      for (int i = 3; i < 7; i++)
      {
        out.writeShort(f[i]);
      }
    }
    out.writeShort(sequences.length);
    for (int[] seq : sequences)
    {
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
    int[][] seqs = new int[count][];
    for (int i = 0; i < count; i++)
    {
      seqs[i] = new int[] {0, 4, 1, 4};
    }
    return seqs;
  }

  static void animations() throws IOException
  {
    List<byte[]> anims = new ArrayList<>();
    // 0 hero. Sequences: 0 hurt, 1 stand, 2 walk, 3 jump, 4 attack, 5 dead.
    anims.add(animBytes(new int[][] {frame(0, 20, 40), frame(0, 24, 40), frame(0, 20, 34),
        frame(0, 34, 40, 8, -34, 34, -8), frame(0, 40, 12)},
        new int[][] {{0, 8}, {0, 1}, {1, 4, 0, 4}, {2, 1}, {0, 2, 3, 4, 0, 2}, {4, 30}}));
    // 1 NPC, 2 props (save point, exits), 3 shots: two frames each.
    anims.add(animBytes(new int[][] {frame(1, 20, 40), frame(1, 20, 38)}, pairs(4)));
    anims.add(animBytes(new int[][] {frame(2, 24, 32), frame(2, 24, 30)}, pairs(4)));
    anims.add(animBytes(new int[][] {frame(3, 8, 8, -4, -8, 4, 0), frame(3, 8, 8, -4, -8, 4, 0)}, pairs(12)));
    // 4 to 8 fighting kinds and 9 the boss: every sequence plays a body frame, then one that hits.
    for (int n = 4; n <= 8; n++)
    {
      anims.add(animBytes(new int[][] {frame(4, 24, 40), frame(4, 32, 40, 4, -36, 28, -4)}, pairs(34)));
    }
    anims.add(animBytes(new int[][] {frame(5, 48, 64), frame(5, 56, 64, 8, -60, 40, -8)}, pairs(34)));
    // 10 the UI set: icons 0 to 31 of 16x16 and portraits 32 and 33 of 40x48.
    int[][] uiFrames = {frame(6, 16, 16), frame(6, 40, 48)};
    int[][] uiSeqs = new int[34][];
    for (int i = 0; i < 34; i++)
    {
      uiSeqs[i] = new int[] {i < 32 ? 0 : 1, 1};
    }
    anims.add(animBytes(uiFrames, uiSeqs));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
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

  static byte[] animBytes(int[][] frames, int[][] sequences) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    anim(new DataOutputStream(bytes), frames, sequences);
    return bytes.toByteArray();
  }

  /** Tile maps of 16-pixel tiles: 1 solid, 0 empty. */
  static void maps() throws IOException
  {
    byte[][] maps = {map(64, 20), map(48, 20)};
    // Scene 0: a platform, a low ceiling, a high ledge and a one-tile pit.
    fill(maps[0], 64, 10, 13, 16, 13);
    fill(maps[0], 64, 20, 12, 24, 12);
    fill(maps[0], 64, 40, 9, 46, 9);
    fill(maps[0], 64, 47, 9, 47, 17);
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
    byte[] m = new byte[cols * rows];
    fill(m, cols, 0, rows - 2, cols - 1, rows - 1);
    fill(m, cols, 0, 0, 0, rows - 1);
    fill(m, cols, cols - 1, 0, cols - 1, rows - 1);
    return m;
  }

  static void fill(byte[] m, int cols, int c0, int r0, int c1, int r1)
  {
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
    a[0] = (short)type;
    a[1] = (short)TYPES[type][2];
    a[2] = (short)flags;
    a[4] = (short)(type == 0 ? 2 : 1);
    a[7] = (short)(type == 0 ? 1 : 0);
    a[8] = (short)x;
    a[9] = (short)y;
    a[10] = (short)(x - reach);
    a[11] = (short)(y - reach);
    a[12] = (short)(x + reach);
    a[13] = (short)(y + reach / 4);
    for (int i = 0; i < params.length; i++)
    {
      a[14 + i] = (short)params[i];
    }
    return a;
  }

  static void scenes() throws IOException
  {
    List<List<short[]>> scenes = new ArrayList<>();
    // Scene 0. Ids: 0 hero, 1 NPC, 2 save point, 3 exit to scene 1, 4 monster, 5 fighter,
    // 6 hover shooter, 7 trap, 8 turret, 9 the fighter's shot (a template for spawning).
    List<short[]> s0 = new ArrayList<>();
    s0.add(actor(0, 0x0C, 40, 288, 40));
    s0.add(actor(1, 0x08, 180, 288, 40));
    s0.add(actor(2, 0x08, 300, 288, 40));
    s0.add(actor(3, 0x08, 1000, 288, 40));
    s0.add(actor(5, 0x08, 520, 288, 60));
    s0.add(actor(6, 0x08, 640, 288, 60));
    s0.add(actor(7, 0x08, 760, 200, 60));
    s0.add(actor(8, 0x08, 470, 288, 40));
    s0.add(actor(9, 0x08, 900, 288, 60));
    s0.add(actor(4, 0x200, -100, -100, 4));
    scenes.add(s0);
    // Scene 1. Ids: 0 hero, 1 exit to scene 0, 2 and 4 monsters, 3 the boss's shot (a template),
    // 5 the boss.
    List<short[]> s1 = new ArrayList<>();
    s1.add(actor(0, 0x0C, 40, 288, 40));
    s1.add(actor(3, 0x08, 16, 288, 40));
    s1.add(actor(5, 0x08, 250, 288, 60));
    s1.add(actor(4, 0x200, -100, -100, 4));
    s1.add(actor(5, 0x08, 420, 256, 60));
    s1.add(actor(10, 0x08, 640, 256, 80));
    scenes.add(s1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (List<short[]> actors : scenes)
    {
      ByteArrayOutputStream scene = new ByteArrayOutputStream();
      DataOutputStream so = new DataOutputStream(scene);
      so.writeShort(actors.size());
      for (short[] a : actors)
      {
        so.writeShort(a.length);
        for (short v : a)
        {
          so.writeShort(v);
        }
      }
      // Step groups: none yet.
      so.writeShort(0);
      out.writeInt(scene.size());
      out.write(scene.toByteArray());
    }
    write("scene.bin", bytes.toByteArray());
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
    le(b, 36 + samples, 4);
    ascii(b, "WAVEfmt ");
    le(b, 16, 4);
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
      b.write(0x80);
    }
    return b.toByteArray();
  }

  static void ascii(ByteArrayOutputStream b, String s)
  {
    for (char c : s.toCharArray())
    {
      b.write(c);
    }
  }

  static void le(ByteArrayOutputStream b, int v, int n)
  {
    for (int i = 0; i < n; i++)
    {
      b.write(v >> (8 * i) & 0xFF);
    }
  }

  static void png(String name, int w, int h, int rgb) throws IOException
  {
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
    try (FileOutputStream f = new FileOutputStream(RES + "/bin/" + name))
    {
      f.write(data);
    }
  }
}
