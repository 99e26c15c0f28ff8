/*
 * Checks a DefaultEvent's parameters before it is accepted. validate first requires a currency and
 * a non-empty items list for purchase and reservation events. It then walks every parameter key,
 * applying length limits to the currency and to listed string keys, and count, length and
 * numeric-range checks to the items list. The first failing check logs the event name and returns
 * false. The nested ValidationRules classes hold the key lists and predicate methods, and
 * EventTypes lists the event names that need a currency and items.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.eventpost.EventValidator.ValidationRules.Checks;
import jp.co.weltalin.android.mobileinsight.eventpost.EventValidator.ValidationRules.ParamKeys;
import jp.co.weltalin.android.mobileinsight.model.DefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.DefaultEvent.DefaultEventParams;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * DefaultEventの検証クラスです。
 *
 */
public class EventValidator {
    /**
     * DefaultEventの検証を行います。
     *
     * @param event DefaultEvent
     * @return true:検証結果OK, false:検証結果NG
     */
    public static boolean validate(DefaultEvent event) {
        DefaultEventParams params = event.getParams();

        // Purchase requirements are checked before any per-key test, so a purchase without a
        // currency fails regardless of its other fields.
        if (!checkCurrency(event.getEvent(), params)) {
            Logger.error(String.format("Invalid event [%s].", event.getEvent()));
            return false;
        }

        // Each key goes through all three checks in order. Each check ignores keys outside its own
        // list, and the lists do not overlap at this level, so a key is really tested by at most
        // one of them.
        for (String key : params.keySet()) {
            Object param = params.get(key);
            if (!checkFieldLength(key, param)) {
                Logger.error(String.format("Invalid event [%s].", event.getEvent()));
                return false;
            }
            if (!checkStringLength(key, param)) {
                Logger.error(String.format("Invalid event [%s].", event.getEvent()));
                return false;
            }
            if (!checkItems(key, param)) {
                Logger.error(String.format("Invalid event [%s].", event.getEvent()));
                return false;
            }
        }

        return true;
    }

    /**
     * Applies only when the event name is in EventTypes.purchaseTypes. For "purchase" with a
     * currency set but items missing or of size 0, the result is false. The items value is cast to
     * ItemList, so another type under "items" throws ClassCastException.
     */
    private static boolean checkCurrency(String event, DefaultEventParams params) {
        if (EventTypes.purchaseTypes.contains(event)) {
            if (params.getCurrency() == null) {
                Logger.error(String.format("Currency is required [%s].", event));
                return false;
            }
            final DefaultEventParams.ItemList items = (DefaultEventParams.ItemList) params.get("items");
            if (items == null || items.size() < 1) {
                Logger.error(String.format("Item is required [%s].", event));
                return false;
            }
        }
        return true;
    }

    private static boolean checkFieldLength(String key, Object param) {
        if (ParamKeys.currencyKeys.contains(key)) {
            // The value is cast to String and its length read, so it must be a non-null String. A
            // 256-character value fails and a 255-character one passes.
            if (Checks.exceedsLength((String) param, 255)) {
                Logger.error(String.format("[%s] is too long.", key));
                return false;
            }
        }
        return true;
    }

    private static boolean checkStringLength(String key, Object param) {
        if (ParamKeys.stringKeys.contains(key)) {
            // content_id may be an Integer, which skips the length check. Any other listed key
            // must hold a non-null String, since it is cast and measured directly.
            if (key.equals("content_id") && param instanceof Integer) return true;

            if (Checks.exceedsLength((String) param, 255)) {
                Logger.error(String.format("[%s] is too long.", key));
                return false;
            }
        }
        return true;
    }

