/*
 * Reads target classes with ASM from their class-file resources and answers structural questions
 * about them. The questions cover whether a class, method or field exists, how often and in what
 * order a method calls another, whether its opening instructions or its whole set of calls match
 * an expectation, and a hash of its body. Every query goes through node, which caches each parse,
 * absent classes included, in a concurrent map. Instructions come from
 * AccessoriesContainsSurgery.code. Calls are compared as the text built by call. countMethodCalls,
 * anyMethodCalls and methodsCalling convert a dotted owner themselves, while onlyCalls and
 * callsStrictlyBefore compare the strings they are given as they are.
 */
package com.valnevel.arcadiatweaks.neoforge.mixin;

import com.valnevel.arcadiatweaks.neoforge.accessories.AccessoriesContainsSurgery;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.util.Printer;

/**
 * Answers the Mixin plugins' questions about a target class from its bytes, read as a resource
 * so the class itself is never loaded (loading it from a plugin would bypass the Mixins being
 * prepared). Class names are dotted; descriptors are JVM descriptors; a call is written
 * owner/Name.name(desc) and an instruction as "OPCODE operand".
 */
public final class ArcadiaMixinTargetInspector {

    /** Parsed classes by dotted name; an empty Optional records a class that is not there. */
    private static final Map<String, Optional<ClassNode>> CLASSES = new ConcurrentHashMap<>();

    private ArcadiaMixinTargetInspector() {}

    /**
     * A class counts as present only when its resource was found and parsed; an unreadable
     * resource counts as absent.
     */
    public static boolean hasClass(String className) {
        return node(className) != null;
    }

    /**
     * Name and descriptor must both match exactly, so an overload with another descriptor does not
     * count.
     */
    public static boolean hasMethod(String className, String name, String descriptor) {
        return method(className, name, descriptor) != null;
    }

