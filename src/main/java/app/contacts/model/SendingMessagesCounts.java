/*
 * Records one sending run for a profile: row, profile and run ids, the profile name, start and end
 * timestamps as longs, and one count per delivery channel or call type. Everything is fixed at
 * construction except completed, which the shorter constructor starts at false and setCompleted
 * can change later. equals and hashCode cover every field including completed, so marking a run
 * complete makes it unequal to an earlier copy of the same run. toString prints the ids, name,
 * timestamps and all counts.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class SendingMessagesCounts {
    private final int callsCount;
    /**
     * Only non-final field.
     */
    private boolean completed;
    /**
     * The seventeen int count fields, from callsCount to msTeamsCount, are stored as given and
     * take part in equals, hashCode and toString.
     */
    private final int discordCount;
    /**
     * Stored as a raw long; its unit and its ordering against startSendingTime are set by the
     * caller, and nothing here checks them.
     */
    private final long endSendingTime;
    private final int facebookCount;
    private final int googleVoiceCount;
    private final int hangoutsCount;
    /**
     * Row id, kept apart from profileId and runId; equals compares all three, so matching
     * profileId and runId alone don't make two instances equal.
     */
    private final int id;
    private final int instagramCount;
    private final int kakaoTalkCount;
    private final int lineCount;
    private final int linkedInCount;
    private final int msTeamsCount;
    /**
     * Plain int, so unlike the nullable Integer id in ProfilesData it can't represent a missing
     * profile.
     */
    private final int profileId;
    /**
     * Required non-null by the constructor, which is why hashCode calls its hashCode without a
     * null check.
     */
    private final String profileName;
    private final int runId;
    private final int signalCount;
    private final int skypeCount;
    private final int smsCount;
    private final long startSendingTime;
    private final int telegramCount;
    private final int viberCount;
    private final int whatsBusinessCount;
    private final int whatsCount;

    /**
     * Only profileName is checked; counts and times pass through with no range checks, so negative
     * counts or an end earlier than the start are kept as given.
     */
    public SendingMessagesCounts(int id, int profileId, int runId, String profileName, long startSendingTime, long endSendingTime, int callsCount, int smsCount, int whatsCount, int whatsBusinessCount,
            int facebookCount, int googleVoiceCount, int hangoutsCount, int instagramCount, int telegramCount, int linkedInCount, int viberCount, int skypeCount, int lineCount, int kakaoTalkCount,
            int signalCount, int discordCount, int msTeamsCount, boolean completed) {
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        this.id = id;
        this.profileId = profileId;
        this.runId = runId;
        this.profileName = profileName;
        this.startSendingTime = startSendingTime;
        this.endSendingTime = endSendingTime;
        this.callsCount = callsCount;
        this.smsCount = smsCount;
        this.whatsCount = whatsCount;
        this.whatsBusinessCount = whatsBusinessCount;
        this.facebookCount = facebookCount;
        this.googleVoiceCount = googleVoiceCount;
        this.hangoutsCount = hangoutsCount;
        this.instagramCount = instagramCount;
        this.telegramCount = telegramCount;
        this.linkedInCount = linkedInCount;
        this.viberCount = viberCount;
        this.skypeCount = skypeCount;
        this.lineCount = lineCount;
        this.kakaoTalkCount = kakaoTalkCount;
        this.signalCount = signalCount;
        this.discordCount = discordCount;
        this.msTeamsCount = msTeamsCount;
        this.completed = completed;
    }

    /**
     * Same as the full constructor with completed set to false.
     */
    public SendingMessagesCounts(int id, int profileId, int runId, String profileName, long startSendingTime, long endSendingTime, int callsCount, int smsCount, int whatsCount, int whatsBusinessCount,
            int facebookCount, int googleVoiceCount, int hangoutsCount, int instagramCount, int telegramCount, int linkedInCount, int viberCount, int skypeCount, int lineCount, int kakaoTalkCount,
            int signalCount, int discordCount, int msTeamsCount) {
        this(id, profileId, runId, profileName, startSendingTime, endSendingTime, callsCount, smsCount, whatsCount, whatsBusinessCount, facebookCount, googleVoiceCount, hangoutsCount,
                instagramCount, telegramCount, linkedInCount, viberCount, skypeCount, lineCount, kakaoTalkCount, signalCount, discordCount, msTeamsCount, false);
    }

    /**
     * Accessor for signalCount.
     */
    public final int getSignalCount() {
        return this.signalCount;
    }

    public final int getId() {
        return this.id;
    }

    public final int getProfileId() {
        return this.profileId;
    }

    public final int getRunId() {
        return this.runId;
    }

    public final String getProfileName() {
        return this.profileName;
    }

    public final long getStartSendingTime() {
        return this.startSendingTime;
    }

    public final long getEndSendingTime() {
        return this.endSendingTime;
    }

    public final int getSmsCount() {
        return this.smsCount;
    }

    public final int getWhatsCount() {
        return this.whatsCount;
    }

    public final int getWhatsBusinessCount() {
        return this.whatsBusinessCount;
    }

    public final int getFacebookCount() {
        return this.facebookCount;
    }

    public final int getGoogleVoiceCount() {
        return this.googleVoiceCount;
    }

    public final int getHangoutsCount() {
        return this.hangoutsCount;
    }

    public final int getInstagramCount() {
        return this.instagramCount;
    }

    public final int getTelegramCount() {
        return this.telegramCount;
    }

    public final int getLinkedInCount() {
        return this.linkedInCount;
    }

    public final int getViberCount() {
        return this.viberCount;
    }

    public final int getSkypeCount() {
        return this.skypeCount;
    }

    public final int getLineCount() {
        return this.lineCount;
    }

    public final int getKakaoTalkCount() {
        return this.kakaoTalkCount;
    }

    public final int getDiscordCount() {
        return this.discordCount;
    }

    public final int getMsTeamsCount() {
        return this.msTeamsCount;
    }

    /**
     * Reads the only field that can change after construction.
     */
    public final boolean isCompleted() {
        return this.completed;
    }

    /**
     * Changing this changes hashCode, so an instance already used as a key in a hash-based
     * collection should be removed before calling this and re-added afterwards.
     */
    public final void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SendingMessagesCounts)) {
            return false;
        }
        SendingMessagesCounts counts = (SendingMessagesCounts) other;
        // Checks run in declaration order of the constructor arguments, ids first, and return
        // false at the first mismatch; completed is compared last.
        if (this.id != counts.id) {
            return false;
        }
        if (this.profileId != counts.profileId) {
            return false;
        }
        if (this.runId != counts.runId) {
            return false;
        }
        // Null-tolerant comparison, although the constructor already rules out a null profileName.
        if (!Intrinsics.areEqual(this.profileName, counts.profileName)) {
            return false;
        }
        // Timestamps are compared exactly as longs.
        if (this.startSendingTime != counts.startSendingTime) {
            return false;
        }
        if (this.endSendingTime != counts.endSendingTime) {
            return false;
        }
        if (this.callsCount != counts.callsCount) {
            return false;
        }
        if (this.smsCount != counts.smsCount) {
            return false;
        }
        if (this.whatsCount != counts.whatsCount) {
            return false;
        }
        if (this.whatsBusinessCount != counts.whatsBusinessCount) {
            return false;
        }
        if (this.facebookCount != counts.facebookCount) {
            return false;
        }
        if (this.googleVoiceCount != counts.googleVoiceCount) {
            return false;
        }
        if (this.hangoutsCount != counts.hangoutsCount) {
            return false;
        }
        if (this.instagramCount != counts.instagramCount) {
            return false;
        }
        if (this.telegramCount != counts.telegramCount) {
            return false;
        }
        if (this.linkedInCount != counts.linkedInCount) {
            return false;
        }
        if (this.viberCount != counts.viberCount) {
            return false;
        }
        if (this.skypeCount != counts.skypeCount) {
            return false;
        }
        if (this.lineCount != counts.lineCount) {
            return false;
        }
        if (this.kakaoTalkCount != counts.kakaoTalkCount) {
            return false;
        }
        if (this.signalCount != counts.signalCount) {
            return false;
        }
        if (this.discordCount != counts.discordCount) {
            return false;
        }
        if (this.msTeamsCount != counts.msTeamsCount) {
            return false;
        }
        return this.completed == counts.completed;
    }

    public int hashCode() {
        // Worked start: id 1, profileId 2, runId 3 give (1*31+2)*31+3 = 1026, and each later field
        // multiplies by 31 and adds its value. Long.hashCode folds a timestamp to int as x ^ (x
        // >>> 32), and Boolean.hashCode adds 1231 for true or 1237 for false. int overflow wraps
        // silently.
        return ((((((((((((((((((((((this.id * 31 + this.profileId) * 31 + this.runId) * 31 + this.profileName.hashCode()) * 31 + Long.hashCode(this.startSendingTime)) * 31 + Long.hashCode(
                this.endSendingTime)) * 31 + this.callsCount) * 31 + this.smsCount) * 31 + this.whatsCount) * 31 + this.whatsBusinessCount) * 31 + this.facebookCount) * 31 + this.googleVoiceCount) * 31
                + this.hangoutsCount) * 31 + this.instagramCount) * 31 + this.telegramCount) * 31 + this.linkedInCount) * 31 + this.viberCount) * 31 + this.skypeCount) * 31 + this.lineCount) * 31
                + this.kakaoTalkCount) * 31 + this.signalCount) * 31 + this.discordCount) * 31 + this.msTeamsCount) * 31 + Boolean.hashCode(this.completed);
    }

    public String toString() {
        // Uses square brackets and "name:value" pairs separated by spaces, unlike the
        // parenthesized, comma-separated format of the other model classes here.
        StringBuilder builder = new StringBuilder("SendingMessagesCounts[id:");
        builder.append(this.id);
        builder.append(" profileId:");
        builder.append(this.profileId);
        builder.append(" runId:");
        builder.append(this.runId);
        builder.append(" profileName:");
        builder.append(this.profileName);
        builder.append(" startSendingTime:");
        builder.append(this.startSendingTime);
        builder.append(" endSendingTime:");
        builder.append(this.endSendingTime);
        builder.append(" callsCount:");
        builder.append(this.callsCount);
        builder.append(" smsCount:");
        builder.append(this.smsCount);
        builder.append(" whatsCount:");
        builder.append(this.whatsCount);
        builder.append(" whatsBusinessCount:");
        builder.append(this.whatsBusinessCount);
        builder.append(" facebookCount:");
        builder.append(this.facebookCount);
        builder.append(" googleVoiceCount:");
        builder.append(this.googleVoiceCount);
        builder.append(" hangoutsCount:");
        builder.append(this.hangoutsCount);
        builder.append(" instagramCount:");
        builder.append(this.instagramCount);
        builder.append(" telegramCount:");
        builder.append(this.telegramCount);
        builder.append(" linkedInCount:");
        builder.append(this.linkedInCount);
        builder.append(" viberCount:");
        builder.append(this.viberCount);
        builder.append(" skypeCount:");
        builder.append(this.skypeCount);
        builder.append(" lineCount:");
        builder.append(this.lineCount);
        builder.append(" kakaoTalkCount:");
        builder.append(this.kakaoTalkCount);
        builder.append(" signalCount:");
        builder.append(this.signalCount);
        builder.append(" discordCount:");
        builder.append(this.discordCount);
        builder.append(" msTeamsCount:");
        builder.append(this.msTeamsCount);
        builder.append(']');
        return builder.toString();
    }
}
