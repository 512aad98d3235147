/*
 * Builds a team picker popup that lists every team in a TeamListVO and offers an add-team button.
 * setupContent clears and refills R.id.list with one fixed-height row per team, each with a letter
 * badge that an avatar image replaces once TeamAvatarLoadCallback receives it. The row at
 * myTeamIndex is highlighted and ignores clicks; any other row reports its team through
 * onTeamChosen and closes the popup. The add button opens a CreateTeamPopup whose name choice is
 * forwarded to onNameChosen, and the reference kept in teamEditPopup lets setAvatarFile and
 * dismissAll reach it.
 */
package com.bribeza.widget.customPopupWindowBuilder.strategy

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.bean.TeamInfo
import com.bribeza.bean.TeamListVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ResourceUtils
import com.bribeza.widget.MyTextView
import app.base.BaseFragment
import dialogs.CustomPopupWindow
import dialogs.PopupBuilder
import imageloader.SimpleImageTarget
import java.io.File
import java.util.Locale

class TeamSelectPopup(
	private val photoPicker: BaseFragment?,
	activity: BaseActivity,
	private val data: TeamListVO,
	private val onSelectTeamListener: TeamSelectListener
) : PopupBuilder(activity) {

	/**
	 * Holds the most recently opened create-team popup; it is null until the add button is first
	 * clicked, so setAvatarFile and dismissAll have nothing to act on before then.
	 */
	private var teamEditPopup: CreateTeamPopup? = null

	interface TeamSelectListener {
		fun onTeamChosen(team: TeamInfo)
		fun onNameChosen(name: String)
	}

	override fun getLayoutId(): Int = R.layout.popup_team_select

	override fun getDirection(): CustomPopupWindow.Direction = CustomPopupWindow.Direction.Horizontal

	override fun setupContent() {
		// Clearing first lets setupContent run again without duplicating rows.
		contentView.findViewById<LinearLayout>(R.id.list).removeAllViews()

		data.list.forEachIndexed { index, team ->
			val view = LayoutInflater.from(activity)
				.inflate(R.layout.item_team_select, null)

			contentView.findViewById<LinearLayout>(R.id.list)
				.addView(view, LinearLayout.LayoutParams(-1, ResourceUtils.getPixelSize(R.dimen.team_item_height)))

			val contentTxt = view.findViewById<MyTextView>(com.bribeza.R.id.content)
			val tag = view.findViewById<SuperTextView>(R.id.tag)
			val tagIcon = view.findViewById<ImageView>(R.id.tag_icon)

			contentTxt.text = team.name
			// The badge shows the first character uppercased with Locale.ROOT, so "delta" gives
			// "D"; for an empty name the badge keeps the visibility the row layout gives it.
			if (!FormatUtils.isEmpty(team.name)) {
				tag.visibility = View.VISIBLE
				tagIcon.visibility = View.INVISIBLE
				tag.text = team.name[0].toString().uppercase(Locale.ROOT)
			}

			// The avatar arrives through a callback; until onResourceReady runs, the letter badge
			// stays visible.
			if (!TextUtils.isEmpty(team.avatar)) {
                val imageTarget = TeamAvatarLoadCallback(tag, tagIcon)
                TextrApplication.instance.imageLoader.load(team.avatar, imageTarget)
			}

			// The comparison is by position in data.list, so an index outside the list highlights
			// no row.
			if (index == data.myTeamIndex) {
				contentTxt.setShowState(true)
				contentTxt.solid = ResourceUtils.loadColor(R.color.team_current_bg)
			} else {
				contentTxt.setShowState(false)
				contentTxt.solid = ResourceUtils.loadColor(R.color.pure_white)
			}

			contentTxt.setOnClickListener {
				// Choosing the current team does nothing and leaves the popup open.
				if (index == data.myTeamIndex) return@setOnClickListener
				onSelectTeamListener.onTeamChosen(team)
				popupWindow?.dismiss()
			}
		}

        contentView.findViewById<MyTextView>(R.id.addTeam)
			.run {
				setTextColor(ResourceUtils.loadColor(R.color.brand_main))
				setDrawableTint(ResourceUtils.loadColor(R.color.brand_main))
				background = ResourceUtils.loadDrawable(R.drawable.bg_add_team_button)
				setOnClickListener {
                    // Each click makes a new CreateTeamPopup and replaces the stored reference;
                    // its onTeamChosen is empty because only a new name is passed back.
                    teamEditPopup = CreateTeamPopup(photoPicker, activity, object : TeamSelectListener {
							override fun onTeamChosen(team: TeamInfo) {}
							override fun onNameChosen(name: String) {
								onSelectTeamListener.onNameChosen(name)
							}
						})
					CustomPopupWindow.show(teamEditPopup!!)
				}
			}
	}

	/**
	 * Passes a picked photo on to the create-team popup, if one has been opened.
	 */
	fun setAvatarFile(file: File) {
		teamEditPopup?.setPhoto(file)
	}

	/**
	 * Closes the create-team popup first, then this picker.
	 */
	fun dismissAll() {
		teamEditPopup?.dismiss()
		popupWindow?.dismiss()
	}

    // Loader for remote team avatar images, switching from placeholder to image when ready
	class TeamAvatarLoadCallback(
        // The placeholder label to hide once avatar loads
		private val tag: SuperTextView,
        // The ImageView to show the loaded avatar
        private val tagIcon: ImageView
	) : SimpleImageTarget() {
		override fun onResourceReady(resource: Drawable, x: Int, y: Int) {
            // Hide placeholder, show avatar image
			tag.visibility = View.INVISIBLE
			tagIcon.visibility = View.VISIBLE
			tagIcon.setImageDrawable(resource)
		}
	}
}
