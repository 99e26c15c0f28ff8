/*
 * Builds event 12, "review", exposing the rating, content name, content type and String content
 * ID. The base class stores the String ID through setContentIdText, apart from the int ID that the
 * share event uses.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * コンテンツ評価イベント
 */
public final class MIReviewEvent extends MIDefaultEvent<MIReviewEvent> {

	public MIReviewEvent() {
		super(12, "review");
	}

	@Override
	public MIReviewEvent setRate(int rate) {
		return super.setRate(rate);
	}

	@Override
	public MIReviewEvent setContentName(String contentName) {
		return super.setContentName(contentName);
	}

	@Override
	public MIReviewEvent setContentType(String contentType) {
		return super.setContentType(contentType);
	}

	@Override
	public MIReviewEvent setContentId(String contentId) {
		return super.setContentId(contentId);
	}
}
