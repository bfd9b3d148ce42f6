/*
 * Runs the scene scripts over shared static state. loadQuests and loadScripts fill the tables, and
 * start points pc and base at one script and opens screen 16. runScript then calls step until an
 * op moves the screen away from 16. Because pc already points past that op, the script resumes
 * there on the next run. Jumps are offsets added to base. The battle-mode ops set busy to 1 and
 * hand over to screen 4, and goOn clears both modes and marks current ended once busy is back to
 * 0.
 */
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
  public static boolean scriptActive;
  /** The scene's scripts one after the other, and where each starts. */
  public static short[] scriptCode;
  /**
   * One offset into scriptCode per script, indexed by the script number that start takes.
   */
  public static short[] scriptStarts;
  /** Dialog texts and their markup. */
  public static String[] dialogTexts;
  /**
   * Same length as dialogTexts; entry n is the markup of text n.
   */
  public static short[][] dialogSigns;
  /** Script variables and their reset rule (2: cleared on every load). */
  public static int[] variables = new int[0];
  /**
   * Sized by loadQuests from the count at the head of quest.bin; until then both are empty, so no
   * variable exists.
   */
  public static int[] resetRules = new int[0];
  /** The battle that is running. */
  public static Battle current;
  /** The battle modes. */
  public static int walkMode;
  public static int playMode;
  /** The battle has ended. */
  public boolean ended;
  /** The next op of the running script, -1 when none runs, and the script's start. */
  static int pc = -1;
  /**
   * Every jump target (ops 3, 4 and 9) is added to this offset.
   */
  private static int base;
  /** Actors still busy in a battle mode, and where the walking ones go, in pixels. */
  static int busy;
  static int goal;
  /** The length of each op with its arguments. */
  private static final byte[] LENGTH = {1, 6, 2, 4, 2, 4, 3, 2, 3, 4, 4, 2, 5, 1, 3, 3};

  /**
   * Reads the quest table, the chapters and the script variables' reset rules.
   */
  public static void loadQuests()
  {
    try
    {
      DataInputStream in = EntityTypes.open("/bin/quest.bin");
      // The variable count comes first, then one reset rule per variable.
      resetRules = new int[in.readShort()];
      variables = new int[resetRules.length];
      for (int n = 0; n < resetRules.length; n++)
      {
        resetRules[n] = in.readShort();
      }
      // Each quest record is a kind, four UTF texts, then eight shorts of rewards.
      ItemRegistry.quests = new ItemRegistry[in.readShort()];
      for (int n = 0; n < ItemRegistry.quests.length; n++)
      {
        ItemRegistry q = ItemRegistry.quests[n] = new ItemRegistry();
        q.kind = in.readShort();
        q.name = in.readUTF();
        q.description = in.readUTF();
        q.acceptText = in.readUTF();
        q.doneText = in.readUTF();
        q.rewardStat1 = in.readShort();
        q.rewardAmount1 = in.readShort();
        q.rewardStat2 = in.readShort();
        q.rewardAmount2 = in.readShort();
        q.rewardItem = in.readShort();
        q.rewardItemCount = in.readShort();
        q.rewardMaterial = in.readShort();
        q.rewardMaterialCount = in.readShort();
      }
      Chapter.chapters = new Chapter[in.readShort()];
      for (int n = 0; n < Chapter.chapters.length; n++)
      {
        Chapter ch = Chapter.chapters[n] = new Chapter();
        ch.questCount = in.readShort();
        // The quest list reads three rows before it checks the count.
        ch.questIds = new int[Math.max(3, ch.questCount)];
        for (int q = 0; q < ch.questCount; q++)
        {
          ch.questIds[q] = in.readShort();
        }
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("Battle.loadQuests() " + ex);
    }
  }

  /**
   * Loads the scene's scripts and dialog texts; no script runs afterwards.
   */
  public static void loadScripts(int sceneId)
  {
    // Cleared first so nothing from the previous scene keeps running over the new code.
    pc = -1;
    busy = 0;
    try
    {
      DataInputStream in = EntityTypes.open("/bin/script.bin");
      // Each scene block starts with its byte length as an int, so skipping sceneId blocks lands
      // on the wanted one; e.g. scene 2 skips blocks 0 and 1.
      for (int n = 0; n < sceneId; n++)
      {
        in.skipBytes(in.readInt());
      }
      // This scene's own length is read and not needed.
      in.readInt();
      int scriptCount = in.readShort();
      int codeLength = in.readShort();
      scriptStarts = EntityTypes.shorts(in, scriptCount);
      scriptCode = EntityTypes.shorts(in, codeLength);
      dialogTexts = new String[in.readShort()];
      dialogSigns = new short[dialogTexts.length][];
      for (int n = 0; n < dialogTexts.length; n++)
      {
        dialogTexts[n] = in.readUTF();
        dialogSigns[n] = EntityTypes.shorts(in, in.readShort());
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("Battle.loadScripts(" + sceneId + ") " + ex);
    }
  }

  /**
   * Starts a script of the scene on screen 16, unless one runs already.
   */
  static void start(int script)
  {
    // Ignored while a script runs or for an out-of-range number; e.g. with 3 scripts, start(3)
    // does nothing.
    if (pc < 0 && script >= 0 && script < scriptStarts.length)
    {
      pc = base = scriptStarts[script];
      Hero.inputLocked = true;
      MainCanvas.setScreen(16);
    }
  }

  /**
   * The speaker of a dialog: the actor of that id when it is in the scene.
   */
  public static Actor getSpeaker(short id)
  {
    // A negative id gives null without touching the tables; otherwise actorSlots maps the id to an
    // index in actors, negative when absent.
    return id < 0 || MainCanvas.actorSlots[id] < 0 ? null : MainCanvas.actors[MainCanvas.actorSlots[id]];
  }

  /** Whether the first battle mode goes on: some actor has not reached the goal. */
  public static boolean walkGoesOn()
  {
    return goOn();
  }

  /** Whether the second battle mode goes on: some actor's animation has not ended. */
  public static boolean playGoesOn()
  {
    return goOn();
  }

  /**
   * Shared by both modes. When busy is 0 it clears both mode flags and marks current, the Battle
   * made by step, as ended.
   */
  private static boolean goOn()
  {
    if (busy > 0)
    {
      return true;
    }
    walkMode = playMode = 0;
    current.ended = true;
    return false;
  }

  /**
   * Pays a handed-in quest's rewards to the hero: stats, money, an item and a material.
   */
  public static void payQuestReward(int questId)
  {
    ItemRegistry q = ItemRegistry.quests[questId];
    Hero hero = MainCanvas.player;
    reward(hero, q.rewardStat1, q.rewardAmount1);
    reward(hero, q.rewardStat2, q.rewardAmount2);
    // -32768 in the item field means no item, and the count is then ignored; otherwise that many
    // items are added one by one.
    for (int n = 0; q.rewardItem != -32768 && n < q.rewardItemCount; n++)
    {
      hero.addItem(Attribute.create((short)1, q.rewardItem));
    }
    // Same rule for the material, created with kind 0 instead of 1.
    for (int n = 0; q.rewardMaterial != -32768 && n < q.rewardMaterialCount; n++)
    {
      hero.addMaterial(Attribute.create((short)0, q.rewardMaterial));
    }
  }

  /**
   * Stat 14 is money; experience (35) raises the level as a kill's does, and the level (19) also
   * shows in the HUD's level text.
   */
  private static void reward(Hero hero, short stat, short amount)
  {
    // Money goes through addMoney and skips the level check.
    if (stat == 14)
    {
      hero.addMoney(amount);
    }
    else if (stat != -32768)
    {
      hero.stats[stat] += amount;
      // levelUp runs after every stat change, and levelText is refreshed from stats[19]
      // afterwards.
      hero.levelUp();
      hero.levelText = String.valueOf(hero.stats[19]);
    }
  }

  /**
   * Runs the script on screen 16 until an op opens another screen or the script ends. Without a
   * running script (as after an exit) play goes on at once. The battle modes hand over to screen
   * 4, where MainCanvas steps their actors (stepBattleWalk() and stepBattleAnim()) until walkGoesOn() or playGoesOn() tells they are done.
   */
  public static void runScript()
  {
    scriptActive = true;
    // scriptActive is still set on this path.
    if (pc < 0)
    {
      MainCanvas.setScreen(4);
      return;
    }
    // Ops that open no screen (set, jumps, quest, clock, save) keep the loop going; the loop ends
    // on the first op that calls setScreen.
    while (MainCanvas.screenId == 16)
    {
      step();
    }
  }

  private static int arg(int n)
  {
    // Argument n of the current op, counted from 1, since scriptCode[pc] is the op itself.
    return scriptCode[pc + n];
  }

  /** Runs one op. */
  private static void step()
  {
    int op = scriptCode[pc];
    // Computed before the switch, and the jump ops overwrite it; e.g. op 9 at pc 20 gives 24
    // unless the variable matches, then base + arg(3).
    int next = pc + LENGTH[op];
    switch (op)
    {
    case 0:
      // Returns before pc = next, so pc stays -1 and the script is over.
      pc = -1;
      MainCanvas.setScreen(4);
      return;
    case 1:
      MainCanvas.dialogMode = (short)arg(1);
      MainCanvas.dialogId = (short)arg(2);
      MainCanvas.dialogWidthFlag = (short)arg(3);
      MainCanvas.dialogAnimId = (short)arg(4);
      MainCanvas.dialogIndex = (short)arg(5);
      // Screen 15 ends the run loop; the break still moves pc past this op.
      MainCanvas.setScreen(15);
      break;
    case 2:
      MainCanvas.choiceId = (byte)arg(1);
      MainCanvas.setScreen(18);
      break;
    case 3:
      // Compares the answer stored for that choice in EntityTypes.chosenAnswers.
      next = EntityTypes.chosenAnswers[arg(1)] == arg(2) ? base + arg(3) : next;
      break;
    case 4:
      next = base + arg(1);
      break;
    case 5:
      Actor hero = MainCanvas.player;
      // Targets are in 1/256 pixels, so x 100 becomes 25600. An x of -1 takes the hero's position
      // 40 pixels higher and ignores the y argument.
      MainCanvas.moveTargetX = arg(1) < 0 ? hero.posX : arg(1) << 8;
      MainCanvas.moveTargetY = arg(1) < 0 ? hero.posY - (40 << 8) : arg(2) << 8;
      // The speed argument is stored in cameraZoom.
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
      variables[arg(1)] = arg(2);
      break;
    case 9:
      next = variables[arg(1)] == arg(2) ? base + arg(3) : next;
      break;
    case 10:
      ItemRegistry q = ItemRegistry.quests[arg(1)];
      // Changes the status only when it equals the from value; e.g. from 1 to 2 leaves a quest at
      // 0 unchanged.
      q.status = q.status == arg(2) ? arg(3) : q.status;
      break;
    case 11:
      MainCanvas.showClock = arg(1) > 0;
      // Seconds become milliseconds, e.g. 90 gives 90000; 0 hides the clock.
      MainCanvas.elapsedTime = arg(1) * 1000;
      MainCanvas.clockPaused = false;
      break;
    case 12:
      MainCanvas.beginSceneSwitch(arg(1), arg(2), arg(3), arg(4), true);
      // The script stops here, with pc -1 and no advance.
      pc = -1;
      return;
    case 13:
      // Record 1 of each store: scene state first, then the hero.
      EventLog.save("CL_GAME_TL", 1);
      EventLog.save("CL_GAME_RL", 1);
      break;
    default:
      // Every op above 13 lands here; ops 14 and 15 each make a new current Battle with one busy
      // actor.
      Actor actor = MainCanvas.getActor(arg(1));
      current = new Battle();
      busy = 1;
      if (op == 14)
      {
        actor.inBattleWalk = true;
        goal = arg(2);
        walkMode = 1;
      }
      else
      {
        actor.inBattleAnim = true;
        actor.playAnimation(arg(2));
        playMode = 1;
      }
      // Screen 4 ends the run loop, and pc moves past this op so the script goes on after the mode
      // ends.
      MainCanvas.setScreen(4);
      Hero.inputLocked = true;
    }
    pc = next;
  }
}
