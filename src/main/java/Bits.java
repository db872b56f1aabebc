/**
 * Static int bit helpers: a table of single-bit masks, masks of the lowest n bits, packing up to
 * 32 booleans into flags, and powers of two by shifting.
 */
public final class Bits {

    public static final int[] bitMasks = new int[32];

    static {
        for (int i = 0; i < 32; i++) {
            bitMasks[i] = 1 << i;
        }
    }

    public static int lowBitMask(int n) {
        // Java uses only the low five bits of a shift count, so 1 << 32 equals 1; the -1 case is
        // what gives all 32 bits for n of 32.
        return n >= 32 ? -1 : (1 << n) - 1;
    }

    public static int encodeFlags(boolean[] f) {
        int mask = 0;
        for (int i = 0; i < f.length && i < 32; i++) {
            if (f[i]) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    public static int pow2(int unused, int exp) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result <<= 1;
        }
        return result;
    }
}
