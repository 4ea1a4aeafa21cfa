/*
 * Holds one tip's text and the drawable resource id of its image.
 */
package app.tips

data class TipOfTheWeekData(val title: String,
                            val firstDescription: String,
                            val secondDescription: String,
                            val imageId: Int)
