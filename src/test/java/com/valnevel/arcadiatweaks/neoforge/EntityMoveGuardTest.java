/*
 * Exercises the entity move guard on one marker entity placed at 0 64 0 in the overworld. A tick
 * that would move the marker 12 blocks is stopped and its motion zeroed, a NaN move is dropped,
 * and a 10-block move still lands. With ENTITY_MOVE_GUARD_ENABLED off, the 12-block move also
 * lands. The log check first resets the static arcadia$lastLogMillis field by reflection, so the
 * once-per-window message count starts fresh.
 */
package com.valnevel.arcadiatweaks.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnevel.arcadiatweaks.common.config.ArcadiaConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

class EntityMoveGuardTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts its own server and
     * gets its own marker at y 64.
     */
    final StandInServer server = StandInServer.start(Path.of(""));
    final Entity entity = EntityType.MARKER.create(server.overworld());

    EntityMoveGuardTest() {
        entity.setPos(0, 64, 0);
        server.overworld().addFreshEntity(entity);
    }

    @Test
    void runawayTickIsStoppedOnceLoggedAndAnExactLimitMovePasses() throws Exception {
        var lastLog = Entity.class.getDeclaredField("arcadia$lastLogMillis");
        lastLog.setAccessible(true);
        lastLog.setLong(null, 0L); // the log cap is shared by every entity
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The guard's message is checked by its text, so stderr is captured; autoflush makes each
        // line reach the buffer at once.
        System.setErr(new PrintStream(err, true));
        try {
            entity.setDeltaMovement(new Vec3(0, -12, 0));
            server.tick();
            // Worked case: a 12-block drop is refused, so y stays at 64 instead of reaching 52,
            // and the pending motion is cleared.
            assertEquals(64, entity.getY());
            assertEquals(Vec3.ZERO, entity.getDeltaMovement());
            entity.move(MoverType.SELF, new Vec3(0, -12, 0)); // a second runaway within 10 s
        } finally {
            System.setErr(stderr);
        }
        // Two stopped moves within the window must give exactly one log line, because the first
        // one set the shared timestamp.
        assertEquals(1, err.toString().lines().filter(line -> line.contains(
                "[EntityMoveGuard] Stopped minecraft:marker at 0 64 0 in minecraft:overworld")).count());
        // A 10-block move is let through, 64 - 10 = 54, so 10 lies inside the limit while 12 lies
        // over it.
        entity.move(MoverType.SELF, new Vec3(0, -10, 0));
        assertEquals(54, entity.getY());
    }

    @Test
    void nanMoveIsStopped() {
        entity.move(MoverType.SELF, new Vec3(Double.NaN, 0, 0));
        // The NaN move is refused as a whole, so x stays at its start of 0 rather than becoming
        // NaN.
        assertEquals(0, entity.getX());
    }

    @Test
    void switchOffLetsEveryMoveThrough() {
        ArcadiaConfig.ENTITY_MOVE_GUARD_ENABLED.set(false);
        try {
            entity.move(MoverType.SELF, new Vec3(0, -12, 0));
        } finally {
            ArcadiaConfig.ENTITY_MOVE_GUARD_ENABLED.set(true);
        }
        // With the guard off, the full move applies: 64 - 12 = 52.
        assertEquals(52, entity.getY());
    }
}
