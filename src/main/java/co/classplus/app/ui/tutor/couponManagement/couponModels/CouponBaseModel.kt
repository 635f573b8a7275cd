package co.classplus.app.ui.tutor.couponManagement.couponModels

import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GraphQlError

/** The answer to a coupon lookup by code: the coupon under data, or the errors. */
class CouponBaseModel {
    var data: CouponData? = null
    var errors: List<GraphQlError>? = null

    class CouponData {
        var coupon: CourseCouponsModel.Coupon? = null
    }
}
