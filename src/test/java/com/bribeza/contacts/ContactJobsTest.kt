/*
 * Robolectric tests drive the contact list, contact card, edit popup, tag and picker screens
 * against a TestServer that is restarted around every test. Each test signs up through
 * ContactTestSupport, seeds contacts or tags, opens an activity or popup, clicks views, then polls
 * with TestServer.idleUntil or waitFor until the adapter or the saved contacts and tags show the
 * result. Popups get no window layout here, so layOut measures their views by hand and tap sends
 * raw touches to a popup root. DeviceContacts is registered as the contacts provider so the sync
 * test reads two fixed phone rows.
 */
package com.bribeza.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.os.Bundle
import android.os.Looper
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import adapter.TagContactAdapter
import com.bribeza.R
import com.bribeza.TestServer
import com.bribeza.bean.ContactItem
import com.bribeza.contacts.ContactTestSupport.app
import com.bribeza.contacts.ContactTestSupport.contactListHost
import com.bribeza.contacts.ContactTestSupport.contacts
import com.bribeza.contacts.ContactTestSupport.number
import com.bribeza.contacts.ContactTestSupport.saveContact
import com.bribeza.contacts.ContactTestSupport.settle
import com.bribeza.contacts.ContactTestSupport.signUp
import com.bribeza.contacts.ContactTestSupport.tags
import com.bribeza.contacts.ContactTestSupport.waitFor
import com.bribeza.ui.activity.MainActivity
import com.bribeza.service.ContactSyncService
import com.bribeza.ui.activity.CustomerTagActivity
import com.bribeza.ui.activity.SelectContactActivity
import com.bribeza.ui.viewHolder.ContactViewHolder
import com.bribeza.widget.BarIndexView
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactEditPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.ContactInfoPopup
import com.bribeza.widget.customPopupWindowBuilder.strategy.UnknownContactPopup
import org.robolectric.Shadows.shadowOf
import dialogs.CustomPopupWindow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Contacts and tags (E1-E12) from their screens and popups, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class ContactJobsTest {

    /**
     * Runs before every test. It resets the event bus through ContactTestSupport and then starts
     * TestServer, so each test gets a freshly started server.
     */
    @Before
    fun startServer() {
        ContactTestSupport.freshEventBus()
        TestServer.start()
    }

    /**
     * JUnit runs this after every test, including failing ones, so the server started in
     * startServer is always stopped.
     */
    @After
    fun stopServer() {
        TestServer.stop()
    }

    /**
     * Shared by the contact list, the picker and the tag screen. The cast throws, failing the
     * test, if the recycler has no adapter or one of another type.
     */
    private fun listAdapter(host: android.app.Activity): TagContactAdapter =
        host.findViewById<RecyclerView>(R.id.recyclerView).adapter as TagContactAdapter

    /**
     * Setting the text is not relied on to search. The IME search action is sent as the keyboard
     * would, so the screen's editor-action handling runs the query.
     */
    private fun search(host: android.app.Activity, keyword: String) {
        val box = host.findViewById<EditText>(R.id.search)
        box.setText(keyword)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** A popup's window is not laid out here: lays its list or content out by hand. */
    private fun layOut(list: View) {
        // Exact specs force a 1080 by 1920 size. After layout a RecyclerView has bound holders for
        // the visible positions, so findViewHolderForAdapterPosition stops returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /** A finger's tap on the middle of the view, sent to the popup's root as the window would. */
    private fun tap(root: View, view: View) {
        // The view's own bounds are converted into root coordinates. For example, a 100 by 40 view
        // placed at (20, 300) in the root gives a centre of (70, 320). The root must be a
        // ViewGroup or the cast throws, and the view must already be laid out, or its size is
        // zero.
        val spot = Rect(0, 0, view.width, view.height).also { (root as ViewGroup).offsetDescendantRectToMyCoords(view, it) }
        // A DOWN followed by an UP at the same point forms a tap. Both events use time 0 and no
        // meta state.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, spot.exactCenterX(), spot.exactCenterY(), 0))
        }
        // A view posts its click on ACTION_UP, so the main looper is idled to run that click
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun e1_listShowsContactsAndSearchesByNameAndNumber() {
        // The two numbers have different country codes, which is how the "(+code)number" brief
        // format is checked for both.
        signUp("owner@example.com")
        saveContact("Alice", number("1", "4155550101"))
        saveContact("Bob", number("44", "2071234567"))
        val host = contactListHost()
        val adapter = listAdapter(host)
        // Contacts load asynchronously. idleUntil returns false if the count never reaches 2, and
        // the assertion then fails.
        assertTrue(TestServer.idleUntil { adapter.getContactCount() == 2 })
        // Each row spans the list and shows its name and number in full. The name's width is set
        // a frame after the bind, once the row is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = host.findViewById<RecyclerView>(R.id.recyclerView)
        // Only children whose holder is a ContactViewHolder count as contact rows. Other holder
        // types in the list are skipped.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildViewHolder(it) is ContactViewHolder }
        assertEquals(listOf("(+1)4155550101", "(+44)2071234567"), rows.map { it.findViewById<TextView>(R.id.brief).text.toString() })
        for (row in rows) {
            // A row matches the list's inner width. For example, a 1080 px list with 16 px padding
            // on each side expects 1048 px rows.
            assertEquals(list.width - list.paddingLeft - list.paddingRight, row.width)
            val name = row.findViewById<TextView>(R.id.name)
            // The name view is at least as wide as its text's measured width, so the name is not
            // clipped.
            assertTrue(name.width >= name.paint.measureText(name.text.toString()))
        }

        // The lowercase query "ali" is expected to match "Alice".
        search(host, "ali")
        assertTrue(TestServer.idleUntil { adapter.getContactCount() == 1 })
        // The adapter's current contacts are read through updateSelection(0). single() also
        // asserts that exactly one remains.
        assertEquals("Alice", adapter.updateSelection(0).single().name)

        search(host, "2071234567")
        // The national part alone finds the +44 contact. singleOrNull makes the poll return false
        // rather than throw while results hold zero or several entries.
        assertTrue(TestServer.idleUntil { adapter.updateSelection(0).singleOrNull()?.name == "Bob" })
    }

    @Test
    fun e2_cardShowsNameNumberAndUnblockForABlockedContact() {
        signUp("card@example.com")
        // The Blacklist tag is read back right after sign-up. single throws unless exactly one tag
        // has that name.
        val blacklist = tags().single { it.name == "Blacklist" }
        saveContact("Nora", number("1", "5550122"), tags = listOf(blacklist))
        val host = contactListHost()
        val popup = CustomPopupWindow.show(ContactInfoPopup(host, contacts().single(), true))
        val view = popup.contentView
        assertEquals("Nora", view.findViewById<TextView>(R.id.name).text.toString())
        val row = view.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        assertEquals("(+1)5550122", row.findViewById<TextView>(R.id.phone).text.toString())
        // The contact carries the Blacklist tag, so the block button offers the unblock text
        // instead of block.
        assertEquals(host.getString(R.string.unblock), view.findViewById<TextView>(R.id.block).text.toString())
        // The card shows one "Close", and it closes the card.
        closes(view).single().performClick()
        // Clicking the only visible "Close" must dismiss the card.
        assertFalse(popup.isShowing)
    }

    /** Every "Close" a user sees under root. */
    private fun closes(root: View): List<View> = when {
        // A hidden view hides its whole subtree, so a non-visible node prunes everything under it.
        // ViewGroups are never collected themselves, only their descendants. The match is on the
        // literal text "Close", not a string resource.
        root.visibility != View.VISIBLE -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { closes(root.getChildAt(it)) }
        else -> listOfNotNull(root.takeIf { it is TextView && it.text.toString() == "Close" })
    }

    @Test
    fun e3_addContactThroughTheEditPopup() {
        signUp("adder@example.com")
        val host = contactListHost()
        // The listener receives the id of the saved contact. It is written from the save callback
        // and polled below.
        var savedId: String? = null
        // Passing null as the contact opens the popup for a new contact.
        val popup = CustomPopupWindow.show(ContactEditPopup(host, ContactEditPopup.LabelSelectListener { savedId = it }, null))
        val view = popup.contentView
        val row = view.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        row.findViewById<EditText>(R.id.telCode).setText("1")
        row.findViewById<EditText>(R.id.phone).setText("5550123")
        // The label field opens the label chooser: pick the second label, then tap done where it shows.
        row.findViewById<EditText>(R.id.label).performClick()
        // The chooser opens as a separate popup window, found as the application's latest one.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        layOut(chooser)
        val labels = chooser.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 picks the second label. The assertion at the end compares it with entry 1 of
        // label_list.
        labels.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item).performClick()
        tap(chooser, chooser.findViewById(R.id.done))
        view.findViewById<EditText>(R.id.name).setText("Carol")
        view.findViewById<View>(R.id.confirm).performClick()

        // Saving is asynchronous, so the test waits until the callback has delivered a non-empty
        // id.
        assertTrue(TestServer.idleUntil { !savedId.isNullOrEmpty() })
        val carol = contacts().single()
        assertEquals(savedId, carol._id)
        assertEquals("Carol", carol.name)
        // removePrefix("1") accepts either stored form. "15550123" and "5550123" both become
        // "5550123".
        assertEquals("5550123", carol.numberList.single().number.removePrefix("1"))
        assertEquals(host.resources.getStringArray(R.array.label_list)[1], carol.numberList.single().label)
    }

    @Test
    fun e3_emptyNameLeavesConfirmDisabled() {
        signUp("blank@example.com")
        val host = contactListHost()
        val popup = CustomPopupWindow.show(ContactEditPopup(host, ContactEditPopup.LabelSelectListener { }, null))
        val view = popup.contentView
        val row = view.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        row.findViewById<EditText>(R.id.telCode).setText("1")
        row.findViewById<EditText>(R.id.phone).setText("5550123")
        // The name is cleared explicitly, so the number fields are filled and the name is the only
        // empty field.
        view.findViewById<EditText>(R.id.name).setText("")

        // This is checked straight after setText, without idling, so the confirm state must update
        // synchronously.
        assertFalse(view.findViewById<View>(R.id.confirm).isEnabled)
        // The frame's "Close" isn't wired for this popup, so none shows.
        assertEquals(emptyList<View>(), closes(view))
    }

    @Test
    fun e4_editKeepsTheIdAndChangesTheName() {
        signUp("editor@example.com")
        // saveContact returns the new contact's id, which the edit must keep.
        val id = saveContact("Dave", number("44", "2071234567"))
        val host = contactListHost()
        var savedId: String? = null
        // Passing the existing contact prefills the popup for editing instead of creating a new
        // contact.
        val popup = CustomPopupWindow.show(ContactEditPopup(host, ContactEditPopup.LabelSelectListener { savedId = it }, contacts().single()))
        val row = popup.contentView.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        // The phone field shows only the national part, without the 44 code.
        assertEquals("2071234567", row.findViewById<EditText>(R.id.phone).text.toString())
        popup.contentView.findViewById<EditText>(R.id.name).setText("David")
        popup.contentView.findViewById<View>(R.id.confirm).performClick()

        // The callback must receive the same id, which shows the contact was updated rather than
        // added.
        assertTrue(TestServer.idleUntil { savedId == id })
        assertEquals("David", contacts().single().name)
        // The stored number is the code followed by the national part: "44" + "2071234567" =
        // "442071234567".
        assertEquals("442071234567", contacts().single().numberList.single().number)
    }

    @Test
    fun e5_createTagFromTheTagPickerOfTheEditPopup() {
        signUp("labels@example.com")
        val host = contactListHost()
        // The popup is kept in a variable because its tagPopup field is polled after the picker
        // opens.
        val edit = ContactEditPopup(host, ContactEditPopup.LabelSelectListener { }, null)
        // The popup's tag row ends in its add entry, whose icon opens the tag picker.
        val tagRow = CustomPopupWindow.show(edit).contentView.findViewById<RecyclerView>(R.id.tags)
        layOut(tagRow)
        // With no tags yet, the add entry is at adapter position 0.
        val add = tagRow.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(host.getString(R.string.add_tag), add.findViewById<TextView>(R.id.tagName).text.toString())
        add.findViewById<View>(R.id.delete).performClick()
        // The picker opens asynchronously. waitFor polls until the popup has set tagPopup.
        assertTrue(waitFor { edit.tagPopup != null })
        // The picker's add button (action_cancel) opens the create-tag dialog.
        val addButton = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.action_cancel)
        assertEquals(host.getString(R.string.add_tag), addButton.text.toString())
        addButton.performClick()
        // After the add click, the latest dialog is the create-tag dialog, not the picker.
        val create = ShadowDialog.getLatestDialog()
        // The arrow reveals the color list. The test then waits until its first holder is bound
        // before clicking it.
        create.findViewById<View>(R.id.arrow).performClick()
        val colors = create.findViewById<RecyclerView>(R.id.colorList)
        assertTrue(waitFor { colors.findViewHolderForAdapterPosition(0) != null })
        colors.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.colorName).performClick()
        create.findViewById<EditText>(R.id.tagName).setText("Friends")
        create.findViewById<View>(R.id.save).performClick()
        // One tag must carry both the name and the color value picked from position 0.
        assertTrue(waitFor { tags().any { it.name == "Friends" && it.color == "#F88686" } })
    }

    /** The device's address book, as the contacts provider answers ContactSyncService's phone queries. */
    class DeviceContacts : ContentProvider() {
        /**
         * Rows are keyed by the column names the query returns. Olga's number carries a country
         * code and punctuation, while Paul's has spaces and no code.
         */
        private val rows = listOf(
            mapOf("display_name" to "Olga", "data1" to "+1 (555) 010-0401", "contact_id" to "7"),
            mapOf("display_name" to "Paul", "data1" to "555 0402", "contact_id" to "8"))

        /**
         * The uri, selection, arguments and sort order are ignored, so every query returns both
         * rows. A null projection falls back to the three keys. Unknown columns yield "", so the
         * projection ["data1", "photo_uri"] gives Olga the row ["+1 (555) 010-0401", ""].
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf("display_name", "data1", "contact_id")
            return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] ?: "" }) } }
        }

        /**
         * onCreate returns true so the provider can be used. Every write is a no-op returning null
         * or 0.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun e8_phoneContactsAreSyncedPickedAndImported() {
        signUp("importer@example.com")
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        val intent = Intent("com.bribeza.ui.activity.HomePage")
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtras(Bundle())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // settle lets MainActivity's startup work finish before started activities are inspected.
        settle()
        // Every activity started so far is drained, so the next one seen is started after the sync
        // service runs.
        while (shadowOf(main).nextStartedActivity != null) { } // the owner's first-run onboarding
        // The service is created, then started with flags 0 and start id 1.
        Robolectric.buildService(ContactSyncService::class.java).create().startCommand(0, 1)
        var next: Intent? = null
        // next keeps the first non-null intent, so later polls do not pop and lose another started
        // activity.
        assertTrue(waitFor { next = next ?: shadowOf(main).nextStartedActivity; next != null })
        assertEquals(SelectContactActivity::class.java.name, next!!.component!!.className)

        // The picker is launched with the very intent the sync flow started, extras included.
        val picker = Robolectric.buildActivity(SelectContactActivity::class.java, next).setup().get()
        val adapter = listAdapter(picker)
        assertTrue(waitFor { adapter.getContactCount() == 2 })
        assertEquals(listOf("Olga", "Paul"), adapter.updateSelection(0).map { it.name })
        // The number is stored without spaces, parentheses or hyphens: "+1 (555) 010-0401" becomes
        // "+15550100401".
        assertEquals("+15550100401", adapter.updateSelection(0)[0].numberList.single().number)

        picker.findViewById<View>(R.id.selectAll).performClick()
        picker.findViewById<View>(R.id.confirm).performClick()
        // Confirming opens a country chooser popup. Its first country is picked and confirmed with
        // done.
        val countries = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val list = countries.findViewById<RecyclerView>(R.id.countryRecyclerView)
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) > 0 })
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.text).performClick()
        countries.findViewById<View>(R.id.done).performClick()
        // Names are sorted, so the check does not depend on import order.
        assertTrue(waitFor { contacts().map { it.name }.sorted() == listOf("Olga", "Paul") })
    }

    @Test
    fun e6_ownerDeletesFromTheContactCard() {
        signUp("deleter@example.com")
        saveContact("Eve", number("1", "5550155"))
        val host = contactListHost()
        val popup = CustomPopupWindow.show(ContactInfoPopup(host, contacts().single(), true))
        val delete = popup.contentView.findViewById<View>(R.id.delete)
        // The delete button becomes visible only after asynchronous work, so the test waits for it
        // before clicking.
        assertTrue(TestServer.idleUntil { delete.visibility == View.VISIBLE })

        delete.performClick()
        // AlertDialogBuilder puts the positive text and listener on its button_cancel view
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_cancel).performClick()
        // The delete is confirmed once the server holds no contacts.
        assertTrue(TestServer.idleUntil { contacts().isEmpty() })
    }

    @Test
    fun e6_memberWithoutSharingSeesNoDelete() {
        signUp("member@example.com")
        // The order matters. The chief signs up after the member, and the chief's team id is read
        // while the chief is the current user. The invite is sent before the member signs back in,
        // switches to that team and saves the handshake config.
        signUp("chief@example.com")
        val chiefTeam = app.userSessionManager.currentUser.teamId
        app.domain.inviteByEmails("member@example.com").blockingFirst()
        signUp("member@example.com", existing = true)
        app.domain.switchTeam(chiefTeam).blockingFirst()
        app.cacheDaoManager.saveHandShaking(app.domain.getFirebaseConfig().blockingFirst())

        val host = contactListHost()
        // The contact is built locally with id "x" and is never saved to the server.
        val popup = CustomPopupWindow.show(ContactInfoPopup(host, ContactItem(_id = "x", name = "Frank",
            numberList = mutableListOf(number("1", "5550166"))), true))
        // settle runs before the check, so a visibility change made by pending work would be
        // caught.
        settle()
        assertTrue(popup.contentView.findViewById<View>(R.id.delete).visibility != View.VISIBLE)
    }

    @Test
    fun e7_ownerBulkDeletesSelectedContacts() {
        signUp("bulk@example.com")
        saveContact("Gina", number("1", "5550177"))
        saveContact("Hank", number("1", "5550188"))
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectContactActivity::class.java)
            .putExtras(Bundle().apply { putSerializable(SelectContactActivity.SELECT_TYPE, SelectContactActivity.Type.Delete) })
        val activity = Robolectric.buildActivity(SelectContactActivity::class.java, intent).setup().get()
        val adapter = listAdapter(activity)
        assertTrue(TestServer.idleUntil { adapter.getContactCount() == 2 })

        activity.findViewById<View>(R.id.selectAll).performClick()
        activity.findViewById<View>(R.id.confirm).performClick()
        // The confirmation's positive action sits on button_cancel, as in the single delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_cancel).performClick()
        assertTrue(TestServer.idleUntil { contacts().isEmpty() })
    }

    @Test
    fun e9_ownerSwitchesContactSharingFromTheMoreMenu() {
        signUp("sharer@example.com")
        val intent = Intent("com.bribeza.ui.activity.HomePage")
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtras(Bundle())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        settle()
        main.findViewById<View>(R.id.more).performClick()
        // items: import contacts, share contacts, delete contacts
        val menu = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.container)
        // Exactly three menu items are expected. Index 1 is the share item.
        assertEquals(3, menu.childCount)
        menu.getChildAt(1).findViewById<View>(R.id.content).performClick()
        // The change is applied asynchronously, so the server value is polled until shareContact
        // reads 1.
        assertTrue(waitFor { app.domain.getShareContacts().blockingFirst().shareContact == 1 })
    }

    @Test
    fun e10_blockAddsAndUnblockRemovesTheBlacklistTag() {
        signUp("blocker@example.com")
        saveContact("Ivan", number("1", "5550199"))
        val host = contactListHost()
        val popup = ContactInfoPopup(host, contacts().single(), true)
        // The block click shows a confirmation popup rather than blocking at once, hence the
        // settle.
        CustomPopupWindow.show(popup).contentView.findViewById<View>(R.id.block).performClick()
        settle()

        // Block asks first: its confirmation row names the action.
        val confirm = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The first row of the confirmation list carries the block action.
        val option = confirm.findViewById<LinearLayout>(R.id.list).getChildAt(0).findViewById<TextView>(R.id.item)
        assertEquals(host.getString(R.string.block), option.text.toString())
        option.performClick()
        assertTrue(TestServer.idleUntil { contacts().single().tags.any { it.name == "Blacklist" } })
        // Unblocking is driven by calling toggleBlock on the popup instance, not through a click.
        popup.toggleBlock()
        assertTrue(TestServer.idleUntil { contacts().single().tags.none { it.name == "Blacklist" } })
    }

    @Test
    fun indexBarPicksTheLetterUnderTheFinger() {
        val bar = BarIndexView(app, null)
        // The bar is measured and laid out at 200 by 540 px so touch positions map onto letter
        // rows.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 200, 540)
        val letters = app.resources.getStringArray(R.array.index_bar_letters)
        var picked = ""
        bar.setOnLetterChangeListener(object : BarIndexView.OnLetterChangeListener {
            override fun onLetterChanged(letter: String) { picked = letter }
        })
        // Letter i is drawn centred 1 px plus i rows below the column's top.
        val top = app.resources.getDimensionPixelSize(R.dimen.dp6).toFloat()
        // The row height spreads the letters over the height left after both margins and 2 px. For
        // example, with a 18 px top and 27 letters, the row is (540 - 36 - 2) / 27, about 18.6 px.
        val row = (540 - 2 * top - 2) / letters.size
        fun slideTo(rows: Float) =
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f, top + 1 + row * rows, 0))
        // The touch lands 0.4 row above letter 5's centre and then 0.4 row below letter 7's
        // centre. Both should still pick the nearer letter, checking either side of the boundary.
        slideTo(5 - 0.4f)
        assertEquals(letters[5], picked)
        slideTo(7 + 0.4f)
        assertEquals(letters[7], picked)
    }

    @Test
    fun e11_tagScreenListsOnlyTheTaggedContacts() {
        signUp("tagger@example.com")
        // The tag is created through the domain layer, blocking for the first emission, and is
        // then read back by its id.
        val tagId = app.domain.createTag("VIP", "#F9705B", "").blockingFirst().tagId
        val vip = tags().single { it._id == tagId }
        saveContact("Jack", number("1", "5550200"), tags = listOf(vip))
        saveContact("Kate", number("1", "5550211"))
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomerTagActivity::class.java)
            .putExtras(Bundle().apply {
                // The tag and flag are passed under these literal keys, which CustomerTagActivity
                // reads from its extras.
                putParcelable("-TAG_KEY-", vip)
                putInt("-HANDLE_CLICK_EVENT-", 1)
            })
        val activity = Robolectric.buildActivity(CustomerTagActivity::class.java, intent).setup().get()
        val adapter = listAdapter(activity)
        // Only the tagged contact, Jack, may load. The untagged Kate must be left out.
        assertTrue(TestServer.idleUntil { adapter.getContactCount() == 1 })
        assertEquals("Jack", adapter.updateSelection(0).single().name)
    }

    @Test
    fun e12_unknownNumberIsSavedAsANewContact() {
        signUp("unknown@example.com")
        val host = contactListHost()
        var savedId: String? = null
        // The popup is given country code "1" and number "5550300". Its create button opens the
        // edit popup.
        CustomPopupWindow.show(UnknownContactPopup(host, "1", "5550300", ContactEditPopup.LabelSelectListener { savedId = it }))
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.create).performClick()

        val edit = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val row = edit.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        // Spaces and a leading "1" are removed before comparing, so "1 555 0300" becomes
        // "15550300" and then "5550300".
        assertEquals("5550300", row.findViewById<EditText>(R.id.phone).text.toString().replace(" ", "").removePrefix("1"))
        edit.findViewById<EditText>(R.id.name).setText("Liam")
        edit.findViewById<View>(R.id.confirm).performClick()

        assertTrue(TestServer.idleUntil { !savedId.isNullOrEmpty() })
        // The contact is looked up by the id the callback delivered, and its name must be the one
        // typed.
        assertEquals("Liam", contacts().single { it._id == savedId }.name)
    }
}
