/*
 * Builds the payment-info event with ID 8 and name "payment_info". It offers the same commerce
 * setters as the cart and checkout events, each forwarding to the base class for storage and error
 * logging.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 商品支払情報イベント
 */
public final class MIPaymentInfoEvent extends MIDefaultEvent<MIPaymentInfoEvent> {

	public MIPaymentInfoEvent() {
		super(8, "payment_info");
	}

	@Override
	public MIPaymentInfoEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIPaymentInfoEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIPaymentInfoEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIPaymentInfoEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIPaymentInfoEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	/**
	 * This returns the same object, so items can be added in several calls before the event is
	 * used.
	 */
	@Override
	public MIPaymentInfoEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
