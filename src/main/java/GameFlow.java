/*
 * Runs the screens outside gameplay: loading, the splash animation, language and music prompts,
 * menus, confirmation prompts, demo-limit notices and level selection. Any screen id of 100 or
 * more is handed to GameCanvas2. update runs once per tick. It reads held keys, picks a next
 * screen id and passes it to setState. setState runs the exit action for the old screen, remaps
 * some requested ids, builds the new dialog through EventRouter and records screenId last. paint
 * draws the backdrop for the current screenId, then the Dialog and the active list. A ten-entry
 * stack of packed screen-and-selection values lets back restore the previous menu with its cursor,
 * and static fields carry prompt text, targets and sprites between these calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is a single screen flow per running application, and callers
 * use it without an instance.
 */
public final class GameFlow {
   /**
    * The list returned by EventRouter for the current screen. update reads the entry ids from slot
    * 0 and the selected index from element 3 of the int array in slot 1; paint and the tick
    * forward it back to EventRouter while it is non-null.
    */
   private static Object[] eventData;
   /**
    * Holds text for label ids that are negative: id -n resolves to textSlots[n] in resolveLabels.
    * Slot 0 holds a prompt's raw question, and slots 1 and 2 hold its two display lines.
    */
   public static final String[] textSlots = new String[4];
   /**
    * Starts at 2, so the first update moves to 3 and the first paint shows the placeholder text
    * before the heavy loading of screen 3.
    */
   public static int screenId = 2;
   /**
    * Set once the demo info screen (31) has been shown, so the next request for screen 27 goes
    * straight to the level screen instead of showing the info again.
    */
   private static boolean messageShown = false;
   private static TextFont textFont;
   private static TextFont defaultFont;
   /**
    * Records whether the last prompt answer was the confirm entry; screens 7 and 8 copy it into
    * Sound.musicOn.
    */
   private static boolean musicEnabled;
   /**
    * Targets for the two answers of the prompt screen 30. The defaults 0 and 1 mean that
    * confirming does nothing and cancelling goes back through the stack; they are restored
    * whenever screen 30 is left.
    */
   private static int confirmState = 0;
   private static int cancelState = 1;
   /**
    * Remembered cancel target for the demo upgrade prompt built when screen 32 is requested.
    */
   private static int returnState;
   private static String alertText;
   /**
    * URL handed to GameCore.nextGameUrl when screen 37 runs, and substituted for "%0s" on screens
    * 35 and 36.
    */
   private static String targetUrl;
   /**
    * Back stack of packed entries, each being the screen id in the low 16 bits and the menu
    * selection above them. It has a fixed capacity of ten, and stackTop counts the entries in use.
    */
   private static int[] stack = new int[10];
   private static int stackTop = 0;
   /**
    * Milliseconds carried between game ticks, so that the soft-key icon shrinks once per 500 ms
    * whatever the frame length.
    */
   private static int tickAccumulator;
   /**
    * Current draw position of the splash sprite; update resets it to the start position each tick
    * before the splash screens move it.
    */
   private static int drawX;
   private static int drawY;
   /**
    * Horizontal travel of the slide-in splash, computed on entering screen 9.
    */
   private static int endX;
   private static int startY;
   private static int elapsed;
   private static int startX;
   private static int baseY;
   private static PackedImage splashSprite;
   private static PackedImage menuSprite;
   private static PackedImage currentSprite;
   private static PackedImage splashImage;
   /**
    * Splash frames stepped through by screens 10 and 14. Screen 9 fills it with two cropped copies
    * and the full sprite, and loadAssets replaces it with loaded images.
    */
   private static PackedImage[] frames;
   public static PackedImage logoSprite;
   /**
    * Progress counters for the loading screen 12: loadedCount rises as loadAssets loads each
    * frame, and totalCount is the number of resources planned.
    */
   private static int loadedCount;
   private static int totalCount;
   private static int frameIndex;
   private static String statusText;
   private static String detailText;
   private static String defaultDetail;
   private static String resetDoneText;
   /**
    * Toggled by the key sequence on screen 26 when cheats are enabled.
    */
   public static boolean infiniteLives = false;

