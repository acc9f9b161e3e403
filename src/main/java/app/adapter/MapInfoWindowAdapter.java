/*
 * Draws custom info windows for map markers from one layout that is inflated once at construction
 * and reused for every marker. getInfoWindow fills the title and snippet, using empty text for
 * nulls, and picks the background by comparing the marker tag with the LocationKind names.
 * getInfoContents returns null, and when the marker's window is already showing it hides the
 * window and shows it again.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import in.belralia.usertimeslotgeofenceattendance.utils.LocationKind;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Shared by all markers, so each getInfoWindow call overwrites the text left by the previous
     * marker.
     */
    private View infoView;

    public MapInfoWindowAdapter(Activity activity) {
        infoView = activity.getLayoutInflater()
                .inflate(StringIds.map_info_window, null);
    }

    @Override
    public View getInfoContents(@Nullable Marker marker) {

        if (marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        LinearLayout bg = infoView.findViewById(ViewIds.container);

        String title = marker.getTitle();
        TextView titleTxtView = infoView.findViewById(ViewIds.titleTxtView);
        if (title != null)
            titleTxtView.setText(title);
        else
            titleTxtView.setText("");

        String snippet = marker.getSnippet();
        TextView snippetTxtVIew = infoView.findViewById(ViewIds.snippetTxtView);
        if (snippet != null)
            snippetTxtVIew.setText(snippet);
        else
            snippetTxtVIew.setText("");

        // The tag is compared by its toString against three LocationKind values; an untagged
        // marker, or a tag matching none of them, keeps whatever background the shared view last
        // had.
        if (marker.getTag() != null) {
            String tag = marker.getTag().toString();
            String CURRENT_LOCATION = LocationKind.CURRENT_LOCATION.toString();
            String SELECTED_LOCATION = LocationKind.SELECTED_LOCATION.toString();
            String EXTRA_LOCATIONS = LocationKind.EXTRA_LOCATIONS.toString();
            if (tag.equals(CURRENT_LOCATION)) {
                bg.setBackground(ContextCompat.getDrawable(bg.getContext(), DrawableIds.current_location_bg));
            } else if (tag.equals(SELECTED_LOCATION)) {
                bg.setBackground(ContextCompat.getDrawable(bg.getContext(), DrawableIds.selected_location_bg));
            } else if (tag.equals(EXTRA_LOCATIONS)) {
                bg.setBackground(ContextCompat.getDrawable(bg.getContext(), DrawableIds.extra_location_bg));
            }
        }

        return infoView;
    }

}
