/*
 * Builds one registration form for two roles taken from the "role" argument. Role 1 (specialist)
 * shows street and building fields, and any other role (client) shows birthday and gender fields
 * and is prefilled from the account in the app state when one is there. Submitting validates every
 * shown field. A client is then registered at once as request 1, while a specialist first has the
 * formatted address looked up as request 0, and the registration is sent as request 1 once that
 * reply or its error arrives. A successful request 1 replaces this screen with a completion screen
 * that gets the entered e-mail and password, and the shared selectedId carries either the street
 * type or the gender picked from options.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;
import ua.com.calvino.model.json.JsBodyRegisterClient;
import ua.com.calvino.model.json.JsBodyRegisterSpecialist;

public class RegisterFragment extends RequestFragment implements DatePickerDialog.OnDateSetListener,
        DialogInterface.OnClickListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Role 1 builds the specialist form; any other value builds the client form, and so does a
     * missing role, because each read uses 2 as its default.
     */
    public static RegisterFragment newInstance(int role) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle(1);
        args.putInt("role", role);
        fragment.setArguments(args);

        return fragment;
    }

    private TextInputLayout nameLayout;
    private EditText nameEdit;
    private TextInputLayout passwordLayout;
    private EditText passwordEdit;
    private TextInputLayout confirmPasswordLayout;
    private EditText confirmPasswordEdit;
    private TextInputLayout phoneLayout;
    private EditText phoneEdit;
    private TextInputLayout firstNameLayout;
    private EditText firstNameEdit;
    private TextInputLayout surnameLayout;
    private EditText surnameEdit;
    private TextInputLayout cityLayout;
    private EditText cityEdit;
    private EditText streetTypeEdit;
    private TextInputLayout streetNameLayout;
    private EditText streetNameEdit;
    private TextInputLayout buildingLayout;
    private EditText buildingEdit;
    private EditText flatEdit;
    private EditText birthdayEdit;
    private TextInputLayout genderLayout;
    private EditText genderEdit;

    /**
     * Street-type names for a specialist or gender names for a client, loaded in createView; this
     * one array feeds whichever picker dialog the role shows.
     */
    private String[] options;
    /**
     * Picked birthday, null until the date dialog sets it or a prefilled account supplies it; it
     * goes unchanged into the client body.
     */
    private Calendar birthday;

    /**
     * For a specialist this is the street type as list index plus one, so the first entry is 1;
     * for a client it is the gender list index, -1 until one is picked. For example, picking the
     * third street type stores 3, while picking the third gender stores 2.
     */
    private int selectedId;

    @Override
    protected String getScreenName() {
        return "Register";
    }

    @Override
    public boolean handlesBack() {
        // Leaving this form drops the account from the app state, so forms and screens built later
        // no longer see it; returning false means this fragment does not claim the back press.
        App.getAppState().account = null;
        return false;
    }

    /**
     * Second step of a specialist registration, called from handleResult with the looked-up
     * coordinates or from handleError with null; with null, lat and lng are sent as null. The
     * fields are read again from the views, so the body holds what is on screen at that moment.
     */
    private void sendRegistration(Double[] location) {
        Double lat = null;
        Double lng = null;
        // The location array is read as latitude at index 0 and longitude at index 1.
        if (null != location) {
            lat = location[0];
            lng = location[1];
        }
        // An empty flat is sent as null rather than as an empty string.
        String flat = flatEdit.getText().toString();
        if (flat.isEmpty()) {
            flat = null;
        }

        // The phone gets the country code prefix again here, because submitRegistration added it
        // only to its own local copy.
        JsBodyRegisterSpecialist body = new JsBodyRegisterSpecialist(
                nameEdit.getText().toString(),
                passwordEdit.getText().toString(),
                firstNameEdit.getText().toString(),
                surnameEdit.getText().toString(),
                getString(R.string.phoneCodeUkraine) + phoneEdit.getText().toString(),
                cityEdit.getText().toString(),
                selectedId,
                streetNameEdit.getText().toString(),
                buildingEdit.getText().toString(),
                flat,
                lat,
                lng
        );

        // Request 1 is the registration itself, handled in handleResult and handleError the same
        // way as a client's.
        addPendingRequest(App.getApiClient().requestRegisterSpecialist(body), 1);
    }

    private void submitRegistration() {
        Activity activity = getActivity();
        UiHelper.hideKeyboard(activity);

        // Uses the same role test as createView, so the checks below match the fields actually
        // shown.
        boolean specialist = 1 == getArguments().getInt("role", 2);

        String email = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String firstName = firstNameEdit.getText().toString();
        String surname = surnameEdit.getText().toString();
        String city = cityEdit.getText().toString();
        String street = streetNameEdit.getText().toString();
        String building = buildingEdit.getText().toString();

        // The result is combined with &= instead of returning at the first failure, so every
        // validator runs and all bad fields are marked at once.
        boolean valid = true;
        valid &= UiHelper.validateEmail(email, nameLayout);
        valid &= UiHelper.validatePasswords(password, confirmPassword, passwordLayout, confirmPasswordLayout);
        // The phone check cannot use &=, because a valid number also gets the country code prefix
        // for the client body; the entered local digits become the prefix followed by those
        // digits.
        if (UiHelper.validatePhone(phone, phoneLayout)) {
            phone = getString(R.string.phoneCodeUkraine) + phone;
        } else {
            valid = false;
        }
        valid &= UiHelper.validateNames(firstName, surname, firstNameLayout, surnameLayout);
        valid &= UiHelper.validateCity(city, cityLayout);
        // A specialist must give a street and a building, and a client must pick a gender; the
        // birthday is not checked and may stay null.
        if (specialist) {
            valid &= UiHelper.validateStreet(street, streetNameLayout);
            valid &= UiHelper.validateBuilding(building, buildingLayout);
        } else {
            valid &= UiHelper.validateGender(selectedId, genderLayout);
        }

        if (valid) {
            // The progress dialog stays up through both specialist requests and is closed only
            // when request 1 succeeds or fails.
            UiHelper.showProgressById(activity, R.string.pleaseWait);

            // For a specialist, selectedId is the street type id and goes into the formatted
            // address together with city, street and building.
            if (specialist) {
                // the address is resolved to coordinates first, then the specialist is registered
                addPendingRequest(App.getApiClient().requestLocation(UiHelper.formatAddress(city, selectedId, street, building)), 0);
            } else {
                // A client needs no coordinates and is registered in one step, with a birthday
                // that may be null.
                JsBodyRegisterClient body = new JsBodyRegisterClient(
                        email,
                        password,
                        firstName,
                        surname,
                        phone,
                        city,
                        selectedId,
                        birthday
                );
                addPendingRequest(App.getApiClient().requestRegisterClient(body), 1);
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        TextView title = (TextView) view.findViewById(R.id.lblRegisterTitle);
        title.setTypeface(Fonts.primary);
        TextView titleType = (TextView) view.findViewById(R.id.lblRegisterTitleType);
        titleType.setTypeface(Fonts.secondary);

        nameLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterName);
        nameLayout.setTypeface(Fonts.primary);
        nameEdit = (EditText) nameLayout.findViewById(R.id.editRegisterName);
        nameEdit.setTypeface(Fonts.primary);
        nameEdit.addTextChangedListener(this);

        passwordLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterPassword);
        passwordLayout.setTypeface(Fonts.primary);
        passwordEdit = (EditText) passwordLayout.findViewById(R.id.editRegisterPassword);
        passwordEdit.setTypeface(Fonts.primary);
        passwordEdit.addTextChangedListener(this);

        confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterConfirmPassword);
        confirmPasswordLayout.setTypeface(Fonts.primary);
        confirmPasswordEdit = (EditText) confirmPasswordLayout.findViewById(R.id.editRegisterConfirmPassword);
        confirmPasswordEdit.setTypeface(Fonts.primary);
        confirmPasswordEdit.addTextChangedListener(this);

        TextInputLayout code = (TextInputLayout) view.findViewById(R.id.inputRegisterCode);
        code.setTypeface(Fonts.primary);
        TextView codeEdit = (EditText) code.findViewById(R.id.editRegisterCode);
        codeEdit.setTypeface(Fonts.primary);

        phoneLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterPhone);
        phoneLayout.setTypeface(Fonts.primary);
        phoneEdit = (EditText) phoneLayout.findViewById(R.id.editRegisterPhone);
        phoneEdit.setTypeface(Fonts.primary);
        phoneEdit.addTextChangedListener(this);

        firstNameLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterFirstName);
        firstNameLayout.setTypeface(Fonts.primary);
        firstNameEdit = (EditText) firstNameLayout.findViewById(R.id.editRegisterFirstName);
        firstNameEdit.setTypeface(Fonts.primary);
        firstNameEdit.addTextChangedListener(this);
        surnameLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterSurname);
        surnameLayout.setTypeface(Fonts.primary);
        surnameEdit = (EditText) surnameLayout.findViewById(R.id.editRegisterSurname);
        surnameEdit.setTypeface(Fonts.primary);
        surnameEdit.addTextChangedListener(this);

        cityLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterCity);
        cityLayout.setTypeface(Fonts.primary);
        cityEdit = (EditText) cityLayout.findViewById(R.id.editRegisterCity);
        cityEdit.setTypeface(Fonts.primary);
        cityEdit.addTextChangedListener(this);

        View streetBlock = view.findViewById(R.id.layoutRegisterStreet);
        TextInputLayout streetTypeLayout = (TextInputLayout) streetBlock.findViewById(R.id.inputRegisterStreetType);
        streetTypeLayout.setTypeface(Fonts.primary);
        streetTypeEdit = (EditText) streetTypeLayout.findViewById(R.id.editRegisterStreetType);
        streetTypeEdit.setTypeface(Fonts.primary);
        streetTypeEdit.setOnFocusChangeListener(this);
        streetTypeEdit.setOnClickListener(this);
        // With no key listener the field cannot be typed in, so its value comes only from the list
        // dialog through onClick(DialogInterface, int); the birthday and gender fields below are
        // set up the same way.
        streetTypeEdit.setKeyListener(null);
        streetNameLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterStreetName);
        streetNameLayout.setTypeface(Fonts.primary);
        streetNameEdit = (EditText) streetNameLayout.findViewById(R.id.editRegisterStreetName);
        streetNameEdit.setTypeface(Fonts.primary);
        streetNameEdit.addTextChangedListener(this);

        View buildBlock = view.findViewById(R.id.layoutRegisterBuildFlat);
        buildingLayout = (TextInputLayout) buildBlock.findViewById(R.id.inputRegisterBuilding);
        buildingLayout.setTypeface(Fonts.primary);
        buildingEdit = (EditText) buildingLayout.findViewById(R.id.editRegisterBuilding);
        buildingEdit.setTypeface(Fonts.primary);
        buildingEdit.addTextChangedListener(this);
        TextInputLayout flatLayout = (TextInputLayout) buildBlock.findViewById(R.id.inputRegisterFlat);
        flatLayout.setTypeface(Fonts.primary);
        // The flat gets no text watcher because it is never validated and so never shows an error.
        flatEdit = (EditText) flatLayout.findViewById(R.id.editRegisterFlat);
        flatEdit.setTypeface(Fonts.primary);

        TextInputLayout birthdayLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterBirthday);
        birthdayLayout.setTypeface(Fonts.primary);
        birthdayEdit = (EditText) birthdayLayout.findViewById(R.id.editRegisterBirthday);
        birthdayEdit.setTypeface(Fonts.primary);
        birthdayEdit.setOnFocusChangeListener(this);
        birthdayEdit.setOnClickListener(this);
        birthdayEdit.setKeyListener(null);
        genderLayout = (TextInputLayout) view.findViewById(R.id.inputRegisterGender);
        genderLayout.setTypeface(Fonts.primary);
        genderEdit = (EditText) genderLayout.findViewById(R.id.editRegisterGender);
        genderEdit.setTypeface(Fonts.primary);
        genderEdit.setOnFocusChangeListener(this);
        genderEdit.setOnClickListener(this);
        genderEdit.setKeyListener(null);

        view.findViewById(R.id.btnRegisterBack).setOnClickListener(this);
        Button btn = (Button) view.findViewById(R.id.btnRegister);
        btn.setTypeface(Fonts.primary);
        btn.setOnClickListener(this);

        TextView accept = (TextView) view.findViewById(R.id.lblRegisterAccept);
        accept.setTypeface(Fonts.secondary);
        TextView with = (TextView) view.findViewById(R.id.lblRegisterWith);
        with.setTypeface(Fonts.secondary);
        TextView and = (TextView) view.findViewById(R.id.lblRegisterAnd);
        and.setTypeface(Fonts.secondary);
        TextView license = (TextView) view.findViewById(R.id.lblRegisterLicense);
        license.setTypeface(Fonts.secondary);
        license.setOnClickListener(this);
        TextView conf = (TextView) view.findViewById(R.id.lblRegisterConfPolicy);
        conf.setTypeface(Fonts.secondary);
        conf.setOnClickListener(this);

        getMainActivity().lockDrawer();

        // The account is read once here, but only the client branch uses it, to prefill the form.
        final Account account = App.getAppState().account;

        int role = getArguments().getInt("role", 2);
        if (1 == role) {
            birthdayLayout.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            streetBlock.setVisibility(View.VISIBLE);
            buildBlock.setVisibility(View.VISIBLE);

            options = App.getAppResources().getStringArray(R.array.streetTypeArray);
            // Starting at 1 means a specialist who never opens the list sends the first street
            // type.
            selectedId = 1;
            titleType.setText(R.string.forSpecialist);
        } else {
            birthdayLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
            streetBlock.setVisibility(View.GONE);
            buildBlock.setVisibility(View.GONE);

            options = App.getAppResources().getStringArray(R.array.genderArray);
            // -1 stands for no gender picked and is what validateGender sees until the dialog sets
            // an index.
            selectedId = -1;
            birthday = null;
            titleType.setText(R.string.forClient);

            // With an account in the app state the client form is refilled from it; the password
            // fields stay empty and must be entered again.
            if (null != account) {
                nameEdit.setText(account.email);
                // Only the last phoneLength digits, without the country code that submit adds back.
                int phoneLength = App.getAppResources().getInteger(R.integer.phoneLength);
                // Math.max keeps the start at 0 when the stored phone is shorter than phoneLength,
                // so the whole string is kept; for example, a 13-character phone with phoneLength
                // 9 is cut from index 4, leaving its last 9 characters.
                phoneEdit.setText(account.phone.substring(Math.max(0, account.phone.length() - phoneLength)));
                firstNameEdit.setText(account.firstName);
                surnameEdit.setText(account.lastName);
                cityEdit.setText(account.city);
                birthday = account.birthday;
                birthdayEdit.setText(UiHelper.formatDateLong(birthday));
                selectedId = account.genderId;
                // genderId is used directly as an index into the gender array, the same numbering
                // the dialog stores for a client, so it must lie between 0 and options.length - 1.
                genderEdit.setText(options[selectedId]);
            }
        }

        return view;
    }

    @Override
    public void handleResult(int requestId, Object... result) {
        switch (requestId) {
            case 0: {
                // The varargs result array itself is cast, so the lookup must deliver it as a
                // Double[] with latitude first.
                sendRegistration((Double[]) result);
                break;
            }
            case 1: {
                UiHelper.dismissProgress(getActivity());

                // The completion screen depends on the current screen, not the role argument:
                // REGISTER_FROM_SPEC leads to REG_COMPLETE_FROM_SPEC, and anything else leads to
                // REG_COMPLETE.
                ActivityMain.Screen curPage = getMainActivity().getCurrentScreen();
                boolean specialist = ActivityMain.Screen.REGISTER_FROM_SPEC == curPage;
                // The e-mail and password are read from the views when the reply arrives and
                // passed on as the next screen's extra arguments.
                navigate(specialist ? ActivityMain.Screen.REG_COMPLETE_FROM_SPEC : ActivityMain.Screen.REG_COMPLETE,
                        ActivityMain.TransitionMode.REPLACE,
                        null,
                        ActivityMain.Animation.SLIDE_LEFT,
                        nameEdit.getText().toString(), passwordEdit.getText().toString());
                break;
            }
        }
    }

    @Override
    public void handleError(int requestId, ua.com.calvino.model.Error error) {
        switch (requestId) {
            case 0:
                // A failed address lookup does not stop a specialist registration; it goes on
                // without coordinates.
                sendRegistration(null);
                break;
            case 1: {
                // A failed registration clears both password fields, and only here is the progress
                // dialog closed, since it stayed up through any lookup.
                passwordEdit.setText("");
                confirmPasswordEdit.setText("");
                UiHelper.dismissProgress(getActivity());
                UiHelper.showErrorDialog(getActivity(), error, null);
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, the same as GregorianCalendar's, so monthOfYear goes in unchanged;
        // for example 2000, 0, 15 is 15 January 2000.
        birthday = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        // The field only shows the formatted date; the Calendar object is what the client body
        // receives.
        birthdayEdit.setText(UiHelper.formatDateLong(birthday));
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Indexes outside options are ignored, including the negative button codes a dialog passes
        // for its buttons.
        if (i >= 0 && i < options.length) {
            // The role decides which field the picked item fills: a street type stores index plus
            // one and a gender stores the index itself, so i = 0 stores 1 for a street type but 0
            // for a gender. Only gender clears an error, because the street type is never
            // validated.
            if (1 == getArguments().getInt("role", 2)) {
                streetTypeEdit.setText(options[i]);
                selectedId = i + 1;
            } else {
                genderEdit.setText(options[i]);
                genderLayout.setErrorEnabled(false);
                genderLayout.setError(null);
                selectedId = i;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegisterBack:
                Activity activity = getActivity();
                UiHelper.hideKeyboard(activity);
                activity.onBackPressed();
                break;
            case R.id.editRegisterStreetType:
                // Street types open in a list dialog and genders in a choice dialog, and both
                // report back through onClick(DialogInterface, int).
                UiHelper.showListDialog(getActivity(), options, this);
                break;
            case R.id.editRegisterBirthday:
                // This fragment is passed as both the date-set listener and the dialog listener,
                // together with the current birthday, which may be null.
                UiHelper.showBirthdayPicker(getActivity(), birthday, this, this);
                break;
            case R.id.editRegisterGender:
                UiHelper.showChoiceDialog(getActivity(), options, this);
                break;
            case R.id.btnRegister:
                submitRegistration();
                break;
            case R.id.lblRegisterLicense:
                // The legal texts open with TransitionMode.ADD, while the screen after
                // registration uses REPLACE.
                navigate(ActivityMain.Screen.WEB, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE,
                        R.string.licenseAgreement, AppFormats.licenseAgreementLink);
                break;
            case R.id.lblRegisterConfPolicy:
                navigate(ActivityMain.Screen.WEB, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE,
                        R.string.confPolicy, AppFormats.confPolicyLink);
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // The picker fields open their dialog when they gain focus as well as on click, so
        // reaching them by focus alone also opens it; losing focus does nothing.
        if (focus) {
            switch (view.getId()) {
                case R.id.editRegisterStreetType:
                    UiHelper.showListDialog(getActivity(), options, this);
                    break;
                case R.id.editRegisterBirthday:
                    UiHelper.showBirthdayPicker(getActivity(), birthday, this, this);
                    break;
                case R.id.editRegisterGender:
                    UiHelper.showChoiceDialog(getActivity(), options, this);
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The changed field is found by comparing Editable objects by identity, and its error is
        // cleared. The password pair and the name pair are each checked by one validator call, so
        // an edit to either field of a pair clears the errors of both.
        if (nameEdit.getText() == editable) {
            nameLayout.setErrorEnabled(false);
            nameLayout.setError(null);
        } else if (passwordEdit.getText() == editable || confirmPasswordEdit.getText() == editable) {
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError(null);
            confirmPasswordLayout.setErrorEnabled(false);
            confirmPasswordLayout.setError(null);
        } else if (phoneEdit.getText() == editable) {
            phoneLayout.setErrorEnabled(false);
            phoneLayout.setError(null);
        } else if (firstNameEdit.getText() == editable || surnameEdit.getText() == editable) {
            firstNameLayout.setErrorEnabled(false);
            firstNameLayout.setError(null);
            surnameLayout.setErrorEnabled(false);
            surnameLayout.setError(null);
        } else if (cityEdit.getText() == editable) {
            cityLayout.setErrorEnabled(false);
            cityLayout.setError(null);
        } else if (streetNameEdit.getText() == editable) {
            streetNameLayout.setErrorEnabled(false);
            streetNameLayout.setError(null);
        } else if (buildingEdit.getText() == editable) {
            buildingLayout.setErrorEnabled(false);
            buildingLayout.setError(null);
        }
    }

}
