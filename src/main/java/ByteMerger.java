public final class ByteMerger {
	public static byte[] merge(byte[] base, byte[] patch) {
		if (base == null) {
			return patch;
		}
		byte[] result = new byte[Math.max(base.length, patch.length)];
		System.arraycopy(base, 0, result, 0, base.length);
		System.arraycopy(patch, 0, result, 0, patch.length);
		return result;
	}
}
