/*
 * Displays one image file, whose path comes through the arguments bundle, as a full-size
 * center-cropped ImageView. newInstance stores the path under EXTRA_PATH_IMAGE; onCreateView reads
 * it back, builds the view in code and has Picasso load the file only when it exists.
 */
package com.elverex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageFragment extends Fragment {
    public static final String EXTRA_PATH_IMAGE = "EXTRA_PATH_IMAGE";
    private static final String TAG = ImageFragment.class.getSimpleName();

    /**
     * Use this factory: onCreateView calls getArguments() without a check, so an instance built
     * without arguments throws there.
     */
    public static ImageFragment newInstance(String path) {
        ImageFragment fragment = new ImageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_PATH_IMAGE, path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        // CENTER_CROP keeps the aspect ratio, fills the whole view and crops whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String pathImage = getArguments().getString(EXTRA_PATH_IMAGE);
        // A null path makes the File constructor throw a NullPointerException.
        File file = new File(pathImage);
        // If the file is missing, nothing is loaded, but the empty ImageView is still returned.
        // The fragment manager adds the returned view to the container.
        if (file.exists()) {
            Picasso.get().load(file).into(imageView);
        }
        return imageView;
    }
}
