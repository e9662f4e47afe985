/*
 * Builds feed ad adapters by reflection and caches them, as one lazily created shared instance.
 * The constructor maps each platform name to an adapter class and to a list of required classes.
 * It then asks the class loader for them, drops every platform whose classes cannot all be loaded,
 * and records the rest as a comma-separated list. getPlatform and createPlatform look up or create
 * adapters in adPlatformMap, keyed by platform name for platforms in the singleton set and by a
 * unique id otherwise, and onDestroy empties that cache.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.feed.BaseFeedAdAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 原生信息流广告的工厂类
 *
 */
public class FeedAdFactory {
    private static final String TAG = FeedAdFactory.class.getSimpleName();
    private static volatile FeedAdFactory INSTANCE;

    /**
     * Plain HashMap read and written without locking by getPlatform and createPlatform.
     */
    private HashMap<String, BaseFeedAdAdapter> adPlatformMap;
    /**
     * Starts empty; while it stays empty, every lookup and store uses the unique id as key.
     */
    private HashSet<String> singletonPatternPlatformSet;
    private HashMap<String, String> platformFacadeMap;
    private HashMap<String, String[]> platformNameClassNameMap;
    /**
     * Fixed at construction, so platforms whose classes arrive later are not listed.
     */
    private final String adPlatformNameList;
    private ClassLoader mClassLoader;

