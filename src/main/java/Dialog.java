import javax.microedition.lcdui.Graphics;

public final class Dialog {
   private static int lineSpacing;

   private static int contentTop;

   private static int contentHeight;

   public static TextFont font;

   public static TextFont secondaryFont;

   private static PackedImage splashImage;

   private static Object[] items;

   static int[] itemIndices;

   private static int[] itemNumbers;

   private static int timerDuration;

   public static int mode;

   public static int progress;

   public static int frameTick;

   private static char[] topText;

   private static char[] bottomText;

   private static char[] titleText;

   private static char[] subtitleText;

   private static char[] leftHintText;

   private static char[] rightHintText;

   private static int originX;

   private static int originY;

   private static int width;

   private static int height;

   private static int flags;

   public static boolean ready;

   private static int[] layoutResult = new int[2];

   public static int selectedIndex;

   private static char[][] wrappedLines;

   private static int visibleRows;

   public static int scrollMax;

   public static int scrollOffset = 0;

   public static int savedScrollOffset = -1;

   public static boolean paintEnabled = true;

   public static Sprite cursor;

   private static int cursorWidth;

   private static int cursorHeight;

   private static int cursorOffset;

   private static int slideLimit;

   private static int slideStep = 3;

   public static int activePanel;

   public static PackedImage[] panelImages = new PackedImage[4];

   public static boolean useWrapping;

   private static PackedImage upArrow;

   private static PackedImage downArrow;

   private static int animCounter = 0;

   public static void setMode(int newMode) {
      mode = newMode;
      ready = false;
      originX = 0;
      originY = 0;
      width = GameCore.canvasWidth;
      height = GameCore.canvasHeight;
      flags = 0;
      splashImage = null;
      items = null;
      wrappedLines = null;
      progress = 0;
      setTopBottomText(null, null);
      if (mode == 1) {
         LevelData.loadHeader();
         LevelData.loadSection(19, 0);
         cursor = new Sprite(19);
         cursor.setType(19, 0);
         cursor.setFrameWithFlags(2, true, 0);
         cursor.active = true;
         cursorWidth = 177;
         cursorHeight = cursor.getSize(0, 0);
         slideLimit = GameCore.canvasWidth >> 4;
         if (panelImages[0] == null) {
            panelImages[0] = new PackedImage(ResourceLoader.load(33555025));
         }

         if (panelImages[1] == null) {
            panelImages[1] = new PackedImage(ResourceLoader.load(33554887));
         }

         if (panelImages[2] == null) {
            panelImages[2] = new PackedImage(ResourceLoader.load(33554988));
         }

         if (panelImages[3] == null) {
            panelImages[3] = new PackedImage(ResourceLoader.load(33555043));
         }

         if (upArrow == null) {
            upArrow = new PackedImage(ResourceLoader.load(33554923));
         }

         if (downArrow == null) {
            downArrow = new PackedImage(ResourceLoader.load(33554806));
         }

         ResourceLoader.cache.clear();
         lineSpacing = GameCore.canvasHeight > 160 ? GameCore.canvasHeight / 20 : 8;
         contentTop = GameCore.canvasHeight / 10;
         contentHeight = GameCore.canvasHeight - (contentTop << 1);
         if (GameFlow.logoSprite != null && GameFlow.logoSprite.getHeight() < GameCore.canvasHeight >> 1) {
            contentTop = GameFlow.logoSprite.getHeight() + GameCore.canvasHeight / 20 + 2;
            contentHeight = GameCore.canvasHeight - GameFlow.logoSprite.getHeight() - GameCore.canvasHeight / 10;
         }
      }
   }

   public static void showFilteredList(String[] labels, int mask, String top, String bottom) {
      setMode(1);
      int limit = Math.min(labels.length, 32);
      int count = 0;

      for (int index = 0; index < limit; ++index) {
         int bit = Bits.bitMasks[index];
         if ((mask & bit) == bit) {
            ++count;
         }
      }

      Object[] filtered = new Object[count];
      int[] indices = new int[count];
      int fillIndex = 0;

      for (int index = 0; index < limit; ++index) {
         int bit = Bits.bitMasks[index];
         if ((mask & bit) == bit) {
            filtered[fillIndex] = labels[index];
            indices[fillIndex++] = index;
         }
      }

      items = filtered;
      itemIndices = indices;
      selectedIndex = 0;
      setTopBottomText(top, bottom);
      prepareText();
   }

