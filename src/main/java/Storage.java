public final class Storage {
	private static String name(int store) {
		return "s" + store;
	}

	public static byte[] readRecord(int store, int recId) {
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore(name(store), false);
			// Gives null when the store or the record does not exist.
			return rs.getRecord(recId);
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	public static void writeRecord(int store, int recId, byte[] data) {
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore(name(store), true);
			// RMS assigns record ids in sequence, so empty records pad the store until data lands
			// at recId. Errors are ignored.
			if (rs.getNextRecordID() <= recId) {
				while (rs.getNextRecordID() < recId) {
					rs.addRecord(null, 0, 0);
				}
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(recId, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			close(rs);
		}
	}

	public static void deleteStore(int store) {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(name(store));
		} catch (Exception e) {
		}
	}

	public static boolean exists(int store) {
		// A store counts as existing only when record 1 reads back.
		return readRecord(store, 1) != null;
	}

	private static void close(javax.microedition.rms.RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
