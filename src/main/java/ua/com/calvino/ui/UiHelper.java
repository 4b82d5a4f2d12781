/*
 * Static helpers used across the screens: navigation after login and logout, form validation that
 * reports on TextInputLayouts, text formatting for dates, durations and addresses, and building
 * dialogs and pickers. Each validator both sets or clears its layout's error and returns whether
 * the input passed, so callers can run several and combine the results. Progress dialogs are
 * shown, found and dismissed through the shared "dlgProgress" tag. The storage permission flow
 * uses request code 2, which handlePermissionResult handles, and the image picker starts with
 * request code 256 for the caller's onActivityResult.
 */
package ua.com.calvino.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.model.Account;

public class UiHelper {

    /**
     * The one zone that normalizeToUtc applies to calendars, looked up once.
     */
    static private final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Resets the menu and header to their anonymous state, wipes the app state and account, then
     * opens START in REPLACE mode with a fade.
     */
    public static void showLoggedOutScreen(final ActivityMain activity) {
        activity.setMenuResource(R.array.menuUndefinedUser, R.id.menuItemSpecialists);
        activity.setHeaderImageResource(R.drawable.avatar_big);

        App.getAppState().clear();
        App.getAppState().account = null;

        activity.openScreen(ActivityMain.Screen.START, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
    }

    /**
     * A null account goes straight to SERVICE_TYPE without touching the menu or header. Otherwise
     * the menu follows the role. If login or registration was started from a specialist's page,
     * ORDER_CALENDAR is added with SPECIALIST_DETAILS passed as its third argument, instead of
     * replacing the current screen.
     */
    public static void showMainScreen(final ActivityMain activity, final Account acc) {
        if (acc == null) {
            activity.openScreen(ActivityMain.Screen.SERVICE_TYPE, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
        } else {
            // role 1 is a cosmetologist, any other role is treated as a client
            if (1 == acc.role)
                activity.setMenuResource(R.array.menuCosmetologist, R.id.menuItemProfile);
            else
                activity.setMenuResource(R.array.menuClient, R.id.menuItemSpecialists);

            activity.setHeaderImage(acc.avatarUrl, R.drawable.avatar_big);

            // The current screen is still the login or registration screen that led here, which
            // tells which flow the user came from.
            if (ActivityMain.Screen.LOGIN_FROM_SPEC == activity.getCurrentScreen() || ActivityMain.Screen.REG_COMPLETE_FROM_SPEC == activity.getCurrentScreen())
                activity.openScreen(ActivityMain.Screen.ORDER_CALENDAR, ActivityMain.TransitionMode.ADD, ActivityMain.Screen.SPECIALIST_DETAILS, ActivityMain.Animation.FADE);
            else {
                if (1 == acc.role)
                    activity.openScreen(ActivityMain.Screen.SPECIALIST_PROFILE, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
                else
                    activity.openScreen(ActivityMain.Screen.SERVICE_TYPE, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
            }
        }
    }

    /**
     * Checks only for emptiness, so any non-empty text passes, spaces included; validateStreet and
     * validateBuilding follow the same pattern with their own messages.
     */
    public static boolean validateCity(String city, TextInputLayout edit) {
        boolean result = false;

        if (0 == city.length()) {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errCityRequired));
        } else {
            edit.setErrorEnabled(false);
            edit.setError(null);
            result = true;
        }

        return result;
    }

    public static boolean validateStreet(String street, TextInputLayout edit) {
        boolean result = false;

        if (0 == street.length()) {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errStreetRequired));
        } else {
            edit.setErrorEnabled(false);
            edit.setError(null);
            result = true;
        }

        return result;
    }

