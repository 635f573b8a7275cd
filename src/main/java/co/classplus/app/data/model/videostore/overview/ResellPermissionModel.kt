/*
 * Lets a course's resell permission travel through an Android Parcel, writing the key, then the
 * status.
 */
package co.classplus.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable

/** One resell permission of a course: its key and its status. */
class ResellPermissionModel(val key: String, val status: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeInt(status)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ResellPermissionModel> {
        /**
         * Reads the fields in the order they were written. The !! throws if the key was written as
         * null.
         */
        override fun createFromParcel(source: Parcel) =
            ResellPermissionModel(source.readString()!!, source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<ResellPermissionModel>(size)
    }
}
