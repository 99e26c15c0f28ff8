package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.util.StringDefaults;

/**
 * イベントのアイテム.<br>
 */
public final class MIEventItems {

	/**
	 * アイテムIDを表すフィールド.
	 */
	private String mId = StringDefaults.DEFAULT_VALUE;
	/**
	 * アイテムのお値段を表すフィールド.
	 */
	private double mPrice = -1;
	/**
	 * アイテムの個数を表すフィールド.
	 */
	private int mQuantity = -1;

	/**
	 * コンストラクタ.
	 */
	public MIEventItems() {
	}

	/**
	 * コンストラクタ<br>
	 * @param price アイテムの金額.<br>
	 * @param quantity アイテムの個数.<br>
	 */
	public MIEventItems(double price, int quantity) {
		// Without these calls the fields keep their defaults: price -1 and quantity -1, and the id
		// stays at the shared default string.
		setPrice(price);
		setQuantity(quantity);
	}

	/**
	 * コンストラクタ<br>
	 * @param id アイテムID.<br>
	 * @param price アイテムの金額.<br>
	 * @param quantity アイテムの個数.<br>
	 */
	public MIEventItems(String id, double price, int quantity) {
		// The id is stored as given; null is not rejected here.
		setId(id);
		setPrice(price);
		setQuantity(quantity);
	}

	/**
	 * ここから先はgetter/setterメソッド.<br>
	 */

	/**
	 * アイテムIDを返却.
	 * @return mId アイテムID.
	 */
	public String getId() {
		return mId;
	}

	/**
	 * アイテムお値段を返却.
	 * @return mPrice アイテムの金額.
	 */
	public double getPrice() {
		return mPrice;
	}

	/**
	 * アイテムの個数を返却.
	 * @return mQuantity アイテムの個数.
	 */
	public int getQuantity() {
		return mQuantity;
	}

	/**
	 * アイテムIDをセット.<br>
	 * @param id アイテムID.
	 * @return this {@link MIEventItems}
	 */
	public MIEventItems setId(String id) {
		mId = id;
		return this;
	}
	/**
	 * アイテムお値段をセット.<br>
	 * @param price アイテムの金額.
	 * @return this {@link MIEventItems}
	 */
	public MIEventItems setPrice(double price) {
		// Price is not range-checked, so -1 stays indistinguishable from the unset default.
		mPrice = price;
		return this;
	}
	/**
	 * アイテムの個数をセット.<br>
	 * @param quantity アイテムの個数.
	 * @return this {@link MIEventItems}
	 */
	public MIEventItems setQuantity(int quantity) {
		mQuantity = quantity;
		return this;
	}
}
