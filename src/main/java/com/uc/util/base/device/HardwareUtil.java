/*
 * Static helpers that read display, build, network and hardware facts from the Android framework,
 * mostly through the application context held by UtilsContext. The public screen and window size
 * fields are never assigned in this class, so getDeviceWidth, getDeviceHeight and
 * getScreenOrientation only compare whatever values were stored there, and see 0 until then.
 * getDeviceSize, isRomMainVersionAtLeast4 and isCutoutPhone compute once and cache their answer in
 * static fields, so later device changes are not seen. getRomInfo and getRomVersionCode both
 * consult isRomMainVersionAtLeast4 and replace the reported version with fixed defaults when it
 * returns false.
 */
package com.uc.util.base.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.log.Log;
import com.uc.util.base.reflect.ReflectionHelper;
import com.uc.util.base.system.SystemProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HardwareUtil {
    /**
     * Selector values for setLayerType, which maps each one to the View field of the same name by
     * reflection.
     */
    public static final int LAYER_TYPE_HARDWARE = 2;
    public static final int LAYER_TYPE_NONE = 0;
    public static final int LAYER_TYPE_SOFTWARE = 1;
    /**
     * 屏幕密度
     */
    public static float density = 1.0f;
    /**
     * 屏幕宽度
     */
    public static int screenWidth;

    public static int screenHeight;
    /**
     * 窗口宽度
     */
    public static int windowWidth;
    /**
     * 窗口高度
     */
    public static int windowHeight;
    private static final int AC_LOWEST_ROM_VERSION_CODE = 4;
    private static final String DEF_ROM_VERSION_CODE = "2.2.2";
    private static final int AC_LOWEST_ROM_RELEASE = 14;
    private static final String DEF_ROM_RELEASE = "8";
    private static final boolean DEBUG = false;
    private static final String TAG = "HardwareUtil";
    /**
     * Guards the sDeviceSize cache; sDeviceSize stays 0 until the first call that has a context.
     */
    private static boolean sHasInitDeviceSize;
    private static double sDeviceSize;
    /**
     * Null means not yet probed; isCutoutPhone fills it on first call and reuses it afterwards.
     */
    private static Boolean sIsCutoutPhone;

    
    /**
     * Largest gap in inches between the two diagonal estimates for which the per-axis estimate is
     * preferred.
     */
    private static final double COMPUTE_SCREENSIZE_DIFF_LIMIT = 0.5;//diff of inches.
    public static double getDeviceSize() {
    	UtilsContext.checkIfContextInitialized() ;
    	// With no context the cached value is returned (0 on a first call) and the flag stays
    	// false, so a later call computes again.
    	if (sHasInitDeviceSize || UtilsContext.getAppContext() == null) {
            return sDeviceSize;
        }
    	DisplayMetrics dm = new DisplayMetrics();
    	((WindowManager) UtilsContext.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

    	// Dimensions from 1180 to 1280 are snapped to 1280 before any arithmetic, e.g. 1184
    	// becomes 1280.
    	int w0 = guessSolutionValue(dm.widthPixels);
    	int h0 = guessSolutionValue(dm.heightPixels);
    	
    	float densityInch = dm.densityDpi; //密度,1英寸长度内有多少像素点(可能被修正).
    	//密度  * 长度 = 分辨率；长度 = 分辨率 / 密度
    	float xInch = dm.xdpi; 	// Physical density of the display. 通常等于densityInch
        float yInch = dm.ydpi; 	// Physical density of the display. 通常等于densityInch
        
        
        double sizeFrmDensity = 0;
        if(densityInch != 0) {
        	// Diagonal from one density for both axes, e.g. 1280x720 at 320 dpi gives
        	// 1638400+518400 = 2156800, divided by 102400 is 21.0625, square root about 4.59
        	// inches.
        	double resolution2 = (w0*w0+(double)h0*h0);		// (width*width + height*height);
    		double dpi2 = (double)densityInch*densityInch;
    		double inches2 = resolution2/dpi2; // width^2+height^2 = (inches*dpi)^2 = inches^2 * (dpi^2)
    		sizeFrmDensity = Math.sqrt(inches2);            		
        }
        
        double sizeFrmXY = 0;
        if (xInch != 0 && yInch != 0) {
        	// Per-axis estimate divides each dimension by its own physical dpi; a zero dpi on
        	// either axis leaves this at 0.
        	double x2 = (double)w0/xInch*w0/xInch;
        	double y2 = (double)h0/yInch*h0/yInch;
        	sizeFrmXY = Math.sqrt(x2+y2);
        } 

        // When only one estimate is available the gap usually exceeds 0.5, so the density-based
        // value is kept even if it is 0.
        if(Math.abs(sizeFrmXY - sizeFrmDensity) <= COMPUTE_SCREENSIZE_DIFF_LIMIT) {
        	sDeviceSize = sizeFrmXY;
        } else {
        	sDeviceSize = sizeFrmDensity;
        }
        
    	sHasInitDeviceSize = true;
    	Log.i(TAG, "Rowan_getDeviceSize(): " + sDeviceSize + " inches");
        return sDeviceSize;
    }
    public static float getRefreshRate() {
    	float refreshRate = ((WindowManager)UtilsContext.getAppContext().getSystemService(Context.WINDOW_SERVICE))
        							    				.getDefaultDisplay().getRefreshRate();
    	// A rate within 0.1 of zero is treated as unreported and replaced by 60.
    	if (Math.abs(refreshRate - 0.0f) < 0.1f) {
    		return 60;
    	}
			return refreshRate;
    }
	/**
	 * Returns the shorter side of the default display in pixels, whatever the current orientation.
	 */
	private static int getWindowWidth(Context context) {
	      final WindowManager wm = (WindowManager) context
	              .getSystemService(Context.WINDOW_SERVICE);
	      Display display = wm.getDefaultDisplay();
	      DisplayMetrics outMetrics = new DisplayMetrics();
	      display.getMetrics(outMetrics);
	      return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
	}
    /**
     * Shorter of the stored screen dimensions; equal values return screenHeight.
     */
    public static int getDeviceWidth() {
        if (screenWidth >= screenHeight) {
            return screenHeight;
        }

        return screenWidth;
    }

    /**
     * Longer of the stored screen dimensions, so the pair is normalised to portrait.
     */
    public static int getDeviceHeight() {
        if (screenWidth <= screenHeight) {
            return screenHeight;
        }

        return screenWidth;
    }

    /**
     * Checks two su locations in order; the first that exists returns true.
     */
    public static boolean hasRoot() {
    	File f1 = new File("system/bin/su");
    	if (f1.exists()) {
    		return true;
    	}
    	f1 = new File("system/xbin/su");
    	if (f1.exists()) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * 通过反射调用View.setLayerType设置layer type<br/>
     */
    public static void setLayerType(View v, int nLayerType) {
        
        try {
            // layerType is always replaced by the switch or the default branch throws, which lands
            // in the catch below.
            Integer layerType = Integer.valueOf(View.LAYER_TYPE_NONE);
            
            switch (nLayerType) {
                case LAYER_TYPE_NONE: {
                    layerType = ReflectionHelper.getIntFileValueFromClass(View.class, "LAYER_TYPE_NONE");
                    break;
                }
                case LAYER_TYPE_SOFTWARE: {
                    layerType = ReflectionHelper.getIntFileValueFromClass(View.class, "LAYER_TYPE_SOFTWARE");
                    break;
                }
                case LAYER_TYPE_HARDWARE: {
                    layerType = ReflectionHelper.getIntFileValueFromClass(View.class, "LAYER_TYPE_HARDWARE");
                    break;
                }
                default : {
                    
                    throw new RuntimeException("unsupported layer type");
                }
            };
            
            // A value of -1 from the reflection helper is treated as the field not being
            // available, and the view is left unchanged.
            if (-1 == layerType.intValue()) {
                return ;
            }
            Method m = View.class.getMethod("setLayerType", new Class[] {Integer.TYPE, Paint.class});
            
            // Invokes setLayerType(int, Paint) with a null Paint.
            m.invoke(v, layerType, null);
            
            // Below API 24 the drawing cache is destroyed after switching to NONE or HARDWARE;
            // SOFTWARE keeps it.
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && nLayerType != LAYER_TYPE_SOFTWARE) {
              v.destroyDrawingCache();
            }
        } catch (Exception e) {
            ExceptionHandler.processFatalException(e);
        } 
    }

    public static String getIp() throws Exception {
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // non-loopback address whose text passes the IPv4 check; null when none match or after
            // a SocketException is reported.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface ni = en.nextElement();
                
                if (ni == null) {
                    continue;
                }
                
                for (Enumeration<InetAddress> enIp = ni.getInetAddresses(); enIp != null && enIp.hasMoreElements();) {
                    InetAddress ip = enIp.nextElement();
                    if (ip != null && !ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            ExceptionHandler.processFatalException(e);
        }
        
        return null;
    }
    
    public static String getRomInfo() {
        String result = Build.VERSION.RELEASE;
        
        // Only the first character of the trimmed release is tested, e.g. "10" yields 1 and is
        // returned as is, while "4.4.2" yields 4 and becomes "2.2.2" if isRomMainVersionAtLeast4
        // is false.
        if (result != null && result.length() > 0) {
            int firstVerInt = Character.getNumericValue(result.trim().charAt(0));
            if (firstVerInt >= AC_LOWEST_ROM_VERSION_CODE) {
                if (!isRomMainVersionAtLeast4()) {
                    return DEF_ROM_VERSION_CODE;
                }
            }
        }
        
        // A null release becomes an empty string.
        return result == null ? "" : result;
    }
    
    /**
     * @return
    <pre>
    	1.6:4
        2.0:5
        2.01:6
        2.1:7
        2.2:8
        2.3:9
        3.0:11
        4.0:14
     </pre>
     [流程]<br/>
     1) Build.VERSION.SDK_INT >=14(Android 4.0)<br/>
     2) 且{@link #isRomMainVersionAtLeast4()}为false时，返回"8"<br/>
     否则返回Build.VERSION.SDK_INT<br/>
    */
    public static String getRomVersionCode() {
	    // At SDK 14 or above a failed main-version check reports "8"; otherwise the SDK number as
	    // text, e.g. 28 gives "28".
	    if (Build.VERSION.SDK_INT >= AC_LOWEST_ROM_RELEASE) {
	        if (!isRomMainVersionAtLeast4()) {
	                return DEF_ROM_RELEASE;
	        }
	    }
	    
	    return String.valueOf(Build.VERSION.SDK_INT);
    }
    /**
     * Cache flag and result for isRomMainVersionAtLeast4; the result is read only after the flag
     * is set.
     */
    private static boolean sHasCheckedIsRomMainVersionAtLeast4;
    private static boolean sIsRomMainVersionAtLeast4 = true;
    /**
     * [流程]<br/>
     * 1) RELEASE主版本号 < 4 或 Build.VERSION.SDK_INT < 14: 否<br/>
     * 2) 14 <= Build.VERSION.SDK_INT < 20: android.view.DisplayList类存在才认为是<br/>
     * 3) Build.VERSION.SDK_INT >= 20: 是<br/>
     * @return 是否ROM主版本号(RELEASE) >= 4 
     */
    public static boolean isRomMainVersionAtLeast4() {
        //缓存结果, 以便调用者不必再获取DisplayList类.
        if (sHasCheckedIsRomMainVersionAtLeast4) {
                return sIsRomMainVersionAtLeast4;    
        }
        
        String result = Build.VERSION.RELEASE;        
        String release = result.trim();
        int mainLen = 0;
        // Counts the leading digits of the trimmed release to find the length of its main version
        // number.
        while (mainLen < release.length() && Character.isDigit(release.charAt(mainLen))) {
            mainLen++;
        }
        // Two or more leading digits, as in "10", count as at least 4; otherwise the first
        // character decides, e.g. "4.0.3" gives 4.
        boolean isVerAtLeast4 = mainLen > 1 || Character.getNumericValue(release.charAt(0)) >= 4;
        int sdkVer = Build.VERSION.SDK_INT;
        boolean bHit;
        // Release below 4 or SDK below 14 gives false, SDK 20 or above gives true, and SDK 14 to
        // 19 depends on whether android.view.DisplayList can be loaded.
        if (!isVerAtLeast4 || (sdkVer < AC_LOWEST_ROM_RELEASE)) {
            sIsRomMainVersionAtLeast4 = false;
        } else if (sdkVer >= 20) {
            sIsRomMainVersionAtLeast4 = true;
        } else {
            Class<?> cls = null;
            try {
                cls = Class.forName("android.view.DisplayList");
            } catch (Throwable e) {
                // ignore
            }
            
            // bHit is true when the class is missing, which makes the result false.
            bHit = (cls == null);
            sIsRomMainVersionAtLeast4 = !bHit;
        }
 
        sHasCheckedIsRomMainVersionAtLeast4 = true;
        
        return sIsRomMainVersionAtLeast4;
    }
    
    /**
     * Delegates to IMEIUtil, which caches the value for the life of the process.
     */
    public static String getIMEI() {
        return IMEIUtil.getIMEI();
    }
    
    public static int getScreenOrientation() {
        // Equal stored dimensions, including both 0, count as portrait.
        if (screenHeight < screenWidth) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }
    
    public static String getCpuArch() {
        return CpuUtil.getCpuArch();
    }
    
    public static String getMacAddress() {
        return DeviceUtil.getMacAddress();
    }
    
    private static int guessSolutionValue(final int size) {
    	int ret = size;
    	// Sizes 1180 to 1280 inclusive become 1280; 1920 and 2560 pass through unchanged.
    	if(1180 <= size && size <= 1280) {
    		ret = 1280;
    	}
    	//4.5 in 1184 * 720
    	//5 in 1280*720
    	//5 in 1920*1080
    	//5 in 2560*1440
    	return ret;
    }
	
	/**
	 * Synchronized so the probes run once; they are tried in order and the first true stops the
	 * chain.
	 */
	public static synchronized boolean isCutoutPhone() {
		if(sIsCutoutPhone == null) {
			// Starting from false lets each guarded line run only while no earlier probe has
			// matched.
			sIsCutoutPhone = false;
			UtilsContext.checkIfContextInitialized();
			if(!sIsCutoutPhone) sIsCutoutPhone = isOppoCutoutPhone();
			if(!sIsCutoutPhone) sIsCutoutPhone = isHuaweiCutoutPhone(UtilsContext.getAppContext());
			if(!sIsCutoutPhone) sIsCutoutPhone = isVivoCutoutPhone(UtilsContext.getAppContext());
			if(!sIsCutoutPhone) sIsCutoutPhone = isXiaomiCutoutPhone();
			if(!sIsCutoutPhone) sIsCutoutPhone = isTCLCutoutPhone();
		}
		
		return sIsCutoutPhone;
	}
	
	private static boolean isXiaomiCutoutPhone() {
		// Reads a system property as an int with default 0; only the value 1 counts.
		return SystemProperties.get("ro.miui.notch", 0) == 1;
	}

	private static boolean isTCLCutoutPhone() {
		boolean hasNotchInScreen = false;
		try {
			Context context = UtilsContext.getAppContext();
			// Looks up a framework boolean resource by name; an id of 0 means it does not exist,
			// and any Throwable leaves the result false.
			int resourceId = context.getResources().getIdentifier("config_notch_screen", "bool", "android");
			if (resourceId > 0) {
				hasNotchInScreen = context.getResources().getBoolean(resourceId);
			}
		} catch (Throwable e) {
		}
		return hasNotchInScreen;
	}
	
	//oppo的cutout机型
	private static boolean isOppoCutoutPhone() {
		// Asks PackageManager for a system feature flag.
		return UtilsContext.getAppContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	private static boolean isHuaweiCutoutPhone(Context context) {
		// 华为的cutout机型
		if (context != null && context.getClassLoader() != null) {
			// Calls a static method by reflection through the app class loader; any result that is
			// not a Boolean gives false.
			Object obj = ReflectionHelper.invokeStaticMethod(context.getClassLoader(), "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", null, null);
			if(obj instanceof Boolean) {
				return (Boolean)obj;
			}
		}
		return false;
	}

	private static boolean isVivoCutoutPhone(Context context) {
		// vivo的cutout机型
		boolean hasNotchInScreen = false;
		if (context != null && context.getClassLoader() != null) {
			// Same reflective pattern with one int argument; only a Boolean result is used.
			Object obj = ReflectionHelper.invokeStaticMethod(context.getClassLoader(), "android.util.FtFeature", "isFeatureSupport", new Class[] { int.class }, new Object[] {0x00000020 });
			if(obj instanceof Boolean) {
				hasNotchInScreen = (boolean)obj;
			}
		}
		return hasNotchInScreen;
	}
}
