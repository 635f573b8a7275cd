package co.classplus.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/** The answer to a coupon redeem or reverse mutation: the redemption, or null when no coupon has the code. */
class CouponMutationModel {
    var errors: List<GraphQlError>? = null
    var data: Redemption? = null

    class Redemption {
        var id: String? = null
    }
}

/** The best coupon for a course; data is null when there is none. */
class MaxDiscountModel {
    var data: Data? = null

    class Data {
        var optimumCoupon: OptimumCoupon? = null
    }

    class OptimumCoupon {
        var coupon: CourseCouponsModel.Coupon? = null
        var maxDiscount: Int? = null
    }
}

class LikeResponseModel {
    var message: String? = null
    var data: LikeStatus? = null

    class LikeStatus {
        var status: Int = 0
    }
}

class UpcomingLiveResponseModel {
    @SerializedName("data")
    var upcomingDataModel: UpcomingData? = null

    class UpcomingData {
        @SerializedName("liveClasses")
        var upcomingLiveModelList: List<UpcomingLiveModel>? = null
    }

    class UpcomingLiveModel {
        var id: Int = 0
        var title: String? = null
    }
}

/** The details of a joined live session, from the live-video service. */
class LiveSessionResponseModel {
    var data: LiveSessionData? = null

    class LiveSessionData {
        var channelName: String? = null
        var role: String? = null
    }
}

class CourseListResponseModel {
    var courseList: List<CourseItem>? = null

    class CourseItem {
        var name: String? = null
    }
}
