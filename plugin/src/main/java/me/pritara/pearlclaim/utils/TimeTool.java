/*
 * Keeps a claim's remaining time as a whole number of minutes, with -1 meaning unlimited, and
 * turns it into hours, days, months or text in the active language. A month is always counted as
 * 30 days, so the divisors, the add and subtract chains and the text breakdown all agree. Each add
 * or subtract method scales its argument down to minutes through chained calls, so every change
 * ends in addMinutes or subtractMinutes, which handle the unlimited value.
 */
package me.pritara.pearlclaim.utils;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.lang.Language;
import me.pritara.pearlclaim.lang.Phrase;
import me.pritara.pearlclaim.player.SavedClaim;
import me.pritara.visuals.TextFormat;

public class TimeTool {

    private int minutes; //-1 = Infinite
    private final SavedClaim parent;
    private final PearlClaim plugin;

    public TimeTool(int minutes, SavedClaim parent, PearlClaim plugin) {
        this.minutes = minutes;
        this.parent = parent;
        this.plugin = plugin;
    }

    public int getMinutes() {
        return minutes;
    }

    public double getHours() {
        return (double) minutes / 60;
    }

    public double getDays() {
        return (double) minutes / 1440;
    }

    public double getMonths() {
        return (double) minutes / 43200;
    }

    public String toTime() {
        String format = plugin.getLangManager().getPhrase(Phrase.TIME_FORMAT);
        // Unlimited ignores the format phrase and returns a fixed red-coded word: the English one
        // when the language is English, otherwise the other text.
        if (minutes == -1) {
            return plugin.getLanguage() == Language.ENGLISH ? "&cUnlimited" : "&cSin limite";
        } else {
            // Example: 90061 minutes gives 62 days, 13 hours and 1 minute, and the 62 days then
            // split into 2 months and 2 days.
            int days = minutes / 1440;
            int hours = minutes / 60 % 24;
            int minutesOfHour = minutes % 60;
            int months = days / 30;
            days %= 30;

            format = TextFormat.replaceStrings(format, "%months%", Integer.toString(months), "%days%", Integer.toString(days), "%hours%", Integer.toString(hours), "%minutes%", Integer.toString(minutesOfHour));
        }
        return format;
    }

    /**
     * Gives the same text as toTime for a bare minute count, with no instance needed.
     */
    public static String formatMinutes(int minutes, PearlClaim plugin){
        String format = plugin.getLangManager().getPhrase(Phrase.TIME_FORMAT);
        if (minutes == -1) {
            return plugin.getLanguage() == Language.ENGLISH ? "&cUnlimited" : "&cSin limite";
        } else {
            int days = minutes / 1440;
            int hours = minutes / 60 % 24;
            int minutesOfHour = minutes % 60;
            int months = days / 30;
            days %= 30;

            format = TextFormat.replaceStrings(format, "%months%", Integer.toString(months), "%days%", Integer.toString(days), "%hours%", Integer.toString(hours), "%minutes%", Integer.toString(minutesOfHour));
        }
        return format;
    }

    public void subtractMinutes(int minutes) {
        // Reaching zero or below stores 0, so running out is not read as unlimited (-1); an
        // unlimited time stays unlimited.
        if ((this.minutes - minutes) <= 0) {
            this.minutes = this.minutes == -1 ? -1 : 0;
            return;
        }
        this.minutes = this.minutes - minutes;
    }

    public void subtractHours(int hours) {
        // The product is an int, so it wraps for counts beyond the int range.
        subtractMinutes(hours * 60);
    }

    public void subtractDays(int days) {
        subtractHours(days * 24);
    }

    public void subtractMonths(int months) {
        subtractDays(months * 30);
    }

    public void addMinutes(int minutes) {
        // Adding to an unlimited time restarts from 0, so -1 plus 30 gives 30 finite minutes
        // rather than 29.
        if (this.minutes == -1) {
            this.minutes = 0;
        }
        this.minutes += minutes;
    }

    public void addHours(int hours) {
        addMinutes(hours * 60);
    }

    public void addDays(int days) {
        addHours(days * 24);
    }

    public void addMonths(int months) {
        addDays(months * 30);
    }

    /**
     * No check is made, so passing -1 makes the time unlimited.
     */
    public void setMinutes(int min) {
        this.minutes = min;
    }

}
