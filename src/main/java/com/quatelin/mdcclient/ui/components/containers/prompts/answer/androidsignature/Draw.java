package com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelin.mdcclient.debug.RMLogger;
import com.sun.lwuit.Display;

import java.io.File;

/**
 * Activity where the user draws a signature. It returns the paths of a small and a full image, or
 * signatureSupplied false when nothing was drawn.
 */
public class Draw extends Activity implements View.OnClickListener {

	// 7" X 1.75"

	private static final float WIDTH_IN_INCHES  = 7.0f;
	/**
	 * A 7 x 1.75 inch area has a 4:1 shape, which matches TARGET_IMAGE_ASPECT_RATIO.
	 */
	private static final float HEIGHT_IN_INCHES = 1.75f;

	private static final float TARGET_IMAGE_ASPECT_RATIO = 4.0f;
	/**
	 * These are static and shared by all instances, but every onCreate rewrites them before use.
	 */
	private static float TARGET_IMAGE_WIDTH  = 600.0f;
	private static float TARGET_IMAGE_HEIGHT = 150.0f;

	Button clear, cancel, submit;
	DrawView drawView;
	private String previousSignature;
	private String previousSignatureFull;

	@SuppressLint("ResourceType")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Use up to 80% of the usable screen space, and keep the signature canvas at a constant aspect ratio.
		int displayWidth  = Display.getInstance().getDisplayWidth();
		int displayHeight = (int)(((double)Display.getInstance().getDisplayHeight()) * 0.8);
		int maxWidth = (int)(((double)displayWidth) * 0.8);

		/*
		 * These interface with the Android metrics system in order to estimate the device physical size.
		 */
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float xdpi = dm.xdpi; // dots per inch in x direction
        // Example: at 320 dpi, 320 * 7 * 2 = 4480 px wide and 320 * 1.75 * 2 = 1120 px tall. At
        // 160 dpi the result is 1120 x 280.
        int xphyspixels = (int)(xdpi * WIDTH_IN_INCHES * (xdpi / 160)); // in pixels, scaled against a 160 DPI baseline.
        float ydpi = dm.ydpi; // dots per inch in y direction
        int yphyspixels = (int)(ydpi * HEIGHT_IN_INCHES * (ydpi / 160)); // in pixels, scaled against a 160 DPI baseline.

        int tmpSignatureHeight;
		int signatureHeight = yphyspixels;
		int signatureWidth = xphyspixels;

		// getIntent returns the intent that started this activity.
		if (getIntent().hasExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.signatureHeight")) {
			tmpSignatureHeight = getIntent().getIntExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.signatureHeight", 50);
		} else {
			tmpSignatureHeight = 0;
		}

		// Saved image size: -1 keeps the physical pixel size, -2 gives 200 x 50, and any other
		// value h gives 4h x h.
		if (tmpSignatureHeight == -1) {
			TARGET_IMAGE_HEIGHT = yphyspixels;
			TARGET_IMAGE_WIDTH = xphyspixels;
		} else if (tmpSignatureHeight == -2) {
			// just the stock ones
			TARGET_IMAGE_HEIGHT = 50.0f;
			TARGET_IMAGE_WIDTH = TARGET_IMAGE_HEIGHT * TARGET_IMAGE_ASPECT_RATIO;
		} else {
			TARGET_IMAGE_HEIGHT = tmpSignatureHeight;
			TARGET_IMAGE_WIDTH = TARGET_IMAGE_HEIGHT * TARGET_IMAGE_ASPECT_RATIO;
		}

		// Height is clamped first and width second, and the second step recomputes the height, so
		// the canvas ends up within both limits at 4:1. Example on a 1280 x 800 display: the
		// limits are 1024 wide and 640 tall. 4480 x 1120 first becomes 2560 x 640, then 1024 x
		// 256.
		if (signatureHeight > displayHeight) {
			signatureHeight = displayHeight;
			signatureWidth  = (int)(signatureHeight * TARGET_IMAGE_ASPECT_RATIO);
		}

		if (signatureWidth > maxWidth) {
			signatureWidth  = maxWidth;
			signatureHeight = (int)(signatureWidth / TARGET_IMAGE_ASPECT_RATIO);
		}

		// Window.FEATURE_NO_TITLE must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		//define layout parameters, for "mainLayout", and set it
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(signatureWidth, signatureHeight);
		mainLayout.setLayoutParams(lp0);

		//NOTE: 0,0 is top left corner, width,height is bottom right corner
		drawView = new DrawView(this, (int)TARGET_IMAGE_WIDTH, (int)TARGET_IMAGE_HEIGHT, signatureWidth, signatureHeight);

		drawView.setBackgroundColor(Color.WHITE);

		//define layout parameters, for "drawView", then add to "mainLayout"
		mainLayout.addView(drawView, lp0);

		//define layout parameters, for "linLayout", and set it
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpButton.bottomMargin += 5;
		lpButton.topMargin += 5;
		lpButton.leftMargin += 5;
		lpButton.rightMargin += 5;

		//the LinearLayout will have a HORIZONTAL orientation, within "mainLayout" above
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setLayoutParams(lpButton);

		//define layout parameters, for "relLayout", and set it
		RelativeLayout relLayout = new RelativeLayout(this);
		relLayout.setLayoutParams(lpButton);

		//CREATE BUTTONS
		cancel = new Button(this);
		cancel.setText("Cancel");

		clear = new Button(this);
		clear.setText("Clear");

		submit = new Button(this);
		submit.setText("OK");

		//define layout parameters, for "clear" button, then add to "linLayout"
		clear.setLayoutParams(lpButton);
		clear.setId(2002);
		clear.setEnabled(false);
		clear.setOnClickListener(this);
		clear.setTextSize(24);
		linLayout.addView(clear, lpButton);

