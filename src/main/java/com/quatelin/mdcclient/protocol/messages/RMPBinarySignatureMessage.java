package com.quatelin.mdcclient.protocol.messages;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.objects.ManifestUnitOfWorkDO;
import com.quatelin.mdcclient.protocol.sections.HeaderInfo;
import com.quatelin.mdcclient.ui.components.containers.prompts.answer.SignatureAnswer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RMPBinarySignatureMessage extends RMPBinaryMessage {

    private SignatureAnswer signature;
    
    
    
    public RMPBinarySignatureMessage(HeaderInfo headerInfo,
            SignatureAnswer signatureAnswer) {
        super(headerInfo, new byte[0], MainAnchorPoint.getAnchor());
        signature = signatureAnswer;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(formatMetaDataString().getBytes(MainAnchorPoint.getCharset()));

            File imageFile = signature.getFile();
            if (imageFile.exists()) {
	            try {
	                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	                byte [] buffer = new byte[2048];
	                
	                FileInputStream fileIn = new FileInputStream(imageFile);
	                int amtRead = buffer.length;
	                while(amtRead == buffer.length) {
	                    amtRead = fileIn.read(buffer, 0, buffer.length);
	                    if (amtRead > 0) {
	                        baos2.write(buffer, 0, amtRead);
	                    }
	                }
	                fileIn.close();
	
	                baos.write(String.valueOf(baos2.size()).getBytes(MainAnchorPoint.getCharset()));
	                baos.write(3);
	                baos.write(baos2.toByteArray());
	                baos2.close();
	                
	            } catch(FileNotFoundException fnfe) {
	                fnfe.printStackTrace();
	            } catch(IOException ioe) {
	                ioe.printStackTrace();
	            }
            }
        } catch(Exception e) {
            
        }
        
        binaryPayload = baos.toByteArray();
    }

    public String formatMetaDataString() {
        StringBuffer buffer = new StringBuffer();
        
        // punch in pertains
        buffer.append(signature.getPertainsTo());
        buffer.append('\u0006');
        
        // punch in promptNumber
        buffer.append(signature.getPromptNumber());
        buffer.append('\u0006');
        
        // punch in muw kind and muw id.
        ManifestUnitOfWorkDO muw = signature.getMuw();
        String muwKind = "";
        String muwId = "";
        if(muw != null) {
            muwKind = String.valueOf(muw.getMUWKindInt());
            muwId = String.valueOf(muw.getId());
        }

        buffer.append(muwKind);
        buffer.append('\u0006');
        buffer.append(muwId);
        buffer.append('\u0006');
        
        return buffer.toString();
    }

  /**
   * Construct from a header and raw bytes.
   * 
   * @param header
   * @param payload
   */
  public RMPBinarySignatureMessage(HeaderInfo header, byte [] payload)
  {
  super(header, payload, MainAnchorPoint.getAnchor());
  }

  
}
