/*
 * Marks which contacts in a full contact list were picked in another list, and supplies a
 * comparator that sorts contacts by name. markSelectedContacts matches numbers after removing
 * spaces and sets selection flags on the full list in place. ContactNameComparator sorts by
 * display name, or by the first number when the name is empty, turning a Chinese leading character
 * into pinyin first.
 */
package com.bribeza.utils

import android.annotation.SuppressLint
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.bribeza.bean.ContactItem
import app.pinyin.PinyinUtils
import java.util.Locale

@SuppressLint("DefaultLocale")
class ContactUtils {

    companion object {
        /**
         * Nested loops compare every number of every contact against every number of every
         * selected contact. Flags are only ever set to true and never cleared, and the same list
         * is returned after being changed in place.
         */
        fun markSelectedContacts(allContactBeans: MutableList<ContactItem>, selectedContact: List<ContactItem>): MutableList<ContactItem> {
            LogUtils.w(allContactBeans)
            LogUtils.w(selectedContact)
            for (allContactBean in allContactBeans) {
                for (numberVO in allContactBean.numberList) {
                    for (contactPersonInfo in selectedContact) {
                        for (countryNumberVO in contactPersonInfo.numberList) {
                            // Only numbers flagged as selected in selectedContact count, and
                            // spaces are removed from both sides, so "138 0000" matches "1380000".
                            if (countryNumberVO.isSelected && numberVO.number.replace(" ", "") == countryNumberVO.number.replace(" ", ""))
                            {
                                numberVO.isSelected = true
                                allContactBean.isSelected = true
                            }
                        }
                    }
                }
            }
            LogUtils.w(allContactBeans)
            LogUtils.w(selectedContact)
            return allContactBeans
        }

        /**
         * Sort key: the name, or the first number if the name is empty; pinyin when its first
         * character is Chinese; then lowercased in the default locale.
         */
        class ContactNameComparator : Comparator<ContactItem> {
            @SuppressLint("DefaultLocale")
            override fun compare(o1: ContactItem, o2: ContactItem): Int {

                var name1 = o1.name
                var name2 = o2.name
                if (TextUtils.isEmpty(name1))
                    // Needs at least one number, because numberList[0] throws on an empty list; an
                    // empty number here makes name1[0] throw below.
                    name1 = o1.numberList[0].number
                if (TextUtils.isEmpty(name2))
                    name2 = o2.numberList[0].number
                // Only the first character is checked, so a name that starts with Latin letters
                // and contains Chinese later is compared as it is.
                if (PinyinUtils.isChinese(name1[0]))
                    name1 = PinyinUtils.toPinyin(name1)
                if (PinyinUtils.isChinese(name2[0]))
                    name2 = PinyinUtils.toPinyin(name2)
                name1 = name1.lowercase(Locale.getDefault())
                name2 = name2.lowercase(Locale.getDefault())
                // Plain String.compareTo compares UTF-16 code units, so digits sort before
                // letters.
                return name1.compareTo(name2)
            }
        }
    }
}
