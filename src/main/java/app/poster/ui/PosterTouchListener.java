/*
 * Lets the user drag a view inside activity.canvasView and offers watermark removal on a double
 * tap. Each touch goes to a GestureDetector first. A double tap shows reward_dialog, whose proceed
 * button carries an action that sets pendingAction to "remWatermark", calls processPendingAction
 * and refreshCanvas, then dismisses the dialog. Down and move events drive the drag, using the
 * start-offset arrays passed in by the caller.
 */
package app.poster.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbPosterActivity;

import app.poster.callback.RewardDialogAction;
import app.poster.util.RewardCancelListener;
import app.poster.util.RewardWatchListener;

public class PosterTouchListener implements View.OnTouchListener {
    public GestureDetector gestureDetector;
    public final ThumbPosterActivity activity;
    /**
     * One-element arrays shared with the caller; only index 0 is used. They hold the offset
     * between the view's position and the finger from the last ACTION_DOWN.
     */
    public final float[] startOffsetX;
    public final float[] startOffsetY;

    public PosterTouchListener(ThumbPosterActivity activity, float[] startOffsetX, float[] startOffsetY) {
        this.activity = activity;
        this.startOffsetX = startOffsetX;
        this.startOffsetY = startOffsetY;
        this.gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                ThumbPosterActivity rewardDialogActivity = activity;

                RewardDialogAction proceedAction = dialogIns -> {
                    // pendingAction is set before processPendingAction so that call sees
                    // "remWatermark".
                    activity.pendingAction = "remWatermark";
                    activity.processPendingAction();
                    activity.refreshCanvas();
                    // The null and isShowing checks let the action run after the dialog has
                    // already closed.
                    if (dialogIns != null && dialogIns.isShowing()) {
                        dialogIns.dismiss();
                    }
                };
                RewardDialogAction cancelAction = dialogIns -> {
                    if (dialogIns != null && dialogIns.isShowing()) {
                        dialogIns.dismiss();
                    }
                };
                MaterialDialog.Builder rewardDialogBuilder = new MaterialDialog.Builder(rewardDialogActivity);
                rewardDialogBuilder.customView(R.layout.reward_dialog, false);
                rewardDialogBuilder.a(0);
                rewardDialogBuilder.f0 = 0;
                MaterialDialog rewardDialogInstance = rewardDialogBuilder.show();
                TextView title = rewardDialogInstance.findViewById(R.id.title);
                TextView description = rewardDialogInstance.findViewById(R.id.description);
                TextView btnCancel = rewardDialogInstance.findViewById(R.id.button1);
                TextView btnProceed = rewardDialogInstance.findViewById(R.id.button2);
                title.setText("Remove Watermark(One Time)");
                description.setText("Remove Watermark by watching Ads");
                // Each button gets its action together with the dialog instance.
                btnProceed.setOnClickListener(new RewardWatchListener(proceedAction, rewardDialogInstance));
                btnCancel.setOnClickListener(new RewardCancelListener(cancelAction, rewardDialogInstance));
                // SimpleOnGestureListener returns false here, and onTouch ignores this result
                // anyway.
                return super.onDoubleTap(event);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event reaches the detector before the drag logic, so the taps of a double tap also
        // pass through the down and move cases below.
        gestureDetector.onTouchEvent(motionEvent);

        float canvasHeight = (float) activity.canvasView.getHeight();

        // These upper bounds keep the whole view inside the canvas. Example: a canvas 1000 wide
        // and a view 200 wide give canvasMaxX 800. A view larger than the canvas gives a negative
        // bound, and Math.min then places it at that negative value.
        float canvasMaxX = (float) activity.canvasView.getWidth() - view.getWidth();
        float canvasMaxY = canvasHeight - view.getHeight();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //save offset position
                startOffsetX[0] = view.getX() - motionEvent.getRawX();
                startOffsetY[0] = view.getY() - motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // drag the view, kept inside the canvas bounds
                float newX = startOffsetX[0] + motionEvent.getRawX();
                float newY = startOffsetY[0] + motionEvent.getRawY();
                // Clamped to the range 0 to canvasMaxX, so newX -20 becomes 0 and 900 becomes 800
                // on a bound of 800.
                view.setX(Math.min(canvasMaxX, Math.max(0, newX)));
                view.setY(Math.min(canvasMaxY, Math.max(0, newY)));
                // Overlay and watermark are refreshed after every move step, not only when the
                // drag ends.
                activity.updateOverlay();
                activity.updateWatermark();
                break;
        }
        // Returns true for every action, so the view keeps receiving move events after a down.
        return true;
    }
}
