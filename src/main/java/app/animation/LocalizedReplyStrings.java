/*
 * Picks a localized string resource for a language code and returns its text. One method gives the
 * notification reply prompt and the other gives the self-participant names split into an array.
 * Both run the same chain of startsWith checks on the start of the language string, with the same
 * codes in the same order. When no code matches, both fall back to the unsuffixed resource. Every
 * checked prefix is two letters, so at most one branch can match and the branch order never
 * changes the result. Adding a language means adding a branch to both chains, plus a resource for
 * each.
 */
package app.animation;

import android.content.Context;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * Declared abstract and holding only static, stateless methods, so callers use it through the
 * class name, need no instance and can call the two lookups in any order.
 */
public abstract class LocalizedReplyStrings {

  /**
   * 
   * @param context
   * @param language (en, ru, etc)
   * @return localized notification reply prompt
   */
  public static String getNotificationReplyPrompt(Context context, final String language) {

    // Starting from the unsuffixed resource means any language that matches no branch keeps the
    // default prompt. This covers an empty string and a capitalised value such as "EN", because
    // startsWith is case-sensitive. A null language throws NullPointerException at the first
    // startsWith, before any resource is read.
    int resId = R.string.notification_reply_prompt;
    // Only the prefix is compared, so "en", "en_US" and "en-GB" all take this branch. It keeps the
    // same default resource that the unmatched case ends with.
    if(language.startsWith("en")) {
      resId = R.string.notification_reply_prompt;
    } else if(language.startsWith("af")) {
      resId = R.string.notification_reply_prompt_af;
    } else if(language.startsWith("am")) {
      resId = R.string.notification_reply_prompt_am;
    } else if(language.startsWith("ar")) {
      resId = R.string.notification_reply_prompt_ar;
    } else if(language.startsWith("az")) {
      resId = R.string.notification_reply_prompt_az;
    } else if(language.startsWith("bg")) {
      resId = R.string.notification_reply_prompt_bg;
    } else if(language.startsWith("bn")) {
      resId = R.string.notification_reply_prompt_bn;
    } else if(language.startsWith("ca")) {
      resId = R.string.notification_reply_prompt_ca;
    } else if(language.startsWith("cs")) {
      resId = R.string.notification_reply_prompt_cs;
    } else if(language.startsWith("da")) {
      resId = R.string.notification_reply_prompt_da;
    } else if(language.startsWith("de")) {
      resId = R.string.notification_reply_prompt_de;
    } else if(language.startsWith("el")) {
      resId = R.string.notification_reply_prompt_el;
    } else if(language.startsWith("es")) {
      // Region parts after the first two letters are ignored, so "es_ES", "es_MX" and "es_419" all
      // read the same _es resource.
      resId = R.string.notification_reply_prompt_es;
    } else if(language.startsWith("et")) {
      resId = R.string.notification_reply_prompt_et;
    } else if(language.startsWith("eu")) {
      resId = R.string.notification_reply_prompt_eu;
    } else if(language.startsWith("fa")) {
      resId = R.string.notification_reply_prompt_fa;
    } else if(language.startsWith("fi")) {
      // Any value whose first two letters are "fi" lands here, including a longer code such as
      // "fil", because the rest of the string is never looked at.
      resId = R.string.notification_reply_prompt_fi;
    } else if(language.startsWith("fr")) {
      resId = R.string.notification_reply_prompt_fr;
    } else if(language.startsWith("gl")) {
      resId = R.string.notification_reply_prompt_gl;
    } else if(language.startsWith("gu")) {
      resId = R.string.notification_reply_prompt_gu;
    } else if(language.startsWith("hi")) {
      resId = R.string.notification_reply_prompt_hi;
    } else if(language.startsWith("hr")) {
      resId = R.string.notification_reply_prompt_hr;
    } else if(language.startsWith("hu")) {
      resId = R.string.notification_reply_prompt_hu;
    } else if(language.startsWith("hy")) {
      resId = R.string.notification_reply_prompt_hy;
    } else if(language.startsWith("in")) {
      // Only a value starting with "in" reaches the _in resource. A caller passing "id" matches no
      // branch and gets the default prompt, so callers must pass the codes this chain uses.
      resId = R.string.notification_reply_prompt_in;
    } else if(language.startsWith("is")) {
      resId = R.string.notification_reply_prompt_is;
    } else if(language.startsWith("it")) {
      resId = R.string.notification_reply_prompt_it;
    } else if(language.startsWith("iw")) {
      // Likewise, only a value starting with "iw" matches here. A value starting with "he" matches
      // no branch and gets the default.
      resId = R.string.notification_reply_prompt_iw;
    } else if(language.startsWith("ja")) {
      resId = R.string.notification_reply_prompt_ja;
    } else if(language.startsWith("ka")) {
      resId = R.string.notification_reply_prompt_ka;
    } else if(language.startsWith("kk")) {
      resId = R.string.notification_reply_prompt_kk;
    } else if(language.startsWith("km")) {
      resId = R.string.notification_reply_prompt_km;
    } else if(language.startsWith("kn")) {
      resId = R.string.notification_reply_prompt_kn;
    } else if(language.startsWith("ko")) {
      resId = R.string.notification_reply_prompt_ko;
    } else if(language.startsWith("ky")) {
      resId = R.string.notification_reply_prompt_ky;
    } else if(language.startsWith("lo")) {
      resId = R.string.notification_reply_prompt_lo;
    } else if(language.startsWith("lt")) {
      resId = R.string.notification_reply_prompt_lt;
    } else if(language.startsWith("lv")) {
      resId = R.string.notification_reply_prompt_lv;
    } else if(language.startsWith("mk")) {
      resId = R.string.notification_reply_prompt_mk;
    } else if(language.startsWith("ml")) {
      resId = R.string.notification_reply_prompt_ml;
    } else if(language.startsWith("mn")) {
      resId = R.string.notification_reply_prompt_mn;
    } else if(language.startsWith("mr")) {
      resId = R.string.notification_reply_prompt_mr;
    } else if(language.startsWith("ms")) {
      resId = R.string.notification_reply_prompt_ms;
    } else if(language.startsWith("my")) {
      resId = R.string.notification_reply_prompt_my;
    } else if(language.startsWith("nb")) {
      // Only "nb" is checked, so values starting with "no" or "nn" match no branch and fall back
      // to the default resource.
      resId = R.string.notification_reply_prompt_nb;
    } else if(language.startsWith("ne")) {
      resId = R.string.notification_reply_prompt_ne;
    } else if(language.startsWith("nl")) {
      resId = R.string.notification_reply_prompt_nl;
    } else if(language.startsWith("pa")) {
      resId = R.string.notification_reply_prompt_pa;
    } else if(language.startsWith("pl")) {
      resId = R.string.notification_reply_prompt_pl;
    } else if(language.startsWith("pt")) {
      // "pt_BR" and "pt_PT" both start with "pt" and return the same text, since one resource
      // serves every region.
      resId = R.string.notification_reply_prompt_pt;
    } else if(language.startsWith("ro")) {
      resId = R.string.notification_reply_prompt_ro;
    } else if(language.startsWith("ru")) {
      // Example trace: "ru_RU" fails every startsWith above, matches "ru" here, and the method
      // returns the text of notification_reply_prompt_ru.
      resId = R.string.notification_reply_prompt_ru;
    } else if(language.startsWith("si")) {
      resId = R.string.notification_reply_prompt_si;
    } else if(language.startsWith("sk")) {
      resId = R.string.notification_reply_prompt_sk;
    } else if(language.startsWith("sl")) {
      resId = R.string.notification_reply_prompt_sl;
    } else if(language.startsWith("sq")) {
      resId = R.string.notification_reply_prompt_sq;
    } else if(language.startsWith("sr")) {
      resId = R.string.notification_reply_prompt_sr;
    } else if(language.startsWith("sv")) {
      resId = R.string.notification_reply_prompt_sv;
    } else if(language.startsWith("sw")) {
      resId = R.string.notification_reply_prompt_sw;
    } else if(language.startsWith("ta")) {
      resId = R.string.notification_reply_prompt_ta;
    } else if(language.startsWith("te")) {
      resId = R.string.notification_reply_prompt_te;
    } else if(language.startsWith("th")) {
      resId = R.string.notification_reply_prompt_th;
    } else if(language.startsWith("tl")) {
      resId = R.string.notification_reply_prompt_tl;
    } else if(language.startsWith("tr")) {
      resId = R.string.notification_reply_prompt_tr;
    } else if(language.startsWith("uk")) {
      resId = R.string.notification_reply_prompt_uk;
    } else if(language.startsWith("ur")) {
      resId = R.string.notification_reply_prompt_ur;
    } else if(language.startsWith("uz")) {
      resId = R.string.notification_reply_prompt_uz;
    } else if(language.startsWith("vi")) {
      resId = R.string.notification_reply_prompt_vi;
    } else if(language.startsWith("zh")) {
      // "zh_CN", "zh_TW" and "zh-Hant" all map to the single _zh resource, because only the first
      // two letters are compared.
      resId = R.string.notification_reply_prompt_zh;
    } else if(language.startsWith("zu")) {
      // This is the last branch, and no else follows it. When none of the prefixes matched, resId
      // still holds the default assigned at the start.
      resId = R.string.notification_reply_prompt_zu;
    }
    // The language argument only decides which resource id is read. getString then resolves that
    // id through the given Context's resources and returns its text.
    return context.getString(resId);
  }

