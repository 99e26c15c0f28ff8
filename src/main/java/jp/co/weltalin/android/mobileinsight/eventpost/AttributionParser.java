/*
 * Reads the optional deferrer link string and attribution object out of a parsed event-post
 * response body. Both methods are static and independent, and EventPoster calls them one after the
 * other on the same JSON object.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import jp.co.weltalin.android.mobileinsight.AttributionBuilder;
import jp.co.weltalin.android.mobileinsight.MIAttribution;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベントの response からDeferrerLinkや広告成果情報を取得します。
 *
 */
public class AttributionParser {
    /**
     * Deferrer Link を取得します。
     *
     * @param json Deferrer Link を含むJSON
     * @return Deferrer Link
     * @throws JSONException
     */
    public static String parseDeferrerLink(JSONObject json) throws JSONException {
        // EventPoster treats a null result as no link and then skips the deeplink callback.
        return JsonUtils.optString(json, "deferrer_link");
    }

    /**
     * MIAttribution を取得します。
     *
     * @param json MIAttribution を含むJSON
     * @return MIAttribution
     * @throws JSONException
     */
    public static MIAttribution parseAttribution(JSONObject json) throws JSONException {
        final JSONObject attribution = JsonUtils.optJsonObject(json, "attribution");
        // A body without an "attribution" object yields null, which EventPoster takes to mean that
        // there is nothing to report.
        if (attribution == null) {
            return null;
        }

        // Missing numeric fields default to 0 and missing names to null. A partial object such as
        // {"network_id":5} still builds, with campaign and ad group ids of 0 and null names.
        return new AttributionBuilder()
                .setNetworkId(attribution.optInt("network_id", 0))
                .setNetworkName(attribution.optString("network_name", null))
                .setCampaignId(attribution.optInt("campaign_id", 0))
                .setCampaignName(attribution.optString("campaign_name", null))
                .setAdGroupId(attribution.optInt("adgroup_id", 0))
                .setAdGroupName(attribution.optString("adgroup_name", null))
                .build();
    }
}
