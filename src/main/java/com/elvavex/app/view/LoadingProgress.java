/*
 * Plays an animated GIF from the app assets as a looping loading indicator. init decodes the asset
 * once into a Movie. onDraw then picks the frame for the current time and requests another draw,
 * so the animation repeats for as long as the view is drawn.
 */
package com.elvavex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class LoadingProgress extends View {
    Movie movie;
    public LoadingProgress(Context context) {
        super(context);
        init(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context mContext){
        // If the asset cannot be opened, the error is printed, movie stays null and onDraw draws
        // nothing.
        try (InputStream is = mContext.getAssets().open("loader.gif")) {
            movie = Movie.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            canvas.drawColor(0x00000000);

            super.onDraw(canvas);
            int moviex = 10;
            int moviey = 10;
            // Frame time wraps by the duration: at uptime 12345 ms with a 1000 ms GIF, the frame
            // at 345 ms is shown.
            int now = (int) (SystemClock.uptimeMillis() % movie.duration());
            movie.setTime(now);
            movie.draw(canvas, moviex, moviey);
            // Schedules the next draw right away, which keeps the animation running.
            invalidate();
        }
    }
}
