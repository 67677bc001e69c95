/*
 * Shows a PDF, downloaded from the URL in the launching intent, as a scrolling list of rendered
 * pages. observePdf asks PreViewPdfViewModel to start the download and then watches two values.
 * The first is path, whose local file is opened into a PdfRenderer and handed to PdfPageAdapter.
 * The second is loadFailed. A render error or a failed download closes the loading dialog and
 * shows a dialog that either retries the download or closes the screen.
 */
package com.norvitix.snap.ui.activity.uploadPhoto

import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import androidx.lifecycle.ViewModelProvider
import com.norvitix.snap.R
import com.norvitix.snap.databinding.ActivityPreviewPdfBinding
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.adapter.PdfPageAdapter
import unnamed.DeviceUtils
import com.norvitix.snap.viewmodel.PreViewPdfViewModel
import com.sotwtm.util.Log
import java.io.File

class PreviewPdfActivity : NorviTixSuperActivity() {
    companion object {
        /**
         * Intent extra key for the PDF URL; a missing extra reaches the download as an empty
         * string.
         */
        const val EXTRA_PDF_URL = "PREVIEW_PDF_URL"
    }

    private lateinit var binding: ActivityPreviewPdfBinding
    private lateinit var viewModel: PreViewPdfViewModel
    /**
     * Renderer currently backing the adapter; closed when replaced or in onDestroy.
     */
    private var openRenderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set as a view: the binding needs the layout's own root, not the toolbar wrapper that
        // setContentView(layoutResID) adds.
        binding = ActivityPreviewPdfBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        observePdf()
    }

    override fun onDestroy() {
        super.onDestroy()
        openRenderer?.close()
        openRenderer = null
    }

    private fun observePdf() {
        viewModel = ViewModelProvider(this).get(PreViewPdfViewModel::class.java)
        viewModel.downloadPdf(this, intent.getStringExtra(EXTRA_PDF_URL) ?: "")
        showLoadingDialog(false)
        viewModel.path.observe(this, {
            if (!it.isNullOrEmpty()) {
                var descriptor: ParcelFileDescriptor? = null
                var pdfRenderer: PdfRenderer? = null
                var failed = false
                try {
                    descriptor = ParcelFileDescriptor.open(File(it), ParcelFileDescriptor.MODE_READ_ONLY)
                    pdfRenderer =
                        PdfRenderer(descriptor)
                    binding.recyclerView.adapter = PdfPageAdapter(pdfRenderer, DeviceUtils.getScreenWidth(this))
                    // The old renderer is closed only after the adapter holding the new one is
                    // set, so the list never reads from a closed renderer.
                    openRenderer?.close()
                    openRenderer = pdfRenderer
                } catch (exception: Exception) {
                    // PdfRenderer takes ownership of its descriptor and closes it itself, so the
                    // descriptor is closed directly only when the renderer was never built.
                    if (pdfRenderer != null) pdfRenderer.close() else descriptor?.close()
                    failed = true
                    Log.e(exception.toString())
                }
                dismissLoadingDialog()
                if (failed) showDownloadFailDialog()
            }
        })
        viewModel.loadFailed.observe(this, {
            if (it) {
                dismissLoadingDialog()
                showDownloadFailDialog()
            }
        })
    }

    private fun reloadPdf() {
        // The observers added in observePdf are still attached, so the retried result goes through
        // the same path and loadFailed handlers.
        viewModel.downloadPdf(this, intent.getStringExtra(EXTRA_PDF_URL) ?: "")
    }

    private fun showDownloadFailDialog() {
        val dialog = CommonConfirmDialogFragment()
        val bundle = Bundle()
        bundle.putString("message", "job_application_attachment_download_fail")
        bundle.putString("positiveBtnString", getString(R.string.empty_network_unavailable_action))
        bundle.putString("negativeBtnString", "cancel")
        dialog.arguments = bundle
        dialog.setPositiveListener {
            reloadPdf()
        }
        dialog.setNegativeListener {
            finish()
        }
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        supportFragmentManager.beginTransaction().add(
            dialog,
            CommonConfirmDialogFragment::class.java.name
        ).commitAllowingStateLoss()
    }

}
