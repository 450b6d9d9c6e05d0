/*
 * Renders an activity's whole window into a fixed 480 by 800 bitmap and writes it as a PNG under
 * target/screens, returning the written file for the caller.
 */
package com.obbetix.log;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes what an activity shows to target/screens/NAME.png (the test must use native graphics).
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Measures and lays out the decor view at exactly the bitmap's size and then draws it, so the
     * picture does not depend on how big the activity happened to be. A file with the same name is
     * overwritten.
     */
    public static File save(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The result of mkdirs is ignored, so a directory that cannot be made shows up as the
        // FileOutputStream's IOException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. Try-with-resources closes
            // the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
