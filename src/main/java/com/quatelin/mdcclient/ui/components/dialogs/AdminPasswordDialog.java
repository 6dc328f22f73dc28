/*
 * Checks an administrator password against an RSA-encrypted file and opens the configuration pane
 * when it matches. The OK handler decrypts the file with the configured private key into a Base64
 * salt-and-hash part and an epoch-millisecond creation time split at the last comma, then salts,
 * maps and hashes the MAC address joined with the typed password and compares the hashes. A static
 * failure counter deletes the file and shows the server dialog on the third miss, as does a file
 * older than five days.
 */
package com.quatelin.mdcclient.ui.components.dialogs;

import android.util.Base64;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.resources.ButtonText;
import com.quatelin.mdcclient.lib.resources.TitlesText;
import com.quatelin.mdcclient.lib.utils.RSAEncryptionUtil;
import com.quatelin.mdcclient.lib.utils.SHAUtil;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.ui.UIController;
import com.quatelin.mdcclient.ui.components.buttons.MediumButton;
import com.quatelin.mdcclient.ui.components.containers.panes.ConfigPane;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.quatelin.mdcclient.ui.components.textareas.MediumTextField;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class AdminPasswordDialog extends Dialog implements ActionListener{
	private final static int SALT_SIZE = 4;
	/**
	 * Five days in milliseconds: 1000*60*60*24*5 = 432,000,000, which fits in an int.
	 */
	private final static int TIME_LIMIT = 1000*60*60*24*5;//5 days
	
	private MediumLabel m_Password;
	private MediumTextField m_PasswordField;
	private Container m_Layout;
	
	private MediumButton m_OK;
	private MediumButton m_Cancel;
	private Container m_Buttons;
	
	
	/**
	 * Static, so failed attempts add up across dialog instances; it returns to zero only on
	 * success or when the server dialog is shown.
	 */
	private static int failCount=0;
	
	private static final int FAIL_LIMIT = 3;
	

	public AdminPasswordDialog()
	{
		super();
		
		this.setTitle(TitlesText.admin());
	
		m_Password = new MediumLabel("Password");
		m_PasswordField = new MediumTextField(null,null,10,9);
		m_PasswordField.setConstraint(65536);
		
		m_Layout = new Container(new BorderLayout());
		m_Layout.addComponent(BorderLayout.WEST, m_Password);
		m_Layout.addComponent(BorderLayout.EAST, m_PasswordField);
		
		m_OK = new MediumButton(ButtonText.ok());
		m_OK.addActionListener(this);
		m_Cancel = new MediumButton(ButtonText.cancel());
		m_Cancel.addActionListener(this);
		
		
		m_Buttons = new Container(new BorderLayout());
		m_Buttons.addComponent(BorderLayout.WEST, m_OK);
		m_Buttons.addComponent(BorderLayout.EAST, m_Cancel);
		
		this.setLayout(new BorderLayout());
		this.setScrollable(false);
		this.addComponent(BorderLayout.NORTH, m_Layout);
		this.addComponent(BorderLayout.SOUTH, m_Buttons);
	}

	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource().equals(m_OK)){
			okPressed();
		}
		else if(ae.getSource().equals(m_Cancel)){
			cancelPressed();
		}
	}
	private void okPressed() {

		try 
        {
			File file = new File(MainAnchorPoint.getExternalSerialPSW());

			//init array with file length
			byte[] bytesArray = new byte[(int) file.length()]; 

			FileInputStream fis = new FileInputStream(file);
			fis.read(bytesArray); //read file into bytes[]
			fis.close();

			RSAEncryptionUtil decryption = RSAEncryptionUtil.getInstance();
			// Any failure from here on, such as a missing file, failed decryption, no comma or a
			// non-numeric time, lands in the catch block without counting as a failed attempt.
			String rSADecryption = new String(decryption.decryptDataWithPadding(bytesArray, MainAnchorPoint.getAnchor().getConfigData().getPrivateKey()));

			//Base64 decode the salt and hash part before the last comma
			byte[] byteSha1SaltPost64 = Base64.decode(rSADecryption.substring(0, rSADecryption.lastIndexOf(',')).getBytes(), 0);
			// The first SALT_SIZE (4) decoded bytes are the salt and the rest is the stored hash,
			// e.g. 24 decoded bytes give a 4-byte salt and a 20-byte hash.
			byte[] inputSalt = Arrays.copyOf(byteSha1SaltPost64, SALT_SIZE);		
			byte[] inputHashPostDecryption = Arrays.copyOfRange(byteSha1SaltPost64, SALT_SIZE, byteSha1SaltPost64.length); 

			//the part after the last comma is the time the file was made
			long fileMadeEpoch = Long.parseLong(rSADecryption.substring(rSADecryption.lastIndexOf(',')+1));
			//Mangle and hash password
			
			String hugeString = MainAnchorPoint.getAnchor().getMACAddress() + "," + m_PasswordField.getText();
			byte[] mangledPassword = mangle(inputSalt, hugeString);			
			byte[] generatedHashPostDecryption = SHAUtil.getInstance().hash(mangledPassword);
			long currentEpoch = System.currentTimeMillis();

			if(currentEpoch - fileMadeEpoch < TIME_LIMIT) 
			{
				// Comparing the Arrays.toString forms matches only when both arrays have the same
				// length and the same bytes in order.
				if(Arrays.toString(inputHashPostDecryption).equals(Arrays.toString(generatedHashPostDecryption)))
					enterConfig();
				else 
				{
					failCount++;
					// Only the exact third failure triggers this; the counter is then reset, so
					// the count starts over.
					if(failCount==FAIL_LIMIT)
					{
						showServerDialog(file);
						UIController.getInstance().showDialog("Password Error", "Too many attempts, please log back in to RMGate.");
					}
					else
					{
						UIController.getInstance().showDialog("Password Error", "Incorrect password, please try again.");
					}
				}
			}
			else
			{
				//time exceeded the 5 day limit so need to display dialog then go to login screen
				if(!MainAnchorPoint.getAnchor().isBackgroundProcess())
				{
					showServerDialog(file);
					UIController.getInstance().showDialog("Password Error", "Password file too old, please log back in to RMGate.");
				}
			}
        } 
        catch (Exception e) 
        {
        	if ((RMLogger.getInstance().getLogFlags() & RMLogger.DEBUG_CAT_ERROR) != 0) {
	            RMLogger.getInstance().log(this, "Unable to write password to file\n"+ UsefulTools.getExceptionStackTrace(e),RMLogger.DEBUG_CAT_ERROR);
	        }
        	UIController.getInstance().showDialog("Password Error", "Unable to verify password, please log back in to RMGate.");
        }

		
	}

	private void cancelPressed() {
		this.dispose();
	}
	
	private void resetFailCount() {
		failCount = 0;
	}
	private void enterConfig()
	{
		this.dispose();
		ConfigPane configPane = new ConfigPane();
		UIController.getInstance().show(configPane);
		resetFailCount();
	}
	
	private void showServerDialog(File file)
	{
		file.delete();
		this.dispose();
		UIController.getInstance().showServerDialog();
		resetFailCount();
	}
	
	/**
	 * Returns the salt bytes followed by one byte per character of inputString, so its length is
	 * salt.length plus the string length.
	 */
	private byte[] mangle(byte[] salt, String inputString)
	{
		int offsets[] = {0,0,0,0,0,0,0,0};
		final String before = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		final String after = "eMsDp5XAtNngEGy6LYaO41ioSqCZ7Frj0I9dTuPmJ8bUvkxHhBVwcQWf2KlRz3";
		
		byte[] mangled = new byte[salt.length+inputString.length()];
	    for(int i = 0; i < salt.length; i++)
	    {
	    	mangled[i]=salt[i];
	    }	
	    for(int i = 0; i < inputString.length(); i++)
	    {
	    	char currentSymbol = inputString.charAt(i);
	    	
	    	// Characters found in before are replaced by the character at the same index in after;
	    	// any other character, such as the comma, keeps its code, e.g. ',' stays 44.
	    	int foundIndex = before.indexOf(currentSymbol);
	    	if ( foundIndex >= 0 )
	    	{
	    		// In map
	    		currentSymbol = after.charAt(foundIndex);
	    	}

	    	Integer offSet = (int)currentSymbol;
	    		
	    	// offsets holds eight zeros, so this addition leaves the code unchanged; the char cast
	    	// keeps it within 0 to 65535.
	    	offSet = (int)(char)(offSet + offsets[i%offsets.length]);
	    	// Codes of 126 and above wrap into 32..126: 127 becomes (127-32)%95+32 = 32, while 126
	    	// stays 126.
	    	if(offSet >= 126)
	    	{
	 
	    		offSet-=32;
	    		offSet = (offSet%95)+32;

	    	}
	    	// byteValue keeps only the low 8 bits of the code.
	    	mangled[i+salt.length] = offSet.byteValue();
	    }	
	    return mangled;
	}
	
	
}
