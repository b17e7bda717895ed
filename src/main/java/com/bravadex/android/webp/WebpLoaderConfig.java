package com.bravadex.android.webp;

/**
 * WebP 解码库加载配置：设置后由它代替 System.loadLibrary 加载 so。
 */
public class WebpLoaderConfig {

    static LibraryLoader loader;

    public static void setLoader(LibraryLoader loader) {
        WebpLoaderConfig.loader = loader;
    }

    public interface LibraryLoader {
        void loadLibrary(String libName);
    }
}
