/*
 * Collects a name, and for procedures an optional description, and hands it back as a new Entity
 * to the fragment two targets up. createView shapes the header, hints and visible fields from the
 * "what" argument, and afterTextChanged keeps the add button matched to the name field. onClick
 * builds the Entity, sends it with "what" as the request code, then navigates back to the
 * add-service screen. The caller must set a target fragment that itself has a target. It must also
 * pass 3 or 4, so that the right fields exist.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Entity;

/**
 * Form for a new brand (what = 3) or procedure (what = 4). The result is an Entity with id -2 that
 * is handed back two fragments up.
 */
public class AddEntityFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Its text becomes the Entity name, and its edits drive the add button's enabled state through
     * afterTextChanged.
     */
    private EditText nameEdit;
    /**
     * Assigned only when what is 4 and stays null for brands, so it may be read only on the
     * procedure path.
     */
    private EditText descriptionEdit;
    private Button addButton;

    /**
     * "what" lives in the arguments bundle, which the framework keeps across fragment recreation;
     * createView and onClick both read it from there instead of from a field.
     */
    public static AddEntityFragment newInstance(int what) {
        AddEntityFragment fragment = new AddEntityFragment();
        Bundle args = new Bundle(1);
        args.putInt("what", what);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Add entity";
    }

    @Override
    public ActivityMain.Animation getTransition() {
        return ActivityMain.Animation.SLIDE_RIGHT;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_add_entity, container, false);

        v.findViewById(R.id.btnAddEntityBack).setOnClickListener(this);

        addButton = (Button) v.findViewById(R.id.btnAddEntity);
        // Stays disabled while the name is empty; afterTextChanged follows every edit.
        addButton.setEnabled(false);
        addButton.setOnClickListener(this);

        TextView header = (TextView) v.findViewById(R.id.lblAddEntityTitle);
        header.setTypeface(Fonts.primary);

        TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.inputAddEntityName);
        inputLayout.setTypeface(Fonts.primary);

        nameEdit = (EditText) inputLayout.findViewById(R.id.editAddEntityName);
        nameEdit.setTypeface(Fonts.primary);
        nameEdit.addTextChangedListener(this);

        // For brands this layout is hidden entirely; for procedures it is styled and its inner
        // EditText is captured for onClick.
        TextInputLayout descriptionLayout = (TextInputLayout) v.findViewById(R.id.inputAddEntityDescription);

        // "what" is 3 for a new brand, 4 for a new procedure
        switch (getArguments().getInt("what")) {
            case 3:
                header.setText(R.string.addingNewBrand);
                inputLayout.setHint(getString(R.string.brandName));
                descriptionLayout.setVisibility(View.GONE);
                break;
            case 4:
                header.setText(R.string.addingNewProcedure);
                inputLayout.setHint(getString(R.string.procedureName));
                descriptionLayout.setTypeface(Fonts.primary);
                descriptionLayout.setHint(getString(R.string.description));
                descriptionEdit = (EditText) descriptionLayout.findViewById(R.id.editAddEntityDescription);
                descriptionEdit.setTypeface(Fonts.primary);
                break;
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddEntityBack:
                // Back defers to the activity's own back handling, and nothing is returned to the
                // caller.
                getMainActivity().onBackPressed();
                break;
            case R.id.btnAddEntity:
                // -2 marks a new entry: -1 is taken by "without brand", -256 by "add new".
                Entity e = new Entity(-2, nameEdit.getText().toString());

                // Uses the same what check as createView, so descriptionEdit is non-null here; an
                // empty description leaves the Entity's description unset rather than storing an
                // empty string.
                if (4 == getArguments().getInt("what")) {
                    final String desc = descriptionEdit.getText().toString();
                    if (!desc.isEmpty())
                        e.description = desc;
                }

                Intent data = new Intent();
                data.putExtra("selectResult", e);

                // The result skips the direct target and goes to that target's target, with what
                // (3 or 4) as the request code so the receiver can tell brand from procedure. It
                // is delivered synchronously, before navigation returns to ADD_SERVICE.
                getTargetFragment().getTargetFragment().onActivityResult(getArguments().getInt("what"), Activity.RESULT_OK, data);
                getMainActivity().navigateBackTo(ActivityMain.Screen.ADD_SERVICE, ActivityMain.Animation.SLIDE_RIGHT);
                break;
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden while this fragment's view may still hold focus, before
        // super.onPause runs.
        UiHelper.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A name made only of spaces still enables the button, because length counts whitespace.
        addButton.setEnabled(0 < s.length());
    }
}
