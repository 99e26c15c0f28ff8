/*
 * Holds one install's attribution: campaign, network and ad group, each as an id and a name, any
 * of which may be null. Setters and the constructor are package-private, so only code in this
 * package fills an instance, while the getters are public. equals and hashCode both use all six
 * fields through ObjectUtil, so two instances with the same six values behave as one key in
 * hash-based collections.
 */
package jp.co.weltalin.android.mobileinsight;

import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;

/**
 * アトリビューション情報を保持するクラスです。各種データは<code>null</code>になることがあります。
 */
public final class MIAttribution {

  /**
   * キャンペーンIDを設定します。
   *
   * @param campaign_id キャンペーンID
   */
  void setCampaignId(Integer campaign_id) {
    this.campaignId = campaign_id;
  }

  /**
   * {@link MIAttribution#setCampaignId(Integer)}にてキャンペーンIDとして設定した値を返します。
   *
   * @return キャンペーンID
   */
  public Integer getCampaignId() {
    return campaignId;
  }

  /**
   * キャンペーン名を設定します。
   *
   * @param campaign_name キャンペーン名
   */
  void setCampaignName(String campaign_name) {
    this.campaignName = campaign_name;
  }

  /**
   * {@link MIAttribution#setCampaignName(String)}にてキャンペーン名として設定された値を返します。
   *
   * @return キャンペーン名
   */
  public String getCampaignName() {
    return campaignName;
  }

  /**
   * ネットワークIDを設定します。
   *
   * @param network_id ネットワークID
   */
  void setNetworkId(Integer network_id) {
    this.networkId = network_id;
  }

  /**
   * {@link MIAttribution#setNetworkId(Integer)}にてネットワークIDとして設定された値を返します。
   *
   * @return ネットワークID
   */
  public Integer getNetworkId() {
    return networkId;
  }

  /**
   * ネットワーク名を設定します。
   *
   * @param network_name ネットワーク名
   */
  void setNetworkName(String network_name) {
    this.networkName = network_name;
  }

  /**
   * {@link MIAttribution#setNetworkName(String)}にてネットワーク名として設定された値を返します。
   *
   * @return ネットワーク名
   */
  public String getNetworkName() {
    return networkName;
  }

  /**
   * 広告グループIDを設定します。
   *
   * @param adgroup_id 広告グループID
   */
  void setAdGroupId(Integer adgroup_id) {
    this.adGroupId = adgroup_id;
  }

  /**
   * {@link MIAttribution#setAdGroupId(Integer)}にて広告グループIDとして設定された値を返します。
   *
   * @return 広告グループID
   */
  public Integer getAdGroupId() {
    return adGroupId;
  }

  /**
   * 広告グループ名を設定します。
   *
   * @param adgroup_name 広告グループ名
   */
  void setAdGroupName(String adgroup_name) {
    this.adGroupName = adgroup_name;
  }

  /**
   * {@link MIAttribution#setAdGroupName(String)}にて広告グループ名として設定された値を返します。
   *
   * @return 広告グループ名
   */
  public String getAdGroupName() {
    return adGroupName;
  }

  /**
   * Ids are boxed Integer, so an id that was never set stays null and is not confused with 0.
   */
  private Integer campaignId;
  private String campaignName;
  private Integer networkId;
  private String networkName;
  private Integer adGroupId;
  private String adGroupName;

  /**
   * A new instance starts with all six fields null until the package's setters fill them.
   */
  MIAttribution () {
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof is false for null, so equals(null) returns false without reading any field.
    if (!(obj instanceof MIAttribution)) {
      return false;
    }

    MIAttribution o = (MIAttribution) obj;
    // The fields are checked in a different order than they are declared, but the set is the same
    // six that hashCode uses, which keeps the two consistent.
    return (
      ObjectUtil.equal(networkId, o.getNetworkId()) &&
      ObjectUtil.equal(networkName, o.getNetworkName()) &&
      ObjectUtil.equal(campaignId, o.getCampaignId()) &&
      ObjectUtil.equal(campaignName, o.getCampaignName()) &&
      ObjectUtil.equal(adGroupId, o.getAdGroupId()) &&
      ObjectUtil.equal(adGroupName, o.getAdGroupName()));
  }

  @Override
  public int hashCode() {
    // The hash is built from the same six fields, in the same order that equals compares them.
    return ObjectUtil.hash(
      networkId,
      networkName,
      campaignId,
      campaignName,
      adGroupId,
      adGroupName
    );
  }
}
