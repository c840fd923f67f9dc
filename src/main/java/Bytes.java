/*
 * Static helpers used across the program: random integers, integer math with trigonometry scaled
 * by 1000, image loading and recolouring, drawing through a shared Graphics, text splitting and
 * wrapping, and reading resources and little-endian integers. Every drawing method goes through
 * the static graphics field, so it must be assigned before any of them runs. drawFrames chooses a
 * frame from GameCanvas.frameTick, and wrapText passes each line it builds to a TextWrapper.
 */
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Bytes {
    /**
     * Shared target of every drawing call here; tiled drawing changes its clip and restores it
     * afterwards.
     */
    static Graphics graphics;
    static int screenWidth = 240;
    static int screenHeight = 320;
    static boolean binaryFormat = false;
    static boolean readOnly = false;
    static boolean unlockAll = false;
    static boolean proVersion = false;
    static boolean proUnlocked = false;
    /**
     * One generator shared by all callers, so setSeed makes the whole following sequence
     * repeatable.
     */
    static Random rnd = new Random();

    static void setSeed(int seed) {
        rnd.setSeed(seed);
    }

    // both bounds inclusive
    static int randomInt(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        // The unsigned shift makes the value non-negative before the modulo; for lo=3, hi=5 the
        // remainder is 0..2, giving 3..5.
        return lo + (rnd.nextInt() >>> 1) % (hi - lo + 1);
    }

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int pow(int base, int exp) {
        // A zero or negative exp skips the loop and returns 1.
        int r = 1;
        for (int i = 0; i < exp; i++) {
            r *= base;
        }
        return r;
    }

    // x1000
    static int sin(int deg) {
        // The scaled value is truncated toward zero, so sin(90) gives 1000 and sin(-90) gives
        // -1000.
        return (int) (Math.sin(Math.toRadians(deg)) * 1000);
    }

    static int cos(int deg) {
        return (int) (Math.cos(Math.toRadians(deg)) * 1000);
    }

    // slope dy/dx x1000
    static int slope(int k) {
        return k * 1000;
    }

    static Image loadImage(String name) {
        try {
            // The leading slash resolves the name from the root of the resource path; on failure
            // null is returned and the draw helpers skip null images.
            return Image.createImage("/" + name);
        } catch (Exception e) {
            System.out.println("load_Image:" + name + " don't exist!");
            return null;
        }
    }

    // a copy of the image with every pixel of colour fromRgb turned to toRgb, alpha kept
    static Image loadTintedImage(String name, int fromRgb, int toRgb) {
        Image img = loadImage(name);
        if (img == null) {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = new int[w * h];
        img.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            // Only the RGB bits are compared, so pixels match whatever their alpha.
            if ((argb[i] & 0xFFFFFF) == (fromRgb & 0xFFFFFF)) {
                argb[i] = (argb[i] & 0xFF000000) | (toRgb & 0xFFFFFF);
            }
        }
        // Alpha processing is on, so transparent pixels stay transparent in the copy.
        return Image.createRGBImage(argb, w, h, true);
    }

    static void releaseImage(Image img) {
    }

    static void drawImage(Image img, int x, int y) {
        if (img != null) {
            graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void drawImageAnchored(Image img, int x, int y, int anchor) {
        if (img != null) {
            graphics.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    // the image from (x,y), clipped to the w x h box and repeated where it is smaller
    static void drawImage(Image img, int x, int y, int w, int h) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        // clipRect intersects with the current clip, so tiles never spill outside either box.
        graphics.clipRect(x, y, w, h);
        for (int j = y; j < y + h; j += img.getHeight()) {
            for (int i = x; i < x + w; i += img.getWidth()) {
                graphics.drawImage(img, i, j, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the saved clip so later drawing is not confined to this box.
        graphics.setClip(cx, cy, cw, ch);
    }

    // destination first, then source
    static void drawRegion(Image img, int dx, int dy, int w, int h, int sx, int sy) {
        if (img == null) {
            return;
        }
        // A negative source offset shifts the destination right and narrows the copy: sx=-3,
        // dx=10, w=20 becomes sx=0, dx=13, w=17.
        if (sx < 0) {
            dx -= sx;
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            dy -= sy;
            h += sy;
            sy = 0;
        }
        // Trims the size so the region stays inside the image; nothing is drawn if it ends up
        // empty.
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w <= 0 || h <= 0) {
            return;
        }
        graphics.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    static void drawStrip(Image img, int x, int y, int cellW) {
        if (img != null) {
            drawRegion(img, x, y, cellW, img.getHeight(), 0, 0);
        }
    }

    // one frame of the set, chosen by the global tick (0..19)
    static void drawFrames(Image[] frames, int x, int y) {
        // Each frame spans 20/length ticks: with 4 frames, tick 13 gives 13*4/20 = 2.
        drawImage(frames[GameCanvas.frameTick % 20 * frames.length / 20], x, y);
    }

    static void drawHLine(int y, int x1, int x2) {
        graphics.drawLine(x1, y, x2, y);
    }

    static void drawVLine(int x, int y1, int y2) {
        graphics.drawLine(x, y1, x, y2);
    }

    // darkens r in the current colour at opacity level/32
    static void fadeRect(Rect r, int level) {
        int w = r.width();
        int h = r.height();
        if (level <= 0 || w <= 0 || h <= 0) {
            return;
        }
        // Levels above 32 cap at full opacity; level 16 gives 16*255/32 = 127.
        int alpha = Math.min(level, 32) * 255 / 32;
        int[] row = new int[w];
        int argb = alpha << 24 | (graphics.getColor() & 0xFFFFFF);
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // One row is drawn per line with alpha blending, reusing the same row buffer.
            graphics.drawRGB(row, 0, w, r.left, r.top + j, w, 1, true);
        }
    }

    static void drawSpot(int cx, int cy, int r, int rgb) {
        graphics.setColor(rgb);
        graphics.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
    }

    static void drawText(String s, int x, int y) {
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // lines split at "/r/n" and every perLine characters; draws lines first..first+maxLines-1
    static void drawText(String s, int x, int y, int lineH, int perLine, int first, int maxLines, int unused) {
        if (s == null) {
            return;
        }
        int line = 0;
        int start = 0;
        // Stops once the last wanted line is passed; start <= length lets a separator at the very
        // end produce one more empty line.
        while (start <= s.length() && line < first + maxLines) {
            int end = s.indexOf("/r/n", start);
            // Skips the four-character separator; at the end of the string next becomes length+1,
            // which ends the loop.
            int next = end + 4;
            if (end < 0) {
                end = s.length();
                next = end + 1;
            }
            if (end - start > perLine) {
                end = start + perLine;
                // A hard break at perLine skips no characters, so the rest continues on the next
                // line.
                next = end;
            }
            if (line >= first) {
                graphics.drawString(s.substring(start, end), x, y + (line - first) * lineH, Graphics.TOP | Graphics.LEFT);
            }
            line++;
            start = next;
        }
    }

    // splits at nl, then where the line would be wider than widthPx; returns the line count
    static int wrapText(String s, TextWrapper out, int widthPx, String nl) {
        Font font = Font.getDefaultFont();
        int count = 0;
        int start = 0;
        while (s != null && start <= s.length()) {
            int end = s.indexOf(nl, start);
            int next = end + nl.length();
            if (end < 0) {
                end = s.length();
                next = end + 1;
            }
            int cut = start;
            // Grows the line one character at a time while start..cut inclusive still fits in
            // widthPx.
            while (cut < end && font.substringWidth(s, start, cut - start + 1) <= widthPx) {
                cut++;
            }
            if (cut < end) {
                // At least one character is taken, so a character wider than widthPx still
                // advances and the loop ends.
                end = Math.max(cut, start + 1);
                next = end;
            }
            out.addLine(s.substring(start, end));
            count++;
            start = next;
        }
        return count;
    }

    static String readText(String name, int mode) {
        try {
            // Bytes are appended as chars one for one, without charset decoding; a missing
            // resource or read error returns null.
            InputStream in = Bytes.class.getResourceAsStream("/" + name);
            if (in == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // little-endian, one byte per char (RecordFile stores chars as bytes)
    static int readInt(int dflt, byte[] b, int off) {
        // Returns dflt unless four bytes exist from off; bytes 0x01, 0x02, 0, 0 give 0x0201 = 513.
        if (b == null || b.length < off + 4) {
            return dflt;
        }
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    static void writeInt(int v, char[] b, int off) {
        for (int i = 0; i < 4; i++) {
            // Low byte first, each char holding 0..255, matching the order readInt expects.
            b[off + i] = (char) (v >> (i * 8) & 0xFF);
        }
    }
}
