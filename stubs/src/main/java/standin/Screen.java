/*
 * Part of the Robolectric host that the README's start commands use: prints what an activity's
 * screen shows (the texts, hints and checks of its views) and saves a PNG of it.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Screen {
    private Screen() {}

    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getName() + " \"" + activity.getTitle() + "\"\n");
        describe(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String shown = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() != null ? "[" + textView.getHint() + "]" : "(empty)";
            text.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown);
            if (view instanceof CompoundButton) text.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            text.append('\n');
        } else if (!(view instanceof ViewGroup)) {
            text.append("  ").append(view.getClass().getSimpleName()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), text);
        }
    }

    public static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