    public static boolean hasField(String className, String name, String descriptor) {
        // Fields are matched by name and descriptor, e.g. an int field has descriptor "I".
        ClassNode node = node(className);
        if (node == null) {
            return false;
        }
        for (FieldNode field : node.fields) {
            if (field.name.equals(name) && field.desc.equals(descriptor)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the method calls owner.name(descriptor) at least once. */
    public static boolean hasMethodCall(String className, String method, String methodDescriptor,
            String owner, String name, String descriptor) {
        // The count walks the whole method even though one call is enough for true.
        return countMethodCalls(className, method, methodDescriptor, owner, name, descriptor) > 0;
    }

    /** How many times the method calls owner.name(descriptor); 0 when the method is absent. */
    public static int countMethodCalls(String className, String method, String methodDescriptor,
            String owner, String name, String descriptor) {
        MethodNode node = method(className, method, methodDescriptor);
        // The owner is converted to ASM's slash form, e.g. net.minecraft.world.item.ItemStack
        // becomes net/minecraft/world/item/ItemStack.
        return node == null ? 0 : count(node, call(owner.replace('.', '/'), name, descriptor));
    }

    /** Whether any method of the class calls owner.name(descriptor). */
    public static boolean anyMethodCalls(String className, String owner, String name, String descriptor) {
        ClassNode node = node(className);
        if (node == null) {
            return false;
        }
        // Built once, before the loop; the loop stops at the first method that makes the call.
        String wanted = call(owner.replace('.', '/'), name, descriptor);
        for (MethodNode method : node.methods) {
            if (count(method, wanted) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The methods with the given descriptor that call owner.name(descriptor). */
    public static List<MethodNode> methodsCalling(String className, String methodDescriptor,
            String owner, String name, String descriptor) {
        // Returned even when the class is absent, so callers get an empty list rather than null.
        List<MethodNode> found = new ArrayList<>();
        ClassNode node = node(className);
        if (node == null) {
            return found;
        }
        String wanted = call(owner.replace('.', '/'), name, descriptor);
        for (MethodNode method : node.methods) {
            // Only the descriptor is compared, so several methods of different names, such as
            // lambda bodies, can all be returned.
            if (method.desc.equals(methodDescriptor) && count(method, wanted) > 0) {
                found.add(method);
            }
        }
        return found;
    }

    /**
     * Whether the method's first real instructions read as given, e.g. "ALOAD 1",
     * "INVOKEVIRTUAL owner/Name.name(desc)", "IFEQ" (a jump is written without its target).
     */
    public static boolean methodStartsWith(MethodNode method, String... instructions) {
        // A method with fewer instructions than expected cannot match.
        List<AbstractInsnNode> code = AccessoriesContainsSurgery.code(method);
        if (code.size() < instructions.length) {
            return false;
        }
        for (int i = 0; i < instructions.length; i++) {
            AbstractInsnNode insn = code.get(i);
            // Jumps are compared by opcode alone, because their target index depends on the rest
            // of the method; other instructions use describe, e.g. "GETFIELD owner.name desc".
            String text = insn instanceof JumpInsnNode ? opcode(insn) : describe(insn, code);
            if (!text.equals(instructions[i])) {
                return false;
            }
        }
        return true;
    }

    /** Whether every call in the method is one of the allowed ones; false when the method is absent. */
    public static boolean onlyCalls(String className, String method, String methodDescriptor, Set<String> allowed) {
        // An absent method answers false rather than true, even though it makes no calls.
        MethodNode node = method(className, method, methodDescriptor);
        if (node == null) {
            return false;
        }
        for (AbstractInsnNode insn : AccessoriesContainsSurgery.code(node)) {
            // Each call must appear in allowed exactly as call builds it, with the owner in slash
            // form.
            if (insn instanceof MethodInsnNode call && !allowed.contains(call(call.owner, call.name, call.desc))) {
                return false;
            }
            // A lambda or string concatenation is a call the list cannot name.
            if (insn instanceof InvokeDynamicInsnNode) {
                return false;
            }
        }
        return true;
    }

    /** Whether both calls occur and every call to first comes before every call to second. */
    public static boolean callsStrictlyBefore(String className, String method, String methodDescriptor,
            String first, String second) {
        MethodNode node = method(className, method, methodDescriptor);
        if (node == null) {
            return false;
        }
        // -1 means not seen yet. Example: first at index 7 and second at indices 5 and 9 give
        // lastFirst 7 and firstSecond 5, so the answer is false.
        int lastFirst = -1;
        int firstSecond = -1;
        List<AbstractInsnNode> code = AccessoriesContainsSurgery.code(node);
        for (int i = 0; i < code.size(); i++) {
            if (code.get(i) instanceof MethodInsnNode call) {
                String text = call(call.owner, call.name, call.desc);
                if (text.equals(first)) {
                    lastFirst = i;
                } else if (text.equals(second) && firstSecond < 0) {
                    firstSecond = i;
                }
            }
        }
        return lastFirst >= 0 && firstSecond >= 0 && lastFirst < firstSecond;
    }

    /**
     * SHA-256 (lower-case hex) over the method's instructions and exception handlers, jumps
     * written as instruction indices so labels, line numbers and frames do not count. Null when
     * the class or the method is absent.
     */
    public static String methodFingerprint(String className, String name, String descriptor) {
        MethodNode node = method(className, name, descriptor);
        if (node == null) {
            return null;
        }
        List<AbstractInsnNode> code = AccessoriesContainsSurgery.code(node);
        StringBuilder text = new StringBuilder();
        // Jump and switch targets are written as indices into code, so the text does not depend on
        // label objects.
        for (AbstractInsnNode insn : code) {
            text.append(describe(insn, code)).append('\n');
        }
        // Handlers are hashed in their declared order, so reordering them changes the fingerprint.
        for (TryCatchBlockNode block : node.tryCatchBlocks) {
            text.append("TRY ").append(target(block.start, code)).append(' ').append(target(block.end, code))
                    .append(' ').append(target(block.handler, code)).append(' ').append(block.type).append('\n');
        }
        try {
            // SHA-256 is an algorithm every Java platform must provide, so the catch is not
            // expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ClassNode node(String className) {
        // computeIfAbsent runs read at most once per name, so later queries reuse the parsed node
        // or the cached absence.
        return CLASSES.computeIfAbsent(className, ArcadiaMixinTargetInspector::read).orElse(null);
    }

    private static Optional<ClassNode> read(String className) {
        // This class's own loader must be able to see the target as a resource for it to count as
        // present.
        ClassLoader loader = ArcadiaMixinTargetInspector.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) {
                return Optional.empty();
            }
            ClassNode node = new ClassNode();
            // Flags 0 keep line numbers and frames; describe and target step past them when
            // numbering instructions.
            new ClassReader(in.readAllBytes()).accept(node, 0);
            return Optional.of(node);
        } catch (IOException | RuntimeException unreadable) {
            return Optional.empty();
        }
    }

    /**
     * A class file cannot hold two methods with the same name and descriptor, so the first match
     * is the only one.
     */
    private static MethodNode method(String className, String name, String descriptor) {
        ClassNode node = node(className);
        if (node == null) {
            return null;
        }
        for (MethodNode method : node.methods) {
            if (method.name.equals(name) && method.desc.equals(descriptor)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Only MethodInsnNode calls count; invokedynamic sites such as lambdas never match.
     */
    private static int count(MethodNode method, String wanted) {
        int count = 0;
        for (AbstractInsnNode insn : AccessoriesContainsSurgery.code(method)) {
            if (insn instanceof MethodInsnNode call && call(call.owner, call.name, call.desc).equals(wanted)) {
                count++;
            }
        }
        return count;
    }

    private static String call(String owner, String name, String descriptor) {
        return owner + '.' + name + descriptor;
    }

    private static String opcode(AbstractInsnNode insn) {
        // ASM's table of opcode names, indexed by opcode, e.g. 25 gives ALOAD.
        return Printer.OPCODES[insn.getOpcode()];
    }

    /**
     * Writes one instruction with its operands, turning labels into indices into code so that the
     * same body gives the same text. An LDC names the constant's type, so LDC Long 5 and LDC
     * String 5 differ.
     */
    private static String describe(AbstractInsnNode insn, List<AbstractInsnNode> code) {
        String op = opcode(insn);
        if (insn instanceof VarInsnNode v) return op + ' ' + v.var;
        if (insn instanceof IntInsnNode i) return op + ' ' + i.operand;
        if (insn instanceof LdcInsnNode l) return op + ' ' + l.cst.getClass().getSimpleName() + ' ' + l.cst;
        if (insn instanceof TypeInsnNode t) return op + ' ' + t.desc;
        if (insn instanceof FieldInsnNode f) return op + ' ' + f.owner + '.' + f.name + ' ' + f.desc;
        if (insn instanceof MethodInsnNode m) return op + ' ' + call(m.owner, m.name, m.desc);
        if (insn instanceof InvokeDynamicInsnNode d) {
            return op + ' ' + d.name + d.desc + ' ' + d.bsm + ' ' + List.of(d.bsmArgs);
        }
        if (insn instanceof JumpInsnNode j) return op + ' ' + target(j.label, code);
        if (insn instanceof IincInsnNode i) return op + ' ' + i.var + ' ' + i.incr;
        if (insn instanceof MultiANewArrayInsnNode m) return op + ' ' + m.desc + ' ' + m.dims;
        if (insn instanceof TableSwitchInsnNode t) {
            return op + ' ' + t.min + ' ' + t.max + ' ' + target(t.dflt, code) + ' ' + targets(t.labels, code);
        }
        if (insn instanceof LookupSwitchInsnNode l) {
            // keys is a list and prints as [k1, k2].
            return op + ' ' + l.keys + ' ' + target(l.dflt, code) + ' ' + targets(l.labels, code);
        }
        return op;
    }

    private static List<Integer> targets(List<LabelNode> labels, List<AbstractInsnNode> code) {
        List<Integer> indices = new ArrayList<>();
        for (LabelNode label : labels) {
            indices.add(target(label, code));
        }
        return indices;
    }

    /** Index of the first real instruction at or after the label, code.size() at the end. */
    private static int target(LabelNode label, List<AbstractInsnNode> code) {
        // Starts at the label itself and walks forward past labels, line numbers and frames; e.g.
        // a label followed by a line number and then ILOAD 2 maps to the index of ILOAD 2.
        AbstractInsnNode insn = label;
        while (insn != null && (insn instanceof LabelNode || insn instanceof LineNumberNode
                || insn instanceof FrameNode)) {
            insn = insn.getNext();
        }
        // Reaching null means the label has no instruction after it, as with a try block's end
        // label at the end of the method, so the index is code.size().
        return insn == null ? code.size() : code.indexOf(insn);
    }
}
