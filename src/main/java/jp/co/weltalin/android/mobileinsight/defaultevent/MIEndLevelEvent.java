/*
 * Builds event 17, "end_level", exposing the event label, achievement number and success flag.
 * Each setter forwards to the base class and returns this object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * ゲームレベル終了イベント
 */
public final class MIEndLevelEvent extends MIDefaultEvent<MIEndLevelEvent> {

	public MIEndLevelEvent() {
		super(17, "end_level");
	}

	@Override
	public MIEndLevelEvent setEvent(String event) {
		return super.setEvent(event);
	}

	@Override
	public MIEndLevelEvent setUiAchievement(int uiAchievement) {
		return super.setUiAchievement(uiAchievement);
	}

	@Override
	public MIEndLevelEvent setSuccess(boolean success) {
		return super.setSuccess(success);
	}
}
