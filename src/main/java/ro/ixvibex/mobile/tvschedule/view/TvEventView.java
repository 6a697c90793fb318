/*
 * Lays out one TV event row by hand: onFinishInflate looks up the twelve child views by id,
 * onMeasure sizes them and sums a height, and onLayout places them using those measured sizes. A
 * time label sits at top left with the title beside it. Under them are two columns: on the left,
 * the poster below the time label; on the right, details lines and a live-progress row below the
 * title. A full-width description and a live image sit below both columns, and a disclosure icon
 * sits at the right edge. Optional children are skipped in both passes when GONE, and the progress
 * bar follows its icon's visibility.
 */
package ro.ixvibex.mobile.tvschedule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.ixvibex.mobile.tvschedule.R;

/**
 * A view for TV events. It shows a TV event thumbnail, its title, the start time and some details.
 * The inflated layout includes the following id-s:
 * timeTextView
 * titleTextView
 * disclosureView
 * details1TextView
 * details2TextView
 * details3TextView
 * details4TextView
 * posterImageView
 * liveShowProgressIcon
 * liveShowProgress
 * details5TextView
 * liveImageView
 */
public class TvEventView extends ViewGroup {
    /**
     * Default margin rounded to whole pixels. It sets the poster's left inset, the gap above and
     * beside the live-progress row, and the extra space added to the measured height.
     */
    private int marginSize;
    private TextView timeTextView;
    private TextView titleTextView;
    private ImageView disclosureView;
    private TextView details1TextView;
    private TextView details2TextView;
    private TextView details3TextView;
    private TextView details4TextView;
    private ImageView posterImageView;
    private ImageView liveShowProgressIcon;
    private ProgressBar liveShowProgress;
    private TextView details5TextView;
    private ImageView liveImageView;

    /**
     * Every constructor calls init, so marginSize is set whichever constructor inflation or code
     * uses.
     */
    public TvEventView(Context context) {
        super(context);
        init(context);
    }

