package com.norvitix.snap.network.models;

/** One phone area code of the metadata list (e.g. 852 for HK) and its phone number lengths. */
public class PhoneAreaModel {
    public int phoneAreaCodeId;
    public int phoneAreaCode;
    public String countryCode;
    public boolean isORActive;
    public int minLenPhone;
    public int maxLenPhone;
}
