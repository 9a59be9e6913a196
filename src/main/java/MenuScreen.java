/*
 * Runs a stack of game menu screens, keeping all state in static fields. On class load it reads a
 * sprite table and a four-level frame table from a bundled resource, decodes up to 15 images, and
 * caches the screen rectangles of marker sprites under packed frame keys. pushState and popState
 * maintain a stack of screen ids. update handles input only for the top screen, held in state,
 * while paint draws every stacked screen from the bottom up, so a pop-up appears over the screen
 * beneath it. The list screens rebuild their String[][] rows from the player's backpack and
 * storage tables, and byte-array cursors keep the selection between frames.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    /**
     * Each row holds an image index in [0], or a negative value to mark a layout marker rather
     * than a drawable. A drawable uses [1..4] as source x, y, width and height, plus an optional
     * transform in [5]. buildFrameCache reads a marker's width and height from [4] and [5].
     */
    private static short[][] spriteTable;
    /**
     * Indexed as [id][state][frame]. Each frame is a flat list of triples (sprite index, dx, dy),
     * with the offsets measured from the screen centre.
     */
    private static short[][][][] frameTable;
    /**
     * Maps the decimal string of a packed key to int[5] rectangles {marker id, x, y, w, h} in
     * absolute screen coordinates. Only frames that contain at least one marker get an entry.
     */
    private static Hashtable frameCache;
    /**
     * Laid out as {unused, x, y, width, height}. It covers the whole 176x220 screen, and drawFrame
     * uses its centre (88, 110) as the origin for frame offsets.
     */
    private static final int[] screenRect = {
        0, 0, 0, 176, 220
    };
    /**
     * Indexed by the image index in spriteTable[..][0]. loadImages fills the slots using ids read
     * from the resource.
     */
    private static Image[] images = new Image[15];
    /**
     * Id of the screen on top of stateStack, or -1 when the stack is empty. update and the list
     * builders branch on it.
     */
    static int state = -1;
    /**
     * Holds up to 15 screen ids. The static block fills it with -1, and stackTop is the index of
     * the top entry (-1 when empty).
     */
    private static int[] stateStack = new int[15];
    private static int stackTop = -1;
    private static PlayerCharacter player;
    private static final String[] labelsA = {
        "xx", "yy"
    };
    /**
     * A simple horizontal cursor that the static block sizes to the two entries of labelsA.
     */
    private static byte[] stateDataA = new byte[3];
    /**
     * Indexed by mainStateData[0]. Screen 0's confirm branch maps indexes 0 to 4 to the actions of
     * these five entries.
     */
    private static final String mainLabels[] = {
        "\u65b0\u6e38\u620f", "\u7ee7\u7eed", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"
    };
    private static byte mainStateData[] = new byte[3];
    /**
     * While this is true, screen 0 ignores cursor movement and only reacts to confirm (exit) or
     * back (cancel).
     */
    private static boolean exitConfirm;
    /**
     * Text box {unused, x=20, y=20, w=136, h=180} for the help and about scrollers. Its height [4]
     * is also the starting scroll offset, so the text enters from the bottom of the box.
     */
    private static int menuLimits[] = {
        -1, 20, 20, 136, 180
    };
    /**
     * Scroll offset shared by every scrolling text panel (help, about, item info, forge result,
     * skill description). Each paint lowers it, and it is reset once the text has fully passed.
     */
    private static int scrollY;
    private static byte subStateData[] = new byte[3];
    private static String subLabels[] = {
        "\u88c5\u5907\u9053\u5177", "\u4eba\u7269\u5c5e\u6027", "\u6280\u80fd\u83dc\u5355"
    };
    /**
     * Selected entry of screen 101, which wraps over the three subLabels.
     */
    private static int subIndex = 0;
    /**
     * Copies of player.stats[21..23] made by refreshEquipNames. A negative value means the slot is
     * empty.
     */
    private static int equipSlots[] = new int[3];
    /**
     * Parallel to equipSlots. refreshEquipNames writes indexes 0..2, and an empty slot gets "".
     */
    private static String equipNames[] = new String[4];
    /**
     * Count of forge attempts on storage items whose data[1] is 0 or 2. Every attempt increments
     * it, and the 50% no-result branch opens once it reaches 5.
     */
    private static int meleeCount = 0;
    /**
     * The same kind of counter for storage items whose data[1] is 1 or 3.
     */
    private static int spiritCount = 0;
    /**
     * Running sums of the first nine entries of each forged item's stats. The nine slots line up
     * with the nine statNames used to describe changes.
     */
    private static int meleeBonus[] = new int[9];
    private static int spiritBonus[] = new int[9];
    private static final String statNames[] = {
        "\u751f\u547d\u56de\u590d", "\u653b\u51fb", "\u9632\u5fa1", "\u7206\u51fb", "\u751f\u547d", "\u6700\u5927\u751f\u547d\u503c", "\u6012\u6c14", "\u6700\u5927\u6012\u6c14\u503c", "\u8eb2\u907f"
    };
    private static int mainIndex = 0;
    /**
     * Six overlay flags for screen 104. update checks them in the order sell, error, equipDone,
     * result, info, popup, and stops at the first one that is set. Only that overlay takes input,
     * even if more than one flag is set.
     */
    private static boolean popupOpen;
    private static boolean sellOpen;
    private static boolean errorOpen;
    private static boolean equipDoneOpen;
    private static boolean infoOpen;
    private static boolean resultOpen;
    /**
     * Index into the three popupLabels, wrapping from 2 back to 0 and the other way.
     */
    private static int popupIndex;
    /**
     * Number of units to sell. It stays between 1 and the row's count in listRows[..][6], and goes
     * back to 1 after each sale or cancel.
     */
    private static int quantity = 1;
    /**
     * Rows of screen 104 (built by buildSellList) or screen 106 (built by buildItemList).
     * listIndex is the absolute selected row and listOffset the first visible row.
     */
    private static String listRows[][];
    private static short[] currentItemStats;
    /**
     * Suffix appended to the forge-result panel text. Each '&' starts a new line in
     * drawWrappedText.
     */
    private static String resultText = "&";
    private static int listIndex;
    private static int listOffset = 0;
    /**
     * Two 7-byte paged cursors, one per bag tab. The static block sets each to page size 3, and
     * buildBagList resizes them.
     */
    private static byte cursorStates[][] = new byte[2][7];
    /**
     * Simple horizontal cursor over bagLabels. Screen 103 copies its selection into bagTabIndex
     * every frame.
     */
    private static byte bagCursor[];
    /**
     * Opens the use/cancel row for tab 0. bagSubOpen opens the confirm/cancel row for other tabs,
     * and both rows share the two-choice cursor bagInput.
     */
    private static boolean bagSubActive;
    private static boolean bagSubOpen;
    private static byte bagTabIndex;
    private static byte bagInput[];
    private static final String[] bagLabels = {
        "\u666e\u901a\u7269\u54c1", "\u4efb\u52a1\u9053\u5177"
    };
    /**
     * Indexed by tab, each row is {key + " " + name, " X " + count, description}. The leading key
     * is read back by parseLeadingInt.
     */
    private static String categoryRows[][][];
    private static String categoryActions[];
    private static String confirmActions[];
    private static final String popupLabels[] = {
        "\u88c5\u5907", "\u4fe1\u606f", "\u51fa\u552e"
    };
    private static byte skillCursor[];
    private static String skillRows[][];
    private static byte equipCursor[];
    private static int equipTabIndex = 0;
    private static int skillIndex = 0;
    /**
     * equipScrollA is the first visible row of equipDisplayRows and equipScrollB the selected row.
     * Five rows are visible, so B - A stays between 0 and 4.
     */
    private static int equipScrollA = 0;
    private static int equipScrollB = 0;
    private static byte skillCursorData[];
    /**
     * Percentage applied to base prices in buildShopList. At 100 a base price of 250 stays 250
     * (250*100/100). Integer division drops fractions.
     */
    private static int priceFactor = 100;
    /**
     * Opens the confirmation overlay of screen 106. The action it confirms depends on subTabIndex.
     */
    private static boolean buyOpen;
    /**
     * Loaded by Item.loadItems. buildShopList walks it backwards, so display row r matches
     * equipItems[length - 1 - r].
     */
    private static Item equipItems[];
    private static String equipDisplayRows[][];
    private static byte skillInput[];
    /**
     * Scroll value restored whenever the selection changes in screens 104 and 105, so the new
     * description starts scrolling from the top. pushState(105) sets it to the description panel's
     * height.
     */
    private static int cursorResetY = 0;
    /**
     * Tab of screen 106: 0 shows shop rows (equipDisplayRows) and 1 shows backpack rows
     * (listRows). Left and right keys toggle it.
     */
    private static int subTabIndex = 0;
    /**
     * Scroll states returned by TextDraw.drawTextLine and passed back on the next frame, one per
     * scrolling text line.
     */
    private static int headScroll;
    private static int robeScroll;
    private static int feetScroll;
    private static int nameScroll;
    private static int descScroll;

    // Paged cursor: [0] position in page, [1] page, [2] page count, [3] page size, [4] items on last page, [5] and [6] extra values.
    private static void initCursor(byte acursor[], int i, int j, byte byte0, byte byte1)
    {
        // Starts at the first row of the first page. The page count rounds up, and the last page
        // holds the remainder, or a full page when the count divides evenly. For example, 7 items
        // with page size 3 give 3 pages with 1 item on the last; 6 items give 2 pages with 3 on
        // the last. 0 items give 0 pages and an empty last page. j must not be 0.
        acursor[0] = 0;
        acursor[1] = 0;
        byte pages = (byte)(i / j);
        if(i % j != 0)
            pages++;
        acursor[2] = pages;
        acursor[3] = (byte)j;
        byte lastPageCount = (byte)(i % j);
        if(i != 0 && i % j == 0)
            lastPageCount = acursor[3];
        acursor[4] = lastPageCount;
        acursor[5] = byte0;
        acursor[6] = byte1;
    }

    /**
     * Resizes a paged cursor to i items and keeps its page size. It tries to keep the selection
     * valid after items are removed, and 0 items clear the position, page and counts.
     */
    private static void setCursorCount(byte acursor[], int i)
    {
        if(i == 0)
        {
            acursor[0] = 0;
            acursor[1] = 0;
            acursor[2] = 0;
            acursor[4] = 0;
            return;
        }
        int k = acursor[2];
        // If the selection is the last item of the last page and the list shrank, the in-page
        // position steps back one, wrapping to the page's end. Example: 4 items, page size 3,
        // selection at page 1 position 0; shrinking to 3 makes the position -1, which wraps to 2.
        if(acursor[1] == acursor[2] - 1 && i < (acursor[2] - 1) * acursor[3] + acursor[4] && acursor[0] == acursor[4] - 1)
            acursor[0] = --acursor[0] >= 0 ? acursor[0] : (byte)(acursor[3] - 1);
        byte pages = (byte)(i / acursor[3]);
        if(i % acursor[3] != 0)
            pages++;
        acursor[2] = pages;
        // When the page count drops and the list shrank, the page steps back one, never below 0.
        // Continuing the example, 3 items give 1 page, so page 1 becomes page 0 and the selection
        // lands on index 2, the new last item.
        if(acursor[2] < k && i < (k - 1) * acursor[3] + acursor[4])
            acursor[1] = --acursor[1] >= 0 ? acursor[1] : (byte)0;
        byte lastPageCount = (byte)(i % acursor[3]);
        if(i % acursor[3] == 0)
            lastPageCount = acursor[3];
        acursor[4] = lastPageCount;
        // Final guard: if the absolute index still lies past the item count, the cursor restarts
        // at the beginning with the same page size and extra bytes.
        if(cursorIndex(acursor) > (acursor[2] - 1) * acursor[3] + acursor[4])
            initCursor(acursor, i, acursor[3], acursor[5], acursor[6]);
    }

    /**
     * Absolute index = page * pageSize + position. For example, page 2 of size 3 at position 1
     * gives 7. The byte cast wraps values above 127.
     */
    private static byte cursorIndex(byte acursor[])
    {
        return (byte)(acursor[1] * acursor[3] + acursor[0]);
    }

    // Simple cursor: [0] selection, [1] item count, [2] orientation (0 horizontal, 1 vertical).
    private static void resetCursor(byte acursor[], int i, int j)
    {
        // The orientation byte chooses which key pair moves the selection in readCursorInput.
        acursor[0] = 0;
        acursor[1] = (byte)i;
        acursor[2] = (byte)j;
    }

    // Returns -1 on confirm, -2 on back, otherwise 0.
    private static int readCursorInput(byte acursor[])
    {
        int i = 0;
        // Horizontal cursors move with masks 4/8 and vertical ones with 1/2, and both wrap around.
        // With 5 items, stepping forward from 4 gives 0, and stepping back from 0 gives 4.
        if(acursor[2] == 0 && Input.pressed(4) || acursor[2] == 1 && Input.pressed(1))
            acursor[0] = --acursor[0] >= 0 ? acursor[0] : (byte)(acursor[1] - 1);
        if(acursor[2] == 0 && Input.pressed(8) || acursor[2] == 1 && Input.pressed(2))
            acursor[0] = ++acursor[0] <= acursor[1] - 1 ? acursor[0] : (byte)0;
        // Confirm (20480) is tested before back (8192), so confirm wins when both are pressed.
        // Movement is applied even on a frame that also returns -1 or -2.
        if(Input.pressed(20480))
            i = -1;
        else
        if(Input.pressed(8192))
            i = -2;
        return i;
    }

    private static int[][] findFrames(int i)
    {
        // Returns null when buildFrameCache stored nothing for the key. For example, 133120 is
        // 2<<16 | 8<<8 | 0, so it looks up id 2, state 8, frame 0.
        return (int[][])frameCache.get(String.valueOf(i));
    }

    private static void buildFrameCache()
    {
        // Built once from the static block, after both tables and the images are loaded.
        frameCache = new Hashtable();
        Hashtable markers = new Hashtable();
        // Pass one collects marker sprites, keyed by their table index as a string, so the triples
        // below can be matched by sprite index.
        for(int i = 0; i < spriteTable.length; i++)
            if(spriteTable[i][0] < 0)
                markers.put(String.valueOf(i), spriteTable[i]);

        // Without any marker sprites the cache stays empty, and every findFrames call returns
        // null.
        if(markers.size() == 0)
            return;
        for(int j = 0; j < frameTable.length; j++)
        {
            for(int k = 0; k < frameTable[j].length; k++)
            {
                for(int i1 = 0; i1 < frameTable[j][k].length; i1++)
                {
                    Vector entries = new Vector();
                    // Each triple is three shorts. The count is forced to at least 1, so every
                    // frame's first entry is probed.
                    int j1 = frameTable[j][k][i1].length / 3;
                    if(j1 == 0)
                        j1 = 1;
                    for(int k1 = 0; k1 < j1; k1++)
                    {
                        String s = String.valueOf(frameTable[j][k][i1][k1 * 3]);
                        if(!markers.containsKey(s))
                            continue;
                        short marker[] = (short[])markers.get(s);
                        short markerId = marker[0];
                        short width = marker[4];
                        short height = marker[5];
                        short offsetX = frameTable[j][k][i1][k1 * 3 + 1];
                        short offsetY = frameTable[j][k][i1][k1 * 3 + 2];
                        // Turns a centre-relative offset into a top-left corner on the 176x220
                        // screen. An offset of (0, -40) for a 100x20 marker gives x = 0 - 50 + 88
                        // = 38 and y = -40 - 10 + 110 = 60.
                        entries.addElement(new int[] {
                            markerId, (offsetX - (width >> 1)) + 88, (offsetY - (height >> 1)) + 110, width, height
                        });
                    }

                    // A frame with no markers gets no entry, which keeps the map to frames that
                    // carry layout rectangles.
                    if(entries.size() == 0)
                        continue;
                    // Rectangles keep the order their markers appear in the frame. Callers depend
                    // on that order: paint treats [0] as a panel background and [t + 1] as the
                    // slot for label t.
                    int result[][] = new int[entries.size()][5];
                    int l1 = 0;
                    int i2 = 0;
                    for(; i2 < result.length; i2++)
                        result[i2] = (int[])entries.elementAt(l1++);

                    // key packs id, state and frame as id << 16 | state << 8 | frame
                    frameCache.put(String.valueOf(j << 16 | k << 8 | i1), result);
                }

            }

        }

    }

    private static void drawFrame(Graphics graphics, int key)
    {
        int rect[] = screenRect;
        // Unpacks the key with the same layout buildFrameCache uses: 8 bits each for id, state and
        // frame index.
        int id = key >> 16 & 0xff;
        int frameState = key >> 8 & 0xff;
        int frameId = key & 0xff;
        // Frame offsets are measured from the centre of screenRect, which is (88, 110).
        int centerX = rect[1] + (rect[3] >> 1);
        int centerY = rect[2] + (rect[4] >> 1);
        short frame[] = frameTable[id][frameState][frameId];
        int pos = 0;
        // Walks the triples. A marker entry skips its two offset shorts and draws nothing, because
        // markers only supply layout rectangles.
        for(int length = frame.length; pos < length;)
        {
            int spriteId = frame[pos++];
            if(spriteTable[spriteId][0] < 0)
            {
                pos++;
                pos++;
            } else
            {
                // The sixth column is optional: a row of five shorts draws with transform 0.
                int transform = spriteTable[spriteId].length <= 5 ? 0 : spriteTable[spriteId][5];
                int dx = frame[pos++];
                int dy = frame[pos++];
                // A missing image only prints diagnostics. The draw call below still runs with the
                // null slot.
                if(images[spriteTable[spriteId][0]] == null)
                {
                    System.out.println("UI image=null! subImgID=" + spriteId);
                    System.out.println("\tid=" + id + "  state=" + frameState + "  frameID=" + frameId);
                }
                // Centres the sprite on the screen centre plus its offset, using anchor 20
                // (Graphics.TOP | LEFT) for the computed corner.
                GameWorld.drawSprite(graphics, images[spriteTable[spriteId][0]], spriteTable[spriteId][1], spriteTable[spriteId][2], spriteTable[spriteId][3], spriteTable[spriteId][4], (centerX + dx) - (spriteTable[spriteId][3] >> 1), (centerY + dy) - (spriteTable[spriteId][4] >> 1), 20, transform);
            }
        }

    }

    /**
     * Returns the point of rect {_, x, y, w, h} that matches a MIDP anchor. For example, 33
     * (HCENTER|BOTTOM) gives (x + w/2, y + h), and 65 (HCENTER|BASELINE) gives the vertical centre
     * shifted by FontInfo.baselineOffset. Any anchor not listed returns (0, 0).
     */
    private static int[] anchorPoint(int ai[], int i)
    {
        int point[] = new int[2];
        switch(i)
        {
        case 3:
            point[0] = ai[1] + (ai[3] >> 1);
            point[1] = ai[2] + (ai[4] >> 1);
            break;

        case 6:
            point[0] = ai[1];
            point[1] = ai[2] + (ai[4] >> 1);
            break;

        case 10:
            point[0] = ai[1] + ai[3];
            point[1] = ai[2] + (ai[4] >> 1);
            break;

        case 17:
            point[0] = ai[1] + (ai[3] >> 1);
            point[1] = ai[2];
            break;

        case 20:
            point[0] = ai[1];
            point[1] = ai[2];
            break;

        case 24:
            point[0] = ai[1] + ai[3];
            point[1] = ai[2];
            break;

        case 33:
            point[0] = ai[1] + (ai[3] >> 1);
            point[1] = ai[2] + ai[4];
            break;

        case 36:
            point[0] = ai[1];
            point[1] = ai[2] + ai[4];
            break;

        case 40:
            point[0] = ai[1] + ai[3];
            point[1] = ai[2] + ai[4];
            break;

        case 65:
            point[0] = ai[1] + (ai[3] >> 1);
            point[1] = (ai[2] + (ai[4] >> 1)) + FontInfo.baselineOffset;
            break;

        default:
            break;
        }
        return point;
    }

    // Draws text split at '&' or at the box width; returns the height used.
    private static int drawWrappedText(Graphics graphics, String text, int offsetY, int area[], int anchor)
    {
        String line = null;
        int lineWidth = 0;
        int x = area[1];
        int y = area[2];
        int maxWidth = area[3];
        int totalHeight = 0;
        int boxHeight = area[4];
        int lineStart = 0;
        int lineEnd = 0;
        // Estimates whether the text overflows the box by comparing the total character area with
        // the box area. For example, charWidth 12, 40 characters and lineHeight 12 give 12*40*14 =
        // 6720, against 136*180 = 24480, so it fits. Only overflowing text gets offsetY applied
        // and lineHeight+2 spacing; text that fits is drawn still.
        boolean overflow = FontInfo.charWidth * text.length() * (FontInfo.lineHeight + 2) > boxHeight * maxWidth;
        for(int pos = 0; pos < text.length(); pos++)
        {
            // The width includes every character, the '&' too, and resets at each line break.
            lineWidth += graphics.getFont().charWidth(text.charAt(pos));
            // '&' ends a line and is not drawn. That line is yellow, while lines ending by width
            // or at the end of the text are white, which overrides the caller's colour.
            if(text.charAt(pos) == '&')
            {
                lineEnd = pos - 1;
                graphics.setColor(0x00ffff00);
                line = text.substring(lineStart, lineEnd + 1);
                lineStart = pos + 1;
                lineWidth = 0;
            } else
            if(lineWidth > maxWidth)
            {
                graphics.setColor(0x00ffffff);
                // The character that crossed the width is pushed back, so it starts the next line.
                // With 12-pixel characters and maxWidth 136, the 12th character reaches 144, so 11
                // are drawn and the 12th opens the next line.
                pos--;
                line = text.substring(lineStart, pos + 1);
                lineWidth = 0;
                lineStart = pos + 1;
            } else
            if(pos == text.length() - 1)
            {
                graphics.setColor(0x00ffffff);
                line = text.substring(lineStart, pos + 1);
                lineWidth = 0;
            }
            if(line != null)
                if(!overflow)
                {
                    // Clipping to the box hides lines scrolled outside it. The full-screen clip is
                    // restored after every line.
                    graphics.setClip(area[1], area[2], area[3], area[4]);
                    int point[] = anchorPoint(new int[] {
                        -1, x, y, area[3], FontInfo.lineHeight + 2
                    }, anchor);
                    graphics.drawString(line, point[0], point[1], anchor);
                    y += FontInfo.lineHeight;
                    totalHeight += FontInfo.lineHeight;
                    line = null;
                    graphics.setClip(0, 0, 176, 220);
                } else
                {
                    graphics.setClip(area[1], area[2], area[3], area[4]);
                    int point[] = anchorPoint(new int[] {
                        -1, x, y, area[3], FontInfo.lineHeight + 2
                    }, anchor);
                    graphics.drawString(line, point[0], point[1] + offsetY, anchor);
                    y += FontInfo.lineHeight + 2;
                    totalHeight += FontInfo.lineHeight + 2;
                    line = null;
                    graphics.setClip(0, 0, 176, 220);
                }
        }

        // Callers compare this height with -scrollY to know when the text has scrolled fully past
        // and must restart.
        return totalHeight;
    }

    public static void setPlayer(PlayerCharacter player)
    {
        // Must be set before screens 103 to 106 are pushed, because pushState builds their lists
        // from this player.
        MenuScreen.player = player;
    }

    public static void update()
    {
        // Only the top screen reacts to input. Screens below it are drawn but idle.
        switch(state)
        {
        default:
            break;

        case 0:
            if(exitConfirm)
            {
                // Confirm pops the menu and exits the game. Back only clears the confirmation.
                if(Input.pressed(20480))
                {
                    popState();
                    GameWorld.exitGame();
                } else
                if(Input.pressed(8192))
                    exitConfirm = false;
            } else
            {
                switch(readCursorInput(mainStateData))
                {
                case -1:
                    // Entries 0 and 1 just pop the menu, handing control back. Entries 2 and 3
                    // replace it with the help (1) and about (3) screens, and entry 4 asks for
                    // exit confirmation.
                    switch(mainStateData[0])
                    {
                    case 0:
                    case 1:
                        popState();
                        break;

                    case 2:
                        popState();
                        pushState(1);
                        break;

                    case 3:
                        popState();
                        pushState(3);
                        break;

                    case 4:
                        exitConfirm = true;
                        break;
                    }
                    break;
                }
            }
            break;

        case 1:
            // Help and about both return to screen 0 by replacing themselves.
            if(Input.pressed(8192))
            {
                popState();
                pushState(0);
            }
            break;

        case 3:
            if(Input.pressed(8192))
            {
                popState();
                pushState(0);
            }
            break;

        case 101:
            // Vertical selection over the three subLabels, wrapping at both ends.
            if(Input.pressed(2) && ++subIndex >= subLabels.length)
                subIndex = 0;
            if(Input.pressed(1) && --subIndex < 0)
                subIndex = subLabels.length - 1;
            if(Input.pressed(20480))
                switch(subIndex)
                {
                case 0:
                    popState();
                    // GameWorld is switched to state 16 before screen 106 is pushed, and
                    // pushState(106) then loads the shop and backpack lists.
                    GameWorld.enterState(16);
                    pushState(106);
                    break;

                case 1:
                    popState();
                    pushState(104);
                    break;

                case 2:
                    popState();
                    pushState(105);
                    break;
                }
            if(Input.pressed(8192))
            {
                popState();
                // Back returns GameWorld to its last state when that was 13, and to state 4
                // otherwise.
                if(GameWorld.lastState == 13)
                {
                    GameWorld.enterState(GameWorld.lastState);
                    return;
                }
                GameWorld.enterState(4);
            }
            break;

        case 102:
            break;

        case 103:
            // Screen 103 has three modes, checked in order: the tab-0 use/cancel row, the confirm
            // row, and plain list browsing.
            if(bagSubActive)
            {
                switch(readCursorInput(bagInput))
                {
                case -2:
                    bagSubActive = false;
                    bagInput[0] = 0;
                    break;

                case -1:
                    switch(bagInput[0])
                    {
                    case 0:
                        // Reads the storage key from the text before the row's first space, takes
                        // that item from storage, and rebuilds both tab lists. The rebuild also
                        // resizes both tab cursors, which keeps the selection inside the shorter
                        // list. bagTabIndex is 0 here because only tab 0 opens this row.
                        int useId = parseLeadingInt(categoryRows[0][cursorIndex(cursorStates[bagTabIndex])][0]);
                        player.takeFromStorage(useId);
                        buildBagList();
                        bagSubActive = false;
                        bagInput[0] = 0;
                        break;

                    case 1:
                        bagSubActive = false;
                        bagInput[0] = 0;
                        break;
                    }
                    break;
                }
            } else
            if(bagSubOpen)
            {
                switch(readCursorInput(bagInput))
                {
                case -2:
                    bagInput[0] = 0;
                    bagSubOpen = false;
                    break;

                case -1:
                    // Both choices of the confirm row only close it.
                    switch(bagInput[0])
                    {
                    case 0:
                        bagSubOpen = false;
                        bagInput[0] = 0;
                        break;

                    case 1:
                        bagSubOpen = false;
                        bagInput[0] = 0;
                        break;
                    }
                    break;
                }
            } else
            {
                // The tab cursor is read only for its left/right movement. Confirm and back are
                // handled below, using the same key masks.
                readCursorInput(bagCursor);
                int i = 0;
                bagTabIndex = bagCursor[0];
                byte cursor[] = cursorStates[bagTabIndex];
                // Down advances within the page. Past the page's size (or the last page's count)
                // it moves to the next page and wraps to page 0. With 7 items and page size 3,
                // position 0 on page 2 moves to page 0, position 0.
                if(Input.pressed(2))
                {
                    if(cursor[2] > 0)
                    {
                        cursor[0]++;
                        if(cursor[0] > (cursor[1] != cursor[2] - 1 ? cursor[3] : cursor[4]) - 1)
                        {
                            cursor[0] = 0;
                            cursor[1]++;
                            if(cursor[1] > cursor[2] - 1)
                                cursor[1] = 0;
                        }
                    }
                    i = 0;
                } else
                if(Input.pressed(1))
                {
                    // Up from the first item of page 0 wraps to the last item of the last page.
                    if(cursor[2] > 0)
                    {
                        cursor[0]--;
                        if(cursor[0] < 0)
                        {
                            cursor[1]--;
                            if(cursor[1] < 0)
                            {
                                cursor[1] = (byte)(cursor[2] - 1);
                                cursor[0] = (byte)(cursor[4] - 1);
                            } else
                            {
                                cursor[0] = (byte)(cursor[3] - 1);
                            }
                        }
                    }
                    i = 0;
                } else
                if(Input.pressed(20480))
                    i = -1;
                else
                if(Input.pressed(8192))
                    i = -2;
                switch(i)
                {
                default:
                    break;

                case -2:
                    // Back from the bag calls GameWorld.restartGame, then reopens the sub menu
                    // 101.
                    popState();
                    GameWorld.restartGame();
                    pushState(101);
                    break;

                case -1:
                    // Confirm on an empty tab does nothing. Tab 0 opens the use/cancel row and the
                    // other tab opens the confirm row.
                    if(!(categoryRows[bagTabIndex].length > 0))
                        break;
                    if(bagTabIndex == 0)
                    {
                        bagSubActive = true;
                        break;
                    }
                    bagSubOpen = true;
                    break;
                }
                break;
            }
            break;

        case 104:
            if(sellOpen)
            {
                // Left and right change the quantity between 1 and the row's count in
                // listRows[..][6].
                if(Input.pressed(4) && quantity > 1)
                    quantity--;
                if(Input.pressed(8) && quantity < Integer.parseInt(listRows[listIndex][6]))
                    quantity++;
                if(Input.pressed(20480))
                {
                    sellOpen = false;
                    // Credits player.stats[12] with unit price times quantity. Column 5 of the row
                    // then decides whether backpack (0) or storage (1) loses the units.
                    player.stats[12] += Integer.parseInt(listRows[listIndex][1]) * quantity;
                    if(Integer.parseInt(listRows[listIndex][5]) == 0)
                    {
                        player.removeBackpackItem(Integer.parseInt(listRows[listIndex][4]), quantity);
                        // The list is rebuilt so the sold units disappear and listIndex is clamped
                        // to the shorter list.
                        buildItemList();
                    } else
                    if(Integer.parseInt(listRows[listIndex][5]) == 1)
                    {
                        player.reduceStorageItem(Integer.parseInt(listRows[listIndex][4]), quantity);
                        buildItemList();
                    }
                    quantity = 1;
                }
                if(Input.pressed(8192))
                {
                    sellOpen = false;
                    quantity = 1;
                }
                break;
            }
            if(errorOpen)
            {
                if(Input.pressed(20480) || Input.pressed(8192))
                    errorOpen = false;
                break;
            }
            if(equipDoneOpen)
            {
                if(Input.pressed(20480) || Input.pressed(8192))
                    equipDoneOpen = false;
                break;
            }
            if(resultOpen)
            {
                if(Input.pressed(20480) || Input.pressed(8192))
                    resultOpen = false;
                break;
            }
            if(infoOpen)
            {
                if(Input.pressed(20480) || Input.pressed(8192))
                    infoOpen = false;
                break;
            }
            if(popupOpen)
            {
                if(Input.pressed(2) && ++popupIndex > 2)
                    popupIndex = 0;
                if(Input.pressed(1) && --popupIndex < 0)
                    popupIndex = 2;
                if(Input.pressed(20480))
                {
                    // The pop-up is closed before its action runs, so the action can open a
                    // different overlay.
                    popupOpen = false;
                    switch(popupIndex)
                    {
                    case 0:
                        // Backpack rows are equipped by key. Success shows the done panel, and
                        // failure shows the error panel.
                        if(Integer.parseInt(listRows[listIndex][5]) == 0)
                        {
                            if(player.equipItem(Integer.parseInt(listRows[listIndex][4])))
                            {
                                buildItemList();
                                popupOpen = false;
                                equipDoneOpen = true;
                            } else
                            {
                                errorOpen = true;
                            }
                        } else
                        if(Integer.parseInt(listRows[listIndex][5]) == 1)
                        {
                            // Storage rows are forged instead. The item's data[1] selects which
                            // counter and bonus table it feeds.
                            Item item = (Item)GameWorld.player.storageItems.get(listRows[listIndex][4]);
                            switch(item.data[1])
                            {
                            case 0:
                            case 2:
                                // A roll of 50 or more after at least 5 earlier attempts adds the
                                // bonus, consumes the item and pops the screen without a result
                                // panel. Every other case also adds the bonus and consumes the
                                // item, but shows the result panel listing each changed stat.
                                if(DrawUtil.randomRange(0, 100) >= 50 && meleeCount >= 5)
                                {
                                    meleeCount++;
                                    short stats[] = item.getStats();
                                    for(int i1 = 0; i1 < meleeBonus.length; i1++)
                                        meleeBonus[i1] += stats[i1];

                                    player.takeFromStorage(Integer.parseInt(listRows[listIndex][4]));
                                    popState();
                                } else
                                {
                                    resultOpen = true;
                                    meleeCount++;
                                    short stats[] = item.getStats();
                                    resultText = "\uff1a&\u6b8b\u7ea2\u5251\u5c5e\u6027\u589e\u52a0:";
                                    for(int j1 = 0; j1 < meleeBonus.length; j1++)
                                    {
                                        meleeBonus[j1] += stats[j1];
                                        if(stats[j1] > 0)
                                            resultText = (new StringBuilder(String.valueOf(resultText))).append(statNames[j1]).append("+").append(stats[j1]).append(";").toString();
                                        if(stats[j1] < 0)
                                            resultText = (new StringBuilder(String.valueOf(resultText))).append(statNames[j1]).append(stats[j1]).append(";").toString();
                                    }

                                    player.takeFromStorage(Integer.parseInt(listRows[listIndex][4]));
                                }
                                break;

                            case 1:
                            case 3:
                                if(DrawUtil.randomRange(0, 100) >= 50 && spiritCount >= 5)
                                {
                                    spiritCount++;
                                    short stats[] = item.getStats();
                                    for(int k1 = 0; k1 < spiritBonus.length; k1++)
                                        spiritBonus[k1] += stats[k1];

                                    player.takeFromStorage(Integer.parseInt(listRows[listIndex][4]));
                                    popState();
                                } else
                                {
                                    resultOpen = true;
                                    spiritCount++;
                                    resultText = "\uff1a&\u98de\u4ed9\u888d\u5c5e\u6027\u589e\u52a0:";
                                    short stats[] = item.getStats();
                                    for(int l1 = 0; l1 < spiritBonus.length; l1++)
                                    {
                                        spiritBonus[l1] += stats[l1];
                                        if(stats[l1] > 0)
                                            resultText = (new StringBuilder(String.valueOf(resultText))).append(statNames[l1]).append("+").append(stats[l1]).append(";").toString();
                                        if(stats[l1] < 0)
                                            resultText = (new StringBuilder(String.valueOf(resultText))).append(statNames[l1]).append(stats[l1]).append(";").toString();
                                    }

                                    player.takeFromStorage(Integer.parseInt(listRows[listIndex][4]));
                                }
                                break;
                            }
                            // Rebuilt only after forging, since the consumed item must drop out of
                            // the list.
                            buildItemList();
                            bagSubActive = false;
                        }
                        break;

                    case 1:
                        infoOpen = true;
                        break;

                    case 2:
                        sellOpen = true;
                        break;
                    }
                }
                if(Input.pressed(8192))
                    popupOpen = false;
                break;
            }
            if(listRows.length != 0)
            {
                // Down and up jump five rows, clamped to the list's ends, and left and right move
                // one. listOffset moves in steps of five to keep the selection within a ten-row
                // window. With 23 rows, index 18 and offset 10, down gives index 22, and since 22
                // - 10 >= 10 the offset becomes 15.
                if(Input.pressed(2))
                {
                    if(listIndex + 5 < listRows.length)
                        listIndex += 5;
                    else
                        listIndex = listRows.length - 1;
                    if(listIndex - listOffset >= 10)
                        listOffset += 5;
                    // Resetting the scroll makes the new selection's description start from the
                    // top.
                    scrollY = cursorResetY;
                }
                if(Input.pressed(1))
                {
                    if(listIndex - 5 >= 0)
                    {
                        listIndex -= 5;
                        if(listIndex - listOffset < 0)
                            listOffset -= 5;
                    } else
                    {
                        listIndex = 0;
                    }
                    scrollY = cursorResetY;
                }
                if(Input.pressed(4))
                {
                    if(listIndex > 0)
                        listIndex--;
                    if(listIndex - listOffset < 0)
                        listOffset -= 5;
                    scrollY = cursorResetY;
                }
                if(Input.pressed(8))
                {
                    if(listIndex < listRows.length - 1)
                        listIndex++;
                    if(listIndex - listOffset >= 10)
                        listOffset += 5;
                    scrollY = cursorResetY;
                }
                if(Input.pressed(20480))
                {
                    popupOpen = true;
                    popupIndex = 0;
                }
            }
            // Back is handled even when the list is empty, returning to screen 101.
            if(Input.pressed(8192))
            {
                popState();
                pushState(101);
            }
            break;

        case 105:
            // Selection wraps over all skill rows. Each change restarts the description scroll.
            if(Input.pressed(2))
            {
                skillIndex++;
                if(skillIndex == skillRows.length)
                    skillIndex = 0;
                scrollY = cursorResetY;
            }
            if(Input.pressed(1))
            {
                skillIndex--;
                if(skillIndex < 0)
                    skillIndex = skillRows.length - 1;
                scrollY = cursorResetY;
            }
            if(Input.pressed(8192))
            {
                popState();
                pushState(101);
            }
            break;

        case 106:
            if(buyOpen)
            {
                switch(subTabIndex)
                {
                case 0:
                    if(Input.pressed(20480))
                    {
                        buyOpen = false;
                        // Price is taken from the selected shop row. The purchase goes ahead only
                        // if stats[12] stays non-negative.
                        int j = player.stats[12] - Integer.parseInt(equipDisplayRows[equipScrollB][1]);
                        if(j >= 0)
                        {
                            player.stats[12] = (short)j;
                            int i2 = Integer.parseInt(equipDisplayRows[equipScrollB][3]);
                            // Bits 12 to 15 of the row's id choose where the item goes. For
                            // example, 0x0005 gives 0 (backpack: add then equip), and 0x1005 gives
                            // 1 (storage).
                            int k2 = i2 >> 12 & 0xf;
                            if(k2 == 0)
                            {
                                // Shop rows are in reverse order of equipItems, so row r maps back
                                // to equipItems[length - 1 - r].
                                player.addItemToBackpack(equipItems[(equipItems.length - 1) - equipScrollB]);
                                player.equipItem(i2);
                                refreshEquipNames();
                                buildItemList();
                            } else
                            if(k2 == 1)
                            {
                                player.addToStorage(equipItems[(equipItems.length - 1) - equipScrollB]);
                                // Any storage id other than exactly 4096 is taken straight back
                                // out after being added.
                                if(i2 != 4096)
                                    player.takeFromStorage(i2);
                            }
                        }
                    }
                    break;

                case 1:
                    if(listRows.length > 0 && Input.pressed(20480))
                    {
                        buyOpen = false;
                        // On the backpack tab, column 2 holds the backpack key set by
                        // buildItemList.
                        int k = Integer.parseInt(listRows[listIndex][2]);
                        player.equipItem(k);
                        refreshEquipNames();
                        buildItemList();
                    }
                    break;
                }
                // Back is checked after confirm, so confirm wins when both are pressed on the same
                // frame.
                if(Input.pressed(8192))
                    buyOpen = false;
                break;
            }
            switch(subTabIndex)
            {
            case 1:
                // Both tabs scroll one row at a time within a five-row window, clamped at the ends
                // without wrapping.
                if(Input.pressed(1) && listIndex > 0)
                {
                    listIndex--;
                    if(listIndex - listOffset < 0)
                        listOffset--;
                }
                if(Input.pressed(2) && listIndex < listRows.length - 1)
                {
                    listIndex++;
                    if(listIndex - listOffset >= 5)
                        listOffset++;
                }
                break;

            case 0:
                if(Input.pressed(1) && equipScrollB > 0)
                {
                    equipScrollB--;
                    if(equipScrollB - equipScrollA < 0)
                        equipScrollA--;
                }
                if(Input.pressed(2) && equipScrollB < equipDisplayRows.length - 1)
                {
                    equipScrollB++;
                    if(equipScrollB - equipScrollA >= 5)
                        equipScrollA++;
                }
                break;
            }
            // Left or right switches tabs. Each tab keeps its own selection.
            if(Input.pressed(4) || Input.pressed(8))
                subTabIndex = subTabIndex == 1 ? 0 : 1;
            // Confirm here only opens the overlay. The purchase or equip runs on a later frame
            // through the branch above.
            if(Input.pressed(20480))
                buyOpen = true;
            if(Input.pressed(8192))
            {
                popState();
                GameWorld.enterState(GameWorld.lastState);
            }
            break;

        case 110:
            // Wraps over GameWorld.menuLabels. Entries 0 and 1 just pop, 2 enters GameWorld state
            // 4, and 3 enters state 2 with a confirmation shown.
            if(Input.pressed(2) && ++mainIndex >= GameWorld.menuLabels.length)
                mainIndex = 0;
            if(Input.pressed(1) && --mainIndex < 0)
                mainIndex = GameWorld.menuLabels.length - 1;
            if(Input.pressed(20480))
                switch(mainIndex)
                {
                case 0:
                    popState();
                    break;

                case 1:
                    popState();
                    break;

                case 2:
                    popState();
                    GameWorld.enterState(4);
                    break;

                case 3:
                    popState();
                    GameWorld.enterState(2);
                    GameWorld.showConfirm(true);
                    break;
                }
            if(!Input.pressed(8192))
                break;
            popState();
            if(GameWorld.lastState == 13)
            {
                GameWorld.enterState(GameWorld.lastState);
                return;
            }
            GameWorld.enterState(4);
            break;
        }
    }

    public static void paint(Graphics g)
    {
        g.setFont(FontInfo.font);
        // Draws from the bottom of the stack up, so a pop-up is painted over the screen it came
        // from. The font is set once for all layers.
        for(int i = 0; i <= stackTop; i++)
        {
            int j = stateStack[i];
            Graphics graphics = g;
            switch(j)
            {
            case 0:
                Graphics g2 = graphics;
                // Background image 9 is centred on the screen (anchor 3, HCENTER|VCENTER), and
                // only the current label is drawn, bottom-centred at y 207.
                graphics.drawImage(images[9], 88, 110, 3);
                g2.setColor(0x00ffffff);
                g2.drawString(mainLabels[mainStateData[0]], 88, 207, 33);
                if(exitConfirm)
                {
                    g2.setColor(0x00ffffff);
                    g2.drawString("\u9000\u51fa\u6e38\u620f\u5417\uff1f", 88, 110, 65);
                }
                break;

            case 1:
                Graphics g1 = graphics;
                graphics.setColor(0x00ffffff);
                // Scrolls the help text up 3 pixels per paint. Once -scrollY passes the text
                // height, the offset restarts at the box height (180) so the text re-enters from
                // the bottom.
                int k = drawWrappedText(g1, "\u3000\u3000\u3000\u4e3b\u83dc\u5355\u64cd\u4f5c&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a&\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de&\u3000\u3000\u3000\u6218\u6597\u83dc\u5355\u64cd\u4f5c&\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a&\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de&0\u952e\u67e5\u770b\u602a\u7269\u8840\u548c\u540d\u79f0&#\u952e\u5173\u95ed\u6253\u5f00\u5feb\u6377\u9762\u677f\u4e0e\u5c0f\u5730\u56fe&\u3000\u3000\u3000\u6e38\u620f\u64cd\u4f5c&2,4,6,8\u952e\u53ca\u65b9\u5411\u952e\uff1a&\u56db\u65b9\u5411\u79fb\u52a8&5\u952e\u53ca\u4e2d\u95f4\u952e\uff1a\u653b\u51fb\u548c\u5bf9\u8bdd&1\u30013\u30017\u30019\u3001*\u952e\u5feb\u6377\u8865\u836f\u53ca\u65bd\u653e\u6280\u80fd&\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355&\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u5e2e\u52a9&", scrollY -= 3, menuLimits, 20);
                if(-scrollY > k)
                    scrollY = menuLimits[4];
                break;

            case 3:
                Graphics g3 = graphics;
                graphics.setColor(0x00ffffff);
                // Same scroller for the about text, but each line is centred with anchor 65.
                int l = drawWrappedText(g3, "\u793A\u4F8B\u5DE5\u4F5C\u5BA4&www.studio.example&000-00000000&help@studio.example&\u5236\u4f5c\u4eba\u5458&\u7b56\u5212\uff1a\u5F20\u4E09&\u7a0b\u5e8f\uff1a\u674E\u56DB\u3000\u738B\u4E94\u3000\u8D75\u516D&\u7f8e\u672f\uff1a\u94B1\u4E03&\u6d4b\u8bd5\uff1a\u5B59\u516B", scrollY -= 3, menuLimits, 65);
                if(-scrollY > l)
                    scrollY = menuLimits[4];
                break;

            case 101:
                Graphics g9 = graphics;
                // The panel background comes from rectangle [0]. The highlight frame is chosen by
                // subIndex, and the label baselines come from rectangles [1] to [3].
                int subPanel[] = findFrames(133120)[0];
                g9.setColor(0x3e4785);
                g9.fillRect(subPanel[1], subPanel[2], subPanel[3], subPanel[4]);
                switch(subIndex)
                {
                case 0:
                    drawFrame(g9, 133120);
                    break;

                case 1:
                    drawFrame(g9, 133121);
                    break;

                case 2:
                    drawFrame(g9, 133122);
                    break;
                }
                g9.setColor(0x00ffffff);
                for(int t = 0; t < subLabels.length; t++)
                    g9.drawString(subLabels[t], 88, anchorPoint(findFrames(133120)[t + 1], 65)[1], 65);
                break;

            case 103:
                byte selected = bagCursor[0];
                String labels[] = bagLabels;
                int group = GameWorld.menuIndex;
                int groupCopy = GameWorld.menuIndex;
                Graphics graphics1 = g;
                for(int t = 0; t < labels.length; t++)
                {
                    // The selected tab is red and the others use the dimmer colour.
                    if(t == selected)
                        graphics1.setColor(0xff0000);
                    else
                        graphics1.setColor(8713868);
                    int labelX = GameWorld.menuPositions[group][1];
                    int labelY = GameWorld.menuPositions[group][2];
                    int labelW = GameWorld.menuPositions[group][3];
                    int textW = FontInfo.charWidth * labels[t].length();
                    // bagCursor is horizontal (orientation 0) from the static block, so tabs are
                    // laid out side by side, spaced by each label's character width.
                    if(bagCursor[2] == 1)
                        graphics1.drawString(labels[t], labelX + labelW / 2, labelY + t * FontInfo.lineHeight, 17);
                    else
                        graphics1.drawString(labels[t], 2 + (labelX + textW * t), labelY, 20);
                }
                byte page[] = cursorStates[bagTabIndex];
                String rows[][] = categoryRows[bagTabIndex];
                int rowY = GameWorld.menuPositions[group][2] + FontInfo.lineHeight + 4;
                // Draws the current page of up to page[3] rows. Each row drops its leading key:
                // "12 Sword" + " X 3" is shown as "Sword X 3".
                for(int t = 0; t < page[3] && page[1] * page[3] + t < rows.length; t++)
                {
                    String row[] = rows[page[1] * page[3] + t];
                    graphics1.setColor(t == page[0] ? 0xff0000 : 8713868);
                    graphics1.drawString(row[0].substring(row[0].indexOf(" ") + 1) + row[1], GameWorld.menuPositions[group][1] + 2, rowY + t * (FontInfo.lineHeight + 2), 20);
                }
                // The use/cancel or confirm row is drawn four lines below the list top, with the
                // two choices spaced three character widths apart.
                for(int t = 0; (bagSubActive || bagSubOpen) && t < 2; t++)
                {
                    graphics1.setColor(t == bagInput[0] ? 0xff0000 : 8713868);
                    graphics1.drawString((bagSubActive ? categoryActions : confirmActions)[t], GameWorld.menuPositions[group][1] + 2 + t * 3 * FontInfo.charWidth, rowY + 4 * (FontInfo.lineHeight + 2), 20);
                }

                break;

            case 104:
                Graphics g7 = graphics;
                int frames[][] = findFrames(131072);
                int panel[] = frames[0];
                g7.setColor(0x3e4785);
                g7.fillRect(panel[1], panel[2], panel[3], panel[4]);
                drawFrame(g7, 131072);
                g7.setColor(0x00ffffff);
                if(listRows.length != 0)
                {
                    // Backpack rows show the player's effective stats for the item, and storage
                    // rows show the item's raw stats.
                    if(Integer.parseInt(listRows[listIndex][5]) == 0)
                    {
                        Item backpackItem = (Item)GameWorld.player.backpackItems.get(listRows[listIndex][4]);
                        currentItemStats = GameWorld.player.getEffectiveStats(backpackItem);
                    }
                    if(Integer.parseInt(listRows[listIndex][5]) == 1)
                    {
                        Item storageItem = (Item)GameWorld.player.storageItems.get(listRows[listIndex][4]);
                        currentItemStats = storageItem.getStats();
                    }
                    if(currentItemStats[11] > 0)
                        new StringBuilder("&+").append(currentItemStats[11]).toString();
                    else
                    if(currentItemStats[11] < 0)
                        new StringBuilder("&").append(currentItemStats[11]).toString();
                    if(currentItemStats[1] > 0)
                        new StringBuilder("&+").append(currentItemStats[1]).toString();
                    else
                    if(currentItemStats[1] < 0)
                        new StringBuilder("&").append(currentItemStats[1]).toString();
                    if(currentItemStats[2] > 0)
                        new StringBuilder("&+").append(currentItemStats[2]).toString();
                    else
                    if(currentItemStats[2] < 0)
                        new StringBuilder("&").append(currentItemStats[2]).toString();
                    if(currentItemStats[8] > 0)
                        new StringBuilder("&+").append(currentItemStats[8]).toString();
                    else
                    if(currentItemStats[8] < 0)
                        new StringBuilder("&").append(currentItemStats[8]).toString();
                    if(currentItemStats[3] > 0)
                        new StringBuilder("&+").append(currentItemStats[3]).toString();
                    else
                    if(currentItemStats[3] < 0)
                        new StringBuilder("&").append(currentItemStats[3]).toString();
                    g7.setClip(0, 0, 176, 220);
                    int nameX = frames[8][1];
                    int nameY = frames[8][2];
                    int nameW = frames[8][3];
                    int nameOffset = 0;
                    int nameH = frames[8][4];
                    g7.setColor(0x00ffff00);
                    // The selected item's name is drawn yellow, bottom-centred in rectangle [8] of
                    // the frame group.
                    g7.drawString(listRows[listIndex][0], nameX + nameW / 2, (nameY + nameH) - nameOffset, 33);
                    g7.setClip(0, 0, 176, 220);
                }
                if(popupOpen)
                {
                    Graphics g10 = g7;
                    g7.setClip(0, 0, 176, 220);
                    int menuPanel[] = findFrames(132096)[0];
                    g10.setColor(0x3e4785);
                    g10.fillRect(menuPanel[1], menuPanel[2], menuPanel[3], menuPanel[4]);
                    drawFrame(g10, 132096 + popupIndex);
                    g10.setColor(0x00ffffff);
                    // For storage rows the first pop-up label is replaced by another literal,
                    // which matches the forge branch update runs for storage items.
                    for(int t = 0; t < 3; t++)
                        g10.drawString(t == 0 && Integer.parseInt(listRows[listIndex][5]) == 1 ? "\u953b\u9020" : popupLabels[t], 88, anchorPoint(findFrames(132096)[t + 1], 65)[1], 65);
                }
                if(infoOpen)
                {
                    Graphics g11 = g7;
                    g7.setClip(0, 0, 176, 220);
                    int infoPanel[] = findFrames(132352)[0];
                    g11.setColor(0x3e4785);
                    g11.fillRect(infoPanel[1], infoPanel[2], infoPanel[3], infoPanel[4]);
                    drawFrame(g11, 132352);
                    g11.setColor(0x00ffffff);
                    // Scrolls the item description 1 pixel per paint and restarts at the panel
                    // height once it has fully passed.
                    int infoHeight = drawWrappedText(g11, listRows[listIndex][2], --scrollY, infoPanel, 20);
                    if(-scrollY > infoHeight)
                        scrollY = infoPanel[4];
                }
                if(sellOpen)
                {
                    Graphics g12 = g7;
                    g7.setClip(0, 0, 176, 220);
                    int sellFrames[][] = findFrames(65792);
                    int sellPanel[] = sellFrames[0];
                    g12.setColor(0x3e4785);
                    g12.fillRect(sellPanel[1], sellPanel[2], sellPanel[3], sellPanel[4]);
                    drawFrame(g12, 65792);
                    g12.setColor(0x00ffffff);
                    int labelX = sellFrames[1][1];
                    int labelY = sellFrames[1][2];
                    int labelW = sellFrames[1][3];
                    int labelOffset = 0;
                    int labelH = sellFrames[1][4];
                    // The quantity shown is the same value update limits to 1 to the row's count.
                    g12.drawString("\u51fa\u552e\u6570\u91cf" + quantity, labelX + labelW / 2, (labelY + labelH) - labelOffset, 33);
                }
                if(errorOpen)
                {
                    Graphics g13 = g7;
                    g7.setClip(0, 0, 176, 220);
                    int errorPanel[] = findFrames(132352)[0];
                    g13.setColor(0x3e4785);
                    g13.fillRect(errorPanel[1], errorPanel[2], errorPanel[3], errorPanel[4]);
                    drawFrame(g13, 132352);
                    g13.setColor(0x00ffffff);
                    // The error, done, info and result panels share one frame group. Short
                    // messages are drawn bottom-centred at the panel's midpoint.
                    g13.drawString("\u7b49\u7ea7\u4e0d\u8db3\uff01", errorPanel[1] + errorPanel[3] / 2, errorPanel[2] + errorPanel[4] / 2, 33);
                }
                if(equipDoneOpen)
                {
                    Graphics g14 = g7;
                    g7.setClip(0, 0, 176, 220);
                    int donePanel[] = findFrames(132352)[0];
                    g14.setColor(0x3e4785);
                    g14.fillRect(donePanel[1], donePanel[2], donePanel[3], donePanel[4]);
                    g14.setColor(0x00ffffff);
                    drawFrame(g14, 132352);
                    g14.drawString("\u88c5\u5907\u6210\u529f", donePanel[1] + donePanel[3] / 2, donePanel[2] + donePanel[4] / 2, 33);
                }
                if(resultOpen)
                {
                    Graphics g15 = g7;
                    g7.setClip(0, 0, 176, 220);
                    int resultPanel[] = findFrames(132352)[0];
                    g15.setColor(0x3e4785);
                    g15.fillRect(resultPanel[1], resultPanel[2], resultPanel[3], resultPanel[4]);
                    drawFrame(g15, 132352);
                    g15.setColor(0x00ffff00);
                    // The result text is yellow throughout, because drawWrappedText switches
                    // '&'-ended lines to yellow and other lines to white only as each line is
                    // drawn.
                    int resultHeight = drawWrappedText(g15, "\u606d\u559c\u953b\u9020\u6210\u529f" + resultText, --scrollY, resultPanel, 20);
                    if(-scrollY > resultHeight)
                        scrollY = resultPanel[4];
                }
                break;

            case 105:
                drawSkills(g);
                break;

            case 106:
                drawSubMenu(g);
                break;

            case 110:
                drawMainMenu(g);
                break;
            }
        }

    }

    public static void pushState(int i)
    {
        // If the id is already on the stack, every screen above it is dropped instead of stacking
        // a duplicate. With stack [101, 104], pushing 101 leaves [101]. A new id is pushed on top,
        // and the stack holds at most 15 entries.
        boolean flag = false;
        for(int j = 0; j <= stackTop; j++)
        {
            if(stateStack[j] != i)
                continue;
            flag = true;
            stackTop = j;
            state = stateStack[stackTop];
            break;
        }

        if(!flag)
        {
            state = i;
            stackTop++;
            stateStack[stackTop] = state;
        }
        // Setup runs whether the screen was new or reached again by dropping screens above it.
        // state is already set, and buildItemList depends on that.
        switch(state)
        {
        case 0:
        case 2:
        default:
            break;

        case 1:
            // Help and about start scrolling from the bottom of their box.
            scrollY = menuLimits[4];
            break;

        case 3:
            scrollY = menuLimits[4];
            break;

        case 101:
            subIndex = 0;
            break;

        case 103:
            // Reserves a menu group through GameWorld before the lists are built, and paint reads
            // the returned index back for its positions.
            GameWorld.menuIndex = GameWorld.allocMenuGroup(29, 36, 117, 146, 1, GameWorld.menuBuffer, 3);
            buildBagList();
            break;

        case 104:
            // Because state is already 104, buildItemList builds the sell list.
            resetMenu();
            break;

        case 105:
            // Rows are {" " + name, a learned or not-learned label chosen by data[2] == 0,
            // description}, one per slot item of the player. The scroll start is the height of
            // description rectangle [5].
            equipItems = Item.loadItems((byte)0);
            int frames[][] = findFrames(131584);
            cursorResetY = scrollY = frames[5][4];
            Vector vector = new Vector();
            Item slots[] = player.slotItems;
            for(int l = 0; l < slots.length; l++)
            {
                Vector row = new Vector();
                row.addElement((new StringBuilder(" ")).append(slots[l].getName()).toString());
                if(slots[l].data[2] == 0)
                    row.addElement("\u672a\u5b66\u4f1a");
                else
                    row.addElement("\u5df2\u638c\u63e1");
                row.addElement(slots[l].getDesc());
                vector.addElement(row);
            }

            skillRows = toStringArrays(vector);
            break;

        case 106:
            subTabIndex = 0;
            refreshEquipNames();
            equipScrollB = 0;
            equipScrollA = 0;
            // equipItems must be loaded before buildShopList reads it. resetMenu then builds the
            // backpack list, because state is 106.
            equipItems = Item.loadItems((byte)0);
            buildShopList();
            resetMenu();
            break;

        case 110:
            mainIndex = 0;
            break;
        }
    }

    private static void popState()
    {
        // The stack never drops below empty (-1), so extra pops leave state at -1.
        stackTop--;
        if(stackTop >= 0)
        {
            state = stateStack[stackTop];
        } else
        {
            state = -1;
            if(stackTop < -1)
                stackTop = -1;
        }
    }

    public static final void drawFrameGroup(Graphics g, int i)
    {
        // Public access to cached frames, for code outside this class to reuse the same layout.
        findFrames(i);
        drawFrame(g, i);
    }

    public static final int[][] getFrames(int i)
    {
        return findFrames(i);
    }

    private static void loadImages()
    {
        try
        {
            DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/ui.bin"));
            // Resource layout: a short table size, a short entry count, then for each entry a
            // short id, an int length and that many image bytes.
            byte data[][] = new byte[datainputstream.readShort()][];
            short count = datainputstream.readShort();
            for(int i = 0; i < count; i++)
            {
                short id = datainputstream.readShort();
                byte bytes[] = new byte[datainputstream.readInt()];
                datainputstream.readFully(bytes);
                data[id] = bytes;
                try
                {
                    // A failed decode is printed and leaves that slot null, and loading goes on
                    // with the next entry. A read error abandons the rest of the stream.
                    images[id] = Image.createImage(data[id], 0, data[id].length);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            datainputstream.close();
        }
        catch(Exception exception1)
        {
            System.out.println("readPicInfo()");
        }
    }

    private static final void drawMainMenu(Graphics g)
    {
        int frames[][] = findFrames(132864);
        // Rectangle [0] is the panel. Entry j draws bottom-centred in rectangle [j + 1], in yellow
        // when selected.
        int i = frames[0][1];
        int j = frames[0][2];
        int k = 0;
        int l = frames[0][3];
        int i1 = frames[0][4];
        g.setColor(0x3e4785);
        g.fillRect(i, j, l, i1);
        drawFrame(g, 132864);
        for(int j1 = 0; j1 < GameWorld.menuLabels.length; j1++)
        {
            int entry[] = frames[j1 + 1];
            g.setColor(0x00ffffff);
            if(mainIndex == j1)
                g.setColor(0x00ffff00);
            g.drawString(GameWorld.menuLabels[j1], entry[1] + entry[3] / 2, (entry[2] + entry[4]) - k, 33);
        }

    }

    private static void resetMenu()
    {
        // The selection and window restart at the top before the rows are rebuilt.
        listIndex = 0;
        listOffset = 0;
        buildItemList();
    }

    private static final void buildItemList()
    {
        // Screen 104 uses the sell layout. Any other state gets the backpack layout {name X count,
        // description, key, data[0], data[2]}.
        if(state == 104)
        {
            buildSellList();
            return;
        }
        Vector vector = new Vector();
        for(Enumeration enumeration = player.backpackItems.keys(); enumeration.hasMoreElements();)
        {
            String s = (String)enumeration.nextElement();
            Item item = (Item)player.backpackItems.get(s);
            int i = item.data[2];
            // an equipped item hides one of its copies
            if((Integer.parseInt(s) == player.stats[20] || Integer.parseInt(s) == player.stats[21] || Integer.parseInt(s) == player.stats[22] || Integer.parseInt(s) == player.stats[23] || Integer.parseInt(s) == player.stats[24]) && --i == 0)
                continue;
            Vector vector1 = new Vector();
            vector1.addElement((new StringBuilder(String.valueOf(item.getName()))).append("X").append(String.valueOf(i)).toString());
            vector1.addElement(item.getDesc());
            vector1.addElement(s);
            vector1.addElement(String.valueOf(item.data[0]));
            vector1.addElement(String.valueOf(item.data[2]));
            vector.addElement(vector1);
        }

        listRows = toStringArrays(vector);
        // Clamps the selection to the last row and the five-row window to the list's end.
        if(listRows.length <= 0)
            return;
        if(listIndex >= listRows.length)
            listIndex = listRows.length - 1;
        if(listOffset + 5 > listRows.length)
            listOffset = Math.max(0, listRows.length - 5);
    }

    // Screen 104's rows: [0] name, [1] unit price, [2] description, [3] item type, [4] key, [5] 0 backpack / 1 storage, [6] count.
    private static final void buildSellList()
    {
        Vector vector = new Vector();
        for(int t = 0; t < 2; t++)
        {
            Hashtable table = t == 0 ? player.backpackItems : player.storageItems;
            for(Enumeration enumeration = table.keys(); enumeration.hasMoreElements();)
            {
                String s = (String)enumeration.nextElement();
                Item item = (Item)table.get(s);
                int i = item.data[2];
                // Only backpack counts are reduced, once for each equipped slot holding the key.
                // Rows whose count drops to 0 are skipped, so a fully equipped item cannot be
                // sold.
                for(int k = 20; t == 0 && k <= 24; k++)
                    if(Integer.parseInt(s) == player.stats[k])
                        i--;
                if(i == 0)
                    continue;
                Vector row = new Vector();
                row.addElement((new StringBuilder(String.valueOf(item.getName()))).append("X").append(String.valueOf(i)).toString());
                row.addElement(String.valueOf(item.getColumn(1)));
                row.addElement(item.getDesc());
                row.addElement(String.valueOf(item.data[0]));
                row.addElement(s);
                // Column 5 records which table the row came from. update uses it to pick removal,
                // equip or forge.
                row.addElement(String.valueOf(t));
                row.addElement(String.valueOf(i));
                vector.addElement(row);
            }
        }

        listRows = toStringArrays(vector);
        if(listRows.length > 0 && listIndex >= listRows.length)
            listIndex = listRows.length - 1;
    }

    private static final void buildBagList()
    {
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        for(Enumeration enumeration = player.storageItems.keys(); enumeration.hasMoreElements();)
        {
            String s = (String)enumeration.nextElement();
            Item item = (Item)player.storageItems.get(s);
            Vector row = new Vector();
            // The key is prefixed to the name so parseLeadingInt can recover it on use.
            row.addElement((new StringBuilder(String.valueOf(s))).append(" ").append(item.getName()).toString());
            row.addElement((new StringBuilder(" X ")).append(String.valueOf(item.data[2])).toString());
            row.addElement(item.getDesc());
            // Items of kind 0 go to tab 0 and kind 1 to tab 1. Other kinds are not listed.
            switch(item.getKind())
            {
            case 0:
                vector.addElement(row);
                break;

            case 1:
                vector1.addElement(row);
                break;

            default:
                break;
            }
        }

        categoryRows[0] = toStringArrays(vector);
        categoryRows[1] = toStringArrays(vector1);
        // Both tab cursors are resized after every rebuild so a selection never points past its
        // shortened list.
        setCursorCount(cursorStates[0], categoryRows[0].length);
        setCursorCount(cursorStates[1], categoryRows[1].length);
    }

    private static final void drawSkills(Graphics g)
    {
        int frames[][] = findFrames(131584);
        // Rectangle [0] is the panel, [1] the text area, [2] to [4] three tab boxes, and [5] the
        // description box.
        int i = frames[0][1];
        int j = frames[0][2];
        int k = 0;
        int l = frames[0][3];
        int i1 = frames[0][4];
        g.setColor(0x3e4785);
        g.fillRect(i, j, l, i1);
        int textArea[] = frames[1];
        i = textArea[1];
        j = textArea[2];
        k = 0;
        l = textArea[3];
        i1 = textArea[4];
        g.setColor(0);
        g.fillRect(i, j, l, i1);
        drawFrame(g, 131584);
        for(int j1 = 0; j1 < 3; j1++)
        {
            int tab[] = frames[j1 + 2];
            g.setColor(104, 44, 44);
            // The selected tab box gets a lighter fill.
            if(skillIndex == j1)
                g.setColor(148, 120, 120);
            g.fillRect(tab[1], tab[2], tab[3], tab[4]);
        }

        for(int k1 = 0; k1 < skillRows.length; k1++)
        {
            int tab[] = frames[k1 + 2];
            g.setColor(0x00ffffff);
            g.drawString(skillRows[k1][0] + " " + skillRows[k1][1], tab[1] + tab[3] / 2, (tab[2] + tab[4]) - k, 33);
        }

        int l1 = frames[5][1];
        int i2 = frames[5][2];
        k = 0;
        int j2 = frames[5][3];
        int k2 = frames[5][4];
        g.setColor(104, 44, 44);
        g.fillRect(l1, i2, j2, k2);
        g.setColor(0x00ffffff);
        // Scrolls the selected skill's description 1 pixel per paint and restarts at the box
        // height.
        int l2 = drawWrappedText(g, skillRows[skillIndex][2], --scrollY, frames[5], 20);
        if(-scrollY > l2)
            scrollY = frames[5][4];
    }

    private static void buildShopList()
    {
        Vector vector = new Vector();
        // Walking backwards is why update maps row r back to equipItems[length - 1 - r].
        for(int i = equipItems.length - 1; i >= 0; i--)
        {
            String s = String.valueOf(equipItems[i].data[3]);
            String.valueOf(equipItems[i].getColumn(2));
            Vector vector1 = new Vector();
            vector1.addElement(equipItems[i].getName());
            int j = -1;
            // The base price comes from a column chosen by item kind: weapon table column 1 for 0,
            // armor table column 1 for 1, and skill table column 6 for 2. Other kinds keep -1.
            switch(equipItems[i].data[0])
            {
            case 1:
                j = Tables.armorTable[equipItems[i].data[1]][1];
                break;

            case 2:
                j = Tables.skillTable[equipItems[i].data[1]][6];
                break;

            case 0:
                j = Tables.weaponTable[equipItems[i].data[1]][1];
                break;
            }
            // Scaled by priceFactor percent. A base of 150 at 80 gives 150*80/100 = 120.
            vector1.addElement(String.valueOf(j * priceFactor / 100));
            vector1.addElement(equipItems[i].getDesc());
            vector1.addElement(s);
            vector.addElement(vector1);
        }

        equipDisplayRows = toStringArrays(vector);
    }

    private static String[][] toStringArrays(Vector vector)
    {
        // Copies each inner Vector into a String[] row. The outer Vector is emptied afterwards.
        String rows[][] = new String[vector.size()][];
        for(int i = 0; i < rows.length; i++)
        {
            Vector vector1 = (Vector)vector.elementAt(i);
            String row[] = new String[vector1.size()];
            for(int j = 0; j < row.length; j++)
                row[j] = (String)vector1.elementAt(j);

            rows[i] = row;
        }

        vector.removeAllElements();
        return rows;
    }

    private static int parseLeadingInt(String s)
    {
        try
        {
            // The text must contain a space. A non-numeric prefix prints a trace and returns 0.
            int i = s.indexOf(" ");
            String s1 = s.substring(0, i);
            int j = Integer.parseInt(s1, 10);
            return j;
        }
        catch(NumberFormatException numberformatexception)
        {
            numberformatexception.printStackTrace();
        }
        return 0;
    }

    private static void refreshEquipNames()
    {
        // Copies equipment slots 21 to 23 and looks up each non-negative id in the backpack for
        // its name.
        equipSlots[0] = GameWorld.player.stats[21];
        equipSlots[1] = GameWorld.player.stats[22];
        equipSlots[2] = GameWorld.player.stats[23];
        for(int i = 0; i < equipSlots.length; i++)
            if(equipSlots[i] >= 0)
            {
                Item item = GameWorld.player.findBackpackItem(equipSlots[i]);
                equipNames[i] = item.getName();
            } else
            {
                equipNames[i] = "";
            }
    }

    private static void drawSubMenu(Graphics g)
    {
        // Layout comes from TextDraw groups. Each equipped name draws in its own area and carries
        // its own scroll state between frames.
        drawTextGroup(g, 0);
        g.setColor(0);
        TextDraw.getRect(0, 20);
        short area = TextDraw.getArea(0, 8);
        headScroll = TextDraw.drawTextLine(g, equipNames[1], 0, 8, area, 0, -1, headScroll);
        area = TextDraw.getArea(0, 10);
        robeScroll = TextDraw.drawTextLine(g, equipNames[0], 0, 9, area, 0, -1, robeScroll);
        area = TextDraw.getArea(0, 9);
        feetScroll = TextDraw.drawTextLine(g, equipNames[2], 0, 10, area, 0, -1, feetScroll);
        int l = 0;
        switch(subTabIndex)
        {
        case 0:
            TextDraw.drawBox(g, l, 26, new short[] {
                0, 0
            });
            if(equipDisplayRows.length > 0)
            {
                // Up to five rows are drawn from the window start. The selected row also draws its
                // second text in area 18, which is the description for shop rows and column 1 for
                // backpack rows.
                for(int k1 = 0; k1 < 5; k1++)
                    if(k1 < equipDisplayRows.length)
                    {
                        TextDraw.getRect(0, 18);
                        short rowArea = TextDraw.getArea(l, k1 + 13);
                        if(equipScrollA + k1 == equipScrollB)
                        {
                            nameScroll = TextDraw.drawTextLine(g, equipDisplayRows[equipScrollA + k1][0], 0, k1 + 13, rowArea, 0xff0000, -1, nameScroll);
                            descScroll = TextDraw.drawTextLine(g, equipDisplayRows[equipScrollA + k1][2], 0, 18, rowArea, 0xff0000, -1, descScroll);
                        } else
                        {
                            TextDraw.drawTextRow(g, equipDisplayRows[equipScrollA + k1][0], 0, k1 + 13, rowArea, 0, -1);
                        }
                    }

                short scrollBar[] = TextDraw.getRect(l, 11);
                g.setColor(0x00ffff);
                // The scrollbar thumb's position and height scale with the window over the total.
                // With bar height 100, 20 rows and offset 5, it starts 25 + 2 pixels down and is
                // 25 - 3 = 22 pixels tall.
                g.fillRect(scrollBar[0] + 2, scrollBar[1] + ((equipScrollA * scrollBar[3]) / equipDisplayRows.length + 2), scrollBar[2] - 3, ((5 * scrollBar[3]) / equipDisplayRows.length) - 3);
            }
            break;

        case 1:
            TextDraw.drawBox(g, l, 27, new short[] {
                0, 0
            });
            if(listRows.length > 0)
            {
                for(int l1 = 0; l1 < 5; l1++)
                    if(l1 < listRows.length)
                    {
                        TextDraw.getRect(0, 18);
                        short rowArea = TextDraw.getArea(l, l1 + 13);
                        if(listOffset + l1 == listIndex)
                        {
                            nameScroll = TextDraw.drawTextLine(g, listRows[listOffset + l1][0], 0, l1 + 13, rowArea, 0xff0000, -1, nameScroll);
                            descScroll = TextDraw.drawTextLine(g, listRows[listOffset + l1][1], 0, 18, rowArea, 0xff0000, -1, descScroll);
                        } else
                        {
                            TextDraw.drawTextRow(g, listRows[listOffset + l1][0], 0, l1 + 13, rowArea, 0, -1);
                        }
                    }

                short scrollBar[] = TextDraw.getRect(l, 11);
                g.setColor(0x00ffff);
                g.fillRect(scrollBar[0] + 2, scrollBar[1] + ((listOffset * scrollBar[3]) / listRows.length + 2), scrollBar[2] - 3, ((5 * scrollBar[3]) / listRows.length) - 3);
            }
            break;

        }
        if(buyOpen)
        {
            switch(subTabIndex)
            {
            case 0:
                // The shop confirmation shows the selected row's price next to a fixed label. The
                // backpack tab shows its group without extra text.
                drawTextGroup(g, 1);
                short priceArea = TextDraw.getArea(1, 2);
                TextDraw.drawTextRow(g, (new StringBuilder("\u4ef7\u683c")).append(equipDisplayRows[equipScrollB][1]).toString(), 1, 2, priceArea, 0x00ffffff, l);
                break;

            case 1:
                drawTextGroup(g, 2);
                break;
            }
        }
    }

    private static void drawTextGroup(Graphics g, int i)
    {
        // Draws every item of TextDraw group i in order.
        for(int j = 0; j < TextDraw.groups[i].length; j++)
            TextDraw.drawGroupItem(g, i, j);

    }

    static 
    {
        // The stack is filled with -1 before anything else so unused entries hold no valid screen
        // id.
        for(int i = stateStack.length - 1; i >= 0; i--)
            stateStack[i] = -1;

        try
        {
            DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/uidata_n73.bin"));
            // Each sprite row is read as a short length followed by that many shorts.
            spriteTable = new short[datainputstream.readShort()][];
            for(int i = 0; i < spriteTable.length; i++)
            {
                spriteTable[i] = new short[datainputstream.readShort()];
                for(int k = 0; k < spriteTable[i].length; k++)
                    spriteTable[i][k] = datainputstream.readShort();
            }

            // Each level of the frame table is length-prefixed with a short, down to the shorts of
            // each frame.
            frameTable = new short[datainputstream.readShort()][][][];
            for(int j = 0; j < frameTable.length; j++)
            {
                frameTable[j] = new short[datainputstream.readShort()][][];
                for(int l = 0; l < frameTable[j].length; l++)
                {
                    frameTable[j][l] = new short[datainputstream.readShort()][];
                    for(int i1 = 0; i1 < frameTable[j][l].length; i1++)
                    {
                        frameTable[j][l][i1] = new short[datainputstream.readShort()];
                        for(int j1 = 0; j1 < frameTable[j][l][i1].length; j1++)
                            frameTable[j][l][i1][j1] = datainputstream.readShort();
                    }
                }
            }

            datainputstream.close();
        }
        catch(Exception exception)
        {
            System.out.println("readDataInfo()");
        }
        // Images load before buildFrameCache, which needs both tables already read.
        loadImages();
        buildFrameCache();
        String columnTitles[][] = {
            {
                "\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"
            }, {
                "\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP"
            }
        };
        resetCursor(stateDataA, labelsA.length, 0);
        resetCursor(mainStateData, mainLabels.length, 0);
        resetCursor(subStateData, subLabels.length, 1);
        categoryActions = new String[] {
            "\u4f7f\u7528", "\u53d6\u6d88"
        };
        confirmActions = new String[] {
            "\u786e\u5b9a", "\u53d6\u6d88"
        };
        // Rows are allocated per bag tab here, so buildBagList can fill them on the first push of
        // screen 103.
        categoryRows = new String[bagLabels.length][][];
        for(int j1 = 0; j1 < bagLabels.length; j1++)
            initCursor(cursorStates[j1], 0, 3, (byte)-1, (byte)2);

        resetCursor(bagCursor = new byte[3], bagLabels.length, 0);
        resetCursor(bagInput = new byte[3], 2, 0);
        String okCancelLabels[] = {
            "\u786e\u5b9a", "\u53d6\u6d88"
        };
        String skillHints[] = {
            "\u6280\u80fd\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7", "\u6280\u80fd\u7b49\u7ea7\u589e\u52a0\u4e00\u70b9", "\u6280\u80fd\u672a\u4e60\u5f97", "\u6280\u80fd\u7b49\u7ea7\u51cf\u5c11\u4e00\u70b9", "\u6280\u80fd\u8fbe\u5230\u6700\u4f4e\u7b49\u7ea7"
        };
        // Paged and simple cursors are set up here with their sizes, so later screens find them
        // ready.
        initCursor(skillCursor = new byte[7], 0, 6, (byte)-1, (byte)2);
        resetCursor(equipCursor = new byte[3], 2, 0);
        initCursor(skillCursorData = new byte[7], 0, 4, (byte)-1, (byte)2);
        resetCursor(skillInput = new byte[3], 2, 0);
    }


}
