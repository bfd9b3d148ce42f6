/*
 * Runs the game as a full-screen canvas: the constructor loads data and starts a thread whose run
 * loop calls Input.nextFrame, repaint and serviceRepaints about every 50 ms. paint switches on
 * screenId, and most cases handle input first, may call setScreen, and draw only if the screen is
 * still the same. setScreen frees what the old screen loaded and builds what the new one needs, so
 * it is the single way between screens. Up to 80 actors live in fixed shells linked into an active
 * list and a free list through actorNext and actorPrev. updateActorLogic moves actors between
 * these lists as the camera view changes, and drawActors draws them sorted by layer. Scene changes
 * go through the loading screen, where advanceStage does its work at set stage numbers, and
 * per-scene actor state is kept in savedStates.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MainCanvas extends FullCanvas implements Runnable
{
  /**
   * The hero; resetGame creates it only once, reuses it afterwards and puts it in shell 0.
   */
  public static Hero player;
  /**
   * Current screen, read by paint. From what the cases do: 0 logo, 22 sound prompt, 2 main menu,
   * 21 sound setting, 3 loading, 4 play, 7 pause menu, 8 exit confirm, 9 help, 10 about, 14 quest
   * list, 15 dialogue, 16 script runner, 17 camera pan, 18 choice, 19 group step sequence, 20
   * forge screen, 23 death, 24 popup, 99 back-to-menu confirm, 100 delete-save confirm, 9999
   * no-save message.
   */
  public static int screenId;
  /**
   * Set by setScreen to the screen being left. Screens 8, 9, 10, 21, 9999 and the end of a step
   * sequence on screen 19 return to it.
   */
  public static int prevScreenId;
  public static Graphics screenGraphics;
  public static DirectGraphics directGraphics;
  public static boolean pauseRequested = false;
  /**
   * Cleared by every setScreen; the logo screen counts its frames here.
   */
  private static int stateTimer;
  public static Engine engine = Engine.getInstance();
  public static EntityTypes gameData = EntityTypes.getInstance();
  public static Level currentMap;
  private static MainCanvas instance;
  /**
   * Has two uses. On the main menu it counts flame frames 0 to 6. While showClock is set it is a
   * countdown in milliseconds that drawHud lowers by 50 per frame.
   */
  public static int elapsedTime = 0;
  /**
   * When set, drawHud prints the remaining time and switches to screen 23 once elapsedTime drops
   * below zero.
   */
  public static boolean showClock = false;
  /**
   * Stops the countdown while the clock stays on screen.
   */
  public static boolean clockPaused = false;
  private static Image background;
  private static Image logoFrame1;
  private static Image logoFrame2;
  private static Image logoFrame3;
  private static Image menuTextImage = null; //菜单文字图
  private static Image flameImage = null; //两边的火焰
  private static Image leftArrowImage = null;
  private static Image rightArrowImage = null;
  /**
   * Set to 1 by a cursor move on the main menu. While it is 1, moveMenuCursor ignores keys there
   * and the label is cut from a shifted region; paint clears it again on an even flame frame.
   */
  private static int menuSlideActive = 0;
  /**
   * Bottom edge used for the main-menu label and the two arrows.
   */
  private static int menuRegionY = 290;
  /**
   * Main-menu labels in the order that paint's confirm switch expects. The character count of each
   * label sets how wide a region is cut from menuTextImage.
   */
  private static String[] mainMenuItems = {"开始游戏", "继续游戏", "设置", "帮助", "关于", "退出"};
  /**
   * Pause-menu labels; their order matches paint's case 7 switch (resume, help, settings, back to
   * main menu) and the touch rows in pointerPressed.
   */
  private static String[] pauseMenuItems = {"继续游戏", "游戏帮助", "游戏设置", "返回主菜单"};
  /**
   * Cursor shared by the main menu, the pause menu and the sound setting screen; setScreen puts it
   * back to a default for each.
   */
  private static int menuIndex;
  private static String noSaveMessage = "没 有 存 档。";
  /**
   * Set when New Game is chosen while a save exists. After that frame is drawn, paint moves to the
   * delete-save confirm screen 100.
   */
  private static boolean soundPromptShown;
  private static String deleteSaveMessage = "新游戏将删除存档!";
  /**
   * Loading step counter. The loading screen leaves only when it reaches 100; advanceStage does
   * work at 1, 15, 25, 59 and 80 and returns the counter after adding one.
   */
  private static int stage;
  /**
   * Loading bar percent. It rises by one per frame up to 100, so loading shows for at least 100
   * frames.
   */
  private static int loadProgress;
  /**
   * Pan speed for screen 17 in 1/256 pixel per frame; 1280 means 5 pixels per frame.
   */
  public static int cameraZoom = 1280;
  /**
   * Per-frame pan step in 8.8 fixed point, from cosine and sine of the pan angle.
   */
  private static int moveStepX;
  private static int moveStepY;
  /**
   * Pan target in the same 8.8 units as moveX. Set from outside before screen 17 is entered.
   */
  public static int moveTargetX;
  public static int moveTargetY;
  /**
   * Current pan position in 8.8 fixed point; the camera looks at it shifted right by 8.
   */
  private static int moveX;
  private static int moveY;
  /**
   * Frames left in the pan. When it is zero, paint returns to screen 16.
   */
  private static int moveSteps;
  /**
   * What the loading screen does when it ends: 0 new game, 1 load save, 2 scene switch.
   */
  private static byte pendingAction;
  private static int spareCounter = 0;
  /**
   * Loading bar rectangle, set when screen 3 starts and scaled by loadProgress when drawn.
   */
  private static int loadBarX;
  private static int loadBarY;
  private static int loadBarWidth;
  private static int loadBarHeight;
  /**
   * Loading-screen tips. setScreen(3) picks one at random, with extra chances for three of them.
   */
  private static final String[] tipTexts =
  {
    "在跳跃过程中再按一次跳跃键为二段跳。", 
    "武器，防具，饰品可以通过打造界面利用相应的宝石提高物品等级，记住只有穿在身上的装备，才可以打造。", 
    "暴击可以产生很高的攻击。", 
    "'0'键为随身商店。随身商店可以买到非常好的武器装备。", 
    "宝石打造有一定得成功率，成功的话每升一级会有非常可观的属性加成。", 
    "快捷键使用的物品是物品栏只加生命或法力的物品，从小的开始使用。", 
    "提高你的技能等级才能获得更高的技能杀伤力。", 
    "武器，防具，饰品可以通过打造界面利用相应的宝石提高物品等级，记住只有穿在身上的装备，才可以打造。"
  };
  /**
   * Tip shown on the current loading screen.
   */
  private static int tipIndex = -1;
  private static Image loadingImage = null;
  /**
   * Wrapped lines for either the loading tip or the first help or about string.
   */
  private static String[] tipLines;
  /**
   * Pages of 10 lines in tipLines; drawSaveList works it out again on each draw.
   */
  private static int tipPageCount;
  private static int tipPage = 0;
  /**
   * Pause window position, used for drawing the rows and for hit-testing taps on them.
   */
  private static int menuLeft;
  private static int menuTop;
  private static Image soundImage;
  private static Image tipImage = null;
  private static Image attrImage = null;
  private static Image menuButtonImage = null;
  /**
   * Dialogue layout: 1 puts the box in the middle, while 0, 2 and 3 use the bottom box. Mode 2
   * also advances by itself.
   */
  public static short dialogMode;
  public static short dialogId;
  /**
   * When 1, the dialogue animation goes to x 200 and is drawn after setDir(-1); otherwise it sits
   * at x 30.
   */
  public static short dialogWidthFlag;
  /**
   * Frame or state id passed to the dialogue AnimSprite; -1 means no animation.
   */
  public static short dialogAnimId;
  /**
   * Index into Battle.dialogTexts and Battle.dialogSigns for the line being shown.
   */
  public static short dialogIndex;
  private static Actor dialogSpeaker;
  private static String dialogText;
  /**
   * Control signs in groups of three: character index, kind, argument.
   */
  private static short[] dialogSigns;
  /**
   * Colour the next page starts in; it is reset to white when a dialogue opens.
   */
  private static int dialogTextColor;
  /**
   * Colour in effect after the last drawn character, so a style change carries over to the next
   * page.
   */
  private static int dialogSavedColor;
  /**
   * Characters from dialogStartChar up to but not including dialogEndChar are drawn. Drawing
   * lowers the end to the character where the text overflows.
   */
  private static int dialogStartChar;
  private static int dialogEndChar;
  /**
   * Dialogue box as {unused, x, y, width, height}, matching the window opened with it.
   */
  private static int[] dialogRect;
  private static int[] optionRect;
  /**
   * Frames without confirm in auto-advance mode 2.
   */
  private static int dialogSkipCounter;
  public static int pendingScene;
  /**
   * Selected answer, counted over all answers and not only the visible ones.
   */
  private static int optionCursor;
  private static String[] optionLines;
  private static String optionText;
  /**
   * Index into EntityTypes option texts, signs and answers, and the slot where the chosen answer
   * is stored.
   */
  public static byte choiceId;
  private static short[] optionSigns;
  /**
   * Answers visible at once: 3 when there are at least three, otherwise 2.
   */
  private static byte optionVisibleCount;
  /**
   * Total number of answers, set by setOptionLines.
   */
  private static byte optionLastLine;
  /**
   * First visible answer.
   */
  private static byte optionScroll;
  private static AnimSprite dialogAnim;
  private static Image pauseImage;
  /**
   * Popup size for screen 24, centred on the 240 by 320 screen: 184 wide gives x 28, 260 high
   * gives y 30.
   */
  private static int popupWidth = 184;
  private static int popupHeight = 260;
  /**
   * Cleared by the exit screen; paint then returns at once, the run loop stops and the MIDlet is
   * destroyed.
   */
  private static boolean running = true;
  /**
   * Animation ids for the scene being loaded, found at stage 25 and loaded at stage 59.
   */
  private static int[] mapData;
  /**
   * Animation ids of the previous scene, collected at stage 1.
   */
  private static int[] activeAnimIds;
  /**
   * Scene being left. -1 means stage 1 has no scene animations to release.
   */
  private static int lastSceneId = -1;
  /**
   * Current scene; indexes placeNames and is part of each savedStates key.
   */
  public static int sceneId = 0;
  /**
   * Fixed pool of 80 actor shells; a shell index is its place in this array.
   */
  public static Actor[] actors = new Actor[80];
  /**
   * Next link for whichever list the shell is in, active or free; -1 ends a list.
   */
  public static int[] actorNext = new int[80];
  /**
   * Previous link, so deactivateActor can unlink a shell from the middle of the active list.
   */
  private static int[] actorPrev = new int[80];
  /**
   * Draw-order link, rebuilt every frame by drawActors.
   */
  private static int[] drawNext = new int[80];

  /**
   * Runs Level.attachBank once when the class loads, before the constructor or any static method
   * here.
   */
  static
  {
    Level.attachBank();
  }

  /**
   * First active shell, or -1 when no actor is active.
   */
  public static int activeHead;
  /**
   * First free shell; activateActor takes this one.
   */
  private static int freeHead;
  /**
   * Next shell to visit, saved before the current actor is updated or drawn so that the current
   * shell may leave the list. Both updateActors and drawActors use it.
   */
  public static int iterCursor;
  /**
   * Maps actor id to shell index, -1 while inactive. Its length must cover EntityTypes.actorCount.
   */
  public static short[] actorSlots;
  /**
   * Per actor id, the map cells its box covers, as built by buildVisibleMask in resetGame.
   */
  public static long[] actorMasks;
  /**
   * Class chosen by setActorClass for the next activation without an actor id; activateActor uses
   * it once and clears it.
   */
  private static int pendingClassId = -1;
  /**
   * Scene-name banner shown after loading. Offset is how far the text has slid, phase is 0 in, 1
   * hold, 2 out, and timer counts the hold.
   */
  private static boolean transitionActive;
  private static int transitionOffset;
  private static int transitionPhase;
  private static int transitionTimer;
  /**
   * Scene names by sceneId, drawn in the HUD and in the banner.
   */
  private static String[] placeNames =
  {
    "\u65e0 \u540d \u5893 \u5916", "\u8d75 \u9675 \u5730 \u5bab", "\u5730 \u5bab \u5165 \u53e3",
    "\u8003 \u53e4 \u8425 \u5730", "\u91ce \u5916 \u6811 \u6797", "\u8d75 \u9675 \u5e9f \u589f",
    "\u5730 \u5bab \u5165 \u53e3", "\u5730 \u5bab \u752c \u9053", "\u5730 \u5bab \u524d \u5385",
    "\u5730 \u5bab \u8d70 \u5eca", "\u5730 \u5bab \u4e2d \u8def", "\u5730 \u5bab \u6b63 \u6bbf",
    "\u5730 \u5bab \u5e95 \u5c42", "\u6bbf \u540e \u752c \u9053", "\u69b4 \u77f3 \u6d1e \u7a9f",
    "\u6d1e \u7a9f \u6df1 \u5904", "\u6676 \u77f3 \u6eb6 \u6d1e", "\u6eb6 \u6d1e \u6700 \u6df1 \u5904",
    "\u5893 \u5916"
  };
  /**
   * Passed to followCamera; true only for the first follow after resetGame.
   */
  private static boolean firstFrame = true;
  /**
   * Group index of the running step sequence, or -1 when none runs.
   */
  public static int selectedSlot;
  /**
   * Steps done in the sequence; -1 means advanceMapStep still has to set it up.
   */
  public static int stepIndex;
  public static int stepTick;
  /**
   * Actor id whose shell resetSelection resets.
   */
  public static int lastSlot;
  /**
   * Actor whose readParam(16399) picks the camera behaviour and skipping during a sequence.
   */
  public static Actor focusActor;
  /**
   * Spawn point and facing for the next scene, used when pendingAction is 2.
   */
  private static int pendingX;
  private static int pendingY;
  private static int pendingDir;
  private static boolean pendingSaved;
  /**
   * Per-scene actor snapshots, keyed by storeActorState.
   */
  public static Hashtable savedStates = new Hashtable();
  /**
   * Index 3 is the HUD frame image; drawActors draws the stat bars only once it is loaded.
   */
  private static Image[] uiImages;
  /**
   * Index 0 is the border image; 1 to 3 are copies made with MIDP transforms 6, 5 and 7 (rotate
   * 270, rotate 90, mirror and rotate 90).
   */
  public static Image[] borderImages;
  private static Image smallNumImage = null;
  public static Image goldNumImage = null;
  private static Image goldImage = null;
  /**
   * Set by hideNotify. While it is set, paint shows only the pause image until input mask 8192
   * arrives.
   */
  private static boolean hiddenPause = false;
  /**
   * Touch rectangles as {left, top, right, bottom, value} on the 240 by 320 screen. The value is
   * used as a menu index on screen 21.
   */
  private static final short[][] hitBoxes =
  {
    {
      0, 295, 40, 320, 0 }
    , 
    {
      200, 295, 240, 320, 0 }
    , 
    {
      35, 248, 92, 266, 0 }
    , 
    {
      80, 252, 158, 263, 0 }
    , 
    {
      152, 248, 197, 266, 0 }
    , 
    {
      100, 106, 139, 123, 0 }
    , 
    {
      98, 130, 142, 143, 1 }
    , 
    {
      85, 296, 120, 311, 0 }
    , 
    {
      123, 297, 150, 314, 1 }
    , 
    {
      11, 94, 42, 210, 0 }
    , 
    {
      196, 94, 230, 210, 0 }
    , 
    {
      84, 270, 157, 286, 0 }
    , 
    {
      10, 195, 40, 212, 0 }
    , 
    {
      197, 195, 230, 210, 0 }
    };
  /**
   * Read by loadHelpText; screens 9 and 10 wrap only element 0.
   */
  private static String[] helpLines;
  private static String[] aboutLines;
  private static String helpResourcePath = "/bin/help_about.bin";
  /**
   * Chapter number starting at 1; the quest screen reads Chapter.chapters at chapterIndex - 1.
   */
  public static int chapterIndex;
  private static Chapter currentChapter;
  /**
   * Quest shown in the top row; the selected quest is questScroll + questCursor.
   */
  private static int questScroll;
  /**
   * Row of the selection among the three visible rows, 0 to 2.
   */
  private static int questCursor;
  /**
   * Sub-states of the quest screen. paint checks them in the order declared here, apart from
   * askingQuest, which comes after the two "already" flags.
   */
  private static boolean askingQuest;
  private static int askChoice;
  private static boolean questAlreadyAccepted;
  private static boolean questAlreadyDone;
  private static boolean showQuestAccepted;
  private static boolean showQuestDone;
  private static boolean showQuestRewards;
  /**
   * Notice window as {unused, x, y, width, height}.
   */
  private static int[] questBoxRect = {0, 45, 125, 150, 70};
  /**
   * Description window in the same layout; its height also sets where the text scroll starts.
   */
  private static int[] menuBoxRect = {0, 10, 230, 220, 80};
  /**
   * Quest list window: x, y, width and height in slots 1 to 4, with slot 0 not read here. Width is
   * 12 * FontConfig.glyphWidth, and x centres it on the 240-pixel screen. Height is three lines of
   * FontConfig.lineHeight plus 8, at least 64, centred on y 160.
   */
  private static int[] pauseBoxRect = {0, (240 - 12 * FontConfig.glyphWidth) / 2, 160 - Math.max(FontConfig.lineHeight * 3 + 8, 64) / 2, 240 - (240 - 12 * FontConfig.glyphWidth), Math.max(FontConfig.lineHeight * 3 + 8, 64)};
  /**
   * Vertical scroll of the quest description. It starts at the description window height and drops
   * by 2 each frame.
   */
  private static int questTextY;
  private static String acceptQuestText ="接受此任务吗？";
  private static Font smallFont;
  /**
   * Set by loadSwitchFile. checkSimulator refuses to start only while it is true.
   */
  private static boolean notSimulator = true;
  private static boolean spareFlag = false;
  private static String pendingTitle = null;

  
  /**
   * Builds the shared game data, shows the logo screen and starts the frame thread. Help text is
   * loaded after the thread starts; only screens 9 and 10 read it.
   */
  public MainCanvas()
  {
    gameData.loadData();
    setScreen(0);
    Battle.loadQuests();
    EntityTypes.loadOptions();
    EntityTypes.loadTextStyles();
    new Bootstrap();
    Config.init();
    // Sound stays off until the prompt on screen 22 is answered.
    SoundControl.soundOn = false;
    SoundControl.load("/bin/s.bin", (byte)4);
    instance = this;
    new Thread(this).start();
    loadHelpText();
  }

  /**
   * Tears down what the old screen owned, then builds what the new one needs. Paint relies on
   * this: each case handles input first and draws only if screenId is unchanged, because the old
   * screen's images may be gone. Level.fullRedraw is set on every change.
   */
  public static void setScreen(int newScreen)
  {
    // Recorded before anything changes so that screens can return here.
    prevScreenId = screenId;
    stateTimer = 0;
    // Teardown of the old screen: images, wrapped lines and windows it opened.
    switch (prevScreenId)
    {
    case 0:
      logoFrame1 = logoFrame2 = logoFrame3 = background = null;
      break;
    case 2:
      elapsedTime = 0;
      background = flameImage = leftArrowImage = rightArrowImage = null;
      break;
    case 9:
      tipLines = null;
      tipPage = 0;
      break;
    case 10:
      tipLines = null;
      tipPage = 0;
      break;
    case 15:
      dialogSpeaker = null;
      dialogSigns = null;
      dialogText = null;
      dialogRect = null;
      if (dialogAnim != null)
      {
        dialogAnim.release();
        dialogAnim = null;
      }
      break;
    case 16:
      Battle.scriptActive = false;
      Input.clear();
      break;
    // Screen 24 closes its popup and then falls through to the garbage collection of screen 20.
    case 24:
      WindowManager.closeWindow(WindowManager.mainWindow);
    case 20:
      System.gc();
      break;
    case 14:
      Input.clear();
      WindowManager.removeWindow(WindowManager.mainWindow);
      WindowManager.removeWindow(WindowManager.listWindow);
      break;
    case 7:
      WindowManager.closeWindow(WindowManager.mainWindow);
      break;
    case 18:
      Input.clear();
      WindowManager.removeWindow(WindowManager.mainWindow);
      WindowManager.removeWindow(WindowManager.listWindow);
      break;
    case 21:
      break;
    case 17:
      break;
    // Leaving the loading screen drops its images and every window.
    case 3:
      tipLines = null;
      loadingImage = null;
      WindowManager.removeAll();
      break;
    case 1:
    case 4:
    case 5:
    case 6:
    case 8:
    case 11:
    case 12:
    case 13:
    case 19:
    case 22:
    }
    // The new screen's setup follows, and it may read prevScreenId.
    screenId = newScreen;
    switch (screenId)
    {
    case 0:
      logoFrame1 = Draw.loadImage("logo_1");
      logoFrame2 = Draw.loadImage("logo_2");
      logoFrame3 = Draw.loadImage("logo_3");
      background = logoFrame1;
      break;
    case 1:
    case 5:
    case 6:
    case 8:
    case 11:
    case 12:
    case 13:
    case 19:
    case 20:
    default:
      break;
    case 2: 
      elapsedTime = 0;
      clockPaused = false;
      showClock = false;
      menuTextImage = Draw.loadImage("MMchar");
      background = Draw.loadImage("fengmian");
      flameImage = Draw.loadImage("huo");
      leftArrowImage = Draw.loadImage("jtou");
      // Right arrow is the left arrow mirrored (MIDP transform 2).
      rightArrowImage = Image.createImage(leftArrowImage, 0, 0, leftArrowImage.getWidth(), leftArrowImage.getHeight(), 2);
      // Main menu starts on Continue; the sound prompt moves it to New Game when no save exists.
      menuIndex = 1;
      break;
    // The popup opens its window and then falls into screen 21, which puts the cursor on the
    // current sound state: 0 when on, 1 when off.
    case 24:
      WindowManager.mainWindow = WindowManager.openWindow((240 - popupWidth) / 2, (320 - popupHeight) / 2, popupWidth, popupHeight, 1, -1879048192, 3);
    case 21:
      if (SoundControl.soundOn) { 
    	  menuIndex = 0;
      }else {
    	  menuIndex = 1;
      }
      break;
    case 22:
      break;
    // Turns off Hero.inputLocked and sets the image sets for AnimationLoader; the three bottom HUD
    // images are loaded only the first time.
    case 4:
      Hero.inputLocked = false;
      AnimationLoader.imageSets = EntityTypes.imageSets;
      if (tipImage == null)
      {
        tipImage = Draw.loadImage("tishi");
        attrImage = Draw.loadImage("shuxing");
        menuButtonImage = Draw.loadImage("caidan");
      }
      break;
    case 7:
      menuIndex = 0;
      SoundControl.stop();
      menuLeft = 60;
      // Centres the pause window. With lineHeight 16 the rows take 4 * 21 = 84 pixels, so menuTop
      // = (320 - 84 - 20) / 2 = 108.
      menuTop = ( 320 - (pauseMenuItems.length * (FontConfig.lineHeight + 5)) - 20) / 2;
      WindowManager.mainWindow = WindowManager.openWindow(menuLeft, menuTop, 120, pauseMenuItems.length * (FontConfig.lineHeight + 5) + 10, 1, -1879048192, 3);
      break;
    case 9:
      tipLines = null;      
      // Wraps the first help string to 220 pixels for drawSaveList.
      tipLines = Draw.wrapText(helpLines[0], FontConfig.mainFont, 220);
      break;
    case 10:
      tipLines = null;
      tipLines = Draw.wrapText(aboutLines[0], FontConfig.mainFont, 220);
      break;
    case 3:
      int randomIndex;
      // Picks from the tip count plus 6. Values past the last tip map in pairs to tips 1, 4 and 7:
      // 10 gives 10 - 8 = 2, which becomes tip 4.
      if ((randomIndex = Draw.random(0, tipTexts.length - 1 + 6)) > tipTexts.length - 1)
      {
        switch (randomIndex - tipTexts.length)
        {
        case 0:
        case 1:
          randomIndex = 1;
          break;
        case 2:
        case 3:
          randomIndex = 4;
          break;
        case 4:
        case 5:
          randomIndex = 7;
        }
      }
      tipIndex = randomIndex;
      
      tipLines = null;      
      tipLines = Draw.wrapText(tipTexts[tipIndex], FontConfig.mainFont, 180);
      
      SoundControl.stop();
      // HUD images are loaded once and kept across scenes and loading screens.
      if (uiImages == null)
      {
        uiImages = new Image[4];
      }
      if (smallNumImage == null)
      {
        smallNumImage = Draw.loadImage("smallnum");
      }
      if (goldImage == null)
      {
        goldImage = Draw.loadImage("gold");
      }
      if (goldNumImage == null)
      {
        goldNumImage = Draw.loadImage("goldnum");
      }
      if (uiImages[3] == null)
      {
        uiImages[3] = Draw.loadImage("ui");
      }
      if (borderImages == null)
      {
        borderImages = new Image[4];
      }
      // The three rotated border copies are made only when the base image is first loaded.
      if (borderImages[0] == null)
      {
        borderImages[0] = Draw.loadImage("border");
        int w = borderImages[0].getWidth();
        int h = borderImages[0].getHeight();
        borderImages[1] = Image.createImage(borderImages[0], 0, 0, w, h, 6);
        borderImages[2] = Image.createImage(borderImages[0], 0, 0, w, h, 5);
        borderImages[3] = Image.createImage(borderImages[0], 0, 0, w, h, 7);
      }
      stage = 0;
      loadProgress = 0;
      if (loadingImage == null)
      {
        loadingImage = Draw.loadImage("loading");
      }
      // Bar sits 12 pixels inside each side of the loading image, which is centred on x 120.
      loadBarWidth = loadingImage.getWidth() - 24;
      loadBarHeight = 7;
      loadBarX = (240 - loadingImage.getWidth()) / 2 + 12;
      loadBarY = 282;
      // Starts the loading thread; paint leaves this screen when stage reaches 100.
      new LoadThread().start();
      break;
    case 18:
      // Question text, its control signs and its answers, all looked up by choiceId.
      optionText = EntityTypes.optionTexts[choiceId];
      optionSigns = EntityTypes.optionSigns[choiceId];
      optionLines = EntityTypes.optionAnswers[choiceId];
      dialogStartChar = 0;
      dialogEndChar = optionText.length();
      if (optionLines.length >= 3)
      {
        setOptionLines((byte)3, (byte)optionLines.length);
      }
      else
      {
        setOptionLines((byte)2, (byte)optionLines.length);
      }
      WindowManager.mainWindow = WindowManager.openWindow(10, 230, 220, 80, 6, WindowManager.windowColor, 3);
      dialogRect = new int[] { 0, 10, 230, 220, 80 };
      // Needs screenGraphics, so this screen can only be entered after paint has run once. Height
      // is three font lines plus 8, at least 64, centred on y 160.
      int optionHeight = Math.max(screenGraphics.getFont().getHeight() * 3 + 8, 64);
      int optionY = 160 - optionHeight / 2;
      WindowManager.listWindow = WindowManager.openWindow(50, optionY, 140, optionHeight, 6, WindowManager.windowColor, 3);
      optionRect = new int[] { 0, 50, optionY, 140, optionHeight };
      Input.clear();
      break;
    case 14:
      Input.clear();
      currentChapter = Chapter.chapters[chapterIndex - 1];
      questScroll = 0;
      questCursor = 0;
      WindowManager.mainWindow = WindowManager.openWindow(menuBoxRect[1], menuBoxRect[2], menuBoxRect[3], menuBoxRect[4], 6, WindowManager.windowColor, 3);
      questTextY = menuBoxRect[4];
      WindowManager.listWindow = WindowManager.openWindow(pauseBoxRect[1], pauseBoxRect[2], pauseBoxRect[3], pauseBoxRect[4], 6, WindowManager.windowColor, 3);
      break;
    case 15:
      // Speaker, text and signs for dialogue dialogIndex.
      dialogSpeaker = Battle.getSpeaker(dialogId);
      dialogText = Battle.dialogTexts[dialogIndex];
      dialogSigns = Battle.dialogSigns[dialogIndex];
      // The animation is created only when dialogAnimId is set and a UI animation exists. An
      // animation left from an earlier dialogue is reused, and teardown releases it.
      if ((dialogAnimId != -1) && EntityTypes.uiAnimId >= 0)
      {
        short animID = EntityTypes.uiAnimId;
        int dialogAnimX = 30;
        if (dialogWidthFlag == 1)
        {
          dialogAnimX = 200;
        }
        if (dialogAnim == null)
        {
          dialogAnim = new AnimSprite(EntityTypes.animations[animID], dialogAnimX, 242, dialogAnimId);
        }
      }
      dialogStartChar = 0;
      dialogEndChar = dialogText.length();
      dialogTextColor = 16777215;
      switch (dialogMode)
      {
      case 1: 
        WindowManager.mainWindow = WindowManager.openWindow(20, 120, 200, 80, 6, WindowManager.windowColor, 3);
        dialogRect = new int[] { 0, 20, 120, 200, 80 };
        Level.fullRedraw = true;
        break;
      case 0: 
      case 2: 
      case 3: 
        WindowManager.mainWindow = WindowManager.openWindow(10, 242, 220, 64, 6, WindowManager.windowColor, 3);
        dialogRect = new int[] { 0, 10, 242, 220, 64 };
        Level.fullRedraw = true;
        break;
      default: 
        Level.fullRedraw = true;
      }
      break;
    case 16:
      break;
    case 17:
      // Start of the pan is the screen centre in world pixels, (originX + 120) shifted to 8.8,
      // since + binds tighter than <<.
      moveX = Camera.originX + 120 << 8;
      moveY = Camera.originY + 160 << 8;
      // Step is the pan speed split along the angle to the target by Draw.cosine and Draw.sine.
      int moveAngle = Draw.angle(moveTargetX - moveX, moveTargetY - moveY);
      moveStepX = Draw.cosine(cameraZoom, moveAngle);
      moveStepY = Draw.sine(cameraZoom, moveAngle);
      if (cameraZoom <= 0)
      {
        cameraZoom = 1280;
      }
      // Steps equal the pan length from Draw.distance divided by the speed in whole pixels.
      // With cameraZoom 1280 (5 pixels per frame) a 100-pixel pan takes 20 frames. The guard above
      // keeps the divisor non-zero.
      moveSteps = Draw.distance(Math.abs(moveX - moveTargetX) >> 8, Math.abs(moveY - moveTargetY) >> 8) / (cameraZoom >> 8);
      break;
    }
    Level.fullRedraw = true;
  }
  
  /**
   * Input mask 5 moves back and mask 10 moves forward, both wrapping around count items. Only the
   * backward move returns true. On the main menu a move starts the slide, which blocks further
   * moves.
   */
  private static boolean moveMenuCursor(int count)
  {
    if ((menuSlideActive == 1) && (screenId == 2)) {
      return false;
    }
    if (Input.isPressed(5))
    {
      if (screenId == 2) {
        menuSlideActive = 1;
      }
      menuIndex = menuIndex == 0 ? count - 1 : menuIndex - 1;
      return true;
    }
    if (Input.isPressed(10))
    {
      if (screenId == 2) {
        menuSlideActive = 1;
      }
      menuIndex = menuIndex == count - 1 ? 0 : menuIndex + 1;
    }
    return false;
  }
  
  /**
   * Draws soft-key labels on the bottom line, the left one anchored top-left at x 0 and the right
   * one, if not null, anchored top-right at x 240.
   */
  private static void drawBottomBar(Graphics g, String leftText, String rightText, int leftColor, int rightColor)
  {
    g.setClip(0, 0, 240, 320);
    Draw.drawText(g, leftText, 0, 320 - FontConfig.lineHeight, 20, leftColor, rightColor);
    if (rightText != null) {
      Draw.drawText(g, rightText, 240, 320 - FontConfig.lineHeight, 24, leftColor, rightColor);
    }
  }
  
  /**
   * Fills a full-width black band, then restores the full-screen clip for later drawing.
   */
  private static void fillBand(Graphics g, int x, int y, int height)
  {
    g.setClip(0, y, 240, height);
    g.setColor(0);
    g.fillRect(0, y, 240, height);
    g.setClip(0, 0, 240, 320);
  }
  
  /**
   * Black 20-pixel bands at top and bottom, each edged by three one-pixel lines in graded colours.
   */
  private static void drawScreenBars(Graphics g, int highlightColor)
  {
    fillBand(g, 0, 0, 20);
    g.setColor(11387335);
    g.drawLine(0, 22, 240, 22);
    g.setColor(12897486);
    g.drawLine(0, 21, 240, 21);
    g.setColor(14279397);
    g.drawLine(0, 20, 240, 20);
    fillBand(g, 0, 300, 20);
    g.setColor(11387335);
    g.drawLine(0, 300, 240, 300);
    g.setColor(12897486);
    g.drawLine(0, 299, 240, 299);
    g.setColor(14279397);
    g.drawLine(0, 298, 240, 298);
  }
  
  /**
   * Rebuilds the actor pool for a freshly loaded scene. Every shell gets a new Actor, then all are
   * chained into the free list, then the player is activated, and one logic pass runs so that
   * actors near the start camera are active before the first frame.
   */
  private static void resetGame()
  {
    for (int i = 0; i < actors.length; i++)
    {
      actors[i] = new Actor();
      if (actors[i].anim != null)
      {
        actors[i].anim.release();
        actors[i].anim = null;
      }
    }
    // The same Hero object survives across scenes; only its animation is dropped.
    if (player == null)
    {
      player = new Hero();
    }
    player.anim = null;
    actors[0] = player;
    if (ActorPool.logging)
    {
      ActorPool.activeCount = 0;
    }
    // Links shells 0 to 79 in order as the free list, so shell 0 is handed out first.
    for (int i = 0; i < actors.length; i++)
    {
      actorNext[i] = i + 1;
      actorPrev[i] = i - 1;
      actors[i].shellIndex = -1;
    }
    actorPrev[0] = -1;
    actorNext[79] = -1;
    activeHead = -1;
    freeHead = 0;
    // No actor id is active yet, and each one's cell mask is built from its record box once per
    // load.
    for (int i = 0; i < EntityTypes.actorCount; i++)
    {
      actorSlots[i] = -1;
      readActorBox(i, Actor.scratchBox);
      actorMasks[i] = buildVisibleMask(Actor.scratchBox);
    }
    Actor.activatedCount = 0;
    Camera.hasPendingAction = false;
    WindowManager.reset();
    // Actor id 0 is activated permanently into shell 0, the head of the fresh free list.
    activateActor(0, true);
    player.onActivated();
    Battle.scriptActive = false;
    player.focusCamera();
    Camera.update(false);
    Battle.playMode = 0;
    Battle.walkMode = 0;
    firstFrame = true;
    WindowManager.bottomBarHeight = 0;
    WindowManager.topBarHeight = 0;
    Input.clear();
    // The first follow is made with firstFrame true, and the logic pass at the end then runs with
    // the camera already placed.
    currentMap.followCamera(Camera.originX, Camera.originY, firstFrame);
    System.gc();
    ForgeScreen.player = player;
    updateActorLogic();
  }
  
  /**
   * Pages tipLines 10 lines at a time; 23 lines give (23 - 1) / 10 + 1 = 3 pages.
   */
  private static void drawSaveList(Graphics g)
  {
    tipPageCount = (tipLines.length - 1) / 10 + 1;
    // An out-of-range page wraps: -1 with 3 pages gives (-1 + 3) % 3 = 2.
    if ((tipPage >= tipPageCount) || (tipPage < 0))
    {
      tipPage = (tipPage + tipPageCount) % tipPageCount;
    }
    int startIndex = tipPage * 10;
    for (int i = 0; (i < 10) && 
           (startIndex + i < tipLines.length); i++)
    {
        
      Draw.drawText(g, tipLines[(startIndex + i)], 120, 60 + (FontConfig.lineHeight + 3) * i, 33, 16764672, -1);
    }
    // Arrows show only when there is a page before or after the current one.
    if (tipPage != 0)
    {
      Draw.drawText(g, "<<", 105, 295, 17, 16764672, -1);
    }
    if (tipPage != tipPageCount - 1)
    {
      Draw.drawText(g, ">>", 135, 295, 17, 16764672, -1);
    }
  }
  
  /**
   * Draws a full play frame in this order: black clear, map, sorted actors and HUD stats, bar
   * windows, Hud, top windows, then the countdown clock.
   */
  static void drawHud(Graphics g)
  {
    fillScreen(g, 0);
    WindowManager.updateBars();
    drawActors(g);
    WindowManager.drawBars(g);
    Hud.draw(g);
    WindowManager.drawOnTop(g);
    if (showClock)
    {
      g.setClip(0, 0, 240, 320);
      g.setColor(16777215);
      String time = "";
      // Splits seconds into hours, minutes and seconds, leaving out zero hours or minutes: 3725
      // seconds prints 1 hour, 2 minutes, 5 seconds.
      long totalSeconds = elapsedTime / 1000L;
      if (totalSeconds / 3600L > 0L)
      {
        time = time + (totalSeconds / 3600L + "小时");
        totalSeconds %= 3600L;
      }
      if (totalSeconds / 60L > 0L)
      {
        time = time + (totalSeconds / 60L + "分");
        totalSeconds %= 60L;
      }
      time = time + (totalSeconds + "秒");
      g.drawString(time, 235, 10, 24);
      if (!clockPaused)
      {
        // 50 ms comes off per drawn frame, the run loop's frame time, so the countdown follows
        // frames rather than wall time.
        elapsedTime -= 50;
      }
      if (elapsedTime < 0)
      {
        showClock = false;
        setScreen(23);
      }
    }
  }
  
  /**
   * Sets how many answers are visible and how many there are in all, and puts cursor and scroll
   * back at the top.
   */
  private static void setOptionLines(byte visibleLines, byte totalLines)
  {
    optionVisibleCount = visibleLines;
    optionLastLine = totalLines;
    optionCursor = 0;
    optionScroll = 0;
  }
  
  /**
   * Draws optionVisibleCount answers from optionScroll down, one lineHeight apart starting 3
   * pixels below the box top. The selected one is in cyan (65535).
   */
  private static void drawOptionLines(Graphics g, int[] rect, int textColor, int highlightColor)
  {
    int x = rect[1];
    int y = rect[2] + 3;
    int w = rect[3];
    int lineHeight = FontConfig.lineHeight;
    for (int i = optionScroll; i < optionVisibleCount + optionScroll; i++)
    {
      if (optionCursor == i) {
        Draw.drawTextInBox(g, optionLines[i], x, y + lineHeight * (i - optionScroll), w, FontConfig.lineHeight, 65535, 0);
      } else {
        Draw.drawTextInBox(g, optionLines[i], x, y + lineHeight * (i - optionScroll), w, FontConfig.lineHeight, textColor, 0);
      }
    }
  }

  /**
   * Updates every active actor in list order; unlike updateActorLogic it neither activates,
   * animates nor moves the camera.
   */
  public static void updateActors()
  {
    // The next index is saved first because update() can deactivate the actor.
    for (int i = activeHead; i >= 0; i = iterCursor)
    {
      iterCursor = actorNext[i];
      actors[i].update();
    }
  }
  
  // 逐字绘制对话文本，最多两行，并处理文本中的控制标记
  private static void drawDialogText(Graphics g, int shadowColor, int borderColor, int[] rect, int currentColor)
  {
    // Text starts 4 pixels inside the box.
    int x = rect[1] + 4;
    int y = rect[2] + 4;
    int line = 0;
    g.setColor(dialogTextColor);
    g.setFont(FontConfig.mainFont);
    // For each character, the first sign whose index matches applies: kind 2 loads colour and font
    // from text style row arg, kind 3 goes back to style 0, kind 0 forces a line break, kind 1
    // sets the speaker animation to arg - 1.
    for (int i = dialogStartChar; i < dialogEndChar; i++)
    {
      boolean newline = false;
      for (int jj = 0; jj < dialogSigns.length / 3; jj++)
      {
        if (i != dialogSigns[(jj * 3)]) {
          continue;
        }
        switch (dialogSigns[(jj * 3 + 1)])
        {
        case 2: 
          short selectnum = dialogSigns[(jj * 3 + 2)];
          g.setColor(dialogColor(selectnum));
          g.setFont(dialogFont(selectnum));
          break;
        case 3: 
          g.setColor(dialogColor(0));
          g.setFont(dialogFont(0));
          break;
        case 0: 
          newline = true;
          break;
        case 1: 
          if (dialogSpeaker != null) {
            dialogSpeaker.changeAnimation(dialogSigns[(jj * 3 + 2)] - 1);
          }
          break;
        default: 
          System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[(jj + 1)]);
        }
        break;
      }
      char c = dialogText.charAt(i);
      // Breaks the line on a sign or when the next character would pass the box's right edge.
      if ((newline) || (x + g.getFont().charWidth(c) > rect[1] + rect[3]))
      {
        line++;
        x = rect[1] + 4;
        y += FontConfig.lineHeight;
        // Setting dialogEndChar to the current index also ends the for loop, whose bound is that
        // field, so the next page starts at this character.
        if (line >= 2) {
          dialogEndChar = i;
          continue;
        }
      }
      // With currentColor not negative, the character is first drawn at four one-pixel offsets in
      // that colour as an outline, then in the style colour on top.
      dialogSavedColor = g.getColor();
      if (currentColor >= 0)
      {
        g.setColor(currentColor);
        g.drawChar(c, x + 1, y, 20);
        g.drawChar(c, x - 1, y, 20);
        g.drawChar(c, x, y + 1, 20);
        g.drawChar(c, x, y - 1, 20);
      }
      g.setColor(dialogSavedColor);
      g.drawChar(c, x, y, 20);
      x += g.getFont().charWidth(c);
      // Reaching the last character marks the whole text as shown, which lets confirm close the
      // dialogue.
      if (i == dialogText.length() - 1) {
        dialogEndChar = dialogText.length();
      }
    }
    // Kept so that the next page continues in the same colour.
    dialogSavedColor = g.getColor();
  }
  
  /**
   * Style table row: entry 0 is a colour index and entry 1 a font index. Colour index 0 means
   * white, and an unknown font index falls back to FontConfig.mainFont.
   */
  private static Font dialogFont(int x)
  {
    switch (EntityTypes.textStyles[x][1])
    {
    case 2: 
      return FontConfig.largeFont;
    case 1: 
      return FontConfig.boldFont;
    case 0: 
      return FontConfig.mainFont;
    }
    return FontConfig.mainFont;
  }
  
  /**
   * Style row entry 0 picks the colour: 0 is white, and any other value indexes
   * FontConfig.textColors.
   */
  private static int dialogColor(int x)
  {
    switch (EntityTypes.textStyles[x][0])
    {
    case 0: 
      return 16777215; 
    }
    return FontConfig.textColors[EntityTypes.textStyles[x][0]];

  }
  
  /**
   * Font 0 is 20 pixels; other fonts read FontConfig.fontHeights.
   */
  public static int getLineHeight(int font)
  {
    switch (font)
    {
    case 0: 
      return 20;
    }
    return FontConfig.fontHeights[font];
  }
  
  /**
   * Returns true when the sprite's hasFlag(4) test holds after stepping and drawing it. A null sprite
   * gives false.
   */
  public static boolean playAnim(Graphics g, AnimSprite sp)
  {
    if (sp == null) {
      return false;
    }
    sp.advance();
    sp.drawInView(g, null);
    if (sp.hasFlag(4)) {
      return true;
    }
    return false;
  }
  
  /**
   * Sets AnimationLoader.imageSets even when sp is null, then draws the frame before stepping it,
   * the reverse of playAnim.
   */
  public static void drawAnim(Graphics g, AnimSprite sp)
  {
    AnimationLoader.imageSets = EntityTypes.imageSets;
    if (sp == null) {
      return;
    }
    sp.draw(g);
    sp.advance();
  }

  /**
   * Called for each repaint from the run loop. The case for screenId reads input and may change
   * screens; after a change the old case draws nothing, and some cases return early to skip
   * nothing else.
   */
  public void paint(Graphics g)
  {
    if (!running) {
      return;
    }
    // After hideNotify only the pause image is drawn. Mask 8192 resumes, and starts the vibrator
    // again when sound is on.
    if (hiddenPause)
    {
      if (pauseImage == null)
      {
    	pauseImage = Draw.loadImage("pause");
      }
      if (Input.isPressed(8192))
      {
        hiddenPause = false;
        if (SoundControl.soundOn) {
          Vibrator.start(0);
        }
      }
      if (hiddenPause)
      {
        fillScreen(g, 0);
        g.drawImage(pauseImage, 120, 160, 3);
        int savehCol = g.getColor();
        g.setColor(304360);
        g.drawString("返回", 240, 320, 40);
        g.setColor(savehCol);
      }
      return;
    }
    // Kept in a static because setScreen(18) reads the font from it.
    screenGraphics = g;
    directGraphics = DirectUtils.getDirectGraphics(g);
    // Windows are stepped once per frame before any screen draws them.
    WindowManager.windowCount = WindowManager.updateWindows();
    g.setFont(FontConfig.mainFont);
    switch (screenId)
    {
    //开场画面
    case 0: 
      // Logo frames change at 20, 40 and 60 frames, about one second each. A frame that is not
      // loaded passes to the next, and after the last comes the sound prompt.
      if ((++stateTimer < 20) && (logoFrame1 != null))
      {
        background = logoFrame1;
      }
      else if ((stateTimer < 40) && (logoFrame2 != null))
      {
        background = logoFrame2;
      }
      else if ((stateTimer < 60) && (logoFrame3 != null))
      {
        background = logoFrame3;
      }
      else
      {
        setScreen(22);
      }
      if (screenId == 0)
      {
        fillScreen(g, 16777215);
        if (background != null) {
          g.drawImage(background, 120, 160, 3);
        }
      }
      break;

    //闪屏菜单画面
    case 2: 
      // Steps the flame animation; it wraps after frame 6, before it is drawn.
      elapsedTime += 1;
      
      //按下上下获取菜单选项值
      moveMenuCursor(mainMenuItems.length);
      int menuChoose = menuIndex;
      // Input mask 20480 is the confirm used by every menu here.
      if (Input.isPressed(20480))
      {
        switch (menuChoose)
        {
        //开始游戏
        case 0:
        	  // The switch file is read before checkSimulator. When checkSimulator fails, the menu
        	  // stays as it is.
        	  loadSwitchFile();
        	  //检测模拟器
        	  if(checkSimulator()) {
        		  //已有存档时先提示删除存档
        		  if(EventLog.hasSave()) {
        			  soundPromptShown = true;
        			  break;
        		  }
        		  // New game: quests and variables are cleared, then scene 0 loads with
        		  // pendingAction 0.
        		  resetQuestState();
                  pendingAction = 0; 
                  startScene(0);
        	  }
          break;
          
        //继续游戏
        case 1: 
        	loadSwitchFile();
        	if(checkSimulator()) {
        		// Continue loads both records, then loads scene sceneId as a save (pendingAction
        		// 1); when the first load fails, screen 9999 shows the no-save message.
        		if (EventLog.load("CL_GAME_TL", 1))
                {
                  EventLog.load("CL_GAME_RL", 1);
                  pendingAction = 1;
                  startScene(sceneId);
                }
                else
                {
                  setScreen(9999);
                }
        	}
          break;
          
        case 2: 
          setScreen(21);
          break;
        case 3: 
          setScreen(9);
          break;
        case 4: 
          setScreen(10);
          break;
        case 5: 
          setScreen(8);
        }
      }
      if (screenId == 2)
      {
          fillScreen(g, 0);
             
          // The flame image is a strip of 7 frames; frame elapsedTime is cut out and drawn at x 33
          // and x 205, bottom-centred at y 308.
          int width = flameImage.getWidth()/7;
          int height = flameImage.getHeight();
          g.drawImage(background, 120, 160, 3);

          if(elapsedTime >6){ elapsedTime = 0;}
          g.drawRegion(flameImage, width * elapsedTime, 0, width,height, 0, 33, 308, 33);
          g.drawRegion(flameImage, width * elapsedTime, 0, width,height, 0, 205, 308, 33);
          
	      
          //输出菜单
          int menuHeight = menuTextImage.getHeight()/mainMenuItems.length;
	      // Normal label: from x 0, 18 pixels per character, so a 4-character label is 72 wide.
	      // Sliding label: from x 85, (4 - 2) * 18 + 60 = 96 wide.
	      if (menuSlideActive==0){ 
		      g.drawRegion(menuTextImage,  0,  menuHeight*menuIndex,
		    		  mainMenuItems[menuIndex].length()* 18	, 
		    		  menuHeight, 0,  120, menuRegionY, 33);	      
	      }else { 
		      g.drawRegion(menuTextImage,  85,  menuHeight*menuIndex,
		    		  (mainMenuItems[menuIndex].length()-2)*18	+60, 
		    		  menuHeight, 0,  120,menuRegionY, 33);
		      
		      // The slide ends on the next even flame frame, so it lasts one or two frames.
		      if ((elapsedTime ) % 2 == 0){ 
		    	  menuSlideActive = 0;
		    	  }
	     }	    	 
	      // Arrows sit 40 pixels either side of centre and move outwards by the flame frame
	      // number.
	      g.drawImage(leftArrowImage, 120 +40 +  elapsedTime, menuRegionY - 5, 36);	        
	      g.drawImage(rightArrowImage,  120 -40 -  elapsedTime, menuRegionY - 5, 40);
    	  WindowManager.drawWindows(g);	        
	        
    	  //判断是否有存档删除提示
          if (soundPromptShown) {setScreen(100);}
          return;
      }      
      break;
      
      
    case 22: 
      // Confirm turns sound on and back turns it off. Both go to the main menu, which starts on
      // New Game when there is no save.
      if (Input.isPressed(20480))
      {
        soundImage = null;
        SoundControl.soundOn = true;
        Vibrator.start(0);
        setScreen(2);
        if (!EventLog.hasSave()) {
          menuIndex = 0;
        }
      }
      else if (Input.isPressed(8192))
      {
        soundImage = null;
        SoundControl.soundOn = false;
        setScreen(2);
        if (!EventLog.hasSave()) {
          menuIndex = 0;
        }
      }
      if (screenId == 22)
      {
        fillScreen(g, 0);
        if (soundImage == null)
        {
          soundImage =  Draw.loadImage("needSound");
        }
        g.drawImage(soundImage, 120, 110, 3);
        g.setColor(16764672);
        g.drawString("是否开启声音？", 120, 185, 17);
        g.drawString("（建议关闭音乐,可", 120, 205, 17);
        g.drawString("以提高游戏速度）", 120, 225, 17);
        g.drawString("是", 0, 320, 36);
        g.drawString("否", 240, 320, 40);
      }
      break;
      
      
    case 21:
      // Answering sets sound from the cursor (0 on, 1 off) and returns. Back returns without a
      // change.
      moveMenuCursor(MenuText.soundItems.length);
      if (Input.isPressed(20480))
      {
        if (menuIndex == 0)
        {
          SoundControl.soundOn = true;
          Vibrator.start(0);
        }
        else
        {
          SoundControl.soundOn = false;
          Vibrator.stop();
        }
        setScreen(prevScreenId);
      }
      else if (Input.isPressed(8192))
      {
        setScreen(prevScreenId);
      }
      if (screenId == 21)
      {
        fillScreen(g, 0);
        int i = 0;
        while (i < MenuText.soundItems.length)
        {
          Draw.drawText(g, MenuText.soundItems[i], 120, 106 + (FontConfig.lineHeight + 5) * i, 17, 16764672, -1);
          i++;
        }
        // The selected row is drawn again in white over the gold list.
        Draw.drawText(g, MenuText.soundItems[menuIndex], 120, 106 + (FontConfig.lineHeight + 5) * menuIndex, 17, 16777215, 10441728);
        drawBottomBar(g, "确定", "取消", 16764672, -1);
      }
      break;
      
      
    //过场画面
    case 3:
    	loadProgress++;
        loadProgress = Math.min(100, loadProgress);
        // Both the 100-frame bar and stage 100 of the loader must be reached before play starts.
        if ((loadProgress >= 100) && (stage >= 100))
        {
        	loadProgress = 0;
            transitionActive = true;
            transitionOffset = (transitionPhase = transitionTimer = 0);
            switch (pendingAction)
            {
              // New game switches to the map screen before resetGame and the new-game setup.
              case 0: 
                setScreen(4);
                MainCanvas.resetGame();
                player.setupNewGame();
                break;
                
              // Loading a save rebuilds the pool, copies the loaded hero and its position, centres
              // the camera and restores saved actor states for sceneId.
              case 1: 
                MainCanvas.resetGame();
                player.loadFrom(EventLog.loadedHero);
                player.posX = EventLog.loadedHero.posX;
                player.posY = EventLog.loadedHero.posY;
                player.focusCamera();
                Camera.update(false);
                MainCanvas.restoreActorStates(sceneId);
                setScreen(4);
                break;
                
              // Scene switch: the player keeps the form in stats[37] and is placed at the pending
              // point and facing. Saved states are restored after a logic pass has activated
              // nearby actors.
              case 2: 
                MainCanvas.resetGame();
                player.setForm(player.stats[37], false);
                player.setPosition(pendingX, pendingY);
                player.setFacing(Actor.toFacing(pendingDir));
                player.startAction(0, -1, true);
                updateActorLogic();
                MainCanvas.restoreActorStates(sceneId);
                player.focusCamera();
                Camera.update(false);
                // pendingSaved picks the script screen 16 over the map screen.
                if (pendingSaved)
                {
                  setScreen(16);
                }
                else
                {
                  setScreen(4);
                }
            }
            // On every load, entries of Battle.variables whose Battle.resetRules value is 2 start over at 0.
            for (int i = 0; i < Battle.variables.length; i++) {
              if (Battle.resetRules[i] == 2) {
                Battle.variables[i] = 0;
              }
            }
            Input.clear();
            Camera.update(false);
        }
        if (screenId == 3) {
          fillScreen(g, 0);
          int labelY = 97 + FontConfig.lineHeight;
          g.setColor(8105471);
          g.drawString("游戏提示", 120, labelY, 33);
          int lineY = labelY + FontConfig.lineHeight + 10;
          Draw.drawLines(tipLines, 120, lineY, 16438810, -1, 33);
          // Bar width follows the percent: 50 percent of a 176-pixel bar is 88 pixels.
          int barWidth = loadProgress * loadBarWidth / 100;
          g.drawImage(loadingImage, 120, 305, 33);
          g.setColor(16711680);
          g.fillRect(loadBarX, loadBarY, barWidth, loadBarHeight);
          return;
        }
        break;
      
      //游戏主地图画面
    case 4: 
      // Read before tickScene, which can end the sequence and clear selectedSlot.
      boolean flag = selectedSlot >= 0;
      MainCanvas.tickScene();
      // Death frees everything, including shared images, and shows screen 23.
      if (Hero.died)
      {
        releaseResources(true);
        setScreen(23);
        Input.clear();
      }
      else if ((focusActor != null) && (focusActor.readParam(16399) == 0) && flag && (Input.isPressed(4096)))
      {
        // Mask 4096 during a skippable sequence (focus param 0) runs ticks until resetSelection
        // sets selectedSlot and stepIndex to -1.
        while ((selectedSlot >= 0) && (stepIndex >= 0)) {
          MainCanvas.tickScene();
        }
      }
      //系统菜单
      if (Input.isPressed(4096) && (player.stats[0] > 0))
      {
    	  setScreen(7);
      }
      else if (Input.isPressed(8192) && (player.stats[0] > 0))
      {
        // Mask 8192 opens the forge screen in state 0; mask 16 opens it on tab 0 in state 11.
        setScreen(20);
        ForgeScreen.setState(0);
        ForgeScreen.selectedIndex = 0;
        Input.clear();
      }
      else if (Input.isPressed(16) && (player.stats[0] > 0))
      {
        ForgeScreen.setTabIndex((byte)0);
        ForgeScreen.setState(11);
        setScreen(20);
        ForgeScreen.selectedIndex = 0;
        Input.clear();
      }
      //使用药品
      if ((Input.isPressed(1024)) && (player.stats[0] > 0) && 
        (!player.useItemById(4096)) && (!player.useItemById(4097)) && (!player.useItemById(4098)) && (!player.useItemById(4099)))
      {
        player.showMessage(0, "药品不足", (byte)1);
      }
      //使用酒
      if ((Input.isPressed(2048)) && (player.stats[0] > 0) && 
        (!player.useItemById(4100)) && (!player.useItemById(4101)) && (!player.useItemById(4102)) && (!player.useItemById(4103)))
      {
        player.showMessage(0, "酒喝完了", (byte)1);
      }
      if (screenId == 4)
      {
        drawHud(g);
        // Bottom HUD images are anchored bottom-centre, bottom-left and bottom-right.
        g.drawImage(tipImage, 120, 320, 33);
        g.drawImage(menuButtonImage, 0, 320, 36);
        g.drawImage(attrImage, 240, 320, 40);
      }
      break;
      
      
    //返回主菜单
    case 99: 
      // Confirm frees all resources before going to the main menu; back returns to the pause menu.
      if (Input.isPressed(20480))
      {
        releaseResources(true);
        setScreen(2);
      }
      else if (Input.isPressed(8192))
      {
        setScreen(7);
      }
      if (screenId == 99)
      {
        fillScreen(g, 0);


        Draw.drawText(g, "是否返回主菜单", 120, 160, 33, 240895, -1);
        drawScreenBars(g,20);


        g.drawString("确定", 0, 320, 36);
        g.drawString("返回", 240, 320, 40);
      }
      break;
      
      
    //游戏暂停菜单
    case 7: 
      moveMenuCursor(pauseMenuItems.length);
      if (Input.isPressed(20480))
      {
        switch (menuIndex)
        {
        case 0: 
          // Resume goes back to the map or script screen it came from. Coming back from help or
          // settings, prevScreenId is that screen, so resume falls back to the map screen.
          if ((prevScreenId == 4) || (prevScreenId == 16))
          {
             setScreen(prevScreenId);
          }
          else
          {
            setScreen(4);
          }
          break;
        case 1: 
          setScreen(9);
          break;
        case 2: 
          setScreen(21);
          break;
        case 3: 
          setScreen(99);
          break;
        }
      }
      else if (Input.isPressed(8192))
      {
        setScreen(4);
      }
      if (screenId == 7)
      {
        drawHud(g);
        int itemColor = 0;
        g.setClip(0, 0, 240, 320);
        // Rows are drawn only once the pause window is open; the row at menuIndex is highlighted.
        if (WindowManager.windowsOpen)
        {
          for (int i = 0; i < pauseMenuItems.length; i++)
          {
            if (menuIndex == i) {
              itemColor = 16711692;
            } else {
              itemColor = 16764672;
            }
            Draw.drawText(g, pauseMenuItems[i], 120, menuTop + 6 + (FontConfig.lineHeight + 5) * i, 17, itemColor, 9262607);
          }
          g.setColor(16764672);
          g.drawString("确定", 0, 320, 36);
          g.drawString("返回", 240, 320, 40);
        }
      }
      break;
      
      
    case 8: 
      // Confirm stops the run loop, which then destroys the MIDlet. Coming from the pause menu,
      // resources are freed first.
      if (Input.isPressed(20480))
      {
        if (prevScreenId == 7)
        {
          releaseResources(true);
        }
        running = false;
      }
      else if (Input.isPressed(8192))
      {
        setScreen(prevScreenId);
      }
      if (screenId == 8)
      {
        fillScreen(g, 0);


        Draw.drawText(g, "是否退出游戏?", 120, 160, 33, 240895, -1);
        drawScreenBars(g, 20);


        g.drawString("确定", 0, 320, 36);
        g.drawString("返回", 240, 320, 40);
      }
      break;
      
      
    //菜单游戏帮助
    case 9: 
      if (Input.isPressed(8192))
      {
        setScreen(prevScreenId);
      }
      // Input mask 8 turns to the next page and mask 4 to the previous one, stopping at the first
      // and last pages.
      if (Input.isPressed(8))
      {
        if (tipPage < tipPageCount - 1) {
          tipPage += 1;
        }
      }
      else if (Input.isPressed(4)) {
        if (tipPage > 0) {
          tipPage -= 1;
        }
      }
      if (screenId == 9)
      {
        fillScreen(g, 0);
        drawSaveList(g);
        drawBottomBar(g, "", FontConfig.softKeyLabels[1], 16764672, 0);
      }
      break;
      
      
    //关于
    case 10: 
      if (Input.isPressed(8192))
      {
        setScreen(prevScreenId);
      }
      if (Input.isPressed(8))
      {
        if (tipPage < tipPageCount - 1) {
          tipPage += 1;
        }
      }
      else if (Input.isPressed(4)) {
        if (tipPage > 0) {
          tipPage -= 1;
        }
      }
      if (screenId == 10)
      {
        fillScreen(g, 0);


        drawSaveList(g);                                                    
        drawBottomBar(g, "", FontConfig.softKeyLabels[1], 16764672, 0);
      }
      break;
    
      
    case 14: 
      // Each frame handles only the first sub-state that is set. All of them close on confirm mask
      // 16384.
      if (showQuestAccepted)
      {
        if (Input.isPressed(16384))
        {
          showQuestAccepted = false;
          WindowManager.removeWindow(WindowManager.noticeWindow);
          // After the accepted notice, the description and list windows open again.
          WindowManager.mainWindow = WindowManager.openWindow(menuBoxRect[1], menuBoxRect[2], menuBoxRect[3], menuBoxRect[4], 6, WindowManager.windowColor, 3);
          WindowManager.listWindow = WindowManager.openWindow(pauseBoxRect[1], pauseBoxRect[2], pauseBoxRect[3], pauseBoxRect[4], 6, WindowManager.windowColor, 3);
        }
      }
      else if (showQuestDone)
      {
        if (Input.isPressed(16384))
        {
          showQuestDone = false;
          showQuestRewards = true;
        }
      }
      else if (showQuestRewards)
      {
        if (Input.isPressed(16384))
        {
          showQuestRewards = false;
          WindowManager.removeWindow(WindowManager.noticeWindow);
          WindowManager.mainWindow = WindowManager.openWindow(menuBoxRect[1], menuBoxRect[2], menuBoxRect[3], menuBoxRect[4], 6, WindowManager.windowColor, 3);
          WindowManager.listWindow = WindowManager.openWindow(pauseBoxRect[1], pauseBoxRect[2], pauseBoxRect[3], pauseBoxRect[4], 6, WindowManager.windowColor, 3);
          // Rewards are paid when the reward notice closes, for the quest still under the cursor.
          Battle.payQuestReward(currentChapter.questIds[(questScroll + questCursor)]);
        }
      }
      else if (questAlreadyAccepted)
      {
        if (Input.isPressed(16384))
        {
          questAlreadyAccepted = false;
        }
      }
      else if (questAlreadyDone)
      {
        if (Input.isPressed(16384))
        {
          questAlreadyDone = false;
        }
      }
      else if (askingQuest)
      {
        // Masks 1 and 2 pick yes or no; confirming yes marks the quest accepted (status 1) and
        // swaps the windows for the notice window.
        if (Input.isPressed(1))
        {
          askChoice = 0;
        }
        if (Input.isPressed(2))
        {
          askChoice = 1;
        }
        if (Input.isPressed(16384)) {
          switch (askChoice)
          {
          case 0: 
            ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].status = 1;
            askingQuest = false;
            askChoice = 0;
            showQuestAccepted = true;
            WindowManager.removeWindow(WindowManager.mainWindow);
            WindowManager.removeWindow(WindowManager.listWindow);
            WindowManager.noticeWindow = WindowManager.openWindow(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, WindowManager.windowColor, 3);
            break;
          case 1: 
            askingQuest = false;
            askChoice = 0;
          }
        }
      }
      else
      {
        // Up moves the cursor and scrolls once it is at the top row. Down moves within three rows
        // and then scrolls, up to questCount: with 5 quests, scroll 1 and cursor 2 reaches index 4
        // after one more down and then stops.
        if (Input.isPressed(1))
        {
          questAlreadyDone = false;
          questAlreadyAccepted = false;
          if (questCursor == 0)
          {
            if (questScroll != 0) {
              questScroll -= 1;
            }
          }
          else {
            questCursor -= 1;
          }
        }
        else if (Input.isPressed(2))
        {
          questAlreadyDone = false;
          questAlreadyAccepted = false;
          if (questScroll + questCursor + 1 < currentChapter.questCount) {
            if (questCursor < 2) {
              questCursor += 1;
            } else {
              questScroll += 1;
            }
          }
        }
        if (Input.isPressed(16384))
        {
          // Status 0 asks to accept. Status 99 becomes 100 and shows the done notice, followed by
          // rewards. Status 100 says the quest is already done, and any other status says it is
          // already accepted.
          if (ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].status == 0)
          {
            askingQuest = true;
          }
          else if (ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].status == 99)
          {
            ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].status = 100;
            showQuestDone = true;
            WindowManager.removeWindow(WindowManager.mainWindow);
            WindowManager.removeWindow(WindowManager.listWindow);
            WindowManager.noticeWindow = WindowManager.openWindow(questBoxRect[1], questBoxRect[2], questBoxRect[3], questBoxRect[4], 6, WindowManager.windowColor, 3);
          }
          else if (ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].status == 100)
          {
            questAlreadyDone = true;
          }
          else
          {
            questAlreadyAccepted = true;
          }
        }
        // Back returns to the script runner.
        if (Input.isPressed(8192)) {
          setScreen(16);
        }
      }
      if (screenId == 14)
      {
        drawHud(g);
        if (WindowManager.windowsOpen)
        {
          // Notices are drawn in the small notice box; return skips the list and description.
          if (showQuestAccepted)
          {
            g.setColor(16711680);
            drawQuestText(g, ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].acceptText, questBoxRect, 16776960, 16776960, false);
            return;
          }
          if (showQuestDone)
          {
            g.setColor(16711680);
            drawQuestText(g, ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]].doneText, questBoxRect, 16776960, 16776960, false);
            return;
          }
          if (showQuestRewards)
          {
            g.setColor(16711680);
            drawQuestText(g, "获得奖励：" + describeReward(currentChapter.questIds[(questScroll + questCursor)]), questBoxRect, 16776960, 16776960, false);
            return;
          }
          // The quest list always shows; the messages below replace only the description.
          drawScreenBarsQuest(g, pauseBoxRect, 16777215, 65535);
          if (questAlreadyAccepted)
          {
            g.setColor(65535);
            g.drawString("你已经接受了这个任务！", menuBoxRect[1], menuBoxRect[2], 0);
            return;
          }
          if (questAlreadyDone)
          {
            g.setColor(65535);
            g.drawString("你已经完成了这个任务！", menuBoxRect[1], menuBoxRect[2], 0);
            return;
          }
          if (askingQuest)
          {
            g.setColor(65535);
            g.drawString(acceptQuestText, menuBoxRect[1], menuBoxRect[2], 0);
            switch (askChoice)
            {
            case 0: 
              g.setColor(16777215);
              g.drawString("是", menuBoxRect[1], menuBoxRect[2] + 20, 0);
              g.setColor(65535);
              g.drawString("否", menuBoxRect[1], menuBoxRect[2] + 40, 0);
              break;
            case 1: 
              g.setColor(65535);
              g.drawString("是", menuBoxRect[1], menuBoxRect[2] + 20, 0);
              g.setColor(16777215);
              g.drawString("否", menuBoxRect[1], menuBoxRect[2] + 40, 0);
            }
            return;
          }
          ItemRegistry showQuest = ItemRegistry.quests[currentChapter.questIds[(questScroll + questCursor)]];
          String description = showQuest.description;
          
          String questCondition = "";
          switch (showQuest.status)
          {
          case 0: 
            questCondition = "未接受";
            break;
          case 1: 
            questCondition = "未完成";
            break;
          case 99: 
            questCondition = "已完成,未提交";
            break;
          case 100: 
            questCondition = "已完成";
          }
          // '|' is the line break understood by drawWrappedText.
          String desc = description + "|" + "任务状态：" + questCondition;
          String reward = "|任务奖励：|" + describeReward(currentChapter.questIds[(questScroll + questCursor)]);
          desc = desc + reward;
          g.setColor(65535);
          // The description scrolls up 2 pixels per frame. Once the offset passes the text height
          // less the box top, it starts again at the box height.
          int questHeight = drawWrappedText(g, desc, questTextY -= 2, menuBoxRect, 20);
          if (-questTextY > questHeight - menuBoxRect[2]) {
            questTextY = menuBoxRect[4];
          }
        }
      }
      break;
      
    case 15: 
      // Actors keep moving during dialogue, but no activation, camera follow or animation step
      // runs.
      MainCanvas.updateActors();
      if (WindowManager.windowsOpen)
      {
        switch (dialogMode)
        {
        case 2: 
          // Mode 2 advances by itself: after 19 frames without confirm, the confirm bit 0x4000
          // (16384) is injected into Input.held, and the test below then fires.
          if (Input.isPressed(16384))
          {
            dialogSkipCounter = 0;
          }
          else
          {
            dialogSkipCounter += 1;
            if (dialogSkipCounter > 18)
            {
              dialogSkipCounter = 0;
              Input.held |= 0x4000;
            }
          }
        }
        // Confirm closes the dialogue when all text has been shown; otherwise the next page starts
        // where the last one stopped, in the colour it ended with.
        if (Input.isPressed(16384))
        {
          if (dialogEndChar == dialogText.length())
          {
            WindowManager.closeWindow(WindowManager.mainWindow);
            setScreen(16);
          }
          else
          {
            dialogStartChar = dialogEndChar;
            dialogEndChar = dialogText.length();
            dialogTextColor = dialogSavedColor;
          }
          Input.clear();
        }
      }
      if (screenId == 15)
      {
        drawHud(g);
        switch (dialogMode)
        {
        // The animation is drawn under the text; with dialogWidthFlag set it is turned by
        // setDir(-1) first.
        case 3: 
        case 0: 
          if (dialogWidthFlag == 0)
          {
            if (WindowManager.windowsOpen)
            {
              if (dialogAnim != null) {
                drawAnim(g, dialogAnim);
              }
              drawDialogText(g, 2, -1, dialogRect, 10441728);
            }
          }
          else if (WindowManager.windowsOpen)
          {
            if (dialogAnim != null)
            {
              dialogAnim.setDir(-1);
              drawAnim(g, dialogAnim);
            }
            drawDialogText(g, 2, -1, dialogRect, 10441728);
          }
          break;
        // Mode 1 outlines the text in white, while modes 0 and 3 use the gold outline.
        case 1: 
          if (WindowManager.windowsOpen) {
            drawDialogText(g, 2, -1, dialogRect, 16777215);
          }
          break;
        case 2: 
        }
      }
      break;
      
      
    case 16: 
      // The script may change screens itself, so the HUD is drawn only if it did not.
      Battle.runScript();
      if (screenId == 16)
      {
        drawHud(g);
      }
      break;
      
      
    case 17: 
      // Each frame moves one step along the pan and looks at the new point; the script screen
      // takes over when no steps are left.
      if (moveSteps == 0)
      {
        setScreen(16);
      }
      else
      {
        moveSteps -= 1;
        moveX += moveStepX;
        moveY += moveStepY;
        Camera.lookAt(moveX >> 8, moveY >> 8);
        MainCanvas.tickScene();
      }
      if (screenId == 17)
      {
        drawHud(g);
      }
      break;
    
      
    //脚本选项对话
    case 18: 
      MainCanvas.updateActors();
      if (WindowManager.windowsOpen)
      {
        // Up past the first answer wraps to the last and scrolls to show it: 5 answers with 3
        // visible give cursor 4 and scroll 2.
        if (Input.isPressed(1))
        {
          optionCursor -= 1;
          if ((optionCursor < optionScroll) && 
            (optionScroll > 0)) {
            optionScroll -= 1;
          }
          if (optionCursor == -1)
          {
            optionCursor = optionLines.length - 1;
            optionScroll = (byte)(optionLastLine - optionVisibleCount);
          }
          Input.clear();
        }
        else if (Input.isPressed(2))
        {
          // Down scrolls once the cursor passes the visible rows and answers remain below: cursor
          // 3 of 5 gives scroll 1. Passing the last answer wraps to the top.
          optionCursor += 1;
          if ((optionCursor >= optionVisibleCount) && (optionCursor <= optionLastLine) && 
            (optionScroll + optionVisibleCount < optionLastLine)) {
            optionScroll += 1;
          }
          if (optionCursor == optionLines.length)
          {
            optionCursor = 0;
            optionScroll = 0;
          }
          Input.clear();
        }
        // Mask 8 pages through a long question, going back to the start after the last page.
        if (Input.isPressed(8)) {
          if (dialogEndChar == optionText.length())
          {
            dialogStartChar = 0;
            dialogEndChar = optionText.length();
          }
          else
          {
            dialogStartChar = dialogEndChar;
            dialogEndChar = optionText.length();
          }
          Input.clear();
        }
        // The chosen index is stored per choice id in EntityTypes.chosenAnswers for the script.
        if ((Input.isPressed(16384)) && (optionCursor != -1))
        {
          EntityTypes.chosenAnswers[choiceId] = optionCursor;
          setScreen(16);
          Input.clear();
        }
      }
      if (screenId == 18)
      {
        drawHud(g);
        if (WindowManager.windowsOpen)
        {
          // The question is drawn like drawDialogText but with up to 4 lines, no inset and a cyan
          // outline every time; kind 1 signs are ignored.
          String str = optionText;
          short[] signs = optionSigns;
          int[] rect = dialogRect;
          int rectC = 65535;
          
          int maxLines = 4;
          
          int x = rect[1];
          int y = rect[2] + 3;
          int lineCount = 0;
          g.setColor(dialogTextColor);
          g.setFont(FontConfig.mainFont);
          for (int i = dialogStartChar; i < dialogEndChar; i++)
          {
            boolean newline = false;
            for (int jj = 0; jj < signs.length / 3; jj++)
            {
              if (i != signs[(jj * 3)]) {
                continue;
              }
              switch (signs[(jj * 3 + 1)])
              {
              case 2: 
                short selectnum = signs[(jj * 3 + 2)];
                g.setColor(dialogColor(selectnum));
                g.setFont(dialogFont(selectnum));
                break;
              case 3: 
                g.setColor(dialogColor(0));
                g.setFont(dialogFont(0));
                break;
              case 0: 
                newline = true;
                break;
              case 1: 
                break;
              default: 
                System.out.println("matchDialogSign():no match the dialog text sign = " + signs[(jj + 1)]);
              }
              break;
            }
            char c = str.charAt(i);
            if ((newline) || (x + g.getFont().charWidth(c) > rect[1] + rect[3]))
            {
              lineCount++;
              x = rect[1];
              y += FontConfig.lineHeight;
              // As in drawDialogText, lowering dialogEndChar ends the loop and marks where the
              // next page starts.
              if (lineCount >= maxLines) {
                dialogEndChar = i;
                continue;
              }
            }
            dialogSavedColor = g.getColor();
            g.setColor(rectC);
            g.drawChar(c, x + 1, y, 20);
            g.drawChar(c, x - 1, y, 20);
            g.drawChar(c, x, y + 1, 20);
            g.drawChar(c, x, y - 1, 20);
            g.setColor(dialogSavedColor);
            g.drawChar(c, x, y, 20);
            x += g.getFont().charWidth(c);
            if (i == str.length() - 1) {
              dialogEndChar = str.length();
            }
          }
          // Answers are drawn in their own window below the question.
          drawOptionLines(g, optionRect, 16777215, 0);
        }
      }
      break;
      
      
    case 19: 
      // Step sequence screen: logic and the sequence run each frame, and advanceMapStep returns to
      // prevScreenId when it ends.
      MainCanvas.updateActorLogic();
      MainCanvas.advanceMapStep();
      currentMap.followCamera(Camera.originX, Camera.originY, firstFrame);
      firstFrame = false;
      if (screenId == 19)
      {
        drawHud(g);
      }
      break;
      
    case 20: 
      // The forge screen reads its own input and draws everything itself.
      ForgeScreen.updateInput();
      if (screenId == 20)
      {
        ForgeScreen.paint(g);
        return;
      }
      break;
      
    case 23: 
      // Confirm goes back to the main menu; death has already freed resources.
      if (Input.isPressed(20480))
      {
        setScreen(2);
      }
      if (screenId == 23)
      {
        fillScreen(g, 0);
        Draw.drawText(g, "你已经死亡。", 120, 160, 33, 16764672, 9262607);
        g.drawString("确定", 0, 320, 36);
      }
      break;
      
    case 24: 
      if (screenId == 24)
      {
        // The popup draws the HUD behind it only when opened from play, script, choice, pause or
        // forge. It reads no input here.
        if ((prevScreenId == 4) || (prevScreenId == 16) || (prevScreenId == 18) || (prevScreenId == 7) || (prevScreenId == 20))
        {
          drawHud(g);
        }
      }
      break;
      
      
    case 100: 
      // Confirm deletes both record stores, ignoring store errors such as a missing store, writes
      // a fresh record and starts a new game at scene 0.
      if (Input.isPressed(20480))
      {
        try
        {
          RecordStore.deleteRecordStore("CL_GAME_TL");
          RecordStore.deleteRecordStore("CL_GAME_RL");
        }
        catch (RecordStoreException e) {}
        EventLog.save("CL_GAME_RL", 1);
        resetQuestState();
        pendingAction = 0;
        startScene(0);
        // Overwrites the scene id that startScene stored, so stage 1 uses the new scene id 0.
        lastSceneId = sceneId;
        
        soundPromptShown = false;
      }
      else if (Input.isPressed(8192))
      {
        soundPromptShown = false;
        setScreen(2);
      }
      if (screenId == 100)
      {
        fillScreen(g, 0);
        Draw.drawText(g, deleteSaveMessage, 120, 160, 33, 240895, -1);
        drawScreenBars(g, 20);


        g.drawString("确定", 0, 320, 36);
        g.drawString("返回", 240, 320, 40);
      }
      break;
      
      
    case 9999: 
      // Any key returns to the screen that tried to load.
      if (Input.anyKeyPressed()) {
        setScreen(prevScreenId);
      }
      if (screenId == 9999)
      {
        fillScreen(g, 0);
        Draw.drawText(g, "没有存档", 120, 160, 33, 240895, -1);
        drawScreenBars(g, 20);


        g.drawString("按任意键返回", 0, 320, 36);
      }
      break;
    // Unknown screen ids draw nothing.
    default:
      return;
    }
  }
  
  public void keyPressed(int keyCode)
  {
    // Sets the key's bit in Input.held; pointerPressed also calls this with small codes to fake
    // key presses.
    Input.setHeld(Input.held |= Input.toBit(keyCode));
  }
  
  public void keyReleased(int keyCode)
  {
    // XOR with all ones inverts the bit, so the AND clears only this key's bit.
    Input.setHeld(Input.held &= (Input.toBit(keyCode) ^ 0xFFFFFFFF));
  }
  
  /**
   * Frame loop with a 50 ms budget: the deadline is set before painting, and the thread yields
   * until it passes. A frame that runs long starts the next one at once, with no catch-up.
   */
  public void run()
  {
    long targetFrameTime = 0L;
    while (running)
    {
      targetFrameTime = System.currentTimeMillis() + 50L;
      Input.nextFrame();
      repaint();
      serviceRepaints();
      while (targetFrameTime > System.currentTimeMillis()) {
        Thread.yield();
      }
    }
    if (!running) {
      CMIDlet.instance.destroyApp(true);
    }
  }
  
  /**
   * Fills the whole 240 by 320 screen and leaves the clip at full screen.
   */
  public static void fillScreen(Graphics g, int color)
  {
    g.setColor(color);
    g.setClip(0, 0, 240, 320);
    g.fillRect(0, 0, 240, 320);
  }
  
  /**
   * True when any bit of flag is set in EntityTypes.gameFlags.
   */
  public static boolean hasFlag(byte flag)
  {
    if ((EntityTypes.gameFlags & flag) != 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Frees scene data: actor records and tables, the map bank fields and, when releaseShared is
   * set, tile sets, animations and image sets. actorSlots and actorMasks become null, so they must
   * be built again before resetGame or updateActorLogic runs.
   */
  public static void releaseResources(boolean releaseShared)
  {
    EntityTypes.actorRecords = null;
    EntityTypes.recordStarts = null;
    actorSlots = null;
    actorMasks = null;
    
    
    if (currentMap != null)
    {
      // The Level.map bank is emptied in place; the object itself stays.
      ResourceBank bank = Level.map;
      bank.columns = 0;
      bank.rows = 0;
      bank.tiles = null;
      bank.g = null;
      bank.h = null;
      bank.l = null;
      bank.m = null;
      bank.n = null;
      bank.tileSize = 0;
      bank.p = null;
      bank.q = null;
      bank.r = null;
      bank.o = 0;
      if (releaseShared)
      {
        for (int i = 0; i < ResourceBank.tileSets.length; i++) {
          if (ResourceBank.tileSets[i] != null)
          {
            ResourceBank.tileSets[i].release();
            ResourceBank.tileSets[i] = null;
          }
        }
      }
      System.gc();
    }
    if (releaseShared)
    {
      for (int i = 0; i < EntityTypes.animationCount; i++) {
        if (EntityTypes.animations[i] != null)
        {
          EntityTypes.animations[i].release();
          EntityTypes.animations[i] = null;
          System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
        }
      }
      for (int i = 0; i < EntityTypes.imageSets.length; i++) {
        if (EntityTypes.imageSets[i] != null)
        {
          EntityTypes.imageSets[i].release();
          EntityTypes.imageSets[i] = null;
        }
      }
      ResourceBank.j = null;
    }
    // Selection state goes back to none, so no step sequence survives a reload.
    EntityTypes.groupSteps = null;
    EntityTypes.groupSizes = null;
    EntityTypes.groupMembers = null;
    EntityTypes.w = null;
    selectedSlot = -1;
    stepIndex = -1;
    lastSlot = -1;
    Battle.scriptCode = null;
    Battle.scriptStarts = null;
    Battle.dialogTexts = null;
    if (ForgeScreen.cursor != null)
    {
      ForgeScreen.cursor.release();
      ForgeScreen.cursor = null;
    }
    System.gc();
  }
  
  /**
   * Stores the class for the next activateActor call with a negative id. A negative actorId stores
   * -1.
   */
  public static void setActorClass(int actorId)
  {
    pendingClassId = actorId < 0 ? -1 : EntityTypes.classIds[EntityTypes.actorRecords[(0 + EntityTypes.recordStarts[actorId])]];
  }

  /**
   * Takes the head of the free list as the shell. An actor whose record has flag 0x2 keeps the
   * object already in the shell unless permanent is set. The class id picks a MonsterActor, a
   * Player or a plain Actor. If the shell's setupShell() setup succeeds, the shell moves from the free list
   * to the head of the active list and actorSlots records it. If setup fails, it stays free and
   * null is returned.
   */
  public static Actor activateActor(int actorId, boolean permanent)
  {
	  // Both checks run before any change: a free shell must exist, and the actor id must not
	  // already be active.
	  ActorPool.check(freeHead >= 0, "No available actor shells!");
	  ActorPool.check((actorId < 0) || (actorSlots[actorId] < 0), "actor #" + actorId + " has been already activated.");

      short shell = (short)freeHead;
      // Breaking out of this labelled block skips creating a new object, so the shell's existing
      // one gets setupShell.
      createShell:
      if ((actorId >= 0) || (permanent))
      {
        int classId;
        if (actorId >= 0)
        {
          // 标志位 0x2 的对象在非强制激活时沿用原有外壳
          if (((EntityTypes.actorRecords[(2 + EntityTypes.recordStarts[actorId])] & 0x2) != 0) && (!permanent))
          {
            break createShell;
          }
          classId = EntityTypes.classIds[EntityTypes.actorRecords[(0 + EntityTypes.recordStarts[actorId])]];
        }
        else
        {
          classId = pendingClassId;
        }
        // A missing class is logged, and the shell keeps whatever object it already holds.
        if (classId < 0)
        {
          ActorPool.log("ClassID 不存在 ");
        }
        else
        {
          switch (classId)
          {
          case 3: 
          case 7: 
          case 8: 
          case 9: 
          case 103: 
          case 104: 
          case 202: 
          case 203: 
          case 204:
          case 1000:
            actors[shell] = new MonsterActor();
            break;
              
          case 100:
          case 101: 
          case 102:
          case 105:
          case 110:
          case 4:
        	  actors[shell] = new Player();
        	  break;
        	  
          default: 
            // The shell holding player keeps its Hero object, so resetGame's player at index 0
            // survives reactivation.
            if (actors[shell] != player) {
              actors[shell] = new Actor();
            }
            break;
          }
          actors[shell].shellIndex = -1;
          // A class from setActorClass is used for one activation only.
          if (pendingClassId >= 0) {
            pendingClassId = -1;
          }
        }
      }
      if (shell < 0) {
        return null;
      }
      if (actors[shell].setupShell(shell, actorId, permanent))
      {
        if (actorId >= 0) {
          actorSlots[actorId] = shell;
        }
        // The shell leaves the head of the free list; the new free head gets no previous link.
        if ((freeHead = actorNext[shell]) >= 0) {
          actorPrev[freeHead] = -1;
        }
        // The shell is pushed onto the front of the active list, so it is updated first on the
        // next pass.
        actorNext[shell] = activeHead;
        if (activeHead >= 0) {
          actorPrev[activeHead] = shell;
        }
        activeHead = shell;
        ActorPool.incrementActive();
        return actors[shell];
      }
      return null;
  }
  
  /**
   * The argument is a shell index, not an actor id; the actor id is read back from the shell's
   * sceneActorId. On success the shell is unlinked from anywhere in the active list and pushed onto the
   * front of the free list. Its actorSlots entry becomes -1 and the active count drops by one.
   */
  public static Actor deactivateActor(int actorId)
  {
    int runtimeId;
    // The check passes for shells with no actor id, or whose id is mapped to a shell.
    ActorPool.check(((runtimeId = actors[actorId].sceneActorId) < 0) || (actorSlots[runtimeId] >= 0), "actor " + runtimeId + " has not been activated yet.");
    
    // When canDeactivate refuses, nothing changes and null is returned.
    if (actors[actorId].canDeactivate())
    {
      if (runtimeId >= 0) {
        actorSlots[runtimeId] = -1;
      }
      // Unlinks from the active list, moving activeHead if this shell was first.
      if (actorPrev[actorId] >= 0) {
        actorNext[actorPrev[actorId]] = actorNext[actorId];
      } else {
        activeHead = actorNext[actorId];
      }
      if (actorNext[actorId] >= 0) {
        actorPrev[actorNext[actorId]] = actorPrev[actorId];
      }
      actorPrev[actorId] = -1;
      // Pushes the shell onto the front of the free list, so activateActor reuses it next.
      actorNext[actorId] = freeHead;
      if (freeHead >= 0) {
        actorPrev[freeHead] = actorId;
      }
      freeHead = actorId;
      ActorPool.activeCount--;
      if (ActorPool.logging)
      {
          ActorPool.log(" -- _active_actors_count " + ActorPool.activeCount);
      }
      return actors[actorId];
    }
    return null;
  }
  
  /**
   * Returns the actor for an id, activating it permanently and running onActivated first if it is
   * inactive.
   */
  public static Actor getActor(int actorId)
  {
    if (actorSlots[actorId] < 0)
    {
      activateActor(actorId, true).onActivated();
    }
    return actors[actorSlots[actorId]];
  }
  
  public static void drawActors(Graphics g)
  {
    currentMap.draw(g, Camera.originX, Camera.originY);
    WindowManager.drawUnderActors(g);
    // 按图层值插入排序，组成绘制链表
    int drawHead = -1;
    // Insertion sort into drawNext keyed on layer, ascending, so lower layers are drawn first and
    // later ones cover them. The scan stops at the first entry with an equal or higher layer.
    // Among equal layers, the actor reached later in the active list is therefore drawn first. A
    // negative layer or a failed hasState test leaves the actor out.
    for (int i = activeHead; i >= 0; i = actorNext[i])
    {
      int layer;
      if (((layer = actors[i].layer) >= 0) && (actors[i].hasState(-2147483640)))
      {
        int j = drawHead; 
        int prev = -1;
        for (; (j >= 0) && 
          (actors[j].layer < layer); j = drawNext[j]) {
          prev = j;
        }
        if (prev < 0) {
          drawHead = i;
        } else {
          drawNext[prev] = i;
        }
        drawNext[i] = j;
      }
    }
    iterCursor = drawHead;
    while (iterCursor >= 0)
    {
      actors[iterCursor].draw(g);
      iterCursor = drawNext[iterCursor];
    }
    
    // Stats bars, level, scene name and gold are drawn over the actors only once the HUD frame
    // image is loaded.
    Actor hero = player;
    if (uiImages[3] != null)
    {
      int barX = 45;
      g.setColor(14092320);
      // Bars scale to 80 pixels: 150 of 300 life gives 150 * 80 / 300 = 40. stats[1], stats[3] and stats[11]
      // must not be zero. Only the last bar is capped at 80.
      g.fillRect(barX, 3, hero.stats[0] * 80 / hero.stats[1], 7);
      g.setColor(16406121);
      g.fillRect(barX, 10, hero.stats[0] * 80 / hero.stats[1], 5);
      g.setColor(7255807);
      // The mana bar scales to 72 pixels from x 46, using stats[2] over stats[3].
      g.fillRect(barX + 1, 16, 72 * hero.stats[2] / hero.stats[3], 6);
      g.setColor(65280);
      g.fillRect(barX + 1, 16 + 13, Math.min(80, 80 * hero.stats[35] / hero.stats[11]), 6);
      g.drawImage(uiImages[3], 0, 0, 20);
      // Level text in small digits and gold in gold digits; the scene name goes top-right at x
      // 238.
      Draw.drawNumber(g, smallNumImage, player.levelText, barX + 33, 23 + 21, 36, 16);
      Draw.drawText(g, placeNames[sceneId].trim(), 238, 2, 24, 15921541, 11163418);
      g.drawImage(goldImage, 5, 50, 20);
      Draw.drawNumber(g, goldNumImage, player.money + "", 27, 53, 20, 10);
    }
    // Banner: the name is clipped to a band under y 106 and rises into view one pixel per frame.
    // It holds 17 frames, then slides out 3 pixels per frame. With a 16-pixel font the band is 19
    // pixels: 19 frames in, 17 held, 7 out.
    if (transitionActive)
    {
      g.setColor(16777215);
      Font oldFont = g.getFont();
      g.setFont(FontConfig.boldLargeFont);
      g.setClip(0, 106, 240, oldFont.getHeight() + 3);
      if (transitionPhase == 0)
      {
        transitionOffset += 1;
        if (transitionOffset >= oldFont.getHeight() + 3) {
          transitionPhase = 1;
        }
      }
      else if (transitionPhase == 1)
      {
        if (transitionTimer++ > 15)
        {
          transitionPhase = 2;
          transitionTimer = 0;
        }
      }
      else if (transitionPhase == 2)
      {
        transitionOffset += 3;
        if (transitionOffset > 2 * (oldFont.getHeight() + 3)) {
          transitionActive = false;
        }
      }
      Draw.drawText(g, placeNames[sceneId], 120, 106 + oldFont.getHeight() + 3 - transitionOffset, 17, 16764672, 9262607);
      g.setFont(oldFont);
    }
  }
  
  /**
   * One play tick: activation and updates, then either a sequence step or a camera update, then
   * the map follows the camera.
   */
  private static void tickScene()
  {
    MainCanvas.updateActorLogic();
    if (selectedSlot >= 0) {
      advanceMapStep();
    } else {
      // The camera does not follow during a pan (screen 17) or while Battle.walkMode is positive.
      Camera.update((screenId != 17) && (Battle.walkMode <= 0));
    }
    currentMap.followCamera(Camera.originX, Camera.originY, firstFrame);
    firstFrame = false;
  }
  
  /**
   * Runs in two passes. The first goes through actor ids from last to first and activates or
   * deactivates each by its flags and the camera. The second updates each active shell in the mode
   * that applies to it.
   */
  private static void updateActorLogic()
  {
    long viewMask = buildVisibleMask(Camera.view);
    for (int i = EntityTypes.actorCount - 1; i >= 0; i--)
    {
      short actorFlags;
      
      // Flag 0x4 keeps an actor active wherever it is. Otherwise both the coarse cell mask and the
      // exact box must overlap the view.
      boolean inBattleReach = ((actorFlags = EntityTypes.actorRecords[(2 + EntityTypes.recordStarts[i])]) & 0x4) == 4;
      boolean inCameraReach = (actorMasks[i] & viewMask) != 0L;
      boolean inCameraRect = Draw.intersects(Camera.view, readActorBox(i, Actor.scratchBox));
      

      boolean shouldActive = inBattleReach || (inCameraReach && inCameraRect);
      short nowActorSlot = actorSlots[i];
      if (shouldActive)
      {
        Actor actor;
        // activateActor can return null when setup fails; onActivated then is not called.
        if ((nowActorSlot < 0) && 
          ((actor = activateActor(i, false)) != null)) {
          actor.onActivated();
        }
      }
      else
      {
        Actor actor;
        if ((nowActorSlot >= 0) && 
          ((actor = deactivateActor(nowActorSlot)) != null)) {
          actor.onDeactivated();
        }
        // For an inactive actor with flags 0x40 and 0x2, bit 0x2 is cleared in its record;
        // 0xFFFFFFFD clears only that bit.
        if ((actorFlags & 0x42) == 66) {
          Actor.writeRecord(i, (short)2, actorFlags & 0xFFFFFFFD);
        }
      }
    }
    boolean rtv = (stepIndex >= 0) && (selectedSlot >= 0);
    for (int i = activeHead; i >= 0; i = iterCursor)
    {
      iterCursor = actorNext[i];
      Actor actor = actors[i];
      // Sequence members update and step while a sequence is running.
      if ((rtv) && (actor.stepOrder >= 0))
      {
        actor.update();
        actor.stepSequence();
      }
      else if ((Battle.walkMode > 0) && (actor.inBattleWalk) && (screenId != 19))
      {
        actor.update();
        actor.stepBattleWalk();
        if (!Battle.walkGoesOn()) {
          if ((Battle.current != null) && (Battle.current.ended)) {
            setScreen(16);
            return;
          }
        }
      }
      else if ((Battle.playMode > 0) && (actor.inBattleAnim) && (screenId != 19))
      {
        actor.stepBattleAnim();
        if (!Battle.playGoesOn()) {
          if ((Battle.current != null) && (Battle.current.ended)) {
            setScreen(16);
            return;
          }
        }
      }
      else
      {
        // Player.paused stops updates for Player actors only. The hero runs applyHeal on each
        // frame that healTimer is still above zero before it counts down.
        if (!Player.paused || !(actor instanceof Player))
        {
          if ((actor == player) && 
            (player.healTimer-- > 0)) {
            player.applyHeal();
          }
          actor.update();
        }
        // While the camera pans, actors other than the player still animate, and the camera is
        // left alone.
        if (screenId == 17)
        {
          if (actor != player)
          {
            actor.animate();
            actor.syncSprite();
          }
        }
        else
        {
          // These returns end the pass, so shells later in the active list do not animate this
          // frame: in battle modes at the player, and on the script screen after the first actor.
          if (((Battle.playMode > 0) || (Battle.walkMode > 0)) && (actor == player)) {
            return;
          }
          actor.animate();
          actor.syncSprite();
          if (screenId == 16) {
            return;
          }
          // The camera follows Camera.followActor when set, otherwise the player.
          if (Camera.followActor != null) {
            Camera.followActor.focusCamera();
          } else if (player == actor) {
            player.focusCamera();
          }
        }
      }
    }
  }
  
  // 把矩形覆盖的地图格子映射为位掩码
  private static long buildVisibleMask(short[] box)
  {
    // Bit index is cellY * stride + cellX, row by row. Java masks long shift counts to six bits,
    // so cells from 64 on share bits with earlier ones, and the exact rectangle test in
    // updateActorLogic makes the final call.
    long outMask = 0L;
    
    // Box coordinates use 256 units per cell, so right shifts by 8 give cell indices. Level.map.pixelWidth
    // and pixelHeight are the map size in the same units. A map 1024 by 512 has cells 0..3 by 0..1, and a
    // stride of 4.
    int maxTileX = Level.map.pixelWidth - 1 >> 8;
    int maxTileY = Level.map.pixelHeight - 1 >> 8;
    // Clamps the box to the map: with cells 0..3 by 0..1, a box from 300 to 700 across the top row
    // covers cells 1 and 2, giving mask 6.
    int right = box[2] >> 8;
    if (right > maxTileX) {
      right = maxTileX;
    }
    int bottom = box[3] >> 8;
    if (bottom > maxTileY) {
      bottom = maxTileY;
    }
    int top = box[1] >> 8;
    if (top < 0) {
      top = 0;
    }
    int left = box[0] >> 8;
    if (left < 0) {
      left = 0;
    }
    int stride = maxTileX + 1;
    long bit = 1L << top * stride;
    int y = top;
    while (y <= bottom)
    {
      for (int x = left; x <= right; x++) {
        outMask |= bit << x;
      }
      y++;
      bit <<= stride;
    }
    return outMask;
  }
  
  private static short[] readActorBox(int actorId, short[] targetRect)
  {
    // An actor's record in EntityTypes.actorRecords starts at EntityTypes.recordStarts[actorId]. Offset 2 holds the
    // flags and offsets 10 to 13 hold left, top, right and bottom of its box.
    System.arraycopy(EntityTypes.actorRecords, EntityTypes.recordStarts[actorId] + 10, targetRect, 0, 4);
    return targetRect;
  }
  
  /**
   * Linear search; returns the first group listing actorId, or -1.
   */
  public static int findActorGroup(int actorId)
  {
    for (int group = 0; group < EntityTypes.groupCount; group++) {
      for (int i = 0; i < EntityTypes.groupSizes[group]; i++) {
        if (EntityTypes.groupMembers[group][i] == actorId) {
          return group;
        }
      }
    }
    return -1;
  }
  
  /**
   * Ends the step sequence: selection cleared, the last actor reset, bars mode 3. A player still
   * in the sequence is taken out and returned to action 0.
   */
  public static void resetSelection()
  {
    selectedSlot = -1;
    stepIndex = -1;
    stepTick = -1;
    short currentActor;
    if ((currentActor = actorSlots[lastSlot]) >= 0) {
      actors[currentActor].reset(false);
    }
    lastSlot = -1;
    focusActor = null;
    WindowManager.setBarMode(3);
    if (player.stepOrder >= 0)
    {
      player.leaveSequence();
      player.startAction(0, -1, true);
      // Keeps the low byte and bits 28 and 29 of the player's flags, clearing the rest.
      player.flags &= 0x300000FF;
      player.setState(1077936128);
    }
  }
  
  /**
   * The first call, with stepIndex negative, only sets up. Every group member gets its order in stepOrder,
   * and actors outside the group get -1. Later calls count steps, and the sequence ends at
   * EntityTypes.groupSteps for the slot.
   */
  private static void advanceMapStep()
  {
    if (stepIndex < 0)
    {
      // Setup clears every active shell's order and then numbers the group members, activating any
      // that are inactive through getActor.
      for (int actorId = activeHead; actorId >= 0; actorId = actorNext[actorId]) {
        actors[actorId].stepOrder = -1;
      }
      stepIndex = (stepTick = 0);
      for (int i = 0; i < EntityTypes.groupSizes[selectedSlot]; i++)
      {
        short consumeId = EntityTypes.groupMembers[selectedSlot][i];
        Actor consumeActor = getActor(consumeId);
        consumeActor.stepOrder = i;
        consumeActor.stepState = 0;
        consumeActor.stepSequence();
      }
      // Focus param 0 or 1 sets the bars to mode 0 for the sequence.
      if ((focusActor.readParam(16399) == 0) || (focusActor.readParam(16399) == 1)) {
        WindowManager.setBarMode(0);
      }
      return;
    }
    // With WindowManager.barsIn set, one step takes 3 ticks; otherwise one step passes per call.
    if (WindowManager.barsIn)
    {
      stepTick += 1;
      if (stepTick % 3 == 0) {
        stepIndex += 1;
      }
    }
    else
    {
      stepTick += 3;
      stepIndex += 1;
    }
    // With groupSteps 30 the sequence ends after 30 calls, or 90 when barsIn is set.
    if (stepIndex >= EntityTypes.groupSteps[selectedSlot]) {
      resetSelection();
      if (screenId == 19) {
        setScreen(prevScreenId);
      }
    }
    else if ((focusActor.readParam(16399) == 2) || (focusActor.readParam(16399) == 1))
    {
      Camera.update(true);
      if (focusActor.readParam(16399) == 1)
      {
        player.focusCamera();
        return;
      }
    }
    else
    {
      // Any other param aims the camera at the focus actor in pixels, passing true to
      // Camera.update while its stepState is 0.
      Camera.targetX = (focusActor.posX >> 8);
      Camera.targetY = (focusActor.posY >> 8);
      if (focusActor.stepState == 0) {
        Camera.update(true);
      } else {
        Camera.update(false);
      }
    }
  }
  
  /**
   * Leaves the current scene: live state of actors that pass the hasState test is written back to
   * their records (flags, pixel position, animation, action). The scene's snapshots are saved,
   * then the new scene loads with pendingAction 2.
   */
  public static void beginSceneSwitch(int sceneId, int x, int y, int dir, boolean saved)
  {
    pendingX = x;
    pendingY = y;
    pendingDir = dir;
    pendingSaved = true;
    for (int i = activeHead; i >= 0; i = actorNext[i])
    {
      Actor actor;
      if (((actor = actors[i]) != null) && (actor.hasState(-2147483628)))
      {
        Actor.writeRecord(actor.sceneActorId, (short)2, actor.flags);
        Actor.writeRecord(actor.sceneActorId, (short)8, actor.posX >> 8);
        Actor.writeRecord(actor.sceneActorId, (short)9, actor.posY >> 8);
        Actor.writeRecord(actor.sceneActorId, (short)7, actor.animation);
        Actor.writeRecord(actor.sceneActorId, (short)3, actor.action);
      }
    }
    saveActorStates(MainCanvas.sceneId);
    pendingAction = 2;
    startScene(sceneId);
  }
  //切换场景
  private static void startScene(int sceneId)
  {
    // The old scene id is kept so that stage 1 can release its animations.
    lastSceneId = MainCanvas.sceneId;
    MainCanvas.sceneId = sceneId;
    setScreen(3);
  }
  
  //保存场景中对象状态
  public static final void saveActorStates(int sceneId)
  {
    // Each snapshot replaces the previous one for the same scene and actor id, because
    // Hashtable.put overwrites the key.
    for (int i = EntityTypes.actorCount - 1; i >= 0; i--)
    {
      short actorFlags = EntityTypes.actorRecords[(2 + EntityTypes.recordStarts[i])];
      
      // Only actors with both 0x4 and 0x10 are saved. Actor.getSavedFields() names the fields: entry 0 gives
      // record offsets and entry 1 gives stats indices.
      if ((actorFlags & 0x4) == 4 && (actorFlags & 0x10) == 16)
      {
        byte[][] savedFields = Actor.getSavedFields();
        if (savedFields.length != 2)
        {
          System.out.println("ERROR: , 获得保存信息出错！约定返回为2维数组");
        }
        else
        {
          int index = 0;
          int firstLength = savedFields[0] == null ? 0 : savedFields[0].length;
          // Sized for both field lists: the record fields, then the live actor's stats values.
          short[] values = new short[firstLength + (savedFields[1] == null ? 0 : savedFields[1].length)];
          if (savedFields[0] != null) {
            for (int j = 0; j < firstLength; j++) {
              values[(index++)] = EntityTypes.actorRecords[((savedFields[0][j] & 0xFF) + EntityTypes.recordStarts[i])];
            }
          }
          // For an inactive actor the stats part stays zero, since a new short array starts
          // zeroed.
          if (savedFields[1] != null && actorSlots[i] >= 0) {
            for (int j = 0; j < savedFields[1].length; j++) {
              values[(index++)] = actors[actorSlots[i]].stats[savedFields[1][j]];
            }
          }
          storeActorState(0, sceneId, i, values);
        }
      }
    }
  }
  //存储对象状态，键为 类型(2位)|场景(6位)|对象(24位)
  public static final void storeActorState(int type, int sceneId, int actorId, short[] entries)
  {
    // Type 0, scene 3, actor 12 gives 3 << 24 | 12 = 50331660, stored as the decimal string. Types
    // 2 and 3 set bit 31 and give negative numbers.
    savedStates.put(String.valueOf((type & 0x3) << 30 | (sceneId & 0x3F) << 24 | actorId & 0xFFFFFF), entries);
  }
  
  private static final void restoreActorStates(int sceneId)
  {
    // Hashtable order is unspecified, so keys are not visited in scene or actor order.
    for (Enumeration keys = savedStates.keys(); keys.hasMoreElements();)
    {
      String key;
      int packedKey;
      // The scene is read back from bits 24 to 29 of the parsed key.
      if (sceneId == ((packedKey = Integer.parseInt(key = (String)keys.nextElement())) >> 24 & 0x3F))
      {
        int type = packedKey >> 30 & 0x3;
        int actorId = packedKey & 0xFFFFFF;
        
        short[] value = (short[])savedStates.get(key);
        switch (type)
        {
        case 0: 
          // An inactive actor ends the whole restore, so entries after it in the enumeration are
          // skipped.
          if (actorSlots[actorId] < 0)
          {
            System.out.println("永久性对象没有全局激活，actorId = " + actorId);
            return;
          }
          Actor actor;
          if (((actor = actors[actorSlots[actorId]]) != null) && (actor.hasState(-2147483628)))
          {
            byte[][] savedFields;
            int index = 0;
            if ((savedFields = Actor.getSavedFields())[0] != null)
            {
              int length = savedFields[0].length;
              for (int j = 0; j < length; j++)
              {
                // Values go back in the order they were saved; offsets 2, 8, 9, 7 and 3 also
                // update the live flags, position (shifted back to 8.8), animation and action.
                short tempValue = value[(index++)];
                Actor.writeRecord(actor.sceneActorId, savedFields[0][j], tempValue);
                if (savedFields[0][j] == 2) {
                  actor.flags = tempValue;
                } else if (savedFields[0][j] == 8) {
                  actor.posX = tempValue << 8;
                } else if (savedFields[0][j] == 9) {
                  actor.posY = tempValue << 8;
                } else if (savedFields[0][j] == 7) {
                  actor.animation = tempValue;
                  actor.playAnimation(actor.animation);
                } else if (savedFields[0][j] == 3) {
                  actor.action = tempValue;
                  actor.onEvent(actor.action);
                }
              }
            }
            // Actors passing this flag test are just reset; the rest also get their stats values from
            // the second part of the entry.
            if (actor.hasState(-2147483520))
            {
              actor.reset(false);
            }
            else
            {
              if (savedFields[1] != null)
              {
                int length = savedFields[1].length;
                for (int j = 0; j < length; j++) {
                  actor.stats[savedFields[1][j]] = value[(index++)];
                }
              }
              System.out.println("更改对象，actorID = " + actor.sceneActorId);
            }
          }
          break;
        }
      }
    }
  }
  
  /**
   * New-game state: script variables and quest status are zeroed, snapshots are dropped, and the
   * two start skills are rebuilt from Config.startTables row 1.
   */
  private static void resetQuestState()
  {
    for (int i = 0; i < Battle.variables.length; i++) {
      Battle.variables[i] = 0;
    }
    for (int i = 0; i < ItemRegistry.quests.length; i++) {
      if (ItemRegistry.quests[i] != null) {
        ItemRegistry.quests[i].status = 0;
      }
    }
    savedStates.clear();
    EventLog.startSkills[0] = Attribute.create((short)2, Config.startTables[1][3]);
    EventLog.startSkills[1] = Attribute.create((short)2, Config.startTables[1][5]);
  }
  
  public void showNotify() {}
  
  /**
   * Stops the vibrator when sound is on and sets hiddenPause, so the next paint shows the pause
   * screen.
   */
  public void hideNotify()
  { 
    if (SoundControl.soundOn) {
      Vibrator.stop();
    }
    hiddenPause = true;
  }
  
  /**
   * Screens 4, 15, 16 and 18 pass taps to the player, and screen 20 passes them to the forge
   * screen. The others turn taps into key presses through hitBoxes: the two corner boxes, 0 and 1,
   * are the soft keys everywhere, and other taps go to the boxes of screens 2, 7, 9, 21 and 99.
   */
  public void pointerPressed(int x, int y)
  {
    if (screenId == 20)
    {
      ForgeScreen.handleTouchEvent(x, y);
      return;
    }
    if ((screenId != 4) && (screenId != 16) && (screenId != 15) && (screenId != 18))
    {
      int ey = y;
      int ex = x;
      // The corner boxes 0 and 1 act as the left and right soft keys on every screen listed here.
      if (!hitTest(ex, ey, hitBoxes[0]) && !hitTest(ex, ey, hitBoxes[1]))
      {
        if (screenId == 99)
        {
          if (hitTest(ex, ey, hitBoxes[12]))
          {
            instance.keyPressed(6);
          }
          else if (hitTest(ex, ey, hitBoxes[13]))
          {
            instance.keyPressed(7);
          }
        }
        if (screenId == 2)
        {
          if (hitTest(ex, ey, hitBoxes[2]))
          {
            instance.keyPressed(1);
          }
          else if (hitTest(ex, ey, hitBoxes[3]))
          {
            instance.keyPressed(5);
          }
          else if (hitTest(ex, ey, hitBoxes[4]))
          {
            instance.keyPressed(2);
          }
          else if (hitTest(ex, ey, hitBoxes[11])) {
            instance.keyPressed(5);
          }
        }
        else if (screenId == 7)
        {
          // Rows match the drawn pause rows, each lineHeight + 5 high from menuTop + 6. A tap on
          // the selected row confirms it, and a tap on another row only moves the cursor.
          for (int i = 0; i < pauseMenuItems.length; i++) {
            if ((ex >= 60) && (ex <= 180) && (ey > menuTop + 6 + (FontConfig.lineHeight + 5) * i) && (ey < menuTop + 6 + (FontConfig.lineHeight + 5) * (i + 1))) {
              if (menuIndex == i) {
                instance.keyPressed(5);
              } else {
                menuIndex = i;
              }
            }
          }
        }
        else if (screenId == 21)
        {
          // Screen 21 uses each box's fifth value as the menu index; tapping the selected item
          // confirms it.
          if (hitTest(ex, ey, hitBoxes[5]))
          {
            if (menuIndex == hitBoxes[5][4]) {
              instance.keyPressed(5);
            }else {
              menuIndex = hitBoxes[5][4];
            }
          }
          else if (hitTest(ex, ey, hitBoxes[6])) {
            if (menuIndex == hitBoxes[6][4]) {
              instance.keyPressed(5);
            }else {
              menuIndex = hitBoxes[6][4];
            }
          }
        }
        else if (screenId == 9)
        {
          // Boxes 7 and 8 page the help text.
          if (hitTest(ex, ey, hitBoxes[7])) {
            instance.keyPressed(3);
          } else if (hitTest(ex, ey, hitBoxes[8])) {
            instance.keyPressed(4);
          }
        }
      }
      else
      {
        if (hitTest(ex, ey, hitBoxes[0]))
        {
          instance.keyPressed(6);
        }
        else if (hitTest(ex, ey, hitBoxes[1]))
        {
          instance.keyPressed(7);
        }
      }
      return;
    }
    // On play, dialogue, script and choice screens the tap goes to the hero.
    player.handleTouch(x, y);
  }
  
  public void pointerReleased(int x, int y)
  {
    // Input is cleared on every release.
    Input.clear();
  }
  
  /**
   * Tests only the four corner values; the fifth entry of a hit box is ignored.
   */
  public static boolean hitTest(int x, int y, short[] box)
  {
    return Draw.contains(x, y, new short[] { box[0], box[1], box[2], box[3] });
  }
  
  /**
   * Resource layout: an int count followed by that many UTF strings, for help and then for about.
   * A read error is printed, and the arrays may then be null or partly filled.
   */
  private void loadHelpText()
  {
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(helpResourcePath));
    try
    {
      helpLines = new String[in.readInt()];
      for (int i = 0; i < helpLines.length; i++)
      {
        helpLines[i] = in.readUTF();
        System.out.println(helpLines[i]);
      }

      aboutLines = new String[in.readInt()];
      for (int i = 0; i < aboutLines.length; i++) {
        aboutLines[i] = in.readUTF();
        System.out.println(aboutLines[i]);
      }
      in.close();
    }
    catch (Exception ex)
    {
      System.out.println("readHelpAboutInfo() " + ex.getMessage());
    }
  }
  
  /**
   * -32768 marks an absent part. The pairs rewardStat1/rewardAmount1 and rewardStat2/rewardAmount2
   * are a stat and its amount, and rewardItem/rewardItemCount and rewardMaterial/rewardMaterialCount
   * are an item and a material with their counts. Parts are joined with commas.
   */
  private static String describeReward(int questId)
  {
    ItemRegistry item = ItemRegistry.quests[questId];
    
    String result = "";
    // Stat codes 1, 4, 3, 5, 14, 19 and 35 have labels; any other code adds nothing. Stat 14 with
    // 500 plus an item of count 2 gives the money label, a comma, then the item name with X2.
    if (item.rewardStat1 != -32768)
    {
      switch (item.rewardStat1)
      {
      case 1: 
        result = result + "最大生命+" + item.rewardAmount1;
        break;
      case 4: 
        result = result + "攻击力+" + item.rewardAmount1;
        break;
      case 3: 
        result = result + "最大魔法+" + item.rewardAmount1;
        break;
      case 5: 
        result = result + "防御力+" + item.rewardAmount1;
        break;
      case 14: 
        result = result + "金钱+" + item.rewardAmount1;
        break;
      case 19: 
        result = result + "等级+" + item.rewardAmount1;
        break;
      case 35: 
        result = result + "经验值+" + item.rewardAmount1;
      }
    }
    if (item.rewardStat2 != -32768)
    {
      if (result != "") {
        result = result + ",";
      }
      switch (item.rewardStat2)
      {
      case 1: 
        result = result + "最大生命+" + item.rewardAmount2;
        break;
      case 4: 
        result = result + "攻击力+" + item.rewardAmount2;
        break;
      case 3: 
        result = result + "最大魔法+" + item.rewardAmount2;
        break;
      case 5: 
        result = result + "防御力+" + item.rewardAmount2;
        break;
      case 14: 
        result = result + "金钱+" + item.rewardAmount2;
        break;
      case 19: 
        result = result + "等级+" + item.rewardAmount2;
        break;
      case 35: 
        result = result + "经验值+" + item.rewardAmount2;
      }
    }
    if (item.rewardItem != -32768)
    {
      if (result != "") {
        result = result + ",";
      }
      // Attribute type 1 gives the item's name, and type 0 the material's.
      Attribute attribute = Attribute.create((short)1, item.rewardItem);
      result = result + attribute.getName() + "X" + item.rewardItemCount;
    }
    if (item.rewardMaterial != -32768)
    {
      if (result != "") {
        result = result + ",";
      }
      Attribute attribute = Attribute.create((short)0, item.rewardMaterial);
      result = result + attribute.getName() + "X" + item.rewardMaterialCount;
    }
    return result;
  }
  
  /**
   * Three rows, 20 pixels apart. The cursor row uses cursorColor, a handed-in quest is grey, and any
   * other row uses normalColor.
   */
  private static void drawScreenBarsQuest(Graphics g, int[] rect, int cursorColor, int normalColor)
  {
    for (int i = 0; i < 3; i++)
    {
      ItemRegistry curQuest = ItemRegistry.quests[currentChapter.questIds[(questScroll + i)]];
      if (questScroll + i >= currentChapter.questCount) {
        return;
      }
      String str;
      // Kind 0 is labelled main quest; any other kind is a side quest. Numbers start at 1.
      if (curQuest.kind == 0) {
        str =  (questScroll + i + 1) + "." + "主线:" + curQuest.name;
      } else {
        str =  (questScroll + i + 1) + "." + "支线:" + curQuest.name;
      }
      if (questCursor == i)
      {
        g.setColor(cursorColor);
        g.drawString(str, rect[1], rect[2] + i * 20, 0);
      }
      else if (curQuest.status == 100)
      {
        g.setColor(125, 125, 125);
        g.drawString(str, rect[1], rect[2] + i * 20, 0);
      }
      else
      {
        g.setColor(normalColor);
        g.drawString(str, rect[1], rect[2] + i * 20, 0);
      }
    }
  }
  
  // 按宽度和 '|' 分行绘制，返回最后一行之后的 y 坐标
  private static int drawWrappedText(Graphics g, String text, int offsetY, int[] rect, int anchor)
  {
    // Widths are added character by character. '|' ends a line without being drawn, and an
    // overflow moves the loop back one character so that it starts the next line. The last
    // character sends out whatever is left.
    String textLine = null;
    int charNum = 0;
    int newX = rect[1];
    int oldY = rect[2];
    int rectWidth = rect[3];
    int lastNewpos = 0;
    int lineStart = 0;
    for (int i = 0; i < text.length(); i++)
    {
      charNum += g.getFont().charWidth(text.charAt(i));
      if (text.charAt(i) == '|')
      {
        textLine = text.substring(lineStart, i - 1 + 1);
        lineStart = i + 1;
        charNum = 0;
      }
      else if (charNum > rectWidth)
      {
        i--;
        textLine = text.substring(lineStart, i + 1);
        charNum = 0;
        lineStart = i + 1;
      }
      else if (i == text.length() - 1)
      {
        textLine = text.substring(lineStart, i + 1);
        charNum = 0;
      }
      if (textLine != null)
      {
        // Each line is clipped to rect and drawn offsetY below its place, 2 pixels more than the
        // font height below the line before.
        g.setClip(rect[1], rect[2], rect[3], rect[4]);
        g.drawString(textLine, newX, oldY + offsetY, 20);
        oldY += g.getFont().getHeight() + 2;
        lastNewpos = oldY;
        textLine = null;
        g.setClip(0, 0, 240, 320);
      }
    }
    // The y after the last line; the quest screen uses it to know when to start the scroll again.
    return lastNewpos;
  }
  
  // 按宽度和 '#' 分行绘制
  private static void drawQuestText(Graphics g, String text, int[] rect, int fColor, int mColor, boolean center)
  {
    // Uses the small plain system font, MIDP size 8.
    smallFont = Font.getFont(0, 0, 8);
    int segmentStart = 0;
    int hashNum = 0;
    int lineHeight = smallFont.getHeight();
    int newX = rect[1];
    int rectWidth = rect[3];
    int newY = rect[2];
    newX += 2;
    g.setClip(rect[1], rect[2], rect[3], rect[4]);
    g.setFont(smallFont);
    g.setColor(fColor);
    boolean flag = false;
    boolean hash = false;
    int line = 0;
    while (!flag)
    {
      // Grows the segment until it reaches the box width less 4 or meets a '#'. The '#' is not
      // drawn, and the next segment starts after it.
      while (smallFont.stringWidth(text.substring(segmentStart, hashNum)) < rectWidth - 4)
      {
        hashNum++;
        if (hashNum > text.length())
        {
          flag = true;
          break;
        }
        if ((hashNum < text.length()) && (text.charAt(hashNum) == '#'))
        {
          hash = true;
          break;
        }
      }
      if (!hash) {
        hashNum--;
      }
      g.drawString(text.substring(segmentStart, hashNum), newX, newY + line * lineHeight + 2, 20);
      if (hash) {
        hashNum++;
      }
      segmentStart = hashNum;
      line++;
      hash = false;
    }
  }
  
  /**
   * False only when detectEmulator finds something and notSimulator is true; the menu then refuses
   * to start a game.
   */
  private static boolean checkSimulator()
  {
    if ((detectEmulator()) && (notSimulator))
    {
      System.out.println("不能在模拟器上运行");
      return false;
    }
    return true;
  }
  
  /**
   * Sets notSimulator from the first byte of /bin/switch.bin: 57 makes it false. If the read
   * fails, the old value, true at start, stays.
   */
  private static void loadSwitchFile()
  {
      DataInputStream switchStream = null;
      try
      {
          switchStream = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
          notSimulator = (switchStream.readByte() != 57);
      }
      catch (Exception ex)
      {
          System.out.println(">>ERROR! ！！！！没有正确导入【switch】文件！！！！检查此文件");
      }
  }
  
  // 通过模拟器特有的类和内存大小判断是否运行在模拟器上
  private static boolean detectEmulator()
  {
    // A class found by Class.forName from either byte array, or a totalMemory of exactly 8000000,
    // counts as detected. ClassNotFoundException counts as not found.
    boolean isSimulator = false;
    try
    {
      if (Class.forName(new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112,

        108, 101, 116 })) != null) {
        isSimulator = true;
      }
    }
    catch (ClassNotFoundException e1) {}
    try
    {
      if ((!isSimulator) && (Class.forName(new String(new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117,

        108, 97, 116, 111, 114 })) != null)) {
        isSimulator = true;
      }
    }
    catch (ClassNotFoundException e2) {}
    if ((!isSimulator) && (Runtime.getRuntime().totalMemory() == 8000000L)) {
      isSimulator = true;
    }
    return isSimulator;
  }
  
  /**
   * Current loading step, for code outside this class.
   */
  public static int getStage()
  {
    return stage;
  }

  /**
   * Does the work of the current step and returns the step plus one; a call at 14 returns 15, and
   * the next call loads the map. Stage 1 frees the old scene, 15 loads the map and scripts, 25
   * finds animation ids, 59 loads animations and 80 loads the scene data.
   */
  public static int advanceStage()
  {
    if (stage == 1)
    {
      if (stage == 1)
      {
        // Frees scene data but keeps shared images and tile sets.
        releaseResources(false);
        if (lastSceneId != -1)
        {
          int previousScene;
          int[] ids;
          if ((previousScene = lastSceneId) == -1)
          {
            ids = null;
          }
          else
          {
            // 收集上一个场景用到的动画编号
            long[] usedMask = new long[EntityTypes.animationCount / 64 + 1];
            for (int i = EntityTypes.sceneAnimIds[previousScene].length - 1; i >= 0; i--)
            {
              short animId = EntityTypes.sceneAnimIds[previousScene][i];
              usedMask[animId / 64] |= 1L << animId % 64;
            }
            int[] allIds = new int[EntityTypes.animationCount];
            int count = 0;
            for (int i = 0; i < EntityTypes.animationCount; i++)
            {
              if ((usedMask[i / 64] & 1L << i % 64) != 0L)
              {
                allIds[count] = i;
                count++;
              }
            }
            int[] usedIds = new int[count];
            System.arraycopy(allIds, 0, usedIds, 0, count);
            ids = usedIds;
          }
          activeAnimIds = ids;
          
          AnimationLoader[] animations = EntityTypes.animations;
          Effect[] effectManaged = EntityTypes.imageSets;
          // Image sets used by the released animations are marked in a bitmask and released once
          // each.
          long[] globalAnimMask = new long[effectManaged.length / 64 + 1];
          for (int i = 0; i < ids.length; i++) {
            if (animations[ids[i]] != null)
            {
              animations[ids[i]].markImageSets(globalAnimMask);
              animations[ids[i]].release();
              System.out.println("DEBUG >>\u3000\release m_animations[" + i + "]");
            }
          }
          for (int i = 0; i < effectManaged.length; i++) {
            if ((globalAnimMask[(i / 64)] & 1L << i % 64) != 0L) {
              effectManaged[i].release();
            }
          }
        }
        System.gc();
      }
    }
    else if (stage == 15)
    {
      long before = Runtime.getRuntime().freeMemory();
      ResourceBank mapBank;
      (mapBank = ResourceBank.getInstance()).load(sceneId, "/bin/map.bin");
      currentMap = new Level(mapBank);
      System.out.println("Map Mem  :" + (before - Runtime.getRuntime().freeMemory()) / 1023L + "k");
      Battle.loadScripts(sceneId);
    }
    else if (stage == 25)
    {
      mapData = AnimationLoader.getSceneAnimIds(sceneId);
    }
    else if (stage == 59)
    {
      long before = Runtime.getRuntime().freeMemory();
    
      // Loads only the animations listed for the scene at stage 25.
      AnimationLoader.load("/bin/animation.bin", mapData, EntityTypes.animations, EntityTypes.imageSets);
      AnimationLoader.imageSets = EntityTypes.imageSets;
      stage = 59;
      System.out.println("Animation Mem  :" + (before - Runtime.getRuntime().freeMemory()) / 1023L + "k");
    }
    else if (stage == 80)
    {
      long before = Runtime.getRuntime().freeMemory();
      // Scene actors and data load last, after map and animations.
      gameData.loadScene(sceneId);
      Level.sceneLoaded(sceneId);
      System.out.println("Scenes+Script Mem  :" + (before - Runtime.getRuntime().freeMemory()) / 1023L + "k");
    }
    return ++stage;
  }

}