   private static void setTopBottomText(String top, String bottom) {
      topText = null;
      bottomText = null;
      if (top != null) {
         topText = top.toCharArray();
      }

      if (bottom != null) {
         bottomText = bottom.toCharArray();
      }

   }

   public static void showTitleScreen(String title, String subtitle, String leftHint, String rightHint) {
      titleText = null;
      subtitleText = null;
      leftHintText = null;
      rightHintText = null;
      if (title != null) {
         titleText = title.toCharArray();
      }

      if (subtitle != null) {
         subtitleText = subtitle.toCharArray();
      }

      if (leftHint != null) {
         leftHintText = leftHint.toCharArray();
      }

      if (rightHint != null) {
         rightHintText = rightHint.toCharArray();
      }

      mode = 7;
   }

   public static void showHeaderFooter(String title, String subtitle) {
      titleText = null;
      subtitleText = null;
      if (title != null) {
         titleText = title.toCharArray();
      }

      if (subtitle != null) {
         subtitleText = subtitle.toCharArray();
      }

      mode = 8;
   }

   public static void showPlainText(String text) {
      setMode(2);
      items = new String[]{text};
      setTopBottomText(null, null);
      prepareText();
   }

   public static void showWrappedText(String text) {
      setMode(2);
      items = new String[]{text};
      wrapText();
      ready = true;
   }

   public static void showProgress(String label) {
      setMode(3);
      timerDuration = 0;
      setTopBottomText(label, null);
      prepareText();
   }

   public static void showSplash(PackedImage image) {
      setMode(4);
      splashImage = image;
      timerDuration = Integer.MAX_VALUE;
      prepareText();
   }

   public static void showChoices(String[] labels, int[] numbers) {
      setMode(5);
      items = labels;
      itemNumbers = numbers;
      setTopBottomText(null, null);
      prepareText();
   }

   private static void prepareText() {
      String text = null;
      switch(mode) {
      case 1:
         StringBuffer buffer = new StringBuffer(500);

         for(int index = 0; index < items.length; ++index) {
            buffer.append('\u000b').append(items[index]).append('\n');
         }

         text = buffer.toString();
         break;
      case 2:
         text = (String)items[0];
         break;
      case 3:
         relayout(width, height);
         break;
      case 4:
         text = ResourceLoader.getString(570360496);
         break;
      case 5:
         text = buildNumberedList();
         break;
      default:
         break;
      }

      if (text != null) {
         wrapMessage(text);
      }

      ready = true;
   }

   private static void wrapText() {
      String text;
      if ((text = (String)items[0]) != null) {
         useWrapping = true;
         int lineCount;
         visibleRows = Math.min(lineCount = (wrappedLines = secondaryFont.wrapText(text, width - 4 - 4))[1].length, getTextAreaHeight(secondaryFont) / secondaryFont.getHeight());
         scrollMax = lineCount - visibleRows + 1;
         scrollOffset = 0;
         int maxWidth = 0;
         if ((flags & 64) != 0) {
            for(int line = 0; line < wrappedLines[3].length; ++line) {
               maxWidth = Math.max(wrappedLines[3][line], maxWidth);
            }
         } else {
            maxWidth = width;
         }

         relayout(maxWidth + 4 + 4, visibleRows * secondaryFont.getHeight() + 4);
      }

      ready = true;
   }

   private static String buildNumberedList() {
      int spaceWidth = font.charWidth(' ');
      StringBuffer buffer = new StringBuffer(500);
      String[] numbers = new String[itemNumbers.length];
      int numberWidth = 0;

      for(int index = 0; index < itemNumbers.length; ++index) {
         numbers[index] = String.valueOf(index + 1);
         numberWidth = Math.max(numberWidth, font.stringWidth(numbers[index]));
      }

      int prefixWidth = numberWidth + font.stringWidth(". ");

      for(int index = 0; index < itemNumbers.length; ++index) {
         String value = String.valueOf(itemNumbers[index]);
         int gap = width - 4 - 4 - 1 - prefixWidth - font.stringWidth((String)items[index]) - font.stringWidth(value);
         int pad = numberWidth - font.stringWidth(numbers[index]);

         // '\u0002' is a one-pixel spacer used for fine alignment
         while(--pad >= 0) {
            buffer.append('\u0002');
         }

         buffer.append(numbers[index]).append(". ").append(items[index]);
         int spaces = gap / spaceWidth;
         int pixels = gap - spaces * spaceWidth;

         while(--spaces >= 0) {
            buffer.append(' ');
         }

         while(--pixels >= 0) {
            buffer.append('\u0002');
         }

         buffer.append(value).append('\n');
      }

      return buffer.toString();
   }

