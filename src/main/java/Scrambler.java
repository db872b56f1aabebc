/**
 * XORs cellTransform with flipFlags; for cellTransform 4 to 7, the low two flag bits swap first.
 */
public final class Scrambler {
    public static int mix(int flipFlags, int cellTransform) {
        int adjusted = (flipFlags & 4) | (flipFlags << (cellTransform >> 2) & 2) | (flipFlags >> (cellTransform >> 2) & 1);
        return cellTransform ^ adjusted;
    }
}
