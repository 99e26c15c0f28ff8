package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 商品詳細閲覧イベント
 */
public final class MIViewProductEvent extends MIDefaultEvent<MIViewProductEvent> {

	public MIViewProductEvent() {
		super(3, "view_product");
	}

	@Override
	public MIViewProductEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIViewProductEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIViewProductEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIViewProductEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIViewProductEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MIViewProductEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
