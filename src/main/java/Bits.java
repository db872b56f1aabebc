public final class Bits {

    public static int pow2(int unused, int exp) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result <<= 1;
        }
        return result;
    }
}
