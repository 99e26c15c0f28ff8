/*
 * Builds custom event 20, "custom1", exposing only the four key setters. Each setter forwards to
 * the base class and returns this object, so calls can be chained.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * カスタムイベント
 */
public final class MICustomEvent1 extends MIDefaultEvent<MICustomEvent1> {

	public MICustomEvent1() {
		super(20, "custom1");
	}

	@Override
	public MICustomEvent1 setKey1(String value) {
		return super.setKey1(value);
	}

	@Override
	public MICustomEvent1 setKey2(String value) {
		return super.setKey2(value);
	}

	@Override
	public MICustomEvent1 setKey3(String value) {
		return super.setKey3(value);
	}

	@Override
	public MICustomEvent1 setKey4(String value) {
		return super.setKey4(value);
	}
}
