/*
 * Serializes as a subscriber body with the Email and CustomFields JSON keys.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities

import com.google.gson.annotations.SerializedName

data class MoosendSubscriber(
        @SerializedName("Email")
        val email : String,
        @SerializedName("CustomFields")
        val customFields : List<String>
)
