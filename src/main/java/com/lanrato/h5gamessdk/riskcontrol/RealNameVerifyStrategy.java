/*
 * Contract the real-name dialog uses to submit a name and ID number.
 */
package com.lanrato.h5gamessdk.riskcontrol;

public interface RealNameVerifyStrategy {

    void onRequestRealNameAuth(String name, String idNumber, Callback callback);

    interface Callback {

        void onSuccess();

        void onFailure();
    }
}