   /**
    * Switches to a screen. It first runs the exit action of the current screenId, then may replace
    * the requested id (for example 1 pops the back stack, 6 becomes the prompt 30, and 24 wipes
    * saves and becomes 45). Ids of 100 and up start a game scene; lower ids build their dialog,
    * list and soft-key labels. screenId is assigned last, so the code above can still test where
    * the flow came from.
    */
   public static void setState(int state) {
      // A pending restart is applied before anything else, so the new screen starts from a reset
      // level.
      if (GameCanvas2.restarting) {
         GameCanvas2.resetLevel();
      }

      // The cursor index for the new list. It stays 0 unless a back pop restores it.
      int selection = 0;
      // leaving the previous screen
      switch (screenId) {
      case 23:
         GameCore.saveState();
         break;
      // Leaving the prompt clears its question and restores the default answer targets, so the
      // next prompt starts clean unless its caller sets them again.
      case 30:
         textSlots[0] = null;
         confirmState = 0;
         cancelState = 1;
         break;
      default:
         break;
      }

      // Bit set of soft-key label options, built up by the screen cases and passed to
      // SoftKeys.updateLabels.
      int softkeys = 0;
      switch (state) {
      case 1: {
         // back: the stack entry holds the screen in the low 16 bits and the menu selection above
         int entry = stack[--stackTop];
         state = entry & 0xffff;
         selection = entry >>> 16;
         break;
      }
      // Turns into the prompt screen 30. Confirm leads to 7 and cancel to 8, and both then set the
      // music flag from the answer.
      case 6:
         confirmState = 7;
         cancelState = 8;
         textSlots[0] = ResourceLoader.getString(570360422);
         state = 30;
         break;
      // Each request for 14 shows the next splash frame. Once the frames run out, they and the
      // splash image are released and the flow moves to 17, which update turns into the main menu
      // 18.
      case 14:
         if (frameIndex < frames.length) {
            currentSprite = frames[frameIndex];
            frameIndex++;
            break;
         }
         frames = null;
         frameIndex = 0;
         currentSprite = null;
         splashImage = null;
         state = 17;
         break;
      // Deletes the four record stores and clears the high scores and progress. It then shows the
      // done message on screen 45, where any key goes back.
      case 24:
         for (int slot = 0; slot < 4; slot++) {
            Storage.deleteStore(slot);
         }
         HighScores.reset();
         GameCanvas2.bestLevel = 0;
         Controls.lastBonusScore = 0;
         state = 45;
         resetDoneText = ResourceLoader.getString(570360064);
         break;
      // In demo mode the level screen is refused when the play counters are used up or the level
      // is past the game limit, and the alert screen 33 is shown instead. Otherwise the info
      // screen 31 is shown once before the level screen, and the stack is cleared.
      case 27:
         if (GameCore.featureFlags[2]) {
            if (GameCore.demoCounter != 0 && GameCore.savedDemoState <= 0 && GameCore.demoState <= 0) {
               alertText = ResourceLoader.getString(570360596);
               state = 33;
               break;
            }
            if (GameCore.demoGameLimit != 0 && GameCore.demoGameLimit < GameCanvas2.levelNumber) {
               alertText = ResourceLoader.getString(570360596);
               state = 33;
               break;
            }
            if (messageShown) {
               state = 27;
               break;
            }
            state = 31;
            stackTop = 0;
         }
         break;
      // With wapType "2", the demo notice becomes a prompt whose confirm opens the demo URL
      // through 37 and whose cancel returns to returnState. Otherwise screen 32 shows the demo
      // text directly.
      case 32:
         if ("2".equals(GameCore.wapType)) {
            targetUrl = GameCore.demoUrl;
            textSlots[0] = GameCore.demoUpgradeText;
            confirmState = 37;
            cancelState = returnState;
            state = 30;
         }
         break;
      // With wapType "2", the upsell shows on screen 36, where select opens the upsell URL through
      // 37. Otherwise it shows on screen 35, where select returns to the main menu.
      case 34:
         if ("2".equals(GameCore.wapType)) {
            targetUrl = GameCore.upsellUrl;
            textSlots[0] = ResourceLoader.getString(570360618);
            confirmState = 37;
            state = 36;
            break;
         }
         state = 35;
         break;
      default:
         break;
      }

      // Game scenes drop the whole back stack, and the menu soft-key and paint setup below is
      // skipped for them.
      if (state >= 100) {
         stackTop = 0;
         GameCanvas2.runScene(state);
      } else {
         switch (state) {
         case 4:
            // Language list. Label mode -1 makes resolveLabels read the names from
            // ResourceLoader.labels, and the same mask fills both flag slots.
            eventData = EventRouter.dispatch(0, 0,
                  new Object[]{ResourceLoader.localeNameIds, new int[]{Bits.lowBitMask(ResourceLoader.localeNameIds.length), Bits.lowBitMask(ResourceLoader.localeNameIds.length), -1, selection}, null},
                  null);
            buildDialog(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            softkeys = 1;
            break;
         case 9: {
            Dialog.ready = false;
            // Builds the three splash frames, two cropped copies and the full sprite, and the
            // positions for the slide-in animation used by update on screen 9.
            int height = splashSprite.getHeight();
            frames = new PackedImage[3];
            frames[0] = new PackedImage(splashSprite, 0, 60, height);
            frames[1] = new PackedImage(splashSprite, 0, 79, height);
            frames[2] = splashSprite;
            elapsed = 0;
            // The + binds before >>, so endX is half of canvas width plus sprite width. With a
            // canvas of 240 and a sprite of 100, endX is 170, and the slide ends at 240 - 170 =
            // 70, which is the same as startX.
            endX = GameCore.canvasWidth + splashSprite.getWidth() >> 1;
            startY = (GameCore.canvasHeight - height) / 2;
            startX = (GameCore.canvasWidth - splashSprite.getWidth()) / 2;
            baseY = startY;
            Sound.playTrack(184549920, false);
            break;
         }
         // Restarts the frame counter at the centred position; update then advances elapsed on
         // each tick of timer 1 to pick the frame.
         case 10:
            elapsed = 0;
            drawX = startX;
            drawY = baseY;
            Timers.startDefault();
            break;
         // Holds the full sprite on screen for 800 ms, or until a key is pressed.
         case 11:
            currentSprite = splashSprite;
            Timers.start(1, 800);
            break;
         case 12:
            Dialog.showProgress(ResourceLoader.getString(570360408));
            // The progress bar is placed 10 pixels below the splash sprite plus one line of text,
            // and it is as wide as the sprite.
            Dialog.layout(GameCore.halfWidth, baseY + splashSprite.getHeight() + textFont.getHeight() + 10, splashSprite.getWidth(), 10, 16);
            // While the worker thread runs, update on screen 12 reports progress, and it moves on
            // once GameCore.threads[0] is null.
            GameCore.startWorkerThread();
            break;
         // elapsed is reused as milliseconds for the closing-blinds effect drawn by paint during
         // the one-second timer.
         case 13:
            elapsed = 0;
            Dialog.ready = false;
            Timers.start(1, 1000);
            break;
         case 14:
            if (splashImage != null) {
               Dialog.showSplash(splashImage);
               Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            }
            break;
         // Main menu. In demo mode messageShown is cleared, so the demo info screen appears again
         // before the next game.
         case 18: {
            if (GameCore.featureFlags[2]) {
               messageShown = false;
            }
            // Each flag matches the entry at the same position in the id list below; for example,
            // the third one enables its entry only when a best level exists.
            int flags = Bits.encodeFlags(new boolean[]{GameCore.featureFlags[2], true, GameCanvas2.bestLevel > 0, GameCore.gameType == 1, GameCore.featureFlags[0], true, true, true, GameCore.featureFlags[1], true});
            // The first two ids depend on demo mode. update compares the chosen id against the
            // second entry's id to detect the play entry, and entries with id 0 open the
            // more-games URL.
            eventData = EventRouter.dispatch(0, 0,
                  new Object[]{new int[]{GameCore.featureFlags[2] ? 570360536 : 570360595,
                  GameCore.featureFlags[2] ? 570360317 : 570360595, 570360566, 0, 570360271, 570360602, 570360201,
                  570360391, 0, 570360619}, new int[]{flags, flags, -2, selection}, null}, null);
            Dialog.recalcVisibleRows();
            targetUrl = null;
            softkeys = 1;
            // The main menu is the root, so the stack is emptied and back has nowhere to go.
            stackTop = 0;
            break;
         }
         case 20:
            Dialog.showChoices(HighScores.names, HighScores.scores);
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, GameCore.canvasWidth * 3 / 4, 0, 176);
            // screenId still holds the previous screen here; coming from 28, the score table
            // becomes a root screen with its own soft keys.
            if (screenId == 28) {
               stackTop = 0;
               softkeys = 1;
            }
            break;
         case 23:
            // Options menu, built by showMenu with the sound labels.
            showMenu(-5, selection);
            softkeys = 4;
            break;
         case 25:
            Dialog.showPlainText(ResourceLoader.getString(570360512));
            Dialog.layout(0, GameCore.halfHeight, 0, GameCore.canvasHeight * 3 / 4, 288);
            break;
         case 26: {
            Dialog.showPlainText(GameMIDletIce3.aboutText);
            Dialog.useWrapping = true;
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, GameCore.canvasWidth, GameCore.canvasHeight - GameCore.canvasHeight / 6, 48);
            break;
         }
         // The first entry into a level in a demo session spends one demo play and persists the
         // new count at once. unusedFlagD keeps it to one spend per session.
         case 27:
            if (GameCore.featureFlags[2] && GameCore.demoCounter > 0 && !GameCore.unusedFlagD) {
               GameCore.unusedFlagD = true;
               GameCore.savedDemoState--;
               Storage.writeRecord(2, 1, new byte[]{(byte) GameCore.savedDemoState});
            }
            selectLevel(GameCanvas2.levelNumber);
            stackTop = 0;
            SoftKeys.activeKeys = 0;
            break;
         case 29:
            // Pause-style list. Label mode -3 is used, and the soft-key pair comes from the third
            // element.
            eventData = EventRouter.dispatch(0, 0,
                  new Object[]{new int[]{570360302, 570360167, 570360602, 570360201, 570360395},
                  new int[]{31, 31, -3, selection}, new int[]{570360576, 32767}}, null);
            buildDialog(GameCore.halfWidth, GameCore.canvasHeight - textFont.getHeight(), 0, 0, 816);
            softkeys = 1;
            break;
         case 30: {
            // the question text may carry a second line after '|'
            String text = textSlots[0];
            String firstLine = text;
            String secondLine = null;
            int separator;
            // For example, "Quit?|Progress lost" gives "Quit?" in slot 1 and "Progress lost" in
            // slot 2. Without a '|', slot 2 is null.
            if (text != null && (separator = text.indexOf(124)) != -1) {
               firstLine = text.substring(0, separator);
               secondLine = text.substring(separator + 1);
            }
            textSlots[1] = firstLine;
            textSlots[2] = secondLine;
            // The ids -1 and -2 in the last array make resolveLabels show textSlots[1] and
            // textSlots[2] as the soft-key texts.
            eventData = EventRouter.dispatch(0, 0,
                  new Object[]{new int[]{570360347, 570360355}, new int[]{3, 3, -6, selection},
                  new int[]{-1, -2}}, null);
            buildDialog(GameCore.halfWidth, GameCore.halfHeight, GameCore.canvasWidth / 3, 0, 176);
            softkeys = 1;
            break;
         }
         case 31: {
            GameCore.demoInfoText = ResourceLoader.getString(570360331);
            String template = GameCore.demoInfoText;
            // the template has two optional parts delimited by '~'
            int gamePartStart = template.indexOf(126) + 1;
            int timePartStart = template.indexOf(126, gamePartStart);
            // The template must hold two '~'. For "X~Y~Z", the base is "X"; Y is appended when
            // there is a game limit, and Z when there is a time limit. With both limits the result
            // is "X~Y~Z" before the '~' are stripped, giving "XYZ".
            GameCore.demoInfoText = template.substring(0, gamePartStart - 1);
            if (GameCore.demoGameLimit != 0) {
               GameCore.demoInfoText = new StringBuffer().append(GameCore.demoInfoText).append(template.substring(gamePartStart, timePartStart)).toString();
            }
            if (GameCore.demoTimeLimit != 0) {
               GameCore.demoInfoText = new StringBuffer().append(GameCore.demoInfoText).append(template.substring(timePartStart + 1)).toString();
            }
            GameCore.demoInfoText = StringUtil.replaceAll(GameCore.demoInfoText, "|", "\n");
            GameCore.demoInfoText = StringUtil.replaceAll(GameCore.demoInfoText, "~", "");
            String message;
            if (GameCore.demoGameLimit != 0) {
               message = StringUtil.formatArgs(GameCore.demoInfoText, new String[]{String.valueOf(GameCore.demoGameLimit), String.valueOf(GameCore.demoTimeLimit), String.valueOf(GameCore.savedDemoState)});
            } else {
               // Without a game limit, the time limit is passed as the first argument as well,
               // because the text then starts with the time part.
               message = StringUtil.formatArgs(GameCore.demoInfoText, new String[]{String.valueOf(GameCore.demoTimeLimit), String.valueOf(GameCore.demoTimeLimit), String.valueOf(GameCore.savedDemoState)});
            }
            Dialog.showPlainText(message);
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            softkeys = 3;
            messageShown = true;
            break;
         }
         case 32: {
            String message = StringUtil.replaceAll(GameCore.demoText, "|", "\n");
            Dialog.showPlainText(StringUtil.formatArgs(message, new String[]{GameCore.demoUrl}));
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            stackTop = 0;
            softkeys = 1;
            break;
         }
         case 33: {
            // The '|' in alert texts marks line breaks.
            String message = StringUtil.replaceAll(alertText, "|", "\n");
            Dialog.showPlainText(message);
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            stackTop = 0;
            softkeys = 3;
            screenId = 33;
            SoftKeys.updateLabels(3);
            break;
         }
         case 35: {
            String message = StringUtil.replaceAll(ResourceLoader.getString(570360239), "|", "\n");
            // The literal "%0s" in the string is replaced by the stored URL.
            Dialog.showPlainText(StringUtil.replaceAll(message, "%0s", targetUrl));
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            softkeys = 1;
            break;
         }
         case 36: {
            String message = StringUtil.replaceAll(ResourceLoader.getString(570360618), "|", "\n");
            Dialog.showPlainText(StringUtil.replaceAll(message, "%0s", targetUrl));
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, 0, 0, 240);
            softkeys = 1;
            break;
         }
         // Both screens only hide the dialog and empty the stack. update on 37 records the URL and
         // then moves to 39.
         case 37:
         case 39:
            Dialog.ready = false;
            stackTop = 0;
            break;
         case 41: {
            // One entry for each level reached plus the next one, capped at the ten ids below. For
            // example, a bestLevel of 3 enables four entries.
            int levels = GameCanvas2.bestLevel + 1;
            if (levels > 10) {
               levels = 10;
            }
            int flags = Bits.lowBitMask(levels);
            eventData = EventRouter.dispatch(0, 0,
                  new Object[]{new int[]{570360545, 570360543, 570360547, 570360546, 570360540, 570360539,
                  570360542, 570360541, 570360538, 570360400}, new int[]{flags, flags, -8, selection}, null}, null);
            buildDialog(GameCore.halfWidth, GameCore.halfHeight, GameCore.canvasWidth, GameCore.canvasHeight - 24, 48);
            // When the first layout yields at most one scroll step, the list is laid out again at
            // the left edge with anchor 416.
            if (Dialog.scrollMax <= 1) {
               buildDialog(0, GameCore.halfHeight, 0, 0, 416);
            }
            softkeys = 1;
            break;
         }
         case 42:
            Dialog.showPlainText(ResourceLoader.getString(570360316));
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, GameCore.canvasWidth, GameCore.canvasHeight - GameCore.canvasHeight / 6, 48);
            break;
         case 43:
            softkeys = 1;
            Dialog.showPlainText(ResourceLoader.getString(570360522));
            Dialog.layout(GameCore.canvasWidth >> 4, GameCore.halfHeight, GameCore.canvasWidth * 7 / 8, GameCore.halfHeight, 288);
            break;
         case 44:
            // Starts loading with a 2.5 s timer on slot 0; update leaves this screen when the
            // timer ends or a key is pressed.
            GameCore.startWorkerThread();
            Timers.start(0, 2500);
            Sound.pauseTrack();
            Sound.loadTrack(184549920);
            break;
         case 46:
            // Record layout: best level, the bonus score as a high byte and a low byte, max lives,
            // and saved score. Here the first byte is written as 9.
            if (Controls.lastBonusScore == 1023) {
               Dialog.showPlainText(ResourceLoader.getString(570360316));
            } else {
               Dialog.showPlainText(ResourceLoader.getString(570360381));
            }
            Storage.writeRecord(1, 1, new byte[]{9, (byte) (Controls.lastBonusScore >> 8), (byte) Controls.lastBonusScore, (byte) GameCanvas2.maxLives, (byte) GameCanvas2.savedScore});
            Dialog.layout(GameCore.halfWidth, GameCore.halfHeight, GameCore.canvasWidth, GameCore.canvasHeight - GameCore.canvasHeight / 6, 48);
            softkeys = 2;
            break;
         default:
            break;
         }

         // Any stacked entry adds option bit 2, the same condition under which update lets back
         // pop the stack.
         if (stackTop > 0) {
            softkeys |= 2;
         }
         SoftKeys.updateLabels(softkeys);
         Dialog.paintEnabled = true;
         // Forces a full repaint for the new screen.
         GameCore.firstFrame = true;
      }

      // state is still 1 only if the popped entry itself was 1, so it pops again until a real
      // screen comes up.
      if (state == 1) {
         setState(state);
         return;
      }
      screenId = state;
   }

   /**
    * Resets progress to level 1 with 6 lives and persists that record, then shows the first
    * level's intro and opens the level screen 27, which runs the demo checks in setState.
    */
   public static void startNewGame() {
      GameCanvas2.levelNumber = 1;
      GameCanvas2.bestLevel = 0;
      Controls.lastBonusScore = 0;
      GameCanvas2.levelStartScore = 0;
      GameCanvas2.maxLives = 6;
      GameCanvas2.savedMaxLives = 6;
      Storage.writeRecord(1, 1, new byte[]{0, 0, 0, 6, 0});
      Dialog.showWrappedText(ResourceLoader.getString(570360248));
      detailText = defaultDetail;
      statusText = ResourceLoader.getString(570360491);
      // The same layout selectLevel uses: a text box inset by sideMargin on each side and by
      // thirdHeight at top and bottom.
      Dialog.layout(GameCore.sideMargin, GameCore.thirdHeight, GameCore.canvasWidth - (GameCore.sideMargin << 1), GameCore.canvasHeight - (GameCore.thirdHeight << 1), 5);
      setState(27);
   }

   /**
    * Per-tick driver. It handles key-driven transitions and timers for the current screen,
    * computes at most one next screen, applies it through setState, and then forwards the tick to
    * the active list and the dialog. deltaMs is the time since the last tick in milliseconds.
    */
   public static void update(int deltaMs) {
      if (GameCore.introRunning) {
         return;
      }

      boolean anyKey = SoftKeys.heldKeys != 0;
      boolean backPressed = SoftKeys.isHeld(8388608);
      boolean selectPressed = SoftKeys.isHeld(16777216);
      // A four-step held-key sequence on the about screen. The first key restarts the sequence
      // from any step, each later key only counts right after the one before it, and the last key
      // unlocks nine levels and flips infiniteLives.
      if (screenId == 26 && GameCore.cheatsEnabled) {
         if (SoftKeys.isHeld(524288)) {
            Controls.comboStep = 1;
         } else if (SoftKeys.isHeld(131072) && Controls.comboStep == 1) {
            Controls.comboStep = 2;
         } else if (SoftKeys.isHeld(8192) && Controls.comboStep == 2) {
            Controls.comboStep = 3;
         } else if (SoftKeys.isHeld(2048) && Controls.comboStep == 3) {
            GameCanvas2.bestLevel = 9;
            infiniteLives = !infiniteLives;
            setState(26);
         }
      }

      int next = 0;
      // On the demo alert, select opens the demo URL with wapType "2". Back wipes the four stores,
      // counts another demo play, and returns to the main menu with a restart pending.
      if (GameCore.featureFlags[2] && screenId == 33) {
         if (selectPressed) {
            if ("2".equals(GameCore.wapType)) {
               targetUrl = GameCore.demoUrl;
               next = 37;
            }
         } else if (backPressed) {
            for (int slot = 0; slot < 4; slot++) {
               Storage.deleteStore(slot);
            }
            GameCanvas2.restarting = true;
            GameCore.spareCounter = 0;
            messageShown = true;
            GameCore.demoCounter++;
            GameCore.savedDemoState++;
            GameCore.demoState++;
            next = 18;
         }
      }

      drawX = startX;
      drawY = baseY;
      // Game scenes: the soft-key icon shrinks by one every 500 ms, except on scene 100, and the
      // demo time limit is checked before the game update runs.
      if (screenId >= 100) {
         // tickAccumulator keeps the remainder; for example, ticks of 300 and 300 ms reach 600,
         // shrink the icon once and leave 100.
         if (SoftKeys.iconHeight > 0 && screenId != 100 && (tickAccumulator += deltaMs) > 500) {
            tickAccumulator -= 500;
            SoftKeys.iconHeight--;
         }
         if (GameCore.featureFlags[2]) {
            GameCore.spareCounter += deltaMs;
            // spareCounter is in milliseconds and the limit in seconds. With a limit of 60, the
            // alert fires at 61000 ms, since 60999 / 1000 is still 60.
            if (GameCore.demoTimeLimit > 0 && GameCore.spareCounter / 1000 > GameCore.demoTimeLimit) {
               alertText = ResourceLoader.getString(570360603);
               next = 33;
               GameCore.demoRunning = false;
               GameCanvas2.restarting = true;
               GameCore.spareCounter = 0;
            }
         }
         // When the time limit has just fired, the game update is skipped so its result cannot
         // replace the alert.
         if (next != 33) {
            next = GameCanvas2.updateGame(deltaMs);
         }
      } else {
         // Back pops the stack by default. The two checks below send back to the main menu instead
         // from screens 46 and 31.
         if (backPressed && stackTop > 0) {
            next = 1;
         }
         if (screenId == 46 && backPressed) {
            if (GameCanvas2.showingTitle) {
               Sound.playTrack(184550086, false);
               GameCanvas2.showingTitle = false;
            }
            next = 18;
         }
         if (screenId == 31 && backPressed) {
            next = 18;
         }

         // Set when a move must not leave a back entry, as for the demo quit path that clears the
         // stack.
         boolean skipPush = false;
         // The main-menu choice is acted on only once the cursor animation reports finished;
         // select on this screen starts that animation at frame 3. The scroll offset is saved so
         // the menu can come back to the same place.
         if (screenId == 18 && Dialog.cursor.isFinished() && eventData != null) {
            int index = ((int[]) eventData[1])[3];
            int item = ((int[]) eventData[0])[index];
            Dialog.savedScrollOffset = Dialog.scrollOffset;
            if (item == (GameCore.featureFlags[2] ? 570360317 : 570360595)) {
               // Playing with progress already saved opens the continue screen 43. Without saved
               // progress, a new game starts at once.
               if (GameCanvas2.bestLevel != 0) {
                  next = 43;
               } else {
                  startNewGame();
               }
            } else if (item == 570360566) {
               next = 41;
            } else if (item == 0) {
               GameCanvas.launchUrl(GameCore.midlet, GameCore.moreUrl);
               GameCore.midlet.notifyDestroyed();
            } else if (item == 570360602) {
               next = 23;
            } else if (item == 570360585) {
               next = 42;
            } else if (item == 570360201) {
               next = 25;
            } else if (item == 570360391) {
               next = 26;
            } else if (item == 570360271) {
               next = 34;
            } else if (GameCore.featureFlags[2] && item == -3) {
               returnState = 1;
               next = 32;
            } else {
               // Every id not matched above gets the quit prompt. In demo mode, index 0 makes
               // confirm lead to the demo notice and empties the stack without pushing.
               textSlots[0] = ResourceLoader.getString(570360613);
               next = 30;
               if (GameCore.featureFlags[2]) {
                  if (index == 0) {
                     confirmState = 32;
                     cancelState = 18;
                     returnState = 39;
                     stackTop = 0;
                     skipPush = true;
                  } else {
                     confirmState = 39;
                     cancelState = 18;
                  }
               } else {
                  confirmState = 39;
                  cancelState = 18;
               }
            }
            // Resets the cursor animation to frame 2, so the choice is not handled again on the
            // next tick.
            Dialog.cursor.setFrameWithFlags(2, true, 0);
            if (!skipPush && next != 0) {
               pushState();
            }
         }

         // Select on a list. The first switch picks moves that should be undoable, and those are
         // pushed before the second switch handles moves that leave no back entry.
         if (selectPressed && eventData != null) {
            int index = ((int[]) eventData[1])[3];
            int item = ((int[]) eventData[0])[index];
            switch (screenId) {
            case 18:
               if (Dialog.cursor.frameIndex != 3) {
                  Dialog.cursor.setFrameWithFlags(3, false, 0);
               }
               break;
            case 23:
               if (item == 570360505) {
                  textSlots[0] = ResourceLoader.getString(570360557);
                  confirmState = 24;
                  next = 30;
                  break;
               }
               if (item == 570360529) {
                  toggleSound(false);
               }
               if (item == 570360441) {
                  toggleSound(true);
               }
               // Rebuilding the menu at the same index refreshes the on/off labels just changed by
               // toggleSound.
               showMenu(-5, index);
               break;
            case 29:
               if (item == 570360167) {
                  textSlots[0] = ResourceLoader.getString(570360160);
                  confirmState = 27;
                  next = 30;
               } else if (item == 570360201) {
                  next = 25;
               } else if (item == 570360602) {
                  next = 23;
               } else if (item == 570360395) {
                  textSlots[0] = ResourceLoader.getString(570360351);
                  if (!GameCore.featureFlags[2]) {
                     confirmState = 18;
                     next = 30;
                  } else {
                     alertText = ResourceLoader.getString(570360596);
                     for (int slot = 0; slot < 4; slot++) {
                        Storage.deleteStore(slot);
                     }
                     next = 33;
                     GameCanvas2.restarting = true;
                  }
               } else {
                  // Any other pause entry resumes play on scene 101 and passes any pending game
                  // message along.
                  next = 101;
                  if (GameCanvas2.messageId > 0) {
                     GameCanvas2.pendingMessage = GameCanvas2.messageId;
                  }
               }
               SoftKeys.clearActive(-1);
               break;
            case 35:
               next = 18;
               break;
            case 36:
               next = 37;
               break;
            case 41:
               if (item == 570360545) {
                  selectLevel(1);
                  detailText = ResourceLoader.getString(570360545);
               } else if (item == 570360543) {
                  selectLevel(2);
                  detailText = ResourceLoader.getString(570360543);
               } else if (item == 570360547) {
                  selectLevel(3);
                  detailText = ResourceLoader.getString(570360547);
               } else if (item == 570360546) {
                  selectLevel(4);
                  detailText = ResourceLoader.getString(570360546);
               } else if (item == 570360540) {
                  selectLevel(5);
                  detailText = ResourceLoader.getString(570360540);
               } else if (item == 570360539) {
                  selectLevel(6);
                  detailText = ResourceLoader.getString(570360539);
               } else if (item == 570360542) {
                  selectLevel(7);
                  detailText = ResourceLoader.getString(570360542);
               } else if (item == 570360541) {
                  selectLevel(8);
                  detailText = ResourceLoader.getString(570360541);
               } else if (item == 570360538) {
                  selectLevel(9);
                  detailText = ResourceLoader.getString(570360538);
               } else if (item == 570360400) {
                  selectLevel(10);
                  detailText = ResourceLoader.getString(570360400);
               }
               next = 27;
               break;
            default:
               break;
            }
            // The push stores the current screen and the selected index, so back returns to this
            // exact item.
            if (next != 0) {
               pushState();
            }
            switch (screenId) {
            case 4:
               ResourceLoader.setLocale(ResourceLoader.localeCodes[((int[]) eventData[1])[3]]);
               next = 5;
               break;
            case 20:
               next = 18;
               break;
            case 30:
               // The second entry's id selects confirmState and anything else selects cancelState;
               // musicEnabled records which one it was for screens 7 and 8.
               next = item == 570360355 ? confirmState : cancelState;
               musicEnabled = item == 570360355;
               // Confirming a prompt that leads to the main menu resets the level, makes sure the
               // logo is loaded, and marks a restart. The break skips the continue-level case
               // below.
               if (item == 570360355 && confirmState == 18) {
                  GameCanvas2.resetLevel();
                  if (logoSprite == null) {
                     logoSprite = new PackedImage(ResourceLoader.loadResource(570753743));
                  }
                  Sound.playTrack(184550086, false);
                  SoftKeys.clearActive(-1);
                  GameCanvas2.restarting = true;
                  break;
               }
               // Confirming a prompt that leads to the level screen restores the saved score and
               // lives, starts scene 100, and shows the current level's intro.
               if (item == 570360355 && confirmState == 27) {
                  GameCanvas2.resetLevel();
                  GameCanvas2.levelStartScore = GameCanvas2.savedScore;
                  GameCanvas2.maxLives = GameCanvas2.savedMaxLives;
                  GameCanvas2.runScene(100);
                  selectLevel(GameCanvas2.levelNumber);
               }
               break;
            case 31:
               next = 27;
               break;
            case 32:
               next = 39;
               break;
            default:
               break;
            }
         }

         switch (screenId) {
         case 2:
            // Assigning screenId directly, instead of calling setState, lets one placeholder frame
            // paint before the loading in case 3 runs on the next tick.
            screenId = 3;
            break;
         case 3: {
            // Loads sprites, loading-bar images, the track list, fonts, config and saved state. It
            // then goes to language selection (4) if no locale is set, or straight to 5.
            ResourceLoader.reset();
            defaultDetail = ResourceLoader.getString(570360545);
            ResourceLoader.preload(ResourceLoader.getIntArray(623116617));
            splashSprite = new PackedImage(ResourceLoader.loadResource(33554869));
            menuSprite = new PackedImage(ResourceLoader.loadResource(33555255));
            if (logoSprite == null) {
               logoSprite = new PackedImage(ResourceLoader.loadResource(570753743));
            }
            try {
               splashImage = new PackedImage(Image.createImage("/splash_cn.png"));
            } catch (Exception ignored) {
            }
            ResourceLoader.releaseResource(33554869);
            GameCanvas2.barFrame = new PackedImage(ResourceLoader.load(33554961));
            GameCanvas2.barFrameWidth = GameCanvas2.barFrame.getWidth();
            GameCanvas2.barFrameHeight = GameCanvas2.barFrame.getHeight();
            GameCanvas2.barFill = new PackedImage(ResourceLoader.load(33554953));
            GameCanvas2.barFillWidth = GameCanvas2.barFill.getWidth();
            GameCanvas2.barFillHeight = GameCanvas2.barFill.getHeight();
            Sound.queueTrack(184549920);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.queueTrack(184549718);
            Sound.queueTrack(184549753);
            Sound.queueTrack(184549828);
            Sound.queueTrack(184550042);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.queueTrack(0);
            Sound.musicOn = false;
            ResourceLoader.getString(570360221).toCharArray();
            ResourceLoader.getString(570360384).toCharArray();
            ResourceLoader.getString(570360468).toCharArray();
            // The first font is installed before loadConfig, resizeCanvas and Dialog.setMode run,
            // and is then replaced by the second one for all later text.
            TextFont font = new TextFont(0L);
            defaultFont = font;
            textFont = font;
            Dialog.font = font;
            Dialog.secondaryFont = defaultFont;
            ResourceLoader.cache.clear();
            GameCore.loadConfig(false);
            GameCore.resizeCanvas(GameCore.canvas.getWidth(), GameCore.canvas.getHeight());
            GameCore.loadState();
            Dialog.setMode(0);
            TextFont redFont = new TextFont(-65536L);
            textFont = redFont;
            Dialog.secondaryFont = redFont;
            Dialog.font = redFont;
            if (ResourceLoader.localeIndex == -1) {
               next = 4;
            } else {
               next = 5;
            }
            byte[] saved;
            // Reads the record in the layout written for screen 46. A bonus stored as bytes 3 and
            // 255 (-1 signed) reads back as 3 << 8 | 255, which is 1023. Without a record, the
            // defaults match startNewGame.
            if ((saved = Storage.readRecord(1, 1)) != null) {
               GameCanvas2.bestLevel = saved[0];
               Controls.lastBonusScore = saved[1] << 8 | saved[2] & 0xff;
               GameCanvas2.savedMaxLives = GameCanvas2.maxLives = saved[3];
               GameCanvas2.levelStartScore = saved[4];
               break;
            }
            GameCanvas2.bestLevel = 0;
            Controls.lastBonusScore = 0;
            GameCanvas2.levelStartScore = 0;
            GameCanvas2.maxLives = 6;
            GameCanvas2.savedMaxLives = 6;
            break;
         }
         case 5:
            // Game types 1 and 2 skip the music prompt and take the sound setting from
            // SplashScreen. Other types ask through screen 6.
            if (GameCore.gameType != 1 && GameCore.gameType != 2) {
               next = 6;
               break;
            }
            splashSprite = null;
            next = 44;
            Sound.musicOn = SplashScreen.soundEnabled;
            break;
         // Reached from the music prompt's confirm (7) or cancel (8). Turning music on also turns
         // sound effects off.
         case 7:
         case 8:
            Sound.musicOn = musicEnabled;
            if (musicEnabled) {
               Sound.sfxOn = false;
            }
            next = 9;
            break;
         case 9: {
            // Each tick adds at most 200 ms, so a long stall cannot jump past the animation.
            elapsed += Math.min(deltaMs, 200);
            if (anyKey) {
               next = 12;
               break;
            }
            if (elapsed > 1500) {
               next = 10;
               break;
            }
            // the splash bounces every 500 ms while sliding in from the right
            int phase = elapsed % 500 - 250;
            // The squared phase gives a bounce. At elapsed 0 the phase is -250 and drawY equals
            // startY; at 250 the phase is 0 and drawY is 0. drawX moves linearly from canvasWidth
            // at 0 ms to canvasWidth - endX at 1500 ms.
            drawY = startY * (phase * phase) / 62500;
            drawX = GameCore.canvasWidth - endX + endX * (1500 - elapsed) / 1500;
            currentSprite = frames[0];
            break;
         }
         // elapsed counts timer-1 ticks here and serves as the index into frames; when it reaches
         // the array length the flow moves to 11.
         case 10:
            if (anyKey) {
               next = 12;
               break;
            }
            if (Timers.tick(1, deltaMs)) {
               elapsed++;
            }
            if (elapsed < frames.length) {
               currentSprite = frames[elapsed];
               break;
            }
            next = 11;
            break;
         case 11:
            if (!anyKey && !Timers.tick(1, deltaMs)) {
               break;
            }
            next = 12;
            break;
         case 12:
            // Loading is done once the worker slot is null. The +1 keeps the divisor non-zero; for
            // example, 4 items done out of a total of 9 gives 400 / 10, which is 40 percent.
            if (GameCore.threads[0] == null) {
               Dialog.progress = 100;
               next = 13;
               break;
            }
            Dialog.progress = (loadedCount + ResourceLoader.preloadedCount) * 100 / (totalCount + 1);
            break;
         case 13:
            // elapsed keeps growing in milliseconds while the timer runs, which drives the blinds
            // drawn by paint.
            if (!anyKey && !Timers.tick(1, deltaMs)) {
               elapsed += deltaMs;
               break;
            }
            splashSprite = null;
            next = 44;
            break;
         // Each key press re-requests 14, and setState then shows the next splash frame.
         case 14:
            if (anyKey) {
               next = 14;
            }
            break;
         case 17:
            next = 18;
            break;
         case 27:
            // While the level is still loading, scene 100 runs on every tick so loading can
            // advance. After that, select pauses the music and starts play.
            if (!GameCanvas2.loadComplete) {
               GameCanvas2.runScene(100);
               break;
            }
            if (selectPressed) {
               Sound.pauseTrack();
               next = 100;
            }
            break;
         case 37:
            // The URL is handed over, and the flow ends on 39, which hides the dialog.
            GameCore.nextGameUrl = targetUrl;
            next = 39;
            break;
         case 44:
            // Leaves when timer 0's 2.5 s runs out or a key is pressed. The loading sprites are
            // dropped before the splash sequence on screen 14 starts.
            if (!anyKey && !Timers.tick(0, deltaMs)) {
               break;
            }
            splashSprite = null;
            menuSprite = null;
            next = 14;
            Sound.playTrack(184550086, false);
            break;
         case 45:
            if (anyKey) {
               next = 1;
            }
            break;
         default:
            break;
         }
      }

      if (next != 0) {
         setState(next);
      }
      if (eventData != null) {
         EventRouter.dispatch(0, 3, new Object[]{new int[]{deltaMs}}, eventData);
      }
      Dialog.handleInput(deltaMs);
   }

   /**
    * Sets the level number and its intro text and name. Levels outside 1 to 10 change the number
    * but leave the intro and name text as they were.
    */
   public static void selectLevel(int level) {
      GameCanvas2.levelNumber = level;
      Dialog.activePanel = 0;
      if (level == 1) {
         Dialog.showWrappedText(ResourceLoader.getString(570360248));
      } else if (level == 2) {
         Dialog.showWrappedText(ResourceLoader.getString(570360428));
      } else if (level == 3) {
         Dialog.showWrappedText(ResourceLoader.getString(570360500));
      } else if (level == 4) {
         Dialog.showWrappedText(ResourceLoader.getString(570360592));
      } else if (level == 5) {
         Dialog.showWrappedText(ResourceLoader.getString(570360371));
      } else if (level == 6) {
         Dialog.showWrappedText(ResourceLoader.getString(570360254));
      } else if (level == 7) {
         Dialog.showWrappedText(ResourceLoader.getString(570360189));
      } else if (level == 8) {
         Dialog.showWrappedText(ResourceLoader.getString(570360184));
      } else if (level == 9) {
         Dialog.showWrappedText(ResourceLoader.getString(570360506));
      } else if (level == 10) {
         Dialog.showWrappedText(ResourceLoader.getString(570360250));
      }

      if (level == 1) {
         detailText = ResourceLoader.getString(570360545);
      } else if (level == 2) {
         detailText = ResourceLoader.getString(570360543);
      } else if (level == 3) {
         detailText = ResourceLoader.getString(570360547);
      } else if (level == 4) {
         detailText = ResourceLoader.getString(570360546);
      } else if (level == 5) {
         detailText = ResourceLoader.getString(570360540);
      } else if (level == 6) {
         detailText = ResourceLoader.getString(570360539);
      } else if (level == 7) {
         detailText = ResourceLoader.getString(570360542);
      } else if (level == 8) {
         detailText = ResourceLoader.getString(570360541);
      } else if (level == 9) {
         detailText = ResourceLoader.getString(570360538);
      } else if (level == 10) {
         detailText = ResourceLoader.getString(570360400);
      }

      statusText = ResourceLoader.getString(570360491);
      Dialog.layout(GameCore.sideMargin, GameCore.thirdHeight, GameCore.canvasWidth - (GameCore.sideMargin << 1), GameCore.canvasHeight - (GameCore.thirdHeight << 1), 5);
   }

   /**
    * Draws the backdrop for screenId, or the game for ids of 100 and up, and then always draws the
    * Dialog and the active list on top, except while the intro runs or an exit is requested.
    */
   public static void paint(Graphics graphics) {
      if (GameCore.introRunning) {
         return;
      }
      if (GameCore.exitRequested) {
         SplashScreen.drawMoreGame(graphics, GameCore.canvasWidth, GameCore.canvasHeight, false, false);
         return;
      }
      if (screenId >= 100) {
         GameCanvas2.paintGame(graphics);
      } else {
         switch (screenId) {
         // Black screen with white "..." anchored HCENTER|TOP (17) during the loading steps.
         case 2:
         case 3:
         case 5:
            ClipStack.resetClip(graphics);
            ClipStack.fillScreen(graphics, 0);
            graphics.setColor(16777215);
            graphics.drawString("...", GameCore.halfWidth, GameCore.halfHeight, 17);
            break;
         case 9:
         case 10:
         case 11:
            GameCore.firstFrame = true;
            // Nothing is drawn until update has picked a frame, so the previous image stays on
            // screen.
            if (currentSprite != null) {
               ClipStack.fillScreen(graphics, 0);
               currentSprite.draw(graphics, drawX, drawY);
            }
            break;
         case 12:
            GameCore.firstFrame = true;
            ClipStack.fillScreen(graphics, 0);
            splashSprite.draw(graphics, startX, baseY);
            break;
         case 13: {
            GameCore.firstFrame = true;
            ClipStack.fillScreen(graphics, 0);
            splashSprite.draw(graphics, startX, baseY);
            // blinds closing over the splash
            int thickness = (splashSprite.getHeight() * elapsed << 2) / 1000 / 10 / 3 + 1;
            for (int band = 0; band < 10; band++) {
               int width = splashSprite.getWidth();
               int top = drawY + splashSprite.getHeight() * band / 10;
               for (int line = 0; line < thickness; line++) {
                  graphics.drawLine(drawX, top + line, drawX + width, top + line);
               }
            }
            break;
         }
         case 18:
         case 25:
         case 26:
         case 41:
         case 42:
            ClipStack.fillScreen(graphics, 16777215);
            // The logo is reloaded only for the main menu when it has been released; the other
            // menu screens draw it only if it is present.
            if (screenId == 18 && logoSprite == null) {
               logoSprite = new PackedImage(ResourceLoader.loadResource(570753743));
            }
            if (logoSprite != null) {
               logoSprite.drawRegionTransformed(graphics, GameCore.halfWidth, 0, 17, 0);
            }
            break;
         case 27:
            ClipStack.fillScreen(graphics, 0);
            textFont.drawString(graphics, detailText, GameCore.halfWidth, GameCore.thirdHeight >> 2, 17);
            if (GameCanvas2.loadComplete) {
               // After loading, statusText blinks, visible during the first 500 ms of each second
               // of Dialog.frameTick.
               if (Dialog.frameTick % 1000 < 500) {
                  textFont.drawString(graphics, statusText, GameCore.halfWidth, (GameCore.canvasHeight << 2) / 5, 17);
               }
               break;
            }
            GameCanvas2.drawBar(graphics, (GameCore.canvasWidth - GameCanvas2.barFrameWidth) / 2, (GameCore.canvasHeight << 2) / 5, 6);
            // The fill width scales with progress; for example, at 50 percent of a 120-pixel fill,
            // 60 pixels are drawn.
            GameCanvas2.drawBarFill(graphics, GameCanvas2.loadProgress * GameCanvas2.barFillWidth / 100, GameCanvas2.barFillHeight, (GameCore.canvasWidth - GameCanvas2.barFillWidth) / 2, (GameCore.canvasHeight << 2) / 5, 6);
            break;
         case 29:
            ClipStack.fillScreen(graphics, 0);
            break;
         case 44:
            ClipStack.fillScreen(graphics, 16777215);
            menuSprite.drawRegionTransformed(graphics, GameCore.halfWidth, GameCore.halfHeight, 3, 0);
            break;
         case 45:
            ClipStack.fillScreen(graphics, 0);
            textFont.drawString(graphics, resetDoneText, GameCore.halfWidth, GameCore.halfHeight, 3);
            break;
         case 46:
            ClipStack.fillScreen(graphics, 16777215);
            if (logoSprite != null) {
               logoSprite.drawRegionTransformed(graphics, GameCore.halfWidth, 0, 17, 0);
            }
            if (SoftKeys.icons != null) {
               SoftKeys.icons.drawRegion(graphics, SoftKeys.icons.getWidth() / 3, SoftKeys.icons.getWidth() / 3, SoftKeys.icons.getHeight(), GameCore.canvasWidth - SoftKeys.icons.getWidth() / 3,
                     GameCore.canvasHeight - SoftKeys.icons.getHeight(), 20);
            }
            break;
         default:
            break;
         }
      }

      Dialog.paint(graphics);
      if (eventData != null) {
         // The list draws after the Dialog, so it appears on top of the backdrop and the dialog.
         EventRouter.dispatch(0, 2, new Object[]{graphics}, eventData);
      }
   }

   /**
    * Packs the current screen with the selection, for example 23 with index 2 as 131095, for
    * setState(1) to unpack. It reads eventData, so it is only called while a list is active.
    */
   public static void pushState() {
      stack[stackTop++] = screenId | ((int[]) eventData[1])[3] << 16;
   }

   /**
    * Besides flipping the flag, turning sound effects on resumes the track, and toggling music
    * pauses the track or plays it from the start. Turning sound effects off touches no track.
    */
   private static void toggleSound(boolean sfx) {
      boolean musicWasOn = Sound.musicOn;
      boolean sfxWasOn = Sound.sfxOn;
      // toggles music when sfx is false, otherwise toggles sound effects
      Sound.musicOn = (!sfx && !musicWasOn) || (sfx && musicWasOn);
      Sound.sfxOn = (sfx && !sfxWasOn) || (!sfx && sfxWasOn);
      if (sfx && !sfxWasOn) {
         Sound.resumeTrack();
         return;
      }
      if (!sfx) {
         if (musicWasOn) {
            Sound.pauseTrack();
            return;
         }
         Sound.playTrack(184549920, false);
      }
   }

   /**
    * Loads the splash frames for the loading screen. totalCount is fixed first and loadedCount
    * rises after each frame, which is what screen 12 divides to show progress.
    */
   public static void loadAssets() {
      Util.sleep(20L);
      int[] resourceIds = ResourceLoader.getIntArray(0);
      int[] frameIds = ResourceLoader.getIntArray(0);
      totalCount = resourceIds.length + frameIds.length;
      loadedCount = 0;
      ResourceLoader.preload(resourceIds);
      // ResourceLoader.loading is true only while the frame images are loaded.
      ResourceLoader.loading = true;
      frames = new PackedImage[frameIds.length];
      for (int index = 0; index < frameIds.length; index++) {
         frames[index] = new PackedImage(ResourceLoader.loadResource(frameIds[index]));
         loadedCount++;
      }
      ResourceLoader.loading = false;
      GameCore.defaultPlayerName = ResourceLoader.getString(570360571);
   }

   /**
    * Callback for EventRouter. Request 0 turns a list's ids into display strings, and request 1
    * resolves the soft-key pair stored in args[5]; other requests return null.
    */
   public static Object[] resolveLabels(int dialogId, int request, Object[] args) {
      if (request == 0) {
         int labelMode = ((int[]) args[1])[2];
         int[] ids = (int[]) args[0];
         int count = ids.length;
         String[] labels = new String[count];
         for (int index = 0; index < count; index++) {
            String label = null;
            // Mode -1 (language list) reads names by position. Mode -5 (options) builds the first
            // two labels from a name plus an on/off word that follows Sound.musicOn and
            // Sound.sfxOn, so they refresh whenever the menu is rebuilt.
            if (labelMode == -1) {
               label = ResourceLoader.labels[index];
            } else if (labelMode == -5) {
               if (index == 0) {
                  label = new StringBuffer().append(ResourceLoader.getString(570360529)).append(" ")
                        .append(Sound.musicOn ? ResourceLoader.getString(570360342) : ResourceLoader.getString(570360394)).toString();
               } else if (index == 1) {
                  label = new StringBuffer().append(ResourceLoader.getString(570360441)).append(" ")
                        .append(Sound.sfxOn ? ResourceLoader.getString(570360342) : ResourceLoader.getString(570360394)).toString();
               }
            }
            if (label == null) {
               // negative ids refer to the text slots
               int id = ids[index];
               // For example, id -1 yields textSlots[1], the first line of a prompt question.
               label = id >= 0 ? ResourceLoader.getString(id) : textSlots[-id];
            }
            labels[index] = label;
         }
         return labels;
      }
      if (request == 1) {
         Object softkeyIds = args[5];
         if (softkeyIds == null) {
            return null;
         }
         int[] pair = (int[]) softkeyIds;
         int leftId = pair[0];
         int rightId = pair[1];
         // Negative ids use text slots here as well, so a pair of -1 and -2 shows the two lines of
         // a prompt.
         String left = leftId >= 0 ? ResourceLoader.getString(leftId) : textSlots[-leftId];
         String right = rightId >= 0 ? ResourceLoader.getString(rightId) : textSlots[-rightId];
         return new String[]{left, right};
      }
      return null;
   }

   /**
    * Lays out the current eventData list at the given box and anchor. It must be called after
    * eventData has been set for the new screen.
    */
   private static Object[] buildDialog(int x, int y, int width, int height, int anchor) {
      return EventRouter.dispatch(0, 1, new Object[]{new int[]{x, y, width, height, anchor}}, eventData);
   }

   private static void showMenu(int kind, int selection) {
      int flags = Bits.encodeFlags(new boolean[]{true, false, true});
      // Three options entries with label mode -5, so resolveLabels composes the music and sound
      // labels. The given selection keeps the cursor where it was.
      eventData = EventRouter.dispatch(0, 0, new Object[]{new int[]{570360529, 570360441, 570360505}, new int[]{flags, flags, -5, selection}, null}, null);
      buildDialog(0, GameCore.halfHeight, 0, 0, 416);
   }
}
