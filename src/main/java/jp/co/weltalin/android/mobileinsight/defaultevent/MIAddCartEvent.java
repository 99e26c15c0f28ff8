/*
 * Builds the add-cart event with ID 4 and name "add_cart". Each setter hands its value to the base
 * class, which stores it in the event parameters, logs rather than throws on failure, and returns
 * this object for chaining.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 商品カート情報イベント
 */
public final class MIAddCartEvent extends MIDefaultEvent<MIAddCartEvent> {

	public MIAddCartEvent() {
		super(4, "add_cart");
	}

	/**
	 * The public overrides open the base class's package-private setters to callers outside this
	 * package.
	 */
	@Override
	public MIAddCartEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIAddCartEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIAddCartEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIAddCartEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIAddCartEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MIAddCartEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
