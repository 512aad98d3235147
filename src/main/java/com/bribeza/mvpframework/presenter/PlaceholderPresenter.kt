/*
 * Binds ContactListPresenter2 to ContactListView for an activity, and keeps its own
 * DefaultApiService.
 */
package com.bribeza.mvpframework.presenter

import app.repository.DefaultApiService
import app.view.ContactListView
import com.bribeza.base.BaseActivity

class PlaceholderPresenter(activity: BaseActivity) :
    ContactListPresenter2<ContactListView>(activity) {
    private val service: DefaultApiService = DefaultApiService()




}
