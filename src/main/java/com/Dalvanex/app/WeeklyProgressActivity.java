/*
 * Draws a single gauge comparing actual hours with the hours expected so far, using the fixed
 * values 27.5 and 55. onCreate builds a white vertical LinearLayout holding one ArcView. ArcView
 * paints a cyan 270 degree track and overlays a sweep proportional to actual divided by expected.
 * The sweep is green while it fits the track and red once it would overflow.
 */
package com.Dalvanex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class WeeklyProgressActivity extends Activity{


    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        LinearLayout LL = new LinearLayout(this);
        LL.setBackgroundColor(Color.WHITE);
        LL.setOrientation(LinearLayout.VERTICAL);

        View setup = new ArcView(this, 27.5f, 55f);
        setup.setBackgroundColor(Color.WHITE);
        LL.addView(setup);

        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LLParams.gravity = Gravity.CENTER_HORIZONTAL;         //center horizontally
        LL.setLayoutParams(LLParams);

        setContentView(LL);
    }

    private static class ArcView extends View {



        RectF rectF;

        Float upToNow;
        Float actualHrs;
        /**
         * One Paint serves every draw; onDraw sets each attribute it needs before each drawArc, so
         * the order of the setColor calls decides each arc's colour.
         */
        Paint p;

        public ArcView(Context context, Float _actualHrs, Float _upToNow) {
            super(context);
            upToNow = _upToNow;
            actualHrs = _actualHrs;

            setFocusable(true);

            p = new Paint();


            // The oval spans fixed pixel coordinates 160 to 650 on both axes, so the gauge does
            // not scale with the view size.
            rectF = new RectF(160,160,650,650);
        }

        protected void onDraw(Canvas canvas){
            canvas.drawColor(Color.WHITE);

            p.setAntiAlias(true);
            p.setColor(Color.CYAN);         //pick the color
            p.setStyle(Style.STROKE);       //set how the stroke looks

            p.setStrokeWidth(210);   //stroke dimensions

            p.setStrokeCap(Cap.BUTT); //set how the curve starts and ends
            p.setStyle(Paint.Style.STROKE);                  //set the style of drawing

            // Android measures angles clockwise from three o'clock. Starting at 135 and sweeping
            // 270 runs from lower left over the top to lower right, leaving the bottom quarter
            // open.
            canvas.drawArc(rectF, 135, 270, false, p);      //draw the background arc...

            // Slightly wider than the track, so the progress stroke covers its edges.
            p.setStrokeWidth(213);   //stroke dimensions

            // sweep is the share of actual hours, capped at the full 270 degree arc
            Float pct = actualHrs/upToNow;
            // With 27.5 and 55, pct is 0.5 and the sweep is 135 degrees, drawn green. With 66
            // actual hours, pct is 1.2, giving 324, which is capped to 270 and drawn red.
            Float drawPct = (pct*270);
            if(drawPct > 270) {
                drawPct = 270f;
                p.setColor(Color.RED);      //pick the color
            } else
                p.setColor(Color.GREEN);         //pick the color

            canvas.drawArc(rectF, 135, drawPct, false, p);      //and put it together!
        }
    }
}
