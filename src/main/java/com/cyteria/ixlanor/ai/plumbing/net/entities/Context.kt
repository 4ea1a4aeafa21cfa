/*
 * Holds the ID and Email fields of a Moosend JSON context, and prints them as "(id: ..., email:
 * ...)".
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities

import com.google.gson.annotations.SerializedName

data class Context(
        @SerializedName("ID")
        val id : String,
        @SerializedName("Email")
        val email : String,
) {
    override fun toString() : String {
        return "(id: ${this.id}, email: ${this.email})"
    }
}