    public TvEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument ViewGroup constructor exists only from API 21, hence the Lollipop
     * annotation on this one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TvEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        // getDimension returns pixels as a float, and rounding rather than truncating turns, for
        // example, 12.6 into 13.
        marginSize = Math.round(res.getDimension(R.dimen.margin_default));
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only margin params are accepted, and the three generate methods below also produce
        // MarginLayoutParams. The margin values themselves are not read by onMeasure or onLayout
        // here; spacing comes from marginSize.
        return (p instanceof MarginLayoutParams);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap-content in both directions.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id must be in the inflated layout. onMeasure and onLayout use these fields without
        // null checks, and the fields stay null until inflation finishes.
        timeTextView = findViewById(R.id.timeTextView);
        titleTextView = findViewById(R.id.titleTextView);
        disclosureView = findViewById(R.id.disclosureView);
        details1TextView = findViewById(R.id.details1TextView);
        details2TextView = findViewById(R.id.details2TextView);
        details3TextView = findViewById(R.id.details3TextView);
        details4TextView = findViewById(R.id.details4TextView);
        posterImageView = findViewById(R.id.posterImageView);
        liveShowProgressIcon = findViewById(R.id.liveShowProgressIcon);
        liveShowProgress = findViewById(R.id.liveShowProgress);
        details5TextView = findViewById(R.id.details5TextView);
        liveImageView = findViewById(R.id.liveImageView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the origin is 0,0 and only the
        // width and height taken from l, t, r, b matter.
        int x = 0;
        int y = 0;
        int w = r - l;
        int h = b - t;

        int timeTextViewWidth = timeTextView.getMeasuredWidth();
        int timeTextViewHeight = timeTextView.getMeasuredHeight();
        timeTextView.layout(x, y, x + timeTextViewWidth, y + timeTextViewHeight);

        // The title starts where the time label ends and shares its top edge.
        titleTextView.layout(x + timeTextViewWidth, y,
                x + timeTextViewWidth + titleTextView.getMeasuredWidth(),
                y + titleTextView.getMeasuredHeight());

        // Left column bottom: the title height, plus the poster height when the poster is shown.
        // The poster itself goes under the time label, inset by marginSize from the left.
        int column1Height = titleTextView.getMeasuredHeight();
        if (posterImageView.getVisibility() != GONE) {
            posterImageView.layout(x + marginSize, y + timeTextViewHeight,
                    x + marginSize + posterImageView.getMeasuredWidth(),
                    y + timeTextViewHeight + posterImageView.getMeasuredHeight());
            column1Height += posterImageView.getMeasuredHeight();
        }

        int column2Height = titleTextView.getMeasuredHeight();
        boolean hasPrevious = false;
        if (details1TextView.getVisibility() != GONE) {
            details1TextView.layout(x + timeTextViewWidth, y + column2Height,
                    x + timeTextViewWidth + details1TextView.getMeasuredWidth(),
                    y + column2Height + details1TextView.getMeasuredHeight());
            column2Height += details1TextView.getMeasuredHeight();
            hasPrevious = true;
        }
        if (details2TextView.getVisibility() != GONE) {
            details2TextView.layout(x + timeTextViewWidth, y + column2Height,
                    x + timeTextViewWidth + details2TextView.getMeasuredWidth(),
                    y + column2Height + details2TextView.getMeasuredHeight());
            column2Height += details2TextView.getMeasuredHeight();
            hasPrevious = true;
        }
        if (details3TextView.getVisibility() != GONE) {
            details3TextView.layout(x + timeTextViewWidth, y + column2Height,
                    x + timeTextViewWidth + details3TextView.getMeasuredWidth(),
                    y + column2Height + details3TextView.getMeasuredHeight());
            column2Height += details3TextView.getMeasuredHeight();
            hasPrevious = true;
        }
        if (details4TextView.getVisibility() != GONE) {
            details4TextView.layout(x + timeTextViewWidth, y + column2Height,
                    x + timeTextViewWidth + details4TextView.getMeasuredWidth(),
                    y + column2Height + details4TextView.getMeasuredHeight());
            column2Height += details4TextView.getMeasuredHeight();
            hasPrevious = true;
        }
        // The live row gets a marginSize gap above it only when some details line sits above it,
        // matching the margin onMeasure adds only when the details lines have nonzero total
        // height.
        if (liveShowProgressIcon.getVisibility() != GONE) {
            if (hasPrevious) {
                column2Height += marginSize;
            }
            // centerWidth is the icon's right edge. The progress bar starts marginSize to its
            // right and marginSize / 2 lower, for example 8 px lower with a 16 px margin. Only the
            // icon's height then advances the column.
            int centerWidth = x + timeTextViewWidth + liveShowProgressIcon.getMeasuredWidth();
            liveShowProgressIcon.layout(x + timeTextViewWidth, y + column2Height,
                    centerWidth, y + column2Height + liveShowProgressIcon.getMeasuredHeight());
            liveShowProgress.layout(marginSize + centerWidth, y + column2Height + (marginSize / 2),
                    marginSize + centerWidth + liveShowProgress.getMeasuredWidth(),
                    y + column2Height + (marginSize / 2) + liveShowProgress.getMeasuredHeight());
            column2Height += liveShowProgressIcon.getMeasuredHeight();
        }

        int disclosureViewHeight = disclosureView.getMeasuredHeight();
        // line2Height collects the heights of the rows below both columns (description and live
        // image), so the disclosure icon can be centered in the space above them.
        int line2Height = 0;
        if (details5TextView.getVisibility() != GONE) {
            // Below the taller column, as onMeasure counts it.
            column2Height = Math.max(column1Height, column2Height);
            int details5Y = y + column2Height;
            // The description is stretched from the left edge to the full width w, whatever its
            // measured width.
            details5TextView.layout(x, details5Y, w, details5Y + details5TextView.getMeasuredHeight());
            column2Height += details5TextView.getMeasuredHeight();
            line2Height = details5TextView.getMeasuredHeight();
        }

        if (liveImageView.getVisibility() != GONE) {
            // Vertically the live image goes below everything placed so far; when the description
            // is visible, column2Height already includes it at this point.
            int liveViewX = x + (w - liveImageView.getMeasuredWidth()) / 2; // this will be center horizontally
            int liveViewY = y + Math.max(column1Height, column2Height);
            liveImageView.layout(liveViewX, liveViewY,
                    liveViewX + liveImageView.getMeasuredWidth(),
                    liveViewY + liveImageView.getMeasuredHeight());
            line2Height += liveImageView.getMeasuredHeight();
        }

        // Centers the disclosure icon in the height left above line2Height. With h 200, icon 40
        // and line2Height 60, its top is (200 - 40 - 60) / 2 = 50.
        int disclosureY = y + (h - disclosureViewHeight - line2Height) / 2;
        disclosureView.layout(x + w - disclosureView.getMeasuredWidth(), disclosureY, x + w, disclosureY + disclosureViewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Time and disclosure are measured first because the text column gets the width they
        // leave. With a 400 px parent, a 60 px time label and a 40 px disclosure icon, the title
        // and details may use up to 300 px.
        measureChild(timeTextView, widthMeasureSpec, heightMeasureSpec);
        measureChild(disclosureView, widthMeasureSpec, heightMeasureSpec);
        int textWidth = MeasureSpec.makeMeasureSpec(parentWidth - timeTextView.getMeasuredWidth() - disclosureView.getMeasuredWidth(),
                MeasureSpec.AT_MOST);
        measureChild(titleTextView, textWidth, heightMeasureSpec);
        // details1Height accumulates the heights of every visible details line from 1 to 4,
        // mirroring the stack onLayout builds.
        int details1Height = 0;
        if (details1TextView.getVisibility() != GONE) {
            measureChild(details1TextView, textWidth, heightMeasureSpec);
            details1Height = details1TextView.getMeasuredHeight();
        }
        if (details2TextView.getVisibility() != GONE) {
            measureChild(details2TextView, textWidth, heightMeasureSpec);
            details1Height += details2TextView.getMeasuredHeight();
        }
        if (details3TextView.getVisibility() != GONE) {
            measureChild(details3TextView, textWidth, heightMeasureSpec);
            details1Height += details3TextView.getMeasuredHeight();
        }
        if (details4TextView.getVisibility() != GONE) {
            measureChild(details4TextView, textWidth, heightMeasureSpec);
            details1Height += details4TextView.getMeasuredHeight();
        }

        int posterHeight = 0;
        if (posterImageView.getVisibility() != GONE) {
            // The poster, live views, description and live image get the parent's full specs
            // rather than the narrowed text width.
            measureChild(posterImageView, widthMeasureSpec, heightMeasureSpec);
            posterHeight = posterImageView.getMeasuredHeight();
        }

        int liveHeight = 0;
        if (liveShowProgressIcon.getVisibility() != GONE) {
            measureChild(liveShowProgressIcon, widthMeasureSpec, heightMeasureSpec);
            measureChild(liveShowProgress, widthMeasureSpec, heightMeasureSpec);
            // Same rule as onLayout: the gap above the live row counts only when the details lines
            // add some height.
            int margin = (details1Height == 0) ? 0 : marginSize;
            liveHeight = margin + liveShowProgressIcon.getMeasuredHeight();
        }

        int details5Height = 0;
        if (details5TextView.getVisibility() != GONE) {
            measureChild(details5TextView, widthMeasureSpec, heightMeasureSpec);
            details5Height = details5TextView.getMeasuredHeight();
        }
        int liveImageHeight = 0;
        if (liveImageView.getVisibility() != GONE) {
            measureChild(liveImageView, widthMeasureSpec, heightMeasureSpec);
            liveImageHeight = liveImageView.getMeasuredHeight();
        }

        // The height is the title, then the taller of the poster and the details-plus-live stack,
        // then the live image and description rows, plus one marginSize. For example, 30 +
        // max(120, 80 + 20) + 0 + 40 + 16 = 206. The width is always the width spec's size.
        int totalHeight = titleTextView.getMeasuredHeight()
                + Math.max(posterHeight, details1Height + liveHeight)
                + liveImageHeight + details5Height + marginSize;
        setMeasuredDimension(parentWidth, totalHeight);
    }
}
