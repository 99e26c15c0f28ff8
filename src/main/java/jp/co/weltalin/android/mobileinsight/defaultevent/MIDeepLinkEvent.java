/*
 * Builds event 19, "deeplink", whose one exposed setter stores the URI through the base class's
 * setDeeplinkUri parameter.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * ディープリンクへ遷移したイベント
 */
public final class MIDeepLinkEvent extends MIDefaultEvent<MIDeepLinkEvent> {

	public MIDeepLinkEvent() {
		super(19, "deeplink");
	}

	@Override
	public MIDeepLinkEvent setDeepLinkUri(String deepLinkUri) {
		return super.setDeepLinkUri(deepLinkUri);
	}
}
