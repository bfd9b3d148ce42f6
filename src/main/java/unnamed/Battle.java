package unnamed;

import java.io.DataInputStream;

/**
 * The scene script. Each scene has scripts from /bin/script.bin, numbered by the talk id of the
 * actor that starts them (record offset 6), and the dialog texts they show. A script is a list of
 * shorts: an op and its arguments. It runs on screen 16 and hands over to the screens it opens,
 * which come back to 16 when done. Ops, with jump targets counted from the script's start:
 * 0 end; 1 say(mode, speaker, side, portrait, text); 2 ask(choice); 3 if answer(choice, answer,
 * target); 4 goto(target); 5 pan(x, y, speed; x -1 the hero); 6 steps(group, actor); 7 quest
 * board(chapter); 8 set(variable, value); 9 if variable(variable, value, target); 10 quest(id,
 * from status, to status); 11 clock(seconds, 0 stops it); 12 exit(scene, x, y, dir); 13 save;
 * 14 walk(actor, x), the first battle mode; 15 play(actor, sequence), the second battle mode.
 */
public class Battle
{
  /** The script is running. */
  public static boolean a;
  /** The scene's scripts one after the other, and where each starts. */
  public static short[] b_2;
  public static short[] c;
  /** Dialog texts and their markup. */
  public static String[] d;
  public static short[][] e_2;
  /** Script variables and their reset rule (2: cleared on every load). */
  public static int[] f = new int[0];
  public static int[] g = new int[0];
  /** The battle that is running. */
  public static Battle h;
  /** The battle modes. */
  public static int i;
  public static int j_2;
  /** The battle has ended. */
  public boolean Y;
  /** The next op of the running script, -1 when none runs, and the script's start. */
  static int pc = -1;
  private static int base;
  /** Actors still busy in a battle mode, and where the walking ones go, in pixels. */
  static int busy;
  static int goal;
  /** The length of each op with its arguments. */
  private static final byte[] LENGTH = {1, 6, 2, 4, 2, 4, 3, 2, 3, 4, 4, 2, 5, 1, 3, 3};

