/*
 * Builds custom event 21, "custom2", with the same four chained key setters as the first custom
 * event. Only the ID and name passed to the base class differ.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * カスタムイベント
 */
public final class MICustomEvent2 extends MIDefaultEvent<MICustomEvent2> {

	public MICustomEvent2() {
		super(21, "custom2");
	}

	@Override
	public MICustomEvent2 setKey1(String value) {
		return super.setKey1(value);
	}

	@Override
	public MICustomEvent2 setKey2(String value) {
		return super.setKey2(value);
	}

	@Override
	public MICustomEvent2 setKey3(String value) {
		return super.setKey3(value);
	}

	@Override
	public MICustomEvent2 setKey4(String value) {
		return super.setKey4(value);
	}
}
