package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * カート閲覧イベント
 */
public final class MIViewBasketEvent extends MIDefaultEvent<MIViewBasketEvent> {

	public MIViewBasketEvent() {
		super(5, "view_basket");
	}

	@Override
	public MIViewBasketEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIViewBasketEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIViewBasketEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIViewBasketEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIViewBasketEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MIViewBasketEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
