/*
 * Lets the user position a photo under a rectangular crop mask and saves the cropped area as a PNG
 * for use as a cover image. The path and source come from the arguments set by newInstance.
 * Loading and saving run as AsyncTasks whose onPostExecute updates the UI and dismisses the shared
 * progress dialog. The mask passes only its top and bottom insets to the image view, so horizontal
 * limits stay as the image view sets them. If read-storage permission is missing, the host
 * activity requests it with code 1 and later calls loadBitmap; a finished save is reported through
 * the listener that onAttach casts from the host.
 */
package com.norvitix.snap.activity.profile.editPhoto;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.filter.PhotoFilterFragment.PhotoSource;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.GesturedImageView;
import com.norvitix.snap.activity.widget.RectCropMaskView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.StorageConfig;
import unnamed.BitmapUtils;
import unnamed.FilePathUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProfileEditCoverFragment.OnCoverFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProfileEditCoverFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileEditCoverFragment extends OpenSnapSuperFragment {
    /**
     * Tag the host uses to add this fragment and to look it up again after re-creation or a
     * permission result.
     */
    public static String TAG = "ProfileEditCoverFragment";
    private GesturedImageView     mImageViewPhoto;
    private RectCropMaskView mViewCropMask;

    private ProgressDialog        mProgressDialog;
    /**
     * Source image shared between the background decode and its onPostExecute. It is null until
     * loading succeeds, or after loading fails.
     */
    private Bitmap                mOriginalBitmap;

    private PhotoSource           mCurrentPhotoSource;
    private String                mPhotoSource;
    private String                mPicturePath;

    private OnCoverFragmentInteractionListener mListener;

    /**
     * True once loading has found the file needs rotation. The mask's size listener then rotates
     * the view again after each reset.
     */
    private boolean adjustOrientation;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param filePath Photo file path.
     * @return A new instance of fragment ProfileEditCoverFragment.
     */
    public static ProfileEditCoverFragment newInstance(String filePath, String photoSource) {
        // The Bundle keeps the path and source across re-creation, which is why the constructor
        // must stay empty.
        ProfileEditCoverFragment fragment = new ProfileEditCoverFragment();
        Bundle args = new Bundle();
        args.putString("file_path", filePath);
        args.putString("photo_source", photoSource);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileEditCoverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Depends on arguments from newInstance; getArguments() is null otherwise.
        mPicturePath = bundle.getString("file_path");
        mPhotoSource = bundle.getString("photo_source");
    }

    /**
     * If nothing exists at the given path, the string is treated as a Uri and converted by
     * FilePathUtils. A null result from that conversion falls back to the original argument, so
     * the path ends non-null whenever the argument was non-null.
     */
    private void initPicturePath() {
        Bundle bundle = getArguments();
        File file = new File(mPicturePath);
        if ((file == null) || (!file.exists())) {
            Uri uri = Uri.parse(mPicturePath);
            mPicturePath = FilePathUtils.getPathFromUri(getActivity(), uri);
        }
        if (mPicturePath == null) {
            mPicturePath = bundle.getString("file_path");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_edit_cover, container, false);
        mImageViewPhoto = (GesturedImageView) view.findViewById(R.id.image_edit);
        mViewCropMask = (RectCropMaskView) view.findViewById(R.id.view_crop_mask);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Non-cancelable, and dismissed only by loadBitmap's onPostExecute, so the editor is
        // blocked until the image has loaded or failed.
        mProgressDialog.show();
        // Only the vertical insets are copied. The mask's top and bottom insets can differ, unlike
        // the avatar mask, whose top inset is reused for both.
        mViewCropMask.setOnSizeChangedListener(new RectCropMaskView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                int insetTop = (int) mViewCropMask.getInsetTop();
                int insetBottom = (int) mViewCropMask.getInsetBottom();
                mImageViewPhoto.insetTop = insetTop;
                mImageViewPhoto.insetBottom = insetBottom;
                // The view is reset to the new insets first, then rotated about its center again
                // when the loaded photo was rotated.
                mImageViewPhoto.reset();
                if (adjustOrientation) {
                    mImageViewPhoto.rotateCenter();
                }
            }
        });

        // If permission is already held, loading starts now. Otherwise the host asks with code 1,
        // and its result handler either calls loadBitmap or finishes the activity.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadBitmap();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener interface fails here with a ClassCastException.
        mListener = (OnCoverFragmentInteractionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled so that a late save result is dropped instead of reaching a detached activity.
        mListener = null;
    }

    /**
     * Triggered from the host's done menu item. The crop and the file write happen in the
     * background, and the path is delivered on the UI thread.
     */
    public void finishPhotoEdit() {
        mProgressDialog.show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Bitmap bitmap = mImageViewPhoto.getCroppedBitmap();
                String path = StorageConfig.appFolder;
                File f = new File(path);
                File file = null;
                // The result of mkdirs is ignored. A missing folder shows up later as a
                // FileNotFoundException, and the method returns null.
                if (!f.exists()) {
                    f.mkdirs();
                }
                // The name is "cover" followed by the current time in milliseconds, so saves made
                // at different moments do not overwrite each other.
                file = new File(f, "cover" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // Closing happens in finally even if compress or flush fails. Any IO failure
                    // sets file to null, so no path is returned for a partial write.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }

                return (file == null) ? null : file.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                // A null path skips the callback, and the editor stays open with the dialog
                // dismissed.
                if (path != null && mListener != null) {
                   mListener.onCoverFinished(path);
                }
                mProgressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * The path is resolved on the UI thread before the task starts, since that step needs the
     * attached activity.
     */
    public void loadBitmap() {
        initPicturePath();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mPhotoSource != null) {
                    // Source strings are compared with CAMERA's toString(); anything else is
                    // treated as PHOTO_ALBUM.
                    if (mPhotoSource.equals(PhotoSource.CAMERA.toString())) {
                        mCurrentPhotoSource = PhotoSource.CAMERA;
                    } else {
                        mCurrentPhotoSource = PhotoSource.PHOTO_ALBUM;
                    }
                }
                if (mPicturePath != null) {
                    try {
                        // Rotation is decided from the file before decoding, and the decoded image
                        // is then rotated 90 degrees if needed. Any exception turns into a null
                        // bitmap.
                        adjustOrientation = BitmapUtils.needsRotation(mPicturePath);
                        mOriginalBitmap = BitmapUtils.loadBitmap(getActivity(), mPicturePath);
                        if (adjustOrientation) {
                            mOriginalBitmap = BitmapUtils.rotateBitmap(mOriginalBitmap, 90.0F);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mOriginalBitmap = null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The dialog closes whatever the outcome. A null bitmap is still set on the view
                // and is followed by a long toast.
                mProgressDialog.dismiss();
                mImageViewPhoto.setImageBitmap(mOriginalBitmap);
                if (mOriginalBitmap == null) {
                    Toast.makeText(mImageViewPhoto.getContext(), R.string.upload_photo_failed_load, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Implemented by the host activity to receive the absolute path of the saved cover PNG.
     */
    public interface OnCoverFragmentInteractionListener {
        public void onCoverFinished(String pathToReturn);
    }
}
