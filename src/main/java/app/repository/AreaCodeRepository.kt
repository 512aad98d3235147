/*
 * Fetches a country's area-code tree and records which country index matches the default country's
 * name. It also caches the tree, because getCanSubscribeNum builds its subscription query from the
 * cached default indices. getAreaCodeTree must emit before getCanSubscribeNum is called. Each
 * emission replaces the cache, which every later call on the same instance shares.
 */
package app.repository

import app.network.ApiRepository
import app.view.AreaCodeProvider
import com.bribeza.bean.AreaCodeTreeVO
import com.bribeza.bean.CanSubscribeNumVO
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 获取区域管理器类
 */
class AreaCodeRepository: AreaCodeProvider {
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun getAreaCodeTree(countryCode: String): Observable<AreaCodeTreeVO> {
        return getHttpDomain().getAreaCodeTree(countryCode)
            .map(object : Function<AreaCodeTreeVO, AreaCodeTreeVO> {
                // Countries are checked in order, and the first whose name equals default.country
                // wins. If none matches, countryIndex keeps its earlier value. For example, with
                // countries [A, B, C] and default B, countryIndex becomes 1.
                override fun apply(areaCodeTreeVO: AreaCodeTreeVO): AreaCodeTreeVO {
                    for (i in areaCodeTreeVO.areaCodeTree.countrys.indices) {
                        if (areaCodeTreeVO.areaCodeTree.countrys[i].name == areaCodeTreeVO.default.country) {
                            areaCodeTreeVO.default.countryIndex = i
                            break
                        }
                    }
                    // The cache is set inside map, so it fills only when a subscriber receives the
                    // tree, not when the Observable is built.
                    areaCodeTree =areaCodeTreeVO
                    return areaCodeTreeVO
                }
            })
    }

    /**
     * Holds the last tree emitted by getAreaCodeTree; it is null until then.
     */
    private var areaCodeTree:AreaCodeTreeVO? = null
    /**
     * getAreaCodeTree must have emitted first, or areaCodeTree is null and this throws. The country
     * and type indices must be within their lists; a type with no provinces asks with area code "".
     */
    override fun getCanSubscribeNum(amount: Int): Observable<CanSubscribeNumVO> {
        // Arguments go in this order: area code, type name, country code, amount. Because
        // getOrNull is used, an out-of-range stateIndex or areaIndex also gives "" for the area
        // code.
        return getHttpDomain().getSubscribe(
            areaCodeTree!!.areaCodeTree.countrys[areaCodeTree!!.default.countryIndex].type[areaCodeTree!!.default.typeIndex]
                .provinces.getOrNull(areaCodeTree!!.default.stateIndex)?.areaCodes?.getOrNull(areaCodeTree!!.default.areaIndex) ?: "",
            areaCodeTree!!.areaCodeTree.countrys[areaCodeTree!!.default.countryIndex].type[areaCodeTree!!.default.typeIndex].name,
            areaCodeTree!!.areaCodeTree.countrys[areaCodeTree!!.default.countryIndex].code, amount)
    }
}
