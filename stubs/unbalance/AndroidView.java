// Stand-in for the native game engine's view binding, which is not part of this project: init()
// only records that the Java side set it up.
package unbalance;

public class AndroidView {
	public static boolean initialized;

	public static void init() {
		initialized = true;
	}
}
