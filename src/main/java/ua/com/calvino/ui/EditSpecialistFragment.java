/*
 * Edits the signed-in specialist's profile. createView fills the form from the account held in app
 * state, and text watchers clear a field's error and enable the save button. submitForm validates
 * the form. If no new avatar was picked, it sends the update request straight away with id 2.
 * Otherwise it uploads the image with id 1, and handleResult for id 1 sends the update with the
 * URL it gets back. handleResult for id 2 closes the progress dialog, refreshes the header image
 * and leaves the screen, while handleError only closes progress and shows the error.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.util.ArrayList;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.json.JsBodyUpdateSpecialist;

public class EditSpecialistFragment extends RequestFragment implements
        DialogInterface.OnClickListener, View.OnClickListener,
        View.OnFocusChangeListener, TextWatcher {

    private EditText firstNameEdit;
    private EditText surnameEdit;
    private EditText phoneEdit;
    private EditText phoneAlterEdit;
    private EditText cityEdit;
    private EditText streetTypeEdit;
    private EditText streetEdit;
    private EditText buildingEdit;
    private EditText flatEdit;
    private EditText descriptionEdit;
    private Button saveButton;
    private ImageView avatarView;
    /**
     * Labels from the street type resource array, shown in the list dialog; their order is the
     * order of the dialog's indexes.
     */
    private String[] streetTypes;
    /**
     * One-based street type code sent to the server. It starts from the account's value and is set
     * to dialog index plus one, so picking the first label stores 1.
     */
    private int streetType;
    /**
     * Set only by onActivityResult when an image is picked; non-null makes submitForm upload the
     * image before saving the profile.
     */
    private Uri avatarUri;
    private TextInputLayout firstNameLayout, surnameLayout, phoneLayout,
            cityLayout, streetLayout, buildingLayout;

    /**
     * Sends request to server to save updated specialist
     *
     * @param phoneAlter alternative phone (may be null)
     */
    private void saveSpecialist(String firstName, String surname, String phone,
                                String phoneAlter, String city, String street, String building,
                                String flat, String description, String avatarUrl) {
        // The cast relies on the account in app state being a Specialist; any other account type
        // throws ClassCastException here.
        Specialist spec = (Specialist) App.getAppState().account;
        // Id, latitude and longitude are copied unchanged from the stored account. streetType
        // comes from the field, so it is the last dialog choice or the account's original value.
        JsBodyUpdateSpecialist request = new JsBodyUpdateSpecialist(spec.id, firstName,
                surname, phone, phoneAlter, city, streetType, street, building,
                flat, avatarUrl, description, spec.lat, spec.lng);
        // Id 2 routes the response to the second case of handleResult, which closes the screen.
        addPendingRequest(App.getApiClient().requestUpdateSpecialist(request), 2);
    }

    /**
     * Verifies input data and sends request to the server to save updated specialist
     *
     * @see EditSpecialistFragment#saveSpecialist
     */
    private void submitForm() {
        String firstName = firstNameEdit.getText().toString();
        String surname = surnameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String city = cityEdit.getText().toString();
        String street = streetEdit.getText().toString();
        String building = buildingEdit.getText().toString();
        // Each validator runs even after an earlier one fails, so every invalid field shows its
        // error in one pass instead of one at a time.
        boolean ok = true;

        if (!UiHelper.validatePhone(phone, phoneLayout)) {
            ok = false;
        } else {
            // The country prefix is added only after validation, so the validator always sees the
            // bare number typed by the user.
            phone = getString(R.string.phoneCodeUkraine) + phone;
        }
        if (!UiHelper.validateNames(firstName, surname, firstNameLayout, surnameLayout)) {
            ok = false;
        }
        if (!UiHelper.validateCity(city, cityLayout)) {
            ok = false;
        }
        if (!UiHelper.validateStreet(street, streetLayout)) {
            ok = false;
        }
        if (!UiHelper.validateBuilding(building, buildingLayout)) {
            ok = false;
        }

        if (ok) {
            // This progress dialog stays up across both requests and is closed in handleError or
            // in the second case of handleResult.
            UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
            if (avatarUri == null) {
                // An empty alternative phone is sent as null, not as a bare prefix; a non-empty
                // one gets the same prefix as the main phone but is not validated.
                String phoneAlter = phoneAlterEdit.getText().toString().isEmpty() ? null
                        : getString(R.string.phoneCodeUkraine) + phoneAlterEdit.getText().toString();
                saveSpecialist(firstName, surname, phone, phoneAlter, city, street, building,
                        flatEdit.getText().toString(), descriptionEdit.getText().toString(),
                        App.getAppState().account.avatarUrl);
            } else {
                // the new avatar is uploaded first, the profile is saved once its url is known
                ArrayList<Uri> images = new ArrayList<>(1);
                images.add(avatarUri);
                // Id 1 routes the upload result to handleResult, which reads the form fields again
                // at that moment rather than the values validated here.
                addPendingRequest(App.getApiClient().requestUploadImages(images), 1);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_edit_specialist,
                container, false);
        Specialist spec = (Specialist) App.getAppState().account;
        Activity parent = getActivity();

        streetTypes = App.getAppResources().getStringArray(R.array.streetTypeArray);
        streetType = spec.streetType;
        // Stored numbers longer than this count are cut to their last digits. For example, with a
        // count of 9, a 13-character stored number shows only its final 9 characters, dropping the
        // prefix added on save.
        int realPhoneLength = App.getAppResources().getInteger(R.integer.phoneLength);

        TextView txt = (TextView) view.findViewById(R.id.lblEditSpecTitle);
        txt.setTypeface(Fonts.primary);

        avatarView = (ImageView) view.findViewById(R.id.imgEditSpecAvatar);
        // The default picture is drawn first, so the view is never empty. It is then replaced when
        // the stored avatar loads.
        Glide.with(parent)
                .load(R.drawable.avatar_default)
                .bitmapTransform(new CropCircleTransformation(parent)).into(avatarView);
        if (spec.avatarUrl != null) {
            Glide.with(parent)
                    .load(UiHelper.resizeImageUrl(spec.avatarUrl, UiHelper.ImageSize.MEDIUM))
                    .bitmapTransform(new CropCircleTransformation(parent)).into(avatarView);
        }
        avatarView.setOnClickListener(this);

        firstNameLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecFirstName);
        firstNameLayout.setTypeface(Fonts.primary);
        firstNameEdit = (EditText) firstNameLayout.findViewById(R.id.editEditSpecFirstName);
        firstNameEdit.setTypeface(Fonts.primary);
        firstNameEdit.setText(spec.firstName);
        // Each watcher is attached after setText, so filling the form does not call
        // afterTextChanged and the save button stays disabled until the user edits something.
        firstNameEdit.addTextChangedListener(this);

        surnameLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecSurname);
        surnameLayout.setTypeface(Fonts.primary);
        surnameEdit = (EditText) surnameLayout.findViewById(R.id.editEditSpecSurname);
        surnameEdit.setTypeface(Fonts.primary);
        surnameEdit.setText(spec.lastName);
        surnameEdit.addTextChangedListener(this);

        ((TextInputLayout) view.findViewById(R.id.inputEditSpecCode)).setTypeface(Fonts.primary);
        // The main phone's code field is only styled and is never read; the prefix sent comes from
        // the string resource.
        txt = (EditText) view.findViewById(R.id.editEditSpecCode);
        txt.setTypeface(Fonts.primary);

        phoneLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecPhone);
        phoneLayout.setTypeface(Fonts.primary);
        phoneEdit = (EditText) phoneLayout.findViewById(R.id.editEditSpecPhone);
        phoneEdit.setTypeface(Fonts.primary);
        if (spec.phone != null) {
            // A number no longer than the count is shown as stored; a null phone leaves the field
            // empty.
            if (spec.phone.length() > realPhoneLength) {
                phoneEdit.setText(spec.phone.substring(spec.phone.length() - realPhoneLength,
                        spec.phone.length()));
            } else {
                phoneEdit.setText(spec.phone);
            }
        }
        phoneEdit.addTextChangedListener(this);

        TextInputLayout addPhoneCodeLayout =
                (TextInputLayout) view.findViewById(R.id.inputEditSpecAddCode);
        addPhoneCodeLayout.setTypeface(Fonts.primary);
        txt = (EditText) addPhoneCodeLayout.findViewById(R.id.editEditSpecAddCode);
        txt.setTypeface(Fonts.primary);

        TextInputLayout addPhoneLayout =
                (TextInputLayout) view.findViewById(R.id.inputEditSpecAddPhone);
        addPhoneLayout.setTypeface(Fonts.primary);
        phoneAlterEdit = (EditText) addPhoneLayout.findViewById(R.id.editEditSpecAddPhone);
        phoneAlterEdit.setTypeface(Fonts.primary);
        if (spec.phoneAlter != null) {
            if (spec.phoneAlter.length() > realPhoneLength) {
                phoneAlterEdit.setText(spec.phoneAlter.substring(spec.phoneAlter.length() - realPhoneLength,
                        spec.phoneAlter.length()));
            } else {
                phoneAlterEdit.setText(spec.phoneAlter);
            }
        }
        phoneAlterEdit.addTextChangedListener(this);

        TextInputLayout nameLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecName);
        nameLayout.setTypeface(Fonts.primary);
        EditText name = (EditText) nameLayout.findViewById(R.id.editEditSpecName);
        name.setTypeface(Fonts.primary);
        name.setText(spec.email);
        // The email is shown read-only and is not part of the update request.
        name.setEnabled(false);

        cityLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecCity);
        cityLayout.setTypeface(Fonts.primary);
        cityEdit = (EditText) cityLayout.findViewById(R.id.editEditSpecCity);
        cityEdit.setTypeface(Fonts.primary);
        cityEdit.setText(spec.city);
        cityEdit.addTextChangedListener(this);

        TextInputLayout streetTypeLayout =
                (TextInputLayout) view.findViewById(R.id.inputEditSpecStreetType);
        streetTypeLayout.setTypeface(Fonts.primary);
        streetTypeEdit = (EditText) streetTypeLayout.findViewById(R.id.editEditSpecStreetType);
        streetTypeEdit.setText(UiHelper.getStreetType(streetType));
        streetTypeEdit.setTypeface(Fonts.primary);
        streetTypeEdit.setOnFocusChangeListener(this);
        streetTypeEdit.setOnClickListener(this);
        // A null key listener stops typing, so the street type can change only through the list
        // dialog opened on click or focus.
        streetTypeEdit.setKeyListener(null);

        streetLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecStreetName);
        streetLayout.setTypeface(Fonts.primary);
        streetEdit = (EditText) streetLayout.findViewById(R.id.editEditSpecStreetName);
        streetEdit.setTypeface(Fonts.primary);
        streetEdit.setText(spec.street);
        streetEdit.addTextChangedListener(this);

        buildingLayout = (TextInputLayout) view.findViewById(R.id.inputEditSpecBuilding);
        buildingLayout.setTypeface(Fonts.primary);
        buildingEdit = (EditText) buildingLayout.findViewById(R.id.editEditSpecBuilding);
        buildingEdit.setTypeface(Fonts.primary);
        buildingEdit.setText(spec.house);
        buildingEdit.addTextChangedListener(this);

        TextInputLayout flatLayout =
                (TextInputLayout) view.findViewById(R.id.inputEditSpecFlat);
        flatLayout.setTypeface(Fonts.primary);
        flatEdit = (EditText) flatLayout.findViewById(R.id.editEditSpecFlat);
        flatEdit.setTypeface(Fonts.primary);
        flatEdit.setText(spec.apartment);
        flatEdit.addTextChangedListener(this);

        TextInputLayout descriptionLayout =
                (TextInputLayout) view.findViewById(R.id.inputEditSpecDescription);
        descriptionLayout.setTypeface(Fonts.primary);
        descriptionEdit = (EditText) descriptionLayout.findViewById(R.id.editEditSpecDescription);
        descriptionEdit.setTypeface(Fonts.primary);
        descriptionEdit.setText(spec.additionalInfo);
        descriptionEdit.addTextChangedListener(this);

        view.findViewById(R.id.btnEditSpecBack).setOnClickListener(this);

        saveButton = (Button) view.findViewById(R.id.btnEditSpecSave);
        saveButton.setTypeface(Fonts.primary);
        // Save starts disabled and is enabled by any text edit in afterTextChanged or by picking
        // an avatar image.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);

        return view;
    }

    @Override
    protected String getScreenName() {
        return "EditSecialistProfile";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 256: image picked for the avatar
        if (256 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    // A cancelled pick or null data leaves avatarUri and the save button as they
                    // were.
                    avatarUri = data.getData();
                    Activity parent = getActivity();

                    // The picked image is shown at once as a circular preview, before anything is
                    // uploaded.
                    Glide.with(parent).loadFromMediaStore(avatarUri).bitmapTransform(new CropCircleTransformation(parent)).into(avatarView);
                    saveButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // The bounds check ignores indexes outside the label array. A valid index is stored plus
        // one, so index 2 becomes code 3.
        if (index >= 0 && index < streetTypes.length) {
            streetTypeEdit.setText(streetTypes[index]);
            streetType = index + 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEditSpecAvatar:
                // The pick flow continues through onRequestPermissionsResult, which hands the
                // result to UiHelper.
                UiHelper.requestStoragePermission(this);
                break;
            case R.id.btnEditSpecBack:
                UiHelper.hideKeyboard(getMainActivity());
                getMainActivity().onBackPressed();
                break;
            case R.id.btnEditSpecSave:
                submitForm();
                break;
            case R.id.editEditSpecStreetType:
                // The dialog is opened both here and in onFocusChange, so it appears whether a tap
                // only gives the field focus or counts as a click.
                UiHelper.showListDialog(getActivity(), streetTypes, this);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.editEditSpecStreetType:
                    UiHelper.showListDialog(getActivity(), streetTypes, this);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        UiHelper.handlePermissionResult(this, requestCode, permissions,
                grantResults);
    }

    @Override
    public void afterTextChanged(Editable edit) {
        if (saveButton != null) {
            // The source field is found by comparing Editable references by identity. Both name
            // layouts are cleared together because validateNames reports errors on the pair.
            if (firstNameEdit.getText() == edit || surnameEdit.getText() == edit) {
                firstNameLayout.setErrorEnabled(false);
                firstNameLayout.setError(null);
                surnameLayout.setErrorEnabled(false);
                surnameLayout.setError(null);
            } else if (phoneEdit.getText() == edit) {
                phoneLayout.setErrorEnabled(false);
                phoneLayout.setError(null);
            } else if (cityEdit.getText() == edit) {
                cityLayout.setErrorEnabled(false);
                cityLayout.setError(null);
            } else if (streetEdit.getText() == edit) {
                streetLayout.setErrorEnabled(false);
                streetLayout.setError(null);
            } else if (buildingEdit.getText() == edit) {
                buildingLayout.setErrorEnabled(false);
                buildingLayout.setError(null);
            }
            // Any edit enables save, including edits to the alternative phone, flat and
            // description, which set no errors here.
            saveButton.setEnabled(true);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*
     * Handle all errors that can occur
     * @see
     * ua.com.calvino.ui.RequestFragment#handleError(int, ua.com.calvino.model.Error)
     */
    @Override
    public void handleError(int id, ua.com.calvino.model.Error error) {
        // Both the upload and the update end here on failure. The progress dialog is closed and
        // the form stays as it was, so the user can submit again.
        UiHelper.dismissProgress(getActivity());
        UiHelper.showErrorDialog(getActivity(), error, null);
    }

    @Override
    public void handleResult(int id, Object... result) {
        switch (id) {
            case 1:
                // The prefix is added again because submitForm's prefixed phone was a local
                // variable. result[0] must be the uploaded image's URL string.
                saveSpecialist(
                        firstNameEdit.getText().toString(),
                        surnameEdit.getText().toString(),
                        getString(R.string.phoneCodeUkraine) + phoneEdit.getText().toString(),
                        phoneAlterEdit.getText().toString().isEmpty() ? null
                                : getString(R.string.phoneCodeUkraine) + phoneAlterEdit.getText().toString(),
                        cityEdit.getText().toString(),
                        streetEdit.getText().toString(),
                        buildingEdit.getText().toString(),
                        flatEdit.getText().toString(),
                        descriptionEdit.getText().toString(),
                        (String) result[0]);
                break;
            case 2:
                ActivityMain parent = getMainActivity();
                UiHelper.dismissProgress(parent);
                // The header image is refreshed only when the account in app state has an avatar
                // URL; otherwise it is left alone.
                String avatarUrl = App.getAppState().account.avatarUrl;
                if (avatarUrl != null) {
                    parent.setHeaderImage(avatarUrl, R.drawable.avatar_big);
                }
                parent.onBackPressed();
                break;
        }
    }
}