   public static void recalcVisibleRows() {
      visibleRows = Math.min(wrappedLines[1].length, contentHeight / (font.getHeight() + lineSpacing));
      scrollMax = wrappedLines[1].length - visibleRows + 1;
   }

   private static void wrapMessage(String text) {
      useWrapping = false;
      if (text != null) {
         int lineCount;
         visibleRows = Math.min(lineCount = (wrappedLines = font.wrapText(text, width - 4 - 4))[1].length, getTextAreaHeight(font) / font.getHeight());
         scrollMax = lineCount - visibleRows + 1;
         scrollOffset = 0;
         int maxWidth = 0;
         if ((flags & 64) != 0) {
            for(int line = 0; line < wrappedLines[3].length; ++line) {
               maxWidth = Math.max(wrappedLines[3][line], maxWidth);
            }
         } else {
            maxWidth = width;
         }

         relayout(maxWidth + 4 + 4, visibleRows * font.getHeight() + 4);
      }
   }

   public static void selectItem(int index) {
      if (GameFlow.screenId != 18 || cursor.frameIndex != 3) {
         cursorOffset = 0;
         if (mode == 1) {
            selectedIndex = (index + items.length) % items.length;
            if (selectedIndex < scrollOffset) {
               scrollOffset = selectedIndex;
            } else if (selectedIndex >= scrollOffset + visibleRows) {
               scrollOffset = selectedIndex - visibleRows + 1;
            }

         }
      }
   }

   public static void handleInput(int delta) {
      if (ready) {
         boolean upPressed = SoftKeys.isHeld(256);
         boolean downPressed = SoftKeys.isHeld(128);
         frameTick += delta;
         switch(mode) {
         case 1:
            if (GameFlow.screenId == 18 || GameFlow.screenId == 27) {
               cursor.advance(delta);
               if (cursorOffset < slideLimit) {
                  cursorOffset += slideStep;
               }

               // four-key cheat sequence
               if (GameCore.cheatsEnabled) {
                  if (SoftKeys.isHeld(524288)) {
                     Controls.comboStep = 1;
                  } else if (SoftKeys.isHeld(131072) && Controls.comboStep == 1) {
                     Controls.comboStep = 2;
                  } else if (SoftKeys.isHeld(8192) && Controls.comboStep == 2) {
                     Controls.comboStep = 3;
                  } else if (SoftKeys.isHeld(2048) && Controls.comboStep == 3) {
                     GameCanvas2.bestLevel = 9;
                     Controls.comboStep = 4;
                     GameFlow.setState(18);
                  }
               }
            }

            if (upPressed) {
               selectItem(selectedIndex - 1);
               return;
            }

            if (downPressed) {
               selectItem(selectedIndex + 1);
               return;
            }
            break;
         case 2:
         case 5:
         case 8:
            if (upPressed) {
               scrollOffset = Math.max(0, scrollOffset - 1);
            } else if (downPressed) {
               scrollOffset = Math.min(scrollOffset + 1, scrollMax - 1);
            }

            if (GameFlow.screenId >= 100 && GameCanvas2.messageShowing && !GameCanvas2.showingMessage) {
               GameCanvas2.cursorActor.advance(delta);
            }

            if (GameFlow.screenId == 43 && SoftKeys.isHeld(4194304)) {
               GameFlow.startNewGame();
               return;
            }
            break;
         case 4:
            if (!Timers.isRunning()) {
               Timers.start(0, timerDuration);
            }
            break;
         default:
            break;
         }

      }
   }

