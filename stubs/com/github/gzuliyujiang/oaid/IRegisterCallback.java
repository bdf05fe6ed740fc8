// Stand-in for the outside OAID library com.github.gzuliyujiang.oaid, which no registry here
// serves. A device's ID service is not rebuilt; see DeviceIdentifier.
package com.github.gzuliyujiang.oaid;

public interface IRegisterCallback {
    void onComplete(String oaid, Exception error);
}
