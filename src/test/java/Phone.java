import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** The game running on MicroEmulator with no display; keys and the pointer go in on the phone's event thread. */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    /**
     * Synchronized, so two callers cannot boot the emulator twice.
     */
    static synchronized GameCanvas start() {
        if (canvas == null) {
            // A 240×320 device; the tests' tap coordinates and the 240 wrap in PlayTest assume
            // this size.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "ZCMidlet"});
            long end = System.currentTimeMillis() + 20000;
            // Waits up to 20 s for the game canvas; if it never appears, canvas stays null and the
            // next call tries again.
            while (GameCanvas.instance == null && System.currentTimeMillis() < end) {
                sleep(50);
            }
            canvas = GameCanvas.instance;
        }
        return canvas;
    }

    /** Runs r on the phone's event thread; what it throws is thrown here, and the event thread goes on. */
    static void onPhone(final Runnable r) {
        final boolean[] done = new boolean[1];
        // Anything r throws, assertion errors included, is wrapped and rethrown on the caller's
        // thread; catching it keeps the event thread running.
        final RuntimeException[] thrown = new RuntimeException[1];
        ZCMidlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    thrown[0] = new RuntimeException(t);
                } finally {
                    // The flag is set under the same lock the caller waits on, so the notify
                    // cannot slip in before the wait.
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            // The 5 s wait only guards against a missed wake-up; the loop re-checks the flag and
            // has no overall limit.
            while (!done[0]) {
                try {
                    done.wait(5000);
                } catch (InterruptedException e) {
                    // On interrupt it returns at once, and whatever r threw is not rethrown.
                    return;
                }
            }
        }
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    static void key(final int code) {
        onPhone(new Runnable() {
            public void run() {
                // Press and release happen in one event, then two frames let the game loop react.
                canvas.keyPressed(code);
                canvas.keyReleased(code);
            }
        });
        frames(2);
    }

    static void tap(final int x, final int y) {
        onPhone(new Runnable() {
            public void run() {
                canvas.pointerPressed(x, y);
                canvas.pointerReleased(x, y);
            }
        });
        frames(2);
    }

    static void drag(final int x1, final int y1, final int x2, final int y2) {
        onPhone(new Runnable() {
            public void run() {
                canvas.pointerPressed(x1, y1);
                // A midpoint event makes the drag arrive in two steps rather than one jump.
                canvas.pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
                canvas.pointerDragged(x2, y2);
                canvas.pointerReleased(x2, y2);
            }
        });
        frames(2);
    }

    /** Switches to a screen as the game does, and waits until it shows. */
    static boolean open(final int id) {
        onPhone(new Runnable() {
            public void run() {
                GameController.changeScreen(id, 0, 0, 0, true);
            }
        });
        return waitScreen(id, 5000);
    }

    /** Holds back the random cookies and reward boxes of the level in play, so that no chance drop takes the input a test checks. */
    static void noRandomDrops() {
        onPhone(new Runnable() {
            public void run() {
                GameScreen2 game = (GameScreen2) GameController.screen;
                game.cookieLayer.clearCookies();
                // Half of Long.MAX_VALUE puts the next spawn far off and leaves room to add times
                // to it without overflow.
                game.cookieLayer.nextSpawnTime = Long.MAX_VALUE / 2;
                game.lastSpawnTime = Long.MAX_VALUE / 2;
            }
        });
    }

    /** Waits about n frames of the game loop. */
    static void frames(int n) {
        // Assumes about 80 ms per frame: n = 2 waits 160 ms.
        sleep(n * 80L);
    }

    static boolean waitScreen(int id, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // A pending nextScreen counts as not shown yet, so the wait ends only after the switch
            // is done.
            if (GameController.getCurrentScreen() == id && GameController.nextScreen == null) {
                return true;
            }
            sleep(40);
        }
        return false;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
