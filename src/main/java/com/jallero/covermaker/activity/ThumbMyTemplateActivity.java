/*
 * Lists the templates that DatabaseHandler returns for "USER" in a two-column grid, with an empty
 * message when there are none. loadTemplates reruns the query and rebuilds the adapter in onCreate
 * and again on each resume, so the grid reflects the database whenever the screen returns.
 */
package com.jallero.covermaker.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallero.covermaker.R;
import com.jallero.covermaker.model.TemplateInfo;

import app.cover.core.adapter.MyTemplateAdapter;
import app.cover.core.callback.EmptyListCallback;
import app.cover.core.util.DatabaseHandler;

import java.util.ArrayList;

public class ThumbMyTemplateActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public TextView emptyMessage;
    public int width;
    public int height;
    public MyTemplateAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_template);

        ImageView imgBack = findViewById(R.id.ic_back);
        recyclerView = findViewById(R.id.recyclerView);
        emptyMessage = findViewById(R.id.txtEmptyMsg);

        imgBack.setOnClickListener(v -> onBackPressed());

        loadTemplates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists once onCreate has run, so every resume, the first included, rereads
        // the database.
        if (adapter != null) {
            loadTemplates();
        }
    }

    public final void loadTemplates() {
        DatabaseHandler db = new DatabaseHandler(ThumbMyTemplateActivity.this);
        ArrayList<TemplateInfo> templates = db.getTemplates("USER");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpWidth = (getResources().getDisplayMetrics().density);

        // Tiles share the width less 42 dp of spacing. At 720 px and density 2.0: (720 - 84) / 2 =
        // 318 wide, and 318 * 700 / 507 = 439 high.
        int deviceWidth = (int) (displayMetrics.widthPixels - dpWidth * 42.0F) / 2;
        int itemHeight = deviceWidth * 700 / 507;

        // The callback shows the empty message when the adapter reports its list empty. The check
        // below sets the starting state from the query result.
        adapter = new MyTemplateAdapter(ThumbMyTemplateActivity.this, templates, deviceWidth, itemHeight, new EmptyListCallback() {
            @Override
            public void onListEmpty() {
                emptyMessage.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
        if (templates.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }
}
