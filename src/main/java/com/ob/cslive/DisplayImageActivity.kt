package com.ob.cslive

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import java.io.File

/**
 * Shows one chat picture full screen; a tap closes it. The sender's own copy (localFilePath) is
 * shown first, then the downloaded copy (filepath), else the picture is loaded from url.
 */
class DisplayImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cs_activity_display_image)
        val imageView = findViewById<ImageView>(R.id.ivDisplayImage)
        imageView.contentDescription = intent.getStringExtra("filename")
        val localFile = listOf(intent.getStringExtra("localFilePath"), intent.getStringExtra("filepath"))
            .mapNotNull { path -> path?.let { File(it) } }
            .firstOrNull { it.exists() && it.length() > 0 }
        Glide.with(this).load(localFile ?: intent.getStringExtra("url"))
            .placeholder(R.drawable.cs_upload_icon_imgloading)
            .error(R.drawable.cs_upload_icon_imgoff)
            .into(imageView)
        imageView.setOnClickListener { finish() }
    }
}
