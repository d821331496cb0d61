/*
 * Draws a compass readout centred in the view. The current heading is shown in degrees with its
 * compass point, inside two open rings turned by the heading and the bearing, and a distance and
 * bearing caption runs along a circle around them. A caller passes heading, bearing and distance
 * to updateDirection, which stores them and calls invalidate so that onDraw repaints. The rings
 * stay hidden until that first call. The paints are set up once in init, and onDraw adjusts the
 * canvas scale and the text sizes for screen density on every draw.
 */
package uk.co.fenvavik.mecca;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class MyCompassView extends View {
	private float direction = 0f;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintt2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays true until updateDirection is first called, and while it is true onDraw leaves out
	 * both rings.
	 */
	private boolean firstDraw;
	float kaabaBearing;
	String kaabaDistance;

	public MyCompassView(Context context) {
		super(context);
		init();
	}

	public MyCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xff333333);
		paint.setAntiAlias(true);
		paint4.setAntiAlias(true);
		// Converts dp to pixels with rounding, so at density 2, 36 dp gives 72.5 and then 72 px.
		float scale = getResources().getDisplayMetrics().density;
	    int ppx = (int) (36 * scale + 0.5f);
		paint4.setTextSize(ppx);
		paint4.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		paint4.setColor(0xff333333);
		paint3.setStyle(Paint.Style.STROKE);
		paint3.setStrokeWidth(3);
		paint3.setColor(0xff339933);
		paint3.setAntiAlias(true);
		paintt.setAntiAlias(true);
	    int ppx2 = (int) (12 * scale + 0.5f);
		paintt.setTextSize(ppx2);
		paintt.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));		
		paintt.setColor(0xffAAAAAA);
		paintt2.setAntiAlias(true);
		paintt2.setTextSize(ppx2);
		paintt2.setColor(0xff333333);		
		firstDraw = true;		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size the parent offers in both directions, whatever the measure mode.
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cxCompass = getMeasuredWidth() / 2;
		int cyCompass = getMeasuredHeight() / 2;
	      
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    float density = dm.density;
	    
	    // Density is compared exactly, so only 2 and 3 rescale. At density 2 the canvas grows 1.4
	    // times about the centre, and the text size is divided by 1.4 to undo it: 72.5 / 1.4 gives
	    // 51, which draws at about 71 px.
	    if (density==2){
		 canvas.scale( 1.4f, 1.4f,cxCompass,cyCompass);
			float scale = getResources().getDisplayMetrics().density;
		    int ppx = (int) ((36 * scale + 0.5f)/1.4);		    
			paint4.setTextSize(ppx);		    
			int ppx2 = (int) ((12 * scale + 0.5f)/1.4);		    
			paintt.setTextSize(ppx2);
			paintt2.setTextSize(ppx2);
	    } else if (density==3){
			 // At density 3 the text size of 108.5 / 2 gives 54, which doubles back to 108 px. Any
			 // other density keeps the sizes set in init.
			 canvas.scale( 2f, 2f,cxCompass,cyCompass);
			 float scale = getResources().getDisplayMetrics().density;
		     int ppx = (int) ((36 * scale + 0.5f)/2);		    
			 paint4.setTextSize(ppx);	
			 int ppx2 = (int) ((12 * scale + 0.5f)/2);		    
			 paintt.setTextSize(ppx2);
			 paintt2.setTextSize(ppx2);			 
	    } else {
		 canvas.scale( 1f, 1f,cxCompass,cyCompass);	    	
	    } 
				
		RectF oval = new RectF();
		RectF oval2 = new RectF();		
		// The ring radii of 90 and 98 and the caption radius of 108 are in canvas units before the
		// density scale is applied.
		oval.set(cxCompass - 90, cyCompass - 90, cxCompass + 90, cyCompass + 90);
		oval2.set(cxCompass - 98, cyCompass - 98, cxCompass + 98, cyCompass + 98);

		
		if(!firstDraw) {
			// Each arc spans 340 degrees and leaves a 20-degree gap centred at the start angle
			// minus 10. At heading 0 the first gap sits at -90, the top of the view, and it moves
			// counter-clockwise as the heading grows. The second ring's gap sits at the top when
			// the heading equals the bearing.
			canvas.drawArc(oval, -direction-80, 340, false, paint);
			canvas.drawArc(oval2, -direction+kaabaBearing-80, 340, false, paint3);
		}
		// Formatting rounds to whole degrees, so 359.6 would read "360°", and this case is shown
		// as 0.
		String headingText = String.format("%.0f", direction)+"\u00B0";
		if(headingText.equals("360\u00B0")){
			headingText = "0\u00B0";
		}
		int heading = Math.round(direction);
		int bearing = Math.round(kaabaBearing);	
		// After rounding, a heading one degree off the bearing turns the number green, and an
		// exact match also adds a green glow. For example, a heading of 120 against a bearing of
		// 121 gives green without the glow.
		if (heading == bearing+1 | heading == bearing-1){
			paint4.setColor(0xff339933);
			paint4.clearShadowLayer();
		} else if (heading==bearing) {
			paint4.setShadowLayer(2, 0, 0, 0xff339933);
			paint4.setColor(0xff339933);
		} else {
			paint4.setColor(0xff333333);
			paint4.clearShadowLayer();
		}
		// Centres the text horizontally by measuring it with the paint's current size.
		float startPositionX = (getMeasuredWidth() - paint4.measureText(headingText)) / 2.0f;		
		canvas.drawText(headingText, startPositionX, cyCompass+16, paint4);
		// 32 compass points; the trailing "N" covers rounding up to 360
		String[] compassPoints = {"N","NbE","NNE","NEbN","NE","NEbE","ENE","EbN","E","EbS","ESE","SEbE","SE","SEbS","SSE","SbE","S","SbW","SSW","SWbS","SW","SWbW","WSW","WbS","W","WbN","WNW","NWbW","NW","NWbN","NNW","NbW","N"};
		// Each point covers 11.25 degrees. A bearing of 355 gives 355 / 11.25 = 31.56, which
		// rounds to index 32, the trailing "N".
		String bearingPoint = compassPoints[(int)Math.round(((Math.round(kaabaBearing) % 360) / 11.25))];
		String headingPoint = compassPoints[(int)Math.round(((heading % 360) / 11.25))];
		float startPositionX2 = (getMeasuredWidth() - paintt2.measureText(headingPoint)) / 2.0f;		
		canvas.drawText(headingPoint, startPositionX2, cyCompass+38, paintt2);		
		Path path = new Path();
		// The caption is laid along this circle, outside both rings.
		path.addCircle(cxCompass, cyCompass, 108, Path.Direction.CW);
		canvas.drawTextOnPath("DISTANCE: "+kaabaDistance+" \u2022 BEARING: "+bearing+"\u00B0"+" ("+bearingPoint+")", path,(float)0.0, (float)0.0, paintt);
	}
	
	/**
	 * Stores all three values together, then invalidate schedules onDraw so the view redraws with
	 * them.
	 */
	public void updateDirection(float dir,float bearing,String distance) {
		this.kaabaBearing = bearing;
		this.kaabaDistance = distance;
		this.firstDraw = false;
		this.direction = dir;
		invalidate();
	}
}
