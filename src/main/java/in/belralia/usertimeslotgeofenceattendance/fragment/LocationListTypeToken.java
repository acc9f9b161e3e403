/*
 * A Gson type token for List<LocationModel>, which lets checkPersonMapping parse a person's
 * mapped-locations JSON into typed LocationModel objects.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import com.google.gson.reflect.TypeToken;

import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;

import java.util.List;

class LocationListTypeToken extends TypeToken<List<LocationModel>> {
    final BranchListHavingNameOnlyFragment fragment;

    LocationListTypeToken(BranchListHavingNameOnlyFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
