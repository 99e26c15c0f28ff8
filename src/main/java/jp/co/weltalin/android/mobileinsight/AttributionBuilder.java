/*
 * Collects optional network, campaign and ad group ids and names through chained setters, then
 * build copies them all into a new MIAttribution; anything never set reaches it as null.
 */
package jp.co.weltalin.android.mobileinsight;

public class AttributionBuilder {

    private Integer networkId;
    private String networkName;
    private Integer campaignId;
    private String campaignName;
    private Integer adGroupId;
    private String adGroupName;

    public AttributionBuilder() {}

    public AttributionBuilder setCampaignId(Integer campaignId) {
        // Only ids above zero are kept; zero or negative leaves the earlier value, and a null
        // argument throws NullPointerException when unboxed for the comparison.
        if (campaignId > 0)
        this.campaignId = campaignId;
        return this;
    }

    public AttributionBuilder setCampaignName(String campaignName) {
        this.campaignName = campaignName;
        return this;
    }

    public AttributionBuilder setNetworkId(Integer networkId) {
        // Unlike the campaign and ad group ids, zero is accepted here, so only negative network
        // ids are dropped.
        if (networkId >= 0)
        this.networkId = networkId;
        return this;
    }

    public AttributionBuilder setNetworkName(String networkName) {
        this.networkName = networkName;
        return this;
    }

    public AttributionBuilder setAdGroupId(Integer adGroupId) {
        if (adGroupId > 0)
        this.adGroupId = adGroupId;
        return this;
    }

    public AttributionBuilder setAdGroupName(String adGroupName) {
        this.adGroupName = adGroupName;
        return this;
    }

    public final MIAttribution build() {
        MIAttribution attrib = new MIAttribution();
        attrib.setNetworkId(networkId);
        attrib.setNetworkName(networkName);

        attrib.setCampaignId(campaignId);
        attrib.setCampaignName(campaignName);

        attrib.setAdGroupId(adGroupId);
        attrib.setAdGroupName(adGroupName);
        return attrib;
    }
}
