/*
 * Builds event 11, "share", exposing content type, method, name and an int content ID. It also
 * declares public share-destination codes 1 through 10, plus 99 for any other service.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * シェアボタンタップ
 */
public final class MIShareEvent extends MIDefaultEvent<MIShareEvent> {

	public MIShareEvent() {
		super(11, "share");
	}

	/* 以下、定数値一覧 */
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final int EVERNOTE = 3;
	public static final int POCKET = 4;
	public static final int MIXI = 5;
	public static final int TUMBLR = 6;
	public static final int HATEBU = 7;
	public static final int GOOGLE_PLUS = 8;
	public static final int LINE = 9;
	public static final int PINTEREST = 10;
	public static final int OTHERS = 99;

	@Override
	public MIShareEvent setContentType(String contentType) {
		return super.setContentType(contentType);
	}

	@Override
	public MIShareEvent setMethod(String method) {
		return super.setMethod(method);
	}

	@Override
	public MIShareEvent setContentName(String contentName) {
		return super.setContentName(contentName);
	}

	/**
	 * The int overload goes to the base class's setContentId, while review and tutorial use the
	 * String form, which is stored through setContentIdText.
	 */
	@Override
	public MIShareEvent setContentId(int contentId) {
		return super.setContentId(contentId);
	}

}
