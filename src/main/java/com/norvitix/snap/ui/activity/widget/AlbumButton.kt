/*
 * Shows a thumbnail of the newest video in MediaStore external video storage and refreshes it when
 * that storage changes. The constructors all chain to the three-argument one. That constructor
 * inflates the layout, loads the thumbnail once and builds a ContentObserver whose onChange calls
 * reload. The observer is registered on the external video URI, descendants included, while the
 * view is attached to a window, and is unregistered on detach.
 */
package com.norvitix.snap.ui.activity.widget

import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.norvitix.snap.R
import com.norvitix.snap.databinding.AlbumButtonBinding
import com.norvitix.snap.util.VideoProjections

class AlbumButton : FrameLayout {
    private val binding: AlbumButtonBinding
    /**
     * Built with a main-looper Handler, so onChange and the Glide load it triggers run on the main
     * thread.
     */
    private val contentObserver: ContentObserver

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.album_button, this, true)
        reload()
        binding.container.isClickable = true
        binding.container.isFocusable = true
        binding.container.setOnClickListener {

        }
        contentObserver = object : ContentObserver(
            Handler(Looper.getMainLooper())
        ) {
            override fun onChange(selfChange: Boolean) {
                reload()
            }
        }
    }

    fun reload() {
        context.loadLatestVideoThumbnail(binding.thumbnail)
    }

    /**
     * Hides the image first, so it stays GONE when the query returns null, has no rows or lacks an
     * _ID column.
     */
    private fun Context.loadLatestVideoThumbnail(imageView: ImageView) {
        imageView.visibility = GONE
        // Sorting by DATE_ADDED descending puts the newest video in the first row; use closes the
        // cursor afterwards.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            VideoProjections.LATEST_VIDEO,
            null,
            null,
            MediaStore.Video.Media.DATE_ADDED + " desc"
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // getColumnIndex gives -1 for an absent column, which takeIf turns into null to
                // stop the chain.
                cursor.getColumnIndex(MediaStore.Video.Media._ID)
                    .takeIf { it >= 0 }
                    ?.let { cursor.getLong(it) }
                    ?.let {
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it)
                    }
                    ?.let {
                        Glide.with(this).load(it).centerCrop().into(imageView)
                        // The image becomes visible only once a content URI has been built from
                        // the row's ID.
                        imageView.visibility = VISIBLE
                    }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerContentObserver()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterContentObserver()
    }

    private fun registerContentObserver() {
        context.contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver
        )
    }

    private fun unregisterContentObserver() {
        context.contentResolver.unregisterContentObserver(contentObserver)
    }
}
