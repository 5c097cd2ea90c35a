package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    public static final class permission {
        /**
         * Permission name for push messages, built from the application package name.
         */
        public static final String C2D_MESSAGE = "com.cyderex.bhakti.marathi.raja.pandharicha.geet.app.permission.C2D_MESSAGE";
    }
}
