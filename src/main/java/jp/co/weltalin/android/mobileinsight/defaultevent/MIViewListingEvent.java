package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 商品一覧閲覧イベント
 */
public final class MIViewListingEvent extends MIDefaultEvent<MIViewListingEvent> {

	public MIViewListingEvent() {
		super(2, "view_listing");
	}

	@Override
	public MIViewListingEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIViewListingEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIViewListingEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIViewListingEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIViewListingEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MIViewListingEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
