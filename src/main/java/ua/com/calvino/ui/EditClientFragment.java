/*
 * Edits the logged-in account's profile: the form is filled from the app-state account, and save
 * is enabled only after a change. On submit every field is validated, then the update is sent; if
 * a new image was picked, it is uploaded first. Request codes 1 (upload) and 2 (update) are
 * registered with RequestFragment. handleResult chains code 1 into code 2 using the uploaded URL,
 * and on code 2 it dismisses progress, refreshes the header image and goes back. birthday,
 * genderId and avatarUri hold choices kept outside the text fields. The birthday and gender fields
 * are read-only and open pickers on click or focus.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;
import ua.com.calvino.model.json.JsBodyUpdateClient;

public class EditClientFragment extends RequestFragment implements DatePickerDialog.OnDateSetListener,
        DialogInterface.OnClickListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private Button saveButton;
    private ImageView avatarView;
    private EditText firstNameInput;
    private EditText surnameInput;
    private EditText phoneInput;
    private EditText cityInput;
    private EditText birthdayInput;
    private EditText genderInput;
    private TextInputLayout firstNameLayout;
    private TextInputLayout surnameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout genderLayout;
    /**
     * Starts as the account's birthday, is replaced in onDateSet and is sent as is by saveClient.
     */
    private Calendar birthday;
    /**
     * Index into genders: createView uses it directly as an array index, and the choice dialog
     * accepts only indexes inside the array.
     */
    private int genderId;

    /**
     * Null until an image comes back from the picker; a non-null value makes submitForm upload it
     * before the update.
     */
    private Uri avatarUri;
    private String[] genders;

    /**
     * The update uses the given values together with the birthday and genderId fields. Code 2
     * routes the response to handleResult or handleError.
     */
    private void saveClient(String firstName, String lastName, String phone, String city, String avatar) {
        JsBodyUpdateClient updateClient = new JsBodyUpdateClient(App.getAppState().account.id, firstName, lastName,
                phone, city, avatar, birthday, genderId);

        // 2: client update request
        addPendingRequest(App.getApiClient().requestUpdateClient(updateClient), 2);
    }

    private void submitForm() {
        String firstName = firstNameInput.getText().toString();
        String lastName = surnameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String city = cityInput.getText().toString();
        // The phone is checked first, and only a valid number gets the country code resource put
        // in front.
        boolean valid = UiHelper.validatePhone(phone, phoneLayout);
        if (valid) {
            phone = getString(R.string.phoneCodeUkraine) + phone;
        }

        // Every field is validated so that all errors are shown at once
        valid = UiHelper.validateNames(firstName, lastName, firstNameLayout, surnameLayout) && valid;
        valid = UiHelper.validateCity(city, cityLayout) && valid;
        valid = UiHelper.validateGender(genderId, genderLayout) && valid;

        if (valid) {
            // The progress dialog stays up through the upload and the update; only handleError or
            // the code-2 result dismisses it.
            UiHelper.showProgressById(getActivity(), R.string.pleaseWait);

            // If user selected a new avatar picture, upload it to the server first.
            // The upload request result will trigger the update client request.
            // Otherwise, just send the client update request
            if (avatarUri == null) {
                saveClient(firstName, lastName, phone, city, App.getAppState().account.avatarUrl);
            } else {
                // The upload call takes a list, so the single picked image is wrapped in a
                // one-element list.
                ArrayList<Uri> avatarUris = new ArrayList<>(1);
                avatarUris.add(avatarUri);
                // 1: avatar upload request
                addPendingRequest(App.getApiClient().requestUploadImages(avatarUris), 1);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_edit_client, container, false);

        // Labels for the gender choice, indexed by genderId.
        genders = App.getAppResources().getStringArray(R.array.genderArray);

        Account account = App.getAppState().account;
        birthday = account.birthday;
        genderId = account.genderId;

        ((TextView) contentView.findViewById(R.id.lblEditClientTitle)).setTypeface(Fonts.primary);

        Activity activity = getActivity();
        avatarView = (ImageView) contentView.findViewById(R.id.imgEditClientAvatar);
        // The default avatar is loaded first as a circular placeholder; when the account has a
        // URL, a second load into the same view takes its place.
        Glide.with(activity).load(R.drawable.avatar_default).bitmapTransform(new CropCircleTransformation(activity)).into(avatarView);
        if (account.avatarUrl != null) {
            Glide.with(activity).load(UiHelper.resizeImageUrl(account.avatarUrl, UiHelper.ImageSize.MEDIUM)).bitmapTransform(new CropCircleTransformation(activity)).into(avatarView);
        }

        avatarView.setOnClickListener(this);

        firstNameLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientFirstName);
        firstNameLayout.setTypeface(Fonts.primary);
        firstNameInput = (EditText) firstNameLayout.findViewById(R.id.editEditClientFirstName);
        firstNameInput.setTypeface(Fonts.primary);
        firstNameInput.setText(account.firstName);
        firstNameInput.addTextChangedListener(this);

        surnameLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientSurname);
        surnameLayout.setTypeface(Fonts.primary);
        surnameInput = (EditText) surnameLayout.findViewById(R.id.editEditClientSurname);
        surnameInput.setTypeface(Fonts.primary);
        surnameInput.setText(account.lastName);
        surnameInput.addTextChangedListener(this);

        // The code field is only styled here: it has no listener and its text is never read.
        TextInputLayout textInputLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientCode);
        textInputLayout.setTypeface(Fonts.primary);
        EditText editText = (EditText) textInputLayout.findViewById(R.id.editEditClientCode);
        editText.setTypeface(Fonts.primary);

        phoneLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientPhone);
        phoneLayout.setTypeface(Fonts.primary);
        phoneInput = (EditText) phoneLayout.findViewById(R.id.editEditClientPhone);
        phoneInput.setTypeface(Fonts.primary);
        // Only the last phoneLength characters are shown, which drops the prefix that submitForm
        // adds back. With phoneLength 9 and a 12-character stored number, substring(3, 12) gives
        // the last 9 digits.
        int phoneLength = App.getAppResources().getInteger(R.integer.phoneLength);
        if (account.phone != null) {
            if (account.phone.length() > phoneLength) {
                phoneInput.setText(account.phone.substring(account.phone.length() - phoneLength, account.phone.length()));
            } else {
                phoneInput.setText(account.phone);
            }
        }

        phoneInput.addTextChangedListener(this);

        textInputLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientName);
        textInputLayout.setTypeface(Fonts.primary);
        editText = (EditText) textInputLayout.findViewById(R.id.editEditClientName);
        editText.setTypeface(Fonts.primary);
        // The email is shown disabled and is not part of the update body.
        editText.setText(account.email);
        editText.setEnabled(false);

        cityLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientCity);
        cityLayout.setTypeface(Fonts.primary);
        cityInput = (EditText) cityLayout.findViewById(R.id.editEditClientCity);
        cityInput.setTypeface(Fonts.primary);
        cityInput.setText(account.city);
        cityInput.addTextChangedListener(this);

        textInputLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientBirthday);
        textInputLayout.setTypeface(Fonts.primary);
        birthdayInput = (EditText) textInputLayout.findViewById(R.id.editEditClientBirthday);
        birthdayInput.setTypeface(Fonts.primary);
        birthdayInput.setOnFocusChangeListener(this);
        birthdayInput.setOnClickListener(this);
        // A null key listener blocks typing, so this value changes only through the date picker.
        birthdayInput.setKeyListener(null);
        birthdayInput.setText(UiHelper.formatDateLong(birthday));

        genderLayout = (TextInputLayout) contentView.findViewById(R.id.inputEditClientGender);
        genderLayout.setTypeface(Fonts.primary);
        genderInput = (EditText) genderLayout.findViewById(R.id.editEditClientGender);
        genderInput.setTypeface(Fonts.primary);
        genderInput.setOnFocusChangeListener(this);
        genderInput.setOnClickListener(this);
        genderInput.setKeyListener(null);
        // genderId is used as a raw index, so a value outside the genders array would throw here.
        genderInput.setText(genders[genderId]);

        contentView.findViewById(R.id.btnEditClientBack).setOnClickListener(this);

        saveButton = (Button) contentView.findViewById(R.id.btnEditClientSave);
        saveButton.setTypeface(Fonts.primary);
        // Save stays disabled until a text edit, a picked image, a date or a gender choice turns
        // it on.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);

        return contentView;
    }

    @Override
    protected String getScreenName() {
        return "EditClientProfile";
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing happens until createView has assigned saveButton.
        if (saveButton != null) {
            // The Editable is compared by identity to find which field changed. An edit to either
            // name clears the errors on both name layouts.
            if (firstNameInput.getText() == s || surnameInput.getText() == s) {
                firstNameLayout.setErrorEnabled(false);
                firstNameLayout.setError(null);
                surnameLayout.setErrorEnabled(false);
                surnameLayout.setError(null);
            } else if (phoneInput.getText() == s) {
                phoneLayout.setErrorEnabled(false);
                phoneLayout.setError(null);
            } else if (cityInput.getText() == s) {
                cityLayout.setErrorEnabled(false);
                cityLayout.setError(null);
            }

            // Any edit enables save, even one that restores the original text.
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        UiHelper.dismissProgress(getActivity());
        UiHelper.showErrorDialog(getActivity(), error, null);
    }

    @Override
    public void handleResult(int requestCode, Object... data) {
        switch (requestCode) {
            // data[0] is cast to String as the uploaded image URL. The other fields are read again
            // from the inputs, and the phone gets the same prefix as in submitForm.
            case 1: {
                // Avatar uploaded, now update the client with its URL
                saveClient(firstNameInput.getText().toString(), surnameInput.getText().toString(),
                        getString(R.string.phoneCodeUkraine) + phoneInput.getText().toString(),
                        cityInput.getText().toString(), (String) data[0]);
                break;
            }
            case 2: {
                ActivityMain mainActivity = getMainActivity();
                UiHelper.dismissProgress(mainActivity);
                // The header image is updated only when the app-state account has an avatar URL at
                // the moment this result arrives.
                String avatarUrl = App.getAppState().account.avatarUrl;
                if (avatarUrl != null) {
                    mainActivity.setHeaderImage(avatarUrl, R.drawable.avatar_big);
                }

                mainActivity.onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        switch (requestCode) {
            // Request code 256 carries the image picked from storage.
            case 256: {
                // A cancelled pick or a missing intent leaves the earlier avatarUri and preview
                // unchanged.
                if (Activity.RESULT_OK == resultCode && resultIntent != null) {
                    // Just set the new image URI, parsing, uploading will happen upon saving the entire form
                    avatarUri = resultIntent.getData();

                    Activity activity = getActivity();
                    // The preview is loaded from the media store and cropped to a circle, but the
                    // file is uploaded only on save.
                    Glide.with(activity).loadFromMediaStore(avatarUri)
                            .bitmapTransform(new CropCircleTransformation(activity)).into(avatarView);
                    saveButton.setEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog button codes are negative, so only list item indexes change the gender.
        if (which >= 0 && which < genders.length) {
            genderId = which;
            genderInput.setText(genders[genderId]);
            genderLayout.setErrorEnabled(false);
            genderLayout.setError(null);
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditClientBack: {
                UiHelper.hideKeyboard(getMainActivity());
                getMainActivity().onBackPressed();
                break;
            }
            case R.id.imgEditClientAvatar: {
                // An avatar tap first asks for storage permission, and the outcome is passed to
                // UiHelper in onRequestPermissionsResult.
                UiHelper.requestStoragePermission(this);
                break;
            }
            case R.id.editEditClientBirthday: {
                // The same picker also opens from onFocusChange, because the first tap on a field
                // usually gives it focus rather than a click.
                UiHelper.showBirthdayPicker(getActivity(), birthday, this, this);
                break;
            }
            case R.id.editEditClientGender: {
                UiHelper.showChoiceDialog(getActivity(), genders, this);
                break;
            }
            case R.id.btnEditClientSave: {
                submitForm();
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as GregorianCalendar expects, so picking 10 June passes 5.
        birthday = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        birthdayInput.setText(UiHelper.formatDateLong(birthday));
        saveButton.setEnabled(true);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.editEditClientBirthday: {
                    UiHelper.showBirthdayPicker(getActivity(), birthday, this, this);
                    break;
                }
                case R.id.editEditClientGender: {
                    UiHelper.showChoiceDialog(getActivity(), genders, this);
                    break;
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do here
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UiHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
    }
}
