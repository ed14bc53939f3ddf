/*
 * Checks ArcadiaMixinTargetInspector's bytecode queries against a nested Sample class whose
 * methods make known StringBuilder calls, so each expected count or order can be read off the
 * source. The first test covers class, field and method lookups, call counts, call order, the
 * allowed-call set and the instruction-prefix match. The second covers the method fingerprint and
 * the null or empty answers for a missing method or class.
 */
package com.valnevel.arcadiatweaks.neoforge;

import com.valnevel.arcadiatweaks.neoforge.mixin.ArcadiaMixinTargetInspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ArcadiaMixinTargetInspectorTest {
    static final String SAMPLE = Sample.class.getName();
    static final String OWNER = "java.lang.StringBuilder";
    /**
     * Call keys in slashed owner.name(desc) form, the shape callsStrictlyBefore and onlyCalls
     * take, unlike the dotted OWNER the other queries use.
     */
    static final String APPEND = "java/lang/StringBuilder.append(Ljava/lang/String;)Ljava/lang/StringBuilder;";
    static final String LENGTH = "java/lang/StringBuilder.length()I";

    /** The class under inspection; never run. */
    static final class Sample {
        int count;

        /**
         * Two appends and then a length, so append strictly precedes length here.
         */
        static int twice(StringBuilder b) {
            b.append("a");
            b.append("b");
            return b.length();
        }

        static int once(StringBuilder b) {
            b.append("c");
            return b.length();
        }

        /**
         * length comes before the append, so the append-before-length check fails on this method.
         */
        static int reversed(StringBuilder b) {
            int n = b.length();
            b.append("d");
            return n;
        }
    }

    @Test
    void answersAboutClassesMembersAndCalls() {
        assertTrue(ArcadiaMixinTargetInspector.hasClass(SAMPLE));
        assertFalse(ArcadiaMixinTargetInspector.hasClass(SAMPLE + "Missing"));
        assertTrue(ArcadiaMixinTargetInspector.hasField(SAMPLE, "count", "I"));
        // The field descriptor must match as well: count is an int (I), so asking for a long (J)
        // fails.
        assertFalse(ArcadiaMixinTargetInspector.hasField(SAMPLE, "count", "J"));
        assertTrue(ArcadiaMixinTargetInspector.hasMethod(SAMPLE, "twice", "(Ljava/lang/StringBuilder;)I"));

        String desc = "(Ljava/lang/StringBuilder;)I";
        String appendDesc = "(Ljava/lang/String;)Ljava/lang/StringBuilder;";
        // twice holds exactly two append calls with this descriptor.
        assertEquals(2, ArcadiaMixinTargetInspector.countMethodCalls(SAMPLE, "twice", desc, OWNER, "append", appendDesc));
        assertTrue(ArcadiaMixinTargetInspector.hasMethodCall(SAMPLE, "once", desc, OWNER, "length", "()I"));
        assertFalse(ArcadiaMixinTargetInspector.hasMethodCall(SAMPLE, "once", desc, OWNER, "reverse", "()Ljava/lang/StringBuilder;"));
        assertFalse(ArcadiaMixinTargetInspector.anyMethodCalls(SAMPLE, OWNER, "reverse", "()Ljava/lang/StringBuilder;"));
        // All three Sample methods share this descriptor and call length, so the list has three
        // entries.
        assertEquals(3, ArcadiaMixinTargetInspector.methodsCalling(SAMPLE, desc, OWNER, "length", "()I").size());

        assertTrue(ArcadiaMixinTargetInspector.callsStrictlyBefore(SAMPLE, "twice", desc, APPEND, LENGTH));
        assertFalse(ArcadiaMixinTargetInspector.callsStrictlyBefore(SAMPLE, "reversed", desc, APPEND, LENGTH));
        // twice calls only append and length, so the set with both passes, while the set with
        // append alone fails.
        assertTrue(ArcadiaMixinTargetInspector.onlyCalls(SAMPLE, "twice", desc, Set.of(APPEND, LENGTH)));
        assertFalse(ArcadiaMixinTargetInspector.onlyCalls(SAMPLE, "twice", desc, Set.of(APPEND)));

        var once = ArcadiaMixinTargetInspector.methodsCalling(SAMPLE, desc, OWNER, "append", appendDesc).stream()
                .filter(m -> m.name.equals("once")).findFirst().orElseThrow();
        // once is static, so slot 0 holds its StringBuilder argument. The method loads it, pushes
        // the constant "c" and calls append, so a prefix starting with ALOAD 1 does not match.
        assertTrue(ArcadiaMixinTargetInspector.methodStartsWith(once, "ALOAD 0", "LDC String c", "INVOKEVIRTUAL " + APPEND));
        assertFalse(ArcadiaMixinTargetInspector.methodStartsWith(once, "ALOAD 1"));
    }

    @Test
    void fingerprintFollowsTheCode() {
        String desc = "(Ljava/lang/StringBuilder;)I";
        String twice = ArcadiaMixinTargetInspector.methodFingerprint(SAMPLE, "twice", desc);
        assertEquals(64, twice.length());
        // A second call on the same code gives the same fingerprint, and a method with different
        // code gives a different one.
        assertEquals(twice, ArcadiaMixinTargetInspector.methodFingerprint(SAMPLE, "twice", desc));
        assertNotEquals(twice, ArcadiaMixinTargetInspector.methodFingerprint(SAMPLE, "once", desc));
        // A descriptor that names no method gives null, as does a missing class, while
        // methodsCalling on a missing class gives an empty list.
        assertNull(ArcadiaMixinTargetInspector.methodFingerprint(SAMPLE, "twice", "()I"));
        assertNull(ArcadiaMixinTargetInspector.methodFingerprint(SAMPLE + "Missing", "twice", desc));
        assertEquals(List.of(), ArcadiaMixinTargetInspector.methodsCalling(SAMPLE + "Missing", desc, OWNER, "length", "()I"));
    }
}
