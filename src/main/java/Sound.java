import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
	public static boolean musicOn;
	public static boolean sfxOn;

	private static Player player;
	private static int playerId;
	private static int[] tracks = new int[16];
	private static int trackCount;

	public static synchronized void playTrack(int id, boolean loop) {
		// Music off or id 0 does nothing. Playback restarts from 0, and loop count -1 repeats
		// forever. Player errors are swallowed.
		if (!musicOn || id == 0) {
			return;
		}
		try {
			stop();
			prepare(id);
			if (player != null) {
				player.setMediaTime(0);
				player.setLoopCount(loop ? -1 : 1);
				player.start();
			}
		} catch (Exception e) {
		}
	}

	public static synchronized void pauseTrack() {
		stop();
	}

	public static synchronized void resumeTrack() {
		if (!musicOn || player == null) {
			return;
		}
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	public static synchronized void loadTrack(int id) {
		if (id == 0) {
			return;
		}
		stop();
		prepare(id);
	}

	public static synchronized void queueTrack(int id) {
		if (trackCount == tracks.length) {
			// Capacity doubles when full.
			int[] grown = new int[tracks.length * 2];
			System.arraycopy(tracks, 0, grown, 0, trackCount);
			tracks = grown;
		}
		tracks[trackCount++] = id;
	}

	private static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
	}

	private static void prepare(int id) {
		// The same track keeps its prefetched player. Otherwise the old player is closed first,
		// and after any failure player stays null.
		if (player != null && playerId == id) {
			return;
		}
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
		Player p = null;
		try {
			byte[] data = ResourceLoader.load(id);
			if (data == null) {
				return;
			}
			p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			p.realize();
			p.prefetch();
			player = p;
			playerId = id;
		} catch (Exception e) {
			if (p != null) {
				p.close();
			}
		}
	}
}
