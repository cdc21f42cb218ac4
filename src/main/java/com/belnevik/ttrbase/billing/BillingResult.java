/*
 * Holds a billing response code together with a message that already ends in that code, and treats
 * code zero as success.
 */
package com.belnevik.ttrbase.billing;

/**
 * Outcome of a billing call: 0 is success, positive codes come from the store, negative codes from
 * BillingHelper itself.
 */
public class BillingResult {
	int response;
	String message;

	public BillingResult(int response, String message) {
		this.response = response;
		// For example, (0, "Setup successful") gives the message "Setup successful (response: 0)".
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
