import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDletIce3 extends MIDlet implements Runnable {
	
	public static GameCanvas   gameCanvas;
	private static Displayable currentDisplayable;
	
	public static String    aboutText;
	public static int startCount = 0;
	
	/**
	 * Any failure, including a missing resource, is printed and yields an empty string; '#' in the
	 * text becomes a line break.
	 */
	private String readAboutText() {
		String text = "";
		InputStream    is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = getClass().getResourceAsStream("/migAbout.txt");
			if (is == null)
				throw new IllegalArgumentException();
			
			baos = new ByteArrayOutputStream();
			int data;
			while ((data = is.read()) != -1)
				baos.write(data);
			text = new String(baos.toByteArray(), "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) try { baos.close(); } catch(Exception e) {}
			if (is != null) try { is.close(); } catch(Exception e) {}
		}
		return text.replace('#', '\n');
	}
	
	public void destroyApp(boolean unconditional) {}
	
	public void pauseApp() { GameCore.pauseGame(true); }
	
	public void startApp() {
		// The canvas is built only on the first start; later starts, such as after a pause, only
		// restore the display.
		if (startCount==0) {
			new GameCanvas2(this).start2();
			startCount++;
		}	
		else syncDisplay();	
	}
	
	/**
	 * The backgroundLoads counter stays raised while assets load; load exceptions are swallowed,
	 * and the threads[0] slot is then cleared.
	 */
	public void run() {
		GameCore.backgroundLoads++;		
		try { GameFlow.loadAssets(); } catch(Exception e) {}
		GameCore.backgroundLoads--;
		GameCore.threads[0] = null;
	}
	
	public final String getPropertyOr(String key, String defaultValue) {
		key = getAppProperty(key);
		if (key == null) return defaultValue;
		else return key.trim();
		}	
	
	public void initGame() {
		String gameType = getAppProperty("game_type");
		// A missing game_type defaults to 3; a non-numeric value throws NumberFormatException.
		switch(GameCore.gameType = (gameType != null)? Integer.parseInt(gameType.trim()) : 3) {
			case 1: case 2:  GameCore.introRunning = true; break;
			case 3: GameCore.showSplash = true; break;
			default: break;
		}
		
		aboutText = readAboutText();
		GameCore.midlet = this;
		currentDisplayable = gameCanvas = GameCore.createCanvas();
	}
	
	public void syncDisplay() {
		if (currentDisplayable != null) {
			if (GameCore.display.getCurrent() != currentDisplayable) GameCore.display.setCurrent(currentDisplayable);
		}
		
		// The game resumes only when the game canvas is the current screen.
		if (currentDisplayable == gameCanvas) GameCore.resumeGame();
	}
	public void initApp() {
            initGame();
	}
        public void onResume() {
            syncDisplay();
	}
}
