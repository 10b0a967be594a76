/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.lanveria.doubleddz_mm;

public final class Manifest { 
    public static final class permission {
        public static final String doubleddz_mm="getui.permission.GetuiService.com.lanveria.doubleddz_mm";
    }
}
