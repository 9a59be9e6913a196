import javax.microedition.lcdui.Font;

public final class FontInfo
{
    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final int lineHeight = font.getHeight();
    /**
     * The width of one fixed glyph, measured once at class load.
     */
    static final int charWidth = font.charWidth('\u6c49');
    // from a line's vertical centre to its baseline
    static final int baselineOffset = font.getBaselinePosition() - lineHeight / 2;
}
