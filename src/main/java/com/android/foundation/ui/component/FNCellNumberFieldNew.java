/*
 * Lets the user pick a country and type a phone number, keeping the chosen ISO code and its
 * "+"-prefixed ISD code in two fields that selectCountry always sets together. The country button
 * and the list dialog both work from the COUNTRIES table, through isdFor for lookups and flag for
 * the emoji. The table's row order is what maps a tapped list item back to a country. getValue
 * strips formatting from the number, and isValidPhoneNumber checks its length against the selected
 * ISD code.
 */
package com.android.foundation.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.foundation.R;

import java.util.Locale;

/**
 * Phone number input with its country: a country button (flag and ISD code, e.g. "+1") that
 * opens the country list, then the number. The country starts as the device's when it is in the
 * list, else the United States.
 */
public class FNCellNumberFieldNew extends LinearLayout {

    /**
     * ISO country code and ISD code (without "+") of each country offered.
     */
    private static final String[][] COUNTRIES = {
            {"AE", "971"}, {"AR", "54"}, {"AT", "43"}, {"AU", "61"}, {"BD", "880"}, {"BE", "32"},
            {"BR", "55"}, {"CA", "1"}, {"CH", "41"}, {"CL", "56"}, {"CN", "86"}, {"CO", "57"},
            {"CZ", "420"}, {"DE", "49"}, {"DK", "45"}, {"EG", "20"}, {"ES", "34"}, {"FI", "358"},
            {"FR", "33"}, {"GB", "44"}, {"GR", "30"}, {"HK", "852"}, {"HU", "36"}, {"ID", "62"},
            {"IE", "353"}, {"IL", "972"}, {"IN", "91"}, {"IT", "39"}, {"JP", "81"}, {"KE", "254"},
            {"KR", "82"}, {"LK", "94"}, {"MX", "52"}, {"MY", "60"}, {"NG", "234"}, {"NL", "31"},
            {"NO", "47"}, {"NP", "977"}, {"NZ", "64"}, {"PE", "51"}, {"PH", "63"}, {"PK", "92"},
            {"PL", "48"}, {"PR", "1"}, {"PT", "351"}, {"RO", "40"}, {"SA", "966"}, {"SE", "46"},
            {"SG", "65"}, {"TH", "66"}, {"TR", "90"}, {"TW", "886"}, {"UA", "380"}, {"US", "1"},
            {"VE", "58"}, {"VN", "84"}, {"ZA", "27"}};
    /**
     * Must itself be in COUNTRIES, since selectCountry looks up its ISD code.
     */
    private static final String DEFAULT_COUNTRY = "US";
    private static final int MIN_DIGITS = 6;
    private static final int MAX_E164_DIGITS = 15;
    private static final int NANP_DIGITS = 10;

    private TextView countryView;
    private EditText numberView;
    private String countryCode;
    private String isdCode;

    public FNCellNumberFieldNew(Context context) {
        super(context);
        init();
    }

    public FNCellNumberFieldNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        countryView = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        countryView.setPadding(padding, padding, padding, padding);
        countryView.setOnClickListener(v -> showCountryList());
        addView(countryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        numberView = new EditText(getContext());
        numberView.setInputType(InputType.TYPE_CLASS_PHONE);
        numberView.setSingleLine(true);
        addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        selectCountry(defaultCountry());
    }

    private static String defaultCountry() {
        String deviceCountry = Locale.getDefault().getCountry();
        // A device locale with no country never matches a two-letter code, so it falls back as
        // well.
        return isdFor(deviceCountry) != null ? deviceCountry : DEFAULT_COUNTRY;
    }

