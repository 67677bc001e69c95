/*
 * Displays images through the Fresco pipeline and also offers a bitmap loader that needs no view.
 * The static init must run once before any view loads, because it configures Fresco with a disk
 * cache under the app cache directory and a custom network fetcher. A view is set up through
 * chained setters (drawables, size, uri prefix, fit, callback), whose values are read when
 * loadImageUrl or loadImageRes builds a request, so they must be set before that call. Each load
 * installs fallback drawables on the hierarchy, builds a request with optional resizing and a
 * postprocessor, and reports the final outcome through the Boolean callback. loadBitmap instead
 * fetches a decoded image off the UI thread and hands a copy back on the UI thread.
 */
package com.norvitix.snap.ui.activity.widget;

import unnamed.StringUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ElnImageDownloaderFetcher;
import com.norvitix.snap.network.models.Urls;
import unnamed.ResultCallback;
import com.sotwtm.util.Log;

import java.io.File;
import java.net.URLDecoder;

public class NetworkImageView extends SimpleDraweeView {

    /**
     * Drawables the hierarchy shows while loading, on failure and for tap-to-retry. The first two
     * fall back to a default if still null at load time, and a non-null retry drawable is what
     * turns tap-to-retry on.
     */
    protected Drawable placeholderDrawable;
    protected Drawable errorDrawable;
    protected Drawable retryDrawable;
    /**
     * Last scale type passed to setScaleType, kept alongside the value given to the superclass.
     */
    protected ImageView.ScaleType scaleType;

    /**
     * Given true when a load's final image is set and false when it fails; intermediate results
     * are not reported.
     */
    protected ResultCallback<Boolean> callback;
    /**
     * Closed on detach if still open.
     */
    protected DataSource<CloseableReference<CloseableImage>> dataSource;
    private static final String TAG = "NetworkImageView";
    /**
     * Shared by every loadBitmap call; only its background-task executor is used, so subscriber
     * callbacks run off the UI thread.
     */
    private static final DefaultExecutorSupplier EXECUTOR_SUPPLIER = new DefaultExecutorSupplier(3);

    /**
     * Disk cache caps that the pipeline switches between as free disk space shrinks; each product
     * fits in an int, e.g. 1024*1024*1000 = 1,048,576,000, below 2,147,483,647.
     */
    private static final long MAX_CACHE_SIZE = 1024 * 1024 * 1000; // 1000 MiB
    private static final long MAX_CACHE_SIZE_ON_LOW = 1024 * 1024 * 500; // 500 MiB
    private static final long MAX_CACHE_SIZE_ON_VERY_LOW = 1024 * 1024 * 250; // 250 MiB

    /**
     * Unlike the other constructors, this one skips init(attrs), so no default scale type or retry
     * drawable is set.
     */
    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Must run once, before any view loads or any static helper calls Fresco.getImagePipeline(),
     * because Fresco.initialize here is what creates the pipeline.
     */
    public static void init(final Context context) {

        // The supplier resolves the cache directory lazily from the application context, and the
        // cache lives in its image_cache subfolder.
        DiskCacheConfig config = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPathSupplier(
                        new Supplier<File>() {
                            @Override
                            public File get() {
                                return context.getApplicationContext().getCacheDir();
                            }
                        })
                .setBaseDirectoryName("image_cache")
                .setMaxCacheSize(MAX_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_CACHE_SIZE_ON_LOW)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_CACHE_SIZE_ON_VERY_LOW)
                .build();

        // Network URIs go through ElnImageDownloaderFetcher, and enabling downsampling and network
        // resizing lets ResizeOptions shrink images while they decode.
        Fresco.initialize(context,
                ImagePipelineConfig.newBuilder(context.getApplicationContext())
                        .setNetworkFetcher(new ElnImageDownloaderFetcher())
                        .setDownsampleEnabled(true)
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setMainDiskCacheConfig(config)
                        .build());

