public final class Scrambler {
    public static int mix(int r1, int r2) {
        int reg = (r1 & 4) | (r1 << (r2 >> 2) & 2) | (r1 >> (r2 >> 2) & 1);
        return r2 ^ reg;
    }
}
