/*
 * Shows one photo full screen and can tell the form that opened it to drop that photo. newInstance
 * packs the photo Uri and its position into the arguments, and createView loads that Uri with
 * Glide. Remove sends the position back to the target fragment and then leaves the screen, just as
 * Back does.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ua.com.calvino.R;

/**
 * Full-screen view of one service photo, from the device or the server, that can remove it from
 * the form that opened it.
 */
public class PhotoPreviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The index must not be null: putInt unboxes it, and a null would throw NullPointerException.
     */
    public static PhotoPreviewFragment newInstance(Uri uri, Integer index) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle args = new Bundle(2);
        args.putParcelable("uri", uri);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Photo preview";
    }

    @Override
    public ActivityMain.Animation getTransition() {
        return ActivityMain.Animation.SLIDE_RIGHT;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment machinery adds it.
        View v = inflater.inflate(R.layout.fragment_photo_preview, container, false);

        v.findViewById(R.id.btnPreviewBack).setOnClickListener(this);
        v.findViewById(R.id.btnPreviewRemove).setOnClickListener(this);

        // The cast picks Glide's Uri overload of load for the stored argument.
        Glide.with(getActivity()).load((Uri) getArguments().getParcelable("uri"))
                .into((ImageView) v.findViewById(R.id.imgPreview));
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPreviewBack:
                getMainActivity().onBackPressed();
                break;
            // The opener must have set itself as target fragment, or getTargetFragment() returns
            // null here.
            case R.id.btnPreviewRemove:
                // The form handles a removed photo under request code 257, with its index.
                getTargetFragment().onActivityResult(257, Activity.RESULT_OK,
                        new Intent().putExtra("index", getArguments().getInt("index")));
                // Back runs after the result call returns, so the form gets the index before this
                // screen is popped.
                getMainActivity().onBackPressed();
                break;
        }
    }
}
