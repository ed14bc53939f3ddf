package com.valnevel.arcadiatweaks.neoforge.support;

/**
 * Runs a periodic check once every interval ticks: the caller stores the cooldown it is handed
 * back, which counts down on the skipped ticks.
 */
public final class ArcadiaIntervalGate {
    private ArcadiaIntervalGate() {}

    public static Decision next(final int cooldown, final int interval) {
        if (cooldown <= 0) {
            return new Decision(true, Math.max(1, interval) - 1);
        }
        // Capped by the interval, so a shorter interval set since takes effect at once.
        return new Decision(false, Math.min(cooldown, interval) - 1);
    }

    public record Decision(boolean shouldRun, int nextCooldown) {}
}
