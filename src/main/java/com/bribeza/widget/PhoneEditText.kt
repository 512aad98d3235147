/*
 * A phone-number field driven by an on-screen keypad instead of the system keyboard. insertDigit,
 * insertSign and deleteBackward edit the text at the selection, store the caret target in
 * cursorPosition, and pass the new string to setTextInternal, which sets the text, restores the
 * caret and may report a "+"-prefixed country code. The view is its own TextWatcher, so every
 * change reports the number without spaces, and an emptied field calls clear(). needsResize, set
 * before setText, decides whether afterTextChanged steps the text size back to the size captured
 * in initView.
 */
package com.bribeza.widget

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Choreographer
import android.view.Gravity
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.bribeza.R
import com.bribeza.utils.CountryUtils as CountryNames
import com.bribeza.utils.FormatUtils as StringUtils
import com.bribeza.utils.ViewUtils
import app.log.Logger
import app.message.UserSettingsPrefs
import java.util.Locale

class PhoneEditText : AppCompatEditText, TextWatcher {
  /**
   * onNumberChanged receives the text with spaces removed, or "" when empty; onCountryCodeEntered
   * receives text beginning with "+"; clear runs when the text becomes empty.
   */
  interface OnNumberChangedListener {
    fun onNumberChanged(number: String)

    fun onCountryCodeEntered(code: String)

    fun clear()
  }

  /**
   * setText runs the TextWatcher callbacks synchronously, so this flag must be assigned before
   * setText for afterTextChanged to see it.
   */
  private var needsResize: Boolean = false

  private var defaultTextSize = 0f
  /**
   * Caret index that the last edit asked for; callers set it before setTextInternal, which applies
   * it after setText.
   */
  private var cursorPosition = 0
  var onNumberChangedListener: OnNumberChangedListener? = null

  constructor(ctx: Context, set: AttributeSet?) : this(ctx, set, 0)

