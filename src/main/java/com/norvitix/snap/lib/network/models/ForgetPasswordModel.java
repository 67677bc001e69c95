/*
 * Holds a success flag and a response message in six languages.
 */
package com.norvitix.snap.lib.network.models;

public class ForgetPasswordModel {

    public boolean success;
    public String messageLangEN;
    public String messageLangTC;
    public String messageLangSC;
    public String messageLangTH;
    public String messageLangID;
    public String messageLangJP;
}
