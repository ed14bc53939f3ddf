/*
 * Patches the merged Accessories contains-check handler inside an Inventory ClassNode with ASM, so
 * that a static hook runs first and can end the handler early. apply finds exactly one handler by
 * name pattern and descriptor. It then uses handlerShape to check the handler's real instructions
 * and extract the lambda implementation Handle, and isDeadPredicate to check that lambda's body.
 * code and jumpTarget give every matcher the same view of a method, with labels, line numbers and
 * frames removed, so indexes count only real instructions. Every outcome is reported as a Result,
 * and only APPLIED modifies the ClassNode.
 */
package com.valnevel.arcadiatweaks.neoforge.accessories;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class AccessoriesContainsSurgery {

    /**
     * Outcome of apply. ALREADY_APPLIED means a hook call already sits at real-instruction index
     * 3. Each other non-APPLIED value names the first check that failed, in the order apply runs
     * them.
     */
    public enum Result { APPLIED, ALREADY_APPLIED, HANDLER_NOT_FOUND, HANDLER_AMBIGUOUS,
                         HANDLER_SHAPE_CHANGED, PREDICATE_NOT_FOUND, PREDICATE_CHANGED }

    /**
     * Anchored at both ends: the literal prefix handler$, one or more lowercase letters or digits,
     * then $accessories$extendContainsCheck. For example,
     * handler$abc123$accessories$extendContainsCheck matches, but a middle segment with an
     * uppercase letter or an underscore does not.
     */
    public static final Pattern HANDLER_NAME = Pattern.compile(
            "^handler\\$[0-9a-z]+\\$accessories\\$extendContainsCheck$");
    /**
     * The handler takes ItemStack and CallbackInfoReturnable and returns void. As an instance
     * method, slot 0 holds the Inventory, slot 1 the stack and slot 2 the callback, which the
     * inserted loads rely on.
     */
    public static final String HANDLER_DESC = "(Lnet/minecraft/world/item/ItemStack;Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;)V";

    /**
     * Internal slash-separated names and descriptors, compared directly against instruction
     * operands, so they must keep the JVM form rather than dotted class names.
     */
    static final String INVENTORY = "net/minecraft/world/entity/player/Inventory";
    static final String PLAYER_DESC = "Lnet/minecraft/world/entity/player/Player;";
    static final String ITEM_STACK = "net/minecraft/world/item/ItemStack";
    static final String CAPABILITY = "io/wispforest/accessories/api/AccessoriesCapability";
    static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    /**
     * Shared by the lambda implementation and ItemStack.isSameItemSameComponents, since both take
     * two stacks and return boolean.
     */
    static final String PREDICATE_LAMBDA_DESC = "(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)Z";

    public static final String HOOK_OWNER = "com/valnevel/arcadiatweaks/neoforge/accessories/ArcadiaAccessoriesContains";
    public static final String HOOK_NAME = "handle";
    /**
     * Takes the handler's this and both of its arguments and returns boolean. It must match the
     * hook's real signature, or the injected call fails to link when it runs.
     */
    public static final String HOOK_DESC =
            "(Lnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/item/ItemStack;"
            + "Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable;)Z";

    private AccessoriesContainsSurgery() {}

    /**
     * Runs the checks in a fixed order and changes target only after all of them pass.
     * ALREADY_APPLIED is tested before the shape because a patched handler has 25 real
     * instructions (6 inserted plus the original 19). That would otherwise fail the 19-instruction
     * check and be reported as HANDLER_SHAPE_CHANGED.
     */
    public static Result apply(ClassNode target) {
        List<MethodNode> handlers = new ArrayList<>();
        for (MethodNode method : target.methods) {
            // Both the name pattern and the exact descriptor must match, so a same-named method
            // with another descriptor is ignored.
            if (HANDLER_NAME.matcher(method.name).matches() && HANDLER_DESC.equals(method.desc)) {
                handlers.add(method);
            }
        }
        if (handlers.isEmpty()) return Result.HANDLER_NOT_FOUND;
        // With two or more candidates nothing is patched, rather than one being picked.
        if (handlers.size() > 1) return Result.HANDLER_AMBIGUOUS;

        MethodNode handler = handlers.get(0);
        List<AbstractInsnNode> code = code(handler);
        // In a patched handler the hook's INVOKESTATIC is the fourth real instruction, after the
        // three ALOADs, so index 3 is checked. For a body of three or fewer real instructions,
        // index 0 is checked instead to stay in bounds.
        if (!code.isEmpty() && isHookCall(code.get(3 < code.size() ? 3 : 0))) return Result.ALREADY_APPLIED;

        // null means some instruction, jump target, try-catch entry or bootstrap detail differs
        // from the expected handler.
        Handle lambda = handlerShape(handler, code);
        if (lambda == null) return Result.HANDLER_SHAPE_CHANGED;

        // The lambda handle's name and descriptor locate the implementing method in the same
        // class. It must exist and be static, in line with the H_INVOKESTATIC tag that
        // handlerShape required.
        MethodNode predicate = findMethod(target, lambda.getName(), lambda.getDesc());
        if (predicate == null || (predicate.access & Opcodes.ACC_STATIC) == 0) return Result.PREDICATE_NOT_FOUND;
        // The hook is only inserted while the lambda body is exactly the expected
        // empty-and-same-item test; any other body yields PREDICATE_CHANGED.
        if (!isDeadPredicate(predicate)) return Result.PREDICATE_CHANGED;

        // Al inicio del handler: si handle(...) devuelve true, se retorna sin ejecutar el cuerpo original.
        LabelNode original = new LabelNode();
        InsnList hook = new InsnList();
        // Pushes this, the stack and the callback in the order HOOK_DESC declares them.
        hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
        hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
        hook.add(new VarInsnNode(Opcodes.ALOAD, 2));
        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, HOOK_NAME, HOOK_DESC, false));
        // IFEQ consumes the returned boolean. False (0) jumps to the original body; true falls
        // through to a plain RETURN, which is valid because the handler returns void.
        hook.add(new JumpInsnNode(Opcodes.IFEQ, original));
        hook.add(new InsnNode(Opcodes.RETURN));
        hook.add(original);
        // The jump target needs a stack map frame. Locals are exactly Inventory, ItemStack and
        // CallbackInfoReturnable and the stack is empty, which is the state at method entry, so
        // the original code starts from the frame it always had.
        hook.add(new FrameNode(Opcodes.F_FULL, 3,
                new Object[] { INVENTORY, ITEM_STACK, CIR }, 0, new Object[0]));
        // insert without an anchor places the list before the first existing node, so the hook
        // runs ahead of every original label and instruction.
        handler.instructions.insert(hook);
        // The three ALOADs hold three stack slots at once. maxLocals needs no change because only
        // slots 0 to 2, the receiver and parameters, are used.
        handler.maxStack = Math.max(handler.maxStack, 3);
        return Result.APPLIED;
    }

    /**
     * Any INVOKESTATIC to the hook owner and name counts, regardless of descriptor.
     */
    private static boolean isHookCall(AbstractInsnNode insn) {
        return insn instanceof MethodInsnNode call && (call.getOpcode() == Opcodes.INVOKESTATIC
                && call.owner.equals(HOOK_OWNER) && call.name.equals(HOOK_NAME));
    }

    /**
     * Matches the handler's 19 real instructions one by one. It reads this.player, calls
     * AccessoriesCapability.get, stores the result in slot 3 and returns if it is null. Otherwise
     * it passes a lambda capturing the stack (slot 1) to isEquipped, stores the result in slot 4,
     * and if true calls cir.setReturnValue(Boolean.valueOf(true)) before returning. Returns the
     * lambda's implementation Handle, or null at the first difference.
     */
    static Handle handlerShape(MethodNode handler, List<AbstractInsnNode> code) {
        if (code.size() != 19) return null;
        if (!(isVar(code.get(0), Opcodes.ALOAD, 0)
                && isField(code.get(1), Opcodes.GETFIELD, INVENTORY, "player", PLAYER_DESC)
                && isCall(code.get(2), Opcodes.INVOKESTATIC, CAPABILITY, "get",
                        "(Lnet/minecraft/world/entity/LivingEntity;)Lio/wispforest/accessories/api/AccessoriesCapability;")
                && isVar(code.get(3), Opcodes.ASTORE, 3)
                && isVar(code.get(4), Opcodes.ALOAD, 3)
                && isJump(code.get(5), Opcodes.IFNONNULL)
                && code.get(6).getOpcode() == Opcodes.RETURN
                && isVar(code.get(7), Opcodes.ALOAD, 3)
                && isVar(code.get(8), Opcodes.ALOAD, 1)
                && code.get(9) instanceof InvokeDynamicInsnNode indy
                && isCall(code.get(10), Opcodes.INVOKEINTERFACE, CAPABILITY, "isEquipped",
                        "(Ljava/util/function/Predicate;)Z")
                && isVar(code.get(11), Opcodes.ISTORE, 4)
                && isVar(code.get(12), Opcodes.ILOAD, 4)
                && isJump(code.get(13), Opcodes.IFEQ)
                && isVar(code.get(14), Opcodes.ALOAD, 2)
                && code.get(15).getOpcode() == Opcodes.ICONST_1
                && isCall(code.get(16), Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;")
                && isCall(code.get(17), Opcodes.INVOKEVIRTUAL, CIR, "setReturnValue", "(Ljava/lang/Object;)V")
                && code.get(18).getOpcode() == Opcodes.RETURN)) {
            return null;
        }
        // Checks where each branch lands, not just that it exists. The null test must skip only
        // the RETURN at 6 to reach 7, and the IFEQ must skip the setReturnValue block to reach the
        // final RETURN at 18. jumpTarget is reached only after the opcodes above were confirmed,
        // so its cast holds.
        if (jumpTarget(code, code.get(5)) != 7 || jumpTarget(code, code.get(13)) != 18) return null;
        // Exception handlers would add paths that the linear match does not cover, so any
        // try-catch entry is refused.
        if (!handler.tryCatchBlocks.isEmpty()) return null;

        // For LambdaMetafactory.metafactory the three static arguments are the erased method type,
        // the implementation handle and the instantiated type, so index 1 is the method holding
        // the lambda body.
        if (!("test".equals(indy.name)
                && "(Lnet/minecraft/world/item/ItemStack;)Ljava/util/function/Predicate;".equals(indy.desc)
                && "java/lang/invoke/LambdaMetafactory".equals(indy.bsm.getOwner())
                && "metafactory".equals(indy.bsm.getName())
                && indy.bsmArgs.length == 3 && indy.bsmArgs[1] instanceof Handle impl)) {
            return null;
        }
        // The implementation must be a static method on Inventory taking two stacks: the captured
        // one first, then the one being tested.
        if (!(impl.getTag() == Opcodes.H_INVOKESTATIC && INVENTORY.equals(impl.getOwner())
                && PREDICATE_LAMBDA_DESC.equals(impl.getDesc()))) {
            return null;
        }
        return impl;
    }

    /**
     * Accepts exactly return arg1.isEmpty() && ItemStack.isSameItemSameComponents(arg1, arg0),
     * where slot 0 is the captured stack and slot 1 the candidate. Both IFEQs must reach ICONST_0
     * at index 9 and the GOTO must reach IRETURN at 10, so the true path returns 1 and every other
     * path returns 0.
     */
    static boolean isDeadPredicate(MethodNode predicate) {
        List<AbstractInsnNode> code = code(predicate);
        // The size is checked first so that the fixed indexes below cannot go out of bounds.
        if (code.size() != 11 || !predicate.tryCatchBlocks.isEmpty()) return false;
        return isVar(code.get(0), Opcodes.ALOAD, 1)
                && isCall(code.get(1), Opcodes.INVOKEVIRTUAL, ITEM_STACK, "isEmpty", "()Z")
                && isJump(code.get(2), Opcodes.IFEQ)
                && isVar(code.get(3), Opcodes.ALOAD, 1)
                && isVar(code.get(4), Opcodes.ALOAD, 0)
                && isCall(code.get(5), Opcodes.INVOKESTATIC, ITEM_STACK, "isSameItemSameComponents", PREDICATE_LAMBDA_DESC)
                && isJump(code.get(6), Opcodes.IFEQ)
                && code.get(7).getOpcode() == Opcodes.ICONST_1
                && isJump(code.get(8), Opcodes.GOTO)
                && code.get(9).getOpcode() == Opcodes.ICONST_0
                && code.get(10).getOpcode() == Opcodes.IRETURN
                && jumpTarget(code, code.get(2)) == 9
                && jumpTarget(code, code.get(6)) == 9
                && jumpTarget(code, code.get(8)) == 10;
    }

    /**
     * Builds a fresh list of real instructions in order, dropping labels, line numbers and frames.
     * Indexes therefore stay the same whether or not debug info or frames are present, and an
     * empty body gives an empty list.
     */
    public static List<AbstractInsnNode> code(MethodNode method) {
        List<AbstractInsnNode> code = new ArrayList<>();
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof LabelNode) && !(insn instanceof LineNumberNode)
                    && !(insn instanceof FrameNode)) {
                code.add(insn);
            }
        }
        return code;
    }

    /**
     * Resolves a jump to the index of the first real instruction after its label, skipping any
     * further labels, line numbers or frames. Returns -1 if the label is at the end or the node is
     * not in code. Callers must already know that jump is a JumpInsnNode, because the cast throws
     * otherwise.
     */
    private static int jumpTarget(List<AbstractInsnNode> code, AbstractInsnNode jump) {
        AbstractInsnNode insn = ((JumpInsnNode) jump).label;
        while (insn != null && (insn instanceof LabelNode || insn instanceof LineNumberNode
                || insn instanceof FrameNode)) {
            insn = insn.getNext();
        }
        return insn == null ? -1 : code.indexOf(insn);
    }

    /**
     * Returns the first method with this exact name and descriptor, or null.
     */
    private static MethodNode findMethod(ClassNode target, String name, String desc) {
        for (MethodNode method : target.methods) {
            if (method.name.equals(name) && method.desc.equals(desc)) return method;
        }
        return null;
    }

    private static boolean isVar(AbstractInsnNode insn, int opcode, int var) {
        return insn instanceof VarInsnNode v && v.getOpcode() == opcode && v.var == var;
    }

    private static boolean isJump(AbstractInsnNode insn, int opcode) {
        return insn instanceof JumpInsnNode && insn.getOpcode() == opcode;
    }

    private static boolean isField(AbstractInsnNode insn, int opcode, String owner, String name, String desc) {
        return insn instanceof FieldInsnNode f && f.getOpcode() == opcode && f.owner.equals(owner)
                && f.name.equals(name) && f.desc.equals(desc);
    }

    /**
     * Compares opcode, owner, name and descriptor exactly; the call's interface flag is not
     * checked.
     */
    private static boolean isCall(AbstractInsnNode insn, int opcode, String owner, String name, String desc) {
        return insn instanceof MethodInsnNode m && m.getOpcode() == opcode && m.owner.equals(owner)
                && m.name.equals(name) && m.desc.equals(desc);
    }
}