		//define layout parameters, for other buttons (to the "right" of the current one), then add to "relLayout"
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		lp4.bottomMargin += 5;
		lp4.topMargin += 5;
		lp4.leftMargin += 5;
		lp4.rightMargin += 5;

		submit.setLayoutParams(lp4);
		// cancel is laid out LEFT_OF and ALIGN_BOTTOM of id 2003, so submit must keep this id.
		// Literal ids are why the ResourceType lint check is suppressed.
		submit.setId(2003);
		submit.setEnabled(false); // Since nothing is there yet.
		submit.setOnClickListener(this);
		submit.setTextSize(24);
		relLayout.addView(submit, lp4);

		RelativeLayout.LayoutParams lp4b = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp4b.addRule(RelativeLayout.ALIGN_BOTTOM, 2003);
		lp4b.addRule(RelativeLayout.LEFT_OF, 2003);

		lp4b.topMargin += 5;
		lp4b.leftMargin += 5;
		lp4b.rightMargin += 5;

		cancel.setLayoutParams(lpButton);
		cancel.setId(2001);
		cancel.setOnClickListener(this);
		cancel.setTextSize(24);
		relLayout.addView(cancel, lp4b);

		//define layout parameters, for two views in "mainLayout", and set them in this container
		LinearLayout.LayoutParams lp4a = new LinearLayout.LayoutParams(signatureWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout linContainerLayout = new LinearLayout(this);
		linContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
		linContainerLayout.addView(linLayout, lp4a);
		linContainerLayout.addView(relLayout, lp4a);

		//define layout parameters, for buttons, and add to "mainLayout"
		mainLayout.addView(linContainerLayout, lp1);

		// set "mainLayout" as the main layout
		setContentView(mainLayout);

		// With an earlier signature present, Clear is offered but OK stays off until something new
		// is drawn or the canvas is cleared.
		if (getIntent().hasExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignature")) {
			previousSignature = getIntent().getStringExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignature");
			clear.setEnabled(true);
			submit.setEnabled(false); // We still need them to make something, or cancel the whole thing.
		}

		if (getIntent().hasExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignatureFull")) {
			previousSignatureFull = getIntent().getStringExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignatureFull");
			System.out.println(previousSignatureFull);
			clear.setEnabled(true);
			submit.setEnabled(false); // We still need them to make something, or cancel the whole thing.
		}

		// Size the buttons so that they all fit
		int suggestedButtonWidth = signatureWidth / 5;

		// Set the widths
		submit.setWidth(suggestedButtonWidth);
		submit.setMinimumWidth(suggestedButtonWidth);
		clear.setWidth(suggestedButtonWidth);
		clear.setMinimumWidth(suggestedButtonWidth);
		cancel.setWidth(suggestedButtonWidth);
		cancel.setMinimumWidth(suggestedButtonWidth);

		// Set the Heights
		int maxButtonHeight = 0;
		maxButtonHeight = Math.max(maxButtonHeight, cancel.getHeight());
		maxButtonHeight = Math.max(maxButtonHeight, clear.getHeight());
		maxButtonHeight = Math.max(maxButtonHeight, submit.getHeight());

		submit.setHeight(maxButtonHeight);
		submit.setMinimumHeight(maxButtonHeight);
		clear.setHeight(maxButtonHeight);
		clear.setMinimumHeight(maxButtonHeight);
		cancel.setHeight(maxButtonHeight);
		cancel.setMinimumHeight(maxButtonHeight);

	}

	public void enableSubmit() {
		submit.setEnabled(true);
		clear.setEnabled(true);
	}

	@Override
	public void onClick(View view) {
		// Clearing turns OK on, so an empty canvas can be submitted to drop an earlier signature.
		if (view.equals(clear)) {
			drawView.clear();
			submit.setEnabled(true);
			clear.setEnabled(false);
		} else {
			Intent resultIntent = new Intent();
			if (view.equals(submit)) {
				// Earlier files are deleted before the emptiness check. OK on a blank canvas
				// therefore removes the prior signature from disk as well as from the result.
				deletePreviousSignatures();
				if (drawView.isEmpty()) {
					// Not really a signature. Merely passed the data back.
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 ) {
						RMLogger.getInstance().log(this, "Nothing drawn, so no signature", RMLogger.DEBUG_CAT_FLOW);
					}
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureSupplied", false);
				} else {
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 ) {
						RMLogger.getInstance().log(this, "Signature supplied.", RMLogger.DEBUG_CAT_FLOW);
					}
					String smallSignaturePath = drawView.getSignature();
					String bigSignaturePath = drawView.getSignatureFull();
					// The paths are read before the drawing cache is released.
					drawView.destroyDrawingCache();
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureSupplied", true);
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signature", smallSignaturePath);
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureFull", bigSignaturePath);
				}
				setResult(RESULT_OK, resultIntent);
			} else {
				// Cancel was the only other thing we understand. It does not matter, just kick back what they gave us
				if (previousSignature != null) {
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureSupplied", true);
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signature", previousSignature);
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureFull", previousSignatureFull);
				} else {
					resultIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureSupplied", false);
				}
				setResult(RESULT_CANCELED, resultIntent);
			}
			finish();
		}
	}

	/**
	 * The results of delete are ignored, so a file that is already gone is not treated as an
	 * error.
	 */
	private void deletePreviousSignatures() {
		if (previousSignature != null) {
			File previousSignatureFile = new File(previousSignature);
			previousSignatureFile.delete();
		}

		if (previousSignatureFull != null) {
			File previousSignatureFullFile = new File(previousSignatureFull);
			previousSignatureFullFile.delete();
		}
	}
}
