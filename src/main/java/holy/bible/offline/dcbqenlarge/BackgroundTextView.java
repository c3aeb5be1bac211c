/*
 * Text view that draws a dark translucent box behind each laid-out line of its text. The boxes are
 * rebuilt from the current layout on every draw, so they follow wrapping and size changes; before
 * the first layout, only the text is drawn.
 */
package holy.bible.offline.dcbqenlarge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BackgroundTextView extends AppCompatTextView {

    public BackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();

        // Paints a translucent black box behind every text line before the text itself
        if (layout != null) {
            int linesCount = layout.getLineCount();
            Paint paint = new Paint();
            Rect bounds = new Rect();

            paint.setColor(Color.BLACK);
            paint.setAlpha(200);

            for (int i = 0; i < linesCount; i++) {
                bounds.top = getLayout().getLineTop(i);
                // Each box reaches 10 pixels past the line's left and right ends.
                bounds.left = (int) (getLayout().getLineLeft(i) - 10f);
                bounds.right = (int) getLayout().getLineRight(i) + 10;
                // Added line spacing is taken off the bottom of every line except the last, so
                // neighbouring boxes are separated by that spacing instead of touching.
                bounds.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == linesCount ? 0f : getLayout().getSpacingAdd()));

                canvas.drawRect(bounds, paint);
            }
        }

        super.draw(canvas);
    }
}
