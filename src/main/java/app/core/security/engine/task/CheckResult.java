/*
 * Holds three outcomes of one check. isDetected is true when any of them is false, so (true,
 * false, true) counts as detected and only all three true does not.
 */
package app.core.security.engine.task;

// The three outcomes of one check; each one is true when that part found nothing
public final class CheckResult {
    private final boolean first;
    private final boolean second;
    private final boolean third;

    public CheckResult(boolean first, boolean second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public boolean isDetected() {
        return !(first && second && third);
    }
}
