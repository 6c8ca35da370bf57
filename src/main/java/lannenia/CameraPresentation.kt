/*
 * Holds one camera's id, name, flags and availability, and can be passed between Android
 * components as a Parcelable or serialized as a Serializable. Writing and reading a parcel is
 * split between writeToParcel and the nested creator, which must handle the fields in the same
 * order. Equality and hashing use all four fields, so an edited copy no longer equals its source.
 */
package lannenia

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon_local_1504.R
import java.io.Serializable

data class CameraPresentation(
    val id: Int,
    var name: String,
    var flags: Int,
    var isAvailable: Boolean
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0
    /**
     * A blank name falls back to the localized camera label plus the id, so id 3 with name " "
     * shows as that label followed by " 3".
     */
    fun getDisplayName(context: Context) = if(name.isBlank()) "${context.getString(R.string.cam)} $id" else name
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraPresentation) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (flags != other.flags) return false
        if (isAvailable != other.isAvailable) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + flags.hashCode()
        result = 31 * result + isAvailable.hashCode()
        return result
    }

    override fun toString(): String {
        // The text uses a different class name from this class.
        return "VideoSettingCameraPresentation(id=$id, name=$name, flags=$flags, isAvailable=$isAvailable)"
    }

    /**
     * The order id, name, flags, availability must match createFromParcel exactly, or fields are
     * read into the wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        // this is needed because the flags parameter of this method shadows the property.
        dest.writeInt(this.flags)
        // The boolean is stored as 1 or 0 and is read back as true for any nonzero value.
        dest.writeInt(if (isAvailable) 1 else 0)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where the Android parcel machinery
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CameraPresentation> = CameraPresentationCreator()
    }

    class CameraPresentationCreator : Parcelable.Creator<CameraPresentation> {
        override fun newArray(size: Int): Array<CameraPresentation?> = arrayOfNulls(size)
        override fun createFromParcel(source: Parcel): CameraPresentation {
            return CameraPresentation(
                id = source.readInt(),
                name = source.readString()!!,
                flags = source.readInt(),
                isAvailable = source.readInt() != 0
            )
        }
    }

}
