/*
 * Opens a country picker for a result, handing it telephone codes under the "-tel_code_list-" key,
 * or a one-entry "all" list when the caller passes null or an empty list. initViews reads that
 * list back from the required bundle and hosts a CountryCodeFragment built from it. Pressing back
 * sets result code 264.
 */
package com.bribeza.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.ui.fragment.CountryCodeFragment
import com.bribeza.utils.ResourceUtils

class SelectCountryActivity: BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: BaseActivity) {
            // Passing null makes startWithCodes store the "all" list.
            startWithCodes(activity, null)
        }
        
        @JvmStatic
        fun startWithCodes(activity: BaseActivity, codes:java.util.ArrayList<String>?) {
            val intent = Intent(activity, SelectCountryActivity::class.java)
            val bundle = Bundle()
            // Without a code list every country is offered
            if (codes == null || codes.isEmpty()) {
                bundle.putStringArrayList("-tel_code_list-",arrayListOf("all"))
            } else {
                bundle.putStringArrayList("-tel_code_list-",codes)
            }
            intent.putExtras(bundle)
            activity.startForResultCode(intent)
        }
    }

    /**
     * initViews reads the code list through getRequiredBundle, so the screen needs an extras
     * bundle; both start methods put one on the intent.
     */
    override fun requiresBundle(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_select_country
    override fun initViews() {
        super.initViews()
        getStatusBar()?.text = ResourceUtils.loadString(R.string.please_choose_country)
        val codes = getRequiredBundle().getStringArrayList("-tel_code_list-")
        // The !! holds only when launched through startWithCodes, which always stores a non-empty
        // list, the "all" entry at minimum.
        // A recreated screen keeps the list the system restored.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, CountryCodeFragment(codes!!)).commit()
        }
    }
    override fun onBackPressed() {
        // Set on every back press before super finishes the screen; the intent carries no extras.
        setResult(264, Intent())
        super.onBackPressed()
    }
}
