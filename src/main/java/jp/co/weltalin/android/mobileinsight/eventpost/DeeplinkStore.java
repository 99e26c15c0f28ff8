/*
 * Keeps the latest deferred deeplink URL and attribution in memory, backed by TrackingPreferences.
 * The constructor loads both from preferences, and the getters return the cached copies. Each
 * setter writes through to preferences only when ObjectUtil.isEqual finds the new value different
 * from the cached one. The cache lives in instance fields, so each instance compares against its
 * own copy of what was loaded or last set.
 */
package jp.co.weltalin.android.mobileinsight.eventpost;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.AttributionBuilder;
import jp.co.weltalin.android.mobileinsight.MIAttribution;
import jp.co.weltalin.android.mobileinsight.storage.TrackingPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ObjectUtil;

/**
 * 最新の Deeplink URL、および広告成果情報を管理します。
 *
 */
public class DeeplinkStore {
    /**
     * Used for every preferences read and write made by this instance.
     */
    private Context context;
    /**
     * Rebuilt from six separately stored fields at construction, then replaced only by
     * setAttribution.
     */
    private MIAttribution attribution;
    private String deeplink;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public DeeplinkStore(Context context) {
        this.context = context;
        // Loading here means the getters return stored values at once. It also means the first
        // setter call compares against what was persisted, not against an empty field.
        loadSaved();
    }

    /**
     * 現在の Deeplink URL を取得します。
     *
     * @return Deeplink URL
     */
    public String getDeeplink() {
        return deeplink;
    }

    /**
     * Deeplink を設定します。
     * 現在の Deeplink を比較して変更があった場合のみ保存します。
     *
     * @param deeplink Deeplink
     */
    public void setDeeplink(String deeplink) {
        // Equal values skip both the field update and the preference write. Setting the same URL
        // twice therefore writes only once.
        if (ObjectUtil.isEqual(deeplink, this.deeplink)) {
            Logger.debug("deeplink not changed, skip");
            return;
        }
        this.deeplink = deeplink;

        saveDeeplink();
    }

    /**
     * 現在に広告成果情報を取得します。
     *
     * @return 広告成果情報
     */
    public MIAttribution getAttribution() {
        return attribution;
    }

    /**
     * 広告成果情報を設定します。
     * 現在の広告成果情報を比較して変更があった場合のみ保存します。
     *
     * @param attribution 広告成果情報
     */
    public void setAttribution(MIAttribution attribution) {
        // Same rule as setDeeplink: an equal attribution leaves the cache and preferences
        // untouched.
        if (ObjectUtil.isEqual(attribution, this.attribution)) {
            Logger.debug("attribution not changed, skip");
            return;
        }
        this.attribution = attribution;

        saveAttribution();
    }

    /**
     * 保存された Deeplink URL およびを広告成果情報を読み込みます。
     * 読み込んだ Deeplink URL および広告成果情報は保持します。
     */
    private void loadSaved() {
        this.deeplink = TrackingPreferences.getDeferedDeeplinkUrl(context);

        // The cached attribution is assembled from the six stored network, campaign and ad group
        // values, whatever they currently hold.
        this.attribution = new AttributionBuilder()
                .setNetworkId(TrackingPreferences.getAttributionNetworkId(context))
                .setNetworkName(TrackingPreferences.getAttributionNetworkName(context))
                .setCampaignId(TrackingPreferences.getAttributionCampaignId(context))
                .setCampaignName(TrackingPreferences.getAttributionCampaignName(context))
                .setAdGroupId(TrackingPreferences.getAttributionAdgroupId(context))
                .setAdGroupName(TrackingPreferences.getAttributionAdgroupName(context))
                .build();
    }

    /**
     * 広告成果情報を保存します。
     */
    private void saveAttribution() {
        Logger.debug("saving attribution ...");
        // Each of the six fields is written by its own call, in the same field order that
        // loadSaved reads them back.
        TrackingPreferences.setAttributionNetworkId(context, attribution.getNetworkId());
        TrackingPreferences.setAttributionNetworkName(context, attribution.getNetworkName());
        TrackingPreferences.setAttributionCampaignId(context, attribution.getCampaignId());
        TrackingPreferences.setAttributionCampaignName(context, attribution.getCampaignName());
        TrackingPreferences.setAttributionAdgroupId(context, attribution.getAdGroupId());
        TrackingPreferences.setAttributionAdgroupName(context, attribution.getAdGroupName());
        Logger.debug("save attribution completed");
    }

    /**
     * Deeplink URL を保存します。
     */
    private void saveDeeplink() {
        TrackingPreferences.setDeferedDeeplinkUrl(context, deeplink);
    }
}
