/*
 * Holds a list of error entries, each an Id and a description. Error is a non-static inner class,
 * so creating one needs an Errors instance, as in errors.new Error().
 */
package com.norvitix.snap.lib.network.pojo;

public class Errors {
    private Error[] Error;

    public void setError(Error[] value) {
        this.Error = value;
    }

    public Error[] getError() {
        return Error;
    }

    public class Error {
        private String ErrorDescription;
        private String Id;

        public void setErrorDescription(String value) {
            this.ErrorDescription = value;
        }

        public String getErrorDescription() {
            return ErrorDescription;
        }

        public void setId(String value) {
            this.Id = value;
        }

        public String getId() {
            return Id;
        }
    }
}
