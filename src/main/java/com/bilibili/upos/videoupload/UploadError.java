/*
 * Integer error codes shared by the upload task, with 0 meaning no error. Message.toString turns a
 * code into a short lowercase name.
 */
package com.bilibili.upos.videoupload;

/**
 * 上传任务的错误码
 */
public class UploadError {

    public static final int NONE = 0;
    public static final int NO_NET = 1;
    public static final int FILE_NOT_EXIST = 2;
    public static final int SERVER_FAIL = 3;
    public static final int INNER_FAIL = 4;

    public static class Message {

        public static String toString(int error) {
            switch (error) {
                case NONE:
                    return "none";
                case NO_NET:
                    return "no_net";
                case FILE_NOT_EXIST:
                    return "file_not_exist";
                case SERVER_FAIL:
                    return "server_fail";
                case INNER_FAIL:
                    return "inner_fail";
                default:
                    // Codes outside 0 to 4 keep their number in the name, so 7 becomes unknown_7.
                    return "unknown_" + error;
            }
        }
    }
}
