package com.valnevel.arcadiatweaks.neoforge.cosmetic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * The startup audit behind {@link CosmeticGate}'s shortcut. The shortcut answers {@code false} for a
 * {@code contains} lookup without running it, which is only correct while no other Mixin changes the
 * methods that lookup relies on. Every such Mixin found is reported so the gate can turn off.
 */
public final class CosmeticMixinAudit {

    /**
     * Dotted names; appliedMixins converts them to internal form.
     */
    public static final String INVENTORY = "net.minecraft.world.entity.player.Inventory";
    public static final String ITEM_STACK = "net.minecraft.world.item.ItemStack";

    /** Watched {@code Inventory} methods, name to descriptor prefix. */
    static final Map<String, String> INVENTORY_WATCHED = Map.of("contains", "(Lnet/minecraft/world/item/ItemStack;)");

    /** Watched {@code ItemStack} methods; a null descriptor matches every overload. */
    static final Map<String, String> ITEM_STACK_WATCHED = new LinkedHashMap<>();
    static {
        // A null descriptor means a name-only match: every overload of these four counts.
        ITEM_STACK_WATCHED.put("isSameItemSameComponents", null);
        ITEM_STACK_WATCHED.put("is", null);
        ITEM_STACK_WATCHED.put("getItem", null);
        ITEM_STACK_WATCHED.put("isEmpty", null);
    }

    /** Known Mixins accepted on the watched methods. */
    static final Set<String> INVENTORY_ALLOWED = Set.of(
            "io.wispforest.accessories.mixin.InventoryMixin",
            "top.theillusivec4.curios.mixin.core.MixinInventory");

    /**
     * Matched exactly against dotted Mixin class names.
     */
    static final Set<String> ITEM_STACK_ALLOWED = Set.of(
            "com.frikinjay.almanac.mixin.ItemStackMixin",
            "com.recipeessentials.mixin.nbt.ItemStackMixin",
            "software.bernie.geckolib.mixin.common.ItemStackMixin");

    /** This mod's own Mixins are exempt from the audit. */
    static final String OWN_MIXIN_PREFIX = "com.valnevel.arcadiatweaks.";

    private CosmeticMixinAudit() {}

    /**
     * Mixins that hook a watched method, other than allowed ones and our own.
     *
     * @param appliedMixins each applied Mixin's class name and its parsed class
     * @param watched       the watched methods, name to descriptor prefix
     * @param allowed       Mixin names accepted on the watched methods
     * @return one "mixin -> selector" per hook found, empty when none
     */
    public static List<String> findUnexpected(Map<String, ClassNode> appliedMixins, Map<String, String> watched,
            Set<String> allowed) {
        List<String> unexpected = new ArrayList<>();
        for (Map.Entry<String, ClassNode> entry : appliedMixins.entrySet()) {
            // Names may arrive in slash form. Normalising lets them compare with the allowed sets
            // and the own prefix.
            String mixinName = entry.getKey().replace('/', '.');
            // The prefix exempts every class under the mod's package, not only the accessor.
            if (allowed.contains(mixinName) || mixinName.startsWith(OWN_MIXIN_PREFIX)) {
                continue;
            }
            for (String selector : hookedSelectors(entry.getValue())) {
                if (matchesWatched(selector, watched)) {
                    unexpected.add(mixinName + " -> " + selector);
                }
            }
        }
        return unexpected;
    }

    /** Every applied Mixin that is not our own, in dotted form. */
    public static List<String> findForeign(Collection<String> appliedMixinNames) {
        List<String> foreign = new ArrayList<>();
        for (String name : appliedMixinNames) {
            String dotted = name.replace('/', '.');
            if (!dotted.startsWith(OWN_MIXIN_PREFIX)) {
                foreign.add(dotted);
            }
        }
        return foreign;
    }

    /** The method selectors of every annotated method in a Mixin class, and the signature of each @Overwrite. */
    static List<String> hookedSelectors(ClassNode mixin) {
        List<String> selectors = new ArrayList<>();
        if (mixin.methods == null) {
            return selectors;
        }
        for (MethodNode method : mixin.methods) {
            // Both lists are scanned, so a Mixin annotation is found whichever retention it was
            // stored with.
            collect(method.visibleAnnotations, method, selectors);
            collect(method.invisibleAnnotations, method, selectors);
        }
        return selectors;
    }

