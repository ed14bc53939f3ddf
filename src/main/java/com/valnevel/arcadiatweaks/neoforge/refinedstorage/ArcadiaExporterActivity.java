package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

/**
 * Tracks whether an exporter inserted anything during one storage-mode update.
 *
 * <p>Exporters can run several tasks in a cycle. Nested cycles must not corrupt each other's
 * result, so each cycle stores and restores the outer cycle's activity value.</p>
 */
public final class ArcadiaExporterActivity {
    /**
     * One flag shared by all exporters. Each begin must be matched by an end given begin's return
     * value, with nested cycles closed in reverse order.
     */
    private static boolean active;

    private ArcadiaExporterActivity() {}

    public static boolean begin() {
        final boolean outer = active;
        active = false;
        return outer;
    }

    public static void markActive() {
        active = true;
    }

    /**
     * Returns this cycle's activity and puts back the outer cycle's flag.
     */
    public static boolean end(final boolean outer) {
        final boolean cycleActive = active;
        active = outer;
        return cycleActive;
    }
}
