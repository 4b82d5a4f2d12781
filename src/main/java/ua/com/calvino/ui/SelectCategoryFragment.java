/*
 * Lists the categories already held in the app state's filterWithResults. Tapping one stores it as
 * that filter's category, notifies the target fragment through onActivityResult with request code
 * 1, RESULT_OK and an empty Intent, and then goes back. The back button returns without touching
 * the filter or the target.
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

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Category;
import ua.com.calvino.ui.adapter.CategoryAdapter;
import ua.com.calvino.ui.adapter.CategoryListener;

/**
 * Lets the user pick one category from the list in filterWithResults and reports the choice back
 * to the target fragment.
 */
public class SelectCategoryFragment extends BaseFragment implements View.OnClickListener, CategoryListener {

    @Override
    protected String getScreenName() {
        return "Select category";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_category, container, false);

        ((TextView) view.findViewById(R.id.lblSpecDetTitle)).setTypeface(Fonts.primary);
        view.findViewById(R.id.btnServTypeBack).setOnClickListener(this);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        // Shows the categories already placed in filterWithResults by the caller; the list does
        // not load them itself.
        list.setAdapter(new CategoryAdapter(App.getAppState().filterWithResults.categories, this));

        // The side drawer stays locked while a category is being picked.
        getMainActivity().lockDrawer();

        return view;
    }

    @Override
    public void onCategorySelected(Category category) {
        // The choice travels through the shared app state, not the Intent, which is empty; the
        // target must read filterWithResults.category when it gets request code 1.
        App.getAppState().filterWithResults.category = category;
        // A target fragment must have been set when this screen was opened. It is called directly,
        // before the back press takes this screen away.
        getTargetFragment().onActivityResult(1, Activity.RESULT_OK, new Intent());
        getMainActivity().onBackPressed();
    }

    @Override
    public ActivityMain.Animation getTransition() {
        return ActivityMain.Animation.SLIDE_RIGHT;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnServTypeBack:
                // Going back this way leaves filterWithResults.category unchanged and sends no
                // result to the target.
                getMainActivity().onBackPressed();
                break;
        }
    }

}
