import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFont {
    private Font font;
    private int color;
    private int baseline;
    private boolean outline;
    private int yOffset;
    private int height;
    private int spacing;
    private PackedImage glyphs;
    private int glyphCount;
    private int[] charCodes;
    private int[] charIndex;
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphW;
    private byte[] glyphH;
    private byte[] glyphOffsetX;
    private byte[] glyphOffsetY;
    private byte[] glyphAdvance;
    private byte[] extraOffsets;
    private byte[] extraAdvances;
    private String highlightText = ResourceLoader.getString(0);

    public TextFont(long fontSpec) {
        if ((fontSpec & ~0xffffffffffL) == -1099511627776L) {
            Font font = Font.getFont((int) (fontSpec & 0x60L), (int) (fontSpec & 7L), (int) (fontSpec & 0x18L));
            int colorValue = (int) ((fontSpec & 0xffffff0000L) >> 16);
            int yOffsetValue = (int) ((fontSpec & 0xf000L) >> 12);
            int spacingValue = (int) ((fontSpec & 0xf00L) >> 8);
            boolean outlineFlag = (fontSpec & 0x80L) != 0L;
            this.font = font;
            color = colorValue;
            yOffset = yOffsetValue;
            outline = outlineFlag;
            height = font.getHeight() + spacingValue + yOffsetValue;
            baseline = font.getBaselinePosition() + yOffsetValue;
            return;
        }
        loadFromResources((int) (fontSpec >>> 32), (int) fontSpec);
    }

    private void loadFromResources(int glyphResId, int dataResId) {
        try {
            glyphs = new PackedImage(ResourceLoader.loadResource(glyphResId));
            DataInputStream stream;
            (stream = new DataInputStream(ResourceLoader.openStream(dataResId))).readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            baseline = stream.readUnsignedByte();
            height = stream.readUnsignedByte();
            this.spacing = stream.readByte();
            stream.readByte();
            int glyphN = stream.readUnsignedShort();
            int extraN = stream.readUnsignedShort();
            glyphCount = glyphN + extraN;
            charCodes = new int[glyphCount];
            charIndex = new int[glyphCount];
            glyphX = new short[glyphN];
            glyphY = new short[glyphN];
            glyphW = new byte[glyphN];
            glyphH = new byte[glyphN];
            glyphOffsetX = new byte[glyphN];
            glyphOffsetY = new byte[glyphN];
            glyphAdvance = new byte[glyphN];
            extraOffsets = new byte[extraN];
            extraAdvances = new byte[extraN];
            char[] glyphChars = stream.readUTF().toCharArray();
            for (int idx = 0; idx < glyphN; idx++) {
                glyphX[idx] = stream.readShort();
                glyphY[idx] = stream.readShort();
                glyphW[idx] = stream.readByte();
                glyphH[idx] = stream.readByte();
                glyphOffsetX[idx] = stream.readByte();
                glyphOffsetY[idx] = stream.readByte();
                glyphAdvance[idx] = stream.readByte();
                stream.readByte();
            }
            char[] extraChars = stream.readUTF().toCharArray();
            for (int idx = 0; idx < extraN; idx++) {
                extraOffsets[idx] = stream.readByte();
                extraAdvances[idx] = stream.readByte();
            }
            stream.close();
            int idx = 0;
            int glyphPos = 0;
            int extraPos = 0;
            while (idx < glyphCount) {
                if (extraPos != extraN && (glyphPos >= glyphN || glyphChars[glyphPos] >= extraChars[extraPos])) {
                    charIndex[idx] = -extraPos - 1;
                    charCodes[idx++] = extraChars[extraPos++];
                    continue;
                }
                charIndex[idx] = glyphPos + 1;
                charCodes[idx++] = glyphChars[glyphPos++];
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private int glyphIndex(char c) {
        int idx;
        if ((idx = Util.binarySearch(charCodes, c, -1, glyphCount - 1)) >= 0) {
            return charIndex[idx];
        }
        return 0;
    }

    public final int getHeight() {
        return height;
    }

    public final int stringWidth(String s) {
        int length = s.length();
        if (font != null) {
            return font.substringWidth(s, 0, length);
        }
        int total = 0;
        if (s != null) {
            for (int idx = 0; idx < length; idx++) {
                total += charWidth(s.charAt(idx));
            }
        }
        return total;
    }

    public final int charWidth(char c) {
        if (font != null) {
            return font.charWidth(c);
        }
        if (c == '\u0001') {
            return 0;
        }
        if (c == '\u0002') {
            return 1;
        }
        int width = 0;
        int index;
        if ((index = glyphIndex(c)) > 0) {
            width = glyphAdvance[index - 1] + spacing;
        } else if (index < 0) {
            width = extraAdvances[-1 - index];
        }
        return width;
    }

    private int measureRange(char[] cs, int start, int count) {
        int sum = 0;
        int end = start + count;
        for (; start < end; start++) {
            sum += charWidth(cs[start]);
        }
        return sum;
    }

    public final int measureChars(char[] cs) {
        Object unused = null;
        if (GameCanvas2.isValidBuild0()) {
            return 0;
        }
        return measureRange(cs, 0, cs.length);
    }

    public final void drawString(Graphics graphics, String s, int x, int y, int align) {
        drawCharsClipped(graphics, s.toCharArray(), 0, s.length(), x, y, graphics.getClipX(), graphics.getClipY(),
                graphics.getClipWidth(), graphics.getClipHeight(), align);
    }

    public final void drawChars(Graphics graphics, char[] cs, int x, int y, int align) {
        drawCharsClipped(graphics, cs, 0, cs.length, x, y, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
                graphics.getClipHeight(), align);
    }

    public final void drawStringBox(Graphics graphics, String s, int x, int y, int boxWidth, int boxHeight) {
        drawCharsClipped(graphics, s.toCharArray(), 0, s.length(), x, y, 0, 0, boxWidth, boxHeight, 33);
    }

    public final void drawCharsClipped(Graphics graphics, char[] cs, int offset, int length, int x, int y, int clipX, int clipY,
            int clipW, int clipH, int align) {
        ClipStack.pushClip(graphics);
        try {
            int baseY = y + yOffset;
            if (this.font != null) {
                int textWidth = measureRange(cs, offset, length);
                if ((align & 1) > 0) {
                    x -= textWidth >> 1;
                } else if ((align & 8) > 0) {
                    x -= textWidth;
                }
                if ((align & 0x20) > 0) {
                    baseY -= height;
                }
                if ((align & 0x40) > 0) {
                    baseY -= this.baseline;
                } else if ((align & 2) > 0) {
                    baseY -= height >> 1;
                }
                graphics.setFont(this.font);
                if (outline) {
                    int savedColor = graphics.getColor();
                    graphics.setColor(0);
                    graphics.drawChars(cs, offset, length, x + 1, baseY + 1, 20);
                    graphics.setColor(savedColor);
                }
                if (color != 16777214) {
                    graphics.setColor(color);
                }
                if (GameCore.gameType == 1 && GameFlow.screenId == 18) {
                    String text = String.valueOf(cs, offset, length);
                    if (text.equals(highlightText)) {
                        graphics.setColor(16711680);
                    }
                }
                graphics.drawChars(cs, offset, length, x, baseY, 20);
            } else {
                int textWidth = measureRange(cs, offset, length);
                if ((align & 1) != 0) {
                    x -= textWidth >> 1;
                } else if ((align & 8) != 0) {
                    x -= textWidth;
                }
                if ((align & 0x20) != 0) {
                    baseY -= height;
                } else if ((align & 0x40) != 0) {
                    baseY -= this.baseline;
                } else if ((align & 2) > 0) {
                    baseY -= height >> 1;
                }
                int end = offset + length;
                for (; offset < end; offset++) {
                    if (cs[offset] != '\u0001') {
                        if (cs[offset] == '\u0002') {
                            x++;
                        } else {
                            int idx;
                            if ((idx = glyphIndex(cs[offset])) > 0) {
                                idx--;
                                byte glyphW = this.glyphW[idx];
                                byte glyphH = this.glyphH[idx];
                                byte offX = glyphOffsetX[idx];
                                byte offY = glyphOffsetY[idx];
                                byte advance = glyphAdvance[idx];
                                int drawX = x + offX;
                                int drawY = baseY + offY;
                                int clipLeft = Math.max(drawX, clipX);
                                int clipTop = Math.max(drawY, clipY);
                                int clipWidth = (clipW < 0 ? drawX + glyphW : Math.min(drawX + glyphW, clipX + clipW)) - clipLeft;
                                int clipHeight = (clipH < 0 ? drawY + glyphH : Math.min(drawY + glyphH, clipY + clipH)) - clipTop;
                                if (clipWidth > 0 && clipHeight > 0) {
                                    graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
                                    glyphs.draw(graphics, x + offX - glyphX[idx], baseY + offY - glyphY[idx]);
                                }
                                x += advance + this.spacing;
                            } else if (idx < 0) {
                                x += extraAdvances[-1 - idx];
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {}
        ClipStack.popClip(graphics);
    }

    public final char[][] wrapText(String s, int maxWidth) {
        int pos = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int lastBreak = 0;
        int length = s.length();
        StringBuffer starts = new StringBuffer(200);
        StringBuffer lengths = new StringBuffer(200);
        StringBuffer widths = new StringBuffer(200);
        char[] cs = s.toCharArray();
        while (pos < length) {
            char ch;
            switch (ch = cs[pos]) {
                case '\u0003':
                case '\u000b':
                case '\f':
                    if (lineWidth == 0) {
                        pos++;
                        continue;
                    }
                case ' ':
                    lastBreak = pos;
                    break;
                case '\n':
                    {
                        starts.append((char) lineStart);
                        lengths.append((char) (pos - lineStart));
                        widths.append((char) lineWidth);
                        lineWidth = 0;
                        pos++;
                        lastBreak = pos;
                        lineStart = pos;
                        continue;
                    }
                default:
                    break;
            }
            int prevWidth = lineWidth;
            if ((lineWidth += charWidth(ch)) >= maxWidth) {
                starts.append((char) lineStart);
                if (lineStart == lastBreak) {
                    widths.append((char) prevWidth);
                    lengths.append((char) (pos - lineStart));
                    lastBreak = pos;
                    lineWidth = charWidth(ch);
                } else {
                    widths.append((char) measureRange(cs, lineStart, lastBreak - lineStart));
                    lengths.append((char) (lastBreak - lineStart));
                    if (cs[lastBreak] == ' ') {
                        lastBreak++;
                    }
                    lineWidth = measureRange(cs, lastBreak, pos + 1 - lastBreak);
                }
                lineStart = lastBreak;
            }
            pos++;
        }
        if (length - lineStart > 0) {
            starts.append((char) lineStart);
            lengths.append((char) (length - lineStart));
            widths.append((char) measureRange(cs, lineStart, length - lineStart));
        }
        return new char[][]{cs, starts.toString().toCharArray(), lengths.toString().toCharArray(),
                widths.toString().toCharArray()};
    }
}
