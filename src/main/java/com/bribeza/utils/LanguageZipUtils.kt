/*
 * Builds the language picker list: an auto-detect entry, then a few popular languages, then every
 * language read from the languages XML resource. Both lists live in the companion and are filled
 * only once. Names therefore keep the locale tag seen at first load, and popular entries appear
 * twice in the result.
 */
package com.bribeza.utils

import com.bribeza.R
import com.bribeza.bean.ZipVO
import app.pinyin.PinyinUtils

class LanguageZipUtils {
	companion object {
		//全部语言
		var allZips = mutableListOf<ZipVO>()
		//热门语言
		private var popularZips = mutableListOf<ZipVO>()

		fun getLanguageZips(): MutableList<ZipVO> {
			val zips = mutableListOf<ZipVO>()
			zips.add(ZipVO(ResourceUtils.loadString(R.string.auto_detect_language), ""))
			if (allZips.isEmpty()) {
				addLanguageZips()
			}
			if (popularZips.isEmpty()) {
				addPopularZips()
			}
			zips.addAll(popularZips)
			zips.addAll(allZips)
			return zips
		}

		private fun addLanguageZips() {
			for (info in ResourceUtils.loadLanguagesFromXls(R.xml.languages)) {
				var name: String
				val languageTag = PinyinUtils.languageTag()
				name = if ("zh-CN" == languageTag) {
					info.zhName
				} else if ("zh-TW" == languageTag) {
					info.zhTwName
				} else {
					info.usName
				}
				allZips.add(ZipVO(name, info.code))
			}
		}

		private fun addPopularZips() {
			// Popular entries follow this array's order, and a tag with no match in allZips is
			// skipped.
			val tag2 = arrayOf("en-US", "fr-FR", "zh", "yue-Hant-HK")
			for (i in 0..3) {
				for (zip in allZips) {
					if (zip.tag2 == tag2[i]) {
						popularZips.add(zip)
						break
					}
				}
			}
		}

		fun searchZips(q: String): List<ZipVO> {
			val list = mutableListOf<ZipVO>()
			allZips.forEach {
				// Case-sensitive substring test on tag1 or tag2 over allZips only, so nothing is
				// found until getLanguageZips has filled it.
				if (it.tag1.contains(q) || it.tag2.contains(q))
					list.add(it)
			}
			return list
		}
	}
}
