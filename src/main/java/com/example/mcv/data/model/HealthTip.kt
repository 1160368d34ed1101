/*
 * A tip shown to the user, tagged with one of four categories.
 */
package com.example.mcv.data.model

data class HealthTip(
    val id: Int,
    val title: String,
    val message: String,
    val category: TipCategory
) {
    enum class TipCategory {
        HYDRATION,
        ACTIVITY,
        NUTRITION,
        WELLNESS
    }
}
