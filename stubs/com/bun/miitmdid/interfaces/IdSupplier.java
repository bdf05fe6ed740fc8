// Stand-in for the outside MSA device-ID library com.bun.miitmdid, which no registry here serves.
// A device's ID service is not rebuilt; see MdidSdkHelper.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
