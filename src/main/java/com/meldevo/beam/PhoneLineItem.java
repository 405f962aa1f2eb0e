/*
 * Plain holder for one phone line: its type label, its number and the uri built from them.
 */
package com.meldevo.beam;

import oblafen.Uri;

class PhoneLineItem {
    public String type;
    public String number;
    public Uri uri;
}
