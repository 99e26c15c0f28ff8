/*
 * Builds deprecated event 1, "start_session", with no setters beyond the base class's public
 * custom parameters.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * 起動イベント
 */
@Deprecated
public final class MIStartSessionEvent extends MIDefaultEvent<MIStartSessionEvent> {

	/**
	 * コンストラクタ
	 */
	public MIStartSessionEvent() {
		super(1, "start_session");
	}
}
