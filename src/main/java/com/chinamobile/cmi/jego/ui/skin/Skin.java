package com.chinamobile.cmi.jego.ui.skin;

/**
 * Maps a resource id of this package to the one the current skin uses. The app's skins
 * (SkinManager's DEFAULT and BLUE) restyle views through their theme tables and share the
 * layouts and drawables, so every id maps to itself.
 */
public class Skin {

    public static class layout {
        public static int load(int layoutRes) {
            return layoutRes;
        }
    }

    public static class drawable {
        public static int load(int drawableRes) {
            return drawableRes;
        }
    }
}
