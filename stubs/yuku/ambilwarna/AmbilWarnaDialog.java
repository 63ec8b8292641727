// Stand-in for the AmbilWarna colour-picker library's dialog: a small working picker built in
// code, with a preview and one slider each for red, green and blue. OK reports the colour (with
// the starting colour's alpha); Cancel, back or a touch outside report a cancel.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private final int alpha;
    private final View preview;
    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;
    private final AlertDialog dialog;

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        alpha = Color.alpha(color);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad * 3));
        // This stub picks the colour with three red, green and blue sliders, while the AmbilWarna
        // library's dialog picks it from a hue bar and a saturation and value square.
        red = addChannel(context, layout, Color.red(color));
        green = addChannel(context, layout, Color.green(color));
        blue = addChannel(context, layout, Color.blue(color));
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    private SeekBar addChannel(Context context, LinearLayout layout, int value) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
        return bar;
    }

    private int getColor() {
        return Color.argb(alpha, red.getProgress(), green.getProgress(), blue.getProgress());
    }

    public void show() {
        dialog.show();
    }
}
