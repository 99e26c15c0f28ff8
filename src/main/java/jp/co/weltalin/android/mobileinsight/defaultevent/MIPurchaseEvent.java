/*
 * Builds event 7, "purchase", which must be given a currency and either one item or a list of
 * items when constructed. The other setters forward to the base class and return this object.
 * Unlike the cart, favorite, checkout and payment events, this one also exposes setId.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 商品購入イベント
 */
public final class MIPurchaseEvent extends MIDefaultEvent<MIPurchaseEvent> {

	/**
	 * コンストラクタ
	 * @param currency {@link MICurrency}
	 * @param item {@link MIEventItems}
	 */
	public MIPurchaseEvent(MICurrency currency, MIEventItems item) {
		super(7, "purchase");
		// super() has already created the event here, so the setters have parameters to write
		// into; any failure is logged by the base class and construction still finishes.
		setCurrency(currency);
		addItem(item);
	}

	/**
	 * コンストラクタ
	 * @param currency {@link MICurrency}
	 * @param items List &lt {@link MIEventItems} &gt
	 */
	public MIPurchaseEvent(MICurrency currency, List<MIEventItems> items) {
		super(7, "purchase");
		setCurrency(currency);
		// The list constructor hands the whole list to the base addItems call instead of adding
		// items one at a time.
		addItem(items);
	}

	@Override
	public MIPurchaseEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIPurchaseEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIPurchaseEvent setId(String id) {
		return super.setId(id);
	}

	@Override
	public MIPurchaseEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIPurchaseEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIPurchaseEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MIPurchaseEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}


}
