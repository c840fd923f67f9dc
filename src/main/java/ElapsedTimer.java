/**
 * Measures milliseconds since start, read from the wall clock or, when a parent is given, from the
 * parent's elapsed value, so a paused parent also freezes this timer. start subtracts offsetMs, so
 * the timer begins as if already that far along. pause records a mark, resume adds the paused span
 * to accumulated, and elapsed subtracts that total. Example: started at 1000, paused at 1500,
 * resumed at 2000 and read at 2300 gives 2300-1000-500=800. While paused, elapsed stays at its
 * value at the mark. Repeated pause or resume calls do nothing.
 */
class ElapsedTimer {
    private ElapsedTimer parent;
    private long startTime;
    private long markTime;
    private long accumulated;
    private boolean paused;

    public ElapsedTimer() {
        this.start(null, 0);
    }

    public ElapsedTimer(ElapsedTimer parent) {
        this.start(parent, 0);
    }

    void start(ElapsedTimer parent, int offsetMs) {
        this.parent = parent;
        if (this.parent != null) {
            this.startTime = this.parent.elapsed();
        } else {
            this.startTime = System.currentTimeMillis();
        }
        this.startTime -= offsetMs;
        this.markTime = 0;
        this.accumulated = 0;
        this.paused = false;
    }

    long elapsed() {
        long before = 0;
        if (this.paused) {
            before = this.markTime;
        } else {
            if (this.parent != null) {
                before = this.parent.elapsed();
            } else {
                before = System.currentTimeMillis();
            }
        }
        return before - this.startTime - this.accumulated;
    }

    void pause() {
        if (this.paused) {
            return;
        }
        if (this.parent != null) {
            this.markTime = this.parent.elapsed();
        } else {
            this.markTime = System.currentTimeMillis();
        }
        this.paused = true;
    }

    void resume() {
        long now;
        if (!this.paused) {
            return;
        }
        if (this.parent != null) {
            now = this.parent.elapsed();
        } else {
            now = System.currentTimeMillis();
        }
        this.accumulated += (now - this.markTime);
        this.markTime = 0;
        this.paused = false;
    }

}
