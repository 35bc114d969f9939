// Stand-in for the YuMe SDK (not served by any registry): only the members CalveZo calls.
package com.yume.android.sdk;

public enum YuMeAdBlockType {
}
