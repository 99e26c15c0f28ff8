/*
 * Builds event 10, "search", whose one exposed setter stores the query.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

/**
 * 検索イベント
 */
public final class MISearchEvent extends MIDefaultEvent<MISearchEvent> {

	public MISearchEvent() {
		super(10, "search");
	}

	@Override
	public MISearchEvent setQuery(String query) {
		return super.setQuery(query);
	}
}
