package android.taobao.windvane.jsbridge.api;

/**
 * Stand-in for WindVane's camera plugin: keeps the upload service class the app registers.
 */
public class WVCamera {
    private static Class<?> sUploadService;

    public static void registerUploadService(Class<?> uploadService) {
        sUploadService = uploadService;
    }
}
