import java.util.Random;

// Rectangle and number helpers; a box is {left, top, right, bottom}.
public final class DrawUtil {

    private static final Random random = new Random();

    static boolean rectsOverlap(short[] a, short[] b) {
        // The comparisons are strict, so boxes that only share an edge do not overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    static void moveRect(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    // A number from lo up to, not including, hi.
    static int randomRange(int lo, int hi) {
        // Masking the sign bit keeps the remainder non-negative. hi must be above lo; equal values
        // divide by zero.
        return lo + (random.nextInt() & 0x7fffffff) % (hi - lo);
    }

    // Angles run 0-128 for a half turn; 64 points straight down.
    static int sinScaled(int r, int angle) {
        return (int) (r * Math.sin(angle * Math.PI / 128));
    }

    static int cosScaled(int r, int angle) {
        return (int) (r * Math.cos(angle * Math.PI / 128));
    }

    static int approxLength(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        // This is the larger side plus half the smaller: (3, 4) gives 4 + 1 = 5.
        return dx > dy ? dx + dy / 2 : dy + dx / 2;
    }
}