  /**
   *
   * @param context
   * @param language (en, ru, etc)
   * @return localized self participant names, split at commas
   */
  public static String[] getSelfParticipantNames(Context context, final String language) {

    // Same default and prefix rules as the prompt lookup above. Unmatched, empty or capitalised
    // values keep the unsuffixed self_participant resource, and a null language throws
    // NullPointerException.
    int resId = R.string.self_participant;
    if(language.startsWith("en")) {
      // Each branch here pairs with the branch for the same code in getNotificationReplyPrompt.
      // Keeping both lists identical keeps the prompt and the names in the same language for a
      // given input.
      resId = R.string.self_participant;
    } else if(language.startsWith("af")) {
      resId = R.string.self_participant_af;
    } else if(language.startsWith("am")) {
      resId = R.string.self_participant_am;
    } else if(language.startsWith("ar")) {
      resId = R.string.self_participant_ar;
    } else if(language.startsWith("az")) {
      resId = R.string.self_participant_az;
    } else if(language.startsWith("bg")) {
      resId = R.string.self_participant_bg;
    } else if(language.startsWith("bn")) {
      resId = R.string.self_participant_bn;
    } else if(language.startsWith("ca")) {
      resId = R.string.self_participant_ca;
    } else if(language.startsWith("cs")) {
      resId = R.string.self_participant_cs;
    } else if(language.startsWith("da")) {
      resId = R.string.self_participant_da;
    } else if(language.startsWith("de")) {
      resId = R.string.self_participant_de;
    } else if(language.startsWith("el")) {
      resId = R.string.self_participant_el;
    } else if(language.startsWith("es")) {
      resId = R.string.self_participant_es;
    } else if(language.startsWith("et")) {
      resId = R.string.self_participant_et;
    } else if(language.startsWith("eu")) {
      resId = R.string.self_participant_eu;
    } else if(language.startsWith("fa")) {
      resId = R.string.self_participant_fa;
    } else if(language.startsWith("fi")) {
      resId = R.string.self_participant_fi;
    } else if(language.startsWith("fr")) {
      resId = R.string.self_participant_fr;
    } else if(language.startsWith("gl")) {
      resId = R.string.self_participant_gl;
    } else if(language.startsWith("gu")) {
      resId = R.string.self_participant_gu;
    } else if(language.startsWith("hi")) {
      resId = R.string.self_participant_hi;
    } else if(language.startsWith("hr")) {
      resId = R.string.self_participant_hr;
    } else if(language.startsWith("hu")) {
      resId = R.string.self_participant_hu;
    } else if(language.startsWith("hy")) {
      resId = R.string.self_participant_hy;
    } else if(language.startsWith("in")) {
      resId = R.string.self_participant_in;
    } else if(language.startsWith("is")) {
      resId = R.string.self_participant_is;
    } else if(language.startsWith("it")) {
      resId = R.string.self_participant_it;
    } else if(language.startsWith("iw")) {
      resId = R.string.self_participant_iw;
    } else if(language.startsWith("ja")) {
      resId = R.string.self_participant_ja;
    } else if(language.startsWith("ka")) {
      resId = R.string.self_participant_ka;
    } else if(language.startsWith("kk")) {
      resId = R.string.self_participant_kk;
    } else if(language.startsWith("km")) {
      resId = R.string.self_participant_km;
    } else if(language.startsWith("kn")) {
      resId = R.string.self_participant_kn;
    } else if(language.startsWith("ko")) {
      resId = R.string.self_participant_ko;
    } else if(language.startsWith("ky")) {
      resId = R.string.self_participant_ky;
    } else if(language.startsWith("lo")) {
      resId = R.string.self_participant_lo;
    } else if(language.startsWith("lt")) {
      resId = R.string.self_participant_lt;
    } else if(language.startsWith("lv")) {
      resId = R.string.self_participant_lv;
    } else if(language.startsWith("mk")) {
      resId = R.string.self_participant_mk;
    } else if(language.startsWith("ml")) {
      resId = R.string.self_participant_ml;
    } else if(language.startsWith("mn")) {
      resId = R.string.self_participant_mn;
    } else if(language.startsWith("mr")) {
      resId = R.string.self_participant_mr;
    } else if(language.startsWith("ms")) {
      resId = R.string.self_participant_ms;
    } else if(language.startsWith("my")) {
      resId = R.string.self_participant_my;
    } else if(language.startsWith("nb")) {
      resId = R.string.self_participant_nb;
    } else if(language.startsWith("ne")) {
      resId = R.string.self_participant_ne;
    } else if(language.startsWith("nl")) {
      resId = R.string.self_participant_nl;
    } else if(language.startsWith("pa")) {
      resId = R.string.self_participant_pa;
    } else if(language.startsWith("pl")) {
      resId = R.string.self_participant_pl;
    } else if(language.startsWith("pt")) {
      resId = R.string.self_participant_pt;
    } else if(language.startsWith("ro")) {
      resId = R.string.self_participant_ro;
    } else if(language.startsWith("ru")) {
      // Example trace: "ru" fails every earlier prefix, selects self_participant_ru here, and that
      // text is then split at commas below.
      resId = R.string.self_participant_ru;
    } else if(language.startsWith("si")) {
      resId = R.string.self_participant_si;
    } else if(language.startsWith("sk")) {
      resId = R.string.self_participant_sk;
    } else if(language.startsWith("sl")) {
      resId = R.string.self_participant_sl;
    } else if(language.startsWith("sq")) {
      resId = R.string.self_participant_sq;
    } else if(language.startsWith("sr")) {
      resId = R.string.self_participant_sr;
    } else if(language.startsWith("sv")) {
      resId = R.string.self_participant_sv;
    } else if(language.startsWith("sw")) {
      resId = R.string.self_participant_sw;
    } else if(language.startsWith("ta")) {
      resId = R.string.self_participant_ta;
    } else if(language.startsWith("te")) {
      resId = R.string.self_participant_te;
    } else if(language.startsWith("th")) {
      resId = R.string.self_participant_th;
    } else if(language.startsWith("tl")) {
      resId = R.string.self_participant_tl;
    } else if(language.startsWith("tr")) {
      resId = R.string.self_participant_tr;
    } else if(language.startsWith("uk")) {
      resId = R.string.self_participant_uk;
    } else if(language.startsWith("ur")) {
      resId = R.string.self_participant_ur;
    } else if(language.startsWith("uz")) {
      resId = R.string.self_participant_uz;
    } else if(language.startsWith("vi")) {
      resId = R.string.self_participant_vi;
    } else if(language.startsWith("zh")) {
      resId = R.string.self_participant_zh;
    } else if(language.startsWith("zu")) {
      // No else follows, so an unmatched language keeps the default resource set at the start of
      // the method.
      resId = R.string.self_participant_zu;
    }

    // String.split treats "," as a regular expression, drops trailing empty entries and keeps
    // surrounding spaces. For example, "a, b," gives ["a", " b"], and an empty resource gives a
    // one-element array holding "". A new array is built on every call.
    return context.getString(resId).split(",");
  }
}
