/*
 * Builds ad-source (adn) objects from an AdnInfo. createAdn switches on the adn id to one of many
 * private builders. Each builder switches on the slot type to pick a class name and passes it to
 * createInstance, which loads the class by reflection and calls its public no-argument
 * constructor. createAdnAsync wraps that path: if the global config supplies an
 * ISdkCreateAdnNotify, creation waits until the receiver reports that dependency loading is done;
 * otherwise it creates and calls back at once. Unmatched ids, unmatched slot types and caught
 * reflection failures all end in null rather than an exception.
 */
package com.elravo.sdk.business.adn;

import com.elravo.api.ISdkCreateAdnNotify;
import com.elravo.api.PreIniitSdkInfo;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.stats.webanalytics.AdStatsReporter;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.Logger3;
import com.uc.util.base.reflect.ReflectionHelper;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 此类作为创建广告源的工厂方法
 */
public class AdnCreator {

    /**
     * Value assigned to the class name in every slot-type case below; each builder still checks
     * the name with StringUtils2.isEmpty before any reflection.
     */
    private static final String EMPTY = "";

    /**
     * Receives the outcome of createAdnAsync. Null means dependency loading failed, the id or slot
     * type matched no builder, or reflection produced no BaseAdn.
     */
    public interface AdnCallback {
        /**
         * adn实例创建完成的回调
         *
         * @param adn 创建的结果，如果创建失败则回传 null
         */
        void onAdnCreated(AdnProduct adn);
    }

    /**
     * 根据填充到adnInfo中的广告源id和广告位类型等信息，创建不同种类的广告源实例
     */
    public static void createAdnAsync(final AdnInfo adnInfo, final AdRequestTask adRequestTask, final AdnCallback callback) {
        int adnId = adnInfo.getAdnId();
        String adnName = adnInfo.getAdnName();
        LogUtil.log("", "ADNCreator", adnId + "" + adnName);

        // Read from the global config on every call, so a receiver installed later applies to the
        // next creation.
        ISdkCreateAdnNotify createAdnNotificationReceiver = EngineContext.getGlobalConfig().getSdkCreateAdnNotify();

        if (createAdnNotificationReceiver != null) {
            // Creation is deferred to the receiver. Nothing is built until it calls
            // loadDependComplete, and if it never calls it, callback is never invoked.
            createAdnNotificationReceiver.notifyCreateAdn(adnId, adnName, new ISdkCreateAdnNotify.ILoadAdnDependResult() {
                @Override
                public void loadDependComplete(final boolean loadFailed) {
                    // Stats are reported before the runnable is posted, so they record the
                    // dependency outcome even when creation later yields null.
                    AdStatsReporter.reportAdnCreate(adRequestTask, adnInfo, loadFailed);
                    // Creation and the callback run in a runnable handed to ThreadUtil.post with
                    // 1, not on the thread that delivered loadDependComplete.
                    ThreadUtil.post(1, new Runnable() {
                        @Override
                        public void run() {
                            if (!loadFailed) {
                                callback.onAdnCreated(createAdn(adnInfo, adRequestTask));
                            } else {
                                // A failed dependency load skips reflection entirely and delivers
                                // null.
                                callback.onAdnCreated(null);
                            }
                        }
                    });
                }
            });
        } else {
            // Without a receiver, the adn is built and delivered synchronously on the caller's
            // thread, and no creation stats are reported.
            callback.onAdnCreated(createAdn(adnInfo, adRequestTask));
        }
    }

    /**
     * 按广告源id选择创建方法，各创建方法再按广告位类型确定实现类
     */
    public static BaseAdn createAdn(AdnInfo adnInfo, AdRequestTask adRequestTask) {
        BaseAdn adn;

        // Each adn id maps to exactly one builder, and ids 10008 and 10009 share one. An unlisted
        // id, for example 12, falls to default and returns null without any reflection. For id
        // 10009 with slot type 100, the path runs through createAdnForTypes1To4Or100.
        switch (adnInfo.getAdnId()) {
            case 1: {
                adn = createAdnForTypes1Or6Or7(adnInfo, adRequestTask);
                break;
            }
            case 2: {
                adn = createAdnForTypes1To4Or6789(adnInfo, adRequestTask);
                break;
            }
            case 3: {
                adn = createAdnForTypes1To4Or6789Alt(adnInfo, adRequestTask);
                break;
            }
            case 4: {
                adn = createAdnForTypes1To4Or6Or7(adnInfo, adRequestTask);
                break;
            }
            case 5: {
                adn = createAdnForTypes1To4Or6Or7Alt(adnInfo, adRequestTask);
                break;
            }
            case 6: {
                adn = createAdnForTypes1Or6Or7Second(adnInfo, adRequestTask);
                break;
            }
            case 7: {
                adn = createAdnForTypes1Or6Or7Third(adnInfo, adRequestTask);
                break;
            }
            case 8: {
                adn = createAdnForTypes1Or6(adnInfo, adRequestTask);
                break;
            }
            case 9: {
                adn = createAdnForType7(adnInfo, adRequestTask);
                break;
            }
            case 10: {
                adn = createAdnForTypes1Or6Or7Alt(adnInfo, adRequestTask);
                break;
            }
            case 11: {
                adn = createAdnForTypes1Or6Alt(adnInfo, adRequestTask);
                break;
            }
            case 10000: {
                adn = createAdnForTypes5And6(adnInfo, adRequestTask);
                break;
            }
            case 10001: {
                adn = createAdnForTypes2To6Logged(adnInfo, adRequestTask);
                break;
            }
            case 10002: {
                adn = createAdnForTypes5And6Logged(adnInfo, adRequestTask);
                break;
            }
            case 10003: {
                adn = createAdnForTypes2To6(adnInfo, adRequestTask);
                break;
            }
            case 10004: {
                adn = createAdnForTypes2To6Alt(adnInfo, adRequestTask);
                break;
            }
            case 10005: {
                adn = createAdnForType5Or6Legacy(adnInfo, adRequestTask);
                break;
            }
            case 10006: {
                adn = createAdnForTypes1To6(adnInfo, adRequestTask);
                break;
            }
            case 10007: {
                adn = createAdnForTypes1To6Alt(adnInfo, adRequestTask);
                break;
            }
            case 10008:
            case 10009: {
                adn = createAdnForTypes1To4Or100(adnInfo, adRequestTask);
                break;
            }
            case 10010: {
                adn = createAdnForTypes3And5And6(adnInfo, adRequestTask);
                break;
            }
            default:
                adn = null;
        }
        return adn;
    }

