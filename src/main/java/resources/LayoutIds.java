package resources;

import in.belralia.usertimeslotgeofenceattendance.R;

/**
 * Resource ids under the names the code reads them by.
 */
public final class LayoutIds {

    // Names the code reads, bound to the generated resource ids.
    public static final int fragmentPhoneMappingRequests = R.layout.fragment_phone_mapping_requests;
    /**
     * Same class name as res.LayoutIds; the import decides which set a caller reads.
     */
    public static final int sheet_help_form = R.layout.sheet_help_form;
}
