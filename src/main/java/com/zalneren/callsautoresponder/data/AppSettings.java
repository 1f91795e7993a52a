package com.zalneren.callsautoresponder.data;

/**
 * Build-wide settings of this variant of the app.
 */
public class AppSettings {

    /** The variant's name, as in its package com.zalneren.&lt;variant&gt;; it names the provider authority. */
    public static String getAppVariant() {
        return "smsautoreplytextmessagefree";
    }
}