    /**
     * Allows up to 10 items, so an eleventh fails. Within each item, "id" must be a String of at
     * most 255 characters. "price" and "quantity" must be non-negative when Integer, and finite,
     * not NaN and non-negative when Double. Other item keys, and numeric values of other types,
     * pass unchecked.
     */
    private static boolean checkItems(String key, Object param) {
        if ("items".equals(key)) {
            final DefaultEventParams.ItemList items = (DefaultEventParams.ItemList) param;
            if (Checks.exceedsCount(items, 10)) {
                Logger.error(String.format("[%s] list count is over.", key));
                return false;
            }

            for (DefaultEventParams.Item item : items) {
                for (String itemKey : item.keySet()) {
                    if (ParamKeys.idKeys.contains(itemKey)) {
                        if (Checks.exceedsLength((String) item.get(itemKey), 255)) {
                            Logger.error(String.format("[%s.%s] is too long.", key, itemKey));
                            return false;
                        }
                    } else if (ParamKeys.numericKeys.contains(itemKey)) {
                        Object itemVal = item.get(itemKey);
                        if (itemVal instanceof Integer) {
                            if (Checks.isNegativeInt((Integer) item.get(itemKey))) {
                                Logger.error(String.format("[%s.%s] is negative number.", key, itemKey));
                                return false;
                            }
                        } else if (itemVal instanceof Double) {
                            // NaN is tested first, because the negative test alone lets NaN
                            // through: Double.compare(NaN, 0.0) is positive.
                            if (Checks.isNaN((Double) item.get(itemKey))) {
                                Logger.error(String.format("[%s.%s] is NaN.", key, itemKey));
                                return false;
                            }
                            if (Checks.isInfinite((Double) item.get(itemKey))) {
                                Logger.error(String.format("[%s.%s] is infinite.", key, itemKey));
                                return false;
                            }
                            // Uses Double.compare, so -0.0 counts as negative and fails, while 0.0
                            // passes.
                            if (Checks.isNegativeDouble((Double) item.get(itemKey))) {
                                Logger.error(String.format("[%s.%s] is negative number.", key, itemKey));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * イベント検証のルールをまとめたクラスです。
     *
     */
    public static class ValidationRules {
        /**
         * 検証チェックで使用するメソッドをまとめたクラスです。
         *
         */
        public static class Checks {
            /**
             * 通貨情報が検証NGかどうかを判定します。
             *
             * @param currency 通貨情報
             * @return true:検証NG, false:検証NG以外
             */
            public static boolean isCurrencyInvalid(MICurrency currency) {
                // A currency object with a null name is invalid as well as a null currency.
                return currency == null || currency.getName() == null;
            }

            /**
             * 商品一覧が検証NGかどうかを判定します。
             *
             * @param items 商品一覧
             * @return true:検証NG, false:検証NG以外
             */
            public static boolean isItemsEmpty(List<MIEventItems> items) {
                return items == null || items.isEmpty();
            }

            /**
             * 文字列の長さが閾値を超えているかどうかを判定します。
             *
             * @param str    検査対象文字列
             * @param maxLen 許容最大文字数
             * @return true:最大文字数を超過, false:最大文字数内
             */
            public static boolean exceedsLength(String str, int maxLen) {
                // Exactly maxLen characters is allowed: a length of 255 with a limit of 255
                // returns false. A null string throws NullPointerException.
                return str.length() > maxLen;
            }

            /**
             * 商品一覧の要素数が閾値を超えているかどうかを判定します。
             *
             * @param items    商品一覧
             * @param maxCount 許容最大項目数
             * @return true:最大項目数を超過, false:最大項目数内
             */
            public static boolean exceedsCount(DefaultEventParams.ItemList items, int maxCount) {
                // Equal to the limit passes: 10 items with maxCount 10 returns false.
                return items.size() > maxCount;
            }

            /**
             * 数値が負数かどうかを判定します。
             *
             * @param num 数値
             * @return true:負数, false:負数以外
             */
            public static boolean isNegativeDouble(double num) {
                // Double.compare places -0.0 below 0.0, so -0.0 returns true. NaN compares above
                // every value, so it returns false.
                return Double.compare(num, 0.0) < 0;
            }

            /**
             * 数値が NaN (Not a Number) かどうかを判定します。
             *
             * @param num 数値
             * @return true:NaN, false:NaN以外
             */
            public static boolean isNaN(double num) {
                return Double.isNaN(num);
            }

            /**
             * 数値が無限かどうかを判定します。
             *
             * @param num 数値
             * @return true:無限, false:無限以外
             */
            public static boolean isInfinite(double num) {
                return Double.isInfinite(num);
            }

            /**
             * 数値が負数かどうかを判定します。
             *
             * @param num 数値
             * @return true:負数, false:負数以外
             */
            public static boolean isNegativeInt(int num) {
                return num < 0;
            }

            /**
             * 文字列が null かどうかを判定します。
             *
             * @param value 文字列
             * @return true:null, false:null以外
             */
            public static boolean isNullString(String value) {
                return value == null;
            }

            /**
             * 商品一覧が null かどうかを判定します。
             *
             * @param item 商品一覧
             * @return true:null, false:null以外
             */
            public static boolean isNullItem(MIEventItems item) {
                return item == null;
            }
        }

        /**
         * パラメータのKEYをまとめたクラスです。
         *
         */
        public static class ParamKeys {
            /**
             * Double-brace initializers create mutable public lists, and lookups use contains.
             * Adding an entry at runtime changes validation everywhere.
             */
            public static final List<String> currencyKeys = new ArrayList<String>() {{
                add("currency");
            }};

            /**
             * content_id is listed here and is given the Integer exemption in checkStringLength.
             */
            public static final List<String> stringKeys = new ArrayList<String>() {{
                add("id");
                add("query");
                add("method");
                add("content_name");
                add("content_type");
                add("content_id");
                add("status");
                add("event");
                add("deeplink_uri");
                add("key1");
                add("key2");
                add("key3");
                add("key4");
            }};

            /**
             * Matched against keys inside each item, not top-level params; a top-level "id" is
             * covered by stringKeys.
             */
            public static final List<String> idKeys = new ArrayList<String>() {{
                add("id");
            }};

            /**
             * Only these item keys receive the negative, NaN and infinity checks.
             */
            public static final List<String> numericKeys = new ArrayList<String>() {{
                add("price");
                add("quantity");
            }};
        }
    }

    public static class EventTypes {
        /**
         * List.contains matches event names exactly and case-sensitively, so "Purchase" is not
         * treated as a purchase.
         */
        public static final List<String> purchaseTypes = new ArrayList<String>() {{
            add("purchase");
            add("reservation");
        }};
    }
}
