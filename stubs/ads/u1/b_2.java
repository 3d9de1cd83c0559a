// Stand-in for the ad SDK's interstitial load callback.
package u1;

import l1.k_2;

public abstract class b_2 {
    /** Loaded. */
    public void b(a_2 ad) {
    }

    /** Failed to load. */
    public void a(k_2 error) {
    }
}
