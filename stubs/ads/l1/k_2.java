// Stand-in for the ad SDK's load error.
package l1;

public class k_2 {
}