   public static void paint(Graphics g) {
      if (!ready) {
         return;
      }

      if (!paintEnabled) {
         Util.sleep(85L);
         return;
      }

      int x = originX;
      int y = originY;
      int w = width;
      int h = height;
      if (mode == 2 && GameFlow.screenId > 100) {
         y += GameCore.canvasHeight >> 2;
      }

      int topY = y;
      int bottomY = y;
      int captionHeight = font.getHeight() + 2;
      int clipWidth = w;
      int extraHeight = 0;
      if (bottomText != null) {
         bottomY -= captionHeight;
         clipWidth = Math.max(clipWidth, font.measureChars(bottomText));
         extraHeight = captionHeight;
      }

      if (topText != null) {
         topY = bottomY - captionHeight;
         clipWidth = Math.max(clipWidth, font.measureChars(topText));
         extraHeight += captionHeight;
      }

      int overflow = clipWidth - w;
      g.setClip(x - overflow / 2, topY, w + overflow, h + extraHeight);
      switch(mode) {
      case 1:
         if (GameFlow.screenId == 18) {
            int menuTop = contentTop;
            int screenWidth = GameCore.canvasWidth;
            int screenHeight = GameCore.canvasHeight;
            int indent = 0;
            ++animCounter;
            g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
            if (wrappedLines != null) {
               if (scrollMax > 1) {
                  upArrow.draw(g, GameCore.canvasWidth / 2 - upArrow.getWidth() / 2, menuTop - upArrow.getHeight());
                  downArrow.draw(g, GameCore.canvasWidth / 2 - downArrow.getWidth() / 2, menuTop + (font.getHeight() + lineSpacing) * visibleRows);
               } else {
                  indent += 2;
               }

               int lineY = menuTop + 2;

               for(int row = scrollOffset; row < scrollOffset + visibleRows; ++row) {
                  int anchor = 20;
                  int skip = 0;
                  int lineX = indent + 2;
                  char[] chars = wrappedLines[0];
                  char[] starts = wrappedLines[1];
                  char[] lengths = wrappedLines[2];

                  // leading control characters: '\u000b' centers, '\f' right-aligns, '\u0003' is skipped
                  while(true) {
                     boolean done = false;
                     switch(chars[starts[row] + skip]) {
                     case '\u0003':
                        break;
                     case '\u000b':
                        anchor = 17;
                        lineX = indent + screenWidth / 2 - 2 * (screenWidth % 2);
                        break;
                     case '\f':
                        anchor = 24;
                        lineX += width - 4 - 4;
                        break;
                     default:
                        done = true;
                        break;
                     }

                     if (done) {
                        break;
                     }

                     ++skip;
                  }

                  int blinkRow = 0;
                  if (GameCore.featureFlags[0] && GameCore.featureFlags[2] && GameCanvas2.bestLevel == 0) {
                     blinkRow = 2;
                  } else if (GameCore.featureFlags[0] && GameCore.featureFlags[2] && GameCanvas2.bestLevel > 0) {
                     blinkRow = 3;
                  } else if (GameCore.featureFlags[0] && GameCanvas2.bestLevel == 0) {
                     blinkRow = 1;
                  } else if (GameCore.featureFlags[0] && GameCanvas2.bestLevel > 0) {
                     blinkRow = 2;
                  }

                  if (selectedIndex != row) {
                     cursor.drawFrame(g, lineX - cursorWidth / 2, lineY + font.getHeight() / 2 - cursorHeight / 2 - 2, 0);
                     if (GameCore.featureFlags[0] && row == blinkRow && animCounter > 5) {
                        if (animCounter >= 10) {
                           animCounter = 0;
                        }
                     } else {
                        font.drawCharsClipped(g, chars, starts[row] + skip, lengths[row] - skip, lineX, lineY + 3, indent, menuTop, screenWidth, screenHeight, anchor);
                     }
                  } else {
                     cursor.drawAt(g, lineX - cursorWidth / 2 - cursorOffset, lineY + font.getHeight() / 2 - cursorHeight / 2 - 2);
                     font.drawCharsClipped(g, chars, starts[row] + skip, lengths[row] - skip, lineX - cursorOffset, lineY + 3, indent, menuTop, screenWidth, screenHeight, anchor);
                  }

                  lineY += font.getHeight() + lineSpacing;
               }
            }

            return;
         }

         if (GameFlow.screenId == 41) {
            g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
            Controls.fillBackground(g, 0xa0000000, 0, GameCore.canvasWidth, GameCore.canvasHeight);
            paintSelection(g, x, y);
            paintText(g, x, y, w, h);
            return;
         }

         if (GameFlow.screenId != 27 && GameFlow.screenId != 45) {
            ClipStack.fillScreen(g, 0);
            ClipStack.resetClip(g);
            if (topText != null) {
               font.drawChars(g, topText, GameCore.halfWidth, topY, 17);
            }

            if (bottomText != null) {
               font.drawChars(g, bottomText, GameCore.halfWidth, bottomY, 17);
            }

            paintSelection(g, x, y);
            paintText(g, x, y, w, h);
            return;
         }
         break;
      case 2:
      case 5:
         int iconBottom = y + h;
         if (GameCanvas2.cursorActor != null && GameCanvas2.messageShowing && !GameCanvas2.showingMessage && SoftKeys.icons != null) {
            h += GameCanvas2.cursorActor.getSize(13, 1);
         }

         if (activePanel > 0 && h < panelImages[activePanel - 1].getHeight()) {
            g.setClip(0, y, GameCore.canvasWidth, panelImages[activePanel - 1].getHeight());
            if (GameCanvas2.cursorActor != null) {
               iconBottom = y + panelImages[activePanel - 1].getHeight() - GameCanvas2.cursorActor.getSize(13, 1);
            }
         } else {
            g.setClip(0, y, GameCore.canvasWidth, h);
         }

         Controls.fillBackground(g, 0xa0000000, 0, GameCore.canvasWidth, GameCore.canvasHeight);
         paintText(g, x, y, w, h);
         if (GameCanvas2.cursorActor != null && GameFlow.screenId >= 100 && GameCanvas2.messageShowing && !GameCanvas2.showingMessage) {
            if (GameCanvas2.cursorActor.frameIndex != 13) {
               GameCanvas2.cursorActor.setFrame(13, true);
            }

            GameCanvas2.cursorActor.drawIfVisible(g, GameCore.canvasWidth - GameCanvas2.cursorActor.getSize(13, 1), iconBottom - 35 + GameCanvas2.cursorActor.getSize(13, 1) / 2 - 2);
         }

         if (GameCanvas2.showingMessage && SoftKeys.icons != null) {
            g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
            int iconWidth = SoftKeys.icons.getWidth() / 3;
            SoftKeys.icons.drawRegion(g, 0, iconWidth, SoftKeys.icons.getHeight(), 0, GameCore.canvasHeight - SoftKeys.icons.getHeight(), 20);
            return;
         }
         break;
      case 3:
         g.setColor(0);
         g.fillRect(x, y, w - 1, h - 1);
         g.setColor(15906560);
         g.drawRect(x, y, w - 1, h - 1);
         g.fillRect(x + 2, y + 2, (w - 4) * progress / 100, h - 4);
         paintEnabled = true;
         return;
      case 4:
         g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
         int shade = 0xa0000000;
         if (GameFlow.logoSprite != null && splashImage != null) {
            if (GameFlow.logoSprite.getHeight() < splashImage.getHeight() >> 1) {
               splashImage.draw(g, 0, 0);
               GameFlow.logoSprite.drawRegionTransformed(g, GameCore.halfWidth, 0, 17, 0);
            } else {
               GameFlow.logoSprite.draw(g, 0, 0);
               splashImage.draw(g, 0, 0);
            }
         } else if (splashImage != null) {
            Controls.fillBackground(g, shade, 0, GameCore.canvasWidth, GameCore.canvasHeight);
            splashImage.drawRegionTransformed(g, GameCore.halfWidth, GameCore.halfHeight, 3, 0);
         }

         g.setClip(0, GameCore.canvasHeight * 3 / 4, GameCore.canvasWidth, h);
         if (frameTick % 1000 < 500) {
            Controls.fillBackground(g, shade, 0, GameCore.canvasWidth, GameCore.canvasHeight);
            paintText(g, x, GameCore.canvasHeight * 3 / 4, w, h);
         }

         if (GameCore.featureFlags[2]) {
            font.drawStringBox(g, ResourceLoader.getString(570360200), GameCore.canvasWidth >> 1, GameCore.canvasHeight * 3 / 4 - 5, GameCore.canvasHeight, GameCore.canvasHeight);
         }
         break;
      case 7:
         g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
         if (titleText != null) {
            font.drawChars(g, titleText, GameCore.halfWidth, GameCore.halfHeight >> 1, 17);
         }

         if (frameTick % 1000 < 500 && subtitleText != null) {
            secondaryFont.drawChars(g, subtitleText, GameCore.halfWidth, GameCore.halfHeight / 2 * 3, 17);
         }

         if (SoftKeys.icons != null) {
            int iconWidth = SoftKeys.icons.getWidth() / 3;
            if (SoftKeys.swapped) {
               SoftKeys.icons.drawRegion(g, iconWidth, iconWidth, SoftKeys.icons.getHeight(), 0, GameCore.canvasHeight - SoftKeys.icons.getHeight(), 20);
               SoftKeys.icons.drawRegion(g, 0, iconWidth, SoftKeys.icons.getHeight(), GameCore.canvasWidth - iconWidth, GameCore.canvasHeight - SoftKeys.icons.getHeight(), 20);
               return;
            }

            SoftKeys.icons.drawRegion(g, 0, iconWidth, SoftKeys.icons.getHeight(), 0, GameCore.canvasHeight - SoftKeys.icons.getHeight(), 20);
            SoftKeys.icons.drawRegion(g, iconWidth, iconWidth, SoftKeys.icons.getHeight(), GameCore.canvasWidth - iconWidth, GameCore.canvasHeight - SoftKeys.icons.getHeight(), 20);
            return;
         }

         if (leftHintText != null) {
            font.drawChars(g, leftHintText, 0, GameCore.canvasHeight, 36);
         }

         if (rightHintText != null) {
            font.drawChars(g, rightHintText, GameCore.canvasWidth, GameCore.canvasHeight, 40);
         }

         return;
      case 8:
         paintText(g, x, y, w, h);
         if (titleText != null) {
            font.drawChars(g, titleText, GameCore.halfWidth, GameCore.halfHeight >> 2, 17);
         }

         if (frameTick % 1000 < 500 && subtitleText != null) {
            secondaryFont.drawChars(g, subtitleText, GameCore.halfWidth, 20 + (GameCore.canvasHeight / 5 << 2), 17);
         }

         return;
      default:
         break;
      }
   }

