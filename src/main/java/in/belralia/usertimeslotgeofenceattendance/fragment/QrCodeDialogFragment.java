/*
 * Bottom sheet that shows one person's QR code image and name, with actions to close, share the
 * image file, or open the downloaded QR-code folder. newInstance only stores the bundle.
 * onViewCreated reads the person and the file path from it, binds the views, and sends the clicks
 * of three views to onClick. Closing also tells a parent AddPersonFragment to close, and sharing
 * reuses the same path that supplied the image.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.belralia.usertimeslotgeofenceattendance.activity.DownloadedReportsActivity;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.File;

public class QrCodeDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Both fields are set only from the arguments in onViewCreated; path is read again when
     * sharing.
     */
    private PersonModel person = null;
    private String path;

    public static QrCodeDialogFragment newInstance(Context context, Bundle bundle) {
        QrCodeDialogFragment dialog = new QrCodeDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.dialog_qr_code, container, false);
        // Consuming touches on the root stops taps inside the sheet from reaching views behind it.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The bundle is expected to hold a Serializable PersonModel under "PersonModel" and
            // the QR image file path under "Path".
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            path = getArguments().getString("Path");
        }else {
            dismiss();
        }
        ImageView imgCloseQrCodeDialog = view.findViewById(ViewIds.img_close_qr_code_dialog);
        TextView tvPersonUserIdQr = view.findViewById(ViewIds.tv_person_user_id_qr);
        ImageView imgPersonQr = view.findViewById(ViewIds.img_person_qr);
        TextView tvShareQrCode = view.findViewById(ViewIds.tv_share_qr_code);
        TextView tvGoToQrCodes = view.findViewById(ViewIds.tv_go_to_qr_codes);

        tvPersonUserIdQr.setText(person.getName());
        // The image is loaded from the same path that sharing later wraps in a File, with the QR
        // placeholder drawable passed along.
        CommonMethods.loadImage(requireActivity(), path, imgPersonQr, ContextCompat.getDrawable(requireActivity(), DrawableIds.qr_code_placeholder));
        // The hint joins the settings section and entry names from string resources, with a line
        // break after "the".
        tvGoToQrCodes.setText(String.format("You can find all downloaded QR codes later in the \nSettings -> %s -> %s.", getString(ResourceIds.qr_codes_settings_section), getString(ResourceIds.qr_codes_settings_entry)));

        imgCloseQrCodeDialog.setOnClickListener(this);
        tvShareQrCode.setOnClickListener(this);
        tvGoToQrCodes.setOnClickListener(this);
    }

    /*
    * { Listener }
     */
    @Override
    public void onClick(View v) {
        //Checking click listener
        int viewIds = v.getId();
        if (viewIds == ViewIds.img_close_qr_code_dialog) {
            // When this sheet was opened from an AddPersonFragment, that fragment is closed as
            // well, and the sheet is dismissed in every case.
            if (getParentFragment() != null)
                if (getParentFragment() instanceof AddPersonFragment) {
                    AddPersonFragment fragment_add_person = (AddPersonFragment) getParentFragment();
                    fragment_add_person.closeFragment();
                }
            dismiss();
        } else if (viewIds == ViewIds.tv_share_qr_code) {
            // requireActivity throws when the fragment is detached, so sharing and navigation run
            // only while it is added.
            if (isAdded())
                CommonMethods.shareFile(new File(path), requireActivity());
        } else if (viewIds == ViewIds.tv_go_to_qr_codes) {
            if (isAdded()) {
                Bundle bundle = new Bundle();
                // The folder is stored as a Serializable enum constant, so the receiving activity
                // must read it with getSerializable.
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_QR_CODE);
                bundle.putString("Title", "QR Codes");
                Intent intent = new Intent(requireActivity(), DownloadedReportsActivity.class);
                intent.putExtras(bundle);
                requireActivity().startActivity(intent);
            }
        }
    }
}
