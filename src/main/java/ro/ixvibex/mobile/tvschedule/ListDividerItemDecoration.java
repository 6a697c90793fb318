/*
 * Draws a full-width horizontal line under each child currently attached to a RecyclerView, using
 * one Paint set up once with the given stroke width and color.
 */
package ro.ixvibex.mobile.tvschedule;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public ListDividerItemDecoration(float strokeWidth, int color) {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Because the lines are drawn in onDraw, they appear beneath the item views.
        super.onDraw(c, parent, state);

        // drawLines reads four floats per segment (x0, y0, x1, y1), so three visible children need
        // 12 floats. With no children the array is empty and nothing is drawn.
        float[] points = new float[parent.getChildCount() * 4];
        int width = parent.getWidth();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            points[i * 4 + 0] = 0;
            points[i * 4 + 1] = child.getBottom();
            points[i * 4 + 2] = width;
            points[i * 4 + 3] = child.getBottom();

            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // The line is placed below the child's bottom margin: a child ending at y=200 with
                // an 8 px margin gets its line at y=208.
                points[i * 4 + 1] += ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                points[i * 4 + 3] += ((ViewGroup.MarginLayoutParams) params).bottomMargin;
            }

        }

        c.drawLines(points, paint);
    }
}