   private static void paintSelection(Graphics g, int x, int y) {
      int row = selectedIndex - scrollOffset;
      g.setColor(15906560);
      if (scrollMax <= 1) {
         x += 2;
      }

      if (GameFlow.screenId == 4 || GameFlow.screenId == 5) {
         g.fillRect(x + 2, y + 2 + row * font.getHeight(), width - 4 - 4 + 4, font.getHeight());
         return;
      }

      g.fillRect(x + 2, y + 2 + row * font.getHeight(), width - 4 - 4, font.getHeight());
   }

   private static void paintText(Graphics g, int x, int y, int w, int h) {
      if (wrappedLines != null) {
         g.setColor(16777215);
         if (scrollMax > 1) {
            if (GameFlow.screenId == 27) {
               if (GameCanvas2.loadComplete) {
                  g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
                  if (scrollOffset > 0) {
                     upArrow.draw(g, GameCore.canvasWidth / 2 - upArrow.getWidth() / 2, GameCore.thirdHeight - 2 - upArrow.getHeight());
                  }

                  if (scrollOffset < scrollMax - 1) {
                     downArrow.draw(g, GameCore.canvasWidth / 2 - downArrow.getWidth() / 2, GameCore.canvasHeight - GameCore.thirdHeight + 2);
                  }
               }
            } else if (GameFlow.screenId != 26 && GameFlow.screenId != 25 && !GameCanvas2.showingTitle) {
               g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
               upArrow.draw(g, GameCore.canvasWidth / 2 - upArrow.getWidth() / 2, y - 2 - upArrow.getHeight());
               downArrow.draw(g, GameCore.canvasWidth / 2 - downArrow.getWidth() / 2, GameCore.canvasHeight - (downArrow.getHeight() + 4));
            } else {
               g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
               if (scrollOffset > 0) {
                  upArrow.draw(g, GameCore.canvasWidth / 2 - upArrow.getWidth() / 2, GameCore.canvasHeight / 12 - 2 - upArrow.getHeight());
               }

               if (scrollOffset < scrollMax - 1) {
                  downArrow.draw(g, GameCore.canvasWidth / 2 - downArrow.getWidth() / 2, GameCore.canvasHeight - GameCore.canvasHeight / 12 + 2);
               }
            }
         } else {
            x += 2;
         }

         int lineY = y + 2;

         for(int row = scrollOffset; row < scrollOffset + visibleRows; ++row) {
            int anchor = 20;
            int skip = 0;
            int lineX = x + 2;
            char[] chars = wrappedLines[0];
            char[] starts = wrappedLines[1];
            char[] lengths = wrappedLines[2];

            // leading control characters: '\u000b' centers, '\f' right-aligns, '\u0003' is skipped
            while(true) {
               boolean done = false;
               switch(chars[starts[row] + skip]) {
               case '\u0003':
                  break;
               case '\u000b':
                  anchor = 17;
                  lineX = x + w / 2 - 2 * (w % 2);
                  break;
               case '\f':
                  anchor = 24;
                  lineX += width - 4 - 4;
                  break;
               default:
                  done = true;
                  break;
               }

               if (done) {
                  break;
               }

               ++skip;
            }

            if (useWrapping) {
               if (GameFlow.screenId == 26) {
                  anchor = 17;
                  lineX = x + w / 2 - 2 * (w % 2);
               }

               secondaryFont.drawCharsClipped(g, chars, starts[row] + skip, lengths[row] - skip, lineX, lineY, x, y, w, h, anchor);
               g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
               if (activePanel > 0) {
                  panelImages[activePanel - 1].draw(g, 2, y);
               }

               lineY += secondaryFont.getHeight();
            } else {
               font.drawCharsClipped(g, chars, starts[row] + skip, lengths[row] - skip, lineX, lineY, x, y, w, h, anchor);
               lineY += font.getHeight();
            }
         }
      }
   }

