/*
 * Registers effect folders with AlvaZaHelper, keeps a map from each folder's absolute path to its
 * effect id for lookups in both directions, and saves the registered paths as a string set in
 * SharedPreferences. init must run before parsingConfig, because init creates the
 * SharedPreferences instance that parsingConfig writes to. init also registers each saved path
 * again, which rebuilds both mMap and mSet. getId and getDir read only mMap, and reset clears that
 * map but leaves mSet and the saved set unchanged.
 */
package com.lannovo.uisdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannovo.uisdk.bean.EffectFilterInfo;
import com.alvaza.AlvaZaHelper;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.customfilter.IEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that registers effect directories with AlvaZaHelper and maps each absolute directory
 * path to its effect id. The set of registered paths is saved to SharedPreferences so init can
 * register them again on the next launch.
 */
public class EffectManager {

    private static final String TAG = "EffectManager";
    /**
     * Created lazily by getInstance, which uses no locking.
     */
    private static EffectManager manager;

    private String SP_NAME = "effect_data";
    private String KEY_EFFECT = "effect_list";
    private final HashMap<String, Integer> mMap = new HashMap<>();
    private SharedPreferences mSharedPreferences;
    /**
     * Absolute paths of every effect that registered successfully; null until the first
     * registration succeeds, and this is the set parsingConfig persists.
     */
    private Set<String> mSet;

    private EffectManager() {
    }

    /**
     * 读取已保存的特效目录并注册
     */
    public void init(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Null when nothing was ever saved, in which case no effect is registered here.
        Set<String> EffectInfo = mSharedPreferences.getStringSet(KEY_EFFECT, null);
        if (EffectInfo != null)
            for (String effectInfo : EffectInfo) {
                parsingConfigItem(effectInfo);
            }
    }

    public static EffectManager getInstance() {
        if (manager == null) {
            manager = new EffectManager();
        }
        return manager;
    }

    public void reset() {
        mMap.clear();
    }


    /**
     * 保存特效:dir 为解压后的文件夹
     */
    public int parsingConfig(String config) {
        int id = parsingConfigItem(config);
        // Writes the whole accumulated set, not just this path; when registration fails, the set
        // is written back unchanged.
        mSharedPreferences.edit().putStringSet(KEY_EFFECT, mSet).apply();
        return id;
    }

    private int parsingConfigItem(String config) {
        // Converting to an absolute path means mMap and mSet share one key per folder, and getDir
        // returns that same string.
        String absolutePath = new File(config).getAbsolutePath();
        IEffect effect = AlvaZaHelper.registerEffect(absolutePath);
        if (effect != null) {
            if (mSet == null) {
                mSet = new HashSet<>();
            }
            mSet.add(absolutePath);
            //特效目录路径 -> 特效id
            mMap.put(absolutePath, effect.getId());
            return effect.getId();
        }
        // -1 means AlvaZaHelper returned no effect; nothing is stored in mSet or mMap.
        return -1;
    }

    //获取特效id
    public int getId(String name) {
        // The name must be the absolute path used at registration; any other string yields -1.
        if (mMap.containsKey(name)) {
            return mMap.get(name);
        }
        return -1;
    }

    //获取特效目录地址
    public String getDir(int id) {
        // Linear scan over the map; if several paths share an id, the first one the HashMap
        // iterates is returned, and an unknown id gives null.
        for (Map.Entry<String, Integer> entry : mMap.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 获取滤镜特效集合
     */
    public static ArrayList<EffectInfo> getEffectList(List<EffectFilterInfo> list) {
        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
        // Null or empty input gives an empty, non-null list.
        if (list == null || list.size() == 0)
            return effectInfos;

        int i = 0;
        int size = list.size();
        while (i < size) {
            effectInfos.add(list.get(i).toEffect());
            i++;
        }
        return effectInfos;
    }


}
