/**
 * Provides a screen base whose input and lifecycle hooks do nothing, plus a small state machine
 * kept in static fields shared by every instance. update dispatches on state: 0 runs the enter
 * countdown, 1 moves to 2, 2 idles, 3 runs the slide animation and 4 finishes. setEnterMode picks
 * state 0 or 1, and startTransition picks 3 or 4 and records the start time. tickCountdown and
 * updateAnimation then move the state on to 1 and 4. tapSoftKey turns bottom-bar taps into calls
 * to handleKeyPress.
 */
class BaseScreen {
	static int screenId;
	static int state;
	static int enterMode;
	static int mode;
	static Rect animator = new Rect();
	static int enterCountdown;
	static long lastTickTime;

	void releaseResources() {
	}

	int handleKeyRelease(Tally2 event) {
		return 0;
	}

	int handleKeyPress(Tally2 event) {
		return 0;
	}

	int handlePointerDown(IntTriple touch) {
		return 0;
	}

	int handlePointerUp(IntTriple touch) {
		return 0;
	}

	int handlePointerMove(IntTriple touch) {
		return 0;
	}

	// a tap on the bottom bar's left or right third acts as the soft key under it
	int tapSoftKey(IntTriple touch) {
		// Rows from y 296 down form the bottom bar, and x / 80 gives the column. A tap at x 30
		// sends -6 and a tap at x 200 sends -7, while x 80–159 (column 1) is ignored.
		if (touch.b >= 296 && touch.a / 80 != 1) {
			Tally2 key = new Tally2();
			key.value = touch.a / 80 == 0 ? -6 : -7;
			handleKeyPress(key);
		}
		return 0;
	}

	void onEnter() {
	}

	void onExit() {
	}

	void init() {
	}

	int getResult() {
		return 0;
	}

	int getState() {
		return state;
	}

	void setScreenId(int id) {
		screenId = id;
	}

	int getScreenId() {
		return screenId;
	}

	static void setMuted(boolean muted) {
	}

	static void playSound(int id, boolean loop) {
	}

	static void playEffect(int id, int param) {
	}

	/**
	 * Every constructor call resets the shared statics: the countdown goes back to 32 and the
	 * animator is moved back to the origin.
	 */
	BaseScreen() {
		enterCountdown = 32;
		lastTickTime = 0L;
		animator.offset(-animator.left, -animator.top);
	}

	int setStateReady() {
		state = 2;
		return 0;
	}

	int setEnterMode(int newEnterMode) {
		enterMode = newEnterMode;
		if (enterMode != 0) {
			state = 0;
		} else {
			state = 1;
		}

		return 0;
	}

	int startTransition(int newMode) {
		mode = newMode;
		if (mode != 0) {
			state = 3;
		} else {
			state = 4;
		}

		lastTickTime = System.currentTimeMillis();
		return 0;
	}

	int tickCountdown() {
		switch (enterMode) {
			case 1:
				state = 1;
				break;
			case 2:
				// The countdown drops by 4 per update, so from 32 state 1 is reached after 8
				// updates.
				enterCountdown -= 4;
				if (enterCountdown <= 0) {
					enterCountdown = 0;
					state = 1;
				}
				break;
			default:
				break;
		}

		return 0;
	}

	int resetState() {
		state = 2;
		return 0;
	}

	int idle() {
		return 0;
	}

	int updateAnimation() {
		long now = System.currentTimeMillis();
		switch (mode) {
			case 1:
				// slides left by 3 pixels per elapsed 10 ms
				if (now - lastTickTime >= 10L) {
					animator.offset(-3 * ((int) (now - lastTickTime) / 10), 0);
					// Snapping back to a 10 ms boundary carries the leftover time forward. From
					// 1000 to 1025 the animator moves 6 px and the stored time becomes 1020, so
					// those 5 ms count on the next tick.
					lastTickTime = now - now % 10L;
				}

				if (animator.right <= 0) {
					state = 4;
				}
				break;
			default:
				break;
		}

		return 0;
	}

	int onFinished() {
		return 0;
	}

	int update(int x, int y) {
		switch (state) {
			case 0:
				this.tickCountdown();
				break;
			case 1:
				this.resetState();
				break;
			case 2:
				this.idle();
				break;
			case 3:
				this.updateAnimation();
				break;
			case 4:
				this.onFinished();
				break;
			default:
				break;
		}

		return 0;
	}

	int render(int x, int y) {
		return 0;
	}
}
