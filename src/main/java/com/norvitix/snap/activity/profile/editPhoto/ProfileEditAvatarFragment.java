/*
 * Lets the user position a photo under a circular crop mask and saves the cropped area as a PNG
 * for use as an avatar. onCreate reads the path and source from the arguments. onCreateView builds
 * the views, shows a blocking progress dialog and links the mask's size to the image view's
 * insets. It then either loads the bitmap or asks the host activity for read-storage permission
 * with request code 1; the host calls loadBitmap once permission is granted. loadBitmap decodes
 * and, if needed, rotates the image off the UI thread. finishPhotoEdit crops it, writes it to a
 * file and passes the absolute path to the host, which onAttach casts to the listener.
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
import com.norvitix.snap.activity.widget.CircleCropMaskView;
import com.norvitix.snap.activity.widget.GesturedImageView;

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
 * {@link ProfileEditAvatarFragment.OnAvatarFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProfileEditAvatarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileEditAvatarFragment extends OpenSnapSuperFragment {
    /**
     * Tag the host uses to add this fragment and to find it again after re-creation or after a
     * permission result.
     */
    public static String TAG = "ProfileEditAvatarFragment";
    private GesturedImageView     mImageViewPhoto;
    private CircleCropMaskView mViewCropMask;

    private ProgressDialog        mProgressDialog;
    /**
     * Decoded and possibly rotated source image. The background step of loadBitmap writes it and
     * its onPostExecute reads it; it is null when decoding failed.
     */
    private Bitmap                mOriginalBitmap;

    private PhotoSource           mCurrentPhotoSource;
    private String                mPhotoSource;
    private String                mPicturePath;

    private OnAvatarFragmentInteractionListener mListener;

    /**
     * Set by loadBitmap's background step when BitmapUtils reports the file needs rotation. The
     * mask's size listener reads it, so it only affects layout passes that happen after loading
     * has set it.
     */
    private boolean adjustOrientation;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param filePath Photo file path.
     * @return A new instance of fragment ProfileEditAvatarFragment.
     */
    public static ProfileEditAvatarFragment newInstance(String filePath, String photoSource) {
        // Arguments go in a Bundle rather than through a constructor so they survive the system
        // re-creating the fragment, which also needs the empty public constructor.
        ProfileEditAvatarFragment fragment = new ProfileEditAvatarFragment();
        Bundle args = new Bundle();
        args.putString("file_path", filePath);
        args.putString("photo_source", photoSource);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileEditAvatarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null and these reads throw.
        Bundle bundle = getArguments();
        mPicturePath = bundle.getString("file_path");
        mPhotoSource = bundle.getString("photo_source");
    }

    /**
     * Turns mPicturePath into a readable path. If no file exists at the given string, the string
     * is parsed as a Uri and converted by FilePathUtils. If that conversion gives null, the
     * original argument is restored. It uses getActivity(), so it must run while the fragment is
     * attached.
     */
    private void initPicturePath() {
        Bundle bundle = getArguments();
        File file = new File(mPicturePath);
        if (file == null) {
            Uri uri = Uri.parse(mPicturePath);
            mPicturePath = FilePathUtils.getPathFromUri(getActivity(), uri);
        }
        if(file != null && !file.exists()){
            Uri uri = Uri.parse(mPicturePath);
            mPicturePath = FilePathUtils.getPathFromUri(getActivity(), uri);
        }
        // Restoring the argument keeps the path non-null, so loadBitmap still tries to decode it;
        // loadBitmap skips decoding only when the path is null.
        if (mPicturePath == null) {
            mPicturePath = bundle.getString("file_path");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_edit_avatar, container, false);
        mImageViewPhoto = (GesturedImageView) view.findViewById(R.id.image_edit);
        mViewCropMask = (CircleCropMaskView) view.findViewById(R.id.view_crop_mask);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The dialog is not cancelable and stays up until loadBitmap's onPostExecute dismisses it,
        // so the user cannot touch the editor before the image is in place.
        mProgressDialog.show();
        // Whenever the mask is laid out, its insets are copied to the image view. The top inset is
        // used for both top and bottom, and the left inset for both sides. For example, insets of
        // 40 top and 120 left give 40 above and below and 120 on each side.
        mViewCropMask.setOnSizeChangedListener(new CircleCropMaskView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                int insetHeight = (int) mViewCropMask.getInsetTop();
                int insetWidth = (int) mViewCropMask.getInsetLeft();
                mImageViewPhoto.insetTop = insetHeight;
                mImageViewPhoto.insetBottom = insetHeight;
                mImageViewPhoto.insetLeft = insetWidth;
                mImageViewPhoto.insetRight = insetWidth;
                // reset runs before rotateCenter, so a photo rotated on load gets its rotation
                // applied again on top of the reset state after every size change.
                mImageViewPhoto.reset();
                if (adjustOrientation) {
                    mImageViewPhoto.rotateCenter();
                }
            }
        });

        // If permission is already held, the image loads now. Otherwise the request goes through
        // the host with code 1, and the dialog stays shown until the host reloads the image or
        // finishes.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadBitmap();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast without a check, so an activity that does not implement the listener
        // fails here with a ClassCastException.
        mListener = (OnAvatarFragmentInteractionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a save finishing after detach does not call back into the old activity;
        // finishPhotoEdit checks for null before calling it.
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called by the host's done action. It shows the dialog, crops and writes on a background
     * thread, and reports the path on the UI thread.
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
                // The result of mkdirs is not checked. If the folder still does not exist, opening
                // the stream throws FileNotFoundException and the method returns null.
                if (!f.exists()) {
                    f.mkdirs();
                }
                // The millisecond timestamp gives each save its own name: "avatar", then the
                // current time in milliseconds, then ".png".
                file = new File(f, "avatar" + System.currentTimeMillis() + ".png");
                // The inner finally closes the stream even when compress or flush throws. Either
                // caught exception sets file to null, so a partly written file is never reported.
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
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
                // On failure the listener is not called and only the dialog closes, which leaves
                // the user in the editor.
                if (path != null && mListener != null) {
                   mListener.onAvatarFinished(path);
                }
                mProgressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Runs from onCreateView when permission is already held, or from the host after permission is
     * granted. The path is resolved on the UI thread first because initPicturePath needs
     * getActivity().
     */
    public void loadBitmap() {
        initPicturePath();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Any source string other than CAMERA's toString() counts as PHOTO_ALBUM; a null
                // string leaves the field unset.
                if (mPhotoSource != null) {
                    if (mPhotoSource.equals(PhotoSource.CAMERA.toString())) {
                        mCurrentPhotoSource = PhotoSource.CAMERA;
                    } else {
                        mCurrentPhotoSource = PhotoSource.PHOTO_ALBUM;
                    }
                }
                if (mPicturePath != null) {
                    try {
                        // Rotation is checked on the path before decoding. When it is needed, the
                        // decoded bitmap is replaced by a copy turned 90 degrees. An exception
                        // from any of these calls leaves a null bitmap instead of crashing.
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
                // Runs on the UI thread. The dialog is dismissed and the bitmap is set even when
                // it is null; in that case a long toast reports the load failure.
                mProgressDialog.dismiss();
                mImageViewPhoto.setImageBitmap(mOriginalBitmap);
                if (mOriginalBitmap == null) {
                    Toast.makeText(mImageViewPhoto.getContext(), R.string.upload_photo_failed_load, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Implemented by the host activity. It receives the absolute path of the saved PNG after each
     * successful finishPhotoEdit while the fragment is attached.
     */
    public interface OnAvatarFragmentInteractionListener{
        public void onAvatarFinished(String pathToReturn);
    }
}
