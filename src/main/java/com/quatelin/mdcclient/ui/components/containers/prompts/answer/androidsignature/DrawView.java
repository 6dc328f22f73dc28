/*
 * Captures a handwritten signature on Android: touch events are collected as lists of points,
 * onDraw turns each list into a path and paints it both on screen and onto an off-screen white
 * bitmap, and the signature getters save that bitmap as two PNG files and return their paths. A
 * previously saved signature named in the host activity's intent is painted underneath the
 * strokes. The captureAreaChanged flag links the touch handler to onDraw, and the prepared flag
 * stops the PNG files from being written again until new strokes are drawn.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.debug.RMLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DrawView extends View {

    /**
     * Fields
     */
	List<Point> points = new ArrayList<Point>(1000);
    /**
     * Completed strokes, one point list per finger lift, all replayed on every stroke redraw.
     */
    List<List<Point>> totalPoints = new ArrayList<List<Point>>(20);
    Paint paint = new Paint();
    Matrix identityMatrix = new Matrix();
    Draw context;
    Path pathToDraw = new Path();
    private boolean isFirstPoint = false;
    private boolean captureAreaChanged = false;
	private String compressedImage = "";
	private String fullImage = "";
	private boolean prepared = false;
	Bitmap signatureBitmap;
	private Bitmap canvasBitmap;
	private Canvas drawCanvas;
	private int imageTargetHeight;
	private int imageTargetWidth;
	private Config config = Config.ARGB_8888;
	private int displayTargetHeight;
	private int displayTargetWidth;
	
	private static final float STROKE_WIDTH = 3.0f;
    /**
     * Constructor
     * 
     * @param context
     */
    public DrawView(Context context, int imageWidth, int imageHeight, int displayWidth, int displayHeight) {
        super(context);
        imageTargetWidth = imageWidth;
        imageTargetHeight = imageHeight;
        // The hosting Context must be a Draw, otherwise this cast throws ClassCastException; it
        // supplies the intent and enableSubmit.
        this.context = (Draw) context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        // Color and transparency of the pen
        paint.setColor(Color.BLACK);

        if(this.context.getIntent().hasExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignatureFull"))
        {
        	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0) {
    			RMLogger.getInstance().log(this, "A previous signature exists, opening it.", RMLogger.DEBUG_CAT_INFO);
    		}
        	// Decodes the image at the path stored in the extra; if decoding fails,
        	// signatureBitmap stays null and the view starts blank.
        	signatureBitmap = BitmapFactory.decodeFile(this.context.getIntent().getStringExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignatureFull"));

        	
        }
        else if((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_INFO) != 0)
		{
        	RMLogger.getInstance().log(this, "A previous signature does not exist.", RMLogger.DEBUG_CAT_INFO);
		}
        
        displayTargetHeight = displayHeight;
        displayTargetWidth = displayWidth;
        setDrawingCacheEnabled(true); 
        // The backing bitmap uses the display size, not the image size; the image size is applied
        // only when scaling at save time.
        canvasBitmap = Bitmap.createBitmap(displayWidth, displayHeight, config);
        canvasBitmap.eraseColor(Color.WHITE);
        drawCanvas = new Canvas(canvasBitmap);
        
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
    	// The loaded signature is painted on every frame, to the screen and to the backing bitmap,
    	// so it stays underneath any new strokes.
    	if(signatureBitmap != null)
    	{
    		canvas.drawBitmap(signatureBitmap, identityMatrix, paint);
    		drawCanvas.drawBitmap(signatureBitmap, identityMatrix, paint);
    	}
        // Strokes are replayed only after a touch has set this flag; it is cleared at the end, and
        // onTouchEvent sets it again on the next event.
        if(captureAreaChanged)
        {
	        // New strokes make any PNG files already written stale, so the next getter call writes
	        // fresh ones.
	        prepared = false;
	        for (List<Point> vector : totalPoints) {
	            isFirstPoint = true;
	            pathToDraw.reset();
	
	            for (Point point : vector) {
	            	// The first point of each list starts a subpath with moveTo and later points
	            	// extend it with lineTo, e.g. points (10,10), (20,15), (30,12) give two joined
	            	// segments.
	            	if(isFirstPoint){
	            		isFirstPoint = false;
	            		pathToDraw.moveTo(point.x, point.y);
	            	}
	            	else 
	            	{
	            		pathToDraw.lineTo(point.x, point.y);
	            	}
	                
	            }
	            drawCanvas.drawPath(pathToDraw, paint);
	            canvas.drawPath(pathToDraw, paint);
	        }
	
	        pathToDraw.reset();
	        isFirstPoint = true;
	        for (Point point : points) {
	        	if(isFirstPoint){
	        		isFirstPoint = false;
	        		pathToDraw.moveTo(point.x, point.y);
	        	}
	        	else 
	        	{
	        		pathToDraw.lineTo(point.x, point.y);
	        	}
	            
	        }
	        drawCanvas.drawPath(pathToDraw, paint);
	        canvas.drawPath(pathToDraw, paint);
	        captureAreaChanged = false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if(!captureAreaChanged)
    	{
    		captureAreaChanged = true;
    		context.enableSubmit();
    	}
        // Down, move and any other non-up action append the coordinates of the last pointer and
        // request a redraw; only ACTION_UP ends the stroke, and it does not redraw.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            Point point = new Point();
            point.x = event.getX(event.getPointerCount() - 1);
            point.y = event.getY(event.getPointerCount() - 1);
            points.add(point);
            invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The list object itself is stored, so points must be replaced with a new list rather
            // than cleared.
            totalPoints.add(points);
            points = new ArrayList<Point>();
        }
        return true;
    }

    public void setSignature(){
    	
    }
    public String getSignature() {
    	
        prepareSignatureFiles();
        return compressedImage;
    }

    public String getSignatureFull() {
    	
        prepareSignatureFiles();
        return fullImage;
    }
    
    /**
     * Returns true when every pixel equals -1, which as an ARGB int is opaque white (Color.WHITE);
     * the break leaves only the row loop, so later rows are still scanned but the result stays
     * false.
     */
    public boolean isEverythingNegativeOne(Bitmap bmp)
    {
    	boolean isOne = true;
    	for(int i = 0; i < bmp.getHeight(); i++)
    	{
    		for(int j = 0; j < bmp.getWidth(); j++)
    		{
    			if(bmp.getPixel(j, i) != -1)
    			{
    				isOne = false;
    				break;
    			}
    		}
    	}
    	return isOne;
    }

	private void prepareSignatureFiles() {
		if(!isEmpty() && !prepared)
        {
        	try {
        		Bitmap fullBitmap = canvasBitmap.copy(config, true);
				// Scales a copy to the target image size without filtering; the display-size copy
				// is saved as the full image.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(fullBitmap, imageTargetWidth, imageTargetHeight, false);
				
				File tmpFile, fullTmpFile;
				String path= "";
				
				// Files go to the external log directory when external storage is mounted,
				// creating it with mkdir if absent, and otherwise to the app's internal files
				// directory.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
					System.out.println("log files are stored in the external storage");
					path = MainAnchorPoint.getExternalLogDir();
					File logDir = new File(path);
					boolean logDirExists = logDir.exists();
					if(!logDirExists)
					{
						System.out.println("creating directory as it doesn't exist");
						new File(path).mkdir();
					}
				}
				else {
				System.out.println("log files are stored in the local files directory");
					path+=RMMobile.getInstance().getAndroidActivity().getApplicationContext().getFilesDir();
				}
		        // Each name carries the current time in milliseconds; the two calls may return
		        // different values, so the pair of names need not share a suffix.
		        tmpFile = new File(path, "tempSignature-" + Calendar.getInstance().getTimeInMillis() + ".png");
		        fullTmpFile = new File(path, "tempSignatureFull-" + Calendar.getInstance().getTimeInMillis() + ".png");
		        if(tmpFile.exists())
		        {
		        	tmpFile.delete();
		        	tmpFile.createNewFile();
		        }
		        else
		        	tmpFile.createNewFile();
		        if(fullTmpFile.exists())
		        {
		        	fullTmpFile.delete();
		        	fullTmpFile.createNewFile();
		        }
		        else
		        	fullTmpFile.createNewFile();
		        
				
				FileOutputStream fos = new FileOutputStream(tmpFile);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				FileOutputStream fos2 = new FileOutputStream(fullTmpFile);
				fullBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos2);
				fos2.close();
				compressedImage = tmpFile.getPath();
				fullImage = fullTmpFile.getPath();
			} catch (FileNotFoundException e) {
				
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
	    			RMLogger.getInstance().log(this, "File not found exception while attempting to write the png during signature saving.", RMLogger.DEBUG_CAT_ERROR);
	    		}
			} catch (IOException e) {
				if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
	    			RMLogger.getInstance().log(this, "IO Exception while creating the new file that will store our signature png", RMLogger.DEBUG_CAT_ERROR);
	    		}
			}
        	// Set even when writing failed, so later calls return the previous paths (or empty
        	// strings) until onDraw clears the flag after new strokes.
        	prepared = true;
        }

		destroyDrawingCache();
        setDrawingCacheEnabled(false);
	}

    public boolean isEmpty() {
        // Empty means no stroke in progress, no completed strokes and no loaded previous
        // signature.
        return (points.size() == 0 && totalPoints.size() == 0 && signatureBitmap == null);
    }

    public void clear() {
        points.clear();
        totalPoints.clear();
        canvasBitmap = Bitmap.createBitmap(displayTargetWidth, displayTargetHeight, config);
        canvasBitmap.eraseColor(Color.WHITE);
        drawCanvas = new Canvas(canvasBitmap);
        if(signatureBitmap != null)
        {
        	signatureBitmap = null;
        }
        invalidate();
    }

}