    /**
     * Builder for adn id 10. It accepts slot types 1, 6 and 7. Like every builder here, it ignores
     * adRequestTask.
     */
    private static BaseAdn createAdnForTypes1Or6Or7Alt(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;

        switch (entry.getSlotType()) {
            case 1:
                createStartApp = EMPTY;
                break;
            case 6:
                createStartApp = EMPTY;
                break;
            case 7:
                createStartApp = EMPTY;
                break;
        }

        // An unmatched slot type leaves the name null, so this check returns null before
        // Class.forName is reached.
        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        // Empty type and argument arrays select the public no-argument constructor.
        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});

        return entity;

    }

    /**
     * Builder for adn id 9. It accepts only slot type 7, so slot type 1, for example, returns
     * null.
     */
    private static BaseAdn createAdnForType7(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 7:
                createStartApp = EMPTY;
                break;
        }
        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});
        return entity;
    }

    /**
     * Builder for adn id 1. It accepts slot types 1, 6 and 7.
     */
    private static BaseAdn createAdnForTypes1Or6Or7(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                createStartApp = EMPTY;
                break;
            case 6:
                createStartApp = EMPTY;
                break;
            case 7:
                createStartApp = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 6. It accepts slot types 1, 6 and 7.
     */
    private static BaseAdn createAdnForTypes1Or6Or7Second(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                createStartApp = EMPTY;
                break;
            case 6:
                createStartApp = EMPTY;
                break;
            case 7:
                createStartApp = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});
        return entity;
    }

    /**
     * Builder for adn id 7. It accepts slot types 1, 6 and 7.
     */
    private static BaseAdn createAdnForTypes1Or6Or7Third(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                createStartApp = EMPTY;
                break;
            case 6:
                createStartApp = EMPTY;
                break;
            case 7:
                createStartApp = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});
        return entity;
    }

    /**
     * Builder for adn id 4. It accepts slot types 1 to 4, 6 and 7, and rejects 5.
     */
    private static BaseAdn createAdnForTypes1To4Or6Or7(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                createStartApp = EMPTY;
                break;
            case 2:
                createStartApp = EMPTY;
                break;
            case 3:
                createStartApp = EMPTY;
                break;
            case 4:
                createStartApp = EMPTY;
                break;
            case 6:
                createStartApp = EMPTY;
                break;
            case 7:
                createStartApp = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});
        return entity;
    }

    /**
     * Builder for adn id 5. It accepts slot types 1 to 4, 6 and 7.
     */
    private static BaseAdn createAdnForTypes1To4Or6Or7Alt(AdnInfo entry, AdRequestTask adRequestTask) {
        String createStartApp = null;
        BaseAdn entity;

        switch (entry.getSlotType()) {
            case 1:
                createStartApp = EMPTY;
                break;
            case 2:
                createStartApp = EMPTY;
                break;
            case 3:
                createStartApp = EMPTY;
                break;
            case 4:
                createStartApp = EMPTY;
                break;
            case 6:
                createStartApp = EMPTY;
                break;
            case 7:
                createStartApp = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(createStartApp)){
            return null;
        }

        entity = createInstance(createStartApp, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Pre-initializes only the SDK whose sdkId is 2; any other id does nothing. It loads the
     * helper class named below and invokes its static init(String, String, boolean, String). The
     * arguments must stay in the order appId, appName, useLocation, extraDataString to match that
     * signature.
     */
    public static void initAdnSdk(PreIniitSdkInfo preInitSdk) {
        if (2 == preInitSdk.sdkId) {
            try {
                Class<?> clz = Class.forName("com.elravo.adn.pangolin.PangolinHelper");
                ReflectionHelper.invokeStaticMethod(clz, "init",
                        new Class[]{String.class, String.class, boolean.class, String.class},
                        new Object[]{preInitSdk.appId, preInitSdk.appName, preInitSdk.useLocation, preInitSdk.extraDataString});
            } catch (Throwable e) {
                // Any Throwable, including a missing helper class, is printed and swallowed, so
                // the caller continues.
                e.printStackTrace();
            }
        }
    }


    /**
     * Builder for adn id 10005. It accepts slot types 5 and 6.
     */
    private static BaseAdn createAdnForType5Or6Legacy(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }
        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Loads className, finds the public constructor matching types, and invokes it with params.
     * The result is kept only if it is a BaseAdn; an object of any other type is discarded and
     * null is returned.
     */
    private static BaseAdn createInstance(String className, Class<?>[] types, Object[] params) {
        BaseAdn entity = null;
        try {
            Class<?> adnClass = Class.forName(className);
            Constructor<?> cons = adnClass.getConstructor(types);
            Object instance = cons.newInstance(params);
            if (instance instanceof BaseAdn) {
                entity = (BaseAdn) instance;
                Logger3.info("ADNCreator", "createAdnInstance success, className = " + entity.getClass().getSimpleName());
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException | NoClassDefFoundError e) {
            // The listed reflection failures and NoClassDefFoundError are printed and leave entity
            // null. Other throwables, such as an ExceptionInInitializerError from the class's
            // static initializer, are not caught and reach the caller.
            e.printStackTrace();
        }
        // Logged for every null outcome, whether it came from an exception or from a non-BaseAdn
        // instance.
        if (entity == null) {
            Logger3.d("ADNCreator", "createAdnInstance failed, className = " + className);
        }
        return entity;
    }

    /**
     * Builder for adn ids 10008 and 10009. Slot types 1 to 4 and 100 share one fall-through case.
     */
    private static BaseAdn createAdnForTypes1To4Or100(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
            case 3:
            case 2:
            case 100:
            case 4:
                className = EMPTY;
                break;
        }
        if (StringUtils2.isEmpty(className)){
            return null;
        }
        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 2. It accepts slot types 1 to 4, 6, 7 and 9.
     */
    private static BaseAdn createAdnForTypes1To4Or6789(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;

        switch (entry.getSlotType()) {
            case 1:
                className = EMPTY;
                break;
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 9:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
            case 7:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }


    /**
     * Builder for adn id 3. It accepts the same slot types as id 2: 1 to 4, 6, 7 and 9.
     */
    private static BaseAdn createAdnForTypes1To4Or6789Alt(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;

        switch (entry.getSlotType()) {
            case 1:
                className = EMPTY;
                break;
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 9:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
            case 7:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10010. It accepts slot types 3, 5 and 6.
     */
    private static BaseAdn createAdnForTypes3And5And6(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 3:
                className = EMPTY;
                break;
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }
        if (StringUtils2.isEmpty(className)){
            return null;
        }

        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }


    /**
     * Builder for adn id 10003. It accepts slot types 2 to 6.
     */
    private static BaseAdn createAdnForTypes2To6(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10004. It accepts slot types 2 to 6.
     */
    private static BaseAdn createAdnForTypes2To6Alt(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10001. It accepts slot types 2 to 6.
     */
    private static BaseAdn createAdnForTypes2To6Logged(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }
        // Logged before the emptiness check, so an unmatched slot type is also logged, with a null
        // name, before null is returned.
        Logger3.info("ADNCreator", "entry.getAdType() = " + entry.getSlotType() + ", createStartApp = " + className);

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10000. It accepts slot types 5 and 6.
     */
    private static BaseAdn createAdnForTypes5And6(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10002. It accepts slot types 5 and 6.
     */
    private static BaseAdn createAdnForTypes5And6Logged(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            // Only this builder logs its early null return.
            Logger3.d("ADNCreator", "unsupported getAdnName id, create adn failed");
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10006. It accepts slot types 1 to 6.
     */
    private static BaseAdn createAdnForTypes1To6(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                className = EMPTY;
                break;
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 10007. It accepts slot types 1 to 6.
     */
    private static BaseAdn createAdnForTypes1To6Alt(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                className = EMPTY;
                break;
            case 2:
                className = EMPTY;
                break;
            case 3:
                className = EMPTY;
                break;
            case 4:
                className = EMPTY;
                break;
            case 5:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }


        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 8. It accepts slot types 1 and 6.
     */
    private static BaseAdn createAdnForTypes1Or6(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }

        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }

    /**
     * Builder for adn id 11. It accepts slot types 1 and 6.
     */
    private static BaseAdn createAdnForTypes1Or6Alt(AdnInfo entry, AdRequestTask adRequestTask) {
        String className = null;
        BaseAdn entity;
        switch (entry.getSlotType()) {
            case 1:
                className = EMPTY;
                break;
            case 6:
                className = EMPTY;
                break;
        }

        if (StringUtils2.isEmpty(className)){
            return null;
        }

        entity = createInstance(className, new Class[]{}, new Object[]{});

        return entity;
    }
}
