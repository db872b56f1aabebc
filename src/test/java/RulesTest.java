import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* The rules the jobs rest on: resource fallbacks, record stores, silent music, bit masks. The game waits on screen 4. */
public class RulesTest {
	@BeforeClass
	public static void launch() throws Exception {
		Harness.launch();
		Harness.awaitScreen(4);
	}

	@Test
	public void resourceFallbacks() {
		assertNull(ResourceLoader.getString(570359810)); // index 2: no line
		assertNull(ResourceLoader.getString(570425343)); // index 0xFFFF: past the table
		assertNull(ResourceLoader.load(0));
		assertEquals(0, ResourceLoader.getIntArray(0).length);
		assertEquals(0, ResourceLoader.getIntArray(0x25FFFFFF).length);
		String en = ResourceLoader.getString(570360595);
		ResourceLoader.setLocale("zh");
		assertEquals(1, ResourceLoader.localeIndex);
		assertNotEquals(en, ResourceLoader.getString(570360595));
		ResourceLoader.setLocale("xx");
		ResourceLoader.setLocale(null);
		assertEquals(1, ResourceLoader.localeIndex);
		ResourceLoader.setLocale("en");
		assertEquals(en, ResourceLoader.getString(570360595));
	}

	@Test
	public void recordStores() {
		assertNull(Storage.readRecord(7, 1));
		assertFalse(Storage.exists(7));
		Storage.writeRecord(7, 3, new byte[] {1, 2});
		assertArrayEquals(new byte[] {1, 2}, Storage.readRecord(7, 3));
		assertFalse(Storage.exists(7)); // records 1 and 2 are empty fillers
		Storage.writeRecord(7, 1, new byte[] {5});
		Storage.writeRecord(7, 1, new byte[] {6, 7});
		assertArrayEquals(new byte[] {6, 7}, Storage.readRecord(7, 1));
		Storage.deleteStore(7);
		assertNull(Storage.readRecord(7, 3));
	}

	@Test
	public void noMusicWhenOffOrSilent() {
		Sound.musicOn = false;
		Sound.playTrack(184550086, true);
		Sound.resumeTrack();
		assertNull(Harness.get(Sound.class, "player"));
		Sound.musicOn = true;
		Sound.playTrack(0, true);
		Sound.musicOn = false;
		assertNull(Harness.get(Sound.class, "player"));
	}

	@Test
	public void bitMasks() {
		assertEquals(0, Bits.lowBitMask(0));
		assertEquals(0x7FFFFFFF, Bits.lowBitMask(31));
		assertEquals(-1, Bits.lowBitMask(32));
		boolean[] all = new boolean[33];
		for (int i = 0; i < all.length; i++) all[i] = true;
		assertEquals(-1, Bits.encodeFlags(all));
		assertEquals(5, Bits.encodeFlags(new boolean[] {true, false, true}));
	}
}
