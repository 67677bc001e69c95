/*
 * Shows one welcome page: a header string and an image decoded from a raw resource, both chosen by
 * resource IDs that newInstange stores in the fragment arguments. onCreateView hands off to
 * initViews, which reads those arguments and decodes the image with readBitMap. onDestroy calls
 * isRecycleImBm to free the bitmap the fragment holds.
 */
package com.norvitix.snap.activity.welcome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;

import java.io.IOException;
import java.io.InputStream;

public class WelcomeBackgroundFragment extends OpenSnapSuperFragment {

    private View mRootView;
    private TextView mTextViewHeader;
    private ImageView mImageView;

    /**
     * The bitmap decoded in initViews. This fragment owns it and recycles it in onDestroy, so it
     * must not be handed to views that outlive the fragment.
     */
    private Bitmap mBitmap;

    /**
     * Stores both IDs under the keys "string_id" and "image_id". initViews reads the same keys, so
     * renaming either side breaks the lookup. Because the IDs live in the arguments, they are
     * still there when the system recreates the fragment.
     */
    public static WelcomeBackgroundFragment newInstange(int stringRid, int resourceRid){
        WelcomeBackgroundFragment welcomeBackgroundFragment = new WelcomeBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("string_id", stringRid);
        bundle.putInt("image_id", resourceRid);
        welcomeBackgroundFragment.setArguments(bundle);
        return welcomeBackgroundFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater,container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRecycleImBm();
    }

    private View initViews(LayoutInflater aInflater, ViewGroup container) {
        mRootView = aInflater.inflate(R.layout.fragment_background, container, false);
        mTextViewHeader = (TextView) mRootView.findViewById(R.id.welcome_activity_background_header);
        mImageView = (ImageView) mRootView.findViewById(R.id.welcome_activity_background_imageView);

        Bundle bundle = getArguments();
        // With no arguments the views stay empty and mBitmap stays null, which isRecycleImBm
        // tolerates.
        if(bundle != null){
            mBitmap = readBitMap(getActivity() , bundle.getInt("image_id"));
            mImageView.setImageBitmap(mBitmap);
            mTextViewHeader.setText(bundle.getInt("string_id"));
        }

        return mRootView;
    }


    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory cost but drops
        // any alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // decodeStream returns null if the data cannot be decoded. The finally block closes
            // the stream either way and ignores errors from close.
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The checks make repeated calls harmless, and clearing the field keeps a recycled bitmap from
     * being used again.
     */
    public void isRecycleImBm(){
        if (null != mBitmap
                && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
