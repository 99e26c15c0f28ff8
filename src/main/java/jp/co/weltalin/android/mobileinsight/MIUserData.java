/*
 * Wraps a UserProfile and exposes its id, gender, birth year, key-value attributes, mail address
 * and an older single targeting attribute. Every public method catches any Exception, logs it with
 * Logger.d, and then returns a fallback instead of throwing. The fallback is null for object
 * results, GENDER_UNKNOWN for gender, or nothing for setters. Package-private setUserData and
 * getUserData let code in this package swap or read the underlying profile.
 */
package jp.co.weltalin.android.mobileinsight;

import java.util.Map;

import jp.co.weltalin.android.mobileinsight.model.UserProfile;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * MobileInsightにより計測されたユーザの情報を格納するためのクラスです
 */
public final class MIUserData {
  /**
   * 男性
   */
  public static final int GENDER_MALE = 0;

  /**
   * 女性
   */
  public static final int GENDER_FEMALE = 1;

  /**
   * 不明
   */
  public static final int GENDER_UNKNOWN = 2;

  /**
   * Each instance starts with its own fresh profile until setUserData replaces it.
   */
  private UserProfile mUserData = new UserProfile();

  public MIUserData() {
  }

  /**
   * ユーザIDを格納したStringを返します。
   *
   * @return ユーザID
   */
  public String getId() {
    // A failure in the profile, including a null profile, is logged and turned into a null result.
    try {
      return mUserData.getCustomerId();
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
      return null;
    }
  }

  /**
   * ユーザID用文字列を、MIユーザオブジェクトに設定します。
   *
   * @param id ユーザIDの文字列を指定します。
   */
  public void setId(String id) {
    try {
      mUserData.setCustomerId(id);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  /**
   * ユーザの性別を取得します。
   *
   * @return 性別を表す整数値を返します。
   */
  public int getGender() {
    try {
      return mUserData.getGender();
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
      // Falls back to 2 (unknown) rather than 0, which would read as male.
      return GENDER_UNKNOWN;
    }
  }

  /**
   * 性別を表す数値を、MIユーザオブジェクトに設定します。
   *
   * @param gender 性別を表す数値を渡します。0は男性、1は女性、2が不明を表します。
   */
  public void setGender(int gender) {
    try {
      // No range check happens here; any int is passed straight to the profile.
      mUserData.setGender(gender);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  /**
   * ユーザの生年を文字列として取得します。
   *
   * @return 生年を文字列として返します。
   */
  public String getBirth() {
    // Read back as a String although setBirth takes an int; that conversion happens inside
    // UserProfile.
    try {
      return mUserData.getBirthYear();
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
      return null;
    }
  }

  /**
   * ユーザの生年を、MIユーザオブジェクトに設定します。
   *
   * @param birth 整数値で生年を渡します。
   */
  public void setBirth(int birth) {
    try {
      mUserData.setBirth(birth);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  /**
   * ユーザ属性値を取得して、Mapとして返します。
   *
   * @return Mapが返り、キーと値をStringとして保有しています。
   */
  public Map<String, String> getAttributes() {
    try {
      // Returns null on failure, so callers must check before iterating.
      return mUserData.getAttributes();
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
      return null;
    }
  }

  /**
   * ユーザ属性値を追加、変更します。
   *
   * @param key 属性のキーを指定します。
   * @param value 属性の値を指定します。
   */
  public void setAttributes(String key, String value) {
    try {
      // Despite the plural name, each call adds or replaces a single key.
      mUserData.addAttribute(key, value);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  /**
   * ユーザ属性値を削除します。
   *
   * @param key 削除する属性値のキーを渡します。
   */
  public void deleteAttributes(String key) {
    try {
      mUserData.removeAttribute(key);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  /**
   * ユーザのメールアドレスを格納したStringを、ユーザオブジェクトに設定します。
   *
   * @param mailAddress ユーザのメールアドレスをStringとして渡します。
   */
  public void setMailAddress(String mailAddress) {
    try {
      mUserData.setMailAddress(mailAddress);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  /**
   * targeting属性を取得して返します。
   *
   * @return targeting属性を返します。
   */
  @Deprecated
  public String getAttribute() {
    try {
      return mUserData.getAttribute();
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
      return null;
    }
  }

  /**
   * targeting属性を一つのStringとして、MIユーザオブジェクトに設定します。
   *
   * @param attribute targeting属性を1つStringで渡します。
   */
  @Deprecated
  public void setAttribute(String attribute) {
    try {
      mUserData.setAttribute(attribute);
    } catch (Exception e) {
      Logger.d("MIUserData error.", e);
    }
  }

  void setUserData(UserProfile userData) {
    // A null here is accepted. Later calls then throw NullPointerException inside their try
    // blocks, so getters return their fallbacks and setters do nothing.
    mUserData = userData;
  }

  UserProfile getUserData() {
    return mUserData;
  }
}
