/*
 * Plain holder pairing a buddy URI and privacy value with its Contact.
 */
package com.meldevo.beam;

class VipContact {
    public String uri;
    public int privacy;
	public com.meldevo.portal.controllers.Contact contact;
}
