// Stand-in for the rilixtech Country Code Picker view: shows the selected country's dialling code and opens a list on tap.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Only the countries in COUNTRIES are offered, whereas the library's picker lists every country.
 */
public class CountryCodePicker extends AppCompatTextView {

    /**
     * Countries offered: ISO name code and dialling code. The name is the system's English name.
     */
    private static final String[][] COUNTRIES = {
            {"IN", "91"}, {"US", "1"}, {"GB", "44"}, {"AE", "971"}, {"AU", "61"}, {"BD", "880"}, {"CA", "1"},
            {"DE", "49"}, {"FR", "33"}, {"ID", "62"}, {"IT", "39"}, {"JP", "81"}, {"KE", "254"}, {"LK", "94"},
            {"MY", "60"}, {"NG", "234"}, {"NP", "977"}, {"NZ", "64"}, {"OM", "968"}, {"PH", "63"}, {"PK", "92"},
            {"QA", "974"}, {"SA", "966"}, {"SG", "65"}, {"ZA", "27"}, {"ES", "34"}, {"KW", "965"}, {"BH", "973"}
    };

    private int selected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Starts on the device's country when it is in the list, else on the first one.
        selected = Math.max(indexOf(Locale.getDefault().getCountry()), 0);
        showSelected();
        setOnClickListener(v -> showList());
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + COUNTRIES[selected][1];
    }

    public String getSelectedCountryNameCode() {
        return COUNTRIES[selected][0];
    }

    public String getSelectedCountryName() {
        return nameOf(selected);
    }

    /**
     * Selects the country with this ISO code (any case); an unknown or empty code keeps the
     * current selection.
     */
    public void setCountryForNameCode(String nameCode) {
        int index = indexOf(nameCode);
        if (index >= 0) {
            selected = index;
            showSelected();
        }
    }

    private void showList() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            items[i] = nameOf(i) + " (+" + COUNTRIES[i][1] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> {
                    selected = which;
                    showSelected();
                })
                .show();
    }

    private void showSelected() {
        setText(String.format(Locale.US, "%s +%s", COUNTRIES[selected][0], COUNTRIES[selected][1]));
    }

    private static int indexOf(String nameCode) {
        if (nameCode == null) {
            return -1;
        }
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equalsIgnoreCase(nameCode.trim())) {
                return i;
            }
        }
        return -1;
    }

    private static String nameOf(int index) {
        return new Locale("", COUNTRIES[index][0]).getDisplayCountry(Locale.ENGLISH);
    }
}
