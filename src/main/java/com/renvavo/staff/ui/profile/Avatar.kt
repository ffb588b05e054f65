package com.renvavo.staff.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renvavo.staff.ui.theme.DX
import java.io.ByteArrayOutputStream

/** Round profile picture: the photo URL when there is one, else the initials on a colour picked from the name. */
@Composable
fun Avatar(picture: String?, name: String?, size: Dp, modifier: Modifier = Modifier) {
    val colors = listOf(DX.indigo, DX.violet, DX.green, DX.amber, DX.red)
    Box(modifier.size(size).clip(CircleShape).background(colors[Math.floorMod((name ?: "").hashCode(), colors.size)]),
        contentAlignment = Alignment.Center) {
        if (picture.isNullOrBlank()) {
            val initials = name?.split(" ")?.filter { it.firstOrNull()?.isLetter() == true }?.take(2)
                ?.joinToString("") { it.first().uppercase() }.orEmpty()
            Text(initials.ifEmpty { "?" }, color = Color.White, fontSize = (size.value * 0.38f).sp, fontWeight = FontWeight.Bold)
        } else {
            AsyncImage(picture, "Profile photo", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/** A short toast, shown on the main thread whichever thread the action resumed on. */
fun toast(ctx: Context, text: String) {
    val show = Runnable { Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

/** Reads a picked image and returns it as a JPEG no larger than [max] px on its long side. */
fun shrinkPhoto(ctx: Context, uri: Uri, max: Int = 1024): ByteArray {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    ctx.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
    // Power-of-two subsampling first, so a large camera photo is never decoded at full size.
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) sample *= 2
    val opts = BitmapFactory.Options().apply { inSampleSize = sample }
    val bmp = ctx.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, opts) }
        ?: error("Not an image")
    val scale = minOf(1f, max.toFloat() / maxOf(bmp.width, bmp.height))
    val out = if (scale < 1f) Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt().coerceAtLeast(1),
        (bmp.height * scale).toInt().coerceAtLeast(1), true) else bmp
    return ByteArrayOutputStream().also { out.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
}
