/*
 * Shows the PNG images saved under the app's DCIM folder in a two-column grid, with an empty
 * message when there are none. loadCreations rescans the folder and rebuilds the adapter, in
 * onCreate and again on each resume. The adapter's callback shows the empty message once its list
 * runs out. showFullscreenImage is a static helper that opens one saved file in a dialog.
 */
package com.jallero.covermaker.activity;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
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

import app.cover.core.adapter.CreationAdapter;
import app.cover.core.callback.EmptyListCallback;
import app.cover.core.helper.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ThumbMyCreationActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public TextView emptyMessage;
    public CreationAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_thumb_my_creation);

        ImageView imgBack = findViewById(R.id.ic_back);
        recyclerView = findViewById(R.id.recyclerView);
        emptyMessage = findViewById(R.id.txtEmptyMsg);

        imgBack.setOnClickListener(v -> onBackPressed());
        loadCreations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate always sets the adapter, so this test passes on every resume, the first
        // included, and the list is rebuilt from disk each time the screen comes to the front.
        if (adapter != null) {
            loadCreations();
        }
    }

    public final void loadCreations() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpWidth = (getResources().getDisplayMetrics().density);

        // Tile width is half the screen width less 42 dp, and the height keeps a 507:700 ratio. At
        // 1080 px and density 2.0: (1080 - 84) / 2 = 498 wide, and 498 * 700 / 507 = 687 high.
        int deviceWidth = (int) (displayMetrics.widthPixels - dpWidth * 42.0F) / 2;
        int itemHeight = deviceWidth * 700 / 507;

        ArrayList<String> filePaths = new ArrayList<>();
        getFilesDir();

        // The folder is the app name under DCIM on external storage. If it does not exist, the
        // list stays empty and the empty message shows.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        String folderName = "/" + getResources().getString(R.string.app_name);
        File directory = new File(dir, folderName);
        if (directory.isDirectory()) {
            File[] listFile = directory.listFiles();
            if (listFile != null) {
                // The order comes from FileHelper.compareFiles. A null listing, such as from a
                // read error, skips the sort.
                Arrays.sort(listFile, FileHelper::compareFiles);
            }
            if (listFile != null && listFile.length > 0) {
                for (File file : listFile) {
                    String filePath = file.getAbsolutePath();
                    // The extension is the text after the last dot, lower-cased in the default
                    // locale. "cover.PNG" gives "png" and is kept, while a name with no dot yields
                    // the whole path and is skipped.
                    String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
                    List<String> imageExtensionList = Collections.singletonList("png");
                    if (imageExtensionList.contains(extension.toLowerCase(Locale.getDefault()))) {
                        filePaths.add(filePath);
                    }
                }
            } else {
                Log.e("NullDirectory", "NullDirectory");
            }
        }

        adapter = new CreationAdapter(ThumbMyCreationActivity.this, filePaths, deviceWidth, itemHeight, new EmptyListCallback() {
            @Override
            public void onListEmpty() {
                emptyMessage.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
        // The empty message from the initial count; the adapter callback covers later deletes.
        emptyMessage.setVisibility(filePaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Decodes the whole file into one bitmap and shows it in a title-less dialog with a
     * transparent window that closes on an outside touch. If decoding fails, the view gets a null
     * bitmap and stays blank.
     */
    public static void showFullscreenImage(ThumbMyCreationActivity activity, String filePath) {
        Dialog settingsDialog = new Dialog(activity);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.layout_fullscreen_image);
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.setCanceledOnTouchOutside(true);

        ImageView imagView = settingsDialog.findViewById(R.id.img_avatar);
        imagView.setImageBitmap(BitmapFactory.decodeFile(filePath));

        settingsDialog.show();
    }
}