  /**
   * Reads the quest table, the chapters and the script variables' reset rules.
   */
  public static void a()
  {
    try
    {
      DataInputStream in = EntityTypes.open("/bin/quest.bin");
      g = new int[in.readShort()];
      f = new int[g.length];
      for (int n = 0; n < g.length; n++)
      {
        g[n] = in.readShort();
      }
      ItemRegistry.a = new ItemRegistry[in.readShort()];
      for (int n = 0; n < ItemRegistry.a.length; n++)
      {
        ItemRegistry q = ItemRegistry.a[n] = new ItemRegistry();
        q.c = in.readShort();
        q.d = in.readUTF();
        q.e = in.readUTF();
        q.f = in.readUTF();
        q.g = in.readUTF();
        q.h = in.readShort();
        q.i = in.readShort();
        q.j = in.readShort();
        q.k = in.readShort();
        q.l = in.readShort();
        q.m = in.readShort();
        q.n = in.readShort();
        q.o = in.readShort();
      }
      Chapter.a = new Chapter[in.readShort()];
      for (int n = 0; n < Chapter.a.length; n++)
      {
        Chapter ch = Chapter.a[n] = new Chapter();
        ch.b = in.readShort();
        // The quest list reads three rows before it checks the count.
        ch.c = new int[Math.max(3, ch.b)];
        for (int q = 0; q < ch.b; q++)
        {
          ch.c[q] = in.readShort();
        }
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("Battle.a() " + ex);
    }
  }

  /**
   * Loads the scene's scripts and dialog texts; no script runs afterwards.
   */
  public static void a(int sceneId)
  {
    pc = -1;
    busy = 0;
    try
    {
      DataInputStream in = EntityTypes.open("/bin/script.bin");
      for (int n = 0; n < sceneId; n++)
      {
        in.skipBytes(in.readInt());
      }
      in.readInt();
      int scriptCount = in.readShort();
      int codeLength = in.readShort();
      c = EntityTypes.shorts(in, scriptCount);
      b_2 = EntityTypes.shorts(in, codeLength);
      d = new String[in.readShort()];
      e_2 = new short[d.length][];
      for (int n = 0; n < d.length; n++)
      {
        d[n] = in.readUTF();
        e_2[n] = EntityTypes.shorts(in, in.readShort());
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("Battle.a(" + sceneId + ") " + ex);
    }
  }

  /**
   * Starts a script of the scene on screen 16, unless one runs already.
   */
  static void start(int script)
  {
    if (pc < 0 && script >= 0 && script < c.length)
    {
      pc = base = c[script];
      Player2.b = true;
      MainCanvas.setScreen(16);
    }
  }

  /**
   * The speaker of a dialog: the actor of that id when it is in the scene.
   */
  public static Actor b(short id)
  {
    return id < 0 || MainCanvas.actorSlots[id] < 0 ? null : MainCanvas.actors[MainCanvas.actorSlots[id]];
  }

  /** Whether the first battle mode goes on: some actor has not reached the goal. */
  public static boolean b()
  {
    return goOn();
  }

  /** Whether the second battle mode goes on: some actor's animation has not ended. */
  public static boolean c()
  {
    return goOn();
  }

  private static boolean goOn()
  {
    if (busy > 0)
    {
      return true;
    }
    i = j_2 = 0;
    h.Y = true;
    return false;
  }

  /**
   * Pays a handed-in quest's rewards to the hero: stats, money, an item and a material.
   */
  public static void c(int questId)
  {
    ItemRegistry q = ItemRegistry.a[questId];
    Player2 hero = MainCanvas.player;
    reward(hero, q.h, q.i);
    reward(hero, q.j, q.k);
    for (int n = 0; q.l != -32768 && n < q.m; n++)
    {
      hero.addItem(Attribute.create((short)1, q.l));
    }
    for (int n = 0; q.n != -32768 && n < q.o; n++)
    {
      hero.addMaterial(Attribute.create((short)0, q.n));
    }
  }

  /**
   * Stat 14 is money; experience (35) raises the level as a kill's does, and the level (19) also
   * shows in the HUD's level text.
   */
  private static void reward(Player2 hero, short stat, short amount)
  {
    if (stat == 14)
    {
      hero.addMoney(amount);
    }
    else if (stat != -32768)
    {
      hero.stats[stat] += amount;
      hero.levelUp();
      hero.ay = String.valueOf(hero.stats[19]);
    }
  }

  /**
   * Runs the script on screen 16 until an op opens another screen or the script ends. Without a
   * running script (as after an exit) play goes on at once. The battle modes hand over to screen
   * 4, where MainCanvas steps their actors (B() and C()) until b() or c() tells they are done.
   */
  public static void d()
  {
    a = true;
    if (pc < 0)
    {
      MainCanvas.setScreen(4);
      return;
    }
    while (MainCanvas.screenId == 16)
    {
      step();
    }
  }

  private static int arg(int n)
  {
    return b_2[pc + n];
  }

  /** Runs one op. */
  private static void step()
  {
    int op = b_2[pc];
    int next = pc + LENGTH[op];
    switch (op)
    {
    case 0:
      pc = -1;
      MainCanvas.setScreen(4);
      return;
    case 1:
      MainCanvas.dialogMode = (short)arg(1);
      MainCanvas.dialogId = (short)arg(2);
      MainCanvas.dialogWidthFlag = (short)arg(3);
      MainCanvas.dialogAnimId = (short)arg(4);
      MainCanvas.dialogIndex = (short)arg(5);
      MainCanvas.setScreen(15);
      break;
    case 2:
      MainCanvas.choiceId = (byte)arg(1);
      MainCanvas.setScreen(18);
      break;
    case 3:
      next = EntityTypes.C[arg(1)] == arg(2) ? base + arg(3) : next;
      break;
    case 4:
      next = base + arg(1);
      break;
    case 5:
      Actor hero = MainCanvas.player;
      MainCanvas.moveTargetX = arg(1) < 0 ? hero.posX : arg(1) << 8;
      MainCanvas.moveTargetY = arg(1) < 0 ? hero.posY - (40 << 8) : arg(2) << 8;
      MainCanvas.cameraZoom = arg(3);
      MainCanvas.setScreen(17);
      break;
    case 6:
      MainCanvas.selectedSlot = arg(1);
      MainCanvas.lastSlot = arg(2);
      MainCanvas.focusActor = MainCanvas.getActor(arg(2));
      MainCanvas.setScreen(19);
      break;
    case 7:
      MainCanvas.chapterIndex = arg(1);
      MainCanvas.setScreen(14);
      break;
    case 8:
      f[arg(1)] = arg(2);
      break;
    case 9:
      next = f[arg(1)] == arg(2) ? base + arg(3) : next;
      break;
    case 10:
      ItemRegistry q = ItemRegistry.a[arg(1)];
      q.b = q.b == arg(2) ? arg(3) : q.b;
      break;
    case 11:
      MainCanvas.showClock = arg(1) > 0;
      MainCanvas.elapsedTime = arg(1) * 1000;
      MainCanvas.clockPaused = false;
      break;
    case 12:
      MainCanvas.beginSceneSwitch(arg(1), arg(2), arg(3), arg(4), true);
      pc = -1;
      return;
    case 13:
      EventLog.a("CL_GAME_TL", 1);
      EventLog.a("CL_GAME_RL", 1);
      break;
    default:
      Actor actor = MainCanvas.getActor(arg(1));
      h = new Battle();
      busy = 1;
      if (op == 14)
      {
        actor.E = true;
        goal = arg(2);
        i = 1;
      }
      else
      {
        actor.H = true;
        actor.playAnimation(arg(2));
        j_2 = 1;
      }
      MainCanvas.setScreen(4);
      Player2.b = true;
    }
    pc = next;
  }
}
