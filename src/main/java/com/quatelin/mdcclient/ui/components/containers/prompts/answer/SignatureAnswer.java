/*
 * A form answer that opens the Draw signature screen when its button is pressed and keeps the
 * result intent that screen sends back. The constructor turns an optional height argument into
 * signatureHeight, and actionPerformed forwards it to Draw. actionPerformed registers this object
 * under a new request code before it starts the activity. receive accepts only a result with that
 * code; it records the two file paths, shows or hides the check mark and, when data is present,
 * deregisters. getValue, getFile and isEmptyOrZero read the stored intent, while cleanUpFiles and
 * reset delete the files at the recorded paths.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts.answer;

import android.content.Intent;

import com.quatelin.mdcclient.anchor.RMMobile;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.interfaces.AndroidResultReceiver;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.Draw;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Button;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.io.File;

public class SignatureAnswer extends AbstractAnswer implements ActionListener, AndroidResultReceiver {

	private static int id = 1;
	/**
	 * Hands out request codes from 1 upward; once the counter reaches Integer.MAX_VALUE the next
	 * call restarts at 1, so the increment never overflows and a code is never zero or negative.
	 */
	private static synchronized int getID() {
		if (id < Integer.MAX_VALUE) {
			return id++;
		} else {
			id = 1;
			return id;
		}
	}

	Button sigButton;
	/**
	 * Stays hidden until receive gets a result whose supplied flag is true.
	 */
	MediumLabel checkMark = new MediumLabel("✓");

	Intent resultIntent = null;
	String nothingCollected = "Not yet signed";
	String sigCollected = "Signature captured";

	/**
	 * -2 when no usable height argument came in, -1 for "*", otherwise the parsed number; it is
	 * sent to Draw as an int extra.
	 */
	private Integer signatureHeight = -2;
	private String incomingSignatureHeightRequest = "";

	private int pertainsTo;
	private int promptNumber;
	private ManifestUnitOfWorkDO muw;

	/**
	 * These keys have to match the extra names Draw writes into its result intent.
	 */
	private final String signatureCollectedBoolean = "com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureSupplied";
	private final String signatureCollected = "com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signature";
	private final String signatureCollectedFull = "com.quatelin.mdcclient.ui.components.containers.prompts.answer.androidsignature.draw.signatureFull";

	/**
	 * Set by receive from the latest result; reset and a result without a signature set them back
	 * to empty.
	 */
	private String signatureSmallPath = "";
	private String signatureFullPath = "";

	public SignatureAnswer(String[] args) {
		super(7);

		sigButton = new MediumButton("Signature");
		sigButton.setPreferredW(sigButton.getPreferredW() + 10);

		// This component has two parts: the button, and then the check mark label.

		setLayout(new BorderLayout());
		addComponent(BorderLayout.CENTER, sigButton);

		checkMark.setVisible(false);
		addComponent(BorderLayout.EAST, checkMark);

		sigButton.addActionListener(this);

		if (	(args != null)
				&&
				args.length > 0) {

			incomingSignatureHeightRequest = args[0];

			// Example: {"*"} gives -1, {"120"} gives 120, and {"abc"} logs a warning and keeps -2.
			if (args[0].equals("*")) {
				signatureHeight = -1;
			} else {
				try {
					signatureHeight = Integer.parseInt(args[0]);
				} catch (NumberFormatException nfEx) {
					// Something went wrong, take the defaults
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
						RMLogger.getInstance().log(this, "The zubfield for signature height was not '*', however it also was not parseable as a number. Received " +
								args[0] +
								". Will continue using defaults.", RMLogger.DEBUG_CAT_WARN);
					}
				}
			}

			if ( args.length >= 2 ) {
				try {
					Integer.parseInt(args[args.length - 1]);
				} catch (NumberFormatException nfEx) {
					if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0) {
						RMLogger.getInstance().log(this, "The key was not parseable as a number. Received " +
								args[args.length - 1] + ".", RMLogger.DEBUG_CAT_WARN);
					}
				}
			} else {
				if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_WARN) != 0 ) {
					RMLogger.getInstance().log(this, "Nothing passed for the key.", RMLogger.DEBUG_CAT_WARN);
				}
			}

		}
	}

	public String getValue() {
		// A missing intent, a missing flag or a false flag all leave the "Not yet signed" text.
		String rc = nothingCollected;

		if (	( resultIntent != null ) &&
				( resultIntent.hasExtra(signatureCollectedBoolean))) {
			if (resultIntent.getBooleanExtra(signatureCollectedBoolean, false)) {
				rc = sigCollected;
			}
		}

		return rc;
	}

	public void setValue(String value) {
		// Only interested in the file at this point.
	}

	public File getFile() {
		File rc = null;

		// Returns the small signature file only when the flag is true and that file exists on
		// disk; otherwise null.
		if (	( resultIntent != null ) &&
				( resultIntent.getBooleanExtra(signatureCollectedBoolean, false))) {
			File sigFile = new File(resultIntent.getStringExtra(signatureCollected));
			if (sigFile.exists()) {
				rc = sigFile;
			}
		}

		return rc;
	}

	public boolean cleanUpFiles() {
		// Each flag stays true when its file is absent, so the result is false only when an
		// existing file could not be deleted.
		boolean smallCleaned = true;
		boolean fullCleaned = true;

		File smallSignatureFile = new File(signatureSmallPath);
		if (smallSignatureFile.exists()) {
			smallCleaned = smallSignatureFile.delete();
		}

		File bigSignatureFile = new File(signatureFullPath);
		if (bigSignatureFile.exists()) {
			fullCleaned = bigSignatureFile.delete();
		}

		return smallCleaned && fullCleaned;
	}

	public boolean isEmptyOrZero() {
		boolean empty = true;
		// Checks the small-path extra, not the flag; Draw's cancel with an earlier signature still
		// sends that path back.
		if (	( resultIntent != null ) &&
				( resultIntent.hasExtra(signatureCollected))) {
			empty = false;
		}

		return empty;
	}

	public void reset() {
		// Must run before the paths are cleared, because cleanUpFiles reads them.
		cleanUpFiles();
		resultIntent = null;
		checkMark.setVisible(false);
		checkMark.repaint();
		signatureSmallPath = "";
		signatureFullPath = "";
	}

	public void actionPerformed(ActionEvent event) {

		// A new code for each press, so a late result from an earlier launch fails the check in
		// receive.
		myRequestCode = getID();

		((RMMobileActivity)RMMobile.getInstance().getAndroidActivity()).registerResultListener(this, myRequestCode);

		Intent callIntent = new Intent(RMMobile.getInstance().getAndroidActivity(), Draw.class);

		// Inject a pre-existing one.
		if (	(resultIntent != null) &&
				resultIntent.hasExtra(signatureCollected)) {

			// Draw returns these earlier paths if the user cancels, and deletes those files if the
			// user submits.
			callIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignature",
					resultIntent.getExtras().getString(signatureCollected));
		}

		// Inject a pre-existing one.
		if (	(resultIntent != null) &&
				resultIntent.hasExtra(signatureCollectedFull)) {

			callIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.previousSignatureFull",
					resultIntent.getExtras().getString(signatureCollectedFull));
		}

		if ( (RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_FLOW) != 0 ) {
			RMLogger.getInstance().log(this,
				"Height of signature set to " +
				signatureHeight +
				" due to the input of " +
				(incomingSignatureHeightRequest == "" ? "nothing as the height." : incomingSignatureHeightRequest),
				RMLogger.DEBUG_CAT_FLOW);
		}

		// Draw takes -1 to mean the physical-size canvas and -2 to mean its stock 50-pixel height.
		callIntent.putExtra("com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer.signatureHeight", signatureHeight);

		RMMobile.getInstance().getAndroidActivity().startActivityForResult(callIntent, myRequestCode);
	}

	private int myRequestCode;

	public void receive(int requestCode, int resultCode, Intent data) {
		RMLogger.getInstance().log(this, "Received result from signature capture, it was " +
						resultCode,
						RMLogger.DEBUG_CAT_FLOW);

		// Results for other request codes are ignored. A null data leaves every field unchanged
		// and the listener stays registered.
		if ( myRequestCode == requestCode ) {
			if ( data != null ) {
				if (data.getBooleanExtra(signatureCollectedBoolean, false)) {
					checkMark.setVisible(true);
					checkMark.repaint();

					if ( data.hasExtra(signatureCollected)) {
						signatureSmallPath = data.getStringExtra(signatureCollected);
					}

					if ( data.hasExtra(signatureCollectedFull)) {
						signatureFullPath = data.getStringExtra(signatureCollectedFull);
					}

					// getStringExtra can yield null when the key is present with a null value, as
					// Draw's cancel path can send for the full path.
					if (signatureSmallPath == null) {
						signatureSmallPath = "";
					}

					if (signatureFullPath == null) {
						signatureFullPath = "";
					}

				} else {
					// Only the paths are cleared here; any files they named are not deleted.
					checkMark.setVisible(false);
					checkMark.repaint();
					signatureSmallPath = "";
					signatureFullPath = "";
				}
				// Kept even when no signature was supplied, so later reads see the false flag.
				resultIntent = data;
				((RMMobileActivity)RMMobile.getInstance().getAndroidActivity()).deregisterResultListener(this, myRequestCode);
			}
		}
	}

	/**
	 * Only stores the values for the getters below; nothing in this class reads them otherwise.
	 */
	public void setMetadata(int pertainsTo, int promptNumber, ManifestUnitOfWorkDO muw) {
		this.pertainsTo = pertainsTo;
		this.promptNumber = promptNumber;
		this.muw = muw;
	}

	public int getPertainsTo() { return pertainsTo; }
	public int getPromptNumber() { return promptNumber; }
	public ManifestUnitOfWorkDO getMuw() { return muw; }

}
