// Stand-in for the ad SDK's full-screen content callback.
package l1;

public abstract class j_2 {
    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(a_2 error) {
    }

    /** Shown. */
    public void e() {
    }
}
