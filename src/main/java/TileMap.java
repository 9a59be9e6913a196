// The level's tiles, a byte each: type in the low 6 bits, 0x80 the slope's direction.
public final class TileMap {

    static byte[] tiles;
    static int rowStride;
    static int mapWidth;
    static int mapHeight;
    static final int height = 16;
    static int lastTileFlags;

    static int tileAt(int col, int row) {
        // Any cell outside the tiles reads as type 10 with no flag bits.
        if (col < 0 || row < 0 || col >= rowStride || row * rowStride >= tiles.length) {
            lastTileFlags = 10;
            return 10;
        }
        lastTileFlags = tiles[row * rowStride + col] & 0xff;
        return lastTileFlags & 63;
    }
}
