/*
 * Scales and raises ViewPager cards while the pager scrolls. The listener registers itself when it
 * is constructed. Each onPageScrolled call picks the card that is leaving and the card that is
 * arriving, then sets their elevation and scale from the scroll fraction. lastOffset keeps the
 * previous fraction so the next call can tell the scroll direction. When a page comes to rest, the
 * listener reports its position and the adapter count.
 */
package adapters

import android.view.View
import androidx.viewpager.widget.ViewPager

class CardScaleListener(
    private val viewPager: ViewPager,
    private val adapter: CardAdapter,
    private val listener : OnCardSettledListener
) : ViewPager.SimpleOnPageChangeListener(), ViewPager.PageTransformer {
    private var lastOffset = 0F
    private val elevationStep = 8

    init {
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

        val baseElevation = adapter.getBaseElevation()

        val realOffset: Float
        val currentPosition: Int
        val nextPosition: Int

        // A fraction that has not grown means the pager is scrolling back, so the card at
        // position+1 is the one leaving. In both branches, realOffset is how far the leaving card
        // has gone, from 0 to 1.
        if (lastOffset >= positionOffset) {
            nextPosition = position
            currentPosition = position + 1
            realOffset = 1 - positionOffset
        } else {
            nextPosition = position + 1
            currentPosition = position
            realOffset = positionOffset
        }

        if (positionOffset == 0F && positionOffsetPixels == 0) {
            listener.onCardSettled(position, adapter.getCount())
        }


        val currentCard = adapter.getCardView(currentPosition)
        val nextCard = adapter.getCardView(nextPosition)

        if (currentCard != null) {
            // With base elevation 2 and step 8, the leaving card's elevation falls from 16 at
            // realOffset 0 to 2 at 1. Its scale shrinks to 0.85 tall and 0.93 wide, and the
            // arriving card mirrors this.
            currentCard.cardElevation = (baseElevation + baseElevation * (elevationStep - 1) * (1 - realOffset))
            currentCard.scaleY = (1 - realOffset * 0.15).toFloat()
            currentCard.scaleX = (1 - realOffset * 0.07).toFloat()
        }


        if (nextCard != null) {
            nextCard.cardElevation = (baseElevation + baseElevation * (elevationStep - 1) * (realOffset))
            nextCard.scaleY = (0.85 + 0.15 * realOffset).toFloat()
            nextCard.scaleX = (0.93 + 0.07 * realOffset).toFloat()
        }

        lastOffset = positionOffset
    }

    override fun transformPage(page: View, position: Float) {
    }

    interface OnCardSettledListener{
        fun onCardSettled(position: Int, count : Int)
    }
}
