final public class ResourceLoader2 {
	public static byte[] loadResource(int key) {
		if ((key & 0x1f000000) != 100663296) {
			return ResourceLoader.load(key);
		} else {
			int id = key & 0x7fff;
			if ((key & 0xff0000) == 0) {
				// a base resource plus an optional patch merged on top
				int baseId = ResourceLoader.offsets[ id ];
				int patchId = ResourceLoader.offsets[ (id + 2) ];
				byte[] baseData = loadResource(baseId);
				byte[] patchData = ResourceLoader.load(patchId);

				if (patchData == null) {
					return baseData;
				} else {
					byte[] merged = ByteMerger.merge(baseData, patchData);

					return merged;
				}
			}

			return ResourceLoader.load(key);
		}

	}
}
