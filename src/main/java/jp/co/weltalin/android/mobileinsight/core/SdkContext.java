/*
 * Holds SDK-wide settings in one process-wide instance: app id, secret, the Application, endpoint
 * type, the two listeners and the user profile. Every field starts as null and stays so until its
 * setter runs. Callers reach the values through getInstance, so a value set in one place is seen
 * everywhere else. For example, UserProfile.setMailAddress reads the secret from here at the
 * moment it is called. The fields have no synchronization.
 */
package jp.co.weltalin.android.mobileinsight.core;

import android.app.Application;
import android.content.Context;

import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.model.UserProfile;

/**
 * MIT内で使いまわしするものをここに突っ込む
 */
public class SdkContext {

  /**
   * Created eagerly when the class loads, and the constructor is private, so this is the only
   * instance that ever exists.
   */
  private static SdkContext instance = new SdkContext();

  public static SdkContext getInstance() {
    return SdkContext.instance;
  }

  private String appId;
  private String secret;
  private Application application;
  private String endpointType;
  private MobileInsight.DeepLinkListener deepLinkListener;
  private UserProfile userProfile;
  private MobileInsight.AttributionListener attributionListener;

  private SdkContext() {

  }

  public String getAppId() {
    return this.appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getSecret() {
    return this.secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  /**
   * Returns the same object as getApplication, typed as a Context for code that only needs a
   * Context.
   */
  public Context getContext() {
    return application;
  }

  public Application getApplication() {
    return application;
  }

  public void setApplication(Application application) {
    this.application = application;
  }

  public String getEndpointType() {
    return endpointType;
  }

  public void setEndpointType(String endpointType) {
    this.endpointType = endpointType;
  }

  public MobileInsight.DeepLinkListener getDeepLinkListener() {
    return deepLinkListener;
  }

  public void setDeepLinkListener(MobileInsight.DeepLinkListener deepLinkListener) {
    this.deepLinkListener = deepLinkListener;
  }

  public UserProfile getUserProfile() {
    return this.userProfile;
  }

  public void setUserProfile(UserProfile userProfile) {
    this.userProfile = userProfile;
  }

  public MobileInsight.AttributionListener getAttributionListener() {
    return this.attributionListener;
  }

  public void setAttributionListener(MobileInsight.AttributionListener attributionListener) {
    this.attributionListener = attributionListener;
  }
}