  constructor(ctx: Context, set: AttributeSet?, defStyleAttr: Int) : super(ctx, set, defStyleAttr) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      initView(ctx)
    }
  }

  // Keeps the system keyboard from showing on focus; falls back to no input type.
  private fun disableSoftInput() {
    try {
      // Any failure in the reflective lookup or the invoke lands in the catch below.
      val method = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.java)
      method.isAccessible = true
      method.invoke(this, false)
    } catch (e: Throwable) {
      Logger.d(e)
      // Input type 0 is TYPE_NULL, so the input method gets no editable text type.
      inputType = 0
    }
  }

  public override fun onTextChanged(
    charSequence: CharSequence,
    start: Int,
    before: Int,
    count: Int
  ) {
    if (StringUtils.isEmpty(charSequence.toString())) {
      onNumberChangedListener?.onNumberChanged("")
      return
    }
    // Example: "+86 138 0000" is reported as "+861380000".
    val replace = charSequence.toString().replace(" ", "")
    onNumberChangedListener?.onNumberChanged(replace)
  }

  override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
    after: Int) {}

  private fun setTextAndNotify(charSequence: CharSequence?, resize: Boolean) {
    setTextInternal(charSequence, resize, true)
  }

  private fun setTextInternal(charSequence: CharSequence?, resize: Boolean, notifyCountryCode: Boolean) {
    needsResize = resize
    setText(charSequence)
    // A positive cursorPosition is applied as the caret; zero or less puts the caret at 0 and
    // resets the field to 0.
    val length = cursorPosition
    if (charSequence != null) {
      if (charSequence.isNotEmpty()) {
        if (length > 0) {
          setSelection(length)
        } else {
          setSelection(0)
          cursorPosition = 0
        }
      }
      // Reported only while the caret is at index 6 or lower. "+86" with caret 3 is reported; a
      // full number with caret 12 is not.
      if (notifyCountryCode && charSequence.toString().startsWith("+") && cursorPosition <= 6) {
        onNumberChangedListener?.onCountryCodeEntered(charSequence.toString())
      }
    }
  }

  private fun initView(context: Context) {
    background = context.getDrawable(R.color.clear_background)
    addTextChangedListener(this)
    isFocusable = false
    isFocusableInTouchMode = true
    gravity = Gravity.CENTER_VERTICAL
    disableSoftInput()
    // Read after the XML attributes are applied, so this is the size that adjustTextSize returns
    // to.
    defaultTextSize = textSize
  }

  // Steps the text size by half a pixel per frame back towards the default size.
  private fun adjustTextSize() {
    // Each call moves the size one step and schedules the next frame. maxOf and minOf land the
    // size exactly on defaultTextSize, which ends the repeat because the sizes then compare equal.
    if (lineCount > 1) {
      ViewUtils.fitTextSize(this)
    } else if (textSize != defaultTextSize) {
      if (textSize > defaultTextSize) {
        // The unit is raw pixels. Going from 40px back to 36px takes eight steps about 10ms apart.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxOf(textSize - 0.5f, defaultTextSize))
        Choreographer.getInstance().postFrameCallbackDelayed({
          frameTimeNanos: Long -> onShrinkFrame(this, frameTimeNanos)
        }, 10)
      } else if (textSize < defaultTextSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, minOf(textSize + 0.5f, defaultTextSize))
        Choreographer.getInstance().postFrameCallbackDelayed({
          frameTimeNanos: Long -> onGrowFrame(this, frameTimeNanos)
        }, 10)
      }
    }
  }

  /**
   * Both frame callbacks re-enter adjustTextSize; the frame time is not used.
   */
  private fun onShrinkFrame(
    view: PhoneEditText,
    frameTimeNanos: Long
  ) {
    view.adjustTextSize()
  }

  private fun onGrowFrame(
    view: PhoneEditText,
    frameTimeNanos: Long
  ) {
    view.adjustTextSize()
  }

  /**
   * Runs after every setText. Only deleteBackward at the end of the text passes resize=true, so
   * the size animation starts only there.
   */
  override fun afterTextChanged(editable: Editable) {
    val editable2 = editable.toString()
    if (StringUtils.isEmpty(editable2)) {
      onNumberChangedListener?.clear()
    }
    if (lineCount > 1) {
      ViewUtils.fitTextSize(this)
    } else if (needsResize) {
      if (textSize != defaultTextSize) {
        adjustTextSize()
      }
    }
  }

  /**
   * With the caret inside the text, Editable.insert changes the live text and fires the watcher,
   * then the whole string is set again. Example: "123" with caret 1 and digit 9 gives "1923", with
   * cursorPosition 2. At the end the digit is appended.
   */
  fun insertDigit(digit: Int) {
    needsResize = false
    val editable = text.toString()
    val selectionStart = selectionStart
    val selectionEnd = selectionEnd
    val str: String = if (selectionStart < editable.length) {
      text?.insert(selectionStart,digit.toString())
      text.toString()
    } else {
      editable + digit
    }
    cursorPosition = selectionStart + 1
    setTextAndNotify(str, false)
  }

  /**
   * The caret moves one place past selectionStart, whatever the length of str.
   */
  fun insertSign(str: String) {
    needsResize = false
    val editable = text.toString()
    val selectionStart = selectionStart
    val selectionEnd = selectionEnd
    val editable2: String = if (selectionStart < editable.length) {
      text?.insert(selectionStart,str)
      text.toString()
    } else {
      editable + str
    }
    cursorPosition = selectionStart + 1
    setTextAndNotify(editable2, false)
  }

  fun deleteBackward() {
    val editable = text.toString()
    if (StringUtils.isEmpty(editable)) {
      return
    }
    val selectionStart = selectionStart
    val selectionEnd = selectionEnd
    cursorPosition = selectionStart
    // With a collapsed caret at the end: "+86 " has length 4, so i=2, giving "+8" with caret 2.
    if (selectionStart == selectionEnd) {
      if (selectionStart == editable.length) {
        val guide = editable.substring(editable.length - 1, editable.length)
        // A trailing separator is removed together with the digit before it.
        val i = (if (StringUtils.isEmpty(guide.trim().toString())) 2 else 1)
        cursorPosition = editable.length - i
        setTextAndNotify(editable.substring(0, editable.length - i), true)
      } else if (selectionStart > 0) {
        cursorPosition = selectionStart - 1
        setTextAndNotify(editable.removeRange(selectionStart - 1, selectionStart), false)
      }
    } else {
      // A selected range is removed and the caret stays at its start.
      setTextAndNotify(editable.removeRange(selectionStart, selectionEnd), false)
    }
  }

  /**
   * With a space, this returns only the second space-separated part: "+86 138 0000" returns "138".
   * The "86" prefix is compared with the saved country's telCode. If they differ and some country
   * has that code, the saved selection is switched to that country and written back, so reading
   * this can change preferences.
   */
  val phoneNumber: String
    get() {
      val split = text.toString().split(" ").toTypedArray()
      return if (split.count() > 1) {
        val userSettingsInfo = UserSettingsPrefs.getUserSettingsInfo()
        val countryNames =
            CountryNames.findCountryByShortName(userSettingsInfo.MY_SELECT_COUNTRY)
        val replace = split[0].replace("+", "")
        if (countryNames.telCode != replace) {
          val countryNames1 =
              CountryNames.sortedCountries
                  .find { it.telCode == replace }
          if (countryNames1 != null) {
            userSettingsInfo.MY_SELECT_COUNTRY = countryNames1.shortName.uppercase(Locale.getDefault())
            UserSettingsPrefs.saveUserSettingsInfo(userSettingsInfo)
          }
        }
        split[1]
      } else {
        split[0]
      }
    }

  fun setTextReadOnly(charSequence: CharSequence?) {
    // Caret goes to the end. It stays hidden until the next touch-down (ACTION_DOWN) shows it.
    cursorPosition = charSequence?.length ?: 0
    // notifyCountryCode=false skips onCountryCodeEntered, but the watcher still sends
    // onNumberChanged.
    setTextInternal(charSequence, false, false)
    isCursorVisible = false
  }

  override fun onFocusChanged(
    focused: Boolean,
    direction: Int,
    previouslyFocusedRect: Rect?
  ) {
    // When focus arrives, the soft input is asked to hide before the superclass handles the focus
    // change.
    if (focused) {
      (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
          .hideSoftInputFromInputMethod(windowToken, 0)
    }
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
  }

  override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
    if (motionEvent != null) {
      if (motionEvent.action == MotionEvent.ACTION_DOWN) {
        // A touch-down shows the caret that setTextReadOnly hid.
        isCursorVisible = true
      }
    }
    return super.onTouchEvent(motionEvent)
  }

  override fun onTextContextMenuItem(id: Int): Boolean {
    if (id == android.R.id.paste) {
      val clipboardManager =
          context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      if (clipboardManager.hasPrimaryClip()) {
        val primaryClip = clipboardManager.getPrimaryClip()
        val charSequence = primaryClip!!.getItemAt(0).text.toString()
        val stringBuffer = java.lang.StringBuffer()
        val length = charSequence.length
        for (index in 0 until length) {
          val charAt = charSequence[index]
          // Only ASCII digits and '+' are kept: "+86 (138) 000" becomes "+86138000".
          if ('0' <= charAt && charAt <= '9' || charAt == '+') {
            stringBuffer.append(charAt)
          }
        }
        val stringBuffer2 = stringBuffer.toString()
        // A "+"-prefixed result goes to the listener and the paste is consumed without inserting
        // text here. Any other paste falls through to the superclass's default paste.
        if (stringBuffer2.startsWith("+")) {
          onNumberChangedListener?.onCountryCodeEntered(stringBuffer2)
          return true
        }
      }
    }
    return super.onTextContextMenuItem(id)
  }
}
