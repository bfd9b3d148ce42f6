/*
 * Runs an in-game menu with a hub of six entries and sub-pages for stats, equipment, the bag, gem
 * inlaying, skill points, quests and a shop, each with its own key handling, touch handling and
 * drawing. All state is static and shared. setState pushes a page onto a small stack, or unwinds
 * the stack back to that page, and resets that page's flags and the mode of the shared ItemMenu.
 * updateInput handles keys for the current state. paint draws the page on top of the stack.
 * handleTouchEvent turns taps into row selection or synthetic key presses. While a message flag is
 * set, it blocks normal input until a key or tap dismisses it.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;

public class ForgeScreen
{
  /**
   * One ItemMenu instance serves every list page. Each page switches it to its own list with
   * setMode on entry or on a tab change, so a page's list is only valid after that call.
   */
  private static ItemMenu menu = ItemMenu.instance;
  /**
   * The page whose keys updateInput handles. setState keeps it equal to stateStack[stackTop].
   */
  private static int state;
  /**
   * The pages visited, in order. paint draws stateStack[stackTop], so setState must run before the
   * first paint while stackTop is still -1.
   */
  private static int[] stateStack = new int[15];
  private static int stackTop = -1;
  /**
   * Assigned from MainCanvas.player when the hub is entered. The equipment preview, selling,
   * buying and the skill-point label read it, while other paths read MainCanvas.player directly.
   */
  public static Hero player;
  /**
   * A single sprite reused for every icon. placeIcon moves it and sets its frame, and the caller
   * draws it straight away. Each icon must therefore be drawn before the next placeIcon call.
   */
  public static AnimSprite cursor;
  private static MainCanvas canvas;
  private static int blinkCounter = 0;
  /**
   * Hub entry 0 to 5. Confirming calls setState(selectedIndex + 1), which opens pages 1 to 6.
   */
  public static int selectedIndex = 0;
  /**
   * One row per active quest. Index 0 holds the title with a status suffix, and index 1 holds the
   * description. The rows are rebuilt each time page 6 is entered.
   */
  private static String[][] questLines;
  /**
   * questScroll is the first visible quest and questCursor is the row within at most four visible
   * rows. The selected quest is their sum.
   */
  private static int questScroll;
  private static int questCursor;
  /**
   * Labels for the three equipment rows, which match stat slots 20, 21 and 24 in updateInput.
   */
  private static final String[] SLOT_NAMES = { "\u6b66\u5668", "\u62a4\u7532", "\u9970\u54c1" };
  /**
   * Entries 0 to 4 are the change that the previewed item would make to player stats 1, 3, 4, 5
   * and 6, in that order. All zeros means no preview.
   */
  private static short[] statDeltas = new short[5];
  /**
   * True while the equipment page lists candidate items instead of the three slot rows.
   */
  private static boolean choosingEquipment = false;
  /**
   * Copied from the player stat slot of the equipment type being chosen.
   */
  private static int currentEquipId;
  private static boolean showLevelTooLow;
  private static String levelTooLowText = "\u7b49\u7ea7\u4e0d\u591f\uff0c\u65e0\u6cd5\u88c5\u5907";
  /**
   * Filled from getInlayableItems when page 4 is entered. While it is null, the page draws nothing
   * of its own and only the back key works.
   */
  private static Attribute[] inlayItems;
  private static int inlayIndex;
  private static String inlayName;
  private static String inlayInfo;
  private static String inlayBonus;
  /**
   * Recomputed by refreshGemInfo for the current item and checked before any roll, so a full item
   * or a missing gem costs nothing.
   */
  private static boolean slotsFull;
  private static boolean notEnoughGems;
  private static boolean showInlaySuccess;
  private static String inlaySuccessText = "\u606d\u559c\uff0c\u9576\u5d4c\u6210\u529f\uff01";
  private static boolean showSlotsFull;
  private static String slotsFullText = "\u88c5\u5907\u63d2\u69fd\u5df2\u6ee1";
  private static boolean showNoGems;
  private static String noGemsText = "\u5b9d\u77f3\u4e0d\u591f";
  private static boolean showInlayFailed;
  private static String inlayFailedText = "\u5f88\u9057\u61be\uff0c\u6253\u9020\u5931\u8d25\uff01";
  /**
   * Bag tab 0 to 3, which maps to menu modes 4 to 7. Tab 0 opens the use-or-sell dialog, and tabs
   * 1 to 3 go straight to selling.
   */
  private static int bagTab = 0;
  private static boolean showActionDialog = false;
  /**
   * 0 means use and 1 means sell in the bag's action dialog.
   */
  private static int dialogChoice;
  private static boolean showSellDialog = false;
  /**
   * Kept between 1 and the item's count. Stepping past either end wraps to the other end.
   */
  private static int sellCount = 1;
  private static String sellTitle = "\u51fa\u552e";
  private static boolean showCannotSell;
  private static String cannotSellText = "\u65e0\u6cd5\u51fa\u552e\uff01";
  private static boolean showSkillUpgraded;
  private static String skillUpgradedText = "\u606d\u559c\uff0c\u6280\u80fd\u5df2\u5347\u7ea7\uff01";
  private static boolean showNoSkillPoints;
  private static String noSkillPointsText = "\u6ca1\u6709\u6280\u80fd\u70b9\u4e86";
  private static boolean showSkillMaxed;
  private static String skillMaxedText = "\u6280\u80fd\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7";
  /**
   * Only stored here. It is reset to 0 when key 16 opens the shop.
   */
  private static byte tabIndex = 0;
  /**
   * 0 or 1. It picks menu mode 8 or 9, and whether bought units go through addItem or addMaterial.
   */
  private static int shopTab = 0;
  private static boolean showBuyDialog = false;
  /**
   * 0 while the buy dialog is closed and 1 when it opens. Key 4 stops at 1, but key 8 has no upper
   * bound here; affordability is only checked on confirm.
   */
  private static int buyCount = 0;
  private static boolean showBuySuccess = false;
  private static boolean showNoMoney = false;
  private static String buySuccessText = "\u8d2d\u4e70\u6210\u529f";
  private static String noMoneyText = "\u91d1\u94b1\u4e0d\u8db3";
  // Touch rectangles per page: left, top, right, bottom, value reported on hit
  private static final short[][][] TOUCH_AREAS = { { { 30, 215, 60, 260, 100 }, { 58, 215, 88, 260, 101 }, { 86, 215, 116, 260, 102 }, { 114, 215, 144, 260, 103 }, { 142, 215, 172, 260, 104 }, { 170, 215, 200, 260, 105 }, { -1, -1, -1, -1, -1 } }, new short[0][], { { 50, 140, 182, 160, 0 }, { 50, 160, 182, 180, 1 }, { 50, 180, 182, 200, 2 } }, { { 54, 72, 79, 96, 100 }, { 88, 72, 114, 96, 101 }, { 124, 72, 150, 96, 102 }, { 160, 72, 185, 96, 103 }, { 49, 116, 180, 135, 0 }, { 49, 134, 180, 154, 1 }, { 49, 154, 180, 173, 2 }, { 49, 173, 180, 190, 3 } }, { { 82, 70, 107, 91, 0 }, { 133, 70, 153, 91, 0 } }, { { 48, 70, 179, 153, 0 }, { 48, 153, 179, 173, 1 }, { 48, 173, 179, 193, 2 } }, { { 48, 82, 179, 102, 0 }, { 48, 102, 179, 122, 1 }, { 48, 122, 179, 142, 2 }, { 48, 142, 179, 162, 3 } }, { { 72, 138, 168, 158, 0 }, { 72, 178, 168, 198, 1 } }, new short[0][], { { 102, 122, 140, 141, 0 }, { 102, 140, 140, 158, 1 } }, new short[0][], { { 45, 73, 83, 90, 100 }, { 83, 73, 122, 90, 101 }, { 50, 96, 180, 116, 0 }, { 50, 116, 180, 136, 1 }, { 50, 136, 180, 156, 2 }, { 50, 156, 180, 176, 3 }, { 50, 176, 180, 196, 4 } }, { { 87, 156, 106, 170, 0 }, { 133, 156, 152, 170, 0 }, { 67, 191, 94, 204, 0 }, { 148, 191, 175, 204, 0 } }, new short[0][], new short[0][], new short[0][], new short[0][], { { 73, 150, 168, 171, 0 } }, { { 11, 94, 42, 210, 0 }, { 196, 94, 230, 210, 0 } }, { { 34, 245, 65, 261, 0 }, { 174, 245, 208, 261, 0 } } };
  /**
   * Index into TOUCH_AREAS that says which rectangles a tap is tested against. setState sets it to
   * the page number, and it becomes 9 or 12 while a dialog is open, returning to the page on
   * close.
   */
  private static int touchPage;

  /**
   * Draws a bar whose length is proportional to the share of the list that is visible. It returns
   * early when the whole list fits. The graphics clip is left narrowed to the bar.
   */
  private static void drawScrollBar(Graphics graphics, int page, int slot, int total, int visible, int selected, int color)
  {
    if (total <= visible)
      return;
    short[] rect = Layout.getRect(page, slot);
    // Layout rectangles are in layout coordinates, and subtracting the layout offsets gives screen
    // positions.
    int x = rect[0] - Layout.offsetX;
    int top = rect[1] - Layout.offsetY;
    short width = rect[2];
    short height = rect[3];
    int barHeight;
    int barY;
    if (total <= visible)
    {
      barHeight = height;
      barY = top;
    }
    else
    {
      // Worked example: height 100, total 10 and visible 4 give barHeight 40. Selected 0 puts the
      // bar at the top. Selected 9 gives barY = top + 9 * 60 / 9 = top + 60, so the bar ends flush
      // with the bottom.
      barHeight = visible * height / total;
      barY = top + selected * (height - barHeight) / (total - 1);
    }
    graphics.setClip(x, barY, width, barHeight);
    graphics.setColor(color);
    graphics.fillRect(x, barY, width, barHeight);
  }

  /**
   * Fills statDeltas with new-item stat minus equipped-item stat, for the item slot the previewed
   * item's type uses. A null item clears every delta to zero.
   */
  private static void computeStatDeltas(Attribute item)
  {
    if (item == null)
    {
      for (int n = 0; n < statDeltas.length; n++)
        statDeltas[n] = 0;
      return;
    }
    short[] newStats = item.getStats();
    short[] oldStats = null;
    // player stat slot holding the currently equipped item of this type
    int equipSlot = -1;
    switch (item.getType())
    {
    case 0:
      equipSlot = 20;
      break;
    case 1:
      equipSlot = 21;
      break;
    case 4:
      equipSlot = 24;
      break;
    default:
      break;
    }
    // A negative id means the slot is empty. An empty slot or an id missing from itemTable leaves
    // oldStats null, so each delta equals the new item's own stat.
    if (player.stats[equipSlot] >= 0)
    {
      // itemTable is keyed by the item id written as a decimal string.
      Attribute equipped = (Attribute)player.itemTable.get(String.valueOf(player.stats[equipSlot]));
      if (equipped != null)
        oldStats = equipped.getStats();
      else
        System.out.println("------------------\u5f53\u524d\u6b66\u5668\u4e3a\u7a7a");
    }
    // Example: the new item has stats[1] = 30 and the equipped one has 20, so statDeltas[0] = 10
    // and the equipment panel shows the player's stat 1 raised by 10.
    statDeltas[0] = (short)(newStats[1] - (oldStats != null ? oldStats[1] : 0));
    statDeltas[1] = (short)(newStats[3] - (oldStats != null ? oldStats[3] : 0));
    statDeltas[2] = (short)(newStats[4] - (oldStats != null ? oldStats[4] : 0));
    statDeltas[3] = (short)(newStats[5] - (oldStats != null ? oldStats[5] : 0));
    statDeltas[4] = (short)(newStats[6] - (oldStats != null ? oldStats[6] : 0));
  }

  /**
   * Centres the shared sprite in a layout rectangle and shows the given frame. Icon -1 returns
   * without touching the sprite.
   */
  private static void placeIcon(int page, int slot, int icon)
  {
    if (icon == -1)
      return;
    short[] rect = Layout.getRect(page, slot);
    // Example: a rectangle with x 50 and width 20 gives a centre at 60, minus Layout.offsetX.
    int x = rect[0] + rect[2] / 2 - Layout.offsetX;
    int y = rect[1] + rect[3] / 2 - Layout.offsetY;
    short setIndex = EntityTypes.uiAnimId;
    // The sprite is built lazily on the first call from the UI animation set. The image sets are
    // installed alongside it.
    if (cursor == null)
    {
      cursor = new AnimSprite(EntityTypes.animations[setIndex], x, y, icon);
      AnimationLoader.imageSets = EntityTypes.imageSets;
    }
    cursor.setX(x);
    cursor.setY(y);
    cursor.setFrame(icon);
  }

  /**
   * Handles one frame of key input for the current page. After the page switch, any key resets the
   * idle counter, and key 16 opens the shop from every page.
   */
  public static void updateInput()
  {
    screen:
    switch (state)
    {
    // Keys 4 and 8 step through the six hub entries, wrapping at both ends. Key 20480 opens the
    // page for the entry, and key 8192 leaves to canvas screen 4.
    case 0:
      if (Input.isPressed(4))
      {
        if (selectedIndex > 0)
          selectedIndex--;
        else
          selectedIndex = 5;
      }
      if (Input.isPressed(8))
      {
        if (selectedIndex < 5)
          selectedIndex++;
        else
          selectedIndex = 0;
      }
      if (Input.isPressed(20480))
        setState(selectedIndex + 1);
      if (Input.isPressed(8192))
        MainCanvas.setScreen(4);
      break;
    case 1:
      if (Input.isPressed(8192))
        setState(0);
      break;
    case 2:
    {
      // While the message is up, a key only dismisses it, and the list does not move in the same
      // frame.
      if (showLevelTooLow)
      {
        if (Input.anyKeyPressed())
          showLevelTooLow = false;
        break;
      }
      // update reports whether the selection moved. The preview is recomputed only then, so it
      // follows the cursor without redoing the lookup every frame.
      boolean moved = menu.update();
      Attribute selected = menu.getSelected();
      if (moved && choosingEquipment)
        computeStatDeltas(selected);
      if (choosingEquipment)
      {
        if (Input.isPressed(8192))
        {
          choosingEquipment = false;
          computeStatDeltas(null);
          menu.setMode(0, false);
        }
        if (Input.isPressed(20480))
        {
          // Row 0 of the choosing list is the back entry drawn by drawEquipPanel, so confirming there
          // only closes the list. When equip refuses the item, the level message shows and the
          // list stays open.
          if (menu.getSelectedIndex() != 0 && !player.equip(selected))
          {
            showLevelTooLow = true;
            break;
          }
          choosingEquipment = false;
          computeStatDeltas(null);
          menu.setMode(0, false);
        }
        break;
      }
      // When the canvas is on screen 15, 16 or 18, back switches the canvas to screen 16 instead
      // of returning to the hub page.
      if (Input.isPressed(8192))
      {
        if (MainCanvas.screenId != 15 && MainCanvas.screenId != 16 && MainCanvas.screenId != 18)
        {
          setState(0);
          break;
        }
        MainCanvas.setScreen(16);
        break;
      }
      // Slot rows 0, 1 and 2 open candidate lists in menu modes 1, 2 and 3. The matching equipped
      // id comes from stat slot 20, 21 or 24.
      if (Input.isPressed(20480))
      {
        choosingEquipment = true;
        switch (menu.getSelectedIndex())
        {
        case 0:
          menu.setMode(1, true);
          currentEquipId = player.stats[20];
          break;
        case 1:
          menu.setMode(2, true);
          currentEquipId = player.stats[21];
          break;
        case 2:
          menu.setMode(3, true);
          currentEquipId = player.stats[24];
          break;
        default:
          break;
        }
      }
      break;
    }
    case 3:
    {
      // Bag page. The checks run in order: a cannot-sell message, then the sell dialog, then the
      // action dialog, and only then the list and tabs. Each open layer consumes the frame's
      // input.
      if (showCannotSell)
      {
        if (Input.anyKeyPressed())
          showCannotSell = false;
        break;
      }
      if (showSellDialog)
      {
        // With 5 in stock, pressing key 4 at 1 wraps to 5, and pressing key 8 at 5 wraps to 1.
        if (Input.isPressed(4))
        {
          if (sellCount > 1)
          {
            sellCount--;
            break;
          }
          sellCount = menu.getSelected().getCount();
          break;
        }
        if (Input.isPressed(8))
        {
          if (sellCount < menu.getSelected().getCount())
          {
            sellCount++;
            break;
          }
          sellCount = 1;
          break;
        }
        if (Input.isPressed(20480))
        {
          // Materials, on tab 1, leave through sellMaterial. Every other tab, including tab 0
          // through the action dialog, uses sellItem.
          switch (bagTab)
          {
          case 1:
            player.sellMaterial(menu.getSelected(), sellCount);
            break;
          default:
            player.sellItem(menu.getSelected(), sellCount);
            break;
          }
          // Selling pays half the price with integer division. For example, 3 units at price 5 pay
          // 15 / 2 = 7.
          player.money += sellCount * menu.getSelected().getPrice() / 2;
          showSellDialog = false;
          touchPage = 3;
          // The list is refreshed because the counts changed after the sale.
          menu.refresh();
          break;
        }
        if (Input.isPressed(8192))
        {
          showSellDialog = false;
          touchPage = 3;
        }
        break;
      }
      if (showActionDialog)
      {
        // Keys 1 and 2 both toggle between use (0) and sell (1).
        if (Input.isPressed(1) || Input.isPressed(2))
          dialogChoice = dialogChoice == 0 ? 1 : 0;
        if (Input.isPressed(20480))
        {
          switch (dialogChoice)
          {
          case 0:
            showActionDialog = false;
            MainCanvas.player.useItem(menu.getSelected());
            menu.refresh();
            touchPage = 3;
            break;
          case 1:
            showActionDialog = false;
            // An item with a price of zero or less cannot be sold, so the dialog shows the
            // cannot-sell message instead of the sell dialog.
            if (menu.getSelected().getPrice() <= 0)
            {
              showCannotSell = true;
              touchPage = 3;
              break;
            }
            showSellDialog = true;
            touchPage = 12;
            sellCount = 1;
            break;
          default:
            break;
          }
        }
        if (Input.isPressed(8192))
        {
          showActionDialog = false;
          touchPage = 3;
        }
        break;
      }
      menu.update();
      // The old tab is remembered so the menu is only rebuilt when keys 4 or 8 actually change the
      // tab.
      int previousTab = bagTab;
      if (Input.isPressed(4))
      {
        if (bagTab > 0)
          bagTab--;
        else
          bagTab = 3;
      }
      if (Input.isPressed(8))
      {
        if (bagTab < 3)
          bagTab++;
        else
          bagTab = 0;
      }
      if (previousTab != bagTab)
      {
        // The text scroll is set to -1 on every list change, as refreshGemInfo and quest entry
        // also do.
        Layout.textScroll = -1;
        switch (bagTab)
        {
        case 0:
          menu.setMode(4, true);
          break;
        case 1:
          menu.setMode(5, true);
          break;
        case 2:
          menu.setMode(6, true);
          break;
        case 3:
          menu.setMode(7, true);
          break;
        default:
          break;
        }
      }
      if (Input.isPressed(20480))
      {
        // Confirming on an empty list does nothing.
        if (menu.getCount() <= 0)
          break;
        Attribute selected = menu.getSelected();
        switch (bagTab)
        {
        case 0:
          showActionDialog = true;
          dialogChoice = 0;
          touchPage = 9;
          break;
        case 1:
        case 2:
        case 3:
          if (selected.getPrice() > 0)
          {
            showSellDialog = true;
            touchPage = 12;
            sellCount = 1;
            break;
          }
          showCannotSell = true;
          // The labelled break leaves the whole page switch, so the back check below is skipped in
          // that frame. The idle reset and key 16 handling after the switch still run.
          break screen;
        default:
          break;
        }
      }
      if (Input.isPressed(8192))
        setState(0);
      break;
    }
    // Gem inlay page. Success and failure messages refresh the gem info when dismissed, because
    // the gem count or inlaid count has changed.
    case 4:
      if (showInlaySuccess)
      {
        if (Input.anyKeyPressed())
        {
          refreshGemInfo();
          showInlaySuccess = false;
        }
        break;
      }
      if (showNoGems)
      {
        if (Input.anyKeyPressed())
          showNoGems = false;
        break;
      }
      if (showSlotsFull)
      {
        if (Input.anyKeyPressed())
          showSlotsFull = false;
        break;
      }
      if (showInlayFailed)
      {
        if (Input.anyKeyPressed())
        {
          refreshGemInfo();
          showInlayFailed = false;
        }
        break;
      }
      // Back does not end the frame here, so the confirm and arrow checks below still run in the
      // same frame.
      if (Input.isPressed(8192))
      {
        if (MainCanvas.screenId != 15 && MainCanvas.screenId != 16 && MainCanvas.screenId != 18)
          setState(0);
        else
          MainCanvas.setScreen(16);
      }
      if (inlayItems != null)
      {
        if (Input.isPressed(20480))
        {
          if (slotsFull)
          {
            showSlotsFull = true;
            break;
          }
          if (notEnoughGems)
          {
            showNoGems = true;
            break;
          }
          // A roll at or below the success rate for the next inlay level succeeds. For example,
          // with a rate of 60, rolls 1 to 60 succeed.
          int roll = Draw.random(1, 100);
          int nextLevel = inlayItems[inlayIndex].getInlaidCount() + 1;
          if (roll <= inlayItems[inlayIndex].getSuccessRate(nextLevel))
          {
            // The item is unequipped, given its gem and equipped again, so it is worn in its
            // upgraded form.
            MainCanvas.player.unequip(inlayItems[inlayIndex]);
            inlayItems[inlayIndex].addGem();
            MainCanvas.player.equip(inlayItems[inlayIndex]);
            // One gem is consumed on success and one on failure. The consume key is the gem id
            // with 0x1000 set.
            MainCanvas.player.consume(0x1000 | inlayItems[inlayIndex].getGemId(), 1);
            showInlaySuccess = true;
            EventLog.save("CL_GAME_RL", 1);
            break;
          }
          MainCanvas.player.consume(0x1000 | inlayItems[inlayIndex].getGemId(), 1);
          showInlayFailed = true;
          Input.clear();
          break;
        }
        // Cycling only happens with two or more items, and it wraps at both ends. Each move
        // refreshes the texts and the slotsFull and notEnoughGems flags.
        if (inlayItems.length >= 2)
        {
          if (Input.isPressed(4))
          {
            if (--inlayIndex < 0)
              inlayIndex = inlayItems.length - 1;
            refreshGemInfo();
            break;
          }
          if (Input.isPressed(8))
          {
            if (++inlayIndex >= inlayItems.length)
              inlayIndex = 0;
            refreshGemInfo();
          }
        }
      }
      break;
    // Skill page. Confirm spends one point from stat 36 on the selected skill's data[4]. When
    // data[4] reaches SkillData.table[id][6], the skill is replaced in the player's skills array
    // by a new type-2 Attribute with id table[id][2].
    case 5:
    {
      Hero current = MainCanvas.player;
      // The no-points and maxed messages block the page until a key is pressed. The upgraded
      // message is cleared by a key here, and Input.clear keeps that same press from acting on the
      // list.
      if (!showNoSkillPoints && !showSkillMaxed)
      {
        if (showSkillUpgraded && Input.anyKeyPressed())
        {
          showSkillMaxed = false;
          showNoSkillPoints = false;
          showSkillUpgraded = false;
          Input.clear();
          menu.refresh();
        }
        menu.update();
        if (Input.isPressed(8192))
        {
          if (MainCanvas.screenId != 15 && MainCanvas.screenId != 16 && MainCanvas.screenId != 18)
          {
            setState(0);
            break;
          }
          MainCanvas.setScreen(16);
          break;
        }
        if (!Input.isPressed(20480))
          break;
        if (current.stats[36] <= 0)
        {
          showNoSkillPoints = true;
          break;
        }
        // A negative next level marks a skill that cannot advance further.
        if (menu.getSelected().getNextLevel() < 0)
        {
          showSkillMaxed = true;
          break;
        }
        short maxPoints = SkillData.table[menu.getSelected().getId()][6];
        current.stats[36]--;
        menu.getSelected().data[4]++;
        // Example: with maxPoints 3, the third point puts data[4] at 3 and triggers the
        // replacement.
        if (menu.getSelected().data[4] >= maxPoints)
        {
          Attribute upgraded = Attribute.create((short)2, SkillData.table[menu.getSelected().getId()][2]);
          for (int n = 0; n < current.skills.length; n++)
          {
            // The match is by reference, so only the slot holding this exact skill object is
            // replaced.
            if (current.skills[n] == menu.getSelected())
              current.skills[n] = upgraded;
          }
          showSkillUpgraded = true;
          Input.clear();
        }
        break;
      }
      if (Input.anyKeyPressed())
      {
        showSkillMaxed = false;
        showNoSkillPoints = false;
        showSkillUpgraded = false;
        Input.clear();
      }
      break;
    }
    // Quest page. Keys 1 and 2 move the cursor within the visible rows and scroll only when the
    // cursor is at an edge. The description follows the selected quest through Layout.selectText.
    case 6:
      if (Input.isPressed(8192))
      {
        setState(0);
        break;
      }
      if (Input.isPressed(1))
      {
        if (questCursor > 0)
          questCursor--;
        else if (questScroll > 0)
          questScroll--;
        Layout.selectText(questCursor + questScroll);
        break;
      }
      if (Input.isPressed(2))
      {
        // Example with 6 quests: the cursor stops at row 3 and the scroll then rises to at most 2,
        // showing quests 2 to 5. With fewer than 4 quests, the scroll bound is negative, so it
        // never scrolls.
        int visible = Math.min(4, questLines.length);
        if (questCursor < visible - 1)
          questCursor++;
        else if (questScroll < questLines.length - 4)
          questScroll++;
        Layout.selectText(questCursor + questScroll);
      }
      break;
    // Shop page. The checks run in order: success message, no-money message, buy dialog, then the
    // list. Each layer consumes the frame's input.
    case 11:
      if (showBuySuccess)
      {
        if (Input.anyKeyPressed())
          showBuySuccess = false;
        break;
      }
      if (showNoMoney)
      {
        // On the no-money message, confirm leaves to canvas screen 4 with the menu reset, and back
        // only closes the message.
        if (Input.isPressed(20480))
        {
          MainCanvas.setScreen(4);
          menu.reset();
          showNoMoney = false;
          break;
        }
        if (Input.isPressed(8192))
          showNoMoney = false;
        break;
      }
      if (showBuyDialog)
      {
        if (Input.isPressed(4) && buyCount > 1)
          buyCount--;
        if (Input.isPressed(8))
          buyCount++;
        // The cost is recalculated every frame from the current count and checked against the
        // player's money only on confirm.
        int cost = menu.getSelected().getPrice() * buyCount;
        if (Input.isPressed(20480))
        {
          if (cost > player.money)
          {
            showNoMoney = true;
            break;
          }
          showBuyDialog = false;
          showBuySuccess = true;
          // Money is deducted once for the total, and then the item or material is added one unit
          // at a time.
          player.addMoney(-cost);
          switch (shopTab)
          {
          case 0:
            for (int n = 0; n < buyCount; n++)
              player.addItem(menu.getSelected());
            break;
          case 1:
            for (int n = 0; n < buyCount; n++)
              player.addMaterial(menu.getSelected());
            break;
          default:
            break;
          }
          touchPage = 11;
        }
        if (Input.isPressed(8192))
        {
          showBuyDialog = false;
          touchPage = 11;
          buyCount = 0;
        }
        break;
      }
      // Keys 4 and 8 both toggle between the two shop tabs and rebuild the list. The list only
      // scrolls in frames without a tab change.
      if (!Input.isPressed(4) && !Input.isPressed(8))
      {
        menu.update();
      }
      else
      {
        shopTab = shopTab == 0 ? 1 : 0;
        menu.setMode(shopTab == 0 ? 8 : 9, true);
      }
      if (Input.isPressed(8192) || Input.isPressed(16))
      {
        // On canvas screen 16, the canvas is set to its own current screen again, and from
        // anywhere else it goes to screen 4.
        if (MainCanvas.screenId == 16)
        {
          menu.reset();
          MainCanvas.setScreen(MainCanvas.screenId);
        }
        else
        {
          menu.reset();
          MainCanvas.setScreen(4);
        }
      }
      if (Input.isPressed(20480))
      {
        buyCount = 1;
        showBuyDialog = true;
        touchPage = 12;
      }
      break;
    default:
      break;
    }
    // Any key resets the idle counter, whatever page is open.
    if (Input.anyKeyPressed())
      Layout.idleTicks = 0;
    // the 0 key opens the shop from any page
    if (Input.isPressed(16))
    {
      // This runs after the page switch, so on the shop page key 16 first goes through the shop's
      // own exit handling and then reopens page 11 here.
      tabIndex = 0;
      setState(11);
      selectedIndex = 0;
      Input.clear();
    }
  }

  /**
   * Draws the HUD, dims the whole 240x320 screen, then draws the page on top of the stack. On the
   * hub it also draws a blinking hint and the soft-key labels.
   */
  public static void paint(Graphics graphics)
  {
    MainCanvas.drawHud(graphics);
    AnimationLoader.imageSets = EntityTypes.imageSets;
    graphics.setClip(0, 0, 240, 320);
    Draw.fillAlpha(graphics, 0, 0, 240, 320, 1610612736);
    graphics.setFont(FontConfig.mainFont);
    // The stack top is read rather than state. setState keeps the two equal.
    int screen = stateStack[stackTop];
    switch (screen)
    {
    case 0:
      Layout.drawSlot(graphics, 0, 1);
      Layout.drawHighlight(graphics, 0, 2 + selectedIndex);
      Layout.drawSlot(graphics, 0, 8);
      break;
    case 1:
      drawSlots(graphics, 1);
      Layout.drawText(graphics, MainCanvas.player.stats[5] + "", 1, 19, 0, 240895, -1, 19);
      Layout.drawText(graphics, MainCanvas.player.stats[4] + "", 1, 20, 0, 240895, -1, 20);
      Layout.drawText(graphics, MainCanvas.player.stats[6] + "%", 1, 25, 0, 240895, -1, 25);
      Layout.drawText(graphics, MainCanvas.player.stats[2] + "/" + MainCanvas.player.stats[3], 1, 21, 0, 240895, -1, 21);
      Layout.drawText(graphics, MainCanvas.player.stats[0] + "/" + MainCanvas.player.stats[1], 1, 22, 0, 240895, -1, 22);
      Layout.drawText(graphics, MainCanvas.player.stats[35] + "/" + MainCanvas.player.stats[11], 1, 23, 0, 240895, -1, 23);
      Layout.drawText(graphics, MainCanvas.player.stats[19] + "", 1, 24, 0, 240895, -1, -1);
      Layout.drawText(graphics, MainCanvas.player.money + "", 1, 18, 0, 240895, -1, -1);
      // Stat 37 chooses between layout pages 14 and 15 for the extra slots. drawInlayPanel makes
      // the same choice.
      if (MainCanvas.player.stats[37] == 0)
      {
        drawSlots(graphics, 14);
        break;
      }
      drawSlots(graphics, 15);
      break;
    case 2:
      drawEquipPanel(graphics);
      break;
    case 3:
      drawForgePanel(graphics);
      break;
    case 4:
      // With no inlayable items, the page draws only the dimmed HUD.
      if (inlayItems != null)
      {
        drawSlots(graphics, 4);
        if (inlayItems != null)
        {
          AnimationLoader.imageSets = EntityTypes.imageSets;
          placeIcon(4, 14, inlayItems[inlayIndex].getIcon());
          MainCanvas.drawAnim(graphics, cursor);
          Layout.drawText(graphics, inlayName, 4, 13, 17, 240895, -1, 13);
          short[] rect = Layout.getRect(4, 19);
          TextBox.drawWrapped(graphics, inlayInfo, 0, rect[0] - Layout.offsetX, rect[1] - Layout.offsetY, rect[2], rect[3], 17, 240895, -1);
          Layout.drawText(graphics, inlayBonus, 4, 15, 17, 240895, -1, 15);
          if (showInlaySuccess)
            Draw.drawMessage(graphics, inlaySuccessText, null, null, 240895, 0);
          if (showNoGems)
            Draw.drawMessage(graphics, noGemsText, null, null, 240895, 0);
          if (showSlotsFull)
            Draw.drawMessage(graphics, slotsFullText, null, null, 240895, 0);
          if (showInlayFailed)
            Draw.drawMessage(graphics, inlayFailedText, null, null, 240895, 0);
        }
      }
      break;
    case 5:
      drawInlayPanel(graphics);
      break;
    case 6:
      drawItemList(graphics);
      break;
    case 11:
      drawShopPanel(graphics);
      break;
    default:
      break;
    }
    // The counter runs 1 to 9. The hint colour is 304360 on counts up to 7 and white on count 8.
    // On count 9 the counter resets without setting a colour, so the hint keeps whatever colour
    // the page drawing left.
    if (blinkCounter > 8)
      blinkCounter = 0;
    else if (blinkCounter > 7)
      graphics.setColor(16777215);
    else
      graphics.setColor(304360);
    blinkCounter++;
    if (screen == 0)
    {
      Draw.fillAlpha(graphics, 0, 290, 240, 30, -1879048192);
      graphics.drawString("\u63090\u952e\u8fdb\u5165\u968f\u8eab\u7684\u5546\u5e97", 120, 317, 33);
    }
    if (screen == 0)
    {
      // The current colour is saved and restored so the soft-key labels do not change the colour
      // set for later drawing.
      int color = graphics.getColor();
      graphics.setColor(304360);
      graphics.drawString("\u786e\u5b9a", 0, 290, 36);
      graphics.drawString("\u8fd4\u56de", 240, 290, 40);
      graphics.setColor(color);
    }
  }

  /**
   * Switching to a page already on the stack cuts the stack back to it. Any other page is pushed.
   * Example: stack [0, 3], setState(2) gives [0, 3, 2], then setState(0) returns to [0]. The
   * entered page's flags and menu mode are then reset.
   */
  public static void setState(int newState)
  {
    // The canvas is fetched here so handleTouchEvent can send key presses to it.
    canvas = CMIDlet.canvas;
    touchPage = newState;
    boolean found = false;
    int index = 0;
    // going back to a page already on the stack pops everything above it
    while (index <= stackTop)
    {
      if (stateStack[index] != newState)
      {
        index++;
        continue;
      }
      found = true;
      stackTop = index;
      state = stateStack[stackTop];
      break;
    }
    if (!found)
    {
      state = newState;
      stackTop++;
      stateStack[stackTop] = state;
    }
    switch (state)
    {
    case 0:
      player = MainCanvas.player;
      return;
    case 1:
      return;
    case 2:
      // Entering equipment always starts on the three slot rows with no preview.
      choosingEquipment = false;
      computeStatDeltas(null);
      menu.setMode(0, true);
      return;
    case 3:
      showSellDialog = false;
      showActionDialog = false;
      bagTab = 0;
      menu.setMode(4, true);
      return;
    case 4:
      // The items are re-read on every entry. Index and flags are reset only when the list is not
      // null.
      if ((inlayItems = MainCanvas.player.getInlayableItems()) != null)
      {
        inlayIndex = 0;
        notEnoughGems = false;
        slotsFull = false;
        refreshGemInfo();
      }
      return;
    case 5:
      menu.setMode(10, true);
      Input.clear();
      return;
    case 6:
    {
      // Each active quest gets its title with one of two suffixes, chosen by whether its status is
      // 99, plus its description. Cursor and scroll start at the top.
      int[] questIds = QuestLog.getActiveIds();
      questLines = new String[questIds.length][2];
      for (int n = 0; n < questIds.length; n++)
      {
        questLines[n][0] = ItemRegistry.quests[questIds[n]].name;
        if (ItemRegistry.quests[questIds[n]].status == 99)
          questLines[n][0] = questLines[n][0] + "(\u672a\u63d0\u4ea4)";
        else
          questLines[n][0] = questLines[n][0] + "(\u672a\u5b8c\u6210)";
        questLines[n][1] = ItemRegistry.quests[questIds[n]].description;
      }
      questScroll = 0;
      questCursor = 0;
      Layout.textScroll = -1;
      Layout.selectText(0);
      return;
    }
    case 11:
      showNoMoney = false;
      showBuySuccess = false;
      buyCount = 0;
      showBuyDialog = false;
      shopTab = 0;
      menu.setMode(8, true);
      break;
    default:
      break;
    }
  }

  /**
   * Draws every slot of a layout page in index order.
   */
  private static void drawSlots(Graphics graphics, int page)
  {
    for (int slot = 0; slot < Layout.slots[page].length; slot++)
      Layout.drawSlot(graphics, page, slot);
  }

  /**
   * Draws the quest page. Row r of the up to four visible rows shows quest questScroll + r. For
   * example, scroll 2 and row 1 show quest 3. The selected quest's description goes in slot 12.
   */
  private static void drawItemList(Graphics graphics)
  {
    drawSlots(graphics, 6);
    if (questLines.length > 0)
      Layout.drawHighlight(graphics, 6, 14 + questCursor);
    int visible = Math.min(4, questLines.length);
    for (int row = 0; row < visible; row++)
    {
      short[] rect = Layout.getRect(6, row + 18);
      Rect area = new Rect(rect[0] - Layout.offsetX, rect[1] - Layout.offsetY, rect[2], rect[3]);
      Layout.drawTextInRect(graphics, questLines[questScroll + row][0], area, 240895, -1, row + questScroll);
    }
    // The bound check covers an empty quest list, where no description is drawn.
    if (questCursor + questScroll < questLines.length)
      Layout.drawText(graphics, questLines[questCursor + questScroll][1], 6, 12, Layout.getAnchor(6, 12), 240895, -1, questCursor + questScroll);
  }

  /**
   * Draws the equipment page. It shows five stat rows with the preview delta added, then either
   * the candidate list or the three slot rows, then a scroll bar, the description and the level
   * message.
   */
  private static void drawEquipPanel(Graphics graphics)
  {
    drawSlots(graphics, 2);
    for (int row = 0; row < statDeltas.length; row++)
    {
      int statIndex = 0;
      switch (row)
      {
      case 0:
        statIndex = 1;
        break;
      case 1:
        statIndex = 3;
        break;
      case 2:
        statIndex = 4;
        break;
      case 3:
        statIndex = 5;
        break;
      case 4:
        statIndex = 6;
        break;
      default:
        break;
      }
      String arrow = " ";
      int color;
      // A positive delta gets one colour and arrow, a negative delta another, and zero the normal
      // text colour with a blank arrow.
      if (statDeltas[row] > 0)
      {
        color = 65280;
        arrow = "\u5347";
      }
      else if (statDeltas[row] < 0)
      {
        color = 16711680;
        arrow = "\u964d";
      }
      else
      {
        color = 240895;
      }
      // Row 4 is stat 6, shown with a percent sign in slots 38 and 39. Rows 0 to 3 use slots 16 -
      // row and 36 - row, so row 0 lands in slot 16 and row 3 in slot 13.
      if (row == 4)
      {
        Layout.drawText(graphics, (MainCanvas.player.stats[statIndex] + statDeltas[row]) + "%", 2, 38, 0, color, -1, 16 - row);
        Layout.drawText(graphics, arrow, 2, 39, 0, color, -1, 36 - row);
      }
      else
      {
        Layout.drawText(graphics, (MainCanvas.player.stats[statIndex] + statDeltas[row]) + "", 2, 16 - row, 0, color, -1, 16 - row);
        Layout.drawText(graphics, arrow, 2, 36 - row, 0, color, -1, 36 - row);
      }
    }
    if (choosingEquipment)
    {
      int rows = Math.min(menu.getVisibleRows(), menu.getCount());
      Layout.drawHighlight(graphics, 2, 19 + menu.getCursorRow());
      for (int row = 0; row < rows; row++)
      {
        // Absolute list index 0 is drawn as a back entry instead of an item. updateInput treats
        // confirming it as closing the list.
        if (row + menu.getScrollOffset() == 0)
        {
          Layout.drawText(graphics, "\u8fd4\u56de", 2, 19, 0, 240895, -1, 19);
        }
        else
        {
          Attribute item = menu.getItem(row + menu.getScrollOffset());
          Layout.drawText(graphics, "\u88c5\u5907" + item.getName(), 2, row + 19, 0, 240895, -1, 19);
        }
      }
    }
    else
    {
      Layout.drawHighlight(graphics, 2, 19 + menu.getCursorRow());
      for (int row = 0; row < menu.getVisibleRows(); row++)
      {
        // Each slot row spans three layout slots: label at 22 + 3r, icon at 23 + 3r and item name
        // at 24 + 3r.
        Layout.drawText(graphics, SLOT_NAMES[row + menu.getScrollOffset()], 2, 22 + row * 3, 0, 240895, -1, 22);
        Attribute item = menu.getItem(row + menu.getScrollOffset());
        if (item != null)
        {
          Layout.drawText(graphics, item.getName(), 2, 24 + row * 3, 0, 240895, -1, 24);
          placeIcon(2, 23 + row * 3, item.getIcon());
          MainCanvas.drawAnim(graphics, cursor);
        }
        else
        {
          Layout.drawText(graphics, "\u672a\u88c5\u5907", 2, 24 + row * 3, 0, 240895, -1, 24);
        }
      }
    }
    if (menu.getCount() > 0)
      drawScrollBar(graphics, 2, 31, menu.getCount(), menu.getVisibleRows(), menu.getSelectedIndex(), 16711680);
    if (menu.getSelected() != null)
      Layout.drawText(graphics, menu.getSelected().getDescription(), 2, 18, 17, 240895, -1, 19 + menu.getSelectedIndex());
    if (showLevelTooLow)
      Draw.drawMessage(graphics, levelTooLowText, null, null, 240895, 0);
  }

  /**
   * Rebuilds the name, the info text and the bonus text for the current inlay item, and sets
   * slotsFull and notEnoughGems. When slots are full it returns early, leaving notEnoughGems as it
   * was.
   */
  private static void refreshGemInfo()
  {
    if (inlayItems == null)
      return;
    Layout.textScroll = -1;
    Attribute item = inlayItems[inlayIndex];
    inlayName = item.getName();
    if (item.isSlotsFull())
    {
      inlayInfo = "\u88c5\u5907\u63d2\u69fd\u5df2\u6ee1\uff01";
      inlayBonus = " ";
      slotsFull = true;
      return;
    }
    int nextLevel = item.getInlaidCount() + 1;
    short type = item.getType();
    // The gem name depends on the item type: one name for type 0, another for type 1, and a third
    // for every other type.
    String gemName = type == 0 ? "\u529b\u91cf\u77f3" : type == 1 ? "\u91d1\u521a\u77f3" : "\u5fc5\u6740\u77f3";
    int gemCount = MainCanvas.player.getGemCount(item);
    if (1 > gemCount)
      notEnoughGems = true;
    else
      notEnoughGems = false;
    // The lines are joined with '&'. The inlaid count and capacity are both shown one lower than
    // stored. For example, getInlaidCount 3 and data[5] 6 display as 2/5.
    inlayInfo = "\u6709" + gemName + gemCount + "&" + "\u5df2\u9576\u5d4c\u5b9d\u77f3" + (item.getInlaidCount() - 1) + "/" + (item.data[5] - 1) + "&\u6210\u529f\u7387\uff1a" + item.getSuccessRate(nextLevel) + "%";
    // The bonus comes from the stats the item would have after one more gem. Type 0 shows index 4,
    // type 1 shows index 5, and any other type shows index 6 with a percent sign.
    short[] levelStats = item.getStatsAt((short)(item.getInlaidCount() + 1));
    short attack = levelStats[4];
    short defense = levelStats[5];
    short critical = levelStats[6];
    if (type == 0)
      inlayBonus = "\u653b\u51fb + " + attack;
    else if (type == 1)
      inlayBonus = "\u9632\u5fa1 + " + defense;
    else
      inlayBonus = "\u66b4\u51fb + " + critical + "%";
    slotsFull = false;
  }

  /**
   * Draws the bag page. The active tab is drawn with its active icon and label by setting them
   * just for this drawSlots call and clearing them back to -1 afterwards, so the next tab choice
   * starts clean. The action dialog uses the same trick.
   */
  private static void drawForgePanel(Graphics graphics)
  {
    int tabSlot = 5 + bagTab;
    Layout.setIcon(3, tabSlot, Layout.getActiveIcon(3, tabSlot));
    Layout.setLabel(3, tabSlot, Layout.getActiveLabel(3, tabSlot));
    drawSlots(graphics, 3);
    Layout.setIcon(3, tabSlot, (short)-1);
    Layout.setLabel(3, tabSlot, (short)-1);
    int rows = Math.min(menu.getCount(), menu.getVisibleRows());
    Layout.drawHighlight(graphics, 3, 25 + menu.getCursorRow());
    for (int row = 0; row < rows; row++)
    {
      Attribute item = menu.getItem(row + menu.getScrollOffset());
      // Each bag row spans three slots: icon at 29 + 3r, name at 30 + 3r and count at 31 + 3r.
      Layout.drawText(graphics, item.getName(), 3, 30 + row * 3, 0, 240895, -1, 30);
      Layout.drawText(graphics, item.getCount() + "", 3, 31 + row * 3, 0, 240895, -1, 31);
      placeIcon(3, 29 + row * 3, item.getIcon());
      MainCanvas.drawAnim(graphics, cursor);
    }
    if (menu.getSelected() != null)
      Layout.drawText(graphics, menu.getSelected().getDescription(), 3, 21, 17, 240895, -1, menu.getSelectedIndex());
    if (menu.getCount() > 0)
      drawScrollBar(graphics, 3, 42, menu.getCount(), menu.getVisibleRows(), menu.getSelectedIndex(), 16711680);
    if (showActionDialog)
    {
      Layout.setIcon(9, 2 + dialogChoice, Layout.getActiveIcon(9, 2 + dialogChoice));
      Layout.setLabel(9, 2 + dialogChoice, Layout.getActiveLabel(9, 2 + dialogChoice));
      drawSlots(graphics, 9);
      Layout.setIcon(9, 2 + dialogChoice, (short)-1);
      Layout.setLabel(9, 2 + dialogChoice, (short)-1);
    }
    else if (showSellDialog)
    {
      drawSlots(graphics, 12);
      Layout.drawText(graphics, sellTitle, 12, 5, 17, 240895, -1, 5);
      Layout.drawText(graphics, menu.getSelected().getName(), 12, 7, 17, 240895, -1, 7);
      Layout.drawText(graphics, sellCount + "", 12, 4, 17, 240895, -1, 4);
      // The displayed sale total uses the same half-price integer division as the sale itself.
      Layout.drawText(graphics, sellCount * menu.getSelected().getPrice() / 2 + "", 12, 6, 17, 240895, -1, 6);
    }
    if (showCannotSell)
      Draw.drawMessage(graphics, cannotSellText, null, null, 240895, 0);
  }

  /**
   * Draws the skill page. It shows the remaining points from stat 36 and one progress bar per
   * visible skill. Only one message shows at a time, in priority order: upgraded, then no points,
   * then maxed.
   */
  private static void drawInlayPanel(Graphics graphics)
  {
    drawSlots(graphics, 5);
    Layout.drawText(graphics, player.stats[36] + "", 5, 15, 17, 240895, -1, 15);
    Layout.drawHighlight(graphics, 5, 8 + menu.getCursorRow());
    for (int row = 0; row < Math.min(menu.getCount(), menu.getVisibleRows()); row++)
    {
      short[] rect = Layout.getRect(5, row + 11);
      Rect area = new Rect(rect[0] - Layout.offsetX, rect[1] - Layout.offsetY, rect[2], rect[3]);
      short maxPoints = SkillData.table[menu.getItem(row + menu.getScrollOffset()).getId()][6];
      short points = menu.getItem(row + menu.getScrollOffset()).data[4];
      if (maxPoints > 0)
      {
        // Example: a rectangle 100 wide with 2 of 5 points fills 40 pixels. A skill with maxPoints
        // 0 gets no bar, which also avoids dividing by zero.
        int barWidth = rect[2] * points / maxPoints;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16763648);
        graphics.fillRoundRect(rect[0] - Layout.offsetX, rect[1] - Layout.offsetY + 1, barWidth, rect[3] - 2, 3, 3);
      }
      Layout.drawTextInRect(graphics, menu.getItem(row + menu.getScrollOffset()).getName() + " " + points + "/" + maxPoints, area, 240895, -1, row == menu.getCursorRow() ? 0 : 1);
    }
    Layout.drawText(graphics, menu.getSelected().getDescription(), 5, 6, 17, 240895, -1, menu.getSelectedIndex());
    if (MainCanvas.player.stats[37] == 0)
      drawSlots(graphics, 14);
    else
      drawSlots(graphics, 15);
    if (showSkillUpgraded)
    {
      Draw.drawMessage(graphics, skillUpgradedText, null, null, 240895, 0);
      return;
    }
    if (showNoSkillPoints)
    {
      Draw.drawMessage(graphics, noSkillPointsText, null, null, 240895, 0);
      return;
    }
    if (showSkillMaxed)
      Draw.drawMessage(graphics, skillMaxedText, null, null, 240895, 0);
  }

  /**
   * Stores the tab index that getTabIndex returns.
   */
  public static void setTabIndex(byte index)
  {
    tabIndex = index;
  }

  public static byte getTabIndex()
  {
    return tabIndex;
  }

  /**
   * Draws the shop page: tab highlight, money, rows spaced two slots apart with icon and name, and
   * each price drawn with the gold digit image. The buy dialog and messages are drawn on top, and
   * the success message hides the no-money one.
   */
  private static void drawShopPanel(Graphics graphics)
  {
    drawSlots(graphics, 11);
    Layout.drawHighlight(graphics, 11, 10 + shopTab);
    Layout.drawSlot(graphics, 11, 14);
    Layout.drawSlot(graphics, 11, 16);
    Layout.drawText(graphics, player.money + "", 11, 28, 17, 240895, -1, 28);
    int rows = Math.min(menu.getVisibleRows(), menu.getCount());
    Layout.drawHighlight(graphics, 11, 23 + menu.getCursorRow());
    for (int row = 0; row < rows; row++)
    {
      Attribute item = menu.getItem(row + menu.getScrollOffset());
      Layout.drawText(graphics, item.getName(), 11, 31 + (row << 1), 0, 240895, -1, 37);
      placeIcon(11, 30 + (row << 1), item.getIcon());
      MainCanvas.drawAnim(graphics, cursor);
      short[] rect = Layout.getRect(11, row + 40);
      Draw.drawNumber(graphics, MainCanvas.goldNumImage, item.getPrice() + "", rect[0] + rect[2] - 20, rect[1] + rect[3] + 52, 40, 10);
    }
    if (menu.getCount() > 0)
      drawScrollBar(graphics, 11, 29, menu.getCount(), menu.getVisibleRows(), menu.getSelectedIndex(), 16711680);
    if (menu.getSelected() != null)
      Layout.drawText(graphics, menu.getSelected().getDescription(), 11, 19, 17, 240895, -1, menu.getSelectedIndex());
    if (showBuyDialog)
    {
      drawSlots(graphics, 12);
      Layout.drawText(graphics, "\u8d2d\u4e70", 12, 5, 17, 240895, -1, 5);
      Layout.drawText(graphics, menu.getSelected().getName(), 12, 7, 17, 240895, -1, 7);
      Layout.drawText(graphics, buyCount + "", 12, 4, 17, 240895, -1, 4);
      // The dialog total is price times the current count, the same value the confirm check
      // compares against money.
      Layout.drawText(graphics, menu.getSelected().getPrice() * buyCount + "", 12, 6, 17, 240895, -1, 6);
    }
    if (showBuySuccess)
    {
      Draw.drawMessage(graphics, buySuccessText, null, null, 240895, 0);
      return;
    }
    if (showNoMoney)
      Draw.drawMessage(graphics, noMoneyText, null, null, 240895, 0);
  }

  /**
   * Maps a tap to the same actions as keys. Most message flags are dismissed by any tap, sent as
   * key 5. The inlay-failed, no-gems and no-money messages instead answer to two soft-key
   * rectangles. Otherwise, soft-key taps send 6 or 7, and a rectangle hit on the current page
   * selects a row or tab.
   */
  public static void handleTouchEvent(int x, int y)
  {
    if (!showCannotSell && !showSlotsFull && !showInlaySuccess && !showBuySuccess && !showNoSkillPoints && !showSkillUpgraded && !showSkillMaxed && !showLevelTooLow)
    {
      if (!showInlayFailed && !showNoGems && !showNoMoney)
      {
        // Off the hub, the left and right rectangles of entry 19 act as keys 6 and 7. On the hub,
        // only the bottom-right corner is tested, as key 7.
        if (touchPage != 0)
        {
          if (MainCanvas.hitTest(x, y, TOUCH_AREAS[19][0]))
            canvas.keyPressed(6);
          else if (MainCanvas.hitTest(x, y, TOUCH_AREAS[19][1]))
            canvas.keyPressed(7);
        }
        else if (MainCanvas.hitTest(x, y, new short[] { 200, 290, 240, 320 }))
        {
          canvas.keyPressed(7);
        }
        short[][] areas = TOUCH_AREAS[touchPage];
        // The first matching rectangle wins, and its fifth value is the hit code. Pages with an
        // empty list leave the code at -1 and return.
        short hit = -1;
        if (areas != null && areas.length > 0)
        {
          for (int n = 0; n < areas.length; n++)
          {
            if (MainCanvas.hitTest(x, y, areas[n]))
            {
              hit = areas[n][4];
              break;
            }
          }
        }
        if (hit < 0)
          return;
        switch (touchPage)
        {
        case 0:
          // Hub codes are 100 plus an entry index. Tapping the already selected entry confirms it,
          // and tapping any other entry only selects it.
          if (hit - 100 == selectedIndex)
          {
            canvas.keyPressed(5);
            return;
          }
          selectedIndex = hit - 100;
          return;
        case 1:
          return;
        case 2:
          if (hit == menu.getCursorRow())
            canvas.keyPressed(5);
          else
            menu.select(hit);
          computeStatDeltas(menu.getSelected());
          return;
        case 3:
          // Codes of 100 or more pick a bag tab and rebuild the list. Lower codes are visible
          // rows. Tapping the cursor row confirms, and tapping another row moves the cursor there.
          if (hit >= 100)
          {
            switch (bagTab = hit - 100)
            {
            case 0:
              menu.setMode(4, true);
              return;
            case 1:
              menu.setMode(5, true);
              return;
            case 2:
              menu.setMode(6, true);
              return;
            case 3:
              menu.setMode(7, true);
              break;
            default:
              break;
            }
            return;
          }
          if (hit == menu.getCursorRow())
          {
            canvas.keyPressed(5);
            return;
          }
          menu.select(hit);
          return;
        case 4:
          // The two arrow rectangles send keys 3 and 4 rather than updating inlayIndex directly.
          if (MainCanvas.hitTest(x, y, TOUCH_AREAS[4][0]))
          {
            canvas.keyPressed(3);
            return;
          }
          if (MainCanvas.hitTest(x, y, TOUCH_AREAS[4][1]))
          {
            canvas.keyPressed(4);
            return;
          }
          break;
        case 5:
          if (menu.getCursorRow() == hit)
            canvas.keyPressed(5);
          else
            menu.select(hit);
          Layout.selectText(menu.getSelectedIndex());
          return;
        case 6:
          // Tapping a different quest row moves the cursor and the description. Tapping the
          // current row does nothing more.
          if (questCursor != hit)
          {
            questCursor = hit;
            Layout.selectText(hit + questScroll);
            return;
          }
          break;
        case 9:
          // Tapping the highlighted dialog option confirms it, and tapping the other option only
          // highlights it.
          if (dialogChoice == hit)
          {
            canvas.keyPressed(5);
            return;
          }
          dialogChoice = hit;
          return;
        case 11:
          // Codes 100 and 101 pick a shop tab and rebuild the list. Row codes behave as on the bag
          // page.
          if (hit >= 100)
          {
            shopTab = hit - 100;
            menu.setMode(shopTab == 0 ? 8 : 9, true);
            return;
          }
          if (hit == menu.getCursorRow())
          {
            canvas.keyPressed(5);
            return;
          }
          menu.select(hit);
          return;
        case 12:
          // In the count dialog, the lower rectangles send keys 6 and 7. The upper rectangles
          // match but send nothing.
          if (MainCanvas.hitTest(x, y, TOUCH_AREAS[12][2]))
          {
            canvas.keyPressed(6);
            return;
          }
          if (MainCanvas.hitTest(x, y, TOUCH_AREAS[12][3]))
            canvas.keyPressed(7);
          break;
        default:
          break;
        }
        return;
      }
      // For these three messages, only the two soft-key rectangles of entry 18 respond, as keys 6
      // and 7.
      if (MainCanvas.hitTest(x, y, TOUCH_AREAS[18][0]))
      {
        canvas.keyPressed(6);
        return;
      }
      if (MainCanvas.hitTest(x, y, TOUCH_AREAS[18][1]))
        canvas.keyPressed(7);
      return;
    }
    // any touch dismisses an open message box
    canvas.keyPressed(5);
  }
}
