/*
 * Shows the current team's name, its avatar or initial, and, for role "Owner", its balance. It
 * also lets the user switch, create or rename a team, log out, leave the team or send feedback.
 * The presenter loads data each time the fragment is shown and answers through showTeam, showText,
 * showTeamList, showTeamInfo and showEmpty. An avatar returned in onActivityResult becomes a
 * multipart part and waits in teamName.tag until a name is chosen in the team popup. EventBus
 * events trigger reloads; registration in onInit is undone in onDestroy.
 */
package com.bribeza.ui.fragment

import adapter.SettingsMenuAdapter
import app.preview.AlertDialogBuilder
import android.content.Intent
import android.media.ExifInterface
import android.text.SpannableString
import android.view.View
import app.base.BaseMvpFragment
import com.blankj.utilcode.util.LogUtils
import com.bribeza.R
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.bean.TeamVO
import com.bribeza.init.TextrApplication
import com.bribeza.mvpframework.presenter.TeamPresenter
import com.bribeza.ui.activity.LoginNoticeActivity
import com.bribeza.ui.activity.NewRechargeActivity
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ImageCompressUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.WrapContentLinearLayoutManager
import com.bribeza.widget.customPopupWindowBuilder.strategy.TeamSelectPopup
import dialogs.CustomPopupWindow
import app.event.FreeTrialEvent
import app.event.TeamChangeEvent
import event.BalanceChangeEvent
import kotlinx.android.synthetic.main.fragment_team_info.*
import app.log.Logger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.view.TeamView
import java.io.File
import java.io.IOException

class TeamInfoFragment : BaseMvpFragment<TeamPresenter>(), TeamView {

    /**
     * Created in showTeamList, so it stays null until the team list has loaded; every other use
     * goes through a safe call.
     */
    private var teamDialog: TeamSelectPopup? = null
    private lateinit var mAdapter: SettingsMenuAdapter

    override fun showProgress(show: Boolean) {
        LogUtils.i("leave team success?: $show")
    }

    override fun hideKeyboard() {
        LogUtils.i("createOrUpdateTeamFail")
    }

    override fun onInit() {
        super.onInit()
        // Paired with unregister in onDestroy; without it the three @Subscribe methods below
        // receive nothing.
        EventBus.getDefault().register(this)
    }

    override fun onShown() {
        super.onShown()
        // Runs on every show, so returning from another screen refreshes the name, avatar and
        // role.
        presenter?.loadTeamInfo()
    }

    override fun showEmpty(empty: Boolean) {
        // An empty result opens LoginNoticeActivity and closes this screen.
        if (empty) {
            LoginNoticeActivity.start(baseActivity, null)
            baseActivity.onBackPressed()
        }
    }

    override fun showText(result: SpannableString) {
        balance.text = result
    }

    override fun createPresenter(): TeamPresenter {
        val teamPresenter = TeamPresenter(baseActivity)
        // Attached before returning so the presenter's callbacks reach this fragment.
        teamPresenter.attachView(this)
        return teamPresenter

    }

    override fun setEnabledState(enabled: Boolean) {
        LogUtils.i("onChangeTeamSuccess")
    }

    override fun initData() {
        // Clearing teamName.tag drops any avatar picked for an earlier popup, so onNameChosen uses
        // the name-only call unless a new image is picked.
        nameTag.setOnClickListener { teamName.tag = null ;presenter?.loadTeamList() }
        nameTag2.setOnClickListener { teamName.tag = null;presenter?.loadTeamList()  }
        balance.setOnClickListener { NewRechargeActivity.start(baseActivity) }
        mAdapter = SettingsMenuAdapter(baseActivity, object : SettingsMenuAdapter.MenuActionListener{
            override fun onFirstAction() {
                AlertDialogBuilder(baseActivity)
                    .setIcon(R.mipmap.icon_notice_logout)
                    .setTitle(ResourceUtils.loadString(R.string.team_logout_title))
                    .setMessage(ResourceUtils.loadString(R.string.team_logout_message))
                    .setPositiveButtonRes(
                        R.string.team_logout_confirm
                    ) { dialog, which ->
                        dialog.dismiss()
                        presenter?.logOut()
                    }
                    .setNegativeButtonRes(R.string.cancel
                    ) { dialog, which -> dialog.dismiss() }
                    .show().show()
            }

            override fun onSecondAction() {
                AlertDialogBuilder(baseActivity)
                    .setIcon(R.mipmap.icon_notice_logout)
                    .setTitle(ResourceUtils.loadString(R.string.team_leave))
                    .setMessage(ResourceUtils.loadString(R.string.leave_team_message))
                    .setPositiveButtonRes(R.string.leave_team_confirm
                    ) { dialog, which ->
                        dialog.dismiss()
                        presenter?.leaveTeam()
                    }
                    .setNegativeButtonRes(R.string.cancel
                    ) { dialog, which -> dialog.dismiss() }
                    .show().show()
            }

            override fun onThirdAction() {
                presenter?.sendFeedback()
            }
        })
        recyclerView.adapter = mAdapter
        // Shows the cached team's avatar at once, before loadTeamInfo answers, with
        // icon_chooseplan as the placeholder.
        val team = TextrApplication.getApp().cacheDaoManager.currentTeam
        if (team != null) {
            TextrApplication.getApp().imageLoader.load(
                team.avatar,
                R.mipmap.icon_chooseplan,
                nameTag2
            )
        }
    }

