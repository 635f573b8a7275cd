package co.classplus.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/** The answer to a coupon or course price query: the price, the applied coupon's label, and a page of coupons. */
class CourseCouponsModel {
    var errors: List<GraphQlError>? = null
    var data: CouponsData? = null

    class CouponsData {
        @SerializedName("coupons")
        var couponsList: List<CouponItem>? = null
        var label: Label? = null
        var price: Int? = null
        var discount: Int? = null
        var payable: Int? = null
    }

    class CouponItem {
        var coupon: Coupon? = null
    }

    /** The coupon summary text; redeemId is the claimed redeem, if any. */
    class Label {
        var text: String? = null
        var redeemId: String? = null
    }

    class Coupon {
        var id: String? = null
        var code: String? = null
        var name: String? = null
        var totalRedeem: Int? = null
    }
}
