/*
 * Builds a SendFileRunnable from a SendFile node's attributes, checking attribute names and
 * numeric ranges. When generate is set, it first writes a zero-filled file of that many kilobytes
 * and sends that file instead of filepath. The file to send must exist, and recipients must be
 * present, or no runnable is built.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.SendFileRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import lombok.SneakyThrows;

public class SendFileParser implements ParserInterface {
	
	/* constructors */
	
	public SendFileParser() {
		/* empty */
	}
	
	/* methods */
	
	@Override
	@SneakyThrows
	public Test parse(Node node) {
		
		/* function details */
		
		Log.log("SendFileParser: parse: start");
	    	
    	/* list of attributes */
    	for (Map.Entry<String,String> entry : node.attributes.entrySet()) {
    		// Attribute names are checked case-sensitively against the six allowed ones; an
    		// unknown name throws before any value is read.
    		if ( !entry.getKey().equals("repeat") &&
    			 !entry.getKey().equals("interval") &&
    			 !entry.getKey().equals("filepath") &&
    			 !entry.getKey().equals("recipients") &&
    			 !entry.getKey().equals("parallel") &&
    			 !entry.getKey().equals("generate")) {
    			
    			Log.log("SendFileParser: parse: error (attribute not in the list)");
    			throw new Exception();
    		}
    		
    	}
    	
    	/* file path */
    	String filePath = node.attributes.get("filepath");
    	
    	/* file URI*/
    	String uri = node.attributes.get("recipients");
    	
    	/* number of repetitions */
    	int numberOfRepetitions = 1;
    	if (null != node.attributes.get("repeat")) {
    		numberOfRepetitions = Integer.parseInt(node.attributes.get("repeat"));
    		if (numberOfRepetitions < -1) {
    			Log.log("SendFileParser: parse: error (iteration under -1)");
    			throw new Exception();
    		}
    	}

    	/* interval */
    	long interval = 100;
    	if (null != node.attributes.get("interval")) {
    		interval = Long.parseLong(node.attributes.get("interval"));
    		if (interval < 0) {
    			Log.log("SendFileParser: parse: error (interval under 0)");
    			throw new Exception();
    		}
    	}
    	
    	/* parallel */
    	boolean parallel = true;
    	if (null != node.attributes.get("parallel")) {
    		// Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" turns
    		// parallel off; when the attribute is absent, parallel stays true.
    		parallel = Boolean.parseBoolean(node.attributes.get("parallel"));
    	}
    	
    	String generate = node.attributes.get("generate");
    	
    	
		// An empty generate counts as absent. Otherwise filepath names a directory to create, and
		// the generated file's path replaces it.
		if ( (generate != null) && (!"".equals(generate)) ) {
			long generateKB = Long.parseLong(generate);
			if ((generateKB < 0) || (filePath == null) || ("".equals(filePath))) { 
				Log.log("SendFileParser: parse: error(Generate or filepath not good)");
    			throw new Exception();
			}
			
			filePath = generateBinaryFile(generateKB, filePath);
			
		}
    	
    	Test sendFileRunnable = null;
   	 
    	
    	/* create the runnable */
    	if ( ( filePath != null ) && ( uri != null ) ) {

    		File file = new File(filePath); 
   			
    		if (file.exists()) {
    			
    			// Recipients are split on commas without trimming: "a,b" gives two entries, while
    			// "a, b" keeps the leading space in " b".
    			String[] uris = uri.split(",");
    			
    			Log.log("SendFileParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " filepath: " + filePath + " uri: " + uri + " parallel: " + Boolean.toString(parallel));
    	    	
    	    	Log.log("SendFileParser: parse: Done");
    	    	
    			sendFileRunnable = new SendFileRunnable(uris, filePath, numberOfRepetitions, interval, parallel);
			} else {
				Log.log("SendFileParser: parse: error(File not existing)");
    			throw new Exception();
			}
		} else {
			Log.log("SendFileParser: parse: error(Uri)");
		}	
	    

    	return sendFileRunnable;
 	}
	
	@SneakyThrows
	public String generateBinaryFile(long numberOfKB, String filePath) {
		
		Log.log("SendFileParser: generateBinaryFile: start");
	    	
    	// Rejects any path containing a dot, so a directory like "gen" passes but "./gen" fails.
    	if (filePath.contains(".")) {
    			
    		Log.log("SendFileParser: generateBinaryFile: Error, file path contains a comma");
    		throw new Exception();
    	}
    	
    	// Zero-filled buffer of numberOfKB*1024 bytes, so 2 gives 2048. The cast to int wraps for
    	// large values: 2097152 gives a negative size and the allocation throws.
    	byte[] data = new byte[(int)(numberOfKB*1024)];
    	
    	File file = new File(filePath);
    	file.mkdirs();
    	// The file is named after its size inside the directory, e.g. "gen/2KB.gen". An existing
    	// file of that name is left in place by createNewFile and then overwritten.
    	file = new File( file.getPath() + File.separator + numberOfKB +"KB.gen");
    	file.createNewFile();
    	
    	Log.log("SendFileParser: generateBinaryFile: generateKB: " + numberOfKB + " filePath: " + file.getPath());
    	
    	
    	// test if the file exists or not. If it doesn't exist, throw an error
    	if (!file.exists()) {
	    	Log.log("SendFileParser: generateBinaryFile: file does not exist");
	    	throw new Exception();
	    }
    	
    	FileOutputStream fop = null;
    	
    	// write the generated data
    	try {
    		
    		fop = new FileOutputStream(file);
			fop.write(data); // write the data
			fop.close(); // close the file
		} catch (Exception e) {// the update failed. Take note of it.
			Log.log("SendFileParser: generateBinaryFile: error while writing generated file");
			// A failed write deletes the file and closes the stream before a plain Exception is
			// rethrown to parse.
			file.delete(); // delete the file if it has been created
			
			if (fop != null) {
				fop.close();
			}
			
			throw new Exception();
		}
    	
    	Log.log("SendFileParser: generateBinaryFile: filePath = " + file.getPath() + " fileSize: " + file.length()/1024);
    	
		return file.getPath();
 	}
}
