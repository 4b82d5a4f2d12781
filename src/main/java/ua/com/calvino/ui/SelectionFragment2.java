/*
 * Shows a pick list of tags, brands or procedures, chosen by the "what" argument (2, 3 or 4), and
 * fills it from one API request tagged with that same number. handleResult turns each answer into
 * Entity rows, adding synthetic entries with id -256 ("add new") and, for brands, -1 ("without
 * brand"). A picked real entry is sent straight to the target fragment's onActivityResult with
 * "what" as the request code, and then the screen pops itself. Picking -256 opens the add-entity
 * screen instead, with this fragment as its target. Callers must set a target fragment before a
 * real entry can be picked.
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
import ua.com.calvino.model.json.JsBodyGetProcedures;
import ua.com.calvino.ui.adapter.SelectionListAdapter;

public class SelectionFragment2 extends RequestFragment implements View.OnClickListener,
        SelectionListAdapter.OnEntitySelectedListener {

    /**
     * For kind 2, ids[0] is the category id sent with the tag request. For kind 4, ids needs at
     * least three values, which go into JsBodyGetProcedures in the order ids[0], ids[2] (null when
     * negative), ids[1].
     */
    public static SelectionFragment2 newInstance(int what, int[] ids) {
        SelectionFragment2 fragment = new SelectionFragment2();
        Bundle args = new Bundle(2);
        args.putInt("what", what);
        args.putIntArray("ids", ids);
        fragment.setArguments(args);
        return fragment;
    }


    private SelectionListAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selection, container, false);
        view.findViewById(R.id.btnSelectionBack).setOnClickListener(this);
        TextView lblTitle = (TextView)view.findViewById(R.id.lblSelectionTitle);
        lblTitle.setTypeface(Fonts.primary);

        RecyclerView list = (RecyclerView)view.findViewById(R.id.listSelection);
        list.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        adapter = new SelectionListAdapter(this);
        list.setAdapter(adapter);

        // Any "what" other than 2, 3 or 4 gives an empty list, with no request and no progress
        // dialog.
        switch(getArguments().getInt("what")) {
            case 2:
                lblTitle.setText(R.string.selectCategory);
                int[] categoryIds = getArguments().getIntArray("ids");
                // With null or empty ids nothing is requested, so the list stays empty and no
                // progress dialog is left open.
                if (categoryIds!=null && categoryIds.length >0) {
                    addPendingRequest(App.getApiClient().requestTags(categoryIds[0]), 2);
                    UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                }
                break;
            case 3:
                lblTitle.setText(R.string.select_brand);
                addPendingRequest(App.getApiClient().requestBrands(), 3);
                UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                break;
            case 4:
                lblTitle.setText(R.string.select_procedure);
                int[] params = getArguments().getIntArray("ids");
                // Fewer than three ids sends nothing; the list stays empty.
                if (params != null && params.length > 2) {
                    // A negative third id means "no brand" (-1) or a new brand (-2): no brand filter
                    addPendingRequest(App.getApiClient().requestProcedures(new JsBodyGetProcedures(params[0], params[2] < 0 ? null : params[2], params[1], false)), 4);
                    UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                }
                break;
        }

        return view;
    }

    @Override
    protected String getScreenName() {
        // Unknown kinds return null, matching the default branch in createView.
        switch(getArguments().getInt("what")) {
            case 2:
                return "Select tag";
            case 3:
                return "Select brand";
            case 4:
                return "Select procedure";
            default:
                return null;
        }
    }

    @Override
    public ActivityMain.Animation getTransition() {
        return ActivityMain.Animation.SLIDE_RIGHT;
    }

    @Override
    public void handleResult(int reqId, Object... params) {
        // The progress dialog is dismissed for every request id, including ones no case below
        // handles.
        UiHelper.dismissProgress(getMainActivity());
        switch(reqId) {
            case 2:
                if(params!=null) {
                    // The cast only succeeds when the caller passed the Entity[] itself as the
                    // varargs array, so params is that array rather than an Object[] wrapping it.
                    Entity[] tags = (Entity[])params;
                    adapter.setEntities(new ArrayList<>(Arrays.asList(tags)));
                }
                break;
            case 3:
                // id -256 marks the "add new" entry, -1 the "without brand" entry
                Entity add = new Entity(-256, getString(R.string.addNewBrand));
                Entity withoutBrand = new Entity(-1, getString(R.string.without_brand));
                ArrayList<Entity> entities;
                if(params!=null) {
                    Entity[] brands = (Entity[])params;
                    // Order is "without brand", then the brands, then "add new"; the capacity is
                    // the brand count plus these two. For example, 3 brands give 5 rows.
                    entities = new ArrayList<>(brands.length+2);
                    entities.add(withoutBrand);
                    entities.addAll(Arrays.asList(brands));
                    entities.add(add);
                } else {
                    // A null answer still offers both synthetic rows, so the user can choose no
                    // brand or add one.
                    entities = new ArrayList<>(2);
                    entities.add(withoutBrand);
                    entities.add(add);
                }
                adapter.setEntities(entities);

                break;
            case 4:
                // "Add new procedure" always comes last; zero or null procedures leave it as the
                // only row.
                Entity addProcedure = new Entity(-256, getString(R.string.addNewProcedure));
                ArrayList<Entity> entities2;
                if(params!=null) {
                    Entity[] procedures = (Entity[])params;
                    entities2 = new ArrayList<>(procedures.length+1);
                    entities2.addAll(Arrays.asList(procedures));
                    entities2.add(addProcedure);
                } else {
                    entities2 = new ArrayList<>(1);
                    entities2.add(addProcedure);
                }
                adapter.setEntities(entities2);
                break;
        }
    }

    @Override
    public void handleError(int reqId, ua.com.calvino.model.Error error) {
        // Any failed request shows the error and leaves the list as it was.
        Activity activity = getActivity();
        UiHelper.dismissProgress(activity);
        UiHelper.showErrorDialog(activity, error, null);
    }

    @Override
    public void onEntitySelected(Entity entity) {

        // The synthetic "add new" row opens ADD_ENTITY, passing "what" both as an argument and as
        // the target request code.
        if(entity.id == -256) {
            int what = getArguments().getInt("what");
            navigate(ActivityMain.Screen.ADD_ENTITY, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.SLIDE_LEFT, what)
                    .setTargetFragment(this, what);
        } else {
            // The picked entity travels under "selectResult" with RESULT_OK and "what" as the
            // request code. It is delivered before onBackPressed pops this screen.
            Intent intent = new Intent();
            intent.putExtra("selectResult", entity);
            getTargetFragment().onActivityResult(getArguments().getInt("what"), Activity.RESULT_OK, intent);
            getMainActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnSelectionBack:
                getMainActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onReset() {
        // Clears the adapter's highlighted row when the screen is reset.
        adapter.clearSelection();
    }
}
