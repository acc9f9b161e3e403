/*
 * Shows a bottom sheet that lists one attendance record as alternating work and break segments,
 * then fills in a street address for each segment in the background. populateView reads the
 * AttendanceModel from the arguments and builds the segment list by joining the punch-in, each
 * break and the punch-out. It then hands that list to BreakListAdapter. resolveAddresses looks up
 * addresses on a pool of four threads and writes each result straight into the BreakModel objects
 * the adapter already holds. A CountDownLatch sized to the list lets a separate waiting thread
 * refresh the adapter on the main thread once every lookup has counted down.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapter.BreakListAdapter;

import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AttendanceBreakListFragment extends BottomSheetDialogFragment
{
    /**
     * Keys under which the arguments bundle carries the serialized person and attendance models.
     */
    private static final String ATTENDANCE_MODEL = "AttendanceModel", PERSON_MODEL = "PersonModel";
    /**
     * Fallback address text, loaded in resolveAddresses on the main thread before any worker
     * starts, so worker threads only read it.
     */
    private String addressNotFound;

    public AttendanceBreakListFragment(){}
    /**
     * Only args reaches the fragment; populateView reads the bundle back once the view exists.
     */
    public static AttendanceBreakListFragment newInstance(Context ctx, Bundle args)
    {
        AttendanceBreakListFragment fragment = new AttendanceBreakListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(StringIds.fragment_break_list, container, false);

        // Prevent touch propagation
        v.setOnTouchListener((vv, event) -> true);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The list is built only after the view hierarchy exists, because populateView looks up
        // the close button and the RecyclerView inside it.
        populateView(view);
    }

    /**
     * With no arguments the sheet dismisses itself; with arguments but no attendance model it
     * stays open with an empty list.
     */
    private void populateView(View v_)
    {
        ImageView closeBtn = v_.findViewById(ViewIds.close_button);
        closeBtn.setOnClickListener(v -> onCloseClicked(v));

        if(getArguments() != null)
        {
            PersonModel personModel = (PersonModel) getArguments().getSerializable(PERSON_MODEL);
            AttendanceModel model = (AttendanceModel) getArguments().getSerializable(ATTENDANCE_MODEL);
            if(model == null)
                return;
            Log.d("List", model.toString());
            ArrayList<BreakModel> details = new ArrayList<>();
            // The two OR branches together only require a punch-in time, so this branch runs
            // whenever the user punched in and at least one break exists, whether or not they
            // punched out.
            if(((!TextUtils.isEmpty(model.getPunchInTime()) && TextUtils.isEmpty(model.getPunchOutTime())) ||//NOPUNCH FRAGMENT
                    (!TextUtils.isEmpty(model.getPunchInTime()) && !TextUtils.isEmpty(model.getPunchOutTime())))
                            && (model.getBreakList() != null && !model.getBreakList().isEmpty()))//PUNCH & BREAK FRAGMENT
            {
                // The first work segment runs from the punch-in time and position to the start of
                // the first break.
                BreakModel firstwork = model.getBreakList().get(0);
                BreakModel firstWorkBreakModel = new BreakModel(AppConstants.TYPE_WORK, -1, model.getPunchInTime(), model.getPunchInLatitude(), model.getPunchInLongitude(), firstwork.getBreakStartTime(), firstwork.getBreakStartLatitude(), firstwork.getBreakStartLongitude(), false);
                details.add(firstWorkBreakModel);
                int count = model.getBreakList().size();
                // Single break: work, then the break, then a closing work segment if there is one.
                // For example, punch-in 09:00, break 12:00 to 12:30 and punch-out 17:00 give three
                // rows: 09:00 to 12:00, the break, and 12:30 to 17:00.
                if(count == 1)
                {
                    BreakModel mainbreak = model.getBreakList().get(0);
                    // setType marks the BreakModel held in the attendance record itself, so the
                    // adapter and the address lookup work on that same object.
                    mainbreak.setType(AppConstants.TYPE_BREAK);
                    details.add(mainbreak);
                    // After punch-out, the closing segment runs from break end to punch-out, and
                    // only these closing segments pass true as the last argument. Without
                    // punch-out but with a finished break, an open segment starts at the break
                    // end; a break still running adds nothing after it.
                    if(!TextUtils.isEmpty(model.getPunchOutTime()))
                    {
                        BreakModel finalBreak = new BreakModel(AppConstants.TYPE_WORK, -1, mainbreak.getBreakStopTime(), mainbreak.getBreakStopLatitude(), mainbreak.getBreakStopLongitude(), model.getPunchOutTime(), model.getPunchOutLatitude(), model.getPunchOutLongitude(), true);
                        details.add(finalBreak);
                    }
                    else if(!TextUtils.isEmpty(mainbreak.getBreakStopTime()))
                    {
                        BreakModel finalBreak = new BreakModel(AppConstants.TYPE_WORK, -1, mainbreak.getBreakStopTime(), mainbreak.getBreakStopLatitude(), mainbreak.getBreakStopLongitude());
                        details.add(finalBreak);
                    }
                }
                else
                {
                    // Each break is followed by a work segment up to the next break's start,
                    // except the last break. With three breaks this gives W(in to B0), B0, W(B0 to
                    // B1), B1, W(B1 to B2), B2, and the closing segment is added below.
                    for(int i=0;i<count;i++)
                    {
                        BreakModel mainBreak = model.getBreakList().get(i);
                        mainBreak.setType(AppConstants.TYPE_BREAK);
                        details.add(mainBreak);
                        if((i + 1) < count)
                        {
                            BreakModel workBreak = new BreakModel(AppConstants.TYPE_WORK, -1, mainBreak.getBreakStopTime(), mainBreak.getBreakStopLatitude(), mainBreak.getBreakStopLongitude(), model.getBreakList().get(i + 1).getBreakStartTime(), model.getBreakList().get(i + 1).getBreakStartLatitude(), model.getBreakList().get(i + 1).getBreakStartLongitude(), false);
                            details.add(workBreak);
                        }
                    }
                    if(!TextUtils.isEmpty(model.getPunchOutTime()))
                    {
                        BreakModel firstBreak = model.getBreakList().get(count - 1);
                        BreakModel finalBreak = new BreakModel(AppConstants.TYPE_WORK, -1, firstBreak.getBreakStopTime(), firstBreak.getBreakStopLatitude(), firstBreak.getBreakStopLongitude(), model.getPunchOutTime(), model.getPunchOutLatitude(), model.getPunchOutLongitude(), true);
                        details.add(finalBreak);
                    }
                    else if(!TextUtils.isEmpty(details.get(details.size() - 1).getBreakStopTime()))
                    {
                        BreakModel firstBreak = model.getBreakList().get(count - 1);
                        BreakModel finalBreak = new BreakModel(AppConstants.TYPE_WORK, -1, firstBreak.getBreakStopTime(), firstBreak.getBreakStopLatitude(), firstBreak.getBreakStopLongitude());
                        details.add(finalBreak);
                    }
                }
            }
            else if(!TextUtils.isEmpty(model.getPunchInTime()) && TextUtils.isEmpty(model.getPunchOutTime()))//NOPUNCH FRAGMENT
            {
                BreakModel workBreak = new BreakModel(AppConstants.TYPE_WORK, -1, model.getPunchInTime(), model.getPunchInLatitude(), model.getPunchInLongitude());
                details.add(workBreak);
            }
            else if(!TextUtils.isEmpty(model.getPunchInTime()) && !TextUtils.isEmpty(model.getPunchOutTime()))
            {//PUNCH FRAGMENT
                BreakModel breakModel = new BreakModel(AppConstants.TYPE_WORK, -1, model.getPunchInTime(), model.getPunchInLatitude(), model.getPunchInLongitude(), model.getPunchOutTime(), model.getPunchOutLatitude(), model.getPunchOutLongitude(), true);
                details.add(breakModel);
            }
            RecyclerView recyclerView = v_.findViewById(ViewIds.break_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            // The adapter receives the same list that resolveAddresses fills in later, so a
            // refresh is enough to show the addresses.
            BreakListAdapter adapter = new BreakListAdapter(getActivity(), details);
            recyclerView.setAdapter(adapter);
            // Without a punch-in time no case above adds anything; the lookup is skipped and the
            // list stays empty.
            if(!details.isEmpty())
                resolveAddresses(details, adapter);
        }
        else
            dismiss();
    }

    /**
     * Each segment gets one task on the shared pool, and the latch starts at the segment count.
     * Each task counts the latch down exactly once, so the waiting thread wakes only after every
     * segment has finished, whether or not its lookup succeeded.
     */
    private void resolveAddresses(ArrayList<BreakModel> details, BreakListAdapter adapter)
    {
        final int THREAD_COUNT = 4;
        // getString needs the fragment to be attached, so the fallback is read here on the calling
        // thread instead of inside the workers.
        addressNotFound = getString(ResourceIds.address_not_found);
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
        CountDownLatch latch = new CountDownLatch(details.size());

        for(BreakModel model : details)
        {
            executor.execute(() ->resolveAddress(model, latch));
        }
        // shutdown lets the queued tasks run to the end but accepts no new ones, so the pool's
        // threads end after the last lookup.
        executor.shutdown();

        // latch.await blocks, so it runs on its own thread rather than on the main thread.
        new Thread(() -> awaitAndNotify(latch, adapter)).start();
    }

    /**
     * Only segments with a usable coordinate pair get a lookup. Each lookup runs on its own
     * single-thread executor so that future.get can give up after ADDRESS_TIMEOUT_SECONDS. On a
     * timeout or any other exception the task is cancelled with interruption and the fallback text
     * is stored.
     */
    private void resolveAddress(BreakModel model, CountDownLatch latch)
    {
        // A latitude or longitude of exactly 0 counts as missing, so both values of a pair must be
        // nonzero for it to be looked up.
        if((model.getBreakStartLatitude() != 0 && model.getBreakStartLongitude() != 0)||(model.getBreakStopLatitude() != 0 && model.getBreakStopLongitude() != 0))
        {
            ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
            Future<String> future = singleExecutor.submit(() -> getLocationText(model));
                try
                {
                    String adr = future.get(AppConstants.ADDRESS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    model.setAddress(adr);
                }
                catch(Exception e)
                {
                    future.cancel(true);
                    model.setAddress(addressNotFound);
                }
                finally
                {
                    // Counting down in finally keeps the latch moving even when the lookup throws
                    // or times out; otherwise awaitAndNotify would never return.
                    latch.countDown();
                    singleExecutor.shutdown();
                }
            return;
        }
        latch.countDown();
    }

    /**
     * Prefers the segment's start position and falls back to its end position. The empty result
     * can occur only when neither pair is set, which resolveAddress already filters out.
     */
    private static String getLocationText(BreakModel model)
    {
        if(model.getBreakStartLatitude() != 0 && model.getBreakStartLongitude() != 0)
            return CommonMethods.getAddressFromLatLng(model.getBreakStartLatitude(), model.getBreakStartLongitude());
        if(model.getBreakStopLatitude() != 0 && model.getBreakStopLongitude() != 0)
            return CommonMethods.getAddressFromLatLng(model.getBreakStopLatitude(), model.getBreakStopLongitude());
        return "";
    }

    /**
     * If the waiting thread is interrupted, no refresh is posted and the addresses already written
     * stay hidden until the list redraws for another reason.
     */
    private static void awaitAndNotify(CountDownLatch latch, BreakListAdapter adapter)
    {
        try
        {
            latch.await(); // Wait for all tasks to complete
            // Adapter notifications must run on the main thread, so the refresh is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(() -> notifyAdapter(adapter));
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A full notifyDataSetChanged suits this case, because addresses were written into existing
     * items and no rows were added, removed or moved.
     */
    private static void notifyAdapter(BreakListAdapter adapter)
    {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }


    // Close button
    private void onCloseClicked(View v)
    {
        dismiss();
    }
}
