/*
 * Collects one or more error codes and turns them into a user-facing message built from string
 * resources. Negative codes are raised locally (network, data format, unknown), while positive BE_
 * codes come from server error objects. An instance with no codes counts as success, and message
 * joins one localized line per code.
 */
package ua.com.calvino.model;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.json.JsError;

@SuppressWarnings("unused")
public class Error {
    /**
     * Local codes are below zero, NONE is zero, and server codes start at one. Values 8, 15, 25
     * and 26 have no constant and fall to the unknown message.
     */
    public static final int DATA_FORMAT = -3;
    public static final int NETWORK = -2;
    public static final int UNKNOWN = -1;
    public static final int NONE = 0;
    public static final int BE_ENTITY_NOT_EXISTS = 1;
    public static final int BE_ENTITY_ALREADY_EXISTS = 2;
    public static final int BE_PASSWORD_WRONG = 3;
    public static final int BE_CUSTOMER_BLOCKED = 4;
    public static final int BE_CUSTOMER_NOT_VERIFIED = 5;
    public static final int BE_VALIDATION = 6;
    public static final int BE_SCHEDULE_DAY_MISSING = 7;
    public static final int BE_TRIAL_PERIOD_NOT_SET = 9;
    public static final int BE_SCHEDULE_RESTRICTED_ORDINALS = 10;
    public static final int BE_SCHEDULE_DUPLICATE_ORDINALS = 11;
    public static final int BE_CUSTOMER_IS_NOT_COSMETOLOGIST = 12;
    public static final int BE_COSMETOLOGIST_ALREADY_HAS_SCHEDULE = 13;
    public static final int BE_FORBIDDEN_DELETE_ENTITY = 14;
    public static final int BE_FILE_EXCEEDS_MAX_LENGTH = 16;
    public static final int BE_ONLY_N_FILES = 17;
    public static final int BE_NOT_ALLOWED_EXTENSION = 18;
    public static final int BE_ORDER_NOT_FINISHED = 19;
    public static final int BE_ORDER_STATUS_INVALID = 20;
    public static final int BE_CONFIRMATION_CODE_WRONG = 21;
    public static final int BE_WRONG_GEO_FORMAT = 22;
    public static final int BE_PAYMENT_OVERDUE = 23;
    public static final int BE_NO_EMAIL_SPECIFIED = 24;
    public static final int BE_ORDER_ALREADY_EXISTS = 27;
    public static final int BE_FEEDBACK_ALREADY_EXISTS = 28;
    public static final int BE_SCHEDULE_NEEDS_TO_BE_CREATED = 29;
    public static final int BE_DATABASE = 666;

    /**
     * Null means success; a non-null array, even one holding only NONE, means failure.
     */
    private int[] mErrorCodes = null;

    /**
     * Wraps a single local code; isSuccess is false for any value passed, including NONE.
     */
    public Error(int localErrorCode) {
        mErrorCodes = new int[] { localErrorCode };
    }

    /**
     * Copies each server error's Code in order. A null or empty array leaves the codes null, which
     * reads as success.
     */
    public Error(JsError[] jsonErrors) {
        if ((null != jsonErrors) && (jsonErrors.length > 0)) {
            mErrorCodes = new int[jsonErrors.length];
            for (int i = 0; i < jsonErrors.length; i++) {
                mErrorCodes[i] = jsonErrors[i].Code;
            }
        }
    }

    /**
     * True only when no code array was set.
     */
    public boolean isSuccess() {
        return null == mErrorCodes;
    }

