/*
 * Builds event 18, "tutorial", exposing the String content ID and the success flag. Both go
 * through the base class and return this object for chaining.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * チュートリアルイベント
 */
public final class MITutorialEvent extends MIDefaultEvent<MITutorialEvent> {

	public MITutorialEvent() {
		super(18, "tutorial");
	}

	@Override
	public MITutorialEvent setContentId(String contentId) {
		return super.setContentId(contentId);
	}

	@Override
	public MITutorialEvent setSuccess(boolean success) {
		return super.setSuccess(success);
	}
}
