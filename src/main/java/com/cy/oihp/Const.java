/*
 * Holds the server endpoints as constants, each a path appended to HOST, so editing HOST moves
 * them all.
 */
package com.cy.oihp;

/**
 * Server addresses of the clinic's device and medicine services.
 */
public class Const {

    public static class ServerUrl {
        public static final String HOST = "https://server.example";

        /**
         * These are compile-time constants, so classes using them embed copies and must be
         * recompiled after a change.
         */
        public static final String MEDCINE_ADD = HOST + "/medicine/add";
        public static final String MEDCINE_LIST = HOST + "/medicine/list";
        public static final String MEDCINE_EDIT_TAG = HOST + "/medicine/edit";
        public static final String MEDCINE_DELETE = HOST + "/medicine/delete";

        public static final String NEW_DEVICE_UPLOAD_DATA = HOST + "/device/upload";
        public static final String NEW_DEVICE_UPLOAD_NEWDATA = HOST + "/device/upload_new";
        public static final String DEVICE_DEVICESTATUS = HOST + "/device/status";
    }
}
