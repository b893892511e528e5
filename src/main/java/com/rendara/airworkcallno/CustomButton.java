/*
 * Button that paints over its normal background a large centred label, a white subtitle, and,
 * below them, details split on commas, one line each. setLabelAndDetails and setInfo change the
 * text fields and call invalidate so onDraw repaints. All positions are fixed pixel offsets from
 * the top.
 */
package com.rendara.airworkcallno;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    public String label = "";
    public String subtitle = "";
    public String details = "";

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelAndDetails(String label, String details) {
        this.label = label;
        this.details = details;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas); //Let the button draw itself

        // Large label text
        Paint paintLabel = new Paint();
        // Text sizes are in pixels and do not scale with screen density. The label uses the
        // Paint's default colour.
        paintLabel.setTextSize(240);

        float fontWidth = paintLabel.measureText(label);
        // Centres the text: with a width of 400 and a text width of 150, x is (400 − 150) / 2 =
        // 125, using integer division.
        int startX = (int) (getWidth() - fontWidth) / 2;
        canvas.drawText(label, startX, 180, paintLabel);

        // Subtitle text
        Paint paintSubtitle = new Paint();
        paintSubtitle.setTextSize(80);
        paintSubtitle.setColor(Color.WHITE);
        fontWidth = paintSubtitle.measureText(subtitle);

        startX = (int) (getWidth() - fontWidth) / 2;
        canvas.drawText(subtitle, startX, 300, paintSubtitle);

        // Empty details become " ,", which splits into a single space, so one blank line is drawn;
        // the field keeps the substituted value.
        if (details.isEmpty()) {
            details = " ,";
        }
        String[] lines = details.split(",");
        // An empty array happens when details holds only commas, such as ",,", because split drops
        // trailing empty strings.
        if (lines.length == 0) {
            return;
        }
        Paint paintDetails = new Paint();
        paintDetails.setTextSize(80);
        paintDetails.setColor(Color.WHITE);
        int idx = 1;
        for (String line: lines) {
            fontWidth = paintDetails.measureText(line);
            startX = (int) (getWidth() - fontWidth) / 2;
            // The first details baseline is at 420, and each further line is 120 pixels lower:
            // 540, 660, and so on.
            canvas.drawText(line, startX, 300 + idx * 120, paintDetails);
            idx++;
        }
    }

    public void setInfo(String info) {
        label = info;
        invalidate();
    }

    public CustomButton(Context context) {
        super(context);
    }

}
