package com.sun.lwuit.impl.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputType;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.quatelin.mdcclient.debug.RMLogger;
import com.sun.lwuit.Display;

/**
 * LWUIT paints into an offscreen RGB_565 bitmap, which is copied onto this surface on each flush.
 * The view also turns Android key and touch events into LWUIT input.
 */
public class AndroidView extends SurfaceView implements SurfaceHolder.Callback
{
	private Canvas canvas;

	private int width = 1;
	private int height = 1;
	/**
	 * This is a 1x1 placeholder until showAndWaitUntilValid sizes the bitmap to the laid-out view.
	 */
	private Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);	
	private AndroidGraphics graphics = null;
	private AndroidImplementation implementation = null;
	private final KeyCharacterMap keyCharacterMap;
	/**
	 * The array serves as both the monitor and the visibility flag, so showAndWaitUntilValid can
	 * wait on it.
	 */
	private final boolean[] visiblelock = {false};
	private final Rect bounds = new Rect();
	private boolean fireKeyPress = false;
	private FrameLayout layout;
	/**
	 * It is volatile so that a change made by the surface callbacks is seen by whichever thread
	 * calls flushGraphics.
	 */
	private volatile boolean created = false;
	private final SurfaceHolder surfaceHolder;

	public AndroidView(FrameLayout layout, Activity context, AndroidImplementation impl) {
		super(context);
		this.layout = layout;
		implementation = impl;
		
		//fill parent and add to existing frame layout.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                
                layout.addView(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setEnabled(true);
		setClickable(true);
		setLongClickable(false);
		setWillNotCacheDrawing(false);
		
		graphics = new AndroidGraphics(impl, null);
		keyCharacterMap = KeyCharacterMap.load(0);

		setScrollContainer(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (implementation.editInProgress()) {
            //if text is in edit while an size change event happens buffer it so it can be later used when the text edit is done   
            implementation.setLastSizeChangedWH(w, h);
        } else {
            handleSizeChange(w, h);
        }
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		created = true;
		visibilityChangedTo(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		created = false;
		visibilityChangedTo(false);
	}
	
	
	
	/**
	 * This blocks until the surface is visible, so it must not run on the UI thread that delivers
	 * surfaceCreated.
	 */
	public void showAndWaitUntilValid() {
		RMLogger.getInstance().logFlow(getClass(), "calling showAndWait on on UiThread");
	    LWUITActivity.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				LWUITActivity.currentActivity.setContentView(layout);
				requestFocus();
			}
		});
		synchronized (visiblelock) {
			while(!visiblelock[0]) {
				try {
					visiblelock.wait();
				} catch (Exception e) {
				}
			}
		}
		
		// getWidth can still be 0 here, and Bitmap.createBitmap rejects a zero dimension, so each
		// size is at least 1. Under the lock handleSizeChange takes on the UI thread, so the two
		// never leave the graphics on one bitmap and the view showing another.
		synchronized (surfaceHolder) {
			width = Math.max(1, getWidth());
			height = Math.max(1, getHeight());
			initBitmaps(width, height);
		}
	}
	
	private void initBitmaps(int w, int h) {
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		// AndroidGraphics is pointed at the new canvas so later painting lands in the new bitmap.
		graphics.setCanvas(canvas);
	}
	
	
	private void visibilityChangedTo(boolean b) {
		//changed is used with hide/show notifies
		boolean changed = false;
		synchronized (visiblelock) {
			// Only real transitions reach showNotify or hideNotify. Window visibility and surface
			// callbacks both report the same state, and a repeated value changes nothing.
			if(b != visiblelock[0])
				changed = true;
			visiblelock[0] = b;
			visiblelock.notify();
		}
		
		if( implementation.getCurrentForm() != null && changed ) {
			if(b) {
				implementation.showNotifyPublic();
				implementation.getCurrentForm().repaint();
			} else {
				implementation.hideNotifyPublic();
			}
		}
	}
	
	
	@Override
    protected void onWindowVisibilityChanged (int visibility) {
    	super.onWindowVisibilityChanged(visibility);
    	visibilityChangedTo(visibility == View.VISIBLE);
    }
	
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        if (implementation.editInProgress()) {
			//if text is in edit while an size change event happens buffer it so it can be later used when the text edit is done   
			implementation.setLastSizeChangedWH(w, h);
        } else {
        	handleSizeChange(w, h);
        }
	}
	
	/**
	 * Handles a change in the surface size.
	 * @param w the new width
	 * @param h the new height
	 */
	public void handleSizeChange(int w, int h) {
	    
	    // Holding the surfaceHolder lock keeps onDraw from copying a bitmap while it is being
	    // replaced. For example, rotating from 480x800 to 800x480 reallocates because the width
	    // grew, and rotating back reallocates because the height grew.
	    synchronized (surfaceHolder) {
			if (width < w || height < h) {
				//the bitmaps are only reallocated when the surface grows
				initBitmaps(w, h);
			}
			width = w;
			height = h;
	    }	    

		// With no form yet, the size is stored but LWUIT is not told.
		if (implementation.getCurrentForm() == null) {
			return;
		}		
		
		Display.getInstance().sizeChanged(w, h);
	}
	
	@Override
	protected void onDraw(Canvas cva) {
	    synchronized (surfaceHolder) {
	        // When the clip is non-empty, the whole bitmap is drawn and the canvas clip limits
	        // what actually changes.
	        if (cva.getClipBounds(bounds)) {
	            cva.drawBitmap(bitmap, 0, 0, null);				
	        } else {
	            bounds.intersect(0, 0, width, height);
	            cva.drawBitmap(bitmap, bounds, bounds, null);
	        }
	    }
    }
        
        @SuppressLint("WrongCall")
        public void flushGraphics(android.graphics.Rect r)
        {
        	// Nothing is drawn while the surface does not exist. unlockCanvasAndPost runs only for
        	// a canvas that lockCanvas returned, and paint errors are logged rather than thrown.
        	if(!created) {
        	    return;
        	}
            Canvas canvas = null;
            
            try {
                canvas = surfaceHolder.lockCanvas(r);
                if (canvas != null) {
                	onDraw(canvas);
                }
            } catch (Throwable e) {
                Log.e("LWUIT", "paint problem.", e);
            } finally {
                if (canvas != null) {
                	surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }           
            
       }
        
        
        @SuppressLint("WrongCall")
        public void flushGraphics()        
        {
        	if(!created) {
        	    return;
        	}
            Canvas canvas = null;
            
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                	onDraw(canvas);
                }
            } catch (Throwable e) {
                Log.e("LWUIT", "paint problem.", e);
            } finally {
                if (canvas != null) {
                	surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
       }
        
	/**
	 * onKeyDown passes true as up, so Display.keyPressed fires on the physical press. Returning
	 * false for media play/pause and the headset hook leaves those keys to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		onKeyUpDown(true, keyCode, event);
		//media play/pause and headset hook keys are left to the system
		return keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_HEADSETHOOK;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		onKeyUpDown(false, keyCode, event);
		return keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && keyCode != KeyEvent.KEYCODE_HEADSETHOOK;
	}
	
	private final void onKeyUpDown(boolean up, int keyCode, KeyEvent event) {
		// Auto-repeat events are dropped, so holding a key gives exactly one press and one
		// release.
		if (event.getRepeatCount() > 0) {
			return;	
		}
		
		//ignore all keypresses when there is no form (scenario: keypress while loading screen)
		if (implementation.getCurrentForm() == null) {
			return;
		}

		keyCode = internalKeyCodeTranslate(keyCode);
		
		// fireKeyPress is true while the centre key is physically down, and the four direction
		// keys are ignored for that time.
		if (keyCode == -23450) {
			//fire key
			fireKeyPress = up;
		} else if (keyCode == -23459 || keyCode == -23458 || keyCode == -23456 || keyCode == -23457) {
			//This is implemented for the 4 gamepad keys
			if (fireKeyPress) {
				return; //do not further process while the fire key is held down
			}
		}
		
		//the symbol key is ignored
		if (keyCode == KeyEvent.KEYCODE_SYM) {
			return;
		}

		switch(keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
				//modifier keys.  nothing.
				return;
            case -23452: //back
            	// While the virtual keyboard is showing, back only closes the keyboard and is not
            	// passed to LWUIT.
            	if(implementation.isVirtualKeyboardShowing()) {
            		implementation.clearVirtualKeyboard();
            		return;
            	}
            	
				if (up) {
					Display.getInstance().keyPressed(keyCode);
				} else {
					Display.getInstance().keyReleased(keyCode);
				}
				return;

            case -23454: //clear
            case -23453: //delete
            case -23451: //menu
            case -23450: //fire
            case -23459: //down
            case -23458: //up
            case -23457: //right
            case -23456: //left
			if (up) {
				Display.getInstance().keyPressed(keyCode);
			} else {
				Display.getInstance().keyReleased(keyCode);
			}
			return;
            	// Character keys are delivered only on the physical press, as an immediate press
            	// and release of the mapped character.
            	default: {
            		if (up) {
            		
            			int metaState = 0;
                        if(event.isShiftPressed()) metaState = KeyEvent.META_SHIFT_ON; 
            			if(event.isAltPressed()) metaState = metaState | KeyEvent.META_ALT_ON;
            			if(event.isSymPressed()) metaState = metaState | KeyEvent.META_SYM_ON;
                                // keypad
            			int key = keyCharacterMap.get(keyCode, metaState);

            			Display.getInstance().keyPressed(key);
            			Display.getInstance().keyReleased(key);
            		}
            	}
            	return;
            }
	}
	
	
	
	/**
	 * Every touch is consumed. Actions other than down, up and move have no effect.
	 */
	public boolean onTouchEvent (MotionEvent event) {
		
		//ignore all touches when there is no form (scenario: touch while loading screen)
		if (implementation.getCurrentForm() == null) {
			return true;
		}		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			implementation.pointerPressed((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_UP:
			implementation.pointerReleased((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			implementation.pointerDragged((int) event.getX(), (int) event.getY());
			break;
		}
		return true;
	}
	
	/**
	 * Multiple-key events are consumed and never reach LWUIT.
	 */
	public boolean onKeyMultiple (int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}
        
        public AndroidGraphics getGraphics() {
        	return graphics;            
        }
        
        public int getViewHeight() {
        	return height;
        }

        public int getViewWidth() {
        	return width;
        }

    /**
     * TYPE_NULL with a non-editor BaseInputConnection makes the soft keyboard send plain key
     * events, and these arrive in onKeyDown.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_NONE;
        outAttrs.inputType = InputType.TYPE_NULL;
        return new BaseInputConnection(this, false);
    }
    
	/*
	 * Translation between Android keys and internal keys
	 */
	private final int internalKeyCodeTranslate(int keyCode) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keyCode = -23452;
			break;
		case KeyEvent.KEYCODE_CLEAR:
			keyCode = -23454;
			break;
		case KeyEvent.KEYCODE_DEL:
			keyCode = -23453;
			break;
		case KeyEvent.KEYCODE_MENU:
			keyCode = -23451;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyCode = -23458;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyCode = -23459;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyCode = -23456;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyCode = -23457;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			keyCode = -23450;
			break;
		}
		return keyCode;
	}
	
	@Override
	public boolean isOpaque() {
		return true;
	}
        
        /**
         * Returning true lets the soft keyboard attach to this view.
         */
        @Override
        public boolean onCheckIsTextEditor() {
            return true;
        }

}
