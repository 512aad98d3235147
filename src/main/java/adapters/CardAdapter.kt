/*
 * Exposes the card views, card count and base elevation that CardScaleListener animates.
 */
package adapters

import androidx.cardview.widget.CardView

interface CardAdapter {
    fun getBaseElevation(): Float
    fun getCardView(position: Int): CardView?
    fun getCount(): Int
}
