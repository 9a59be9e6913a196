/*
 * Draws the shop screen's fixed layout for a 176 by 220 display from the groups table. Each item
 * there is a rectangle with an optional fill index into colours and an optional label index into
 * labels. drawGroupItem paints backgrounds and labels, drawTextRow and drawTextLine write text
 * clipped to one rectangle, and drawBox outlines the chosen one. Each text call resets the clip to
 * the whole screen afterwards, so later drawing is not cut off.
 */
import javax.microedition.lcdui.Graphics;

public final class TextDraw
{
    /**
     * Zero size and no fill, so drawGroupItem draws nothing, while the items after it keep the
     * indices callers use.
     */
    private static final short NONE[] = {
        0, 0, 0, 0, -1
    };
    private static final int colours[] = {
        0x3e4785, 0x28306a, 0xe8e0c8, 0x202040
    };
    private static final String labels[] = {
        "\u5546\u5e97", "\u5df2\u6709\u88c5\u5907", "\u8863\u670d", "\u5934\u76d4", "\u978b\u5b50", "\u786e\u5b9a\u8d2d\u4e70\uff1f", "\u786e\u5b9a\u88c5\u5907\uff1f"
    };
    // layout items of screen 106 (group 0) and its buy (1) and equip (2) popups:
    // x, y, width, height, fill colour (-1 none) and, if any, a label
    static final short groups[][][] = {
        {
            {0, 0, 176, 220, 0}, {8, 5, 76, 18, -1, 0}, {92, 5, 76, 18, -1, 1}, {4, 26, 168, 60, 1},
            {8, 30, 40, 16, -1, 2}, {8, 48, 40, 16, -1, 3}, {8, 66, 40, 16, -1, 4}, {4, 92, 150, 100, 2},
            {52, 48, 116, 16, 2}, {52, 30, 116, 16, 2}, {52, 66, 116, 16, 2}, {156, 92, 16, 100, 3},
            NONE, {8, 92, 144, 20, -1}, {8, 112, 144, 20, -1}, {8, 132, 144, 20, -1},
            {8, 152, 144, 20, -1}, {8, 172, 144, 20, -1}, {4, 196, 168, 20, 2}, NONE,
            NONE, NONE, NONE, NONE, NONE, NONE, {6, 3, 80, 22, -1}, {90, 3, 80, 22, -1}
        }, {
            {28, 80, 120, 60, 3}, {28, 86, 120, 18, -1, 5}, {34, 112, 108, 20, -1}
        }, {
            {28, 80, 120, 60, 3}, {28, 100, 120, 18, -1, 6}
        }
    };

    static short[] getRect(int group, int item)
    {
        // Returns the table's own array, so writing into it changes the layout.
        return groups[group][item];
    }

    static short getArea(int group, int item)
    {
        // Index 2 is the item's width.
        return groups[group][item][2];
    }

    // Draws text in one line of an item ('&', a line break elsewhere, as a space); text wider than area
    // scrolls, the return value is the next scroll offset.
    static int drawTextLine(Graphics g, String text, int group, int item, short area, int colour, int unused, int scroll)
    {
        text = text.replace('&', ' ');
        int w = g.getFont().stringWidth(text);
        // Text that fits with 2 pixels of margin on each side is drawn still, and the scroll
        // restarts at 0.
        if(w <= area - 4)
        {
            drawTextRow(g, text, group, item, area, colour, unused);
            return 0;
        }
        short rect[] = groups[group][item];
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setColor(colour);
        g.drawString(text, (rect[0] + 2) - scroll, rect[1] + 1, 20);
        g.setClip(0, 0, 176, 220);
        // Scrolls one pixel per call until the text has moved past its own width, then restarts at
        // -area so it comes back in from the right. Example: with w 200 and area 144, offset 201
        // is followed by -144.
        return scroll > w ? -area : scroll + 1;
    }

    static void drawTextRow(Graphics g, String text, int group, int item, short area, int colour, int unused)
    {
        short rect[] = groups[group][item];
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setColor(colour);
        // Anchor 20 is Graphics.TOP | LEFT, placed 2 pixels in from the left and 1 down.
        g.drawString(text, rect[0] + 2, rect[1] + 1, 20);
        g.setClip(0, 0, 176, 220);
    }

    // outlines an item (the chosen tab), moved by offset
    static void drawBox(Graphics g, int group, int item, short offset[])
    {
        short rect[] = groups[group][item];
        g.setColor(0xffff00);
        // Width and height less one keep the outline inside the rectangle, since drawRect covers
        // one pixel more than its arguments.
        g.drawRect(rect[0] + offset[0], rect[1] + offset[1], rect[2] - 1, rect[3] - 1);
    }

    static void drawGroupItem(Graphics g, int group, int item)
    {
        short rect[] = groups[group][item];
        // A fill of -1 means no background.
        if(rect[4] >= 0)
        {
            g.setColor(colours[rect[4]]);
            g.fillRect(rect[0], rect[1], rect[2], rect[3]);
        }
        if(rect.length > 5)
        {
            g.setColor(0x00ffffff);
            // Anchor 17 is TOP | HCENTER, so the label is centred on the rectangle's middle.
            g.drawString(labels[rect[5]], rect[0] + rect[2] / 2, rect[1] + 1, 17);
        }
    }
}
