/*
 * Wraps the app's default SharedPreferences in one shared object that stores login state and reads
 * settings. The login state is a remember-login flag, a name and ID card pair, and a short
 * comma-joined history of login names. The settings are a server address, a project value, a tick
 * switch, and photo, action and difficulty values, each keyed by a string resource.
 * getInstance(Context) must run before the no-argument getInstance, which returns null until then.
 * Setters commit synchronously, and getters fall back to resource defaults or null when no
 * preferences object is held.
 */
package com.evlalin.user.personal.certify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class SharedPrefCfgInstance implements BaseModuleInterface {
    public static final String SP_KEY_IDCARD = "IDCARD";
    public static final String SP_KEY_LOGINHISTROY = "LOGINHISTROY";
    public static final String SP_KEY_NAME = "NAME";
    public static final String SP_KEY_RE_LOGININFO = "RE_LOGININFO";
    /**
     * Created on the first getInstance(Context) call and then reused, so the Context given on that
     * first call is the one every later read uses; later Context arguments are ignored.
     */
    private static SharedPrefCfgInstance mInstance = null;
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Set by Init and cleared by Release; only IsInit reads it, and none of the preference methods
     * check it.
     */
    private boolean mInit = false;

    public static SharedPrefCfgInstance getInstance() {
        return mInstance;
    }

    /**
     * Private so instances come only from getInstance(Context), which keeps a single preferences
     * wrapper.
     */
    private SharedPrefCfgInstance(Context ctx) {
        this.mContext = ctx;
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    /**
     * Writes the same key that isRemLogin reads; a null argument throws when unboxed.
     */
    public void setRemLogin(Boolean isRem) {
        if (this.mPreferences != null) {
            SharedPreferences.Editor editor = this.mPreferences.edit();
            editor.putBoolean("RE_LOGININFO", isRem.booleanValue());
            editor.commit();
        }
    }

    /**
     * Keeps at most five distinct names in insertion order: with "a,b,c,d,e" stored, adding "f"
     * gives six entries, the oldest is dropped, and "b,c,d,e,f" is saved; adding "c" instead finds
     * a match and saves the list unchanged, without moving "c" to the end.
     */
    @SuppressLint({"CommitPrefEdits"})
    public void setLoginHis(String loginName) {
        if (this.mPreferences != null) {
            SharedPreferences.Editor editor = this.mPreferences.edit();
            ArrayList<String> infoList = null;
            // Null when nothing was ever saved, which starts an empty list rather than splitting.
            String info = getLoginHis();
            boolean isSame = false;
            if (info == null) {
                infoList = new ArrayList<>();
            } else {
                infoList = new ArrayList<>(Arrays.asList(info.split(",")));
            }
            int i = 0;
            // Linear search for an exact match; stops at the first hit so a repeated login is not
            // added twice.
            while (true) {
                if (i >= infoList.size()) {
                    break;
                } else if (!infoList.get(i).equals(loginName)) {
                    i++;
                } else {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                infoList.add(loginName);
            }
            // One removal is enough because the saved list never exceeds five entries, so adding
            // one name gives at most six.
            if (infoList.size() > 5) {
                infoList.remove(0);
            }
            String info2 = convertToString(infoList);
            editor.putString("LOGINHISTROY", info2);
            editor.commit();
        }
    }

    public String getLoginHis() {
        if (this.mPreferences != null) {
            return this.mPreferences.getString("LOGINHISTROY", null);
        }
        return null;
    }

    /**
     * Returns false when the key was never written, and null only when no preferences object is
     * held.
     */
    public Boolean isRemLogin() {
        if (this.mPreferences != null) {
            return Boolean.valueOf(this.mPreferences.getBoolean("RE_LOGININFO", false));
        }
        return null;
    }

    /**
     * Puts the comma before every element except the first: ["a","b"] becomes "a,b", and an empty
     * list gives "".
     */
    private String convertToString(ArrayList<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        String delim = "";
        for (String s : list) {
            stringBuilder.append(delim);
            stringBuilder.append(s);
            delim = ",";
        }
        return stringBuilder.toString();
    }

    /**
     * A missing key gives "" while a missing preferences object gives null, so callers must handle
     * both.
     */
    public String getUserName() {
        if (this.mPreferences != null) {
            return this.mPreferences.getString("NAME", "");
        }
        return null;
    }

    public String getUserIdcard() {
        if (this.mPreferences != null) {
            return this.mPreferences.getString("IDCARD", "");
        }
        return null;
    }

    public void setLoginInfo(String name, String idcard) {
        if (this.mPreferences != null) {
            SharedPreferences.Editor editor = this.mPreferences.edit();
            editor.putString("NAME", name);
            editor.putString("IDCARD", idcard);
            editor.commit();
        }
    }

    /**
     * Both the key and the fallback come from string resources, so the stored address wins over
     * the built-in one.
     */
    public String getServHttpProjectUrl() {
        if (this.mPreferences != null) {
            return this.mPreferences.getString(this.mContext.getString(R.string.server_address_key), this.mContext.getString(R.string.server_address_defvalue));
        }
        return this.mContext.getString(R.string.server_address_defvalue);
    }

    /**
     * The stored value is a string, so it is passed through Validator.IsNum to get the int
     * returned here.
     */
    public int getBestPhotoCount() {
        if (this.mPreferences != null) {
            String count = this.mPreferences.getString(this.mContext.getString(R.string.bestphoto_count_key), this.mContext.getString(R.string.auto_bestphoto_count_defvalue));
            return Validator.IsNum(count);
        }
        String count2 = this.mContext.getString(R.string.auto_bestphoto_count_defvalue);
        return Validator.IsNum(count2);
    }

    public String getProjectLicense() {
        if (this.mPreferences != null) {
            return this.mPreferences.getString(this.mContext.getString(R.string.project_id_key), this.mContext.getString(R.string.project_id_defvalue));
        }
        return this.mContext.getString(R.string.project_id_defvalue);
    }

    /**
     * True only when the stored option string exactly equals the fixed label literal; any other
     * stored value gives false.
     */
    public boolean isOpenTick() {
        String result = null;
        if (this.mPreferences != null) {
            result = this.mPreferences.getString(this.mContext.getString(R.string.is_open_tick_key), this.mContext.getString(R.string.is_open_tick_default_value));
        }
        return result.equals("开启");
    }

    public int getActionCount() {
        if (this.mPreferences != null) {
            String count = this.mPreferences.getString(this.mContext.getString(R.string.action_count_options_key), this.mContext.getString(R.string.action_count_default_value));
            return Validator.IsNum(count);
        }
        String count2 = this.mContext.getString(R.string.action_count_default_value);
        return Validator.IsNum(count2);
    }

    public int getDiffLevel() {
        if (this.mPreferences != null) {
            String count = this.mPreferences.getString(this.mContext.getString(R.string.difficulty_level_options_key), this.mContext.getString(R.string.difficulty_level_default_value));
            return Validator.IsNum(count);
        }
        String count2 = this.mContext.getString(R.string.difficulty_level_default_value);
        return Validator.IsNum(count2);
    }

    /**
     * Each stored string is parsed as an int and OR-ed into one bitmask, so {"1","4"} gives 5. No
     * stored set gives 0, a missing preferences object gives 7, and a non-numeric entry throws
     * NumberFormatException.
     */
    @SuppressLint({"NewApi"})
    public int getActionOptions() {
        int actiontype = 0;
        if (this.mPreferences != null) {
            Set<String> options = this.mPreferences.getStringSet(this.mContext.getString(R.string.action_options_key), null);
            if (options != null) {
                Iterator<String> it = options.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    actiontype |= Integer.parseInt(next);
                }
            }
        } else {
            actiontype = 7;
        }
        return actiontype;
    }

    /**
     * Lazily creates the single instance on first use and returns it typed as the module
     * interface.
     */
    public static BaseModuleInterface getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SharedPrefCfgInstance(ctx);
        }
        return mInstance;
    }

    /**
     * Always null; no method here records an error.
     */
    @Override // com.evlalin.user.personal.certify.BaseModuleInterface
    public String getLastError() {
        return null;
    }

    /**
     * Only marks the module initialised; preferences are already opened in the constructor.
     */
    @Override // com.evlalin.user.personal.certify.BaseModuleInterface
    public boolean Init() {
        this.mInit = true;
        return true;
    }

    @Override // com.evlalin.user.personal.certify.BaseModuleInterface
    public boolean IsInit() {
        return this.mInit;
    }

    /**
     * Only clears the flag; the instance and its preferences stay usable afterwards.
     */
    @Override // com.evlalin.user.personal.certify.BaseModuleInterface
    public boolean Release() {
        this.mInit = false;
        return true;
    }
}
