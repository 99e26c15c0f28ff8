/*
 * Stores the user's customer id, gender, birth year, attributes and mail address. Each setter
 * normalizes its input, clamps it or rejects it, then logs the result. reset restores the empty
 * defaults and also runs from the constructor. The mail address is stored as a digest keyed with
 * the secret from SdkContext, never as the raw value.
 */
package jp.co.weltalin.android.mobileinsight.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.core.SdkContext;
import jp.co.weltalin.android.mobileinsight.util.LengthLimits;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.StringUtils;

/**
 * MITのユーザープロファイルクラス．
 */
public class UserProfile {

  /**
   * Empty string means unset. The setter stores whatever is passed, including null.
   */
  private String customerId;
  // 0: MALE, 1: FEMALE, 2: UNKNOWN
  private int gender;
  private int birthYear;
  private String attribute;
  private Map<String, String> attributes;
  private String mailAddress;

  public UserProfile() {
    this.reset();
  }

  /**
   * ユーザプロファイルのリセットを行います．
   */
  public void reset() {
    this.customerId = "";
    this.gender = MIUserData.GENDER_UNKNOWN;
    this.birthYear = 0;
    this.attribute = "";
    // Replaces the map object, so a map obtained earlier from getAttributes keeps its old entries.
    // ConcurrentHashMap rejects null keys and values, which is why addAttribute filters them out.
    this.attributes = new ConcurrentHashMap<String, String>();
    this.mailAddress = "";
  }

  /**
   * CustomerIDを取得します．
   *
   * @return CustomerID
   */
  public String getCustomerId() {
    return customerId;
  }

  /**
   * CustomerIDを設定します．
   *
   * @param customerId CustomerID
   */
  public void setCustomerId(String customerId) {
    this.customerId = customerId;
    Logger.debug("Set customerId: [" + this.customerId + "]");
  }

  /**
   * 性別を取得します．
   *
   * @return 性別
   */
  public int getGender() {
    return gender;
  }

  /**
   * 性別を設定します．
   *
   * @param gender 性別 (0: MALE, 1: FEMALE, それ以外: UNKNOWN)
   */
  public void setGender(int gender) {
    // Any other value is mapped to UNKNOWN. For example, setGender(7) stores GENDER_UNKNOWN.
    if (gender == MIUserData.GENDER_MALE || gender == MIUserData.GENDER_FEMALE) {
      this.gender = gender;
    } else {
      this.gender = MIUserData.GENDER_UNKNOWN;
    }

    Logger.debug("Set gender: [" + this.genderLabel(this.gender) + "]");
  }

  /**
   * Birth Yearを取得します．
   *
   * @return Birth Year
   */
  public String getBirthYear() {
    // Returns a string, which is "" when no year has been set.
    return this.formatBirthYear(this.birthYear);
  }

  /**
   * 誕生年を設定します．
   *
   * @param year 西暦
   */
  public void setBirth(int year) {
    // Values below 1 are clamped to 0, meaning unset. For example, -5 becomes 0.
    this.birthYear = (year < 1 ? 0 : year);
    Logger.debug("Set birth: [" + this.birthYear + "]");
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }

  public void addAttribute(String key, String value) {
    // The check uses the current size before adding, so once the limit is reached even an existing
    // key cannot be updated.
    if (LengthLimits.isAtLeastMinimum(this.attributes.size())) {
      Logger.warn("User attributes is full.");
      return;
    }

    if (key != null && value != null) {
      // Keys and values are truncated by different LengthLimits methods.
      key = LengthLimits.truncate(key);
      value = LengthLimits.truncateLong(value);
      this.attributes.put(key, value);

      Logger.debug("Add attributes: [" + this.attributes + "]");
    } else {
      Logger.warn("key or value is null on User attributes.");
    }
  }

  public void removeAttribute(String key) {
    this.attributes.remove(key);
  }

  public String getMailAddress() {
    return this.mailAddress;
  }

  /**
   * Stores the value as given, with no emptiness, length or digest checks.
   */
  public void setMailAddressValue(String value) {
    this.mailAddress = value;
  }

  public void setMailAddress(String value) {
    // An empty or null input clears the address instead of hashing it.
    if (StringUtils.isEmpty(value)) {
      setMailAddressValue("");
      return;
    }

    // An over-long address is rejected and the previous address is kept.
    if (LengthLimits.isOverMaximum(value.length())) {
      Logger.error("User mail address is too long.");
      return;
    }

    // A null result, for example when no secret is set, leaves the old address
    // unchanged.
    String address = LengthLimits.digest(
        value,
        SdkContext.getInstance().getSecret()
    );

    if (address == null) {
      Logger.error("User mail address encoding error.");
      return;
    }

    setMailAddressValue(address);
    Logger.debug("Set mail address: [" + value + "]");
  }

  /**
   * カスタマー属性を取得します．
   *
   * @return カスタマー属性情報
   */
  @Deprecated
  public String getAttribute() {
    return attribute;
  }

  /**
   * カスタマー属性を設定します．
   *
   * @param attribute カスタマー属性情報
   */
  @Deprecated
  public void setAttribute(String attribute) {
    this.attribute = attribute;
    Logger.debug("Set attribute: [" + this.attribute + "]");
  }

  /**
   * Month 1 is February in Calendar, but only the year is printed, so the month does not matter.
   * For example, 1990 gives "1990", and "yyyy" pads 850 to "0850".
   */
  private String formatBirthYear(int year) {
    if (year < 1) {
      return "";
    }

    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, 1, 1);
    return new SimpleDateFormat("yyyy").format(calendar.getTime());
  }

  /**
   * Returns "ERROR" for any value outside the three gender constants.
   */
  private String genderLabel(int gender) {
    switch (gender) {
      case MIUserData.GENDER_MALE:
        return "MALE";
      case MIUserData.GENDER_FEMALE:
        return "FEMALE";
      case MIUserData.GENDER_UNKNOWN:
        return "UNKNOWN";
    }
    return "ERROR";
  }
}
