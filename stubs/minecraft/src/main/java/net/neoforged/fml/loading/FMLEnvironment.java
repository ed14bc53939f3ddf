/** Stand-in for FML's FMLEnvironment: the side of this run, from -Dstandin.side (SERVER by default, or CLIENT). */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = "CLIENT".equals(System.getProperty("standin.side")) ? Dist.CLIENT : Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
