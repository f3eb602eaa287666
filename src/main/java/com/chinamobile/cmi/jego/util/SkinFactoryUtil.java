/*
 * Lets the app draw layouts, views, drawables, colours and strings from a separately installed
 * skin package, falling back to the app's own resources when the skin lacks an entry. A shared
 * singleton holds the local context and the current skin context, while static maps link each
 * local resource id to its name and each theme number to its config entry. Callers must run
 * initLocal first, then setTargetPackage and initTarget, and initRIDMap before any id-based
 * getter. Each getter turns a local id into a name through the maps, then looks that name up in
 * the skin's resources. transFile copies the bundled skin config and skin APKs out of the assets,
 * and installSkin opens one of those APKs in the system installer.
 */
package com.chinamobile.cmi.jego.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.bean.SkinConfigInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class SkinFactoryUtil {
    private Activity localActivity;
    private Context localContext;
    private Resources localResources;
    private String localPackage;
    private String targetPackage;
    private Resources targetResources;
    private Context targetContext;


    /**
     * The only instance; the constructor is private, so getInstance is the way in, and all callers
     * share one set of local and skin contexts.
     */
    private static SkinFactoryUtil skinFactory = new SkinFactoryUtil();
    private SkinFactoryUtil(){}
    /**
     * Theme number to config entry, filled by initThemeMap and read by getSkinConfigInfo and
     * checkSkinExist.
     */
    private static HashMap<Integer, SkinConfigInfo> themesMap = new HashMap<Integer, SkinConfigInfo>();

    /**
     * Each layout name maps to the view most recently inflated for it by getLayoutView;
     * getWidgetView searches that cached view, so the layout must be inflated before its widgets
     * are looked up.
     */
    private static HashMap<String, View> layoutViewMap=new HashMap<String, View>();
    /**
     * Package name to the Resources that initTarget last loaded for it; the getters compare this
     * entry with targetResources to tell whether the active skin has been switched since.
     */
    private static HashMap<String, Resources> targetResourcesMap=new HashMap<String, Resources>();

    /**
     * The id maps below take a local R id to its field name; a resource is matched across packages
     * by name and type, because the same name has a different numeric id in each package.
     */
    private static HashMap<Integer, String> drawableIDMap=new HashMap<Integer, String>();

    private static HashMap<Integer, String> layoutIDMap=new HashMap<Integer, String>();

    private static HashMap<Integer, String> widgetIDMap=new HashMap<Integer, String>();

    private static HashMap<Integer, String> stringIDMap=new HashMap<Integer, String>();

    private static HashMap<Integer, String> colorIDMap=new HashMap<Integer, String>();

    private int currentTheme = 0;

    public static SkinFactoryUtil getInstance(){
        return skinFactory;
    }

    /**
     * Reads every declared field of R.layout, R.drawable, R.id, R.string and R.color by reflection
     * and stores value to name. getInt reads static fields, so the instances made here only
     * satisfy the call. Reflection failures are logged and rethrown as RCSException.
     */
    public void initRIDMap()throws RCSException{
        try{
            R.layout layoutID=R.layout.class.newInstance();
            Field[] layoutIDField=(R.layout.class).getDeclaredFields();
            int intTmp;
            for (Field tmp:layoutIDField){
                intTmp=tmp.getInt(layoutID);
                layoutIDMap.put(intTmp, tmp.getName());
            }

            R.drawable drawableID=R.drawable.class.newInstance();
            Field[] drawableIDField=(R.drawable.class).getDeclaredFields();
            for (Field tmp:drawableIDField){
                intTmp=tmp.getInt(drawableID);
                drawableIDMap.put(intTmp, tmp.getName());
            }

            R.id widgetID=R.id.class.newInstance();
            Field[] widgetIDField=(R.id.class).getDeclaredFields();
            for (Field tmp:widgetIDField){
                intTmp=tmp.getInt(widgetID);
                widgetIDMap.put(intTmp, tmp.getName());
            }

            R.string stringID=R.string.class.newInstance();
            Field[] stringIDField=(R.string.class).getDeclaredFields();
            for (Field tmp:stringIDField){
                intTmp=tmp.getInt(stringID);
                stringIDMap.put(intTmp, tmp.getName());
            }

            R.color colorID=R.color.class.newInstance();
            Field[] colorIDField=(R.color.class).getDeclaredFields();
            for (Field tmp:colorIDField){
                intTmp=tmp.getInt(colorID);
                colorIDMap.put(intTmp, tmp.getName());
            }
        } catch (InstantiationException e) {
            Logger.e(e);
            throw new RCSException(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
            throw new RCSException(e);
        }

    }
    /**
     * Must run before any other setup method, since initTarget, initThemeMap, transFile and the
     * getters all read the fields set here; the application context is kept for lookups, and the
     * activity is kept only to launch the installer.
     */
    public void initLocal(Activity activity){
        localActivity=activity;
        localContext = activity.getApplicationContext();
        localResources = localContext.getResources();
        localPackage = localContext.getPackageName();
    }

    /**
     * Loads the skin package named by setTargetPackage. If the package is not installed, the local
     * context, resources and package name are used instead, so later lookups resolve entirely
     * locally. Either way the result is recorded under the package name that ends up in use.
     */
    public void initTarget(){
        try {
            targetContext=localContext.createPackageContext(targetPackage, 0);
            targetResources=targetContext.getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            targetContext = localContext;
            targetResources = localResources;
            targetPackage=localPackage;

        }
        targetResourcesMap.put(targetPackage, targetResources);
    }

    /**
     * Reads skin/skinconfig.xml from the app's files directory, which transFile fills, and keys
     * each entry by its theme string parsed as an int; a theme that is not an integer makes
     * parseInt throw.
     */
    public void initThemeMap(){
        String skinPathFileName = localContext.getFilesDir().getAbsolutePath() + "/" + "skin/skinconfig.xml";
        List<SkinConfigInfo> skinConfigInfos = SkinConfigUtil.getSkinConfigInfos(skinPathFileName);
        for(SkinConfigInfo skinConfigInfo : skinConfigInfos){
                themesMap.put(Integer.parseInt(skinConfigInfo.getTheme()), skinConfigInfo);
        }
    }

    /**
     * Copies each asset under "skin": skinconfig.xml goes to the app's files directory and each
     * .apk goes to a "skin" folder on external storage. Other files are skipped, and a failure to
     * list the assets leaves nothing copied.
     */
    public void transFile(){
        AssetManager am = localContext.getAssets();
        String[] files = null;
        try {
            files = am.list("skin");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if(files != null){
        for (String file : files) {
            if (file.equals("skinconfig.xml")) {
                String skinPathFileName = localContext.getFilesDir().getAbsolutePath() + "/" + "skin/skinconfig.xml";
                File skinFile = new File(skinPathFileName);
                // Deleting first means a copy left by an earlier run is replaced; the copy happens
                // only if the delete succeeded or no file was there.
                skinFile.delete();
                if (!skinFile.exists()) {
                    transFile("skin/" + file, skinPathFileName);
                }
            } else if (file.endsWith(".apk")) {
                String skinApkPathFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "skin/" + file;
                File skinFile = new File(skinApkPathFileName);
                skinFile.delete();
                if (!skinFile.exists()) {
                    transFile("skin/" + file, skinApkPathFileName);
                }
            }
        }
        }
    }

    /**
     * Streams one asset to a file in 2048-byte chunks, creating the parent directories first.
     * AssetManager paths are relative, so a leading "/" is dropped, turning "/skin/a.apk" into
     * "skin/a.apk". Any exception is printed and swallowed, and the finally block closes both
     * streams whatever happens.
     */
    private void transFile(String assetPathFileName, String targetPathFileName){
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String ftpath = assetPathFileName;
            if (ftpath != null && ftpath.startsWith("/")) {
                ftpath = ftpath.substring(1, ftpath.length());
            }
            is = localContext.getAssets().open(ftpath);
            File targetFile = new File(targetPathFileName);
            File parent = new File(targetFile.getParent());
            if(!parent.exists()){
                parent.mkdirs();
            }
            fos = new FileOutputStream(targetFile);
            int count = 0;
            byte[] buffer = new byte[2048];
            while ((count = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            try { if (is != null) is.close(); } catch (IOException e) { }
            try { if (fos != null) fos.close(); } catch (IOException e) { }
        }
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Only stored here; no method in this class reads it.
     */
    public void setCurrentTheme(int currentTheme) {
        this.currentTheme = currentTheme;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public SkinConfigInfo getSkinConfigInfo(int currentTheme){
        return themesMap.get(currentTheme);
    }


    public Context getTargetContext() {
        return targetContext;
    }

    /**
     * Re-runs initTarget when the Resources recorded for targetPackage no longer match the active
     * ones, which happens after checkSkinExist has switched skins. The layout is inflated from the
     * skin when it has one of that name, otherwise from the local app, and the view is cached for
     * getWidgetView.
     */
    private View getLayoutView(String layoutName){
        if(!targetResourcesMap.get(targetPackage).equals(targetResources)){
            initTarget();
            targetResourcesMap.put(targetPackage, targetResources);
        }
        int t=targetResources.getIdentifier(layoutName, "layout", targetPackage);
        View tView;
        if(t==0){
            t=localResources.getIdentifier(layoutName, "layout", localPackage);
            tView=(View)LayoutInflater.from(localContext).inflate(t, null);
        }
        else{
            tView=(View)LayoutInflater.from(targetContext).inflate(t, null);
        }
        layoutViewMap.put(layoutName, tView);
        return tView;
    }
    public View getLayoutView(int layoutID){
        return getLayoutView(layoutIDMap.get(layoutID));
    }

    /**
     * Returns the skin's layout id, the local id when the skin has none, or 0 when neither package
     * defines the name.
     */
    private int getLayoutViewID(String layoutName){
        int t=targetResources.getIdentifier(layoutName, "layout", targetPackage);
        if(t==0){
            t=localResources.getIdentifier(layoutName, "layout", localPackage);
        }
        return t;
    }
    public int getLayoutViewID(int layoutID){
        return getLayoutViewID(layoutIDMap.get(layoutID));
    }
    /**
     * Needs getLayoutView to have cached layoutName first. If the skin has no widget of that name,
     * the local widget id is used; in that case a fresh local copy of the layout is inflated to
     * search when the skin does define the layout, and otherwise the cached view is searched.
     */
    private View getWidgetView(String layoutName, String widgetName){
        if(!targetResourcesMap.get(targetPackage).equals(targetResources)){
            initTarget();
            targetResourcesMap.put(targetPackage, targetResources);
        }
        View v = layoutViewMap.get(layoutName);
        int t = targetResources.getIdentifier(widgetName, "id", targetPackage);
        if (t == 0) {
            t = targetResources.getIdentifier(layoutName, "layout", targetPackage);
            if (t != 0) {
                t = localResources.getIdentifier(layoutName, "layout", localPackage);
                v = LayoutInflater.from(localContext).inflate(t, null);
            }
            t = localResources.getIdentifier(widgetName, "id", localPackage);
        }
        View view = v.findViewById(t);
        return view;
    }
    public View getWidgetView(int layoutID, int widgetID){
        return getWidgetView(layoutIDMap.get(layoutID), widgetIDMap.get(widgetID));
    }

    /**
     * Same skin-then-local order as getLayoutViewID; 0 means neither package has the id.
     */
    private int getWidgetViewID(String widgetName){
        int t=targetResources.getIdentifier(widgetName, "id", targetPackage);
        if (t == 0) {
            t = localResources.getIdentifier(widgetName, "id", localPackage);
        }
        return t;
    }
    public int getWidgetViewID(int widgetID){
        return getWidgetViewID(widgetIDMap.get(widgetID));
    }
    /**
     * Drawable, colour and string lookups follow one pattern: look the name up in the skin, and
     * when the identifier is 0 read the value from the local resources instead.
     */
    private Drawable getDrawable(String drawableName){
        int t=targetResources.getIdentifier(drawableName, "drawable", targetPackage);
        Drawable tp;
        if(t==0){
            t=localResources.getIdentifier(drawableName, "drawable", localPackage);
            tp=localResources.getDrawable(t);
        }
        else{
            tp=targetResources.getDrawable(t);
        }
        return tp;
    }
    public Drawable getDrawable(int drawableID){
        return getDrawable(drawableIDMap.get(drawableID));
    }

    private int getColor(String colorName){
        int t=targetResources.getIdentifier(colorName, "color", targetPackage);
        int tp;
        if(t==0){
            t=localResources.getIdentifier(colorName, "color", localPackage);
            tp=localResources.getColor(t);
        }
        else{
            tp=targetResources.getColor(t);
        }
        return tp;
    }
    public int getColor(int colorID){
        return getColor(colorIDMap.get(colorID));
    }

    private String getString(String stringName){
        int t=targetResources.getIdentifier(stringName, "string", targetPackage);
        String s;
        if(t==0){
            t=localResources.getIdentifier(stringName, "string", localPackage);
            s=localResources.getString(t);
        }
        else{
            s=targetResources.getString(t);
        }
        return s;
    }
    public String getString(int stringID){
        return getString(stringIDMap.get(stringID));
    }

    /**
     * Opens the APK with the system package installer through an ACTION_VIEW intent; nothing
     * happens when the file is missing. Request code 0 comes back to the activity passed to
     * initLocal.
     */
    public void installSkin(String targetPathFileName){
        File apk = new File (targetPathFileName);
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            localActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Needs initThemeMap to have loaded the theme. If the theme's package is installed,
     * targetResources and targetContext switch to it and true is returned; otherwise both fall
     * back to local and false is returned. targetPackage is left unchanged, so the next
     * getLayoutView or getWidgetView call sees the mismatch and reloads targetPackage.
     */
    public boolean checkSkinExist(int theme){
        boolean isExist = false;
        PackageManager pkm=localContext.getPackageManager();
        try{
            targetResources=pkm.getResourcesForApplication(themesMap.get(theme).getPackageName());
            targetContext=localContext.createPackageContext(themesMap.get(theme).getPackageName(),0);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            targetResources=localContext.getResources();
            targetContext=localContext;
        }
        return isExist;
    }
}
