package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;

/**
 * デフォルトイベントの基底クラス.<br>
 */
public abstract class MIDefaultEvent<T extends MIDefaultEvent> {

	/**
	 * {@link DefaultEvent}のフィールド.
	 */
	DefaultEvent mDefaultEvent;

	/**
	 * コンストラクタ.
	 * @param eventId イベントID.
	 * @param event イベント.
	 */
	MIDefaultEvent(int eventId, String event) {
		// Every subclass passes a fixed id and name pair; setters below write into this object's
		// params.
		mDefaultEvent = new DefaultEvent(eventId, event);
	}

	/**
	 * @param newCustomer by add_cart, add_favorite, check_out, payment_info, purchase, reservation
	 */
	T setNewCustomer(boolean newCustomer) {
		// Any exception from the params object is logged with the event name and swallowed, so
		// callers never see a failure; the same pattern repeats in every setter below.
		try {
			mDefaultEvent.getParams().setNc(newCustomer);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setNewCustomer. %s",
					mDefaultEvent.getEvent()), ex);
		}
		// Unchecked cast is sound only because each subclass declares itself as T, so chaining
		// returns the concrete type.
		return (T)this;
	}

	/**
	 * @param currency by add_cart, add_favorite, check_out, payment_info, purchase, reservation
	 */
	T setCurrency(MICurrency currency) {
		// Setters are package-private so each subclass exposes only the parameters its event uses
		// by overriding them as public.
		try {
			mDefaultEvent.getParams().setCurrency(currency);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setCurrency. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param id by purchase, reservation
	 */
	T setId(String id) {
		try {
			mDefaultEvent.getParams().setId(id);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setId. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param in by add_cart, add_favorite, check_out, payment_info, purchase, reservation
	 */
	T setIn(String in) {
		try {
			mDefaultEvent.getParams().setIn(in);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setIn. %s", mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param out by add_cart, add_favorite, check_out, payment_info, purchase, reservation
	 */
	T setOut(String out) {
		try {
			mDefaultEvent.getParams().setOut(out);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setOut. %s", mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * 商品情報セットメソッド.<br>
	 * 追加される商品に応じてこのメソッドをコールしてください.<br>
	 * @param item by add_cart, add_favorite, check_out, payment_info, purchase, reservation
	 */
	T addItem(MIEventItems item) {
		try {
			// Adds one item; repeated calls accumulate rather than replace, per the Javadoc's
			// per-item usage.
			mDefaultEvent.getParams().addItem(item);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at addItem. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * 商品情報セットメソッド.<br>
	 * 複数商品追加する場合はこちらをコールしてください.<br>
	 * @param items by add_cart, add_favorite, check_out, payment_info, purchase, reservation
	 */
	T addItem(List<MIEventItems> items) {
		try {
			// Adds a whole list in one call; any exception from params is logged and the items
			// from this call may be partly or wholly dropped.
			mDefaultEvent.getParams().addItems(items);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at addItem. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param query by search
	 */
	T setQuery(String query) {
		try {
			mDefaultEvent.getParams().setQuery(query);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setQuery. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param contentType by review, share
	 */
	T setContentType(String contentType) {
		try {
			mDefaultEvent.getParams().setContentType(contentType);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setContentType. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param method by invite, login, share, sign_up
	 */
	T setMethod(String method) {
		try {
			mDefaultEvent.getParams().setMethod(method);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setMethod. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param contentName by review, share
	 */
	T setContentName(String contentName) {
		try {
			mDefaultEvent.getParams().setContentName(contentName);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setContentName. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param contentId by share
	 */
	T setContentId(int contentId) {
		try {
			// Share takes an int content id while review and tutorial use the String overload
			// below.
			mDefaultEvent.getParams().setContentId(contentId);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setContentId. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param contentId by review, tutorial
	 */
	T setContentId(String contentId) {
		try {
			mDefaultEvent.getParams().setContentIdText(contentId);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setContentId. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param rate by review
	 */
	T setRate(int rate) {
		try {
			mDefaultEvent.getParams().setRate(rate);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setRate. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param status by login, sign_up
	 */
	T setStatus(String status) {
		try {
			mDefaultEvent.getParams().setStatus(status);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setStatus. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param success by end_level, login, sign_up, tutorial
	 */
	T setSuccess(boolean success) {
		try {
			mDefaultEvent.getParams().setSuccess(success);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setSuccess. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param event by end_level, start_level
	 */
	T setEvent(String event) {
		try {
			mDefaultEvent.getParams().setEvent(event);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setEvent. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param uiLevel by start_level
	 */
	T setUiLevel(int uiLevel) {
		try {
			mDefaultEvent.getParams().setUiLevel(uiLevel);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setUiLevel. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param uiAchievement by end_level
	 */
	T setUiAchievement(int uiAchievement) {
		try {
			mDefaultEvent.getParams().setUiAchievement(uiAchievement);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setUiAchievement. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param deepLinkUri by deeplink
	 */
	T setDeepLinkUri(String deepLinkUri) {
		try {
			mDefaultEvent.getParams().setDeeplinkUri(deepLinkUri);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setDeepLinkUri. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param value by custom1, custom2, custom3
	 */
	T setKey1(String value) {
		try {
			mDefaultEvent.getParams().setKey1(value);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setKey1. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param value by custom1, custom2, custom3
	 */
	T setKey2(String value) {
		try {
			mDefaultEvent.getParams().setKey2(value);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setKey2. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param value by custom1, custom2, custom3
	 */
	T setKey3(String value) {
		try {
			mDefaultEvent.getParams().setKey3(value);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setKey3. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * @param value by custom1, custom2, custom3
	 */
	T setKey4(String value) {
		try {
			mDefaultEvent.getParams().setKey4(value);
		} catch (Exception ex) {
			Logger.error(String.format("Error occurred at setKey4. %s",
					mDefaultEvent.getEvent()), ex);
		}
		return (T)this;
	}

	/**
	 * カスタムパラメータセットメソッド.<br>
	 * @param key 別途定義されたkey名を指定してください.
	 * @param value 上記keyと一対となる値を指定してください.
	 *              数値もStringとしてセットされます.
	 */
	@SuppressWarnings("unchecked")
	public T setCustomParam(String key, String value) {
		// Invalid key or value is rejected with a warning and the event is returned unchanged, so
		// chaining continues without this parameter.
		if (StringUtils.isInvalid(key, value)) {
			Logger.warn("setCustomParam method argument is invalid");
			return (T) this;
		}
		// Unlike the setters above, this call is not wrapped in try/catch, so an exception from
		// params reaches the caller.
		mDefaultEvent.getParams().addCustom(key, value);
		return (T) this;
	}

	/**
	 * カスタムパラメータセットメソッド.<br>
	 * @param key 別途定義されたkey名を指定してください.
	 * @param value 上記keyと一対となる値を指定してください.
	 *              数値もStringとしてセットされます.
	 */
	@SuppressWarnings("unchecked")
	public T setCustomParam(String key, List<String> value) {
		// Same validation as the String overload; the list is passed to params only after this
		// check passes.
		if (StringUtils.isInvalid(key, value)) {
			Logger.warn("setCustomParam method argument is invalid");
			return (T) this;
		}
		mDefaultEvent.getParams().addCustomList(key, value);
		return (T) this;
	}

	/**
	 * @return DefaultEventオブジェクトを返却.
	 */
	DefaultEvent getDefaultEvent() {
		// Package-private so only this package reads the built event.
		return mDefaultEvent;
	}
}
