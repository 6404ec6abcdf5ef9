/*
 * Wraps Android SharedPreferences in two separate ways. Static readString and writeString open the
 * file named by PREFS_NAME from any Context and take the string constants below as keys. A lazily
 * created singleton bound to the "default_settings" file reads and writes typed values keyed by
 * SettingKey names. getInstance(Context) must run once before getInstance() works, and each
 * singleton setter opens an editor, writes one value and commits it on the calling thread.
 */
package com.ralvario.finosdk.models.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    // Shared preference file name and keys
    public static String PREFS_NAME = "SPREF";
    public static String LAST_TXN_ID_KEY = "SPrefs.LAST_TXN_ID";
    public static String LAST_TXN_ID_GRT_KEY = "LAST_TXN_ID_GRT";
    public static String LAST_TXN_ID_RECGT_KEY = "LAST_TXN_ID_RECGT";
    public static String PREVIOUS_AGENT_NAME_KEY = "SPrefs.PREVIOUS_AGENT_NAME";
    public static String LAST_TXN_ID_SOLAR_KEY = "LAST_TXN_ID_SOLAR";
    public static String PREVIOUS_AGENT_NAME_SOLAR_KEY = "PREVIOUS_AGENT_NAME_SOLAR";
    public static String PREVIOUS_AGENT_NAME_HOUSEHOLD_KEY = "PREVIOUS_AGENT_NAME_HOUSEHOLD";
    public static String PREVIOUS_AGENT_NAME_RECGT_KEY = "PREVIOUS_AGENT_NAME_RECGT";
    public static String PREVIOUS_AGENT_NAME_GRT_KEY = "PREVIOUS_AGENT_NAME_GRT";
    public static String LAST_TXN_ID_HOUSEHOLD_KEY = "LAST_TXN_ID_HOUSEHOLD";
    public static String AGENT_MITRA_KEY = "AGENT_MITRA";
    public static String DOWNLOAD_DATE_MITRA_KEY = "DOWNLOAD_DATE_MITRA";
    public static String SET_LOGIN_APPID_KEY = "SET_LOGIN_APPID";

    public static String REGULAR_LAST_TXN_ID_KEY = "SPrefs.REGULAR_LAST_TXN_ID";
    public static String MATURITY_LAST_TXN_ID_KEY = "SPrefs.MATURITY_LAST_TXN_ID";
    public static String HOLIDAY_LAST_TXN_ID_KEY = "SPrefs.HOLIDAY_LAST_TXN_ID";
    public static String ENROLMENT_LAST_TXN_ID_KEY = "SPrefs.ENROLMENT_LAST_TXN_ID";

    public static String MORPHO_SL_NO_KEY = "MORPHO_SL_NO";
    public static String MANTRA_SL_NO_KEY = "MANTRA_SL_NO";
    /**
     * Backs the singleton's getters and setters; editor holds a pending edit between beginEdit and
     * commitEdit.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * While false, its starting value, every setter commits at once.
     */
    private boolean batchEdits = false;
    private static PrefsStore instance;

    private PrefsStore(Context ctxt) {
        // Uses "default_settings", not PREFS_NAME, so a value written through
        // setString(SettingKey) is invisible to readString even under the same key text.
        preferences = ctxt.getSharedPreferences("default_settings", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            // Thrown when getInstance(Context) has not run yet.
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return instance;
    }

    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an Activity
            // passed in.
            instance = new PrefsStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reassigned by every static read and write.
     */
    static SharedPreferences sharedPrefs;

    public static String readString(Context context, String key) {
        try {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Returns null for a missing key; the catch also turns failures into null, such as the
            // ClassCastException raised when the stored value is not a String.
            return sharedPrefs.getString(key, null);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean writeString(Context context, String key, String value) {
        try {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putString(key, value);

            // commit writes synchronously and returns false if storage fails; any exception also
            // yields false.
            return prefsEditor.commit();
        } catch (Exception ignored) {
        }
        return false;
    }

    private void beginEdit() {
        // Reuses an editor that is already open instead of starting a second one.
        if (!batchEdits && editor == null) {
            editor = preferences.edit();
        }
    }

    private void commitEdit() {
        if (!batchEdits && editor != null) {
            // Clearing the editor after commit makes the next setter start a new edit.
            editor.commit();
            editor = null;
        }
    }

    public String getString(SettingKey key) {
        // Keys are the enum constant names, e.g. SettingKey.UserId is stored under "UserId"; a
        // missing key gives null.
        return preferences.getString(key.name(), null);
    }

    public void setInt(SettingKey key, int value) {
        beginEdit();
        editor.putInt(key.name(), value);
        commitEdit();
    }

    public void setString(SettingKey key, String value) {
        beginEdit();
        editor.putString(key.name(), value);
        commitEdit();
    }

    public void setBoolean(SettingKey key, boolean value) {
        beginEdit();
        editor.putBoolean(key.name(), value);
        commitEdit();
    }

    /**
     * The getter type must match the stored type; reading a key saved with setString through
     * getInt throws ClassCastException.
     */
    public int getInt(SettingKey key, int def) {
        return preferences.getInt(key.name(), def);
    }

    public String getString(SettingKey key, String def) {
        return preferences.getString(key.name(), def);
    }


    public boolean getBoolean(SettingKey key, boolean def) {
        return preferences.getBoolean(key.name(), def);
    }


    /**
     * Stored data is keyed by constant name, so renaming a constant loses access to values saved
     * under the old name.
     */
    public enum SettingKey {
        TellerMobileNo,
        KYC_CERTIFICATE,
        KYC_CERT_EXP_DATE,
        LEDGERBALANCE,
        FundTransferCharges,
        EncryptionKey,
        UserId,
        OldUserId,
        SERVICE_DETAILS_DOWNLOADED,
        mobilePhoneNumber_customer,

        CASH_WITHDRAWAL_CHARGES_STR,
        DEPOSIT_WITHDRAWAL_AMOUNT_STR,
        DEPOSIT_WITHDRAWAL_REMARK_STR,

        MAX_CREDIT_AMOUNT_PERMONTH,
        REMIT_AMOUNT_CURRMONTH,
        REMIT_AMOUNT_CURRMONTH_SUVIDHA_DMT,
        DEBIT_AMOUNT_CURRMONTH,
        MONTHLY_AVG_BALANCE,
        SELECTED_PINPAD_DEVICE,
        BUCKET1_BALANCE,
        TXN_REFERENCE_NO,
        PREV_TXN_DATE,
        CLIENT_ID,
        WalkInMaxDailyLimit,
        WalkInCurrMonthAmount,
        IS_DownloadProductTrans,
        IS_DownloadIMPSMAPPING,
        LoginUserClassCode,
        PREVIOUS_USER_TYPE_ID,
        ismstAEPSTerminalDownloaded,
        TerminalId,
        CardAcceptorID,
        CardAcceptorNnamelocation,
        LoanRepaymentMasterdwnDate,
        LoanDisbursmentMasterDwnDate,
        probableCenterDownloadDate,
        LAST_TXN_ID,
        LoanRepayLastUser,
        LoanDisbursmentLastUser,
        ConfigSelection,

        REGULAR_LAST_TXN_ID,
        MATURITY_LAST_TXN_ID,
        HOLIDAY_LAST_TXN_ID,
        ENROLMENT_LAST_TXN_ID,

        PREVIOUS_BRANCH_DESC,

        AEPS_TXN_REFERENCE_NO,
        AEPS_PREV_TXN_DATE,

        PINPAD_HW_NUMBER,
        IS_PINPAD_LOGNON,
        USERID_HW_NUMBER,
        BT_RESET_FLAG,
        SELECTED_FP_DEVICE,
        LOGON_DATE,
        SELECTED_PRINTER_DEVICE,
        CACHE_MASTER_DOWNLOAD,
        CURRENT_VERSION,
        RUPAY_TXN_PREV_TIME,

        AEPS_TXN_TXNTYPE,
        AEPS_TXN_TXNTYPE_DESC,
        AEPS_TXN_MASK_AADHAR,
        AEPS_TXN_AMOUNT,
        AEPS_TXN_BANK_NAME,

        EVOLUTE_RD_SL,
        MORPHO_RD_SL,

        AEPS_TXN_REQUEST_ID,

        MICRO_ATM_REQUEST_ID,

        MICRO_TXN_REFERENCE_NO,
        MICRO_PREV_TXN_DATE,
        MICRO_TXN_AMOUNT,
        MICRO_TXN_TXNTYPE,
        IS_DB_COPIED,
        IS_CACHE_MASTER_SAVED_1,
        MANTRA_RD_SL,
        SGST,
        CGST,
        IGST,
        UGST,

        CHGIMPS,
        CHGIMPSC
    }


}
