/*
 * Builds a runnable probe test case from XML by walking the document with a pull parser, reading
 * the XML either from a file or from an escaped string. The root must be a TestCase element. Each
 * child SendMessage, SendFile, Call, VideoCall or Register start tag is turned into a Test by its
 * own attribute parser, and a matching results object is registered under that test's UUID. Tests
 * collect in a pending list that is copied into the test case when a Loop opens and into the loop
 * when it closes, so document order is kept. Any failure makes parse return null.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProbeParser {

	/* attributes */

	private XmlPullParser xmlPullParser;

	/* constructors */

	public ProbeParser() {

		/* empty */
	}

	/* methods */

	@SneakyThrows
	public ProbeRunner parse(String xmlType, String xmlName) {
		
		// Stays null for string input, so the finally block only closes a stream this call opened.
		FileInputStream fileInputStream = null;
		String XmlString;
		
		// Any xmlType other than "file" (case-sensitive) treats xmlName as the XML text itself.
		if (xmlType.equals("file")) {
			
			Log.log("ProbeParser: parse file: xmlName: " + xmlName);
										
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, createNode receives attribute local names, so a
			// prefixed attribute is stored without its prefix.
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			fileInputStream = new FileInputStream(xmlName);
			
			xmlPullParser.setInput(new InputStreamReader(fileInputStream));
			
		} else 
		{
						
			// The &amp; entity is undone last so a doubly escaped sequence is decoded only once:
			// "&amp;lt;" becomes "&lt;", not "<".
			XmlString = xmlName.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			
			Log.log("ProbeParser: parse string: xml: " + XmlString);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(XmlString));
			
		}
		
		// Stays null unless the root is TestCase, and is reset to null on any exception, so null
		// is the only failure signal the caller gets.
		ProbeRunner testCase = null;
		
		/* Runnable List */
        ArrayList<Test> testRunnableList = new ArrayList<Test>();
        
        // new loop
        ProbeRunner loop = null;
        
        /* parsers */
        TestCaseParser testCaseParser = new TestCaseParser();
        // One parser instance per element kind is reused for every matching tag in the document.
        LoopParser loopParser = new LoopParser();
        
        SendFileParser sendFileParser = new SendFileParser();
        SendMessageParser sendMessageParser = new SendMessageParser();
        
        RegisterParser registerParser = new RegisterParser();
        
        CallParser callParser = new CallParser();
        VideoCallParser videoCallParser = new VideoCallParser();
		
		/* parse error tracker */
        ParseErrorTracker parseErrorTracker = ParseErrorTracker.getInstance();
        
        // Every exception in the walk lands in the catch below and yields null. This includes the
        // one thrown for an unknown tag, a NumberFormatException from an attribute parser, and a
        // null test reaching getTestUUID.
        try {
        	
        	/* parsing variables */
        	int eventType = xmlPullParser.getEventType();
        	String tagName;
        	
        	/* Parsing */
        	eventType = xmlPullParser.next();
        	// A single next() from the document start lands on the root element; if that is not
        	// TestCase, the whole body is skipped and null is returned.
        	tagName = xmlPullParser.getName();
        	
        	if (tagName!=null && tagName.equalsIgnoreCase("TestCase")) {
        		testCase =(ProbeRunner) testCaseParser.parse(createNode());
        		// Each created node pushes a fixed marker onto the shared tracker; an unknown tag
        		// pops the top marker before failing.
        		parseErrorTracker.add("0");
        		
        		Log.log("ProbeParser: parse: TestCase node created ");
        		
	            eventType = xmlPullParser.next();
                // Tag names match case-insensitively, so <sendmessage> and <SendMessage> are
                // handled alike, while a second TestCase tag counts as unknown.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                	
                	tagName = xmlPullParser.getName();
                	
                	switch (eventType) {
	                	case XmlPullParser.START_TAG:
	                		
	                		Log.log("ProbeParser: parse: eventType=StartTag");
	    	                Log.log("ProbeParser: parse: tagName=" + tagName);
	    	                
	                		if (( tagName != null) && ( tagName.equalsIgnoreCase("Loop"))) {
	                			
	                			// Tests seen before a Loop belong to the test case directly, so
	                			// they are flushed first as clones and the pending list is then
	                			// reused for the loop's body.
	                			if (!testRunnableList.isEmpty()) {
	                				testCase.addAllRunnable(cloneList(testRunnableList));
	                				testRunnableList.clear();
	                				
	                				Log.log("ProbeParser: parse: TestCase node filled with test");
	                			}
	                			loop =  (ProbeRunner)loopParser.parse(createNode());
	                			parseErrorTracker.add("1");
	                			
	                			 Log.log("ProbeParser: parse: Loop node created ");
	                		} else if (( tagName != null) && ( tagName.equalsIgnoreCase("SendMessage"))) {
	                			Test test = sendMessageParser.parse(createNode());
	                			testRunnableList.add(test);
	                			parseErrorTracker.add("2");
	                			
	                			Log.log("ProbeParser: parse: SendMessage node created ");
	                    		
	                    		// Each test gets its own results object in the Results singleton,
	                    		// keyed by that test's UUID.
	                    		Results.getInstance().addNewTestResults(new SendMessageResults(test.getTestUUID()));
	                    		
	                    		Log.log("ProbeParser: parse: SendMessage results created ");
	                		} else if (( tagName != null) && ( tagName.equalsIgnoreCase("SendFile"))) {
	                			Test test = sendFileParser.parse(createNode());
	                			testRunnableList.add(test);
	                			parseErrorTracker.add("3");
	                			
	                			Log.log("ProbeParser: parse: SendFile node created ");
	                    		
	                    		Results.getInstance().addNewTestResults(new SendFileResults(test.getTestUUID()));
	                    		
	                    		Log.log("ProbeParser: parse: SendFile results created ");
	                		} else if (( tagName != null) && ( tagName.equalsIgnoreCase("Call"))) {
	                			Test test = callParser.parse(createNode());
	                			testRunnableList.add(test);
	                			parseErrorTracker.add("5");
	                			
	                			 Log.log("ProbeParser: parse: Call node created ");
	                    		
	                    		Results.getInstance().addNewTestResults(new CallResults(test.getTestUUID()));
	                    		
	                    		Log.log("ProbeParser: parse: Call results created ");
	                		} else if (( tagName != null) && ( tagName.equalsIgnoreCase("VideoCall"))) {
	                			Test test = videoCallParser.parse(createNode());
	                			testRunnableList.add(test);
	                			parseErrorTracker.add("7");
	                			
	                			 Log.log("ProbeParser: parse: VideoCall node created ");
	                    		
	                    		Results.getInstance().addNewTestResults(new VideoCallResults(test.getTestUUID()));
	                			
	                    		Log.log("ProbeParser: parse: VideoCall results created ");
	                		} else if (( tagName != null) && ( tagName.equalsIgnoreCase("Register"))) {
	                			Test test = registerParser.parse(createNode());
	                			testRunnableList.add(test);
	                			parseErrorTracker.add("4");
	                			
	                			 Log.log("ProbeParser: parse: Register node created ");
	                    		
	                    		Results.getInstance().addNewTestResults(new RegisterResults(test.getTestUUID()));
	                			
	                    		Log.log("ProbeParser: parse: Register results created ");
	                		} else if (tagName != null) {
	                			parseErrorTracker.removeTopItem();
	                			throw new Exception();
	                		}
	    	                
	    	                break;
	                    case XmlPullParser.END_TAG:
	                    	
	                    	Log.log("ProbeParser: parse: eventType=EndTag");
		    	            Log.log("ProbeParser: parse: tagName=" + tagName);
		    	            
	                    	// End tags other than Loop, including those of the children and of
	                    	// TestCase, change nothing.
	                    	if (( tagName != null) && ( tagName.equalsIgnoreCase("Loop"))) {
	                    		
	                    		// Clones go into the loop so that clearing the pending list cannot
	                    		// empty it. For TestCase{A, Loop{B,C}, D}, the case receives A,
	                    		// then the loop holding B and C, then D.
	                    		if (loop != null) {
		                    		loop.addAllRunnable(cloneList(testRunnableList));
		                    		testCase.addRunnable(loop);
		                    		testRunnableList.clear();
		                    		loop = null;
		                    		
		                    		Log.log("ProbeParser: parse: TestCase node filled with loop");
		                    	}
	                            
		                	}
	                    	
	                    	break;
	                    case XmlPullParser.TEXT:
	                    	Log.log("ProbeParser: parse: eventType=Text");
	                    	break;
                	}
                	
                	eventType = xmlPullParser.next();
            	}
                
                // Tests still pending at the end go into an unclosed loop if there is one,
                // otherwise straight into the test case; the list is handed over uncloned because
                // it is not cleared again.
                if (loop != null) {
            	
	            	loop.addAllRunnable(testRunnableList);
	        		testCase.addRunnable(loop);
	        		
	        		Log.log("ProbeParser: parse: TestCase node filled with loop");
	        		
	        	} else {
	        		testCase.addAllRunnable(testRunnableList);
	        		
	        		Log.log("ProbeParser: parse: TestCase node filled with tests");
	        	}
        	}
	            
        } catch (Exception e) {
        	Log.log("ProbeParser: parse: error during parsing");
        	testCase = null;
        } finally {
        	// Runs on success and failure alike, closing the file stream this call opened.
        	if (fileInputStream != null) {
        		fileInputStream.close();
        	}
        }
        
        return testCase;
	}

	/**
	 * Copies the current start tag's attributes into a name-to-value map for the element parsers.
	 * It must be called while the parser sits on that START_TAG, otherwise getAttributeCount
	 * returns -1 and the map stays empty.
	 */
	private Node createNode() {
		HashMap<String,String> attributes = new HashMap<String,String>();
		
		for (int i=0; i < xmlPullParser.getAttributeCount(); i++) {
			attributes.put(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
		}
		
		return new Node(attributes); 
	}
	
	/**
	 * Builds a new list from each test's clone(), so lists stored in the test case or loop are
	 * independent of the pending list that parse clears and refills.
	 */
	private ArrayList<Test> cloneList(ArrayList<Test> list) {
	    ArrayList<Test> clone = new ArrayList<Test>(list.size());
	    for (Test item : list) clone.add((Test) item.clone());
	    
	    return clone;
	}
}
