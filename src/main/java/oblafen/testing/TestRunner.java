package oblafen.testing;

import oblafen.OblafenSession;

/**
 * The {@link oblafen.testing.TestRunner} allows for Integration Testing of the underlying Android device.
 */
public interface TestRunner extends OblafenSession {

    /**
     * Enables the Test File Upload Mode
     * This Mode allows for the upload of Test Cases to be run
     */
    void enableTestMode();

    /**
     * Disable Test Mode
     */
    void disableTestMode();

    /**
     * Retrieve Test Mode State
     *
     * @return	true if test mode is enabled for test execution; false otherwise.
     */
    boolean isTestModeEnable();

    /**
     * Get File Path for accessing test cases
     *
     * @return String	File Path where Test Case is located
     */
    String getXMLFilePath();

    /**
     * Retrieves the test case XML file name
     *
     * @return	Returns the test case file name
     */
    String getXMLFileName();

    /**
     * Close out the test case
     */
    void closeTestCase();

    /**
     * Parse the given test, specified in the XML
     *
     * @param xml
     * @return	Returns the XML file string array
     */
    String[] parseXMLtest(String xml);

    /**
     * Retrieves the Test Results
     *
     * @return	Returns the test results
     */
    String[] getJsonTestResults();

    /**
     * Stops the test case execution
     */
    void stopTestCaseExecution();

    /**
     * Test if the test case is done
     *
     * @return	true if the test case is done
     */
    boolean isTestDone();

    /**	
     * Test if the test case is aborted
     *
     * @return	true if the test case is aborted
     */
    boolean isTestAborted();

    /**
     * Test if the test case is started
     *
     * @return	Returns true if the test case is running
     */
    boolean isTestRunning();

    /**
     * Tests if the test case is closed
     *
     * @return	Returns true if the test case is closed
     */
    boolean isTestClosed();

}
