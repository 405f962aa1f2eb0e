/*
 * Gathers the TestResults of every test run into one shared list and turns them into a JSON report
 * for the probe. getJsonTestResults walks the list and encodes each known result type under a
 * fixed test name. It adds the test id, the probe number taken from the local user URI, and the
 * optional location, connection type and cell id from TestCase. postData sends the compact form of
 * that report as a form-encoded POST to the push URL that the constructor resolves. resetResults
 * empties the list between runs but keeps testName.
 */
package com.meldevo.oblafen.test.proberesult;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.portal.controllers.CapUtilities;
import com.meldevo.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oblafen.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Results {

    /**
     * Created during class initialisation, so the constructor's lookups of the controller and
     * client run on first use of Results.
     */
    public static Results instance = new Results();
    private String testName = "";
    /**
     * Holds TestResults objects in the order they were added, which is the order they appear in
     * the JSON array.
     */
    private final ArrayList allTestResults;
    private final String mPushURL;
    
    private Results(){ 
        this.allTestResults = new ArrayList();
        // Resolved once, so a later change of the base URL is not seen by postData while this
        // singleton lives.
        mPushURL = CapUtilities.getCapBaseUrl(OblafenController.getClientImpl().getContext(),OblafenController.getClientImpl());
    }
    public static Results getInstance() { 
        return instance;        
    }
    
    public void resetResults() {
        allTestResults.clear();
        Log.log("Results: resetResults: Clear all testResults from Results singleton");
    }
    
    public ArrayList getAllTestResults() {
        return allTestResults;
    }
    
    @SuppressWarnings("unchecked")
    public void addNewTestResults(TestResults newTestResults) {
        allTestResults.add(newTestResults);
    }
    
    /**
     * Linear scan that returns the first match; null is returned when nothing matches. A null id
     * matches only entries whose UUID is also null, through the == test.
     */
    public TestResults getTestResultsByUUID(UUID id) {
        TestResults retTestResults = null;
        for( Iterator iterator = allTestResults.iterator();iterator.hasNext(); ) {
            TestResults testResults = (TestResults) iterator.next();
            if(testResults.getTestResultsUUID() == id || (id != null && id.equals(testResults.getTestResultsUUID()))) {
                return testResults;
            }
        }
        return retTestResults;
    }
    
    public void setTestName(String testName) {
        this.testName = testName;
    }
    
    public String getTestName() {
        return testName;
    }
    

    @SuppressWarnings("rawtypes")
    public String[] getJsonTestResults() {
        // Index 0 receives the compact JSON and index 1 the indented form; both become empty
        // strings if building fails.
        String[] mJsonTestResults = new String[2];
        JSONObject probeData = new JSONObject();
        
        // "#" rounds a value to a whole number and "0.000" keeps three decimals, so 12.3456
        // becomes "12" or "12.346". Every value is written as a string, not a JSON number.
        DecimalFormat jsonCountDecimalFormat = new DecimalFormat("#");
        DecimalFormat jsonPerSecondDecimalFormat = new DecimalFormat("0.000");
        
        try {
            Uri uri = new Uri(OblafenController.getInstance().getLocalUserUri());
            // The probe number is the user part of the local user URI.
            String probeNumber = uri.getUsername();
            probeData.put("testId", TestCase.getInstance().getTestUUID().toString());
            probeData.put("probeNumber", probeNumber);
            probeData.put("probeVersion", "1.0");
            probeData.put("product", "beammeto_probe");
            
            probeData.put("testCase", testName);
            
            JSONArray testResultsArray = new JSONArray();
            for(Iterator iterator = allTestResults.iterator(); iterator.hasNext();) {
                TestResults testResults = (TestResults) iterator.next();
                JSONObject newObject;    
                // Results whose id matches none of the five known types are left out of the array.
                if(testResults.getTestResultsId() == TestResults.SEND_MESSAGE) {
                    
                    JSONObject dataObject = new JSONObject();
                    
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry> set = testResults.getTestResultsHashMap().entrySet();
                    for(Iterator<Map.Entry> hashIterator = set.iterator(); hashIterator.hasNext();) {
                        Map.Entry me = hashIterator.next();
                        
                        // Only the messagePerSecond rate keeps three decimals; every other
                        // send-message value is rounded to a whole number.
                        if(((String) me.getKey()).equals("messagePerSecond")) {
                            dataObject.put((String)me.getKey(), jsonPerSecondDecimalFormat.format(me.getValue()).toString());
                        }
                        else {
                            // format needs a Number; any other value type throws and lands in the
                            // outer catch, which blanks both strings.
                            dataObject.put((String)me.getKey(), jsonCountDecimalFormat.format(me.getValue()).toString());
                        }
                        
                    }
                    
                    newObject = new JSONObject().put("testName", "SendMessage").put("data", dataObject);
                    testResultsArray.put(newObject);
                } 
                else if(testResults.getTestResultsId() == TestResults.SEND_FILE) {
                    
                    JSONObject dataObject = new JSONObject();
                    
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry> set = testResults.getTestResultsHashMap().entrySet();
                    for(Iterator<Map.Entry> hashIterator = set.iterator(); hashIterator.hasNext();) {
                        Map.Entry me = hashIterator.next();
                        
                        if(((String) me.getKey()).equals("filePerSecond")) {
                            dataObject.put((String)me.getKey(), jsonPerSecondDecimalFormat.format(me.getValue()).toString());
                        }
                        else {
                            dataObject.put((String)me.getKey(), jsonCountDecimalFormat.format(me.getValue()).toString());
                        }
                    }
                    // The cast assumes every SEND_FILE result is a SendFileResults; the file name
                    // is added after the numeric fields.
                    dataObject.put("fileName", ((SendFileResults)testResults).getFileName());
                    
                    newObject = new JSONObject().put("testName", "SendFile").put("data", dataObject);
                    testResultsArray.put(newObject);
                }
                else if(testResults.getTestResultsId() == TestResults.CALL) {
                    
                    JSONObject dataObject = new JSONObject();
                    
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry> set = testResults.getTestResultsHashMap().entrySet();
                    // Call, video call and register results have no rate field, so every value is
                    // rounded to a whole number.
                    for(Iterator<Map.Entry> hashIterator = set.iterator(); hashIterator.hasNext();) {
                        Map.Entry me = hashIterator.next();
                        dataObject.put((String)me.getKey(), jsonCountDecimalFormat.format(me.getValue()).toString());
                    }
                    
                    newObject = new JSONObject().put("testName", "Call").put("data", dataObject);
                    testResultsArray.put(newObject);
                }
                else if(testResults.getTestResultsId() == TestResults.VIDEOCALL) {
                    
                    JSONObject dataObject = new JSONObject();
                    
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry> set = testResults.getTestResultsHashMap().entrySet();
                    for(Iterator<Map.Entry> hashIterator = set.iterator(); hashIterator.hasNext();) {
                        Map.Entry me = hashIterator.next();
                        dataObject.put((String)me.getKey(), jsonCountDecimalFormat.format(me.getValue()).toString());
                    }
                    
                    newObject = new JSONObject().put("testName", "VideoCall").put("data", dataObject);
                    testResultsArray.put(newObject);
                }
                else if(testResults.getTestResultsId() == TestResults.REGISTER) {
                    
                    JSONObject dataObject = new JSONObject();
                    
                    @SuppressWarnings("unchecked")
                    Set<Map.Entry> set = testResults.getTestResultsHashMap().entrySet();
                    for(Iterator<Map.Entry> hashIterator = set.iterator(); hashIterator.hasNext();) {
                        Map.Entry me = hashIterator.next();
                        dataObject.put((String)me.getKey(), jsonCountDecimalFormat.format(me.getValue()).toString());
                    }
                    
                    newObject = new JSONObject().put("testName", "Register").put("data", dataObject);
                    testResultsArray.put(newObject);
                }
            }
            
            probeData.put("testResults", testResultsArray);
            
            if(TestCase.getInstance().getTestCaseLocation() != null) {
                JSONArray locationArray = new JSONArray();
                // Stored as a one-element array holding the latitude and longitude as strings.
                JSONObject locationObject = new JSONObject().put("latitude", Double.toString(TestCase.getInstance().getTestCaseLocation().getLatitude())).put("longitude", Double.toString(TestCase.getInstance().getTestCaseLocation().getLongitude()));
                locationArray.put(locationObject);
                probeData.put("location", locationArray);
            }
            
            if(TestCase.getInstance().getTestCaseConnectionType() != null) {
                probeData.put("connectionType",TestCase.getInstance().getTestCaseConnectionType());
            }
            
            // A cell id of "-1" is treated as unknown and omitted; the key contains a space.
            if(TestCase.getInstance().getTestCaseCellId() != null && !"-1".equals(TestCase.getInstance().getTestCaseCellId())) {
                probeData.put("cell id", TestCase.getInstance().getTestCaseCellId());
            }
            
            try {
                mJsonTestResults[0] = probeData.toString();
                // Indents nested values by two spaces.
                mJsonTestResults[1] = probeData.toString(2);
            } catch (JSONException e) {
                Log.log("Results: getJsonTestResults: formated json error");
                e.printStackTrace();
                mJsonTestResults[0] = probeData.toString();
                // Fallback layout that only breaks lines at commas.
                mJsonTestResults[1] = formatJson(probeData.toString());
            }
            

        } catch (Exception e) {
            Log.log("Results: getJsonTestResults: error during json build");
            e.printStackTrace();
            mJsonTestResults[0] = "";
            mJsonTestResults[1] = "";
        }
        
        return mJsonTestResults;
    }

    /**
     * Splits on every comma, including commas inside string values, and puts a newline before each
     * piece while dropping the commas. For {"a":1,"b":2} this gives a newline, {"a":1, a newline,
     * "b":2}. Empty input yields a single newline.
     */
    public String formatJson(String jsontext){
         String formatJson ="";
         String[] jsonText = jsontext.split(",");
         for(int i =0;i < jsonText.length;i++){
             formatJson += "\n"+jsonText[i];
         }
         return formatJson;
    }
    
    public void postData() {
        Log.log("Results: postData: posting data initiation");
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost postRequest = new HttpPost(mPushURL);
            // A failed build still posts, with an empty probe parameter.
            String payload = getJsonTestResults()[0];
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Sent form-encoded as two fields: r names the route and probe carries the compact
            // JSON.
            nameValuePairs.add(new BasicNameValuePair("r", "post/Probe"));
            nameValuePairs.add(new BasicNameValuePair("probe", payload));
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.log("Results: postData: posting data to: " + mPushURL);
            HttpResponse responseHttp = httpClient.execute(postRequest);
            // Only the status line is logged; the body is not read and no error is raised for a
            // non-success status.
            Log.log("Results: postData: response: " + responseHttp.getStatusLine().toString());
            
        } catch (Exception e) {
            Log.log("Results: postData: posting data ERROR");
            e.printStackTrace();
        } finally {
            // Runs on success and failure, so the client's connections are released after each
            // post.
            httpClient.getConnectionManager().shutdown();
        }
    }
    
}
