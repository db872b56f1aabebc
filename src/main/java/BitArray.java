public final class BitArray {
	public static boolean isBitSet(byte[] m, int i) {
		return (m[4 + (i >> 3)] & (1 << (i & 7))) != 0;
	}

	public static int countBits(byte[] m) {
		return (m[2] & 0xFF) << 8 | (m[3] & 0xFF);
	}
}
