/*
 * Holds a record pairing an app feature name with a sku, plus an optional record id. The class
 * offers getters only, so the values are fixed once it is constructed. The feature and sku are
 * null-checked in the constructor, which lets hashCode hash them without guards, while recordId
 * may be null and then hashes as 0.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class UnlockedByRewardsAdsData {

    private Integer recordId;
    private String app_feature;
    private String sku;

    public UnlockedByRewardsAdsData(Integer recordId, String app_feature, String sku) {
        Intrinsics.checkNotNullParameter(app_feature, "app_feature");
        Intrinsics.checkNotNullParameter(sku, "sku");
        this.recordId = recordId;
        this.app_feature = app_feature;
        this.sku = sku;
    }

    public final String getAppFeature() {
        return this.app_feature;
    }

    public final String getSku() {
        return this.sku;
    }

    public final Integer getRecordId() {
        return this.recordId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnlockedByRewardsAdsData)) {
            return false;
        }
        UnlockedByRewardsAdsData unlockedByRewardsAdsData = (UnlockedByRewardsAdsData) obj;
        if (!Intrinsics.areEqual(this.recordId, unlockedByRewardsAdsData.recordId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.app_feature, unlockedByRewardsAdsData.app_feature)) {
            return false;
        }
        return Intrinsics.areEqual(this.sku, unlockedByRewardsAdsData.sku);
    }

    @Override
    public int hashCode() {
        Integer recordId = this.recordId;
        return ((recordId == null ? 0 : recordId.hashCode()) * 31 + this.app_feature.hashCode()) * 31 + this.sku.hashCode();
    }

    @Override
    public String toString() {
        return "UnlockedByRewardsAdsData(_id=" + this.recordId + ", app_feature=" + this.app_feature + ", sku="
                + this.sku + ")";
    }
}
