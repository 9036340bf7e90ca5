/*
 * Declares a callback with one method that receives a list of TestResult objects.
 */
package com.lanlavo.sdk.client.testtool.callback;

import com.lanlavo.sdk.client.testtool.model.TestResult;

import java.util.List;

public interface TestResultsCallback {

    void onResults(List<TestResult> testResultList);

}
