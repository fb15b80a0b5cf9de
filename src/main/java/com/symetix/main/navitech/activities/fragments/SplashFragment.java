/*
 * Displays a splash image whose file path arrives in the ARG_SPLASH argument. Without that
 * argument, or when the file cannot be decoded, the layout is shown with its ImageView left
 * untouched.
 */
package com.symetix.main.navitech.activities.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symetix.main.navitech.R;

/**
 * This fragment shows splash screens
 */
public class SplashFragment extends Fragment {
    public static final String ARG_SPLASH = "ARG_SPLASH";
    private String splashF = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Read once in onCreate, so onCreateView can decode the file each time the view is built.
        if (args != null && args.containsKey(ARG_SPLASH))
            splashF = args.getString(ARG_SPLASH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SPLASH FRAGMENT","SPLASH FRAGMENT CREATE "+getActivity());

        View view = inflater.inflate(R.layout.splash_fragment, container, false);

        if(splashF != null) {
            ImageView splash = (ImageView) view.findViewById(R.id.loadedSplashScreen);
            // decodeFile returns null when the file is missing or unreadable, and in that case no
            // image is set.
            Bitmap bitmap = BitmapFactory.decodeFile(splashF, new BitmapFactory.Options());
            if(bitmap != null)
                splash.setImageBitmap(bitmap);
        }

        return view;
    }
}
