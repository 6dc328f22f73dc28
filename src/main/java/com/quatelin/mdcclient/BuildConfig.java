package com.quatelin.mdcclient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.quatelin.mdcclient";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "rmProd";
    public final static int VERSION_CODE = 1131;
    public final static String VERSION_NAME = "4.10.09-6127756b";
    public final static String ENVIRONMENT = "production";
    public final static String AGENCY_VALUE = "pa_septa";
    public final static String APPLICATION_CODEVERSION = "1131";
    public final static String APPLICATION_REVISION_NUMBER = "6127756b";
    public final static String APPLVER_MAJOR = "4";
    public final static String APPLVER_MINOR = "10.09";
    public final static String FLAVOR_client = "rm";
    public final static String FLAVOR_server = "prod";
}
