/*
 * Drives a TeamView from TeamRepository requests. Each method except sendFeedback returns early
 * when no view is attached, and otherwise subscribes an observable through the activity under a
 * tag string. Most of them call showLoading first and hideLoading in both callbacks. checkBalance
 * turns the balance string into a two-size SpannableString, and sendFeedback opens a chooser for
 * the intent the repository supplies.
 */
package com.bribeza.mvpframework.presenter

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.utils.ResourceUtils
import app.log.Logger
import app.base.BasePresenter
import app.repository.TeamRepository
import app.view.TeamView
import okhttp3.MultipartBody

class TeamPresenter(activity: BaseActivity) : BasePresenter<TeamView>(activity) {

    private val teamModel = TeamRepository()

    fun checkBalance() {
        if (!isViewAttached()) {
            return
        }

        activity.subscribeDefault(
            "checkBalance",
            teamModel.getBalance().map { s ->
                var text = s
                val builder = StringBuilder()
                // A leading minus is moved in front of the dollar sign: "-12.5" becomes
                // "label:\n-$12.5" and "7" becomes "label:\n$7".
                if (text.startsWith("-")) {
                    builder.append(ResourceUtils.loadString(R.string.balance_top))
                    builder.append(":\n-$")
                    text = text.substring(1)
                } else {
                    builder.append(ResourceUtils.loadString(R.string.balance_top))
                    builder.append(":\n$")
                }
                builder.append(text)
                val spannableString = SpannableString(builder.toString())
                // Label line and amount line get different text sizes
                val indexFirst = builder.indexOf("\n")
                // indexFirst is the first newline. For the label "Balance", "Balance:\n$7" has
                // indexFirst 8, so characters 0 to 8 use text_size_9 and 8 to 11 use text_size_16.
                spannableString.setSpan(
                    AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.text_size_9)),
                    0, indexFirst, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(ResourceUtils.getPixelSize(R.dimen.text_size_16)),
                    indexFirst, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The spannable is the mapped value that the success callback passes to showText.
                spannableString
            },
            { s ->
                view?.showText(s)
            }, { throwable ->
                view?.onError(throwable)
            })
    }

    fun createOrUpdateTeam(teamId: String, name: String) {
        if (!isViewAttached()) {
            return
        }
        // showLoading runs before the request and both callbacks call hideLoading, so the two stay
        // paired however the request ends.
        view?.showLoading()

        // On failure the keyboard is hidden, but the error is not passed to onError.
        activity.subscribeCompat("createOrUpdateTeam", teamModel.getTeamInfo(
            name, teamId
        ), { result ->
            view?.hideLoading()
            view?.showTeamInfo(result)
        }, { throwable ->
            view?.hideLoading()
            view?.hideKeyboard()
        }, true)
    }

    fun createOrUpdateTeamWithAvatar(teamId: String, name: String, avatar: List<MultipartBody.Part>) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()

        // Uses the same tag as createOrUpdateTeam, but sends the avatar parts through
        // updateTeamWithParts.
        activity.subscribeCompat("createOrUpdateTeam", teamModel.updateTeamWithParts(
            name, teamId, avatar
        ), { result ->
            view?.hideLoading()
            view?.showTeamInfo(result)
        }, { throwable ->
            view?.hideLoading()
            view?.hideKeyboard()
        }, true)
    }

    /**
     * Has no view-attached check, since it only starts an activity from the host activity.
     */
    fun sendFeedback() {
        activity.subscribeDefault("feedback",
            teamModel.getShareIntent(), { intent ->
                activity.startActivity(Intent.createChooser(intent, ResourceUtils.loadString(R.string.send_email)))
            }, { throwable ->
                Logger.error(throwable)
            })
    }

    /**
     * Shows no loading indicator, and errors go straight to onError.
     */
    fun loadTeamInfo() {
        if (!isViewAttached()) {
            return
        }

        activity.subscribeDefault("getTeamInfo",
            teamModel.getMyTeam(),
            { vo ->
                view?.showTeam(vo)
            }, { throwable ->
                view?.onError(throwable)
            })
    }

    fun loadTeamList() {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()

        activity.subscribeDefault("getTeamList",
            teamModel.getTeamList(),
            { vo ->
                view?.hideLoading()
                view?.showTeamList(vo)
            }, { throwable ->
                view?.hideLoading()
                view?.onError(throwable)
            })
    }

    fun leaveTeam() {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()

        // The emitted value is ignored, so success maps to showProgress(true) and failure to
        // onError followed by showProgress(false).
        activity.subscribeDefault("leaveTeam", teamModel.isTeamEnabled(), { _ ->
            view?.hideLoading()
            view?.showProgress(true)
        }, { throwable ->
            view?.hideLoading()
            view?.onError(throwable)
            view?.showProgress(false)
        })
    }

    fun logOut() {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()

        // The observable comes from the activity, not the repository, and the outcome is reported
        // through showEmpty.
        activity.subscribeDefault("logOut", activity.buildVerificationObservable(), { vo ->
            view?.hideLoading()
            view?.showEmpty(true)
        }, { throwable ->
            view?.hideLoading()
            view?.showEmpty(false)
            view?.onError(throwable)
        })
    }

    fun changeTeam(teamId: String) {
        if (!isViewAttached()) {
            return
        }
        view?.showLoading()

        // The result value is ignored, and success or failure only sets the view's enabled state,
        // so errors never reach onError.
        activity.subscribeDefault("changeTeam", teamModel.getTeam(teamId), { _ ->
            view?.hideLoading()
            view?.setEnabledState(true)
        }, { throwable ->
            view?.hideLoading()
            view?.setEnabledState(false)
        })
    }
}
