/*
 * Holds every character-screen page as a table of rectangles and draws them on request: screens
 * call drawSlot for boxes, icons and labels and drawText for wrapped text, all shifted by offsetX
 * and offsetY. setIcon and setLabel mark slots active through shownIcons and shownLabels, and a
 * mark lasts until it is set back to -1. The selected text's scroll is shared state: selectText
 * restarts it, and every draw of that text advances idleTicks and then textScroll, so it moves
 * only while the text is drawn each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The character screen's page layouts. slots[page][slot] is x, y, width, height, fill, icon,
 * label, active icon, active label and label anchor (null: an unused slot); a group slot adds the
 * first and last slot it draws after itself. Fills index FILLS, labels LABELS and icons are frames
 * of the UI animation; -1 is none. Text drawn into a slot wraps inside it, and the selected text
 * (selectText) steps down a line every 20 idle frames when it has more lines than fit.
 */
public class Layout
{
  /**
   * Subtracted from every slot position when drawing, which moves a whole page; the rectangle
   * given to drawTextInRect is not shifted.
   */
  public static int offsetX;
  public static int offsetY;
  /** Lines the selected text is stepped down by; -1 starts it again at its first line. */
  public static int textScroll;
  /** Frames since a key was pressed or the selected text stepped. */
  public static int idleTicks;
  /**
   * The textId whose overflow scrolls; every other text shows from its first line.
   */
  private static int selectedText;
  /** Fill colours (alpha in the top byte) and their border colours: panel, box, highlight, dialog. */
  private static final int[] FILLS = { 0, 0xE0101C30, 0xB0283C5C, 0x90C08000, 0xF0182840 };
  /**
   * Indexed like FILLS; index 0 is never drawn, because fill skips a fill of 0.
   */
  private static final int[] BORDERS = { 0, 0x5080C0, 0x3C6090, 0xFFE040, 0x80A0E0 };
  /**
   * The FILLS index used for active slots and for drawHighlight.
   */
  private static final int HIGHLIGHT = 3;
  /**
   * Indexed by a slot's label and active-label fields, s[6] and s[8].
   */
  private static final String[] LABELS = { "属性", "装备", "背包", "镶嵌", "技能", "任务", "确定", "返回", "人物属性", "金钱", "防御", "攻击", "魔法", "生命", "经验", "等级", "暴击", "常态", "变身", "生命上限", "魔法上限", "药品", "材料", "<", ">", "确定键为技能加点", "技能点", "加点", "使用", "出售", "商店", "道具", "购买", "操作" };
  /**
   * Rows are indexed [page][slot], and pages 7, 8, 10 and 13 are empty. A slot's anchor uses
   * Graphics bits: 20 is TOP | LEFT, 17 is TOP | HCENTER and 33 is BOTTOM | HCENTER, and drawSlot
   * places the label from them.
   */
  public static short[][][] slots =
  {
    // 0 the menu bar: panel 1, entries 2 to 7 (highlighted), group 8 draws the entries
    { null, { 24, 208, 182, 56, 1, -1, -1, -1, -1, 0 }, { 30, 213, 28, 47, 0, 26, 0, -1, -1, 33 }, { 58, 213, 28, 47, 0, 27, 1, -1, -1, 33 }, { 86, 213, 28, 47, 0, 28, 2, -1, -1, 33 }, { 114, 213, 28, 47, 0, 29, 3, -1, -1, 33 }, { 142, 213, 28, 47, 0, 30, 4, -1, -1, 33 }, { 170, 213, 28, 47, 0, 31, 5, -1, -1, 33 }, { 30, 213, 168, 47, 0, -1, -1, -1, -1, 0, 2, 7 } },
    // 1 stats: names 10 to 17 and values 18 to 25 (money, defense, attack, mana, life, experience, level, critical)
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 120, 18, 0, -1, 8, -1, -1, 20 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 }, null, null, null, null, null, null, null,
      { 36, 220, 64, 20, 0, -1, 9, -1, -1, 20 }, { 36, 154, 64, 20, 0, -1, 10, -1, -1, 20 }, { 36, 132, 64, 20, 0, -1, 11, -1, -1, 20 }, { 36, 110, 64, 20, 0, -1, 12, -1, -1, 20 }, { 36, 88, 64, 20, 0, -1, 13, -1, -1, 20 }, { 36, 198, 64, 20, 0, -1, 14, -1, -1, 20 }, { 36, 66, 64, 20, 0, -1, 15, -1, -1, 20 }, { 36, 176, 64, 20, 0, -1, 16, -1, -1, 20 },
      { 104, 220, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 154, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 132, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 110, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 88, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 198, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 66, 100, 20, 2, -1, -1, -1, -1, 0 }, { 104, 176, 100, 20, 2, -1, -1, -1, -1, 0 } },
    // 2 equipment: stat names 2 to 6, values 16 to 13 and 38, arrows 36 to 33 and 39, list rows
    // 19 to 21, worn rows of slot name, icon and item name 22 to 30, scroll bar 31, description 18
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 120, 18, 0, -1, 1, -1, -1, 20 }, { 32, 62, 70, 15, 0, -1, 19, -1, -1, 20 }, { 32, 77, 70, 15, 0, -1, 20, -1, -1, 20 }, { 32, 92, 70, 15, 0, -1, 11, -1, -1, 20 }, { 32, 107, 70, 15, 0, -1, 10, -1, -1, 20 }, { 32, 122, 70, 15, 0, -1, 16, -1, -1, 20 },
      { 30, 243, 40, 20, 2, -1, 6, -1, -1, 17 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 }, null, null, null, null,
      { 104, 107, 60, 15, 0, -1, -1, -1, -1, 0 }, { 104, 92, 60, 15, 0, -1, -1, -1, -1, 0 }, { 104, 77, 60, 15, 0, -1, -1, -1, -1, 0 }, { 104, 62, 60, 15, 0, -1, -1, -1, -1, 0 }, null,
      { 26, 202, 188, 40, 0, -1, -1, -1, -1, 17 }, { 50, 140, 132, 20, 2, -1, -1, -1, -1, 0 }, { 50, 160, 132, 20, 2, -1, -1, -1, -1, 0 }, { 50, 180, 132, 20, 2, -1, -1, -1, -1, 0 },
      { 52, 140, 30, 20, 0, -1, -1, -1, -1, 0 }, { 84, 140, 20, 20, 0, -1, -1, -1, -1, 0 }, { 106, 140, 74, 20, 0, -1, -1, -1, -1, 0 },
      { 52, 160, 30, 20, 0, -1, -1, -1, -1, 0 }, { 84, 160, 20, 20, 0, -1, -1, -1, -1, 0 }, { 106, 160, 74, 20, 0, -1, -1, -1, -1, 0 },
      { 52, 180, 30, 20, 0, -1, -1, -1, -1, 0 }, { 84, 180, 20, 20, 0, -1, -1, -1, -1, 0 }, { 106, 180, 74, 20, 0, -1, -1, -1, -1, 0 },
      { 184, 140, 5, 60, 2, -1, -1, -1, -1, 0 }, null,
      { 168, 107, 24, 15, 0, -1, -1, -1, -1, 0 }, { 168, 92, 24, 15, 0, -1, -1, -1, -1, 0 }, { 168, 77, 24, 15, 0, -1, -1, -1, -1, 0 }, { 168, 62, 24, 15, 0, -1, -1, -1, -1, 0 }, null,
      { 104, 122, 60, 15, 0, -1, -1, -1, -1, 0 }, { 168, 122, 24, 15, 0, -1, -1, -1, -1, 0 } },
    // 3 bag: list box 4, tabs 5 to 8, description 21, highlights 25 to 28, rows of icon, name and
    // count 29 to 40, scroll bar 42
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 120, 18, 0, -1, 2, -1, -1, 20 }, { 30, 243, 40, 20, 2, -1, 6, -1, -1, 17 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 }, { 47, 114, 134, 78, 2, -1, -1, -1, -1, 0 },
      { 52, 70, 30, 28, 2, -1, 21, -1, 21, 17 }, { 86, 70, 30, 28, 2, -1, 22, -1, 22, 17 }, { 122, 70, 30, 28, 2, -1, 1, -1, 1, 17 }, { 158, 70, 30, 28, 2, -1, 5, -1, 5, 17 },
      null, null, null, null, null, null, null, null, null, null, null, null,
      { 26, 196, 188, 45, 0, -1, -1, -1, -1, 17 }, null, null, null,
      { 49, 116, 131, 19, 0, -1, -1, -1, -1, 0 }, { 49, 135, 131, 19, 0, -1, -1, -1, -1, 0 }, { 49, 154, 131, 19, 0, -1, -1, -1, -1, 0 }, { 49, 173, 131, 19, 0, -1, -1, -1, -1, 0 },
      { 51, 116, 18, 19, 0, -1, -1, -1, -1, 0 }, { 71, 116, 80, 19, 0, -1, -1, -1, -1, 0 }, { 152, 116, 28, 19, 0, -1, -1, -1, -1, 0 },
      { 51, 135, 18, 19, 0, -1, -1, -1, -1, 0 }, { 71, 135, 80, 19, 0, -1, -1, -1, -1, 0 }, { 152, 135, 28, 19, 0, -1, -1, -1, -1, 0 },
      { 51, 154, 18, 19, 0, -1, -1, -1, -1, 0 }, { 71, 154, 80, 19, 0, -1, -1, -1, -1, 0 }, { 152, 154, 28, 19, 0, -1, -1, -1, -1, 0 },
      { 51, 173, 18, 19, 0, -1, -1, -1, -1, 0 }, { 71, 173, 80, 19, 0, -1, -1, -1, -1, 0 }, { 152, 173, 28, 19, 0, -1, -1, -1, -1, 0 },
      null, { 182, 116, 5, 76, 2, -1, -1, -1, -1, 0 } },
    // 4 inlay: arrows 2 and 3, name 13, icon 14, bonus 15, gem text 19
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 120, 18, 0, -1, 3, -1, -1, 20 }, { 80, 68, 28, 25, 2, -1, 23, -1, -1, 17 }, { 132, 68, 24, 25, 2, -1, 24, -1, -1, 17 },
      { 30, 243, 40, 20, 2, -1, 3, -1, -1, 17 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 }, null, null, null, null, null, null, null,
      { 30, 96, 180, 18, 0, -1, -1, -1, -1, 0 }, { 108, 68, 24, 25, 2, -1, -1, -1, -1, 0 }, { 30, 170, 180, 18, 0, -1, -1, -1, -1, 0 }, null, null, null,
      { 30, 116, 180, 50, 0, -1, -1, -1, -1, 0 } },
    // 5 skills: hint 4, description 6, highlights 8 to 10, rows 11 to 13, points 14 and 15
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 120, 18, 0, -1, 4, -1, -1, 20 }, { 30, 243, 40, 20, 2, -1, 27, -1, -1, 17 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 },
      { 26, 70, 188, 18, 0, -1, 25, -1, -1, 17 }, null, { 26, 198, 188, 44, 0, -1, -1, -1, -1, 17 }, null,
      { 48, 133, 131, 20, 0, -1, -1, -1, -1, 0 }, { 48, 153, 131, 20, 0, -1, -1, -1, -1, 0 }, { 48, 173, 131, 20, 0, -1, -1, -1, -1, 0 },
      { 48, 133, 131, 20, 2, -1, -1, -1, -1, 0 }, { 48, 153, 131, 20, 2, -1, -1, -1, -1, 0 }, { 48, 173, 131, 20, 2, -1, -1, -1, -1, 0 },
      { 48, 108, 60, 20, 0, -1, 26, -1, -1, 20 }, { 110, 108, 60, 20, 0, -1, -1, -1, -1, 0 } },
    // 6 quests: description 12, highlights 14 to 17, rows 18 to 21
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 120, 18, 0, -1, 5, -1, -1, 20 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 }, null, null, null, null, null, null, null, null, null,
      { 26, 168, 188, 72, 0, -1, -1, -1, -1, 20 }, null,
      { 48, 82, 131, 20, 0, -1, -1, -1, -1, 0 }, { 48, 102, 131, 20, 0, -1, -1, -1, -1, 0 }, { 48, 122, 131, 20, 0, -1, -1, -1, -1, 0 }, { 48, 142, 131, 20, 0, -1, -1, -1, -1, 0 },
      { 48, 82, 131, 20, 2, -1, -1, -1, -1, 0 }, { 48, 102, 131, 20, 2, -1, -1, -1, -1, 0 }, { 48, 122, 131, 20, 2, -1, -1, -1, -1, 0 }, { 48, 142, 131, 20, 2, -1, -1, -1, -1, 0 } },
    {},
    {},
    // 9 use or sell: choices 2 and 3
    { { 94, 100, 54, 62, 4, -1, -1, -1, -1, 0 }, { 94, 102, 54, 18, 0, -1, 33, -1, -1, 17 }, { 102, 122, 38, 18, 2, -1, 28, -1, 28, 17 }, { 102, 140, 38, 18, 2, -1, 29, -1, 29, 17 } },
    {},
    // 11 shop: money 2 and 28, list box 5, tabs 10 and 11 with labels 14 and 16, description 19,
    // highlights 23 to 27, scroll bar 29, rows of icon and name 30 to 39, price anchors 40 to 44
    // (ForgeScreen draws a price 52 below its anchor's bottom)
    { { 20, 40, 200, 228, 1, -1, -1, -1, -1, 0 }, { 26, 42, 80, 18, 0, -1, 30, -1, -1, 20 }, { 124, 42, 34, 18, 0, -1, 9, -1, -1, 20 }, { 30, 243, 40, 20, 2, -1, 32, -1, -1, 17 }, { 170, 243, 42, 20, 2, -1, 7, -1, -1, 17 },
      { 48, 94, 134, 104, 2, -1, -1, -1, -1, 0 }, null, null, null, null,
      { 45, 71, 38, 21, 2, -1, -1, -1, -1, 0 }, { 83, 71, 39, 21, 2, -1, -1, -1, -1, 0 }, null, null, { 45, 71, 38, 21, 0, -1, 31, -1, -1, 17 }, null, { 83, 71, 39, 21, 0, -1, 22, -1, -1, 17 }, null, null,
      { 26, 200, 188, 42, 0, -1, -1, -1, -1, 17 }, null, null, null,
      { 50, 96, 130, 20, 0, -1, -1, -1, -1, 0 }, { 50, 116, 130, 20, 0, -1, -1, -1, -1, 0 }, { 50, 136, 130, 20, 0, -1, -1, -1, -1, 0 }, { 50, 156, 130, 20, 0, -1, -1, -1, -1, 0 }, { 50, 176, 130, 20, 0, -1, -1, -1, -1, 0 },
      { 158, 42, 56, 18, 0, -1, -1, -1, -1, 0 }, { 184, 96, 5, 100, 2, -1, -1, -1, -1, 0 },
      { 52, 96, 18, 20, 0, -1, -1, -1, -1, 0 }, { 72, 96, 70, 20, 0, -1, -1, -1, -1, 0 }, { 52, 116, 18, 20, 0, -1, -1, -1, -1, 0 }, { 72, 116, 70, 20, 0, -1, -1, -1, -1, 0 },
      { 52, 136, 18, 20, 0, -1, -1, -1, -1, 0 }, { 72, 136, 70, 20, 0, -1, -1, -1, -1, 0 }, { 52, 156, 18, 20, 0, -1, -1, -1, -1, 0 }, { 72, 156, 70, 20, 0, -1, -1, -1, -1, 0 },
      { 52, 176, 18, 20, 0, -1, -1, -1, -1, 0 }, { 72, 176, 70, 20, 0, -1, -1, -1, -1, 0 },
      { 140, 39, 56, 20, 0, -1, -1, -1, -1, 0 }, { 140, 59, 56, 20, 0, -1, -1, -1, -1, 0 }, { 140, 79, 56, 20, 0, -1, -1, -1, -1, 0 }, { 140, 99, 56, 20, 0, -1, -1, -1, -1, 0 }, { 140, 119, 56, 20, 0, -1, -1, -1, -1, 0 } },
    // 12 count dialog: arrows 1 and 2, buttons 3 and 8, count 4, title 5, total price 6, name 7
    { { 60, 108, 120, 102, 4, -1, -1, -1, -1, 0 }, { 86, 154, 22, 18, 2, -1, 23, -1, -1, 17 }, { 132, 154, 22, 18, 2, -1, 24, -1, -1, 17 }, { 64, 188, 34, 19, 2, -1, 6, -1, -1, 17 },
      { 108, 154, 24, 18, 0, -1, -1, -1, -1, 0 }, { 60, 110, 120, 18, 0, -1, -1, -1, -1, 0 }, { 60, 172, 120, 16, 0, -1, -1, -1, -1, 0 }, { 60, 130, 120, 18, 0, -1, -1, -1, -1, 0 },
      { 144, 188, 34, 19, 2, -1, 7, -1, -1, 17 } },
    {},
    // 14 and 15 the hero's form on the stats and skills pages
    { { 150, 42, 64, 18, 2, -1, 17, -1, -1, 17 } },
    { { 150, 42, 64, 18, 2, -1, 18, -1, -1, 17 } },
  };
  /** Icon and label set by setIcon and setLabel, by page * 64 + slot; -1 keeps the slot's own. */
  private static short[] shownIcons = new short[slots.length * 64];
  private static short[] shownLabels = new short[slots.length * 64];

  /**
   * Java fills new arrays with 0, which would make every slot active with icon or label 0, so both
   * arrays start at -1.
   */
  static
  {
    for (int n = 0; n < shownIcons.length; n++)
    {
      shownIcons[n] = shownLabels[n] = -1;
    }
  }

  public static short[] getRect(int page, int slot)
  {
    // Returns the array itself, so writing into it moves the slot for every later draw.
    return slots[page][slot];
  }

  /**
   * Draws a slot's fill, icon (centred) and label, and a group's slots after it. A slot given an
   * icon or label by setIcon or setLabel is the active one: highlighted, its label in yellow.
   */
  public static void drawSlot(Graphics g, int page, int slot)
  {
    // An unused slot is null in the table and draws nothing, so a group may span gaps.
    short[] s = slots[page][slot];
    if (s == null)
    {
      return;
    }
    // No page reaches 64 slots (page 11, the largest, ends at 44), so page * 64 + slot is unique.
    int key = page * 64 + slot;
    boolean active = shownIcons[key] >= 0 || shownLabels[key] >= 0;
    // An active slot takes the highlight fill whatever its own fill is; otherwise a fill of 0
    // draws no box.
    fill(g, s, active ? HIGHLIGHT : s[4]);
    int icon = shownIcons[key] >= 0 ? shownIcons[key] : s[5];
    if (icon >= 0)
    {
      // The icon is a frame of the UI animation placed at the slot's centre: a slot at 30, 213 of
      // 28 by 47 puts it at 44, 236 before the offset.
      MainCanvas.drawAnim(g, new AnimSprite(EntityTypes.animations[EntityTypes.uiAnimId], s[0] + s[2] / 2 - offsetX, s[1] + s[3] / 2 - offsetY, icon));
    }
    int label = shownLabels[key] >= 0 ? shownLabels[key] : s[6];
    if (label >= 0)
    {
      boolean centred = (s[9] & Graphics.HCENTER) != 0;
      // A centred label sits at the slot's middle; any other starts 3 pixels in from the left
      // edge.
      int x = centred ? s[0] + s[2] / 2 : s[0] + 3;
      // With BOTTOM set, the line's top sits one lineHeight above the slot's bottom; otherwise the
      // line is centred, so a 20-pixel slot with a 16-pixel line starts it 2 pixels down.
      int y = (s[9] & Graphics.BOTTOM) != 0 ? s[1] + s[3] - FontConfig.lineHeight : s[1] + (s[3] - FontConfig.lineHeight) / 2;
      // Always drawn with a TOP anchor, since y was already worked out from the slot's own anchor.
      Draw.drawText(g, LABELS[label], x - offsetX, y - offsetY, Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT), active ? 0xFFE040 : 0xFFFFFF, 0);
    }
    // A row longer than 10 shorts is a group: slots s[10] to s[11] are drawn after this slot's
    // fill, and so on top of it.
    if (s.length > 10)
    {
      for (int n = s[10]; n <= s[11]; n++)
      {
        drawSlot(g, page, n);
      }
    }
  }

  /**
   * Does not mark the slot active, so the highlight lasts only for this draw.
   */
  public static void drawHighlight(Graphics g, int page, int slot)
  {
    fill(g, slots[page][slot], HIGHLIGHT);
  }

  private static void fill(Graphics g, short[] s, int fill)
  {
    // Resets the clip to the whole 240 by 320 screen, undoing any clip left by earlier drawing.
    g.setClip(0, 0, 240, 320);
    if (fill > 0)
    {
      Draw.fillAlpha(g, s[0] - offsetX, s[1] - offsetY, s[2], s[3], FILLS[fill]);
      g.setColor(BORDERS[fill]);
      // drawRect covers width + 1 pixels, so drawing one short in each direction keeps the border
      // inside the fill.
      g.drawRect(s[0] - offsetX, s[1] - offsetY, s[2] - 1, s[3] - 1);
    }
  }

  /** Draws text wrapped inside a slot; see drawTextInRect. */
  public static void drawText(Graphics g, String text, int page, int slot, int anchor, int color, int outline, int textId)
  {
    short[] s = slots[page][slot];
    // Uses the slot's own position and size, less the page offset.
    draw(g, text, s[0] - offsetX, s[1] - offsetY, s[2], s[3], anchor, color, outline, textId);
  }

  /**
   * Draws text wrapped inside a rectangle, the lines that fit centred in its height. When the text
   * has more lines than fit and textId is the selected text, they are the lines from textScroll on.
   */
  public static void drawTextInRect(Graphics g, String text, Rect area, int color, int outline, int textId)
  {
    // Passes anchor 0 and no page offset, so area is given in screen pixels.
    draw(g, text, area.x, area.y, area.width, area.height, 0, color, outline, textId);
  }

  private static void draw(Graphics g, String text, int x, int y, int w, int h, int anchor, int color, int outline, int textId)
  {
    // Wraps at the width less 3 pixels of padding on each side, the same width drawWrapped is
    // given, so the two line counts agree.
    int lines = TextBox.lines(text, g.getFont(), w - 6).length;
    // At least one row, so a slot shorter than a line still shows one line.
    int rows = Math.max(h / FontConfig.lineHeight, 1);
    int first = 0;
    if (lines > rows && textId == selectedText)
    {
      if (textScroll < 0)
      {
        textScroll = idleTicks = 0;
      }
      // idleTicks rises once per draw, and the text steps on the 21st draw after a reset: ticks 1
      // to 20 pass, and the 21st exceeds 20.
      if (++idleTicks > 20)
      {
        idleTicks = 0;
        textScroll++;
      }
      first = textScroll % (lines - rows + 1);
    }
    // The height of the lines actually shown, centred in the slot by the offset below: 2 lines of
    // 16 pixels in a 48-pixel slot start 8 pixels down.
    int shown = Math.min(lines, rows) * FontConfig.lineHeight;
    TextBox.drawWrapped(g, text, first, x + 3, y + (h - shown) / 2, w - 6, shown, anchor, color, outline);
  }

  public static int getAnchor(int page, int slot)
  {
    // The slot must not be null; the table holds nulls for unused slots.
    return slots[page][slot][9];
  }

  public static short getActiveIcon(int page, int slot)
  {
    return slots[page][slot][7];
  }

  public static short getActiveLabel(int page, int slot)
  {
    return slots[page][slot][8];
  }

  public static void setIcon(int page, int slot, short icon)
  {
    // Setting -1 clears the override, and the slot becomes inactive again once its label is unset
    // too.
    shownIcons[page * 64 + slot] = icon;
  }

  public static void setLabel(int page, int slot, short label)
  {
    shownLabels[page * 64 + slot] = label;
  }

  /** Makes a text the one that scrolls, from its first line. */
  public static void selectText(int textId)
  {
    // ItemMenu passes its selected index here, so a text's id is its row in the list.
    selectedText = textId;
    textScroll = -1;
  }
}
