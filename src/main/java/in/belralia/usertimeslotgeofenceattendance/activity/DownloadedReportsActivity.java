/*
 * Lists the saved report files of one folder, chosen by the "Folder" extra, with the "Title" extra
 * as the toolbar subtitle. onCreate reads the extras, then sets up the toolbar and the list. The
 * QR-code folder is read with a png filter and shown in a two-column grid through FileListAdapter.
 * Every other folder is read with no filter and shown as a single column through FileListAdapter2.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileListAdapter;
import app.adapter.FileListAdapter2;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.io.File;
import java.util.ArrayList;

import app.listener.ItemCallback;

public class DownloadedReportsActivity extends BaseActivity implements ItemCallback {

    private String reportTitle;
    private CommonMethods.ReportFolder selectedFolder;

    /**
     * The empty view is hidden only once files are found; if getReportDirectory returns null or
     * the folder is empty, no adapter is set and the empty view stays.
     */
    private void setupReportList() {
        TextView emptyView = findViewById(R.id.txt_empty_view);
        RecyclerView rvReports = findViewById(R.id.rv_reports);
        File files;
        ArrayList<File> list;

        // Only the QR-code folder passes "png" to getReportDirectory; the other folders pass null
        // there.
        if (selectedFolder == CommonMethods.ReportFolder.APP_QR_CODE) {
            files = CommonMethods.getReportDirectory(selectedFolder, this, true, true, "png", null);
            if (files == null)
                return;
            list = CommonMethods.getFilesInDirectory(files);
            if (!list.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                rvReports.setLayoutManager(new GridLayoutManager(this, 2));
                rvReports.setAdapter(new FileListAdapter(this, list));
            }
        } else {
            files = CommonMethods.getReportDirectory(selectedFolder, this, true, true, null, null);
            if (files == null)
                return;
            list = CommonMethods.getFilesInDirectory(files);
            if (!list.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                rvReports.setLayoutManager(new LinearLayoutManager(this));
                rvReports.setAdapter(new FileListAdapter2(this, list, true));
            }
        }
    }

    @Override
    public void onItemRemoved(Object o) {

    }

    @Override
    public void onItemChanged(Object o, int pos) {

    }

    private void onBackClicked(View v) {
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle("Reports");
        toolbar.setSubtitle(reportTitle);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports);
        setCompanyCheckRequired(true);
        Intent mIntent = getIntent();
        // Folder is required, and without that key finish() is called; Title is optional, and when
        // it is absent the subtitle is null.
        if (mIntent != null) {
            Bundle bundle = mIntent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("Folder")) {
                    selectedFolder = (CommonMethods.ReportFolder) bundle.getSerializable("Folder");
                } else
                    finish();
                if (bundle.containsKey("Title"))
                    reportTitle = bundle.getString("Title");
            }
        }
        setupToolbar();
        setupReportList();
    }
}
