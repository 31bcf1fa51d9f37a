/*
 * Builds the news push notification. getRemoteView picks the layout itself: for buying users it
 * goes by mLayoutType (big gives a random big layout, heads-up a random small one, anything else
 * the Android 12 small layout); other users always get the Android 12 small layout. It then wires
 * the close, later and root click intents and sets the content text from fitContent. bindData
 * binds nothing. After the notification is posted, onNotificationCreate loads the news thumbnail
 * with Glide into that notification's image view.
 */
package com.weather.watch.notification.view

import android.app.Notification
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.NotificationTarget
import com.weather.resources.R
import com.weather.watch.bean.NewsBean
import com.weather.watch.utils.DimenUtils

/**
 * These style codes are passed to fitContent. All three are positive, which decides which branch
 * fitContent takes.
 */
const val LAYOUT_STYLE_BIG = 1
const val LAYOUT_STYLE_SMALL_NEW = 2
const val LAYOUT_STYLE_SMALL = 3

/**
 * 新闻推送通知
 */
class NewsNotification(
    mContext: Context,
    mSource: String,
    notificationType: String,
    mNotificationFunc: String,
    mNotifyId: Int,
    mLayoutType: Int,
    isShowCloseBtn: Boolean,
    isBuyUser: Boolean,
    val newsBean: NewsBean?
) : BaseNotification(
    mContext, mSource, notificationType, mNotificationFunc, mNotifyId, mLayoutType, isShowCloseBtn, isBuyUser
) {
    override fun getBigStyleLayoutId(): Int {
        return R.layout.big_news_random1
    }

    override fun getSmallStyleLayoutId(): Int {
        return R.layout.small_news_random1
    }

    override fun getOrganicSmallStyleLayoutId(): Int {
        return R.layout.small_news_android12
    }

    override suspend fun bindData(remoteViews: RemoteViews): String {
        return ""
    }

    /**
     * Here randomIndex 1 to 3 picks variants 2 to 4, and 0 or any other value falls back to
     * variant 1. The overridden getBigStyleLayoutId, by contrast, always returns variant 1.
     */
    private fun layoutId4BigCard(): Int {
        initRandom()
        return when (randomIndex) {
            1 -> R.layout.big_news_random2
            2 -> R.layout.big_news_random3
            3 -> R.layout.big_news_random4
            else -> R.layout.big_news_random1
        }
    }

    private fun layoutId4SmallCard(): Int {
        initRandom()
        return when (randomIndex) {
            1 -> R.layout.small_news_random2
            2 -> R.layout.small_news_random3
            3 -> R.layout.small_news_random4
            else -> R.layout.small_news_random1
        }
    }

    /**
     * Exactly one branch assigns both newViews and layoutType. Every later step works on whichever
     * layout was chosen.
     */
    override fun getRemoteView(isBuyUser: Boolean): RemoteViews {
        val newViews: RemoteViews
        val layoutType: Int
        if (isBuyUser) {
            when (mLayoutType) {
                NotificationFactory.VIEW_TYPE_BIG -> {
                    newViews = RemoteViews(mContext.packageName, layoutId4BigCard())
                    layoutType = LAYOUT_STYLE_BIG
                }

                NotificationFactory.VIEW_TYPE_HEADS_UP -> {
                    newViews = RemoteViews(mContext.packageName, layoutId4SmallCard())
                    layoutType = LAYOUT_STYLE_SMALL_NEW
                }

                else -> {
                    layoutType = LAYOUT_STYLE_SMALL_NEW
                    newViews = RemoteViews(mContext.packageName, getOrganicSmallStyleLayoutId())
                }
            }
        } else {
            newViews = RemoteViews(mContext.packageName, getOrganicSmallStyleLayoutId())
            layoutType = LAYOUT_STYLE_SMALL_NEW
        }
        if (setCloseBtnShowStatus(newViews, R.id.iv_nc_normal_close)) {
            newViews.setOnClickPendingIntent(
                R.id.iv_nc_normal_close,
                getCancelIntent(
                    mContext,
                    mNotificationFunc,
                    mSource,
                    notificationType,
                    mNotifyId
                )
            )
        }
        // The later text uses the same visibility helper and the same cancel intent as the close
        // icon, so either one dismisses the notification the same way.
        if (setCloseBtnShowStatus(newViews,R.id.tv_nc_later)) {
            newViews.setOnClickPendingIntent(
                R.id.tv_nc_later,
                getCancelIntent(
                    mContext,
                    mNotificationFunc,
                    mSource,
                    notificationType,
                    mNotifyId
                )
            )
        }
        setOrganicConfirmPb(newViews, R.id.pb_nc_confirm)
        // The request code is the notify id plus 102, so notify id 5 gives 107. The news bean
        // travels with the function intent.
        newViews.setOnClickPendingIntent(
            R.id.rl_nc_parent,
            getFunctionIntent(
                mContext,
                mNotificationFunc,
                mSource,
                notificationType,
                mNotifyId,
                mNotifyId + 102,
                "",
                newsBean
            )
        )
        // When there is no bean or no title, the summary is null or empty and the default news
        // string is shown instead.
        var summary = fitContent(mContext, layoutType, newViews)
        if (TextUtils.isEmpty(summary))
            summary = mContext.getString(R.string.news_content_default)
        newViews.setTextViewText(R.id.tv_nc_content, summary)
        return newViews
    }

    /**
     * Every layoutType that getRemoteView passes is positive, so this returns the plain title. The
     * measuring path below runs only for a zero or negative type.
     */
    private fun fitContent(
        context: Context,
        layoutType: Int,
        remoteViews: RemoteViews
    ): CharSequence? {
        if (layoutType > 0) {
            return newsBean?.title
        }
        // The same layout is inflated offscreen and measured at 80% of the screen width. The title
        // plus suffix is then laid out with a StaticLayout at the text view's measured width to
        // see whether it overflows.
        try {
            val suffix = context.getString(R.string.notification_content_news_suffix_non_html, "")
            val title = newsBean?.title + suffix
            val maxWidth = DimenUtils.getScreenWidth(context) * 0.8f
            val maxHeight = DimenUtils.dp2px(context, 64f)
            val view = LayoutInflater.from(context).inflate(remoteViews.layoutId, null)
            val textView = view.findViewById<TextView>(R.id.tv_nc_content)!!
            textView.text = title
            view.measure(
                View.MeasureSpec.makeMeasureSpec(maxWidth.toInt(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED)
            )
            val textPaint = TextPaint()
            textPaint.apply {
                isAntiAlias = true
                textSize = textView.textSize
                color = Color.BLACK
            }
            val staticLayout = StaticLayout(
                title, textPaint,
                textView.measuredWidth, Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, true
            )
            val maxLines = textView.maxLines
            // If the text needs more lines than the view holds, the title is cut at the end of
            // line maxLines minus the suffix length. For example, maxLines 2, a second line ending
            // at 50 and a 6-character suffix keep the first 44 characters.
            val truncateTitle: String? = if (staticLayout.lineCount > textView.lineCount) {
                val lineEnd = staticLayout.getLineEnd(maxLines - 1)
                val lineEndStartSuffixDiff = lineEnd - suffix.length
                title.substring(0, lineEndStartSuffixDiff)
            } else
                newsBean?.title
            // The kept title goes into the HTML suffix template, and the result is parsed with
            // Html.fromHtml.
            val appendSuffix = context.getString(R.string.notification_content_news_suffix, truncateTitle)
            return Html.fromHtml(appendSuffix)
        } catch (e: Exception) {
            e.printStackTrace()
            return newsBean?.title
        }
    }

    /**
     * NotificationTarget pushes the loaded bitmap into the posted notification's remote view. The
     * request decodes at 380 by 200 in RGB_565, shows a placeholder while loading and an error
     * image on failure, and loads a half-size thumbnail first.
     */
    override fun onNotificationCreate(
        notification: Notification,
        notificationId: Int,
        remoteViews: RemoteViews,
        isRandom: Boolean
    ) {
        val target =
            NotificationTarget(mContext, R.id.iv_nc_content, remoteViews, notification, notificationId)
        val requestOptions = RequestOptions()
            .override(380, 200)
            .error(R.mipmap.ic_notification_style_big_news)
            .placeholder(R.mipmap.ic_notification_style_big_news)
            .format(DecodeFormat.PREFER_RGB_565)
        // With no thumb URL, or an empty one, no request is made and the image view keeps the
        // layout's default.
        newsBean?.thumb?.let {
            if (!TextUtils.isEmpty(it)) {
                // The image request sends a User-Agent header of android.
                val headers = LazyHeaders.Builder().addHeader("User-Agent", "android").build()
                val imgUrl = GlideUrl(it, headers)
                Glide.with(mContext.applicationContext).asBitmap().load(imgUrl).apply(requestOptions)
                    .thumbnail(0.5f).into(target)
            }
        }
    }
}
