// Stand-in for the Java face of the game's native engine, which is not part of this project.
// It keeps what the Java side hands it so that a run can print it, and answers getData from the
// slots that a run sets as the engine would (-1: the product code to buy, 10: the FiveAd app id).
package unbalance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App {
	public static boolean initialized, started, suspended, stopped;
	public static int gcCount, frameCount, viewWidth, viewHeight;
	public static int direction = -1;
	public static boolean directionInit;
	public static int inputEvent = -1, inputKey = -1;
	public static float inputX, inputY;
	public static double inputTime;
	public static final List<Integer> purchaseEnds = new ArrayList<>();
	public static final List<String> purchases = new ArrayList<>();
	public static final List<String> purchaseStates = new ArrayList<>();
	private static final Map<Integer, String> data = new HashMap<>();

	public static void init() {
		initialized = true;
		stopped = false;
	}

	public static void start() {
		started = true;
	}

	public static void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public static void run() {
		frameCount++;
	}

	public static void suspend() {
		suspended = true;
	}

	public static void gc() {
		gcCount++;
	}

	public static void stop() {
		stopped = true;
	}

	public static void resume() {
		suspended = false;
	}

	public static void setDirectionType(int dir, boolean binit) {
		direction = dir;
		directionInit = binit;
	}

	public static void setInputEvent(int event, int key, float x, float y, double time) {
		inputEvent = event;
		inputKey = key;
		inputX = x;
		inputY = y;
		inputTime = time;
	}

	public static void endPurchase(int res) {
		purchaseEnds.add(res);
	}

	public static void addPurchase(String code, String price) {
		purchases.add(code + " " + price);
	}

	public static void setPurchaseState(String code, String vcode) {
		purchaseStates.add(code + " " + vcode);
	}

	public static String getData(int slot) {
		return data.get(slot);
	}

	public static void setData(int slot, String value) {
		data.put(slot, value);
	}

	public static String received() {
		return String.format("init=%b start=%b suspended=%b stopped=%b gc=%d frames=%d view=%dx%d direction=%d(init %b)"
				+ " input=%d/%d (%.1f,%.1f) %.3fs purchaseEnd=%s purchases=%s purchaseStates=%s",
				initialized, started, suspended, stopped, gcCount, frameCount, viewWidth, viewHeight, direction,
				directionInit, inputEvent, inputKey, inputX, inputY, inputTime, purchaseEnds, purchases, purchaseStates);
	}
}
