/*
 * Reads a Configuration from two stored formats: parse walks a DataInputStream binary layout field
 * by field, and parseOld scans key=value text lines. In the binary layout each feature key group
 * is prefixed by an unsigned-short count. parse reads up to its own fixed capacity and then
 * discards the extras, so later fields stay aligned. A file that ends before the string and int
 * groups gets defaults from parseBackwardCompatibility, and other read errors make parse return
 * null.
 */
package com.milalia.eptt.android.service;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.jcommon.Debugger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;

class ConfigInfo {

	/** Parses the given configuration file as a UTF8 data byte stream.
	 * Returns a Configuration object or null if the file is invalid.
	 * @param pis Input stream to read the file from
	 * @return Configuration object parsed from the file in the input stream
	 */
	static Configuration parse(FileInputStream pis) {
		Debugger.i("CI", "parse");

		Configuration conf = new Configuration();
		DataInputStream dis = new DataInputStream(pis);
		try {
			// readUTF reads a two-byte length followed by modified UTF-8 bytes, and
			// readUnsignedShort gives 0 to 65535. Fields must therefore be read in exactly the
			// written order.
			conf.username = dis.readUTF();
			conf.userToken = dis.readUnsignedShort();

			conf.serverName = dis.readUTF();
			conf.serverPort = dis.readUnsignedShort();
			conf.serverUrl = dis.readUTF();
			conf.globalToken = dis.readUnsignedShort();

			// reserved
			dis.readUnsignedShort();

			// Each optional string is preceded by a presence flag; when the flag is false the
			// field keeps the Configuration default.
			if (dis.readBoolean())
				conf.password = dis.readUTF();

			if (dis.readBoolean())
				conf.certificate = dis.readUTF();
			
			if (dis.readBoolean()) {
				conf.certBundle = dis.readUTF();
			}

            int fkl = dis.readUnsignedShort();
            int fklStored = fkl;
            Debugger.i("CI", "parse: fkCount: "+ fkl);

            // More than 22 stored keys are kept only up to 22. Fewer leave the remaining entries
            // untouched.
            if (fkl != 22){
                Debugger.i("CI", "mismatch in feature key length: " + fkl + " != 22");
                fkl = fkl > 22 ? 22 : fkl;
            }

            // Example: a stored count of 25 reads 22 values here, and the loop below discards the
            // other 3.
            for (int i = 0; i < fkl; i++) {
                conf.featureKeys[i] = dis.readBoolean();
                Debugger.i("CI", "load featurekey[" + i + "] = " + conf.featureKeys[i]);
            }
            for (int i = fkl; i < fklStored; i++) {
                dis.readBoolean();
            }

            // Files that end before the feature key strings and ints get backward-compatible defaults.
            try {
                int fksl = dis.readUnsignedShort();
                int fkslStored = fksl;
                if (fksl != 2){
                    Debugger.i("CI", "mismatch in featureKeyStrings length: " + fksl + " != 2");
                    fksl = fksl > 2 ? 2 : fksl;
                }
                for (int i = 0; i < fksl; i++) {
                	// Every entry carries its own presence flag, so even the discarded entries
                	// below must read the flag to know whether a string follows.
                	if (dis.readBoolean())
                		conf.featureKeyStrings[i] = dis.readUTF();
                    Debugger.i("CI", "load featureKeyStrings[" + i + "] = " + conf.featureKeyStrings[i]);
                }
                for (int i = fksl; i < fkslStored; i++) {
                	if (dis.readBoolean())
                		dis.readUTF();
                }
                
                int fkil = dis.readUnsignedShort();
                int fkilStored = fkil;
                if (fkil != 5) {
                	Debugger.i("CI", "mismatch in featureKeyInts length: " + fkil + " != 5");
                	fkil = fkil > 5 ? 5 : fkil;
                }
                
                for (int i = 0; i < fkil; i++) {
                	// Each value is four bytes and is passed through FeatureKeyInt.getValidValue
                	// with its index before being stored.
                	int value = dis.readInt();
                	conf.featureKeyInts[i] = FeatureKeyInt.getValidValue(i, value);
                    Debugger.i("CI", "load featureKeyInts[" + i + "] = " + conf.featureKeyInts[i]);
                }
                for (int i = fkil; i < fkilStored; i++) {
                	dis.readInt();
                }
            } catch (EOFException eof) {
                Debugger.w("CI", "Fail parse new feature key set: " + eof);
                eof.printStackTrace();
                parseBackwardCompatibility(conf);
            }

		} catch (IOException e) {
			// A stream ending inside the fixed fields or the feature key booleans also lands here
			// and discards the partial result.
			e.printStackTrace();
			return null;
		}

		Debugger.i("CI", "Got config");
		return conf;
	}
	
