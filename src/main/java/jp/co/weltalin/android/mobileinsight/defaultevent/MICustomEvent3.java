/*
 * Builds custom event 22, "custom3", with the same four chained key setters. Only the ID and name
 * passed to the base class set it apart.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * カスタムイベント
 */
public final class MICustomEvent3 extends MIDefaultEvent<MICustomEvent3> {

	public MICustomEvent3() {
		super(22, "custom3");
	}

	@Override
	public MICustomEvent3 setKey1(String value) {
		return super.setKey1(value);
	}

	@Override
	public MICustomEvent3 setKey2(String value) {
		return super.setKey2(value);
	}

	@Override
	public MICustomEvent3 setKey3(String value) {
		return super.setKey3(value);
	}

	@Override
	public MICustomEvent3 setKey4(String value) {
		return super.setKey4(value);
	}
}
