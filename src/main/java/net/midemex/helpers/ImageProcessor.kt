/*
 * Decodes the given bitmap, or the image at uri, on the IO dispatcher and scales it so its longer
 * side is at most 1024 pixels. It then round-trips the image through JPEG at the requested
 * quality. The callback gets the result bitmap with an empty message, or null with an error
 * message.
 */
package net.midemex.helpers

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads a picture (the given bitmap or the one at uri), scales it down and recompresses it as JPEG. */
object ImageProcessor {
    private const val MAX_SIDE = 1024

    suspend fun processImage(
        bitmap: Bitmap?,
        uri: Uri?,
        resolver: ContentResolver,
        quality: Int,
        callback: (Bitmap?, String) -> Unit
    ) {
        val result = withContext(Dispatchers.IO) {
            try {
                val source = bitmap ?: uri?.let { resolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
                    ?: return@withContext null to "Imagem inválida"
                // The scale never exceeds 1, so small images keep their size. A 4000x3000 source
                // gets 0.256 and becomes 1024x768.
                val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(source.width, source.height))
                val scaled = Bitmap.createScaledBitmap(source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true)
                val out = ByteArrayOutputStream()
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
                val bytes = out.toByteArray()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size) to ""
            } catch (e: Exception) {
                null to (e.message ?: "Erro ao processar imagem")
            }
        }
        // Called after withContext returns, so it runs in the caller's context, not on IO.
        callback(result.first, result.second)
    }
}