    override fun showTeam(result: TeamVO) {
        LogUtils.w(result)
        teamName.text = result.name

        // With no avatar, nameTag shows the uppercased first letter (name "alpha" shows "A", an
        // empty name shows nothing). Otherwise nameTag2 loads the image. INVISIBLE keeps both
        // views' space in the layout.
        if (FormatUtils.isEmpty(result.avatar)) {
            nameTag.visibility = View.VISIBLE
            nameTag2.visibility = View.INVISIBLE
            nameTag.text = if (FormatUtils.isEmpty(result.name)) "" else result.name[0].toString().uppercase()
        } else {
            nameTag.visibility = View.INVISIBLE
            nameTag2.visibility = View.VISIBLE
            TextrApplication.getApp().imageLoader.load(
                result.avatar,
                R.mipmap.icon_chooseplan,
                nameTag2
            )
        }
        mAdapter.updateAccountType(result.role)
        // Only the exact role string "Owner" shows the balance row and requests it; checkBalance
        // answers through showText.
        if (result.role == "Owner") {
            balanceHolder.visibility = View.VISIBLE
            balanceSpace.visibility = View.VISIBLE
            presenter?.checkBalance()
        }else{
            balanceHolder.visibility = View.GONE
            balanceSpace.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyChangeTeamEvent(event: TeamChangeEvent) {
        // Clears the previous team's free-trial info before the new team loads; a later
        // FreeTrialEvent fills it in again.
        mAdapter.updateFreeTrial(null)
        presenter?.loadTeamInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyShowFreeTrialEvent(event: FreeTrialEvent) {
        mAdapter.updateFreeTrial(event.info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyBalanceChangeEvent(event: BalanceChangeEvent) {
        presenter?.checkBalance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only this request and result code pair with data present. The extras and the
        // "photos" list are asserted non-null, so a missing extra throws.
        if(requestCode == 254 && resultCode == 263 && data != null){
            val medias: java.util.ArrayList<ImageMediaVO> = data.extras!!.getParcelableArrayList<ImageMediaVO>("photos")!!
            LogUtils.w(medias)
            if (medias.size == 0)
                return
            // Only the first picked image is used.
            val media = medias[0]
            var orientation = 0
            // 获取旋转角度
            try {
                val exif = ExifInterface(media.path)
                orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
                // Maps the EXIF constant to degrees; any other value, undefined included, becomes
                // 0. If reading throws IOException, orientation stays 0.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> orientation =
                        90

                    ExifInterface.ORIENTATION_ROTATE_180 -> orientation =
                        180

                    ExifInterface.ORIENTATION_ROTATE_270 -> orientation =
                        270

                    else -> orientation = 0
                }
            } catch (e: IOException) {
                Logger.d(e)
            }
            val partList = ArrayList<MultipartBody.Part>()
            var body: RequestBody? = null
            var bodyFile: File? = null
            val compressFiles = ArrayList<File>()
            // Files over 300 * 1024 = 307200 bytes are compressed with the rotation applied and
            // sent as image/jpeg. Smaller files are sent unchanged with their own mime type, which
            // gives a null media type when mimeType is null.
            if (media.getSize() > 300 * 1024) {
                bodyFile = ImageCompressUtils.compressImageToFile(media, orientation)
                compressFiles.add(bodyFile)
                body = RequestBody.create(MediaType.parse("image/jpeg"), bodyFile)
            } else {
                bodyFile = File(media.path)
                body = RequestBody.create(media.mimeType?.let { MediaType.parse(it) }, bodyFile)
            }

            // Sent under the form field "avatar", using the file's own name.
            val part = MultipartBody.Part.createFormData("avatar", bodyFile.name, body)
            partList.add(part)

            // onNameChosen reads the part list from this tag, and setAvatarFile passes the file to
            // the popup if one is open.
            teamName.tag = partList
            teamDialog?.setAvatarFile(bodyFile)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun showTeamList(result: TeamListVO) {
        // Each loaded list builds a new popup and replaces the earlier reference, so
        // onActivityResult reaches only the latest one.
        teamDialog = TeamSelectPopup(this, baseActivity, result, object : TeamSelectPopup.TeamSelectListener{
            override fun onTeamChosen(team: TeamInfo) {
                presenter?.changeTeam(team.teamId)
            }

            override fun onNameChosen(name: String) {
                // A null tag sends the name alone, and a list tag sends the name with the avatar
                // parts. A tag of any other type sends nothing; the first argument is always an
                // empty string.
                val tag = teamName.tag
                if(tag == null) {
                    presenter?.createOrUpdateTeam("",name)
                }else if(tag is MutableList<*>){
                    presenter?.createOrUpdateTeamWithAvatar("",name, tag as List<MultipartBody.Part>)
                }
            }
        })

        // Non-null here because teamDialog was assigned just above.
        CustomPopupWindow.show(teamDialog!!)
    }

    override fun showTeamInfo(result: TeamInfo) {
        LogUtils.w(result)
        // After a team is created or updated, closes the popup and switches to the team returned.
        teamDialog?.dismissAll()
        presenter?.changeTeam(result.teamId)
    }

    override fun initView() {
        super.initView()
        // The RecyclerView's size does not depend on its adapter's contents.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(baseActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_team_info
    }

}
