/*
 * Plain data holder pairing a contact id with a URL. Its fields are public and can also be reached
 * through getters and setters, and the empty constructor leaves both fields null.
 */
package com.solverex.vpa.model;

public class ContactInfo {

	 public String contactID, contactURL;

	    public ContactInfo() {
	    }

	    public ContactInfo(String contactID, String contactURL) {
	        this.contactID = contactID;
	        this.contactURL = contactURL;
	    }

	    public String getContactID() {
	        return contactID;
	    }

	    public void setContactID(String contactID) {
	        this.contactID = contactID;
	    }

	    public String getContactURL() {
	        return contactURL;
	    }

	    public void setContactURL(String contactURL) {
	        this.contactURL = contactURL;
	    }
}
