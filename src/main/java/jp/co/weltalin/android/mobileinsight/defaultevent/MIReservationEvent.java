/*
 * Builds event 23, "reservation", which has the same shape as the purchase event. A currency and
 * one item or a list of items are required at construction, setId is exposed, and every setter
 * forwards to the base class and returns this object for chaining.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * 予約イベント
 */
public final class MIReservationEvent extends MIDefaultEvent<MIReservationEvent> {

	/**
	 * コンストラクタ
	 * @param currency {@link MICurrency}
	 * @param item {@link MIEventItems}
	 */
	public MIReservationEvent(MICurrency currency, MIEventItems item) {
		super(23, "reservation");
		// This runs after super(), so the event parameters already exist; a failing setter is
		// logged by the base class and the constructor still completes.
		setCurrency(currency);
		addItem(item);
	}

	/**
	 * コンストラクタ
	 * @param currency {@link MICurrency}
	 * @param items List &lt {@link MIEventItems} &gt
	 */
	public MIReservationEvent(MICurrency currency, List<MIEventItems> items) {
		super(23, "reservation");
		setCurrency(currency);
		// A list constructor argument goes to the base addItems call in one step.
		addItem(items);
	}

	@Override
	public MIReservationEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIReservationEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIReservationEvent setId(String id) {
		return super.setId(id);
	}

	@Override
	public MIReservationEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIReservationEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIReservationEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	@Override
	public MIReservationEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
