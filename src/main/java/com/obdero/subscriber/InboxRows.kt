/*
 * Builds one card per inbox item inside host, where each card can be tapped, swiped or dismissed
 * through accessibility. render rebuilds every row, but the expanded set carries over between
 * calls, so a body opened earlier stays open. A mostly sideways drag moves and fades a row and,
 * past 30% of its width, calls dismiss with the item's id. Anything else ends as a click that
 * toggles the body between two lines and full length, and links in a body open in another app.
 */
package com.obdero.subscriber

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import coil.load

class InboxRows(
    private val context: Context,
    private val host: LinearLayout,
    private val dismiss: (String) -> Unit
) {
    /**
     * Ids whose body is shown in full. It outlives render calls and is pruned to the current ids
     * there, so it never grows past the list shown.
     */
    private val expanded = mutableSetOf<String>()
    /**
     * Copy of the last list drawn, compared with == so an equal list, even a new instance, skips
     * the rebuild and keeps rows as they are.
     */
    private var rendered: List<InboxItem>? = null

    /**
     * Converts dp to pixels, truncating; at density 2.75, dp(10) gives 27.
     */
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    fun render(items: List<InboxItem>) {
        if (rendered == items) return
        rendered = items.toList()
        host.removeAllViews()
        expanded.retainAll(items.map { it.id }.toSet())
        items.forEach { item ->
            var startX = 0f
            var startY = 0f
            var horizontal = false
            val slop = ViewConfiguration.get(context).scaledTouchSlop
            val row = object : LinearLayout(context) {
                override fun performClick(): Boolean = super.performClick()

                // Lets a tap reach the body's links, but takes the stream once a move passes the
                // slop and exceeds 1.5 times the vertical travel: with slop 24, dx 40 and dy 20
                // qualify, dx 40 and dy 30 do not.
                override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.rawX
                            startY = event.rawY
                            horizontal = false
                            false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dx = event.rawX - startX
                            val dy = event.rawY - startY
                            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy) * 1.5f) {
                                horizontal = true
                                // Keeps an enclosing scroller from taking the gesture while the
                                // row is dragged.
                                parent?.requestDisallowInterceptTouchEvent(true)
                                true
                            } else false
                        }
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            horizontal = false
                            false
                        }
                        else -> false
                    }

                @Suppress("ClickableViewAccessibility")
                override fun onTouchEvent(event: MotionEvent): Boolean {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.rawX
                            startY = event.rawY
                            horizontal = false
                            // Returning true on down is what makes the later move and up events
                            // arrive here.
                            return true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dx = event.rawX - startX
                            val dy = event.rawY - startY
                            if (!horizontal &&
                                Math.abs(dx) > slop &&
                                Math.abs(dx) > Math.abs(dy) * 1.5f
                            ) {
                                horizontal = true
                                parent?.requestDisallowInterceptTouchEvent(true)
                            }
                            if (horizontal) {
                                translationX = dx
                                // Fades linearly down to 0.3: on a 1000 px row, dx 500 gives 0.5
                                // and dx 900 clamps to 0.3. The floor of 1 avoids dividing by zero
                                // before layout.
                                alpha = (1f - Math.abs(dx) / width.coerceAtLeast(1))
                                    .coerceAtLeast(0.3f)
                            }
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            parent?.requestDisallowInterceptTouchEvent(false)
                            if (horizontal) {
                                // Dismisses when released beyond 30% of the width, e.g. 350 px on
                                // a 1000 px row; a dismissed row stays where it was dropped,
                                // otherwise it springs back.
                                if (Math.abs(translationX) > width * 0.3f) dismiss(item.id)
                                else {
                                    translationX = 0f
                                    alpha = 1f
                                }
                            } else {
                                // A release without a sideways drag counts as a tap and runs the
                                // listener set further down.
                                performClick()
                            }
                            horizontal = false
                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            translationX = 0f
                            alpha = 1f
                            horizontal = false
                            parent?.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                    return super.onTouchEvent(event)
                }
            }.apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(10), dp(8), dp(10), dp(8))
                setBackgroundResource(R.drawable.card)
                minimumHeight = dp(48)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(8) }
                isClickable = true
                isFocusable = true
            }
            row.text(item.title, 14f, R.color.ink).setTypeface(
                null,
                android.graphics.Typeface.BOLD
            )
            val body = row.text(linkedText(item.body), 13f, R.color.ink)
            body.maxLines = if (item.id in expanded) Int.MAX_VALUE else 2
            body.ellipsize = TextUtils.TruncateAt.END
            body.movementMethod = LinkMovementMethod.getInstance()
            body.linksClickable = true
            body.isClickable = true
            // A tap off the links goes to the row's click, as a tap elsewhere on it does.
            body.setOnClickListener { if (body.selectionStart == body.selectionEnd) row.performClick() }
            item.imageUrl?.let { path ->
                row.addView(ImageView(context).apply {
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    contentDescription = "Notification image"
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = dp(8)
                        bottomMargin = dp(6)
                    }
                    // The path is appended to the API base with its trailing slashes removed, so
                    // it must start with its own slash.
                    load(TenantStore.apiBase(context).toString().trimEnd('/') + path) {
                        crossfade(true)
                    }
                })
            }
            row.text(inboxTime(item.createdAt), 12f, R.color.muted)
            row.setOnClickListener {
                // add returns false when the id is already there, which turns the same tap into a
                // collapse.
                if (!expanded.add(item.id)) expanded.remove(item.id)
                body.maxLines = if (item.id in expanded) Int.MAX_VALUE else 2
            }
            // Gives accessibility services a dismiss action that does what a long swipe does, with
            // no drag needed.
            ViewCompat.replaceAccessibilityAction(
                row,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS,
                context.getString(R.string.inbox_dismiss)
            ) { _, _ ->
                dismiss(item.id)
                true
            }
            host.addView(row)
        }
    }

    private fun linkedText(value: String): SpannableString = SpannableString(value).also { text ->
        Regex("https://[^\\s<>\"']+").findAll(value).forEach { match ->
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Any exception while parsing or starting, such as no app to handle the link,
                    // is dropped, so a tap then does nothing.
                    runCatching {
                        val uri = Uri.parse(match.value)
                        if (uri.scheme.equals("https", true)) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, uri).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        }
                    }
                }
            }, match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Adds a TextView to the receiver at its end, so call order sets the row's top-to-bottom
     * order: title, body, image, time.
     */
    private fun LinearLayout.text(
        value: CharSequence,
        size: Float,
        colorRes: Int
    ) = TextView(context).apply {
        text = value
        textSize = size
        setTextColor(context.getColor(colorRes))
        addView(this)
    }
}