    private static void collect(List<AnnotationNode> annotations, MethodNode method, List<String> selectors) {
        if (annotations == null) {
            return;
        }
        for (AnnotationNode annotation : annotations) {
            if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Overwrite;")) {
                // an @Overwrite replaces the method and names it by its own signature
                selectors.add(method.name + method.desc);
                continue;
            }
            if (annotation.values == null) {
                continue;
            }
            // ASM keeps annotation values as one flat list of name, value pairs. i + 1 < size
            // ignores an odd trailing entry.
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                if (!"method".equals(annotation.values.get(i))) {
                    continue;
                }
                Object value = annotation.values.get(i + 1);
                // An array-valued "method" comes as a List; a single value comes as itself.
                if (value instanceof List<?> selectorList) {
                    for (Object selector : selectorList) {
                        selectors.add(String.valueOf(selector));
                    }
                } else if (value != null) {
                    selectors.add(String.valueOf(value));
                }
            }
        }
    }

    /**
     * True when `selector` may name one of the watched methods. Spellings the parser does not read
     * (`desc:`, `*`, globs, regexes, a class where a member was expected) count as a match.
     */
    static boolean matchesWatched(String selector, Map<String, String> watched) {
        String s = selector.trim();
        if (s.isEmpty()) {
            return false;
        }
        if (s.startsWith("desc:") || s.startsWith("*")) {
            return true;
        }
        int firstParen = s.indexOf('(');
        int ownerEnd = s.indexOf(';');
        // Strips an owner only when ';' comes before the first '('. A bare
        // "contains(Lnet/minecraft/world/item/ItemStack;)Z" has its ';' inside the arguments and
        // is left whole.
        if (s.startsWith("L") && ownerEnd >= 0 && (firstParen < 0 || ownerEnd < firstParen)) {
            s = s.substring(ownerEnd + 1); // member signature: Lowner;name(args)ret
        }
        int paren = s.indexOf('(');
        String name = paren < 0 ? s : s.substring(0, paren);
        if (name.contains("/") || name.contains(";")) {
            return true; // not a plain member name: assume it may match
        }
        String descriptor = paren < 0 ? "" : s.substring(paren);
        // A dotted owner such as "Inventory.contains" keeps only "contains".
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(dot + 1);
        }
        boolean wildcard = false;
        // A trailing '*' is a prefix match: "is*" matches "is", "isEmpty" and
        // "isSameItemSameComponents".
        if (name.endsWith("*")) {
            name = name.substring(0, name.length() - 1);
            wildcard = true;
        }
        if (name.contains("*") || name.contains("?") || name.contains("[")) {
            return true; // a glob or a regex the parser doesn't read: assume it may match
        }
        for (Map.Entry<String, String> watchedMethod : watched.entrySet()) {
            String watchedName = watchedMethod.getKey();
            boolean nameMatches = wildcard ? watchedName.startsWith(name) : watchedName.equals(name);
            if (!nameMatches) {
                continue;
            }
            String watchedDescriptor = watchedMethod.getValue();
            // A name without a descriptor matches every overload. Otherwise the descriptor must
            // start with the watched prefix, so "(Lnet/minecraft/world/item/ItemStack;)Z" matches.
            if (watchedDescriptor == null || descriptor.isEmpty() || descriptor.startsWith(watchedDescriptor)) {
                return true;
            }
        }
        // False only for a readable name that is not watched, or a watched name with a different
        // descriptor.
        return false;
    }

    /**
     * Every Mixin applied to a class, with its parsed class. Null when the list cannot be read in
     * full, so the caller never runs the audit on a partial list.
     */
    public static Map<String, ClassNode> appliedMixins(String originalDottedClassName) {
        Set<IMixinInfo> infos = declaredMixins(originalDottedClassName.replace('.', '/'));
        if (infos == null) {
            return null;
        }
        Map<String, ClassNode> nodes = new LinkedHashMap<>();
        for (IMixinInfo info : infos) {
            ClassNode node;
            try {
                // SKIP_CODE suffices because only method names, descriptors and annotations are
                // read.
                node = info.getClassNode(ClassReader.SKIP_CODE);
            } catch (RuntimeException | LinkageError unreadable) {
                node = null;
            }
            if (node == null) {
                // One unreadable Mixin voids the whole listing rather than leaving a gap in it.
                return null;
            }
            nodes.put(info.getClassName(), node);
        }
        return nodes;
    }

    /**
     * Reads the Mixins out of {@code ClassInfo}'s private {@code mixins} field by reflection. Null
     * when the class is unknown or the field is not what this expects.
     */
    private static Set<IMixinInfo> declaredMixins(String internalName) {
        try {
            // Only classes already in Mixin's ClassInfo cache are found; any other class gives
            // null.
            ClassInfo info = ClassInfo.fromCache(internalName);
            if (info == null) {
                return null;
            }
            // A renamed or retyped field lands in the catch below and gives null.
            Field field = ClassInfo.class.getDeclaredField("mixins");
            field.setAccessible(true);
            Object value = field.get(info);
            if (!(value instanceof Set<?> mixins)) {
                return null;
            }
            // Copied into a new set, so callers never iterate ClassInfo's own set.
            Set<IMixinInfo> result = new LinkedHashSet<>();
            for (Object mixin : mixins) {
                if (mixin instanceof IMixinInfo mixinInfo) {
                    result.add(mixinInfo);
                } else {
                    return null; // the shape is not what this was written against: refuse, don't guess
                }
            }
            return result;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unreadable) {
            return null;
        }
    }
}
