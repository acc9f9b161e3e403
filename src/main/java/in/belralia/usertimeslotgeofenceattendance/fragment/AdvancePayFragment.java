/*
 * Shows one person's advance-pay ledger, lets an editor add, edit or delete entries in Firebase,
 * and keeps a running balance on screen. The entries live in `transactions`, which is also handed
 * to the adapter. After a load or any successful write, the list ends with a synthetic row keyed
 * "TOTAL" that sums every advance and every return. Each write handler follows the same steps:
 * change the list and notify the adapter, strip the old TOTAL row, then call `addTotalRow` to
 * rebuild it and refresh the summary banner. Adapter positions run one ahead of list indices. An
 * interstitial ad is kept preloaded and shown after each successful add or update.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.MoreResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapter.AdvancePayAdapter;
import app.adapter.LocationListAdapter2;
import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AdvancePayModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AdvancePayFragment extends Fragment implements View.OnClickListener {

    /**
     * Runs as rows are recycled. When a row holds a `GoogleMap`, the map is cleared and its type
     * set to none so the recycled view does not keep showing old map content.
     */
    private final RecyclerView.RecyclerListener recyclerListener = holder -> clearMapOnRecycle(holder);
    private PersonModel person;
    /**
     * Holds the loaded entries, followed by the single trailing "TOTAL" row once a load or write
     * has completed; `addTotalRow` and the write callbacks depend on that last-position rule.
     */
    private ArrayList<AdvancePayModel> transactions = new ArrayList<>();
    private AdvancePayAdapter adapter;
    private RecyclerView recyclerView;
    private InterstitialAd interstitialAd;
    private LinearLayout summaryLayout;
    private TextView amountText;
    private TextView statusText;
    /**
     * True when `CommonMethods.isLoggedInUser` matches the shown person. It hides the add button,
     * ignores taps and long-presses on rows, and swaps the wording of the balance labels.
     */
    private boolean readOnly = false;

    /**
     * Returning true marks every touch on the root layout as handled, so taps on empty areas of
     * this screen are not passed on as unhandled events.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private static void clearMapOnRecycle(RecyclerView.ViewHolder holder) {
        if (holder instanceof LocationListAdapter2.LocationViewHolder) {
            LocationListAdapter2.LocationViewHolder mapHolder =
                    (LocationListAdapter2.LocationViewHolder) holder;
            if (mapHolder.googleMap != null) {
                mapHolder.googleMap.clear();
                mapHolder.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Maps text that is not a number to NaN instead of throwing. The caller's `!(x >= 0)` test
     * then rejects it, because any comparison with NaN is false.
     */
    private static double parseAmountOrNaN(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that `onPrepareOptionsMenu` below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.fragment_advance_pay, container, false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
        // Without arguments only the layout is inflated: `person` stays null and no views, adapter
        // or ad are set up. Every later step assumes `person` came from the "PersonModel" entry.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            person = (PersonModel) bundle.getSerializable("PersonModel");
            readOnly = CommonMethods.isLoggedInUser(person.getFirebaseKey());
            setupToolbar(view);
            initViews(view);
            if (CommonMethods.isAdEnabled()) {
                loadInterstitialAd();
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.btn_add_advance_pay) {
            // A null entry with position -1 tells the dialog and `saveAdvancePay` to create a new
            // record instead of updating one.
            showAdvancePayDialog(null, -1);
        }
    }

    private void showAdvancePayDialog(final AdvancePayModel advancePayMmodel, final int positionUpdate) {
        if (!isAdded()) {
            return;
        }
        ViewGroup view1 = requireActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(requireActivity()).inflate(StringIds.dialog_advance_pay, view1, false);
        TextView titleText = dialogView.findViewById(ViewIds.tv_dialog_title);
        EditText text1 = dialogView.findViewById(ViewIds.et_amount);
        EditText noteText = dialogView.findViewById(ViewIds.et_note);
        Button btnAdvancePay = dialogView.findViewById(ViewIds.btn_advance_pay);
        Button btnReturnPay = dialogView.findViewById(ViewIds.btn_return_pay);
        Button btnCancel = dialogView.findViewById(ViewIds.btn_cancel);
        titleText.setText("Advance Pay");
        // When editing, the amount field is filled from whichever side of the entry is set. An
        // entry holds either an advance or a return, so only one amount can be shown.
        if (advancePayMmodel != null) {
            // -1 marks the amount that is not set on this entry
            if (advancePayMmodel.getAdvanceAmount() != -1) {
                text1.setText(String.valueOf(advancePayMmodel.getAdvanceAmount()));
            } else {
                text1.setText(String.valueOf(advancePayMmodel.getReturnAmount()));
            }
            noteText.setText(advancePayMmodel.getNote());
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity(), MoreResourceIds.AlertDialogTheme);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Back presses and outside taps cannot close the dialog, so it closes only through Cancel
        // or a successful save. After a validation error or a failed write it stays open with the
        // input still there.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The same dialog serves both kinds of entry. The button pressed decides whether the typed
        // amount is saved as an advance or as a return.
        btnAdvancePay.setOnClickListener(v -> submitAdvance(
                text1,
                noteText,
                advancePayMmodel,
                positionUpdate,
                dialog,
                v));
        btnReturnPay.setOnClickListener(v -> submitReturn(
                text1,
                noteText,
                advancePayMmodel,
                positionUpdate,
                dialog,
                v));
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Reads and trims both fields, then saves them as an advance. `fromDate` carries the note
     * text.
     */
    private void submitAdvance(EditText text1, EditText noteText, AdvancePayModel advancePayMmodel, int positionUpdate, AlertDialog dialog, View v) {
        String amount = text1.getText().toString().trim();
        String fromDate = noteText.getText().toString().trim();
        saveAdvancePay(amount, fromDate, advancePayMmodel, true, positionUpdate, dialog);
    }

    /**
     * Same as `submitAdvance`, but `saveAdvancePay` records the amount as a return.
     */
    private void submitReturn(EditText text1, EditText noteText, AdvancePayModel advancePayMmodel, int positionUpdate, AlertDialog dialog, View v) {
        String amount = text1.getText().toString().trim();
        String fromDate = noteText.getText().toString().trim();
        saveAdvancePay(amount, fromDate, advancePayMmodel, false, positionUpdate, dialog);
    }

    private void saveAdvancePay(String amount, String note, AdvancePayModel advancePayMmodel, boolean isAdvance, int positionToUpdate, AlertDialog dialog) {
        // Empty input, text that is not a number, and negative values all stop here with a toast.
        // For example "-5" gives -5.0 and "abc" gives NaN, and both fail the `>= 0` test; "0"
        // passes.
        if (TextUtils.isEmpty(amount) || !(parseAmountOrNaN(amount) >= 0)) {
            CommonMethods.showToast("Enter valid amount.");
            return;
        }
        // Editing rewrites the existing child under the same key. `updateChildren` changes only
        // the fields in the map, so other stored fields are left as they are.
        if (advancePayMmodel != null) {
            long currentTime = new Date().getTime();
            HashMap<String, Object> updateMap = new HashMap<>();
            // The side not chosen is written as -1, so switching an entry from advance to return
            // also clears the old advance amount in the database.
            updateMap.put("advanceAmount", isAdvance
                    ? Double.parseDouble(amount)
                    : -1);
            updateMap.put("returnAmount", !isAdvance
                    ? Double.parseDouble(amount)
                    : -1);
            updateMap.put("note", note);
            // The current user from preferences is recorded both as the giver and as the one who
            // made the entry, and the timestamp is reset to now on every edit.
            updateMap.put("advanceGivenByKeyId", AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
            updateMap.put("advanceGivenByName", AppPreferences.getString("KEY_USER_NAME", ""));
            updateMap.put("entryDoneByName", AppPreferences.getString("KEY_USER_NAME", ""));
            updateMap.put("entryDoneByKeyId", AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
            updateMap.put("dateTimeInMillis", currentTime);
            // Local copy of the update with the same key, used by `onUpdateSuccess` to replace the
            // row in the list without reloading.
            AdvancePayModel advancePayModel = new AdvancePayModel();
            advancePayModel.setFirebaseKey(advancePayMmodel.getFirebaseKey());
            if (isAdvance) {
                advancePayModel.setAdvanceAmount(Double.parseDouble(amount));
            } else {
                advancePayModel.setReturnAmount(Double.parseDouble(amount));
            }
            advancePayModel.setNote(note);
            advancePayModel.setAdvanceGivenByKeyId(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
            advancePayModel.setAdvanceGivenByName(AppPreferences.getString("KEY_USER_NAME", ""));
            advancePayModel.setEntryDoneByKeyId(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
            advancePayModel.setEntryDoneByName(AppPreferences.getString("KEY_USER_NAME", ""));
            advancePayModel.setDateTimeInMillis(currentTime);
            AttendanceApplication.advancePayRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey())
                    .child(advancePayMmodel.getFirebaseKey())
                    .updateChildren(updateMap)
                    .addOnSuccessListener(unused -> onUpdateSuccess(dialog, positionToUpdate, advancePayModel, unused))
                    .addOnFailureListener(e -> onUpdateFailure(e));
        } else {
            AdvancePayModel advancePayModel = new AdvancePayModel();
            if (isAdvance) {
                advancePayModel.setAdvanceAmount(Double.parseDouble(amount));
            } else {
                advancePayModel.setReturnAmount(Double.parseDouble(amount));
            }
            advancePayModel.setNote(note);
            advancePayModel.setAdvanceGivenByKeyId(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
            advancePayModel.setAdvanceGivenByName(AppPreferences.getString("KEY_USER_NAME", ""));
            advancePayModel.setEntryDoneByKeyId(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
            advancePayModel.setEntryDoneByName(AppPreferences.getString("KEY_USER_NAME", ""));
            advancePayModel.setDateTimeInMillis(new Date().getTime());
            // `push()` creates a new unique child key on the client with no network round trip;
            // the record is then written under that key.
            String dateKey =
                    AttendanceApplication.advancePayRef
                            .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                            .child(person.getFirebaseKey())
                            .push()
                            .getKey();
            if (dateKey != null) {
                AttendanceApplication.advancePayRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(person.getFirebaseKey())
                        .child(dateKey)
                        .setValue(advancePayModel)
                        .addOnSuccessListener(aVoid -> onInsertSuccess(dialog, advancePayModel, dateKey, aVoid))
                        .addOnFailureListener(e -> onInsertFailure(e));
            }
        }
    }

    /**
     * The balance is advances minus returns, and its sign picks the label, colours and background.
     * For example, advances 500 and 100 with a return of 200 give 400: it is shown as positive
     * with "amount to receive", or "advance to return" when `readOnly` is set. Advances 100 with
     * returns 250 give -150, which is shown as 150 on the negative background.
     */
    private void updateSummary(double totalAdvanceAmount, double totalReturnAmount) {
        // Turning the difference into a string and parsing it back yields the same double value.
        double balanceAmount = Double.parseDouble("" + (totalAdvanceAmount - totalReturnAmount));
        if (balanceAmount > 0) {
            if (readOnly) {
                statusText.setText(ResourceIds.advance_to_return);
            } else {
                statusText.setText(ResourceIds.amount_to_receive);
            }
            statusText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
            amountText.setText(person.getCurrencySymbol().concat(CommonMethods.formatAmount(balanceAmount + "")));
            amountText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
            summaryLayout.setBackground(ContextCompat.getDrawable(requireActivity(), DrawableIds.bg_balance_positive));
        } else if (balanceAmount < 0) {
            if (readOnly) {
                statusText.setText(ResourceIds.amount_to_receive);
            } else {
                statusText.setText(ResourceIds.amount_to_pay);
            }
            statusText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
            // The amount is negated so the banner shows a positive figure, and the label alone
            // tells the direction.
            amountText.setText(person.getCurrencySymbol().concat(CommonMethods.formatAmount((balanceAmount * -1) + "")));
            amountText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
            summaryLayout.setBackground(ContextCompat.getDrawable(requireActivity(), DrawableIds.bg_balance_negative));
        } else {
            statusText.setText(ResourceIds.balance_settled);
            statusText.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.balance_zero_text));
            amountText.setText(ResourceIds.zero_amount);
            amountText.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.balance_zero_text));
            summaryLayout.setBackground(ContextCompat.getDrawable(requireActivity(), DrawableIds.bg_balance_zero));
        }
        summaryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the edited row in place. The list index is `positionToUpdate` and the adapter
     * position is one higher.
     */
    private void onUpdateSuccess(AlertDialog dialog, int positionToUpdate, AdvancePayModel advancePayModel, Void aVoid) {
        CommonMethods.hideProgressDialog(getActivity());
        dialog.dismiss();
        CommonMethods.showToast(getString(ResourceIds.updated_successfully));
        transactions.remove(positionToUpdate);
        adapter.notifyItemRemoved(positionToUpdate + 1);
        transactions.add(positionToUpdate, advancePayModel);
        adapter.notifyItemInserted(positionToUpdate + 1);
        // The old TOTAL row must go before `addTotalRow`. Otherwise that row's summed advance
        // amount would be counted again and a second TOTAL row appended.
        if (!transactions.isEmpty() && transactions.get(transactions.size() - 1).getFirebaseKey().equalsIgnoreCase("TOTAL")) {
            transactions.remove(transactions.size() - 1);
            // After the removal, `size()` equals the removed row's old list index, which is its
            // adapter position minus one.
            adapter.notifyItemRemoved(transactions.size());
        }
        addTotalRow();
        showInterstitialAd();
    }

    private void onUpdateFailure(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error), String.format(getString(ResourceIds.failed_with_reason), e.getMessage()), null, getString(ResourceIds.ok));
    }

    private void onInsertSuccess(AlertDialog dialog, AdvancePayModel advancePayModel, String dateKey, Void aVoid) {
        CommonMethods.hideProgressDialog(getActivity());
        dialog.dismiss();
        // Removes the old TOTAL row first, so the new entry is appended after the real entries and
        // not after the total.
        if (!transactions.isEmpty() && transactions.get(transactions.size() - 1).getFirebaseKey().equalsIgnoreCase("TOTAL")) {
            transactions.remove(transactions.size() - 1);
            adapter.notifyItemRemoved(transactions.size());
        }
        CommonMethods.showToast(getString(ResourceIds.added_successfully));
        advancePayModel.setFirebaseKey(dateKey);
        transactions.add(advancePayModel);
        // With the one-position adapter offset, `size()` after the append is the new row's adapter
        // position, which is then scrolled into view.
        adapter.notifyItemInserted(transactions.size());
        recyclerView.smoothScrollToPosition(transactions.size());
        addTotalRow();
        showInterstitialAd();
    }

    private void onInsertFailure(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error), String.format(getString(ResourceIds.failed_with_reason), e.getMessage()), null, getString(ResourceIds.ok));
    }

    @Override
    public void onDestroyView() {
        if (transactions != null) {
            // Emptying the list means a recreated view starts blank and is refilled only by the
            // delayed `loadTransactions` call in `initViews`.
            transactions.clear();
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        Button btnAdvancePay = view.findViewById(ViewIds.btn_add_advance_pay);
        summaryLayout = view.findViewById(ViewIds.ll_balance_summary);
        amountText = view.findViewById(ViewIds.tv_balance_amount);
        statusText = view.findViewById(ViewIds.tv_balance_status);
        summaryLayout.setVisibility(View.GONE);
        if (readOnly) {
            btnAdvancePay.setVisibility(View.GONE);
        }
        recyclerView = view.findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter is given `readOnly` and the same `transactions` list that the write
        // callbacks change before they call the notify methods.
        adapter = new AdvancePayAdapter(getActivity(), person, transactions, readOnly);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecyclerListener(recyclerListener);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (!readOnly) {
                    try {
                        // adapter positions are one ahead of list indices; the last position is the total row
                        if (transactions != null && !transactions.isEmpty() && position != transactions.size()) {
                            // The list index is passed both as the entry to edit and as the slot
                            // that `onUpdateSuccess` later replaces.
                            showAdvancePayDialog(transactions.get(position - 1), position - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!readOnly) {
                    try {
                        // Long-press applies the tap guards plus a header check, so neither
                        // the header row nor the total row can be deleted.
                        if (transactions != null && !transactions.isEmpty() && position > 0 && position != transactions.size()) {
                            if (!isAdded()) {
                                return;
                            }
                            CommonMethods.showAlertDialog(requireActivity(), "Delete", "Are you sure to delete this transaction?", null,
                                    "Delete Transaction Now", getResources().getString(ResourceIds.cancel), new DialogStateListener() {
                                        @Override
                                        public void onDialogOpen(AlertDialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // The entry is looked up from `position` only at
                                            // confirmation time, inside `deleteRecord`, so it must
                                            // still sit at that index when the user confirms.
                                            deleteRecord();
                                        }

                                        @Override
                                        public void onDialogClose(AlertDialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }

                                        private void deleteRecord() {
                                            AttendanceApplication.advancePayRef
                                                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                                    .child(person.getFirebaseKey())
                                                    .child(transactions.get(position - 1).getFirebaseKey())
                                                    .removeValue()
                                                    .addOnSuccessListener(unused -> onDeleteSuccess(position, unused))
                                                    .addOnFailureListener(e -> onDeleteFailure(e));
                                        }

                                        // Removes the entry, then rebuilds the TOTAL row. Deleting
                                        // the last real entry leaves only TOTAL, which is
                                        // stripped, and the empty list then makes `addTotalRow`
                                        // hide the summary.
                                        private void onDeleteSuccess(int position, Void unused) {
                                            transactions.remove(position - 1);
                                            adapter.notifyItemRemoved(position);
                                            if (!transactions.isEmpty() && transactions.get(transactions.size() - 1).getFirebaseKey().equalsIgnoreCase("TOTAL")) {
                                                transactions.remove(transactions.size() - 1);
                                                adapter.notifyItemRemoved(transactions.size());
                                            }
                                            addTotalRow();
                                        }

                                        private void onDeleteFailure(Exception e) {
                                            CommonMethods.hideProgressDialog(getActivity());
                                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error), e.getMessage(), null, getString(ResourceIds.ok));
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
        btnAdvancePay.setOnClickListener(this);
        // The first load is delayed by 300 ms. `Timer` runs on a background thread, so the work is
        // posted back to the UI thread, and `isAdded()` skips it if the fragment was detached
        // meanwhile.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (isAdded()) {
                            loadTransactions();
                        }
                    });
                }
            }
        }, 300);
    }

    void loadTransactions() {
        // Without a network connection, no read is made and a no-internet dialog is shown instead.
        // The list keeps what it held, which is empty after `onDestroyView`.
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(getActivity());
            AttendanceApplication.advancePayRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // When the person has no entries, the list and adapter are left as
                            // they were and the summary banner stays hidden.
                            if (snapshot.exists()) {
                                ArrayList listTemp = new ArrayList();
                                double totalAdvanceAmount = 0;
                                double totalReturnAmount = 0;
                                for (DataSnapshot ds : snapshot.getChildren()) {
                                    AdvancePayModel advancePayModel = ds.getValue(AdvancePayModel.class);
                                    if (advancePayModel != null) {
                                        // The model is given its child key so it can later be
                                        // edited or deleted.
                                        advancePayModel.setFirebaseKey(ds.getKey());
                                        listTemp.add(advancePayModel);
                                        // Each entry counts once, on its advance side when set,
                                        // otherwise on its return side; an entry with both at -1
                                        // adds nothing.
                                        if (advancePayModel.getAdvanceAmount() != -1) {
                                            totalAdvanceAmount += advancePayModel.getAdvanceAmount();
                                        } else if (advancePayModel.getReturnAmount() != -1) {
                                            totalReturnAmount += advancePayModel.getReturnAmount();
                                        }
                                    }
                                }
                                transactions.clear();
                                transactions.addAll(listTemp);
                                AdvancePayModel totalModel = new AdvancePayModel();
                                totalModel.setFirebaseKey("TOTAL");
                                totalModel.setAdvanceAmount(Double.parseDouble("" + totalAdvanceAmount));
                                totalModel.setReturnAmount(Double.parseDouble("" + totalReturnAmount));
                                transactions.add(totalModel);
                                // The whole list was replaced, so a full refresh is used instead
                                // of per-item notifications.
                                adapter.notifyDataSetChanged();
                                updateSummary(totalModel.getAdvanceAmount(), totalModel.getReturnAmount());
                            }
                            // The progress dialog is hidden whether or not data existed, since it
                            // was shown before the read.
                            CommonMethods.hideProgressDialog(getActivity());
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            CommonMethods.hideProgressDialog(getActivity());
                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error), databaseError.getMessage(), null, getString(ResourceIds.ok));
                        }
                    });
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    // Appends the summary row, keyed "TOTAL", as the last item of the list.
    private void addTotalRow() {
        // Callers must have removed any previous TOTAL row first, because every row in the list is
        // summed. On an empty list no row is added and the banner is hidden.
        if (transactions != null && !transactions.isEmpty()) {
            AdvancePayModel totalModel = new AdvancePayModel();
            totalModel.setFirebaseKey("TOTAL");
            double totalAdvanceAmount = 0;
            double totalReturnAmount = 0;
            // Example: entries advance 300, return 50 and return 25 give totals of 300 and 75, and
            // so a balance of 225.
            for (AdvancePayModel transactionModel : transactions) {
                if (transactionModel.getAdvanceAmount() != -1) {
                    totalAdvanceAmount += transactionModel.getAdvanceAmount();
                } else if (transactionModel.getReturnAmount() != -1) {
                    totalReturnAmount += transactionModel.getReturnAmount();
                }
            }
            totalModel.setAdvanceAmount(Double.parseDouble("" + totalAdvanceAmount));
            totalModel.setReturnAmount(Double.parseDouble("" + totalReturnAmount));
            transactions.add(totalModel);
            // `size()` after the append is the new last row's adapter position under the
            // one-position offset.
            adapter.notifyItemInserted(transactions.size());
            updateSummary(totalModel.getAdvanceAmount(), totalModel.getReturnAmount());
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Advance Pay");
        toolbar.setSubtitle(person.getName());
        if (isAdded()) {
            // The toolbar becomes the action bar with an up arrow only for the two dashboard
            // activities. In any other host it is still shown, and its navigation click is still
            // wired.
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (getActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
    }

    private void onNavigationClick(View v) {
        // The up arrow acts like the system back button.
        requireActivity().onBackPressed();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's top-level menu actions while this screen is shown. Each item is
        // null-checked because a given host menu may not contain it.
        MenuItem persons = menu.findItem(ViewIds.menu_persons);
        if (persons != null) {
            persons.setVisible(false);
        }
        MenuItem locations = menu.findItem(ViewIds.menu_locations);
        if (locations != null) {
            locations.setVisible(false);
        }
        MenuItem timeslots = menu.findItem(ViewIds.menu_timeslots);
        if (timeslots != null) {
            timeslots.setVisible(false);
        }
        MenuItem logout = menu.findItem(ViewIds.menu_logout);
        if (logout != null) {
            logout.setVisible(false);
        }
    }

    /**
     * Keeps one interstitial ready. Once an ad is dismissed or fails to show, it is dropped and a
     * new one is requested.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = getString(ResourceIds.interstitial_ad_unit_id);
        InterstitialAd.load(requireActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd2) {
                interstitialAd = interstitialAd2;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                // A failed load is retried at once, with no delay or retry limit.
                loadInterstitialAd();
            }
        });
    }

    /**
     * Does nothing if no ad has finished loading yet, so a save never waits on an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(requireActivity());
        }
    }

}
