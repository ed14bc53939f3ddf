/*
 * Uses reflection to check whether marker members exist on Refined Storage classes. Each check
 * loads a class by name without initializing it, then scans its declared fields or methods for a
 * marker: a static RootStorage field, a field of type ArcadiaIdleBackoff, or a method whose name
 * contains given text. Any failure to load or link the class makes that check return false.
 */
package com.valnevel.arcadiatweaks.neoforge.refinedstorage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Verifies each installed Refined Storage source patch was applied to the binary actually loaded.
 *
 * <p>The checks inspect declared fields and methods only, never bytecode or method bodies. A class
 * that cannot be loaded counts as a missing patch.</p>
 */
public final class ArcadiaRefinedStoragePatchAudit {
    private static final String API = "com.refinedmods.refinedstorage.api.";

    private ArcadiaRefinedStoragePatchAudit() {}

    /** CraftingState must declare a static RootStorage field. */
    public static boolean liveViewApplied() {
        // Only members declared on the class itself are scanned; inherited fields do not count.
        final Class<?> c = load(API + "autocrafting.calculation.CraftingState");
        if (c == null) {
            return false;
        }
        for (final Field f : c.getDeclaredFields()) {
            // The type is matched by name, not by class identity.
            if (Modifier.isStatic(f.getModifiers())
                && f.getType().getName().equals(API + "storage.root.RootStorage")) {
                return true;
            }
        }
        return false;
    }

    public static boolean importerBackoffApplied() {
        return hasBackoffField(API + "network.impl.node.importer.ImporterNetworkNode");
    }

    public static boolean exporterBackoffApplied() {
        // Both markers must be present: the backoff field on the node and the method on its nested
        // task class. If either is missing, the check returns false.
        return hasBackoffField(API + "network.impl.node.exporter.ExporterNetworkNode")
            && hasMethodNamed(
                API + "network.impl.node.exporter.ExporterNetworkNode$ExporterTask",
                "arcadia$reportActivity");
    }

    public static boolean sinkBackoffApplied() {
        return hasBackoffField(API + "autocrafting.task.ExternalTaskPattern");
    }

    private static boolean hasBackoffField(final String className) {
        final Class<?> c = load(className);
        if (c == null) {
            return false;
        }
        for (final Field f : c.getDeclaredFields()) {
            // Matched by class identity, so the field must be typed with the ArcadiaIdleBackoff
            // loaded alongside this class.
            if (f.getType() == ArcadiaIdleBackoff.class) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasMethodNamed(final String className, final String part) {
        final Class<?> c = load(className);
        if (c == null) {
            return false;
        }
        for (final Method m : c.getDeclaredMethods()) {
            // Substring match: any declared method whose name contains part satisfies the check.
            if (m.getName().contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> load(final String className) {
        try {
            // With initialize set to false, static initializers do not run. LinkageError is caught
            // too, so a class that fails to link reads as a missing patch instead of propagating.
            return Class.forName(className, false, ArcadiaRefinedStoragePatchAudit.class.getClassLoader());
        } catch (final ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
