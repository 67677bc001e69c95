package com.norvitix.snap.network.models;

import java.io.Serializable;

/**
 * One phone area code of the metadata list (e.g. 852 for HK) and its phone number lengths; a
 * verified phone's result carries the chosen one.
 */
public class PhoneAreaModel implements Serializable {
    public int phoneAreaCodeId;
    public int phoneAreaCode;
    public String countryCode;
    public boolean isORActive;
    public int minLenPhone;
    public int maxLenPhone;
}