    private FeedAdFactory() {

        // 已创建的广告平台实例集合
        adPlatformMap = new HashMap<>();

        // 不能创建多实例的广告平台
        singletonPatternPlatformSet = new HashSet<>();

        // 每个渠道对应的门面适配器
        platformFacadeMap = new HashMap<>();
        platformFacadeMap.put("Mobvista", "com.valretix.platform.feed.MTGFeedAdAdapter");
        platformFacadeMap.put("Toutiao", "com.valretix.platform.feed.TTFeedAdAdapter");

        // 每个渠道需要用到的类
        platformNameClassNameMap = new HashMap<>();
        platformNameClassNameMap.put("Mobvista", new String[]{"com.mintegral.msdk.out.NativeListener",
                "com.mintegral.msdk.out.Campaign",
                "com.mintegral.msdk.nativex.view.MTGMediaView"});
        platformNameClassNameMap.put("Toutiao", new String[]{"com.bytedance.sdk.openadsdk.AdSlot",
                "com.bytedance.sdk.openadsdk.TTAdNative",
                "com.bytedance.sdk.openadsdk.TTFeedAd"});

        // 判断是否引入支持的平台。
        mClassLoader = getClass().getClassLoader();
        StringBuilder adPlatformNameListBuilder = new StringBuilder();
        // Removing through the iterator lets entries be dropped mid-loop without
        // ConcurrentModificationException. The check runs before removal because isSdkIncluded
        // reads both maps, and the class-name list is dropped together with the facade entry.
        Iterator<Map.Entry<String, String>> iterator = platformFacadeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String platformName = next.getKey();
            if (!isSdkIncluded(platformName)) {
                iterator.remove();
                platformNameClassNameMap.remove(platformName);
            } else {
                adPlatformNameListBuilder.append(platformName).append(",");
            }
        }
        // Drops the trailing comma, so "A,B," becomes "A,B", and an empty builder stays empty.
        // HashMap iteration order is unspecified, so the order of names is not fixed.
        int length = adPlatformNameListBuilder.length();
        if (length > 0) {
            adPlatformNameListBuilder.setLength(length - 1);
        }
        adPlatformNameList = adPlatformNameListBuilder.toString();
    }

    /**
     * 判断第三方SDK是否集成了。
     *
     * @param realThirdPartyName 渠道的真实名字
     * @return 是否已集成
     */
    private boolean isSdkIncluded(String realThirdPartyName) {
        if (platformFacadeMap.containsKey(realThirdPartyName)) {
            try {
                Class c = mClassLoader.loadClass(platformFacadeMap.get(realThirdPartyName));
                if (c != null && platformNameClassNameMap.containsKey(realThirdPartyName)) {
                    String[] strings = platformNameClassNameMap.get(realThirdPartyName);
                    // 判断类还在不在
                    for (String s : strings) {
                        if (null == mClassLoader.loadClass(s)) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Double-checked locking: the volatile field makes a thread that sees a non-null INSTANCE also
     * see its filled maps. The second check inside the lock stops two racing threads from each
     * building a factory.
     */
    public static FeedAdFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (InterstitialFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FeedAdFactory();
                }
            }
        }
        return INSTANCE;
    }

    public String getPlatformList() {
        return adPlatformNameList;
    }

    /**
     * An empty name skips the cache lookup and goes to createPlatform, which returns null for it;
     * otherwise a cached adapter under the chosen key is returned before any creation.
     */
    public BaseFeedAdAdapter getPlatform(String thirdPartyName, String appKey, String appSecret, String
            thirdPartyBlockId) {
        if (!TextUtils.isEmpty(thirdPartyName)) {
            String uniquePlatformId = Utils.generateUniquePlatformId(thirdPartyName, appKey, thirdPartyBlockId);
            String key = singletonPatternPlatformSet.contains(thirdPartyName) ? thirdPartyName : uniquePlatformId;
            if (adPlatformMap.containsKey(key)) {
                return adPlatformMap.get(key);
            }
        }
        return createPlatform(thirdPartyName, appKey, appSecret, thirdPartyBlockId);
    }

    /**
     * Resolves the real platform name through PlatformGroupName and loads its adapter class. It
     * calls a constructor taking four Strings in the order name, appKey, appSecret, block id, and
     * caches the result. It returns null for an empty name, for a platform removed at
     * construction, and for any of the five caught reflection exceptions; other failures, such as
     * a ClassCastException, are not caught.
     */
    public BaseFeedAdAdapter createPlatform(String thirdPartyName, String appKey, String appSecret, String
            thirdPartyBlockId) {
        if (!TextUtils.isEmpty(thirdPartyName)) {
            PlatformGroupName platformGroupName = new PlatformGroupName(thirdPartyName);
            String realPlatformName = platformGroupName.getPlatformName();
            String uniquePlatformId = Utils.generateUniquePlatformId(thirdPartyName, appKey, thirdPartyBlockId);
            // 单实例平台使用真实渠道名作为键，否则使用唯一ID
            String key;
            if (singletonPatternPlatformSet.contains(thirdPartyName)) {
                key = realPlatformName;
                LogUtil.d(TAG, "该平台不能创建多实例：" + thirdPartyName);
            } else {
                key = uniquePlatformId;
            }
            // Repeats the cache check because createPlatform is public and may be called directly.
            if (adPlatformMap.containsKey(key)) {
                return adPlatformMap.get(key);
            } else {
                if (platformFacadeMap.containsKey(realPlatformName)) {
                    // 获取对应的门面适配器类名
                    String facadeClassName = platformFacadeMap.get(realPlatformName);
                    try {
                        Class clazz = mClassLoader.loadClass(facadeClassName);
                        if (clazz != null) {
                            Constructor constructor = clazz.getDeclaredConstructor(String.class,
                                    String.class,
                                    String.class,
                                    String.class);
                            // 根据构造方法获取对象
                            BaseFeedAdAdapter baseFeedAdAdapter = (BaseFeedAdAdapter) constructor.newInstance
                                    (thirdPartyName,
                                            appKey,
                                            appSecret,
                                            thirdPartyBlockId);
                            adPlatformMap.put(key, baseFeedAdAdapter);
                            return baseFeedAdAdapter;
                        }
                    } catch (ClassNotFoundException e) {
                    } catch (NoSuchMethodException e) {
                    } catch (IllegalAccessException e) {
                    } catch (InstantiationException e) {
                    } catch (InvocationTargetException e) {
                    }
                    return null;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Only drops cached references; later getPlatform calls create new adapters.
     */
    public void onDestroy() {
        adPlatformMap.clear();
    }
}
