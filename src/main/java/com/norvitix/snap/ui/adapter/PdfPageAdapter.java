/*
 * Renders each PDF page into a new bitmap whenever its row is bound, using a PdfRenderer that the
 * caller creates and owns. No bitmaps are cached, so scrolling back to a page renders it again.
 * The item count is read from the renderer, so the renderer must stay open while the adapter is in
 * use.
 */
package com.norvitix.snap.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One row per PDF page: the page rendered at the given width, its height keeping the page's
 * proportions.
 */
public class PdfPageAdapter extends RecyclerView.Adapter<PdfPageAdapter.PageViewHolder> {

    private final PdfRenderer renderer;
    private final int width;

    public PdfPageAdapter(PdfRenderer renderer, int width) {
        this.renderer = renderer;
        this.width = width;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a wrap_content height, adjustViewBounds makes the ImageView take its height from
        // the bitmap's aspect ratio.
        imageView.setAdjustViewBounds(true);
        return new PageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // The renderer opens one page at a time; each page is closed before the next is opened.
        try (PdfRenderer.Page page = renderer.openPage(position)) {
            // Example: width 1080 and a 612×792 page give 1080*792/612 = 1397 after truncation.
            // The long math prevents int overflow, and the max calls guard against a zero page
            // width and a zero result.
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
            // Transparent page areas show as white rather than transparent. With null clip and
            // transform, render stretches the page to fill the whole bitmap.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return renderer.getPageCount();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
