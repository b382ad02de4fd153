/*
 * Declares the app's custom cloud-to-device messaging permission name as a constant.
 */
package com.evtato.bgn.sdk;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.obnonix.Kakutora.unitygcmpluginlib.permission.C2D_MESSAGE";
    }
}
