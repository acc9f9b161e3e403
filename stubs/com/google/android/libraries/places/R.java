// Stand-in for the Places SDK's resource ids: the id of the autocomplete widget's search field.
package com.google.android.libraries.places;

import android.view.View;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int places_autocomplete_search_input = View.generateViewId();

        private id() {
        }
    }
}
