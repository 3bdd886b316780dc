/*
 * Holds a client type string, which reads "Unkown" until a caller sets it.
 */
package com.renrirex.isv.schoolbus.domain;

public class VersionObject {
    private String clientType = "Unkown";

    public String getClientType() { return clientType; }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