    /**
     * Linear search that ignores case; null means the code is not offered, which callers use as
     * their test. Since CA, PR and US all map to "1", the lookup only ever goes from ISO code to
     * ISD code.
     */
    private static String isdFor(String code) {
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(code)) {
                return country[1];
            }
        }
        return null;
    }

    private void selectCountry(String code) {
        // Upper case in a fixed locale keeps the lookups and the flag arithmetic on the letters A
        // to Z, whatever the device language.
        countryCode = code.toUpperCase(Locale.ENGLISH);
        isdCode = "+" + isdFor(countryCode);
        countryView.setText(flag(countryCode) + " " + isdCode);
    }

    /**
     * The flag emoji: each letter of the code as a regional indicator symbol.
     */
    private static String flag(String code) {
        StringBuilder flag = new StringBuilder();
        for (char c : code.toCharArray()) {
            // Each letter adds its offset from 'A' to the first indicator: in "US", U has offset
            // 20 and S offset 18, and the two symbols render together as one flag.
            flag.appendCodePoint(0x1F1E6 + (c - 'A'));
        }
        return flag.toString();
    }

    private void showCountryList() {
        String[] labels = new String[COUNTRIES.length];
        // The labels keep the table's order, so the index passed to the item listener picks the
        // same row in COUNTRIES.
        for (int i = 0; i < COUNTRIES.length; i++) {
            // The platform supplies the country name in the device's language, e.g. "Germany" for
            // "DE" under English.
            labels[i] = flag(COUNTRIES[i][0]) + " " + new Locale("", COUNTRIES[i][0]).getDisplayCountry()
                    + " (+" + COUNTRIES[i][1] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.fn_country_title)
                .setItems(labels, (dialog, which) -> selectCountry(COUNTRIES[which][0]))
                .show();
    }

    /**
     * Shows the given country (ISO code, e.g. "US"); a code not in the list is ignored.
     */
    public void setFlagView(String code) {
        // Checked first because selectCountry would otherwise build the ISD text "+null" for an
        // unknown code.
        if (code != null && isdFor(code) != null) {
            selectCountry(code);
        }
    }

    public String countryCode() {
        return countryCode;
    }

    /**
     * ISD code with its plus sign, e.g. "+1".
     */
    public String countryISDCode() {
        return isdCode;
    }

    /**
     * The number entered, without spaces, dashes, dots or brackets.
     */
    public String getValue() {
        // Only those characters are removed, so a leading "+" or any letter stays and fails the
        // digit check in isValidPhoneNumber.
        return numberView.getText().toString().replaceAll("[\\s\\-().]", "");
    }

    /**
     * Digits only: ten of them for the +1 countries, otherwise at least six and no more than the
     * international maximum of fifteen counting the ISD code.
     */
    public boolean isValidPhoneNumber() {
        String number = getValue();
        // Also rejects an empty entry, since the pattern needs at least one digit.
        if (!number.matches("\\d+")) {
            return false;
        }
        // The ISD digits count toward the fifteen: for "+44" the number may have 6 to 13 digits,
        // and for "+971" 6 to 12.
        int isdDigits = isdCode.length() - 1;
        // All +1 countries follow this rule: "5551234567" passes and "555123456" fails.
        if ("+1".equals(isdCode)) {
            return number.length() == NANP_DIGITS;
        }
        return number.length() >= MIN_DIGITS && number.length() + isdDigits <= MAX_E164_DIGITS;
    }

    /**
     * Empties the number and goes back to the starting country.
     */
    public void resetAllViews() {
        numberView.setText(null);
        selectCountry(defaultCountry());
    }

    public void setHint(int hintResId) {
        numberView.setHint(hintResId);
    }

    /**
     * @param colorResId colour resource for the country and the number
     */
    public void setTextColor(int colorResId) {
        int color = ContextCompat.getColor(getContext(), colorResId);
        countryView.setTextColor(color);
        numberView.setTextColor(color);
        // Keeps the colour's RGB bits and masks its alpha with 0x99, so the hint of an opaque
        // colour is drawn partly see-through, lighter than the text.
        numberView.setHintTextColor(color & 0x99FFFFFF);
    }
}
