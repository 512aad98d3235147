/*
 * Holds one tag id string; equality and hashCode both depend only on tagId, so equal ids give
 * equal hashes.
 */
package com.bribeza.bean

data class TagIdVO(var tagId: String = "") {
    override fun hashCode(): Int {
        return tagId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagIdVO) return false

        if (tagId != other.tagId) return false

        return true
    }
}