   private static int getTextAreaHeight(TextFont textFont) {
      int area = height - 4;
      int captionHeight = textFont.getHeight() + 2;
      if (topText != null) {
         area -= captionHeight;
      }

      if (bottomText != null) {
         area -= captionHeight;
      }

      return area;
   }

   public static void layout(int x, int y, int w, int h, int layoutFlags) {
      originX = x;
      originY = y;
      width = w;
      height = h;
      flags = layoutFlags;
      alignAxis(originX, width, GameCore.canvasWidth, (flags & 16) != 0, (flags & 2) != 0, (flags & 256) != 0, (flags & 64) != 0);
      originX = layoutResult[0];
      width = layoutResult[1];
      alignAxis(originY, height, GameCore.canvasHeight, (flags & 32) != 0, (flags & 8) != 0, (flags & 512) != 0, (flags & 128) != 0);
      originY = layoutResult[0];
      height = layoutResult[1];
      if (useWrapping) {
         wrapText();
      } else {
         prepareText();
      }

   }

   private static void relayout(int w, int h) {
      alignSize(originX, width, w, (flags & 16) != 0, (flags & 2) != 0, (flags & 64) != 0);
      originX = layoutResult[0];
      width = layoutResult[1];
      alignSize(originY, height, h, (flags & 32) != 0, (flags & 8) != 0, (flags & 128) != 0);
      originY = layoutResult[0];
      height = layoutResult[1];
      flags = 0;
   }

   private static void alignAxis(int position, int size, int screenSize, boolean center, boolean alignEnd, boolean fill, boolean fit) {
      if (fill || fit) {
         if (center) {
            size = screenSize;
         } else if (alignEnd) {
            size = position;
         } else {
            size = screenSize - position;
         }
      }

      if (center) {
         position -= size / 2;
      } else if (alignEnd) {
         position -= size;
      }

      layoutResult[0] = position;
      layoutResult[1] = size;
   }

   private static void alignSize(int position, int size, int newSize, boolean center, boolean alignEnd, boolean fit) {
      if (fit) {
         if (center) {
            position += (size - newSize) / 2;
         } else if (alignEnd) {
            position = size - newSize;
         }

         size = newSize;
      }

      layoutResult[0] = position;
      layoutResult[1] = size;
   }
}