        // Stored in the static color field, which all instances share.
        color = context.getResources().getColor(R.color.transparent_bk_50);
    }


    /**
     * Drops images held in memory; the disk cache is left as it is.
     */
    public static void clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Empties the on-disk cache configured in init; memory caches are left as they are.
     */
    public static void clearDiskCaches() {
        Fresco.getImagePipeline().clearDiskCaches();
    }


    /**
     * Parameters for loadBitmap: url is required, width and height stay 0 unless resize is called,
     * and both callbacks are optional.
     */
    public static class Builder {
        private ResultCallback<Bitmap> callback;
        private ResultCallback<ImageRequest> requestCallback;
        private String url;
        private int width, height;

        /**
         * Both values must be positive for loadBitmap to apply them; if either is 0, the image
         * decodes at full size.
         */
        public Builder resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setCallback(ResultCallback<Bitmap> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Receives the built ImageRequest only on a successful decode, just before the bitmap
         * callback.
         */
        public Builder setRequestCallback(ResultCallback<ImageRequest> callback) {
            this.requestCallback = callback;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

    }


    /**
     * Fetches and decodes builder.url without a view and delivers a mutable copy of the bitmap, or
     * null on any failure, through builder.callback on the UI thread. A null builder or an empty
     * url returns at once without calling any callback.
     */
    public static void loadBitmap(final Builder builder) {
        if (builder == null || StringUtils.isEmpty(builder.url)) {
            return;
        }
        
        // Stays the empty Uri if parsing throws, so the request still builds and its failure
        // reaches the callback as null.
        Uri uri = Uri.parse("");
        try {
            uri = Uri.parse(builder.url);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).setRotationOptions(RotationOptions.autoRotate());

        // Example: resize(200, 0) leaves resizing off because height is 0.
        if (builder.width > 0 && builder.height > 0) {
            imageRequestBuilder = imageRequestBuilder.setResizeOptions(new ResizeOptions(builder.width, builder.height));
        }

        // Request image
        final ImageRequest request = imageRequestBuilder.build();
        // The data source holds the decoded image reference; both subscriber paths close it once
        // the result has been handled.
        DataSource<CloseableReference<CloseableImage>>dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, NorviTixApplication.getInstance());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {

                // Skips intermediate results such as progressive scans, so only the final image is
                // delivered.
                if (!dataSource.isFinished()) return;

                // The result is read from the data source rather than taken from the bitmap
                // parameter, giving this method a reference it owns and closes in finally.
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                try {
                    // The cast throws for an image that is not a bitmap, and get throws on a null
                    // reference; both go to the catch and report null.
                    final Bitmap internalBitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
                    // A recycled bitmap, or one with no config, cannot be copied, so null is
                    // reported instead.
                    if (internalBitmap == null || internalBitmap.isRecycled() || internalBitmap.getConfig() == null) {
                        UiThreadImmediateExecutorService.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (builder.callback != null) {
                                    builder.callback.onResult(null);
                                }
                            }
                        });
                    } else {
                        // The copy outlives the reference closed in finally; passing true makes it
                        // mutable for the caller.
                        final Bitmap copyBitmap = internalBitmap.copy(internalBitmap.getConfig(), true);
                        // Callbacks go through the UI thread executor, so callers may touch views
                        // directly.
                        UiThreadImmediateExecutorService.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (builder.requestCallback != null) {
                                    builder.requestCallback.onResult(request);
                                }

                                if (builder.callback != null) {
                                    builder.callback.onResult(copyBitmap);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    UiThreadImmediateExecutorService.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (builder.callback != null) {
                                builder.callback.onResult(null);
                            }
                        }
                    });
                } finally {
                    // closeSafely accepts null, so this also runs when getResult returned nothing.
                    CloseableReference.closeSafely(imageReference);
                }
                
                // Releases the request once the final result has been handled.
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                UiThreadImmediateExecutorService.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (builder.callback != null) {
                            builder.callback.onResult(null);
                        }
                    }
                });
                dataSource.close();
            }
        }, EXECUTOR_SUPPLIER.forBackgroundTasks());
    }

    /**
     * Listeners read this field when they fire, so a load reports to whichever callback is current
     * at that moment.
     */
    public NetworkImageView setCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
        return this;

    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Stores the scale type in the field while applying it.
        super.setScaleType(this.scaleType = scaleType);
    }

    public NetworkImageView setPlaceholderDrawable (Drawable drawable) {
        this.placeholderDrawable = drawable;
        return this;
    }
    public NetworkImageView setErrorDrawable (Drawable drawable) {
        this.errorDrawable = drawable;
        return this;
    }
    public NetworkImageView setRetryDrawable (Drawable drawable) {
        this.retryDrawable = drawable;
        return this;
    }

    @Override
    public void setAspectRatio (float aspectRatio) {
        // An aspect ratio of 0 is replaced by 1, a square.
        super.setAspectRatio(aspectRatio == 0 ? 1 : aspectRatio);
    }

    /**
     * Runs from each constructor that takes attributes.
     */
    private void init(AttributeSet attrs) {
        // Falls back to center crop only when no scale type has been set yet.
        if (getScaleType() == null) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Reads the drawee hierarchy attributes. Index 12 is read as a resource id, with 0 when
        // absent, and any positive id makes the view use this app's own retry drawable rather than
        // the referenced resource.
        TypedArray styledAttrs = getContext().obtainStyledAttributes(
                attrs, com.facebook.drawee.R.styleable.GenericDraweeHierarchy);

        int tapToRetry = styledAttrs.getResourceId(12, 0);
        // Recycled right after the single read, since the array is not used again.
        styledAttrs.recycle();

        if (tapToRetry > 0) {
            retryDrawable = getResources().getDrawable(R.drawable.write_review_retry_white);
        }
    }

    /**
     * Scheme prefixes that getUri prepends to bare urls; toString yields the prefix text.
     */
    public enum UriType {
        http("http://")
        ,https("https://")
        ,file("file://")
        ,content("content://")
        ,asset("asset://")
        ,res("res://")
        ,base64("data:image/png;base64,")
        ;

        private final String text;


        UriType(String text) {
            this.text = text;

        }
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Null by default, in which case getUri leaves urls unprefixed.
     */
    private UriType uriType = null;

    /**
     * Turns a url into a Uri by first decoding file urls and then adding the configured scheme
     * prefix if it is missing. Null or empty input returns the empty Uri.
     */
    protected Uri getUri(String url) {
        Uri uri = Uri.parse("");
        if (StringUtils.isEmpty(url)) {
            return uri;
        }
        try {
            if (url.contains("file:///")) {
                url = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
            }
        } catch (Exception ignore) {}
        try {
            uri = Uri.parse((this.uriType == null || url.startsWith(this.uriType.toString())) ? url : this.uriType.toString() + url);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return uri;
    }

    /**
     * Loads a drawable resource with the same hierarchy setup, resizing and postprocessing as
     * loadImageUrl, and also turns on animation autoplay.
     */
    public void loadImageRes(int res) {

        // Both defaults use the same drawable, and once set they persist across later loads.
        if (placeholderDrawable == null) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.placeholder_lgy);
        }
        if (errorDrawable == null) {
            errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.placeholder_lgy);
        }
        if (errorDrawable != null) {
            // Null drawables are skipped, so the hierarchy keeps what it already had.
            getHierarchy().setFailureImage(errorDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        if (placeholderDrawable != null) {
            getHierarchy().setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        if (retryDrawable != null) {
            getHierarchy().setRetryImage(retryDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }

        // Resizing applies only when both width and height from resize() are positive; otherwise
        // null leaves decoding at full size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(res)
                .setRotationOptions(RotationOptions.autoRotate())
                .setResizeOptions((width > 0 && height > 0) ? new ResizeOptions(width, height) : null)
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public void process(final Bitmap bitmap) {
                        if (bitmap != null) {
                            bitmap.setHasAlpha(true);
                            if (isFit && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                                // post queues the aspect ratio change on the view's UI thread; an
                                // 800x600 bitmap gives 800/600 = 1.333, and the zero checks keep
                                // the division defined.
                                post(new Runnable() {
                                    public void run() {
                                        setAspectRatio(((float) bitmap.getWidth()) / bitmap.getHeight());
                                    }
                                });
                            }
                        }
                        super.process(bitmap);
                    }
                })
                .build();



        // setOldController lets the new controller reuse the current one, and retaining the image
        // on failure keeps the last shown image when the request fails.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(retryDrawable != null)
                .setRetainImageOnFailure(true)
                .setAutoPlayAnimations(true)
                .setOldController(getController());

        // Sends the outcome to callback: true once the final image is set, false on failure.
        // Submit, intermediate and release events are ignored.
        builder.setControllerListener(new ControllerListener<ImageInfo>() {
            @Override public void onSubmit(String id, Object callerContext) {}
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (animatable != null) {
                    // Starting the animatable here covers animated images, even though autoplay is
                    // also on for this builder.
                    animatable.start();
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {}
            @Override public void onIntermediateImageFailed(String id, Throwable throwable) {}
            @Override
            public void onFailure(String id, Throwable throwable) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
            @Override public void onRelease(String id) {}
        });

        // Installing the controller is what starts the request.
        setController(builder.build());
    }

    /**
     * Set by the static init from a color resource.
     */
    static protected int color;

    /**
     * Loads the url into the hierarchy after getUri adds any uriType prefix and decodes file urls.
     */
    public void loadImageUrl(String url) {

        if (placeholderDrawable == null) {
            placeholderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.placeholder_lgy);
        }
        if (errorDrawable == null) {
            errorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.placeholder_lgy);
        }
        if (errorDrawable != null) {
            getHierarchy().setFailureImage(errorDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        if (placeholderDrawable != null) {
            getHierarchy().setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        if (retryDrawable != null) {
            getHierarchy().setRetryImage(retryDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        }

        // Same request setup as loadImageRes, except that the source comes from getUri.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(getUri(url))
                .setRotationOptions(RotationOptions.autoRotate())
                .setResizeOptions((width > 0 && height > 0) ? new ResizeOptions(width, height) : null)
                .setPostprocessor(new BasePostprocessor() {
                    @Override
                    public void process(final Bitmap bitmap) {
                        if (bitmap != null) {
                            bitmap.setHasAlpha(true);
                            if (isFit && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                                post(new Runnable() {
                                    public void run() {
                                        setAspectRatio(((float) bitmap.getWidth()) / bitmap.getHeight());
                                    }
                                });
                            }
                        }
                        super.process(bitmap);
                    }
                })
                .build();



        // Unlike loadImageRes, autoplay is not set here, so animated images are started in
        // onFinalImageSet.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(retryDrawable != null)
                .setRetainImageOnFailure(true)
                .setOldController(getController());

        builder.setControllerListener(new ControllerListener<ImageInfo>() {
            @Override public void onSubmit(String id, Object callerContext) {}
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // For url loads, this is the only place animations are started.
                if (animatable != null) {
                    animatable.start();
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {}
            @Override public void onIntermediateImageFailed(String id, Throwable throwable) {}
            @Override
            public void onFailure(String id, Throwable throwable) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
            @Override public void onRelease(String id) {}
        });

        setController(builder.build());
    }

    /**
     * Screen slots, each mapped by getUrlByType to one size variant of Urls.
     */
    public enum ORImageType {
        Home_Caurosel_TM,
        Home_Caurosel_Coupon,
        Home_Caurosel_MKT1,
        Home_Caurosel_Best_Rated,
        Home_Caurosel_MKT2,
        Home_icon,
        Home_Editor,
        Home_Location,
        Home_Cuisine,
        Home_Offer,
        Home_EATicle,
        Home_Restaurant_Chart1,
        Home_Restaurant_Chart2,
        POI_SR1_Guided_Search,
        POI_SR1_POI,
        POI_SR1_POI_Header,
        RMS_SR1_Photo,
        Special_Listing_SR1_Door_Photo,
        Chart_SR1_Door_Photo,
        Chart_SR1_Dish_Photo,
        POI_SR2_Door_Photo,
        POI_SR2_RMS_Door_Photo,
        POI_SR2_Overview_Official_Dish_Photo,
        POI_SR2_Overview_RMS_Intro,
        POI_SR2_Overview_Popular_Dish,
        POI_SR2_Overview_Notice,
        POI_SR2_Notice_Detail,
        POI_SR2_Notice_Preview,
        POI_SR2_Overview_Coupons,
        POI_SR2_Suggested_POI,
        POI_SR2_Suggested_Offer,
        POI_SR2_Special_Header,
        Photo_SR1,
        Enlarge_Photo_User_Photo,
        Enlarge_Photo_Photo,
        Review_SR1_User_Photo,
        Review_SR1_Photo_Preview,
        Review_SR2_User_Photo,
        Review_SR2_Photo,
        Popular_Dish_SR1,
        Popular_Dish_SR2_Dish_Photo,
        Coupon_SR1_Photo,
        Coupon_SR2_Photo,
        Notify_User_Icon,
        EMenu_SR1_Photo,
        EMenu_SR2_Photo,
        Job_Attachment_Photo,
        Boost_Item,
    }

    /**
     * Picks one of the four Urls variants (full, icon, standard, thumbnail) for the slot. Each of
     * the 48 constants has a case, so the empty starting value is always replaced by a getter's
     * result; a null type throws NullPointerException at the switch.
     */
    public static String getUrlByType(Urls urls, ORImageType type) {
        String url = "";
        switch (type) {
            case Home_Caurosel_TM:
                url = urls.getFull();
                break;
            case Home_Caurosel_Coupon:
                url = urls.getFull();
                break;
            case Home_Caurosel_MKT1:
                url = urls.getFull();
                break;
            case Home_Caurosel_Best_Rated:
                url = urls.getFull();
                break;
            case Home_Caurosel_MKT2:
                url = urls.getFull();
                break;
            case Home_icon:
                url = urls.getIcon();
                break;
            case Home_Editor:
                url = urls.getStandard();
                break;
            case Home_Location:
                url = urls.getStandard();
                break;
            case Home_Cuisine:
                url = urls.getStandard();
                break;
            case Home_Offer:
                url = urls.getStandard();
                break;
            case Home_EATicle:
                url = urls.getThumbnail();
                break;
            case Home_Restaurant_Chart1:
                url = urls.getStandard();
                break;
            case Home_Restaurant_Chart2:
                url = urls.getIcon();
                break;
            case POI_SR1_Guided_Search:
                url = urls.getStandard();
                break;
            case POI_SR1_POI:
                url = urls.getThumbnail();
                break;
            case POI_SR1_POI_Header:
                url = urls.getFull();
                break;
            case RMS_SR1_Photo:
                url = urls.getIcon();
                break;
            case Special_Listing_SR1_Door_Photo:
                url = urls.getThumbnail();
                break;
            case Chart_SR1_Door_Photo:
                url = urls.getThumbnail();
                break;
            case Chart_SR1_Dish_Photo:
                url = urls.getThumbnail();
                break;
            case POI_SR2_Door_Photo:
                url = urls.getThumbnail();
                break;
            case POI_SR2_RMS_Door_Photo:
                url = urls.getStandard();
                break;
            case POI_SR2_Overview_Official_Dish_Photo:
                url = urls.getThumbnail();
                break;
            case POI_SR2_Overview_RMS_Intro:
                url = urls.getStandard();
                break;
            case POI_SR2_Overview_Popular_Dish:
                url = urls.getThumbnail();
                break;
            case POI_SR2_Overview_Notice:
                url = urls.getThumbnail();
                break;
            case POI_SR2_Notice_Detail:
                url = urls.getStandard();
                break;
            case POI_SR2_Notice_Preview:
                url = urls.getStandard();
                break;
            case POI_SR2_Overview_Coupons:
                url = urls.getThumbnail();
                break;
            case POI_SR2_Suggested_POI:
                url = urls.getStandard();
                break;
            case POI_SR2_Suggested_Offer:
                url = urls.getStandard();
                break;
            case POI_SR2_Special_Header:
                url = urls.getFull();
                break;
            case Photo_SR1:
                url = urls.getStandard();
                break;
            case Enlarge_Photo_User_Photo:
                url = urls.getIcon();
                break;
            case Enlarge_Photo_Photo:
                url = urls.getFull();
                break;
            case Review_SR1_User_Photo:
                url = urls.getIcon();
                break;
            case Review_SR1_Photo_Preview:
                url = urls.getIcon();
                break;
            case Review_SR2_User_Photo:
                url = urls.getIcon();
                break;
            case Review_SR2_Photo:
                url = urls.getStandard();
                break;
            case Popular_Dish_SR1:
                url = urls.getIcon();
                break;
            case Popular_Dish_SR2_Dish_Photo:
                url = urls.getThumbnail();
                break;
            case Coupon_SR1_Photo:
                url = urls.getFull();
                break;
            case Coupon_SR2_Photo:
                url = urls.getFull();
                break;
            case Notify_User_Icon:
                url = urls.getIcon();
                break;
            case EMenu_SR1_Photo:
                url = urls.getIcon();
                break;
            case EMenu_SR2_Photo:
                url = urls.getFull();
                break;
            case Job_Attachment_Photo:
                url = urls.getThumbnail();
                break;
            case Boost_Item:
                url = urls.getThumbnail();
                break;
        }
        return url;
    }

    /**
     * Shortcut for loadImageUrl with the variant chosen by getUrlByType, so uriType and the other
     * settings still apply.
     */
    public void load(Urls urls, ORImageType type) {
        loadImageUrl(getUrlByType(urls, type));
    }


    /**
     * Target decode size set by resize(); the 0 defaults turn resizing off.
     */
    protected int height = 0;
    protected int width = 0;

    /**
     * Takes effect on the next load call, not on an image already shown.
     */
    public NetworkImageView resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * A null argument is ignored, so once a prefix is set it cannot be cleared through this
     * method.
     */
    public NetworkImageView uriType(UriType uriType) {
        if (uriType != null)
            this.uriType = uriType;
        return this;
    }

    /**
     * Once fit() sets it, it stays on for every later load of this view.
     */
    private boolean isFit = false;

    public NetworkImageView fit() {
        this.isFit = true;
        return this;
    }

    /**
     * Set by full() and never cleared.
     */
    private boolean full = false;

    public NetworkImageView full() {
        this.full = true;
        return this;
    }


    /**
     * Checks only the decoded-bitmap memory cache, so an image stored only on disk reports false.
     * The url is parsed as given, without the prefix or decoding that getUri applies, so callers
     * must pass the full URI that was loaded.
     */
    public boolean isCached(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return Fresco.getImagePipeline().isInBitmapMemoryCache(uri);
    }

    /**
     * Called when this view is detached from a window.
     */
    @Override
    public void onDetachedFromWindow() {
        // Closed before the superclass detaches; a source that is already closed is left alone.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
        super.onDetachedFromWindow();
    }
}
