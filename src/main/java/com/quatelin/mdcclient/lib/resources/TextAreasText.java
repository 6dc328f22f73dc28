/*
 * Gives localized text for two keys from the textareas bundle. updateBundle must load a locale
 * first, or both getters throw NullPointerException.
 */
package com.quatelin.mdcclient.lib.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class TextAreasText {

    private static String m_path;
    private static ResourceBundle m_bundle;

    private static void setBundle(String path, Locale locale){
        m_path = path;
        m_bundle = ResourceBundle.getBundle(m_path, locale);
    }

    public static void updateBundle(Locale locale){
        setBundle("resources.textareas.textareas", locale);
    }

    public static String zero() { return m_bundle.getString("zero"); }
    public static String zeroMoney() { return m_bundle.getString("zeroMoney"); }
}
