/*
 * Holds a fixed, in-memory list of health tips and offers two ways to read it: a random pick or a
 * lookup by id. The list is built once, when the object is first used, and as a read-only val it
 * is never replaced or changed. Ids run from 1 to 15 with no gaps, and each appears once.
 */
package com.example.mcv.data.model

object HealthTipsRepository {

    /**
     * Fifteen tips: six hydration, four activity, two nutrition and three wellness. Titles repeat
     * (ids 1 and 6 share one), so only id and category are reliable keys.
     */
    val tips = listOf(
        HealthTip(
            id = 1,
            title = "💧 Hydratation",
            message = "Buvez un verre d'eau maintenant ! Restez hydraté pour une meilleure santé.",
            category = HealthTip.TipCategory.HYDRATION
        ),
        HealthTip(
            id = 2,
            title = "🚶 Activité",
            message = "Levez-vous et marchez 5 minutes ! Votre corps vous remerciera.",
            category = HealthTip.TipCategory.ACTIVITY
        ),
        HealthTip(
            id = 3,
            title = "💧 Eau Vital",
            message = "L'eau Vital vous accompagne dans votre bien-être quotidien. Buvez 250ml maintenant !",
            category = HealthTip.TipCategory.HYDRATION
        ),
        HealthTip(
            id = 4,
            title = "🏃 Mouvement",
            message = "Faites quelques étirements ! 2 minutes suffisent pour vous sentir mieux.",
            category = HealthTip.TipCategory.ACTIVITY
        ),
        HealthTip(
            id = 5,
            title = "🥗 Nutrition",
            message = "Mangez des fruits frais ! Les fruits locaux camerounais sont excellents pour la santé.",
            category = HealthTip.TipCategory.NUTRITION
        ),
        HealthTip(
            id = 6,
            title = "💧 Hydratation",
            message = "Votre corps est composé de 60% d'eau. Hydratez-vous régulièrement !",
            category = HealthTip.TipCategory.HYDRATION
        ),
        HealthTip(
            id = 7,
            title = "🧘 Bien-être",
            message = "Prenez 3 grandes respirations profondes. Calmez votre esprit.",
            category = HealthTip.TipCategory.WELLNESS
        ),
        HealthTip(
            id = 8,
            title = "🚶 Pas",
            message = "Avez-vous atteint votre objectif de pas aujourd'hui ? Continuez !",
            category = HealthTip.TipCategory.ACTIVITY
        ),
        HealthTip(
            id = 9,
            title = "💧 Eau Pure",
            message = "L'eau Vital, pure et naturelle, pour votre santé. Buvez maintenant !",
            category = HealthTip.TipCategory.HYDRATION
        ),
        HealthTip(
            id = 10,
            title = "😊 Sourire",
            message = "Souriez ! Un sourire améliore votre humeur et celle des autres.",
            category = HealthTip.TipCategory.WELLNESS
        ),
        HealthTip(
            id = 11,
            title = "🥤 Hydratation",
            message = "Climat tropical = besoin accru en eau. Buvez 2-3L par jour !",
            category = HealthTip.TipCategory.HYDRATION
        ),
        HealthTip(
            id = 12,
            title = "🏃 Activité",
            message = "10 000 pas par jour = cœur en bonne santé. Continuez vos efforts !",
            category = HealthTip.TipCategory.ACTIVITY
        ),
        HealthTip(
            id = 13,
            title = "🍌 Fruits",
            message = "Mangez une banane plantain ! Riche en potassium et énergie.",
            category = HealthTip.TipCategory.NUTRITION
        ),
        HealthTip(
            id = 14,
            title = "💧 Eau Vital",
            message = "Choisissez Vital pour une hydratation optimale. Votre santé le mérite !",
            category = HealthTip.TipCategory.HYDRATION
        ),
        HealthTip(
            id = 15,
            title = "🧘 Pause",
            message = "Faites une pause de 5 minutes. Reposez vos yeux et votre esprit.",
            category = HealthTip.TipCategory.WELLNESS
        )
    )

    /**
     * Picks a list position with the default random source, so each of the 15 tips has a 1 in 15
     * chance on every call, and the same tip can come up twice in a row; random() would throw if
     * the list were empty.
     */
    fun getRandomTip(): HealthTip {
        return tips.random()
    }

    /**
     * Scans the list in order for a matching id, so getTipById(5) returns the first nutrition tip,
     * while an id outside 1 to 15, such as 0 or 16, returns null. Since ids are unique, the first
     * match is the only one.
     */
    fun getTipById(id: Int): HealthTip? {
        return tips.find { it.id == id }
    }
}
