/*
 * Builds event 14, "login", exposing method, status and success. Each setter forwards to the base
 * class, which logs any failure and still returns this object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * ログインイベント
 */
public final class MILoginEvent extends MIDefaultEvent<MILoginEvent> {

	public MILoginEvent() {
		super(14, "login");
	}

	@Override
	public MILoginEvent setMethod(String method) {
		return super.setMethod(method);
	}

	@Override
	public MILoginEvent setStatus(String status) {
		return super.setStatus(status);
	}

	@Override
	public MILoginEvent setSuccess(boolean success) {
		return super.setSuccess(success);
	}
}
