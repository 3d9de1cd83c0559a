// Stand-in for the ad SDK's banner listener.
package l1;

public abstract class c_2 {
    /** Failed to load. */
    public void f(k_2 error) {
    }

    /** Loaded. */
    public void p() {
    }

    /** Closed. */
    public void r() {
    }
}
