/*
 * Builds event 15, "invite", exposing only the method setter, which the base class stores.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * 招待イベント
 */
public final class MIInviteEvent extends MIDefaultEvent<MIInviteEvent> {

	public MIInviteEvent() {
		super(15, "invite");
	}

	@Override
	public MIInviteEvent setMethod(String method) {
		return super.setMethod(method);
	}
}
