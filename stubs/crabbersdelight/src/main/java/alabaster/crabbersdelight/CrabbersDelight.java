/** Stand-in for Crabber's Delight's mod class: registers the per-tick tackle-box search. */
package alabaster.crabbersdelight;

import alabaster.crabbersdelight.common.utils.TackleBoxProximity;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod("crabbersdelight")
public final class CrabbersDelight {
    public CrabbersDelight() {
        NeoForge.EVENT_BUS.addListener(TackleBoxProximity::onPlayerTick);
    }
}
