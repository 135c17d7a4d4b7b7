/*
 * Wraps a SharedPreferences file supplied by a subclass through getSharedPref() and offers two
 * ways to write. Normally each put, remove or clear opens its own editor and applies it at once.
 * After editor(), every write is queued on one shared editor until reset() applies them together.
 * get() either fetches the SharedPreferences once and keeps it, or fetches it on every call, as
 * isCacheEnabled() decides.
 */
package com.brasavan.sdk.sub.util;

import android.content.SharedPreferences;

import java.util.Set;

public abstract class BaseSharedPrefs {

    /**
     * Holds the result of getSharedPref() while caching is on; get() sets it back to null whenever
     * caching is off.
     */
    public SharedPreferences cachedPrefs;
    /**
     * Non-null only between editor() and reset(); while it is set, every write method queues its
     * change here instead of applying it.
     */
    public SharedPreferences.Editor pendingEditor;

    /**
     * 清除SharedPreferences中的所有数据
     */

    public void clear() {
        // In batch mode the clear is only queued; Android applies an editor's clear before its
        // puts, so values queued in the same batch survive it.
        if (pendingEditor != null) {
            pendingEditor.clear();
        } else {
            get().edit().clear().apply();
        }
    }

    /**
     * 判断SharedPreferences中是否包含某个 key
     */

    public boolean contains(String key) {
        return get().contains(key);
    }

    /**
     * 创建一个用于批量操作的 editor
     */

    public void editor() {
        // Replaces any pending editor, so changes queued on an earlier one are dropped unless
        // reset() ran first.
        pendingEditor = get().edit();
    }

    /**
     * 获得Preference，是否使用缓存
     */
    public final SharedPreferences get() {
        // With caching off, the cached object is dropped and the subclass is asked each time; with
        // caching on, the first result is reused.
        if (!isCacheEnabled()) {
            cachedPrefs = null;
            return getSharedPref();
        }

        if (cachedPrefs == null) {
            cachedPrefs = getSharedPref();
        }
        return cachedPrefs;
    }

    public abstract SharedPreferences getSharedPref();

    /**
     * 获取Boolean类型数据
     */

    public boolean getBoolean(String key, boolean defaultValue) {
        return get().getBoolean(key, defaultValue);
    }

    /**
     * 获取Float类型数据
     */

    public float getFloat(String key, float defaultValue) {
        return get().getFloat(key, defaultValue);
    }

    /**
     * 获取Int类型数据
     */

    public int getInt(String key, int defaultValue) {
        return get().getInt(key, defaultValue);
    }

    /**
     * 获取Long类型数据
     */

    public long getLong(String key, long defaultValue) {
        return get().getLong(key, defaultValue);
    }

    /**
     * 获取String类型数据
     */

    public String getString(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    /**
     * 获取String类型Set
     */

    public Set<String> getStringSet(String key, Set<String> defaultSet) {
        return get().getStringSet(key, defaultSet);
    }

    /**
     * 写入Boolean类型数据
     */

    public void putBoolean(String key, boolean value) {
        // Every write method follows this pattern: queue the change on the pending editor while a
        // batch is open, otherwise apply a one-change edit at once.
        if (pendingEditor != null) {
            pendingEditor.putBoolean(key, value);
        } else {
            get().edit().putBoolean(key, value).apply();
        }
    }

    /**
     * 写入Float类型数据
     */

    public void putFloat(String key, float value) {
        if (pendingEditor != null) {
            pendingEditor.putFloat(key, value);
        } else {
            get().edit().putFloat(key, value).apply();
        }
    }

    /**
     * 写入String类型数据
     */

    public void putInString(String key, String value) {
        if (pendingEditor != null) {
            pendingEditor.putString(key, value);
        } else {
            get().edit().putString(key, value).apply();
        }
    }

    /**
     * 写入Int类型数据
     */

    public void putInt(String key, int value) {
        if (pendingEditor != null) {
            pendingEditor.putInt(key, value);
        } else {
            get().edit().putInt(key, value).apply();
        }
    }

    /**
     * 写入Long类型数据
     */

    public void putLong(String key, long value) {
        if (pendingEditor != null) {
            pendingEditor.putLong(key, value);
        } else {
            get().edit().putLong(key, value).apply();
        }
    }

    /**
     * 写入String类型Set数据
     */

    public void putStringSet(String key, Set<String> values) {
        if (pendingEditor != null) {
            pendingEditor.putStringSet(key, values);
        } else {
            get().edit().putStringSet(key, values).apply();
        }
    }

    /**
     * 删除指定key的数据
     */

    public void remove(String key) {
        if (pendingEditor != null) {
            pendingEditor.remove(key);
        } else {
            get().edit().remove(key).apply();
        }
    }

    /**
     * 提交该 editor 的所有操作
     */
    public void reset() {
        // Needs a prior editor() call because pendingEditor is used without a check; afterwards,
        // writes are applied one by one again.
        pendingEditor.apply();
        pendingEditor = null;
    }

    /**
     * 是否缓存preference对象
     *
     * @return true，缓存preference对象
     */

    public boolean isCacheEnabled() {
        // Subclasses return false to make get() call getSharedPref() on every access.
        return true;
    }

}
