// Stand-in for PlumbTextView (not served): draws text in vertical columns, right to left.
package cc.sayaki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class PlumbTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float charHeight, columnWidth, gap;
    private CharSequence text = "";

    public PlumbTextView(Context context) {
        this(context, null);
    }

    /**
     * The style is fixed here at 16sp and 0xFF333333, and the attributes passed in are not read.
     * The library view takes its text size and colour from XML attributes.
     */
    public PlumbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        paint.setColor(0xFF333333);
        paint.setTextAlign(Paint.Align.CENTER);
        float size = paint.getTextSize();
        Paint.FontMetrics fm = paint.getFontMetrics();
        charHeight = Math.max(size, fm.descent - fm.ascent);
        columnWidth = Math.max(size, paint.measureText("\u4e2d"));
        gap = columnWidth / 2;
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    // Columns of at most perColumn characters; '\n' starts a new column.
    private List<String> columns(int perColumn) {
        List<String> cols = new ArrayList<String>();
        if (text.length() == 0) return cols;
        perColumn = Math.max(1, perColumn);
        for (String part : text.toString().split("\n", -1)) {
            if (part.length() == 0) cols.add("");
            for (int i = 0; i < part.length(); i += perColumn) {
                cols.add(part.substring(i, Math.min(part.length(), i + perColumn)));
            }
        }
        return cols;
    }

    private int perColumn(int height) {
        return (int) ((height - getPaddingTop() - getPaddingBottom()) / charHeight);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean bounded = MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED;
        List<String> cols = columns(bounded ? perColumn(MeasureSpec.getSize(heightSpec)) : 20);
        int longest = 0;
        for (String c : cols) longest = Math.max(longest, c.length());
        int h = (int) Math.ceil(longest * charHeight) + getPaddingTop() + getPaddingBottom();
        int n = cols.size();
        int w = (int) Math.ceil(n * columnWidth + Math.max(0, n - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() - getPaddingRight() - columnWidth / 2;
        float top = getPaddingTop() - paint.getFontMetrics().ascent;
        for (String col : columns(perColumn(getHeight()))) {
            for (int i = 0; i < col.length(); i++) {
                canvas.drawText(col, i, i + 1, x, top + i * charHeight, paint);
            }
            x -= columnWidth + gap;
        }
    }
}
