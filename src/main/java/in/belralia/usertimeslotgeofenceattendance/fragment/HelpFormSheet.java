/*
 * A bottom sheet form that adds a new help entry or edits an existing one, then writes it to the
 * node held in AttendanceApplication.helpRef. The arguments read in onViewCreated set the mode. A
 * serialized HelpModel under "HelpModel" selects update mode and prefills the form; otherwise the
 * int under "Position" becomes the new entry's sequence. On submit, onClick checks the fields in a
 * fixed order, builds a fresh HelpModel and writes it under a newly pushed key or under the edited
 * entry's key. Success closes the sheet and asks a parent HelpListFragment to reload; failure
 * shows the error and keeps the form open.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import resources.LayoutIds;
import resources.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.HelpModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AttachmentType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.UserRole;

public class HelpFormSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * These input views are bound in onViewCreated and read in onClick, which works only because
     * the click listeners are attached after this binding.
     */
    private EditText et_title, et_sub_title, et_description;
    private RadioGroup rg_attachment_type, rg_display_for;
    private SwitchCompat sc_visibile;
    /**
     * The entry being edited, or null in add mode. On update, its sequence and Firebase key are
     * reused.
     */
    private HelpModel helpModel;
    /**
     * Sequence for a new entry. It stays -1 when no "Position" argument is given, and that -1 is
     * then written as the sequence.
     */
    private int position = -1;

    /**
     * Fragments are recreated through this no-argument constructor, so data must arrive through
     * newInstance arguments.
     */
    public HelpFormSheet() {}

    /**
     * Hides the progress dialog shown before the write and closes the sheet. The list reloads only
     * when the host is a HelpListFragment parent; other hosts get no refresh.
     */
    private void onAddSuccess(Void unused) {
        CommonMethods.showToast("Added successfully.");
        CommonMethods.hideProgressDialog(requireActivity());
        HelpFormSheet.this.dismiss();
        if(getParentFragment() != null && getParentFragment() instanceof HelpListFragment) ((HelpListFragment) getParentFragment()).loadHelpItems();
    }

    /**
     * The sheet stays open so the entered data can be resubmitted.
     */
    private void onAddFailure(Exception e) {
        CommonMethods.showToast(e.getMessage());
        CommonMethods.hideProgressDialog(requireActivity());
    }

    private void onUpdateSuccess(Void unused) {
        CommonMethods.showToast("Updated successfully.");
        CommonMethods.hideProgressDialog(requireActivity());
        HelpFormSheet.this.dismiss();
        if(getParentFragment() != null && getParentFragment() instanceof HelpListFragment) ((HelpListFragment) getParentFragment()).loadHelpItems();
    }

    private void onUpdateFailure(Exception e) {
        CommonMethods.showToast(e.getMessage());
        CommonMethods.hideProgressDialog(requireActivity());
    }

    // Swallows touches so they do not reach views behind the sheet
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Only the hint changes, so the single input shows what it will hold; typed text is kept when
     * the type changes.
     */
    private void onAttachmentTypeChanged(RadioGroup v, int checkedId) {
        if(checkedId == ViewIds.rb_text) {
            et_description.setHint("Description");
        } else if(checkedId == ViewIds.rb_youtube) {
            et_description.setHint("Link");
        } else if(checkedId == ViewIds.rb_method) {
            et_description.setHint("Method Name");
        }
    }

    /**
     * Arguments set here survive recreation. The "Position" int and the "HelpModel" Serializable
     * are read back in onViewCreated.
     */
    public static HelpFormSheet newInstance(final Bundle args) {
        final HelpFormSheet fragment = new HelpFormSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if(id == ViewIds.iv_close) {
            dismiss();
        } else if(id == ViewIds.btn_submit) {
            String content_title = et_title.getText().toString().trim();
            String sub_title = et_sub_title.getText().toString().trim();
            String content = et_description.getText().toString().trim();
            int selected_attachment_type = rg_attachment_type.getCheckedRadioButtonId();
            int selected_for = rg_display_for.getCheckedRadioButtonId();

            // The checks run in order: title, attachment type, content, link prefix, display
            // target. The first failure shows a toast and stops. The sub-title is optional, and -1
            // is what RadioGroup returns when nothing is checked.
            if(content_title.isEmpty()) {
                CommonMethods.showToast("Enter Title.");
            } else if(selected_attachment_type == -1) {
                CommonMethods.showToast("Choose Attachment Type.");
            }
            else if(content.isEmpty()) {
                // The message follows the chosen type: YouTube with an empty field gives "Enter
                // Link.".
                if(selected_attachment_type == ViewIds.rb_text)
                    CommonMethods.showToast("Enter Description.");
                else if(selected_attachment_type == ViewIds.rb_youtube)
                    CommonMethods.showToast("Enter Link.");
                else if(selected_attachment_type == ViewIds.rb_method)
                    CommonMethods.showToast("Enter Method Name.");
            }
            else if(!TextUtils.isEmpty(content) && (selected_attachment_type == ViewIds.rb_youtube) && (!content.startsWith("http://") && !content.startsWith("https://"))) {
                CommonMethods.showToast("Enter Valid Link.");
            }
            else if(selected_for == -1) {
                CommonMethods.showToast("Choose For.");
            }
            else if(!isAdded()) return;
            else if(CommonMethods.isNetworkAvailable(requireActivity())) {
                // One of the four result callbacks hides this dialog.
                CommonMethods.showProgressDialog(requireActivity());
                HelpModel model = new HelpModel();
                model.setTitle(content_title);
                model.setSubTitle(sub_title);

                // The method option is stored as VIEWPAGER, and onViewCreated maps it back the
                // same way.
                if (selected_attachment_type == ViewIds.rb_text)
                    model.setAttachmentType(AttachmentType.TEXT.toString());
                else if(selected_attachment_type == ViewIds.rb_youtube)
                    model.setAttachmentType(AttachmentType.YOUTUBE.toString());
                else if(selected_attachment_type == ViewIds.rb_method)
                    model.setAttachmentType(AttachmentType.VIEWPAGER.toString());

                // The content goes to only one field, methodName or description, and the other
                // stays unset on the new model.
                if(selected_attachment_type == ViewIds.rb_method)
                    model.setMethodName(content);
                else
                    model.setDescription(content);

                if (selected_for == ViewIds.rb_admin)
                    model.setDisplayFor(UserRole.ADMIN.getValue());
                else if(selected_for == ViewIds.rb_employee)
                    model.setDisplayFor(UserRole.EMPLOYEE.getValue());
                else if(selected_for == ViewIds.rb_both)
                    model.setDisplayFor(UserRole.BOTH.getValue());

                model.setVisibility(sc_visibile.isChecked());

                // In add mode, push() makes a unique child key on the client. If that key is null,
                // the method returns without writing.
                if(helpModel == null) {
                    model.setSequence(position);
                    String key = AttendanceApplication.helpRef.push().getKey();
                    if(key == null) return;
                    AttendanceApplication.helpRef
                            .child(key)
                            .setValue(model)
                            .addOnSuccessListener(v1 -> onAddSuccess(v1))
                            .addOnFailureListener(l -> onAddFailure(l));
                } else {
                    // setValue replaces the whole node, so the old sequence is copied across to
                    // keep the entry's place in the list.
                    model.setSequence(helpModel.getSequence());
                    AttendanceApplication.helpRef
                            .child(helpModel.getFirebaseKey())
                            .setValue(model)
                            .addOnSuccessListener(v1 -> onUpdateSuccess(v1))
                            .addOnFailureListener(l -> onUpdateFailure(l));
                }
            } else CommonMethods.showNoInternetDialog(requireActivity());
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated without attaching, since the dialog attaches it. The touch listener
        // keeps touches from passing through the sheet.
        View rootView = inflater.inflate(LayoutIds.sheet_help_form, container, false);
        rootView.setOnTouchListener((v, e) -> consumeTouch(v, e));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The two keys are read independently, so an update still loads helpModel when "Position"
        // is absent.
        if (getArguments() != null) {
            if (getArguments().containsKey("Position"))
                position = getArguments().getInt("Position");

            if (getArguments().containsKey("HelpModel"))
                helpModel = (HelpModel) getArguments().getSerializable("HelpModel");
        }

        TextView tv_mode = v.findViewById(ViewIds.tv_mode);
        et_title = v.findViewById(ViewIds.et_title);
        et_sub_title = v.findViewById(ViewIds.et_sub_title);
        et_description = v.findViewById(ViewIds.et_description);
        rg_attachment_type = v.findViewById(ViewIds.rg_attachment_type);
        rg_display_for = v.findViewById(ViewIds.rg_display_for);
        ImageView btn_close = v.findViewById(ViewIds.iv_close);
        sc_visibile = v.findViewById(ViewIds.sc_visibility);
        Button btn_submit = v.findViewById(ViewIds.btn_submit);

        // The mode heading comes only from whether a HelpModel argument was supplied.
        tv_mode.setText(helpModel == null ? "Add Help" : "Update Help");

        // The listener is set before prefilling because RadioGroup.check fires it, which gives
        // edit mode the matching hint.
        rg_attachment_type.setOnCheckedChangeListener((g, i) -> onAttachmentTypeChanged(g, i));

        if(helpModel != null) {
            et_title.setText(helpModel.getTitle());
            et_sub_title.setText(helpModel.getSubTitle());

            // The stored type is matched case-insensitively. An unknown type leaves nothing
            // checked, so the user must pick one before submitting.
            if(helpModel.getAttachmentType().equalsIgnoreCase(AttachmentType.TEXT.toString()))
                rg_attachment_type.check(ViewIds.rb_text);
            else if(helpModel.getAttachmentType().equalsIgnoreCase(AttachmentType.YOUTUBE.toString()))
                rg_attachment_type.check(ViewIds.rb_youtube);
            else if(helpModel.getAttachmentType().equalsIgnoreCase(AttachmentType.VIEWPAGER.toString()))
                rg_attachment_type.check(ViewIds.rb_method);

            // This mirrors the save split: VIEWPAGER entries show methodName, all others show
            // description.
            if(helpModel.getAttachmentType().equalsIgnoreCase(AttachmentType.VIEWPAGER.toString()))
                et_description.setText(helpModel.getMethodName());
            else 
                et_description.setText(helpModel.getDescription());

            // An unmatched display value leaves the group unchecked, and submit then asks the user
            // to choose a target.
            if(helpModel.getDisplayFor().equalsIgnoreCase(UserRole.ADMIN.getValue()))
                rg_display_for.check(ViewIds.rb_admin);
            else if(helpModel.getDisplayFor().equalsIgnoreCase(UserRole.EMPLOYEE.getValue()))
                rg_display_for.check(ViewIds.rb_employee);
            else if(helpModel.getDisplayFor().equalsIgnoreCase(UserRole.BOTH.getValue()))
                rg_display_for.check(ViewIds.rb_both);

            sc_visibile.setChecked(helpModel.isVisibility());

            btn_submit.setText("Update");
        }

         // Both views share onClick, which tells them apart by view id.
         btn_close.setOnClickListener(this);
         btn_submit.setOnClickListener(this);
    }
}
