// Stand-in for the obfuscated androidx PrintHelper the app was built against; prints one bitmap as a
// one-page PDF.
package c.t;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.print.PrintHelper;

import java.io.FileOutputStream;
import java.io.IOException;

public class b_2 {
    public final Context a;
    /** Scale mode: PrintHelper.SCALE_MODE_FIT (1) or SCALE_MODE_FILL (2). */
    public int b = PrintHelper.SCALE_MODE_FILL;
    /** Colour mode: PrintAttributes.COLOR_MODE_COLOR or COLOR_MODE_MONOCHROME. */
    public int c_4 = PrintAttributes.COLOR_MODE_COLOR;

    public b_2(Context context) {
        a = context;
    }

    /** Lays out one page and writes the bitmap, scaled by the mode, centred on it. */
    public class b_3 extends PrintDocumentAdapter {
        private final String jobName;
        private final int scaleMode;
        private final Bitmap bitmap;
        private final PrintHelper.OnPrintFinishCallback callback;
        private PrintAttributes attributes;

        public b_3(String jobName, int scaleMode, Bitmap bitmap, PrintHelper.OnPrintFinishCallback callback) {
            this.jobName = jobName;
            this.scaleMode = scaleMode;
            this.bitmap = bitmap;
            this.callback = callback;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback layoutCallback,
                             Bundle extras) {
            attributes = newAttributes;
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                layoutCallback.onLayoutCancelled();
                return;
            }
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                    .setPageCount(1)
                    .build();
            layoutCallback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback writeCallback) {
            PdfDocument document = new PdfDocument();
            try {
                int[] size = pageSize();
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(size[0], size[1], 1).create());
                drawBitmap(page.getCanvas(), size[0], size[1]);
                document.finishPage(page);
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    writeCallback.onWriteCancelled();
                    return;
                }
                // The descriptor belongs to the print system, which closes it.
                FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                document.writeTo(out);
                out.flush();
                writeCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException | RuntimeException e) {
                // PdfDocument throws IllegalStateException where no PDF backend exists (e.g. Robolectric).
                writeCallback.onWriteFailed(e.getMessage());
            } finally {
                document.close();
            }
        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onFinish();
            }
        }

        /** Page size in points: the chosen media size, or the bitmap's own size when it is unknown. */
        private int[] pageSize() {
            PrintAttributes.MediaSize media = attributes != null ? attributes.getMediaSize() : null;
            if (media == null || media.getId().startsWith("UNKNOWN")) {
                return new int[]{Math.max(1, bitmap.getWidth()), Math.max(1, bitmap.getHeight())};
            }
            return new int[]{Math.max(1, media.getWidthMils() * 72 / 1000),
                    Math.max(1, media.getHeightMils() * 72 / 1000)};
        }

        private void drawBitmap(Canvas canvas, int pageWidth, int pageHeight) {
            float scaleX = pageWidth / (float) bitmap.getWidth();
            float scaleY = pageHeight / (float) bitmap.getHeight();
            float scale = scaleMode == PrintHelper.SCALE_MODE_FIT
                    ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((pageWidth - bitmap.getWidth() * scale) / 2f,
                    (pageHeight - bitmap.getHeight() * scale) / 2f);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (c_4 == PrintAttributes.COLOR_MODE_MONOCHROME) {
                ColorMatrix grey = new ColorMatrix();
                grey.setSaturation(0f);
                paint.setColorFilter(new ColorMatrixColorFilter(grey));
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
