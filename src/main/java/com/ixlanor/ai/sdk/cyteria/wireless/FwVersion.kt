/*
 * Holds a firmware version name and a factory level, read by Gson from the JSON keys "fwVersion"
 * and "appFactoryLevel".
 */
package com.ixlanor.ai.sdk.cyteria.wireless

import com.google.gson.annotations.SerializedName

data class FwVersion(
    @SerializedName("fwVersion")
    val fwVersionName: String,

    @SerializedName("appFactoryLevel")
    val appFactoryLevel: Int
) {

}
