/*
 * Shows a static feedback screen: the fragment only inflates its layout without attaching it and
 * returns it, with no listeners, state or preferences of its own.
 */
package com.pelnotra.mp3player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.mp3player.R;

public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        return view;
    }
}
