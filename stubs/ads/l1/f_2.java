// Stand-in for the ad SDK's ad request (no ad network here).
package l1;

public class f_2 {
    /** Whether loads are filled; false, as no ad network answers here. Only a test's own call sets it. */
    public static boolean fill;

    /** Builder. */
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
