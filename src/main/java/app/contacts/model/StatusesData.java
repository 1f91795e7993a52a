/*
 * Describes one status: an id, a nullable type, a name, a linked message id, keyword settings, a
 * visibility value and one int flag per communication channel. The full constructor takes all 25
 * values in a fixed order, and a three-argument constructor fills them with defaults. Setters
 * exist for the name, the message id and most channel flags, and each of those fields feeds equals
 * and hashCode, so changing an instance alters its identity in hash-based collections. describe()
 * gives a short line covering a subset of the flags, while toString lists all of them.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class StatusesData {

    /**
     * Nullable; equals compares it null-safely and hashCode maps null to 0.
     */
    private Integer recordId;
    /**
     * Nullable, unlike name, and has no setter.
     */
    private String keywords;
    /**
     * Boxed and nullable, unlike the other numeric fields; the three-argument constructor boxes
     * its int argument with Integer.valueOf.
     */
    private Integer type;
    private int messageId;
    private String name;
    /**
     * These ints and the per-channel ints below are stored exactly as passed; nothing in this
     * class limits them to particular values.
     */
    private int visible;
    private int respondToCalls;
    private int respondToSms;
    private int isDefault;
    private int isKeywordPartOfSentence;

    /**
     * Parameter order differs from field order: type comes before name, and message_id and
     * is_default come before keywords. All 21 int parameters are positional, so swapping two of
     * them still compiles and silently stores the wrong values.
     */
    public StatusesData(Integer recordId, Integer type, String name, int message_id, int is_default, String keywords, int is_keyword_part_of_sentence, int visible, int respond_to_calls, int respond_to_sms, int respond_to_whatsapp, int respond_to_whatsapp_business, int respond_to_facebook, int respond_to_google_voice, int respond_to_hangouts, int respond_to_instagram, int respond_to_telegram, int respond_to_linkedin, int respond_to_viber, int respond_to_skype, int respond_to_line, int respond_to_kakao_talk, int respond_to_signal, int respond_to_discord, int respond_to_ms_teams) {
        // Only name is checked for null; recordId, type and keywords may be null, and hashCode
        // guards exactly those three.
        Intrinsics.checkNotNullParameter(name, "name");
        this.recordId = recordId;
        this.type = type;
        this.name = name;
        this.messageId = message_id;
        this.isDefault = is_default;
        this.keywords = keywords;
        this.isKeywordPartOfSentence = is_keyword_part_of_sentence;
        this.visible = visible;
        this.respondToCalls = respond_to_calls;
        this.respondToSms = respond_to_sms;
        this.respondToWhatsapp = respond_to_whatsapp;
        this.respondToWhatsappBusiness = respond_to_whatsapp_business;
        this.respondToFacebook = respond_to_facebook;
        this.respondToGoogleVoice = respond_to_google_voice;
        this.respondToHangouts = respond_to_hangouts;
        this.respondToInstagram = respond_to_instagram;
        this.respondToTelegram = respond_to_telegram;
        this.respondToLinkedin = respond_to_linkedin;
        this.respondToViber = respond_to_viber;
        this.respondToSkype = respond_to_skype;
        this.respondToLine = respond_to_line;
        this.respondToKakaoTalk = respond_to_kakao_talk;
        this.respondToSignal = respond_to_signal;
        this.respondToDiscord = respond_to_discord;
        this.respondToMsTeams = respond_to_ms_teams;
    }

    /**
     * These per-channel flags are declared after the constructor, which does not matter here
     * because none of them has an initializer.
     */
    private int respondToWhatsapp;
    private int respondToWhatsappBusiness;
    private int respondToFacebook;
    private int respondToGoogleVoice;
    private int respondToHangouts;
    private int respondToInstagram;
    private int respondToTelegram;
    private int respondToLinkedin;
    private int respondToViber;
    private int respondToSkype;
    private int respondToLine;
    private int respondToKakaoTalk;
    private int respondToSignal;
    private int respondToDiscord;
    private int respondToMsTeams;

    /**
     * Builds a status from id, type and name with defaults: message id -1, is_default 0, empty
     * keywords, keyword-in-sentence 0, visible 1, calls and SMS flags 1, and all 15 other channel
     * flags 0.
     */
    public StatusesData(Integer recordId, int type, String name) {
        this(recordId, Integer.valueOf(type), name, -1, 0, "", 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Covers only the id, name, the calls, SMS, WhatsApp, WhatsApp Business and Facebook flags,
     * and the keyword-in-sentence flag. For a status built as (5, 1, "Busy") it returns "Status: 5
     * Busy respond_to_calls:1 respond_to_sms:1 respond_to_whatsapp:0
     * respond_to_whatsapp_business:0 respond_to_facebook:0 is_keyword_part_of_sentence:0".
     */
    public final String describe() {
        return "Status: " + this.recordId + " " + this.name + " respond_to_calls:" + this.respondToCalls
                + " respond_to_sms:" + this.respondToSms + " respond_to_whatsapp:" + this.respondToWhatsapp
                + " respond_to_whatsapp_business:" + this.respondToWhatsappBusiness + " respond_to_facebook:"
                + this.respondToFacebook + " is_keyword_part_of_sentence:" + this.isKeywordPartOfSentence;
    }

    public final String getKeywords() {
        return this.keywords;
    }

    public final int getMessageId() {
        return this.messageId;
    }

    public final String getName() {
        return this.name;
    }

    public final int getRespondToCalls() {
        return this.respondToCalls;
    }

    public final int getRespondToDiscord() {
        return this.respondToDiscord;
    }

    public final int getRespondToFacebook() {
        return this.respondToFacebook;
    }

    public final int getRespondToGoogleVoice() {
        return this.respondToGoogleVoice;
    }

    public final int getRespondToHangouts() {
        return this.respondToHangouts;
    }

    public final int getRespondToInstagram() {
        return this.respondToInstagram;
    }

    public final int getRespondToKakaoTalk() {
        return this.respondToKakaoTalk;
    }

    public final int getRespondToLine() {
        return this.respondToLine;
    }

    public final int getRespondToLinkedin() {
        return this.respondToLinkedin;
    }

    public final int getRespondToMsTeams() {
        return this.respondToMsTeams;
    }

    public final int getRespondToSignal() {
        return this.respondToSignal;
    }

    public final int getRespondToSkype() {
        return this.respondToSkype;
    }

    public final int getRespondToSms() {
        return this.respondToSms;
    }

    public final int getRespondToTelegram() {
        return this.respondToTelegram;
    }

    public final int getRespondToViber() {
        return this.respondToViber;
    }

    public final int getRespondToWhatsapp() {
        return this.respondToWhatsapp;
    }

    public final int getRespondToWhatsappBusiness() {
        return this.respondToWhatsappBusiness;
    }

    public final Integer getType() {
        return this.type;
    }

    public final int getVisible() {
        return this.visible;
    }

    public final Integer getRecordId() {
        return this.recordId;
    }

    public final int getIsDefault() {
        return this.isDefault;
    }

    public final int getIsKeywordPartOfSentence() {
        return this.isKeywordPartOfSentence;
    }

    /**
     * Changes a value that equals compares and hashCode hashes.
     */
    public final void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * The null check keeps name non-null after construction, which hashCode relies on when it
     * calls name.hashCode() without a guard.
     */
    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    /**
     * Like the other channel setters, this stores any int unchecked; no setter exists for
     * respondToCalls, which keeps its constructed value.
     */
    public final void setRespondToDiscord(int respondToDiscord) {
        this.respondToDiscord = respondToDiscord;
    }

    public final void setRespondToFacebook(int respondToFacebook) {
        this.respondToFacebook = respondToFacebook;
    }

    public final void setRespondToGoogleVoice(int respondToGoogleVoice) {
        this.respondToGoogleVoice = respondToGoogleVoice;
    }

    public final void setRespondToHangouts(int respondToHangouts) {
        this.respondToHangouts = respondToHangouts;
    }

    public final void setRespondToInstagram(int respondToInstagram) {
        this.respondToInstagram = respondToInstagram;
    }

    public final void setRespondToKakaoTalk(int respondToKakaoTalk) {
        this.respondToKakaoTalk = respondToKakaoTalk;
    }

    public final void setRespondToLine(int respondToLine) {
        this.respondToLine = respondToLine;
    }

    public final void setRespondToLinkedin(int respondToLinkedin) {
        this.respondToLinkedin = respondToLinkedin;
    }

    public final void setRespondToMsTeams(int respondToMsTeams) {
        this.respondToMsTeams = respondToMsTeams;
    }

    public final void setRespondToSignal(int respondToSignal) {
        this.respondToSignal = respondToSignal;
    }

    public final void setRespondToSkype(int respondToSkype) {
        this.respondToSkype = respondToSkype;
    }

    public final void setRespondToSms(int respondToSms) {
        this.respondToSms = respondToSms;
    }

    public final void setRespondToTelegram(int respondToTelegram) {
        this.respondToTelegram = respondToTelegram;
    }

    public final void setRespondToViber(int respondToViber) {
        this.respondToViber = respondToViber;
    }

    public final void setRespondToWhatsapp(int respondToWhatsapp) {
        this.respondToWhatsapp = respondToWhatsapp;
    }

    public final void setRespondToWhatsappBusiness(int respondToWhatsappBusiness) {
        this.respondToWhatsappBusiness = respondToWhatsappBusiness;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusesData)) {
            return false;
        }
        StatusesData statusesData = (StatusesData) obj;
        if (!Intrinsics.areEqual(this.recordId, statusesData.recordId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, statusesData.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, statusesData.name)) {
            return false;
        }
        if (this.messageId != statusesData.messageId) {
            return false;
        }
        if (this.isDefault != statusesData.isDefault) {
            return false;
        }
        if (!Intrinsics.areEqual(this.keywords, statusesData.keywords)) {
            return false;
        }
        if (this.isKeywordPartOfSentence != statusesData.isKeywordPartOfSentence) {
            return false;
        }
        if (this.visible != statusesData.visible) {
            return false;
        }
        if (this.respondToCalls != statusesData.respondToCalls) {
            return false;
        }
        if (this.respondToSms != statusesData.respondToSms) {
            return false;
        }
        if (this.respondToWhatsapp != statusesData.respondToWhatsapp) {
            return false;
        }
        if (this.respondToWhatsappBusiness != statusesData.respondToWhatsappBusiness) {
            return false;
        }
        if (this.respondToFacebook != statusesData.respondToFacebook) {
            return false;
        }
        if (this.respondToGoogleVoice != statusesData.respondToGoogleVoice) {
            return false;
        }
        if (this.respondToHangouts != statusesData.respondToHangouts) {
            return false;
        }
        if (this.respondToInstagram != statusesData.respondToInstagram) {
            return false;
        }
        if (this.respondToTelegram != statusesData.respondToTelegram) {
            return false;
        }
        if (this.respondToLinkedin != statusesData.respondToLinkedin) {
            return false;
        }
        if (this.respondToViber != statusesData.respondToViber) {
            return false;
        }
        if (this.respondToSkype != statusesData.respondToSkype) {
            return false;
        }
        if (this.respondToLine != statusesData.respondToLine) {
            return false;
        }
        if (this.respondToKakaoTalk != statusesData.respondToKakaoTalk) {
            return false;
        }
        if (this.respondToSignal != statusesData.respondToSignal) {
            return false;
        }
        if (this.respondToDiscord != statusesData.respondToDiscord) {
            return false;
        }
        return this.respondToMsTeams == statusesData.respondToMsTeams;
    }

    @Override
    public int hashCode() {
        Integer recordId = this.recordId;
        int result = (recordId == null ? 0 : recordId.hashCode()) * 31;
        Integer type = this.type;
        result = ((((result + (type == null ? 0 : type.hashCode())) * 31 + this.name.hashCode()) * 31 + this.messageId)
                * 31 + this.isDefault) * 31;
        String keywords = this.keywords;
        return (((((((((((((((((((result + (keywords != null ? keywords.hashCode() : 0)) * 31
                + this.isKeywordPartOfSentence) * 31 + this.visible) * 31 + this.respondToCalls) * 31
                + this.respondToSms) * 31 + this.respondToWhatsapp) * 31 + this.respondToWhatsappBusiness) * 31
                + this.respondToFacebook) * 31 + this.respondToGoogleVoice) * 31 + this.respondToHangouts) * 31
                + this.respondToInstagram) * 31 + this.respondToTelegram) * 31 + this.respondToLinkedin) * 31
                + this.respondToViber) * 31 + this.respondToSkype) * 31 + this.respondToLine) * 31
                + this.respondToKakaoTalk) * 31 + this.respondToSignal) * 31 + this.respondToDiscord) * 31
                + this.respondToMsTeams;
    }

    @Override
    public String toString() {
        return "StatusesData(_id=" + this.recordId + ", type=" + this.type + ", name=" + this.name + ", message_id="
                + this.messageId + ", is_default=" + this.isDefault + ", keywords=" + this.keywords
                + ", is_keyword_part_of_sentence=" + this.isKeywordPartOfSentence + ", visible=" + this.visible
                + ", respond_to_calls=" + this.respondToCalls + ", respond_to_sms=" + this.respondToSms
                + ", respond_to_whatsapp=" + this.respondToWhatsapp + ", respond_to_whatsapp_business="
                + this.respondToWhatsappBusiness + ", respond_to_facebook=" + this.respondToFacebook
                + ", respond_to_google_voice=" + this.respondToGoogleVoice + ", respond_to_hangouts="
                + this.respondToHangouts + ", respond_to_instagram=" + this.respondToInstagram
                + ", respond_to_telegram=" + this.respondToTelegram + ", respond_to_linkedin=" + this.respondToLinkedin
                + ", respond_to_viber=" + this.respondToViber + ", respond_to_skype=" + this.respondToSkype
                + ", respond_to_line=" + this.respondToLine + ", respond_to_kakao_talk=" + this.respondToKakaoTalk
                + ", respond_to_signal=" + this.respondToSignal + ", respond_to_discord=" + this.respondToDiscord
                + ", respond_to_ms_teams=" + this.respondToMsTeams + ")";
    }
}
