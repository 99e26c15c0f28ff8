/*
 * Describes a currency by its name and a hard or soft flag. Eight predefined constants are hard,
 * and hard() and soft() build further instances by name. There is no equals override, so
 * hard("USD") is a new object that is neither == nor equal() to USD.
 */
package jp.co.weltalin.android.mobileinsight;

import jp.co.weltalin.android.mobileinsight.util.StringDefaults;

public final class MICurrency {
  public static final String CURRENCY = "currency";
  public static final String IS_SOFT_CURRENCY = "is_soft_currency";

  public static final MICurrency CNY = new MICurrency("CNY", true);
  public static final MICurrency EUR = new MICurrency("EUR", true);
  public static final MICurrency GBP = new MICurrency("GBP", true);
  public static final MICurrency IDR = new MICurrency("IDR", true);
  public static final MICurrency JPY = new MICurrency("JPY", true);
  public static final MICurrency KRW = new MICurrency("KRW", true);
  public static final MICurrency SGD = new MICurrency("SGD", true);
  public static final MICurrency USD = new MICurrency("USD", true);

  /**
   * Both initializers are overwritten by the only constructor, so StringDefaults.DEFAULT never
   * survives into an instance.
   */
  private String mCurrencyName = StringDefaults.DEFAULT;
  private boolean mIsHardCurrency = true;

  private MICurrency (String currencyName, boolean isHardCurrency) {
    mCurrencyName = currencyName;
    mIsHardCurrency = isHardCurrency;
  }

  public static MICurrency hard(String currencyName) {
    return new MICurrency(currencyName, true);
  }

  public static MICurrency soft(String currencyName) {
    return new MICurrency(currencyName, false);
  }

  public String getName() {
    return mCurrencyName;
  }

  public boolean isHardCurrency() {
    return mIsHardCurrency;
  }

  /**
   * There is no separate soft flag; softness is always the negation of mIsHardCurrency.
   */
  public boolean isSoftCurrency() {
    return !mIsHardCurrency;
  }
}
