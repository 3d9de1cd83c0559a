// Stand-in for the ad SDK's error.
package l1;

public class a_2 {
}
