import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
      {"goldnum", 70, 9, 0xFFE080}, {"ui", 130, 45, 0x605040}, {"border", 16, 16, 0xA08060},
      {"loading", 200, 30, 0x504030}, {"pause", 120, 60, 0x606060}, {"needSound", 80, 80, 0x2090D0},
    };
    for (Object[] p : pics)
    {
      png((String)p[0], (Integer)p[1], (Integer)p[2], (Integer)p[3]);
    }
  }

  static void helpAbout() throws IOException
  {
    String help =
      "【操作】\n方向键或2、4、6、8键：移动，上键进入场景出口。\n5键或确定键：攻击，对话时翻页。\n"
      + "在跳跃过程中再按一次跳跃键为二段跳。\n左软键：暂停菜单。\n右软键：人物属性界面。\n0键：随身商店。\n"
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
