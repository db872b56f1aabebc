/**
 * Five countdown timers kept in parallel arrays indexed by timer number; tick subtracts elapsed
 * time and reports expiry, reloading timers that repeat.
 */
public final class Timers {
    private static boolean[] active = new boolean[5];
    private static int[] remaining = new int[5];
    private static int[] reload = new int[5];

    public static boolean isRunning() {
        return active[0];
    }

    public static void start(int timer, int duration) {
        reload[timer] = 0;
        remaining[timer] = duration;
        active[timer] = true;
    }

    public static void startDefault() {
        start(1, 250);
        // start clears reload, so this line must follow it for timer 1 to repeat every 250.
        reload[1] = 250;
    }

    public static boolean tick(int timer, int elapsed) {
        boolean expired = false;
        if (active[timer]) {
            remaining[timer] -= elapsed;
            if (remaining[timer] <= 0) {
                if (reload[timer] > 0) {
                    // Overshoot carries over: remaining 30 with elapsed 50 becomes -20, then 230.
                    remaining[timer] += reload[timer];
                } else {
                    active[timer] = false;
                }
                expired = true;
            }
        }
        return expired;
    }
}
