/*
 * Prepares a file for upload from a content or file URI string. getUploadFile resolves the URI
 * through getFileFromUri, which copies content URIs into the cache directory, and returns PDFs and
 * undecodable files unchanged. Decoded images whose in-memory size exceeds the limit go through
 * compressImage. That method measures the original EXIF with getExifSize, downsizes with
 * resizeImage, lowers JPEG quality until the bytes fit the limit minus that EXIF size, and then
 * writes the EXIF back. bytesToFile stores the result at one fixed cache path.
 */
package com.norvitix.mpsdk.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.annotation.WorkerThread

import com.facebook.common.internal.ByteStreams
import com.sotwtm.util.Log

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

import kotlin.math.min

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter

import org.apache.sanselan.Sanselan
import org.apache.sanselan.formats.jpeg.JpegConstants
import org.apache.sanselan.formats.jpeg.JpegImageMetadata
import org.apache.sanselan.formats.tiff.write.TiffImageWriterLossy
import org.apache.sanselan.formats.tiff.write.TiffOutputSet

internal object FileUtil {
    private const val TAG = "FileUtil"

    /**
     * 上传文件所包含的信息的参数名
     */
    const val FILE_NAME = "fileName"
    const val FILE_PATH = "filePath"
    const val FILE_MINE_TYPE = "fileMineType"
    const val FILE_DATA = "fileData"

