// Stand-in for uCrop's UCropActivity (library not available); centre-crops the input image to the
// default aspect ratio without any UI and writes it to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class UCropActivity extends Activity {
    private static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_ASPECT_RATIO_OPTIONS = "com.yalantis.ucrop.AspectRatioOptions";
    private static final String EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT = "com.yalantis.ucrop.AspectRatioSelectedByDefault";
    private static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    /** UCrop.RESULT_ERROR. */
    private static final int RESULT_ERROR = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(EXTRA_INPUT_URI);
        Uri outputUri = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        try {
            if (inputUri == null || outputUri == null || outputUri.getPath() == null) {
                throw new IllegalArgumentException("Both input and output Uri must be given");
            }
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("Cannot decode " + inputUri);
            }
            // Options such as a maximum result size are ignored, so the crop keeps the source's
            // full resolution; uCrop scales its output down to that limit.
            writeImage(centreCrop(source, defaultRatio(intent)), new File(outputUri.getPath()));
            // uCrop also returns the crop's aspect ratio, size and offsets; here the result holds
            // only the output Uri.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_URI, outputUri));
        } catch (Exception e) {
            setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, e));
        }
        finish();
    }

    /** Width / height of the default option, or 0 (keep the image's own ratio) when there is none. */
    private static float defaultRatio(Intent intent) {
        ArrayList<AspectRatio> options = intent.getParcelableArrayListExtra(EXTRA_ASPECT_RATIO_OPTIONS);
        int index = intent.getIntExtra(EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, 0);
        if (options == null || index < 0 || index >= options.size()) {
            return 0f;
        }
        AspectRatio ratio = options.get(index);
        if (ratio.getAspectRatioX() <= 0f || ratio.getAspectRatioY() <= 0f) {
            return 0f;
        }
        return ratio.getAspectRatioX() / ratio.getAspectRatioY();
    }

    /** The largest centred part of the bitmap with the given width / height ratio. */
    private static Bitmap centreCrop(Bitmap source, float ratio) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratio <= 0f) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = height;
        if (width > height * ratio) {
            cropWidth = Math.max(1, Math.round(height * ratio));
        } else {
            cropHeight = Math.max(1, Math.round(width / ratio));
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** PNG for a .png file, else JPEG. */
    private static void writeImage(Bitmap bitmap, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        boolean png = file.getName().toLowerCase(Locale.ROOT).endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is fixed at 100 and the format follows the file name; uCrop takes both from
            // its options, JPEG at 90 by default.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }
}
