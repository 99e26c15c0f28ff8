/*
 * Builds event 13, "sign_up", exposing method, status and success. Each setter forwards to the
 * base class, which logs any failure and still returns this object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * サインアップイベント
 */
public final class MISignUpEvent extends MIDefaultEvent<MISignUpEvent> {

	public MISignUpEvent() {
		super(13, "sign_up");
	}

	@Override
	public MISignUpEvent setMethod(String method) {
		return super.setMethod(method);
	}

	@Override
	public MISignUpEvent setStatus(String status) {
		return super.setStatus(status);
	}

	@Override
	public MISignUpEvent setSuccess(boolean success) {
		return super.setSuccess(success);
	}
}