    /**
     * @return DisplayName in [uri]
     */
    private fun getFileNameFromUri(uri: Uri, contentResolver: ContentResolver): String? {
        val projection: Array<String>? = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
        var cursor: Cursor? = null
        return try {
            cursor = contentResolver.query(uri, projection, null, null, null)
            // Only the display name column is requested, so column 0 of the first row is the name;
            // no row or any query failure yields null, and the cursor is closed on every path.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("getFileNameFromUri:", e.toString())
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * @return File extension of the Mime Type of [uri]
     */
    private fun getFileMimeTypeFromUri(uri: Uri, contentResolver: ContentResolver): String? {
        // Null when the resolver reports no type or MimeTypeMap knows no extension for it.
        return (MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(contentResolver.getType(uri)))
    }

    fun String.getFileSuffix(): String {
        // Takes the text after the last dot: "a.tar.gz" gives "gz", and a name without a dot gives
        // an empty string.
        val index = this.lastIndexOf('.')
        return if (index != -1) this.substring(index + 1) else ""
    }

    /**
     * The receiver is an extension, so "jpg" becomes temp_file_<current millis>.jpg.
     */
    fun String.generateTmpFileName(): String =
        "temp_file_${System.currentTimeMillis()}.${this}"

    private fun getFileFromUri(context: Context, uriString: String): File? {
        // The scheme test is a case-insensitive prefix match: content URIs are copied into the
        // cache directory, file URIs are used in place, and any other scheme yields null.
        if (uriString.lowercase(Locale.getDefault()).startsWith("content")) {
            // save a temp file from the [uriString]
            var inputStream: InputStream? = null
            var out: FileOutputStream? = null
            try {
                val uri: Uri = Uri.parse(uriString)
                val fileMineType: String? = getFileMimeTypeFromUri(uri, context.contentResolver)
                // Without a known extension no copy is made and the method returns null.
                if (fileMineType != null) {
                    val destinationFile =
                        File(context.cacheDir.absolutePath, fileMineType.generateTmpFileName())
                    out = FileOutputStream(destinationFile)
                    inputStream = context.contentResolver.openInputStream(uri)
                    // If the provider returns no stream, the empty temp file is still returned.
                    inputStream?.let {
                        ByteStreams.copy(it, out)
                    }
                    return destinationFile
                }
            } catch (e: IOException) {
                // Copy failures are logged and fall through to return null; both streams are
                // closed in finally either way.
                Log.e("getFileFromUri:", e.toString())

            } finally {
                out?.close()
                inputStream?.close()
            }
        } else if (uriString.lowercase(Locale.getDefault()).startsWith("file")) {
            // A malformed file URI makes URI() throw URISyntaxException, which getUploadFile
            // declares and passes on to its caller.
            val file = File(URI(uriString))
            return file
        }

        return null
    }

    @Throws(IOException::class, URISyntaxException::class)
    @WorkerThread
    fun getUploadFile(context: Context, uri: String, sizeLimit: Double): File? {
        val file = getFileFromUri(context, uri) ?: return null

        // 文件不存在，直接返回null
        if (!file.exists()) {
            return null
        }

        // 文件是pdf，直接使用
        if (file.name.lowercase(Locale.getDefault()).endsWith(".pdf")) {
            return file
        }

        // 如果文件的原始size小于限制，直接返回原文件
        val fileUri = Uri.fromFile(file)
        // decodeStream returns null for content that is not a decodable image, so such files are
        // returned unchanged below.
        val bmp = context.contentResolver.openInputStream(fileUri).use { BitmapFactory.decodeStream(it) }
        // byteCount is the decoded bitmap's memory size, not the file size: a 4000x3000 ARGB_8888
        // image counts 48,000,000 bytes even if its JPEG is far smaller.
        if (bmp != null && bmp.byteCount > sizeLimit) {
            val compressImageByteArr =
                compressImage(bmp, file, sizeLimit)

            // Returns null if writing the compressed bytes fails.
            return bytesToFile(context, compressImageByteArr)
        } else {
            return file
        }
    }

    @WorkerThread
    private fun bytesToFile(context: Context, bytes: ByteArray): File? {
        // 确保有目录
        val tmpFileFolderPath = context.cacheDir.absolutePath + "/corpjob"
        val tmpFileFolder = File(tmpFileFolderPath)
        if (!tmpFileFolder.exists()) {
            tmpFileFolder.mkdirs()
        }
        // Fixed name: every call overwrites the same file, so a caller must finish with one result
        // before starting the next compression.
        val uploadTmpPhotoFile = File("${tmpFileFolder.absolutePath}/uploadTmpPhoto.jpg")
        try {
            uploadTmpPhotoFile.createNewFile()
            FileOutputStream(uploadTmpPhotoFile).use { fos ->
                fos.write(bytes)
                fos.flush()
            }
            return uploadTmpPhotoFile
        } catch (e: Exception) {
            Log.e(TAG, e)
            return null
        }
    }

    @WorkerThread
    private fun resizeImage(srcBitmap: Bitmap): Bitmap {
        var desBitmap = srcBitmap
        // Only images whose shorter side exceeds 1080 are scaled, keeping aspect ratio: 1920x1440
        // scales by 1080/1440 = 0.75 to 1440x1080. Smaller images come back as the same Bitmap
        // object.
        if (min(srcBitmap.width, srcBitmap.height) > 1080) {
            val scaleSize: Float =
                1080.0f / (if (srcBitmap.height > srcBitmap.width) srcBitmap.width else srcBitmap.height)
            val matrix = Matrix()
            matrix.postScale(scaleSize, scaleSize)
            desBitmap =
                Bitmap.createBitmap(
                    srcBitmap,
                    0,
                    0,
                    srcBitmap.width,
                    srcBitmap.height,
                    matrix,
                    true
                )
        }
        return desBitmap
    }

    @WorkerThread
    private fun getExifSize(srcFile: File): Int {
        try {
            var size = 0
            // Re-serializes the EXIF as identifier code, two zero bytes and TIFF data, and returns
            // that byte count; non-JPEG metadata, no EXIF or any error give 0.
            val	oldImageExifOutput = (Sanselan.getMetadata(srcFile) as? JpegImageMetadata)?.exif
            if (oldImageExifOutput != null) {
                val	metadata = oldImageExifOutput.outputSet
                if (metadata != null) {
                    val	metadataSet = metadata.byteOrder
                    val	outputSet = TiffImageWriterLossy(metadataSet)
                    val	tempExifBytes = ByteArrayOutputStream()
                    tempExifBytes.write(JpegConstants.EXIF_IDENTIFIER_CODE)
                    tempExifBytes.write(0x00)
                    tempExifBytes.write(0x00)
                    outputSet.write(tempExifBytes, metadata)
                    size = tempExifBytes.size()
                    tempExifBytes.close()
                }
            }
            return size
        } catch (e: Exception) {
            Log.e(TAG, e)
            return 0
        }
    }

    @WorkerThread
    private fun compressImage(srcBitmap: Bitmap, srcFile: File, sizeLimit: Double): ByteArray {
        // 读取原始Exif资料，并计算尺寸
        val exifSize: Double = getExifSize(srcFile).toDouble()
        val desBitmap: Bitmap = resizeImage(srcBitmap)

        // 图片品质压缩
        val byteBuffer = ByteArrayOutputStream()
        // Quality steps through 90, 80, … 0, at most ten passes, against sizeLimit minus the EXIF
        // size, e.g. 500,000 − 20,000 = 480,000 bytes; if even quality 0 stays above it, that last
        // output is kept.
        var quanlity = 90
        do {
            // Reset so each pass measures only its own output.
            byteBuffer.reset()
            desBitmap.compress(Bitmap.CompressFormat.JPEG, quanlity, byteBuffer)
            quanlity -= 10
        } while (byteBuffer.size() > (sizeLimit - exifSize) && quanlity >= 0)

        var desBytes: ByteArray = byteBuffer.toByteArray()
        try {
            // 把原始Exif写回新图片
            val	oldImageExifOutput = (Sanselan.getMetadata(srcFile) as? JpegImageMetadata)?.exif
            if (oldImageExifOutput != null) {
                val	metadata: TiffOutputSet? = oldImageExifOutput.outputSet
                if (metadata != null) {
                    byteBuffer.flush()
                    byteBuffer.close()
                    val	tempByteBuffer	=	ByteArrayOutputStream()
                    // Inserts the original EXIF into the new JPEG bytes; if this throws, the
                    // compressed bytes are returned without EXIF.
                    ExifRewriter().updateExifMetadataLossless(desBytes, tempByteBuffer, metadata)
                    desBytes	=	tempByteBuffer.toByteArray()
                }
            }
            return desBytes
        } catch (e: Exception) {
            Log.e(TAG, e)
            return desBytes
        }
    }
}