    public static boolean validateBuilding(String building, TextInputLayout edit) {
        boolean result = false;

        if (0 == building.length()) {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errBuildingRequired));
        } else {
            edit.setErrorEnabled(false);
            edit.setError(null);
            result = true;
        }

        return result;
    }

    /**
     * Fails only when both names are empty, and then marks both layouts; if either name is filled,
     * both errors are cleared and it returns true, so "" with "X" passes.
     */
    public static boolean validateNames(String firstName, String surname, TextInputLayout editFirstName, TextInputLayout editSurname) {
        boolean result = false;
        if (0 == firstName.length() && 0 == surname.length()) {
            editFirstName.setErrorEnabled(true);

            if (0 == firstName.length())
                editFirstName.setError(App.getAppResources().getString(R.string.errFirstNameRequired));

            editSurname.setErrorEnabled(true);

            if (0 == surname.length())
                editSurname.setError(App.getAppResources().getString(R.string.errSurnameRequired));

        } else {
            editFirstName.setErrorEnabled(false);
            editFirstName.setError(null);
            editSurname.setErrorEnabled(false);
            editSurname.setError(null);
            result = true;
        }
        return result;
    }

    /**
     * Accepts only the codes 0 and 1; any other value, such as -1, is reported as a missing
     * gender.
     */
    public static boolean validateGender(int gender, TextInputLayout spinner) {
        boolean result = true;
        switch (gender) {
            case 0:
            case 1:
                spinner.setErrorEnabled(false);
                spinner.setError(null);
                break;
            default:
                spinner.setErrorEnabled(true);
                spinner.setError(App.getAppResources().getString(R.string.errGenderRequired));
                result = false;
        }
        return result;
    }

    /**
     * There are three outcomes. Empty text gives the required error, and digits only at exactly
     * the length in the phoneLength resource pass. Anything else gives the incorrect error, so any
     * '+', space or dash fails the "\\d+" match whatever the length.
     */
    public static boolean validatePhone(String phone, TextInputLayout edit) {
        boolean result = false;

        if (0 == phone.length()) {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errPhoneRequired));
        } else if (App.getAppResources().getInteger(R.integer.phoneLength) == phone.length() && phone.matches("\\d+")) {
            edit.setErrorEnabled(false);
            edit.setError(null);
            result = true;
        } else {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errPhoneIncorrect));
        }

        return result;
    }

    /**
     * Checks against the platform Patterns.EMAIL_ADDRESS expression; empty input and malformed
     * input get different messages.
     */
    public static boolean validateEmail(String email, TextInputLayout edit) {
        boolean result = false;

        if (0 == email.length()) {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errEmailRequired));
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edit.setErrorEnabled(false);
            edit.setError(null);
            result = true;
        } else {
            edit.setErrorEnabled(true);
            edit.setError(App.getAppResources().getString(R.string.errEmailFormat));
        }

        return result;
    }

    /**
     * When both fields are filled, the result depends only on exact equality, and a mismatch flags
     * both fields. Otherwise each empty field gets its own required error and the result is false:
     * for "a" and "", the password error is cleared but the confirmation error is set.
     */
    public static boolean validatePasswords(String password, String confirmPassword, TextInputLayout editPassword, TextInputLayout editConfirmPassword) {
        boolean result = false;
        if (0 != password.length() && 0 != confirmPassword.length()) {

            // compareTo returns 0 only for identical strings, so the comparison is case-sensitive
            // and exact.
            if (0 == password.compareTo(confirmPassword)) {
                editPassword.setErrorEnabled(false);
                editPassword.setError(null);

                editConfirmPassword.setErrorEnabled(false);
                editConfirmPassword.setError(null);

                result = true;
            } else {
                editPassword.setErrorEnabled(true);
                editPassword.setError(App.getAppResources().getString(R.string.errConfirmNotMatch));

                editConfirmPassword.setErrorEnabled(true);
                editConfirmPassword.setError(App.getAppResources().getString(R.string.errConfirmNotMatch));
            }

        } else {
            boolean passwordFilled = false;

            if (0 == password.length()) {
                editPassword.setErrorEnabled(true);
                editPassword.setError(App.getAppResources().getString(R.string.errPasswordRequired));
            } else {
                editPassword.setErrorEnabled(false);
                editPassword.setError(null);
                passwordFilled = true;
            }

            if (0 == confirmPassword.length()) {
                editConfirmPassword.setErrorEnabled(true);
                editConfirmPassword.setError(App.getAppResources().getString(R.string.errConfirmPasswordRequired));
            } else {
                editConfirmPassword.setErrorEnabled(false);
                editConfirmPassword.setError(null);
                // In this branch at least one field is empty, so a filled confirmation means the
                // password is empty, and passwordFilled (false) becomes the result.
                result = passwordFilled;
            }
        }
        return result;
    }

    /**
     * Maps codes 1 to 5 to localized street-type words; any other code returns null.
     */
    public static String getStreetType(int streetType) {
        String street = null;
        switch (streetType) {
            case 1:
                street = App.getAppContext().getString(R.string.streetTypeStreet);
                break;
            case 2:
                street = App.getAppContext().getString(R.string.streetTypeSquare);
                break;
            case 3:
                street = App.getAppContext().getString(R.string.streetTypeBoulevard);
                break;
            case 4:
                street = App.getAppContext().getString(R.string.streetTypeAvenue);
                break;
            case 5:
                street = App.getAppContext().getString(R.string.streetTypeLane);
                break;
        }
        return street;
    }

    /**
     * Joins the parts as "city, type street, building": "City", 1, "Main", "5" gives "City, " +
     * the street word + " Main, 5".
     */
    public static String formatAddress(String city, int streetType, String street, String building) {
        return city + ", " + getStreetType(streetType) + " " + street + ", " + building;
    }

    /**
     * Splits milliseconds into whole hours and leftover minutes, dropping seconds. 5,400,000 gives
     * 1 h 30 min and the combined format, and 7,200,000 gives 2 h 0 min and the hours-only format.
     * 1,800,000 gives 0 h and the minutes-only format, which also covers a zero duration.
     */
    public static String formatDuration(int millis) {
        final int hours = millis / 3600000;
        final int minutes = millis / 60000 % 60;
        String result;
        Context ctx = App.getAppContext();
        if (0 < hours) {
            if (0 != minutes)
                result = String.format(ctx.getString(R.string.duration_format), hours, minutes);
            else
                result = String.format(ctx.getString(R.string.duration_hours_only_format), hours);
        } else
            result = String.format(ctx.getString(R.string.duration_minutes_only_format), minutes);

        return result;
    }

    public static String formatTime(Date date) {
        return formatWithPattern(date, "HH:mm");
    }

    /**
     * The Calendar overloads call getTime() first, so a null Calendar throws before
     * formatWithPattern's null check can apply.
     */
    public static String formatDateLong(Calendar date) {
        return formatWithPattern(date.getTime(), "dd MMMM yyyy");
    }

    public static String formatDateTime(Date date) {
        return formatWithPattern(date, "dd MMMM yyyy, HH:mm, EEEE");
    }

    public static String formatDayMonth(Calendar date) {
        return formatWithPattern(date.getTime(), "d MMMM");
    }

    public static String formatDayMonthShort(Date date) {
        return formatWithPattern(date, "d MMM");
    }

    public static String formatDayMonthTime(Calendar date) {
        return formatWithPattern(date.getTime(), "d MMMM HH:mm");
    }

    /**
     * Builds a new SimpleDateFormat in AppFormats.locale for each call, and returns an empty
     * string for a null date. date.getTime() passes epoch milliseconds, which DateFormat.format
     * accepts as a Number. The formatter uses the default time zone, not any zone set on a
     * Calendar.
     */
    static private String formatWithPattern(Date date, String pattern) {
        return null == date ? "" : new SimpleDateFormat(pattern, AppFormats.locale).format(date.getTime());
    }

    // Moves the calendar to UTC and sets its time of day to 04:00:00.000
    public static void normalizeToUtc(Calendar date) {
        // The zone is changed before the fields are set, so the day is taken in UTC and 04:00
        // means UTC. An instant at 01:00 in a UTC+2 zone is 23:00 UTC on the previous day, so the
        // result lands on that previous day at 04:00 UTC.
        date.setTimeZone(UTC_ZONE);
        date.set(Calendar.HOUR_OF_DAY, 4);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Does nothing when no fragment carries the "dlgProgress" tag.
     */
    public static void dismissProgress(Activity activity) {
        final ProgressDialogFragment dialog = findProgressDialog(activity);
        if (null != dialog)
            dialog.dismiss();
    }

    public static ProgressDialogFragment findProgressDialog(Activity activity) {
        // The cast relies on the "dlgProgress" tag being used only by showProgress, which always
        // attaches a ProgressDialogFragment.
        return (ProgressDialogFragment) activity.getFragmentManager().findFragmentByTag("dlgProgress");
    }

    public static ProgressDialogFragment showProgressById(Activity activity, int stringId) {
        final String msg = App.getAppResources().getString(stringId);
        return showProgress(activity, msg);
    }

    /**
     * show commits a fragment transaction, so the dialog appears asynchronously; the returned
     * fragment can be dismissed directly or found later by its tag.
     */
    public static ProgressDialogFragment showProgress(Activity activity, String msg) {
        ProgressDialogFragment letsWait = ProgressDialogFragment.newInstance(msg);
        letsWait.show(activity.getFragmentManager(), "dlgProgress");
        return letsWait;
    }

    /**
     * Uses the focused view's window token; with no focused view, nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        final View view = activity.getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard is hidden before the list opens; tapping an item passes its index to listener
     * as the which argument.
     */
    public static void showListDialog(Activity activity, String[] data, DialogInterface.OnClickListener listener) {

        hideKeyboard(activity);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(data, listener);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * minutes counts from midnight, and the clock is 24-hour: 615 opens at 10:15. The
     * constructor's 0:00 is overwritten by updateTime.
     */
    public static void showTimePicker(Activity activity, int titleId, int minutes, TimePickerDialog.OnTimeSetListener listener) {
        hideKeyboard(activity);

        final TimePickerDialog dialog = new TimePickerDialog(activity, listener, 0, 0, true);
        dialog.setTitle(titleId);
        dialog.updateTime(minutes / 60, minutes % 60);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Both the default date and the upper bound are today minus 13 years, so no later birthday can
     * be picked. A null birthday starts the picker at that bound, and cancelListener is attached
     * to the negative button.
     */
    public static void showBirthdayPicker(Activity activity, Calendar birthday, DatePickerDialog.OnDateSetListener listener, DialogInterface.OnClickListener cancelListener) {
        hideKeyboard(activity);

        Calendar defaultDate = new GregorianCalendar();
        defaultDate.add(Calendar.YEAR, -13);
        if (null == birthday)
            birthday = defaultDate;

        final DatePickerDialog dialog = new DatePickerDialog(activity, listener, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(defaultDate.getTimeInMillis());
        dialog.setTitle(R.string.birthdayDate);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, cancelListener);
        dialog.show();
    }

    // My-location display is enabled only once fine location is granted; otherwise permission is
    // requested through the activity with request code 1.
    public static void enableMyLocation(Activity activity, GoogleMap map) {
        if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        else map.setMyLocationEnabled(true);
    }

    /**
     * Below Android M, permissions are granted at install time, so the picker opens at once.
     * Otherwise the grant is checked and, if missing, requested with code 2, whose answer
     * handlePermissionResult handles.
     */
    public static void requestStoragePermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openImagePicker(fragment);
        } else {
            if (PackageManager.PERMISSION_GRANTED == fragment.getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                openImagePicker(fragment);
            else
                fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    public static void handlePermissionResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is acted on; other request codes fall through with no effect.
        switch (requestCode) {
            case 2: {
                // The && order matters: grantResults[0] is read only after permissions is seen to
                // hold exactly one entry, so an empty result counts as denied.
                boolean permitted = 1 == permissions.length && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && PackageManager.PERMISSION_GRANTED == grantResults[0];

                if (permitted)
                    openImagePicker(fragment);
                else
                    Toast.makeText(fragment.getActivity(), fragment.getText(R.string.readExtStorageForbidden), Toast.LENGTH_LONG).show();
            }
        }
    }

    static private void openImagePicker(Fragment fragment) {
        final Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image returns to the fragment's onActivityResult with request code 256; the
        // chooser title is the selectWith string.
        fragment.startActivityForResult(Intent.createChooser(i, fragment.getString(R.string.selectWith)), 256);
    }

    /**
     * The title is fixed, and error.message() supplies the text; listener runs on OK.
     */
    public static void showErrorDialog(Context ctx, ua.com.calvino.model.Error error, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.errHeader);
        builder.setMessage(error.message());
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.show();
    }

    public static void showAlertByIds(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        UiHelper.showAlert(context, context.getString(titleId), context.getString(messageId), listener);
    }

    /**
     * A null title leaves the dialog untitled; listener is attached to the OK button.
     */
    public static void showAlert(Context ctx, String title, String message, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (null != title)
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.show();
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * The keyboard is hidden first; the chosen item's index reaches listener as which.
     */
    public static void showChoiceDialog(Activity activity, String[] data, DialogInterface.OnClickListener listener) {
        hideKeyboard(activity);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(data, listener);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Formats minutes as localized plural phrases for hours and minutes, joined by a space and
     * omitting zero parts. 125 gives the 2-hour phrase plus the 5-minute phrase, 60 gives only the
     * 1-hour phrase, and 0 gives null.
     */
    public static String formatHoursMinutes(int minutes) {
        final int hours = minutes / 60;
        minutes %= 60;

        String result = null;
        if (0 < hours)
            result = App.getAppResources().getQuantityString(R.plurals.hoursDuration, hours, hours);

        if (0 < minutes)
            if (null == result)
                result = App.getAppResources().getQuantityString(R.plurals.minutesDuration, minutes, minutes);
            else
                result += " " + App.getAppResources().getQuantityString(R.plurals.minutesDuration, minutes, minutes);
        return result;
    }

    /**
     * Inserts a size suffix before the last dot: ".../a.jpg" with SMALL becomes ".../a_64x64.jpg".
     * A null url, or one whose last dot is missing or at index 0, comes back unchanged.
     */
    public static String resizeImageUrl(String url, ImageSize targetSize) {
        if (null != url) {
            StringBuilder urlBuilder = new StringBuilder(url);
            final int pos = urlBuilder.lastIndexOf(".");
            if (0 < pos)
                switch (targetSize) {
                    case SMALL:
                        url = urlBuilder.insert(pos, "_64x64").toString();
                        break;
                    case MEDIUM:
                        url = urlBuilder.insert(pos, "_128x128").toString();
                        break;
                    case LARGE:
                        url = urlBuilder.insert(pos, "_256x256").toString();
                        break;
                }
        }
        return url;
    }

    /**
     * Chooses which square-size suffix resizeImageUrl inserts: 64, 128 or 256 pixels.
     */
    public enum ImageSize {
        SMALL, MEDIUM, LARGE
    }
}
