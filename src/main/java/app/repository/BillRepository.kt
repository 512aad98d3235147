/*
 * Loads one page of bills for a date and page cursor, and passes each emitted page through
 * normalizeNumbers before subscribers get it.
 */
package app.repository

import com.bribeza.bean.BillListVO
import com.bribeza.utils.FormatUtils as StringUtils

import app.view.BillProvider

import io.reactivex.Observable

class BillRepository:BillProvider {
    fun getBills(date:String, nextPage:String): Observable<BillListVO> {
        return getHttpDomain().getBillList(date, nextPage)
            .map { normalizeNumbers(it) }
    }

    /**
     * Mutates the items in place and returns the same object; each of from, to and number gets a
     * leading "+" only where needsPlusPrefix says so.
     */
    private fun normalizeNumbers(it: BillListVO):BillListVO {
        for (vo in it.list) {
            if (StringUtils.needsPlusPrefix(vo.getOptions().getFrom())) {
                vo.getOptions().setFrom("+" + vo.getOptions().getFrom())
            }

            if (StringUtils.needsPlusPrefix(vo.getOptions().getTo())) {
                vo.getOptions().setTo("+" + vo.getOptions().getTo())
            }

            if (StringUtils.needsPlusPrefix(vo.getOptions().getNumber())) {
                vo.getOptions().setNumber(
                    "+" + vo.getOptions().getNumber()
                )
            }
        }

        return it
    }
}