    /**
     * Appends one resource string per code, each followed by a newline, then drops the last
     * newline. For example, codes {3, 6} give the wrong-password text, a newline, then the
     * validation text. NONE adds nothing, so an error holding only NONE returns an empty string
     * even though it is not a success.
     */
    public String message() {
        if (isSuccess()) {
            return "";
        } else {
            String message = "";
            for (int errCode : mErrorCodes) {
                switch (errCode) {
                    case DATA_FORMAT:
                        message += App.getAppResources().getString(R.string.errDataFormat) + "\n";
                        break;
                    case NETWORK:
                        message += App.getAppResources().getString(R.string.errNetwork) + "\n";
                        break;
                    case UNKNOWN:
                        message += App.getAppResources().getString(R.string.errUnknown) + "\n";
                        break;
                    // NONE contributes no line, which is why the final length can be zero.
                    case NONE:
                        break;
                    case BE_ENTITY_NOT_EXISTS:
                        message += App.getAppResources().getString(R.string.errEntityNotExists) + "\n";
                        break;
                    case BE_ENTITY_ALREADY_EXISTS:
                        message += App.getAppResources().getString(R.string.errEntityAlreadyExists) + "\n";
                        break;
                    case BE_PASSWORD_WRONG:
                        message += App.getAppResources().getString(R.string.errPasswordWrong) + "\n";
                        break;
                    case BE_CUSTOMER_BLOCKED:
                        message += App.getAppResources().getString(R.string.errCustomerBlocked) + "\n";
                        break;
                    case BE_CUSTOMER_NOT_VERIFIED:
                        message += App.getAppResources().getString(R.string.errCustomerNotVerified) + "\n";
                        break;
                    case BE_VALIDATION:
                        message += App.getAppResources().getString(R.string.errValidation) + "\n";
                        break;
                    case BE_SCHEDULE_DAY_MISSING:
                        message += App.getAppResources().getString(R.string.errScheduleDayMissing) + "\n";
                        break;
                    case BE_TRIAL_PERIOD_NOT_SET:
                        message += App.getAppResources().getString(R.string.errTrialPeriodIsNotSet) + "\n";
                        break;
                    case BE_SCHEDULE_RESTRICTED_ORDINALS:
                        message += App.getAppResources().getString(R.string.errScheduleRestrictedOrdinals) + "\n";
                        break;
                    case BE_SCHEDULE_DUPLICATE_ORDINALS:
                        message += App.getAppResources().getString(R.string.errScheduleDuplicateOrdinals) + "\n";
                        break;
                    case BE_CUSTOMER_IS_NOT_COSMETOLOGIST:
                        message += App.getAppResources().getString(R.string.errCustomerIsNotCosmetologist) + "\n";
                        break;
                    case BE_COSMETOLOGIST_ALREADY_HAS_SCHEDULE:
                        message += App.getAppResources().getString(R.string.errCosmetologistAlreadyHasSchedule) + "\n";
                        break;
                    case BE_FORBIDDEN_DELETE_ENTITY:
                        message += App.getAppResources().getString(R.string.errForbiddenToDeleteEntity) + "\n";
                        break;
                    case BE_FILE_EXCEEDS_MAX_LENGTH:
                        message += App.getAppResources().getString(R.string.errFileExceedsMaxLength) + "\n";
                        break;
                    case BE_ONLY_N_FILES:
                        message += App.getAppResources().getString(R.string.errOnlyNFiles) + "\n";
                        break;
                    case BE_NOT_ALLOWED_EXTENSION:
                        message += App.getAppResources().getString(R.string.errNotAllowedExtension) + "\n";
                        break;
                    case BE_ORDER_NOT_FINISHED:
                        message += App.getAppResources().getString(R.string.errOrderNotFinished) + "\n";
                        break;
                    case BE_ORDER_STATUS_INVALID:
                        message += App.getAppResources().getString(R.string.errOrderStatusInvalid) + "\n";
                        break;
                    case BE_CONFIRMATION_CODE_WRONG:
                        message += App.getAppResources().getString(R.string.errConfirmationCodeWrong) + "\n";
                        break;
                    case BE_WRONG_GEO_FORMAT:
                        message += App.getAppResources().getString(R.string.errWrongGeoFormat) + "\n";
                        break;
                    case BE_PAYMENT_OVERDUE:
                        message += App.getAppResources().getString(R.string.errPaymentOverdue) + "\n";
                        break;
                    case BE_NO_EMAIL_SPECIFIED:
                        message += App.getAppResources().getString(R.string.errNoEmailSpecified) + "\n";
                        break;
                    case BE_ORDER_ALREADY_EXISTS:
                        message += App.getAppResources().getString(R.string.errOrderAlreadyExists) + "\n";
                        break;
                    case BE_FEEDBACK_ALREADY_EXISTS:
                        message += App.getAppResources().getString(R.string.errFeedbackAlreadyExists) + "\n";
                        break;
                    case BE_SCHEDULE_NEEDS_TO_BE_CREATED:
                        message += App.getAppResources().getString(R.string.errScheduleNeedsToBeCreated) + "\n";
                        break;
                    case BE_DATABASE:
                        message += App.getAppResources().getString(R.string.errDatabaseError) + "\n";
                        break;
                    // Any code not listed, such as 8 or a new server code, maps to the generic
                    // unknown message.
                    default:
                        message += App.getAppResources().getString(R.string.errUnknown) + "\n";
                }
            }
            // Removes the newline added after the last line; this is skipped when nothing was
            // appended.
            int len = message.length();
            if (len > 0) {
                message = message.substring(0, len - 1);
            }
            return message;
        }
    }
}
