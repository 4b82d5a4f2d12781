/*
 * Shows a titled page loaded from a URL in a WebView, with a back button. The title resource id
 * and the URL come from the arguments set by newInstance.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.Fonts;

public class WebFragment extends BaseFragment implements View.OnClickListener {

    public static WebFragment newInstance(Integer titleID, String url) {
        WebFragment fragment = new WebFragment();

        Bundle arg = new Bundle(2);
        arg.putString("Url", url);
        // The title is a string resource id, read back with getInt and passed to setText.
        arg.putInt("Title", titleID);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web, container, false);
        view.findViewById(R.id.btnServTypeBack).setOnClickListener(this);

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setTypeface(Fonts.primary);
        title.setText(getArguments().getInt("Title"));

        ((WebView)view.findViewById(R.id.web)).loadUrl(getArguments().getString("Url"));

        return view;
    }

    @Override
    protected String getScreenName() {
        // Only the license agreement title is recognised; any other title is reported as the
        // confidential policy screen.
        return (getArguments().getInt("Title") == R.string.licenseAgreement) ? "License agreement" : "Confidential policy";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnServTypeBack) {
            getMainActivity().onBackPressed();
        }
    }
}
