/*
 * Lists the current account's visits. Creating the view sets up an adapter on a vertical list and
 * requests the client's orders, showing a progress dialog until the reply or an error arrives. A
 * result fills the adapter, and an error or null result empties it. The header button opens the
 * drawer, which this screen unlocks.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Visit;
import ua.com.calvino.model.json.JsBodyGetOrdersForClient;
import ua.com.calvino.ui.adapter.VisitListAdapter;

public class VisitListFragment extends RequestFragment implements View.OnClickListener {

    public static VisitListFragment newInstance() {
        return new VisitListFragment();
    }

    private VisitListAdapter visitAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_list, container, false);

        ((ImageButton)view.findViewById(R.id.btnServTypeMenu)).setOnClickListener(this);

        getMainActivity().unlockDrawer();

        ((TextView)view.findViewById(R.id.lblSpecDetTitle)).setTypeface(Fonts.primary);

        RecyclerView list = (RecyclerView)view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext()));

        visitAdapter = new VisitListAdapter(this);
        list.setAdapter(visitAdapter);

        // App.getAppState().account must already be set here; its id selects whose orders are
        // loaded.
        JsBodyGetOrdersForClient body = new JsBodyGetOrdersForClient(App.getAppState().account.id);
        addPendingRequest(App.getApiClient().requestOrdersForClient(body), 0);
        UiHelper.showProgressById(getActivity(), R.string.pleaseWait);

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Visits list";
    }

    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        ActivityMain mainActivity = getMainActivity();
        UiHelper.dismissProgress(mainActivity);
        UiHelper.showErrorDialog(mainActivity, error, null);
        // After an error the list is emptied so that earlier visits are not left on screen.
        visitAdapter.clearVisits();
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
        // The whole argument array is taken as the visit array, not its first element.
        Visit[] visits = (Visit[])args;
        if(visits != null)
            visitAdapter.setVisits(visits);
        else
            visitAdapter.clearVisits();
        UiHelper.dismissProgress(getMainActivity());
    }

    @Override
    public void onReset() {
        // Rebinds the existing rows on reset without requesting the visits again.
        visitAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnServTypeMenu:
                getMainActivity().openDrawer();
                break;
        }
    }
}
