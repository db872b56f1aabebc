import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameFlow {
   private static Object[] eventData;
   public static final String[] textSlots = new String[4];
   public static int screenId = 2;
   private static boolean messageShown = false;
   private static BitmapFont textFont;
   private static BitmapFont defaultFont;
   private static boolean musicEnabled;
   private static int afterNextState = 0;
   private static int fallbackState = 1;
   private static int returnState;
   private static String alertText;
   private static String formatArg;
   private static int[] stack = new int[10];
   private static int stackTop = 0;
   private static int tickAccumulator;
   private static int drawX;
   private static int drawY;
   private static int endX;
   private static int startY;
   private static int elapsed;
   private static int startX;
   private static int baseY;
   private static Sprite splashSprite;
   private static Sprite menuSprite;
   private static Sprite currentSprite;
   private static Sprite splashImage;
   private static Sprite[] frames;
   public static Sprite logoSprite;
   private static int loadedCount;
   private static int totalCount;
   private static int frameIndex;
   private static String statusText;
   private static String detailText;
   private static String defaultDetail;
   private static String menuText;
   public static boolean altToggle = false;

   public static void setState(int state) {
      if (Game.restarting) {
         Game.resetLevel();
      }

      int selection = 0;
      // leaving the previous screen
      switch (screenId) {
      case 23:
         Engine.saveState();
         break;
      case 30:
         textSlots[0] = null;
         afterNextState = 0;
         fallbackState = 1;
         break;
      default:
         break;
      }

      int softkeys = 0;
      switch (state) {
      case 1: {
         // back: the stack entry holds the screen in the low 16 bits and the menu selection above
         int entry = stack[--stackTop];
         state = entry & 0xffff;
         selection = entry >>> 16;
         break;
      }
      case 6:
         afterNextState = 7;
         fallbackState = 8;
         textSlots[0] = Resources.getString(570360422);
         state = 30;
         break;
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
      case 24:
         for (int slot = 0; slot < 4; slot++) {
            Storage.resetRecord(slot);
         }
         HighScores.reset();
         Game.bestLevel = 0;
         Progress.unlockMask = 0;
         state = 45;
         menuText = Resources.getString(570360064);
         break;
      case 27:
         if (Engine.featureFlags[2]) {
            if (Engine.demoCounter != 0 && Engine.savedDemoState <= 0 && Engine.demoState <= 0) {
               alertText = Resources.getString(570360596);
               state = 33;
               break;
            }
            if (Engine.demoGameLimit != 0 && Engine.demoGameLimit < Game.levelNumber) {
               alertText = Resources.getString(570360596);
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
      case 32:
         if ("2".equals(Engine.wapType)) {
            formatArg = Engine.demoUrl;
            textSlots[0] = Engine.demoUpgradeText;
            afterNextState = 37;
            fallbackState = returnState;
            state = 30;
         }
         break;
      case 34:
         if ("2".equals(Engine.wapType)) {
            formatArg = Engine.upsellUrl;
            textSlots[0] = Resources.getString(570360618);
            afterNextState = 37;
            state = 36;
            break;
         }
         state = 35;
         break;
      default:
         break;
      }

      if (state >= 100) {
         stackTop = 0;
         Game.runScene(state);
      } else {
         switch (state) {
         case 4:
            eventData = Dialogs.parseEventDialog(0, 0,
                  new Object[]{Resources.entries, new int[]{Bits.encode(Resources.entries.length), Bits.encode(Resources.entries.length), -1, selection}, null},
                  null);
            buildDialog(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            softkeys = 1;
            break;
         case 9: {
            TextPanel.ready = false;
            int height = splashSprite.getHeight();
            frames = new Sprite[3];
            frames[0] = new Sprite(splashSprite, 0, 60, height);
            frames[1] = new Sprite(splashSprite, 0, 79, height);
            frames[2] = splashSprite;
            elapsed = 0;
            endX = Engine.canvasWidth + splashSprite.getWidth() >> 1;
            startY = (Engine.canvasHeight - height) / 2;
            startX = (Engine.canvasWidth - splashSprite.getWidth()) / 2;
            baseY = startY;
            Sound.playTrack(184549920, false);
            break;
         }
         case 10:
            elapsed = 0;
            drawX = startX;
            drawY = baseY;
            Timers.startDefault();
            break;
         case 11:
            currentSprite = splashSprite;
            Timers.start(1, 800);
            break;
         case 12:
            TextPanel.showProgress(Resources.getString(570360408));
            TextPanel.layout(Engine.halfWidth, baseY + splashSprite.getHeight() + textFont.getHeight() + 10, splashSprite.getWidth(), 10, 16);
            Engine.startWorkerThread();
            break;
         case 13:
            elapsed = 0;
            TextPanel.ready = false;
            Timers.start(1, 1000);
            break;
         case 14:
            if (splashImage != null) {
               TextPanel.showSplash(splashImage);
               TextPanel.layout(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            }
            break;
         case 18: {
            if (Engine.featureFlags[2]) {
               messageShown = false;
            }
            int flags = Bits.encodeFlags(new boolean[]{Engine.featureFlags[2], true, Game.bestLevel > 0, Engine.exitCode == 1, Engine.featureFlags[0], true, true, true, Engine.featureFlags[1], true});
            eventData = Dialogs.parseEventDialog(0, 0,
                  new Object[]{new int[]{Engine.featureFlags[2] ? 570360536 : 570360595,
                  Engine.featureFlags[2] ? 570360317 : 570360595, 570360566, 0, 570360271, 570360602, 570360201,
                  570360391, 0, 570360619}, new int[]{flags, flags, -2, selection}, null}, null);
            TextPanel.recalcVisibleRows();
            formatArg = null;
            softkeys = 1;
            stackTop = 0;
            break;
         }
         case 20:
            TextPanel.showChoices(HighScores.names, HighScores.scores);
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, Engine.canvasWidth * 3 / 4, 0, 176);
            if (screenId == 28) {
               stackTop = 0;
               softkeys = 1;
            }
            break;
         case 23:
            showMenu(-5, selection);
            softkeys = 4;
            break;
         case 25:
            TextPanel.showPlainText(Resources.getString(570360512));
            TextPanel.layout(0, Engine.halfHeight, 0, Engine.canvasHeight * 3 / 4, 288);
            break;
         case 26: {
            String about = GameMIDletIce3.aboutText;
            TextPanel.showPlainText(about);
            TextPanel.useWrapping = true;
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, Engine.canvasWidth, Engine.canvasHeight - Engine.canvasHeight / 6, 48);
            break;
         }
         case 27:
            if (Engine.featureFlags[2] && Engine.demoCounter > 0 && !Engine.demoCounted) {
               Engine.demoCounted = true;
               Engine.savedDemoState--;
               Storage.writeRecord(2, 1, new byte[]{(byte) Engine.savedDemoState});
            }
            selectLevel(Game.levelNumber);
            stackTop = 0;
            Input.keyStates = 0;
            break;
         case 29:
            eventData = Dialogs.parseEventDialog(0, 0,
                  new Object[]{new int[]{570360302, 570360167, 570360602, 570360201, 570360395},
                  new int[]{31, 31, -3, selection}, new int[]{570360576, 32767}}, null);
            buildDialog(Engine.halfWidth, Engine.canvasHeight - textFont.getHeight(), 0, 0, 816);
            softkeys = 1;
            break;
         case 30: {
            // the question text may carry a second line after '|'
            String text = textSlots[0];
            String firstLine = text;
            String secondLine = null;
            int separator;
            if (text != null && (separator = text.indexOf(124)) != -1) {
               firstLine = text.substring(0, separator);
               secondLine = text.substring(separator + 1);
            }
            textSlots[1] = firstLine;
            textSlots[2] = secondLine;
            eventData = Dialogs.parseEventDialog(0, 0,
                  new Object[]{new int[]{570360347, 570360355}, new int[]{3, 3, -6, selection},
                  new int[]{-1, -2}}, null);
            buildDialog(Engine.halfWidth, Engine.halfHeight, Engine.canvasWidth / 3, 0, 176);
            softkeys = 1;
            break;
         }
         case 31: {
            Engine.demoInfoText = Resources.getString(570360331);
            String[] values = new String[]{String.valueOf(Engine.demoGameLimit), String.valueOf(Engine.demoTimeLimit), String.valueOf(Engine.savedDemoState)};
            String template = Engine.demoInfoText;
            // the template has two optional parts delimited by '~'
            int gamePartStart = template.indexOf(126) + 1;
            int timePartStart = template.indexOf(126, gamePartStart);
            Engine.demoInfoText = template.substring(0, gamePartStart - 1);
            if (Engine.demoGameLimit != 0) {
               Engine.demoInfoText = new StringBuffer().append(Engine.demoInfoText).append(template.substring(gamePartStart, timePartStart)).toString();
            }
            if (Engine.demoTimeLimit != 0) {
               Engine.demoInfoText = new StringBuffer().append(Engine.demoInfoText).append(template.substring(timePartStart + 1)).toString();
            }
            Engine.demoInfoText = Strings.replaceAll(Engine.demoInfoText, "|", "\n");
            Engine.demoInfoText = Strings.replaceAll(Engine.demoInfoText, "~", "");
            String message;
            if (Engine.demoGameLimit != 0) {
               message = Strings.formatArgs(Engine.demoInfoText, new String[]{String.valueOf(Engine.demoGameLimit), String.valueOf(Engine.demoTimeLimit), String.valueOf(Engine.savedDemoState)});
            } else {
               message = Strings.formatArgs(Engine.demoInfoText, new String[]{String.valueOf(Engine.demoTimeLimit), String.valueOf(Engine.demoTimeLimit), String.valueOf(Engine.savedDemoState)});
            }
            TextPanel.showPlainText(message);
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            softkeys = 3;
            messageShown = true;
            break;
         }
         case 32: {
            String message = Strings.replaceAll((String) null, "|", "\n");
            TextPanel.showPlainText(Strings.formatArgs(message, new String[]{Engine.demoUrl}));
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            stackTop = 0;
            softkeys = 1;
            break;
         }
         case 33: {
            String message = Strings.replaceAll(alertText, "|", "\n");
            TextPanel.showPlainText(message);
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            stackTop = 0;
            softkeys = 3;
            screenId = 33;
            Input.updateLabels(3);
            break;
         }
         case 35: {
            String message = Strings.replaceAll(Resources.getString(570360239), "|", "\n");
            TextPanel.showPlainText(Strings.replaceAll(message, "%0s", formatArg));
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            softkeys = 1;
            break;
         }
         case 36: {
            String message = Strings.replaceAll(Resources.getString(570360618), "|", "\n");
            TextPanel.showPlainText(Strings.replaceAll(message, "%0s", formatArg));
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, 0, 0, 240);
            softkeys = 1;
            break;
         }
         case 37:
         case 39:
            TextPanel.ready = false;
            stackTop = 0;
            break;
         case 41: {
            int levels = Game.bestLevel + 1;
            if (levels > 10) {
               levels = 10;
            }
            int flags = Bits.encode(levels);
            eventData = Dialogs.parseEventDialog(0, 0,
                  new Object[]{new int[]{570360545, 570360543, 570360547, 570360546, 570360540, 570360539,
                  570360542, 570360541, 570360538, 570360400}, new int[]{flags, flags, -8, selection}, null}, null);
            buildDialog(Engine.halfWidth, Engine.halfHeight, Engine.canvasWidth, Engine.canvasHeight - 24, 48);
            if (TextPanel.scrollMax <= 1) {
               buildDialog(0, Engine.halfHeight, 0, 0, 416);
            }
            softkeys = 1;
            break;
         }
         case 42:
            TextPanel.showPlainText(Resources.getString(570360316));
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, Engine.canvasWidth, Engine.canvasHeight - Engine.canvasHeight / 6, 48);
            break;
         case 43:
            softkeys = 1;
            TextPanel.showPlainText(Resources.getString(570360522));
            TextPanel.layout(Engine.canvasWidth >> 4, Engine.halfHeight, Engine.canvasWidth * 7 / 8, Engine.halfHeight, 288);
            break;
         case 44:
            Engine.startWorkerThread();
            Timers.start(0, 2500);
            Sound.pauseTrack();
            Sound.loadTrack(184549920);
            break;
         case 46:
            if (Progress.unlockMask == 1023) {
               TextPanel.showPlainText(Resources.getString(570360316));
               Progress.unlockMask = 1023;
            } else {
               TextPanel.showPlainText(Resources.getString(570360381));
            }
            Storage.writeRecord(1, 1, new byte[]{9, (byte) (Progress.unlockMask >> 8), (byte) Progress.unlockMask, (byte) Game.checkpointLives, (byte) Game.energy});
            TextPanel.layout(Engine.halfWidth, Engine.halfHeight, Engine.canvasWidth, Engine.canvasHeight - Engine.canvasHeight / 6, 48);
            softkeys = 2;
            break;
         default:
            break;
         }

         if (stackTop > 0) {
            softkeys |= 2;
         }
         Input.updateLabels(softkeys);
         TextPanel.paintEnabled = true;
         Engine.firstFrame = true;
      }

      if (state == 1) {
         setState(state);
         return;
      }
      screenId = state;
   }

   public static void startNewGame() {
      Game.levelNumber = 1;
      Game.bestLevel = 0;
      Progress.unlockMask = 0;
      Game.checkpointEnergy = 0;
      Game.checkpointLives = 6;
      Game.startLives = 6;
      Storage.writeRecord(1, 1, new byte[]{0, 0, 0, 6, 0});
      TextPanel.showWrappedText(Resources.getString(570360248));
      detailText = defaultDetail;
      statusText = Resources.getString(570360491);
      TextPanel.layout(Engine.marginX, Engine.marginY, Engine.canvasWidth - (Engine.marginX << 1), Engine.canvasHeight - (Engine.marginY << 1), 5);
      setState(27);
   }

   public static void update(int deltaMs) {
      if (Engine.demoEnabled) {
         return;
      }

      boolean anyKey = Input.heldKeys != 0;
      boolean backPressed = Input.isKeyPressed(8388608);
      boolean selectPressed = Input.isKeyPressed(16777216);
      if (screenId == 26 && Engine.cheatsEnabled) {
         if (Input.isKeyPressed(524288)) {
            Progress.menuStep = 1;
         } else if (Input.isKeyPressed(131072) && Progress.menuStep == 1) {
            Progress.menuStep = 2;
         } else if (Input.isKeyPressed(8192) && Progress.menuStep == 2) {
            Progress.menuStep = 3;
         } else if (Input.isKeyPressed(2048) && Progress.menuStep == 3) {
            Game.bestLevel = 9;
            altToggle = !altToggle;
            setState(26);
         }
      }

      int next = 0;
      if (Engine.featureFlags[2] && screenId == 33) {
         if (selectPressed) {
            if ("2".equals(Engine.wapType)) {
               formatArg = Engine.demoUrl;
               next = 37;
            }
         } else if (backPressed) {
            for (int slot = 0; slot < 4; slot++) {
               Storage.resetRecord(slot);
            }
            Game.restarting = true;
            Engine.spareCounter = 0;
            messageShown = true;
            Engine.demoCounter++;
            Engine.savedDemoState++;
            Engine.demoState++;
            next = 18;
         }
      }

      drawX = startX;
      drawY = baseY;
      if (screenId >= 100) {
         if (Input.iconHeight > 0 && screenId != 100 && (tickAccumulator += deltaMs) > 500) {
            tickAccumulator -= 500;
            Input.iconHeight--;
         }
         if (Engine.featureFlags[2]) {
            Engine.spareCounter += deltaMs;
            if (Engine.demoTimeLimit > 0 && Engine.spareCounter / 1000 > Engine.demoTimeLimit) {
               alertText = Resources.getString(570360603);
               next = 33;
               Engine.demoRunning = false;
               Game.restarting = true;
               Engine.spareCounter = 0;
            }
         }
         if (next != 33) {
            next = Game.processInput(deltaMs);
         }
      } else {
         if (backPressed && stackTop > 0) {
            next = 1;
         }
         if (screenId == 46 && backPressed) {
            if (Game.showingTitle) {
               Sound.playTrack(184550086, false);
               Game.showingTitle = false;
            }
            next = 18;
         }
         if (screenId == 31 && backPressed) {
            next = 18;
         }

         boolean skipPush = false;
         if (screenId == 18 && TextPanel.cursor.isFinished() && eventData != null) {
            int index = ((int[]) eventData[1])[3];
            int item = ((int[]) eventData[0])[index];
            TextPanel.invalidIndex = TextPanel.scrollOffset;
            if (item == (Engine.featureFlags[2] ? 570360317 : 570360595)) {
               if (Game.bestLevel != 0) {
                  next = 43;
               } else {
                  startNewGame();
               }
            } else if (item == 570360566) {
               next = 41;
            } else if (item == 0) {
               Links.launchUrl(Engine.midlet, Engine.moreUrl);
               ((MIDlet) Engine.midlet).notifyDestroyed();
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
            } else if (Engine.featureFlags[2] && item == -3) {
               returnState = 1;
               next = 32;
            } else {
               textSlots[0] = Resources.getString(570360613);
               next = 30;
               if (Engine.featureFlags[2]) {
                  if (index == 0) {
                     afterNextState = 32;
                     fallbackState = 18;
                     returnState = 39;
                     stackTop = 0;
                     skipPush = true;
                  } else {
                     afterNextState = 39;
                     fallbackState = 18;
                  }
               } else {
                  afterNextState = 39;
                  fallbackState = 18;
               }
            }
            TextPanel.cursor.setFrameWithFlags(2, true, 0);
            if (!skipPush && next != 0) {
               pushState();
            }
         }

         if (selectPressed && eventData != null) {
            int index = ((int[]) eventData[1])[3];
            int item = ((int[]) eventData[0])[index];
            switch (screenId) {
            case 18:
               if (TextPanel.cursor.frameIndex != 3) {
                  TextPanel.cursor.setFrameWithFlags(3, false, 0);
               }
               break;
            case 23:
               if (item == 570360505) {
                  textSlots[0] = Resources.getString(570360557);
                  afterNextState = 24;
                  next = 30;
                  break;
               }
               if (item == 570360529) {
                  setSoundEnabled(false);
               }
               if (item == 570360441) {
                  setSoundEnabled(true);
               }
               showMenu(-5, index);
               break;
            case 29:
               if (item == 570360167) {
                  textSlots[0] = Resources.getString(570360160);
                  afterNextState = 27;
                  next = 30;
               } else if (item == 570360201) {
                  next = 25;
               } else if (item == 570360602) {
                  next = 23;
               } else if (item == 570360395) {
                  textSlots[0] = Resources.getString(570360351);
                  if (!Engine.featureFlags[2]) {
                     afterNextState = 18;
                     next = 30;
                  } else {
                     alertText = Resources.getString(570360596);
                     for (int slot = 0; slot < 4; slot++) {
                        Storage.resetRecord(slot);
                     }
                     next = 33;
                     Game.restarting = true;
                  }
               } else {
                  next = 101;
                  if (Game.messageId > 0) {
                     Game.pendingMessage = Game.messageId;
                  }
               }
               Input.clearActive(-1);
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
                  detailText = Resources.getString(570360545);
               } else if (item == 570360543) {
                  selectLevel(2);
                  detailText = Resources.getString(570360543);
               } else if (item == 570360547) {
                  selectLevel(3);
                  detailText = Resources.getString(570360547);
               } else if (item == 570360546) {
                  selectLevel(4);
                  detailText = Resources.getString(570360546);
               } else if (item == 570360540) {
                  selectLevel(5);
                  detailText = Resources.getString(570360540);
               } else if (item == 570360539) {
                  selectLevel(6);
                  detailText = Resources.getString(570360539);
               } else if (item == 570360542) {
                  selectLevel(7);
                  detailText = Resources.getString(570360542);
               } else if (item == 570360541) {
                  selectLevel(8);
                  detailText = Resources.getString(570360541);
               } else if (item == 570360538) {
                  selectLevel(9);
                  detailText = Resources.getString(570360538);
               } else if (item == 570360400) {
                  selectLevel(10);
                  detailText = Resources.getString(570360400);
               }
               next = 27;
               break;
            default:
               break;
            }
            if (next != 0) {
               pushState();
            }
            switch (screenId) {
            case 4:
               Resources.load(Resources.resourceIds[((int[]) eventData[1])[3]]);
               next = 5;
               break;
            case 20:
               next = 18;
               break;
            case 30:
               next = item == 570360355 ? afterNextState : fallbackState;
               musicEnabled = item == 570360355;
               if (item == 570360355 && afterNextState == 18) {
                  Game.resetLevel();
                  if (logoSprite == null) {
                     logoSprite = new Sprite(ImageLoader.loadResource(570753743));
                  }
                  Sound.playTrack(184550086, false);
                  Input.clearActive(-1);
                  Game.restarting = true;
                  break;
               }
               if (item == 570360355 && afterNextState == 27) {
                  Game.resetLevel();
                  Game.checkpointEnergy = Game.startEnergy;
                  Game.checkpointLives = Game.startLives;
                  Game.runScene(100);
                  selectLevel(Game.levelNumber);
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
            screenId = 3;
            break;
         case 3: {
            Resources.reset();
            defaultDetail = Resources.getString(570360545);
            Resources.loadAll(Resources.idsFor(623116617));
            splashSprite = new Sprite(ImageLoader.loadResource(33554869));
            menuSprite = new Sprite(ImageLoader.loadResource(33555255));
            if (logoSprite == null) {
               logoSprite = new Sprite(ImageLoader.loadResource(570753743));
            }
            try {
               splashImage = new Sprite(Image.createImage("/splash_cn.png"));
            } catch (Exception ignored) {
            }
            Resources.release(33554869);
            Game.textFont = new Sprite(Resources.loadImage(33554961));
            Game.barFrameWidth = Game.textFont.getWidth();
            Game.barFrameHeight = Game.textFont.getHeight();
            Game.digitFont = new Sprite(Resources.loadImage(33554953));
            Game.barFillWidth = Game.digitFont.getWidth();
            Game.barFillHeight = Game.digitFont.getHeight();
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
            Resources.getString(570360221).toCharArray();
            Resources.getString(570360384).toCharArray();
            Resources.getString(570360468).toCharArray();
            BitmapFont font = new BitmapFont(0L);
            defaultFont = font;
            textFont = font;
            TextPanel.font = font;
            TextPanel.secondaryFont = defaultFont;
            Resources.cache.clear();
            Engine.loadConfig(false);
            Engine.resizeCanvas(((Displayable) Engine.canvas).getWidth(), ((Displayable) Engine.canvas).getHeight());
            Engine.loadState();
            TextPanel.setMode(0);
            BitmapFont redFont = new BitmapFont(-65536L);
            textFont = redFont;
            TextPanel.secondaryFont = redFont;
            TextPanel.font = redFont;
            if (Resources.loadError == -1) {
               next = 4;
            } else {
               next = 5;
            }
            byte[] saved;
            if ((saved = Storage.readRecord(1, 1)) != null) {
               Game.bestLevel = saved[0];
               Progress.unlockMask = saved[1] << 8 | saved[2] & 0xff;
               Game.startLives = Game.checkpointLives = saved[3];
               Game.checkpointEnergy = saved[4];
               break;
            }
            Game.bestLevel = 0;
            Progress.unlockMask = 0;
            Game.checkpointEnergy = 0;
            Game.checkpointLives = 6;
            Game.startLives = 6;
            break;
         }
         case 5:
            if (Engine.exitCode != 1 && Engine.exitCode != 2) {
               next = 6;
               break;
            }
            splashSprite = null;
            next = 44;
            Sound.musicOn = MoreGames.soundEnabled;
            break;
         case 7:
         case 8:
            Sound.musicOn = musicEnabled;
            if (musicEnabled) {
               Sound.sfxOn = false;
            }
            next = 9;
            break;
         case 9: {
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
            drawY = startY * (phase * phase) / 62500;
            drawX = Engine.canvasWidth - endX + endX * (1500 - elapsed) / 1500;
            currentSprite = frames[0];
            break;
         }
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
            if (Engine.threads[0] == null) {
               TextPanel.progress = 100;
               next = 13;
               break;
            }
            TextPanel.progress = (loadedCount + Resources.loadedOffset) * 100 / (totalCount + 1);
            break;
         case 13:
            if (!anyKey && !Timers.tick(1, deltaMs)) {
               elapsed += deltaMs;
               break;
            }
            splashSprite = null;
            next = 44;
            break;
         case 14:
            if (anyKey) {
               next = 14;
            }
            break;
         case 17:
            next = 18;
            break;
         case 27:
            if (!Game.introPending) {
               Game.runScene(100);
               break;
            }
            if (selectPressed) {
               Sound.pauseTrack();
               next = 100;
            }
            break;
         case 37:
            Engine.nextGameUrl = formatArg;
            next = 39;
            break;
         case 44:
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
         Dialogs.parseEventDialog(0, 3, new Object[]{new int[]{deltaMs}}, eventData);
      }
      TextPanel.handleInput(deltaMs);
   }

   public static void selectLevel(int level) {
      Game.levelNumber = level;
      TextPanel.activePanel = 0;
      if (level == 1) {
         TextPanel.showWrappedText(Resources.getString(570360248));
      } else if (level == 2) {
         TextPanel.showWrappedText(Resources.getString(570360428));
      } else if (level == 3) {
         TextPanel.showWrappedText(Resources.getString(570360500));
      } else if (level == 4) {
         TextPanel.showWrappedText(Resources.getString(570360592));
      } else if (level == 5) {
         TextPanel.showWrappedText(Resources.getString(570360371));
      } else if (level == 6) {
         TextPanel.showWrappedText(Resources.getString(570360254));
      } else if (level == 7) {
         TextPanel.showWrappedText(Resources.getString(570360189));
      } else if (level == 8) {
         TextPanel.showWrappedText(Resources.getString(570360184));
      } else if (level == 9) {
         TextPanel.showWrappedText(Resources.getString(570360506));
      } else if (level == 10) {
         TextPanel.showWrappedText(Resources.getString(570360250));
      }

      if (level == 1) {
         detailText = Resources.getString(570360545);
      } else if (level == 2) {
         detailText = Resources.getString(570360543);
      } else if (level == 3) {
         detailText = Resources.getString(570360547);
      } else if (level == 4) {
         detailText = Resources.getString(570360546);
      } else if (level == 5) {
         detailText = Resources.getString(570360540);
      } else if (level == 6) {
         detailText = Resources.getString(570360539);
      } else if (level == 7) {
         detailText = Resources.getString(570360542);
      } else if (level == 8) {
         detailText = Resources.getString(570360541);
      } else if (level == 9) {
         detailText = Resources.getString(570360538);
      } else if (level == 10) {
         detailText = Resources.getString(570360400);
      }

      statusText = Resources.getString(570360491);
      TextPanel.layout(Engine.marginX, Engine.marginY, Engine.canvasWidth - (Engine.marginX << 1), Engine.canvasHeight - (Engine.marginY << 1), 5);
   }

   public static void paint(Graphics graphics) {
      if (Engine.demoEnabled) {
         return;
      }
      if (Engine.exitRequested) {
         MoreGames.drawMoreGame(graphics, Engine.canvasWidth, Engine.canvasHeight, false, false);
         return;
      }
      if (screenId >= 100) {
         Game.paintGame(graphics);
      } else {
         switch (screenId) {
         case 2:
         case 3:
         case 5:
            Render.resetClip(graphics);
            Render.fillScreen(graphics, 0);
            graphics.setColor(16777215);
            graphics.drawString("...", Engine.halfWidth, Engine.canvasHeight / 2, 17);
            break;
         case 9:
         case 10:
         case 11:
            Engine.firstFrame = true;
            if (currentSprite != null) {
               Render.fillScreen(graphics, 0);
               currentSprite.draw(graphics, drawX, drawY);
            }
            break;
         case 12:
            Engine.firstFrame = true;
            Render.fillScreen(graphics, 0);
            splashSprite.draw(graphics, startX, baseY);
            break;
         case 13: {
            Engine.firstFrame = true;
            Render.fillScreen(graphics, 0);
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
            Render.fillScreen(graphics, 16777215);
            if (screenId == 18 && logoSprite == null) {
               logoSprite = new Sprite(ImageLoader.loadResource(570753743));
            }
            if (logoSprite != null) {
               logoSprite.drawRegionTransformed(graphics, Engine.halfWidth, 0, 17, 0);
            }
            break;
         case 27:
            Render.fillScreen(graphics, 0);
            textFont.drawString(graphics, detailText, Engine.halfWidth, Engine.marginY >> 2, 17);
            if (Game.introPending) {
               if (TextPanel.frameTick % 1000 < 500) {
                  textFont.drawString(graphics, statusText, Engine.halfWidth, (Engine.canvasHeight << 2) / 5, 17);
               }
               break;
            }
            Game.drawText(graphics, (Engine.canvasWidth - Game.barFrameWidth) / 2, (Engine.canvasHeight << 2) / 5, 6);
            Game.drawNumber(graphics, Game.sceneStep * Game.barFillWidth / 100, Game.barFillHeight, (Engine.canvasWidth - Game.barFillWidth) / 2, (Engine.canvasHeight << 2) / 5, 6);
            break;
         case 29:
            Render.fillScreen(graphics, 0);
            break;
         case 44:
            Render.fillScreen(graphics, 16777215);
            menuSprite.drawRegionTransformed(graphics, Engine.canvasWidth >> 1, Engine.canvasHeight >> 1, 3, 0);
            break;
         case 45:
            Render.fillScreen(graphics, 0);
            textFont.drawString(graphics, menuText, Engine.halfWidth, Engine.halfHeight, 3);
            break;
         case 46:
            Render.fillScreen(graphics, 16777215);
            if (logoSprite != null) {
               logoSprite.drawRegionTransformed(graphics, Engine.halfWidth, 0, 17, 0);
            }
            if (Input.icons != null) {
               Input.icons.drawRegion(graphics, Input.icons.getWidth() / 3, Input.icons.getWidth() / 3, Input.icons.getHeight(), 0 + Engine.canvasWidth - Input.icons.getWidth() / 3,
                     Engine.canvasHeight - Input.icons.getHeight(), 20);
            }
            break;
         default:
            break;
         }
      }

      TextPanel.paint(graphics);
      if (eventData != null) {
         Dialogs.parseEventDialog(0, 2, new Object[]{graphics}, eventData);
      }
   }

   public static void pushState() {
      stack[stackTop++] = screenId | ((int[]) eventData[1])[3] << 16;
   }

   private static void setSoundEnabled(boolean sfx) {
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

   public static void loadAssets() {
      Timing.sleep(20L);
      int[] resourceIds = Resources.idsFor(0);
      int[] frameIds = Resources.idsFor(0);
      totalCount = -2;
      loadedCount = 0;
      Resources.loadAll(resourceIds);
      Resources.loading = true;
      frames = new Sprite[frameIds.length];
      for (int index = 0; index < frameIds.length; index++) {
         frames[index] = new Sprite(ImageLoader.loadResource(frameIds[index]));
         loadedCount++;
      }
      Resources.loading = false;
      Engine.defaultSaveData = Resources.getString(570360571);
   }

   public static Object[] resolveLabels(int dialogId, int request, Object[] args) {
      if (request == 0) {
         int labelMode = ((int[]) args[1])[2];
         int[] ids = (int[]) args[0];
         int count = ids.length;
         String[] labels = new String[count];
         for (int index = 0; index < count; index++) {
            String label = null;
            if (labelMode == -1) {
               label = Resources.labels[index];
            } else if (labelMode == -5) {
               if (index == 0) {
                  label = new StringBuffer().append(Resources.getString(570360529)).append(" ")
                        .append(Sound.musicOn ? Resources.getString(570360342) : Resources.getString(570360394)).toString();
               } else if (index == 1) {
                  label = new StringBuffer().append(Resources.getString(570360441)).append(" ")
                        .append(Sound.sfxOn ? Resources.getString(570360342) : Resources.getString(570360394)).toString();
               }
            }
            if (label == null) {
               // negative ids refer to the text slots
               int id = ids[index];
               label = id >= 0 ? Resources.getString(id) : textSlots[-id];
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
         String left = leftId >= 0 ? Resources.getString(leftId) : textSlots[-leftId];
         String right = rightId >= 0 ? Resources.getString(rightId) : textSlots[-rightId];
         return new String[]{left, right};
      }
      return null;
   }

   private static Object[] buildDialog(int x, int y, int width, int height, int anchor) {
      return Dialogs.parseEventDialog(0, 1, new Object[]{new int[]{x, y, width, height, anchor}}, eventData);
   }

   private static void showMenu(int kind, int selection) {
      int flags = Bits.encodeFlags(new boolean[]{true, false, false});
      eventData = Dialogs.parseEventDialog(0, 0, new Object[]{new int[]{570360529, 570360441, 570360505}, new int[]{flags, flags, -5, selection}, null}, null);
      buildDialog(0, Engine.halfHeight, 0, 0, 416);
   }
}
