/*
 * Holds a Moosend reply with a numeric code, an optional error and an optional Context, mapped
 * from capitalized JSON keys.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities

import com.google.gson.annotations.SerializedName

data class MoosendResponse(
        @SerializedName("Code")
        val code : Int,
        @SerializedName("Error")
        val error : String?,
        @SerializedName("Context")
        val context: Context?,
) {
    override fun toString() : String {
        // A null error prints as "nil", and a null context prints as "null".
        return "code: $code, error: ${error ?: "nil"}, context: $context"
    }
}
