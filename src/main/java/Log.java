// Prints a message when a condition the code expects does not hold.
public final class Log {

    /**
     * Prints instead of throwing, so a failed check never stops the game.
     */
    static void check(boolean condition, String message) {
        if (!condition) {
            System.out.println(message);
        }
    }
}
