/*
 * Lists the tags, brands or procedures of the shared filter, chosen by the "what" argument (2, 3
 * or 4), and toggles the tapped entity into the matching filter field. After a tap, the target
 * fragment's onActivityResult runs with what as the request code and RESULT_OK, and the screen
 * goes back. This lets a caller such as FilterFragment redraw that one section. Any other what
 * value leaves the adapter without entities.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Entity;
import ua.com.calvino.model.FilterWithResults;
import ua.com.calvino.ui.adapter.SelectionListAdapter;

public class SelectionFragment extends BaseFragment implements View.OnClickListener, SelectionListAdapter.OnEntitySelectedListener {

    /**
     * getArguments() is read in createView, getScreenName and onEntitySelected, so the fragment
     * depends on being built here with "what" set.
     */
    public static SelectionFragment newInstance(int what) {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle(1);
        args.putInt("what", what);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selection, container, false);

        view.findViewById(R.id.btnSelectionBack).setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.lblSelectionTitle);
        title.setTypeface(Fonts.primary);

        RecyclerView entityList = (RecyclerView) view.findViewById(R.id.listSelection);
        entityList.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        SelectionListAdapter adapter = new SelectionListAdapter(this);

        FilterWithResults filter = App.getAppState().filterWithResults;
        ArrayList<Entity> entities;
        // The chosen array is copied into a new ArrayList for the adapter; case 2 shows tags under
        // the selectCategory title.
        switch (getArguments().getInt("what")) {
        case 2:
            title.setText(R.string.selectCategory);
            entities = new ArrayList<Entity>(Arrays.asList(filter.tags));
            break;
        case 3:
            title.setText(R.string.select_brand);
            entities = new ArrayList<Entity>(Arrays.asList(filter.brands));
            break;
        case 4:
            title.setText(R.string.select_procedure);
            entities = new ArrayList<Entity>(Arrays.asList(filter.procedures));
            break;
        default:
            // Unknown what values leave the title text unchanged and set no entities.
            entities = null;
        }
        if (null != entities) {
            adapter.setEntities(entities);
        }
        entityList.setAdapter(adapter);

        return view;
    }

    @Override
    protected String getScreenName() {
        switch (getArguments().getInt("what")) {
        case 2:
            return "Select tag";
        case 3:
            return "Select brand";
        case 4:
            return "Select procedure";
        default:
            // Unexpected what values give a null screen name.
            return null;
        }
    }

    @Override
    public void onEntitySelected(Entity entity) {
        FilterWithResults filter = App.getAppState().filterWithResults;
        int what = getArguments().getInt("what");

        switch (what) {
        case 2:
            if (null == filter.tag) {
                filter.tag = entity;
            } else {
                if (entity.id == filter.tag.id) {
                    filter.tag = null;
                } else {
                    filter.tag = entity;
                }
            }
            break;
        case 3:
            if (null == filter.brand) {
                filter.brand = entity;
            } else {
                if (entity.id == filter.brand.id) {
                    filter.brand = null;
                } else {
                    filter.brand = entity;
                }
            }
            break;
        case 4:
            if (null == filter.procedure) {
                filter.procedure = entity;
            } else {
                if (entity.id == filter.procedure.id) {
                    filter.procedure = null;
                } else {
                    filter.procedure = entity;
                }
            }
            break;
        }
        // The reply uses what as the request code, so it has to match the codes the target checks.
        // It is sent for an unknown what too, with the filter unchanged.
        getTargetFragment().onActivityResult(what, Activity.RESULT_OK, new Intent());
        getMainActivity().onBackPressed();
    }

    @Override
    public ActivityMain.Animation getTransition() {
        // This screen uses the SLIDE_RIGHT animation for its transition.
        return ActivityMain.Animation.SLIDE_RIGHT;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        switch (v.getId()) {
        case R.id.btnSelectionBack:
            getMainActivity().onBackPressed();
            break;
        }
    }
}