    /**
     * Blind parsing of the old key=value text format.
     * Returns null unless all required parameters were seen.
     */
	static Configuration parseOld(Reader reader) {
		BufferedReader bufferedReader = new BufferedReader(reader);

		Configuration conf = new Configuration();

		String line;
		// Bit mask of the required keys seen. Each of the nine recognised keys sets its own bit,
		// so a duplicate key sets the same bit again and its last value wins.
		int seenConfigParameters= 0;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				// The limit of 2 keeps any further '=' inside the value; a line with no '=' yields
				// one element and is skipped.
				String[] keyAndValue = line.split("=", 2);
				try {
					if (keyAndValue.length == 2) {
						String key = keyAndValue[0].trim();
						String value = keyAndValue[1].trim();
						if (key.equals("username")) {
							seenConfigParameters |= 1;
							conf.username = value;
						} else if (key.equals("user-token")) {
							seenConfigParameters |= 2;
							// The value is not read; userToken becomes 0 whatever the line says.
							conf.userToken = 0;
						} else if (key.equals("server-name")) {
							seenConfigParameters |= 4;
							conf.serverName = value;
						} else if (key.equals("server-port")) {
							seenConfigParameters |= 8;
							// Integer.decode also accepts hex and octal, so 0x1F90 gives 8080,
							// while a value like 08 throws and aborts the whole parse.
							conf.serverPort = Integer.decode(value);
						} else if (key.equals("server-url")) {
							seenConfigParameters |= 16;
							conf.serverUrl = value;
						} else if (key.equals("early-media")) {
							seenConfigParameters |= 32;
							// don't care
							continue;
						} else if (key.equals("answer-mode")) {
							seenConfigParameters |= 64;
							// don't care
							continue;
						} else if (key.equals("global-token")) {
							seenConfigParameters |= 128;
							conf.globalToken = Integer.decode(value);
						}else if (key.equals("certificate")) {
							seenConfigParameters |= 256;
							conf.certificate = value;
						}
						else if (key.equals("password") || key.equals("enterprise-id")) {
							// no change
						} else {
							// Other keys are matched against FeatureKey.FEATURE_KEYS by index.
							// Boolean.parseBoolean yields true only for "true" in any case, and
							// unmatched keys are ignored.
							for (int i = 0; i < conf.featureKeys.length; ++i) {
								if (key.equals(FeatureKey.FEATURE_KEYS[i]))
									conf.featureKeys[i] = Boolean.parseBoolean(value);
							}
						}
					}
				} catch (NumberFormatException e) {
					Debugger.e("CI", "failed to parse " + keyAndValue[0] + ", value: '" + keyAndValue[1] + "'");
					// A single unparsable number makes the whole result null at once, without
					// reading the remaining lines.
					return null;
				}
			}

		} catch (IOException e) {
			Debugger.e("CI","failed to parse");
			conf = null;
		}

		// All nine config params must have been seen: 00000000 00000000 00000001 11111111
		if(!(seenConfigParameters==511))
			conf = null;

		return conf;
	}
    
    /**
     * Enables a set of feature keys and sets default position reporting values
     * for files that lack the extended feature key set.
     * @param config
     */
	private static void parseBackwardCompatibility(Configuration config){
		Debugger.i("CI", "parseBackwardCompatibility");
        // These overwrite the feature key booleans already read from the file, setting the listed
        // indices to true; featureKeyInts 3 and 4 are left as they were.
        config.featureKeys[11]=true;
        config.featureKeys[12]=true;
        config.featureKeys[13]=true;
        config.featureKeys[14]=true;
        config.featureKeys[17]= true;
        config.featureKeys[18]=true;
        config.featureKeys[20]=true;
        config.featureKeyInts[0]= 0;
        config.featureKeyInts[1]= 255;
        config.featureKeyInts[2]= 10;
	}

}
