package com.bribeza.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.ImageMediaVO
import com.bribeza.bean.TeamVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.ImageCompressUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.utils.ViewUtils
import com.bribeza.widget.LoadingProgressDialog
import com.bribeza.widget.MyTextView
import com.bribeza.widget.OperationHolder
import com.bribeza.widget.ToggleImageView
import app.preview.AlertDialogBuilder2
import imageloader.SimpleImageTarget
import app.log.Logger
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TeamSettingActivity : BaseActivity() {
    companion object {
        fun start(activity: BaseActivity) {
            val starter = Intent(activity, TeamSettingActivity::class.java)
            activity.startForResultCode(starter)
        }
    }

    private var teamVo: TeamVO? = null

    override fun getLayoutId() = R.layout.activity_team_setting

    override fun initViews() {
        super.initViews()
        val statusBar = getStatusBar()
        statusBar?.text = ResourceUtils.loadString(R.string.Team_Setting)
        // The upload and share rows follow the app-wide owner flag. The edit controls in
        // bindTeamInfo follow the role in the fetched team info.
        if (TextrApplication.app.isOwner()) {
            findViewById<LinearLayout>(R.id.ll_upload).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_share_contact).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_upload).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_share_contact).visibility = View.GONE
        }
    }

    /**
     * Team info and the share-contact state are fetched again every time the screen returns from
     * the background.
     */
    override fun onResumeFromBackground() {
        super.onResumeFromBackground()
        loadTeamInfo()
        subscribeDefault("getShareContact", TextrApplication.app.domain.getShareContact(), {
            LogUtils.w(it)
            // Only 0 and 1 move the toggle; any other value leaves it as it was.
            if (it.shareContact == 0) {
                findViewById<ToggleImageView>(R.id.share_contact).setOff()
            } else if (it.shareContact == 1) {
                findViewById<ToggleImageView>(R.id.share_contact).setOn()
            }
        }, {
            Logger.d(it)
        })
    }

    override fun bindBackButton() {
        super.bindBackButton()
        // A long press on the team id offers to copy its text.
        findViewById<OperationHolder>(R.id.teamId).setOnLongClickListener {
            ViewUtils.showCopyMenu(findViewById<OperationHolder>(R.id.teamId).text.toString(), it)
        }

        findViewById<TextView>(R.id.upload_new).setOnClickListener {
            SelectPhotoActivity.start(this, ResourceUtils.loadString(R.string.banner_limit))
        }

        findViewById<MyTextView>(R.id.changeTeamName).setOnClickListener {
            // This check runs before the Edit/save branch, so an empty field blocks both entering
            // edit mode and saving.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.teamName).text.toString())) {
                AlertDialogBuilder2(this)
                        .setMessage(String.format(ResourceUtils.loadString(R.string.Empty_Promt), ResourceUtils.loadString(R.string.Team_Name)))
                        .setTitle(null)
                        .show()
                        .show()
                return@setOnClickListener
            }

            // the button label tells whether the name is being edited or is ready to be saved
            val txt = findViewById<MyTextView>(R.id.changeTeamName).text.toString()
            // The label is compared against the localized string, so the button text must come
            // from these same resources.
            if (txt == ResourceUtils.loadString(R.string.Edit)) {
                findViewById<MyTextView>(R.id.changeTeamName).text = ResourceUtils.loadString(R.string.save)
                findViewById<EditText>(R.id.teamName).isEnabled = true
                findViewById<EditText>(R.id.teamName).isFocusable = true
                findViewById<EditText>(R.id.teamName).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.teamName).requestFocus()
                // This puts the cursor after the last character.
                findViewById<EditText>(R.id.teamName).setSelection(findViewById<EditText>(R.id.teamName).text.toString().length)
                val imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById<EditText>(R.id.teamName), 0)
            } else {
                saveTeamName()
            }
        }

        findViewById<ToggleImageView>(R.id.share_contact).setOnClickListener { view ->
            val toggleImageView = view as ToggleImageView
            LoadingProgressDialog.show2(this)
            // State 1 is on, and a tap requests the opposite. The toggle changes only after the
            // server accepts, so a failed request leaves it unchanged. The dialog is dismissed
            // either way.
            if (toggleImageView.currentState == 1) {
                subscribeCompat("setShareContact",
                    TextrApplication.app.domain.setShareContact(0),
                    {
                        toggleImageView.setOff()
                        LoadingProgressDialog.dismiss(this)
                    }, {
                        LogUtils.e(it)
                        LoadingProgressDialog.dismiss(this)
                    }, true)
            } else {
                subscribeCompat("setShareContact",
                    TextrApplication.app.domain.setShareContact(1),
                    {
                        toggleImageView.setOn()
                        LoadingProgressDialog.dismiss(this)
                    }, {
                        LogUtils.e(it)
                        LoadingProgressDialog.dismiss(this)
                    }, true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result carrying both of these codes starts a logo upload; every other result is
        // ignored.
        if (requestCode == 254 && resultCode == 263) {
            if (data != null) {
                // The upload sends the current team name, so nothing happens until team info has
                // been loaded at least once.
                if (teamVo == null) {
                    return
                }

                val bundle = data.extras
                val photos = bundle!!
                    .getParcelableArrayList<ImageMediaVO>("photos")!!
                LogUtils.w(photos)
                // An empty selection uploads nothing. With several photos, only the first is sent.
                if (photos.size == 0) {
                    return
                }
                val media = photos[0]
                val parts = ArrayList<MultipartBody.Part>()
                val files = ArrayList<File>()
                var degree = 0
                // The EXIF orientation becomes a rotation in degrees for the compressor. If the
                // file cannot be read, no rotation is applied. The uncompressed branch sends the
                // file unrotated.
                degree = try {
                    val exif = ExifInterface(media.path)
                    val ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                    when (ori) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }
                } catch (ex: IOException) {
                    Logger.d(ex)
                    0
                }
                val body: RequestBody
                var file: File
                // images larger than 300 KB are compressed to JPEG before upload
                if (media.size > 307200) {
                    file = ImageCompressUtils.compressImageToFile(media, degree)
                    files.add(file)
                    body = RequestBody.create(MediaType.parse("image/jpeg"), file)
                } else {
                    file = File(media.path)
                    body = RequestBody.create(MediaType.parse(media.mimeType), file)
                }
                // The server receives the image under the form field "avatar", named after the
                // file being sent.
                val part = MultipartBody.Part.createFormData("avatar", file.name, body)
                parts.add(part)
                LoadingProgressDialog.show2(this)
                // On success the loading dialog stays up, and loadTeamInfo dismisses it once the
                // refreshed team info arrives. Only the error path dismisses it here.
                subscribeDefault("upLoadTeamLogo", TextrApplication.app.domain.uploadTeamLogo(parts, teamVo!!.name), {
                    LogUtils.w(it)
                    loadTeamInfo()
                }, {
                    LoadingProgressDialog.dismiss(this)
                    LogUtils.w(it)
                })
            }
        }
    }

    private fun saveTeamName() {
        LoadingProgressDialog.show2(this)
        subscribeDefault("createTeamName",
                TextrApplication.app.domain.createTeamName(findViewById<EditText>(R.id.teamName).text.toString().trim()), {
            // As with the logo upload, the dialog is left to loadTeamInfo. Rebinding also sets an
            // owner's button back to Edit and the field back to read-only, which ends edit mode.
            loadTeamInfo()
        }, {
            LoadingProgressDialog.dismiss(this)
            handleRequestError(it)
        })
    }

    private fun loadTeamInfo() {
        LoadingProgressDialog.show2(this)
        subscribeDefault(
                "getTeamInfo",
                TextrApplication.app.domain.getTeamInfo(),
                {
                    LoadingProgressDialog.dismiss(this)
                    bindTeamInfo(it)
                },
                {
                    LoadingProgressDialog.dismiss(this)
                    handleRequestError(it)
                }
        )
    }

    private fun bindTeamInfo(teamVO: TeamVO) {
        teamVo = teamVO
        findViewById<OperationHolder>(R.id.teamId).text = teamVO._id
        // Owners get the edit button and a taller id row (space_134 rather than space_110). The
        // name field stays disabled and unfocusable until Edit is tapped.
        if (teamVO.role == "Owner") {
            findViewById<MyTextView>(R.id.changeTeamName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.teamTag).visibility = View.VISIBLE
            findViewById<EditText>(R.id.teamName).isEnabled = false
            val linearLayoutTeamId = findViewById<LinearLayout>(R.id.teamIdHolder)
            val layoutParams = linearLayoutTeamId.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = ResourceUtils.loadDimension(R.dimen.space_134)
            linearLayoutTeamId.layoutParams = layoutParams
            findViewById<MyTextView>(R.id.changeTeamName).text =
                ResourceUtils.loadString(R.string.Edit)
            findViewById<EditText>(R.id.teamName).isFocusable = false
            findViewById<EditText>(R.id.teamName).isFocusableInTouchMode = false
        } else {
            findViewById<MyTextView>(R.id.changeTeamName).visibility = View.GONE
            findViewById<TextView>(R.id.teamTag).visibility = View.GONE
            findViewById<EditText>(R.id.teamName).isEnabled = false
            val linearLayoutTeamId = findViewById<LinearLayout>(R.id.teamIdHolder)
            val layoutParams = linearLayoutTeamId.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = ResourceUtils.loadDimension(R.dimen.space_110)
            linearLayoutTeamId.layoutParams = layoutParams
        }
        findViewById<EditText>(R.id.teamName).setText(teamVO.name)
        if (StringUtils.isEmpty(teamVO.avatar)) {
            findViewById<SuperTextView>(R.id.nameTag).visibility = View.VISIBLE
            // With no avatar, the tag shows the first character of the team name in its place.
            findViewById<SuperTextView>(R.id.nameTag).text = teamVO.name[0].toString()
            findViewById<SuperTextView>(R.id.image).setShowState(false)
        } else {
            findViewById<SuperTextView>(R.id.nameTag).visibility = View.GONE
            TextrApplication.app.getImageLoader().load(teamVO.avatar, object : SimpleImageTarget() {
                override fun onResourceReady(
                    drawable: Drawable?,
                    width: Int,
                    height: Int
                ) {
                    // The image is marked shown only once the avatar has finished loading.
                    findViewById<SuperTextView>(R.id.image).setShowState(true)
                    findViewById<SuperTextView>(R.id.image).setDrawable(drawable)
                }
            })
        }
    }
}
