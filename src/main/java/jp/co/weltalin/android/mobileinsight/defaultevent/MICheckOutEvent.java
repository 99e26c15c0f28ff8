/*
 * Builds the checkout event with ID 6 and name "check_out". Its setters forward to the base class,
 * which catches and logs any exception, so a chained call always returns this object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 商品チェックアウトイベント
 */
public final class MICheckOutEvent extends MIDefaultEvent<MICheckOutEvent> {

	public MICheckOutEvent() {
		super(6, "check_out");
	}

	@Override
	public MICheckOutEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MICheckOutEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MICheckOutEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MICheckOutEvent setOut(String out) {
		return super.setOut(out);
	}

	/**
	 * Items are the only values added rather than set; the other setters each store one field.
	 */
	@Override
	public MICheckOutEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MICheckOutEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
