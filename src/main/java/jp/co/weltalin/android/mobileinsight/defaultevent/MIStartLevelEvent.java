/*
 * Builds event 16, "start_level", exposing the event label and the UI level. Both setters go
 * through the base class and return this object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * ゲームレベル開始イベント
 */
public final class MIStartLevelEvent extends MIDefaultEvent<MIStartLevelEvent> {


	public MIStartLevelEvent() {
		super(16, "start_level");
	}

	@Override
	public MIStartLevelEvent setEvent(String event) {
		return super.setEvent(event);
	}

	@Override
	public MIStartLevelEvent setUiLevel(int uiLevel) {
		return super.setUiLevel(uiLevel);
	}
}
