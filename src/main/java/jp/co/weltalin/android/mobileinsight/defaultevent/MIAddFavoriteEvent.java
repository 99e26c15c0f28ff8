/*
 * Builds the add-favorite event with ID 9 and name "add_favorite". It exposes the same currency,
 * new-customer, in, out and item setters as the cart event, and each one forwards to the base
 * class and returns this object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;

/**
 * お気に入り追加イベント
 */
public final class MIAddFavoriteEvent extends MIDefaultEvent<MIAddFavoriteEvent> {

	public MIAddFavoriteEvent() {
		super(9, "add_favorite");
	}

	@Override
	public MIAddFavoriteEvent setNewCustomer(boolean newCustomer) {
		return super.setNewCustomer(newCustomer);
	}

	@Override
	public MIAddFavoriteEvent setCurrency(MICurrency currency) {
		return super.setCurrency(currency);
	}

	@Override
	public MIAddFavoriteEvent setIn(String in) {
		return super.setIn(in);
	}

	@Override
	public MIAddFavoriteEvent setOut(String out) {
		return super.setOut(out);
	}

	@Override
	public MIAddFavoriteEvent addItem(MIEventItems item) {
		return super.addItem(item);
	}

	/**
	 * A list goes through the base class's addItems parameter call, while a single item uses
	 * addItem.
	 */
	@Override
	public MIAddFavoriteEvent addItem(List<MIEventItems> items) {
		return super.addItem(items);
	}
}
