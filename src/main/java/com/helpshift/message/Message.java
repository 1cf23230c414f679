/*
 * Holds one conversation message and, at construction, derives displayTime from the createdAt
 * string: the date is parsed with the input format and reformatted with the display format,
 * preceded by an issue prefix for admin messages.
 */
package com.helpshift.message;

import android.util.Log;

import com.helpshift.util.HelpshiftDateFormats;

import java.text.ParseException;
import java.util.Date;

public final class Message {
    public String messageId;
    public String body;
    public String authorType;
    public String authorName;
    public String displayTime;
    public String type;
    public int sequence;
    public Boolean isVisible = true;
    public Boolean isRead = false;
    public Boolean isEdited = false;
    
    public String authorPrefix = "";
    
    public static String TAG = "HelpShiftDebug";
    
    public Message(String messageId, String body, String authorType, String type, 
            String createdAt, Boolean isRead, String authorName, int sequence, 
            Boolean isEdited, String issueId) {
        this.messageId = messageId;
        this.body = body;
        this.authorType = authorType;
        this.isRead = isRead;
        this.authorName = authorName;
        this.sequence = sequence;
        this.isEdited = isEdited;
        this.type = type;

        // Only admin-authored messages with a non-empty issueId get a prefix; for issueId "42"
        // authorPrefix becomes "42, " and displayTime starts with it.
        if(authorType.equals("admin") && !issueId.equals("")) {
            this.authorPrefix = issueId + ", ";
        } 
        
        // Falls back to the current time when createdAt fails to parse, so a malformed value still
        // yields a display time; the ParseException is only logged.
        Date date = new Date();
        try {
            date = HelpshiftDateFormats.inputFormat.parse(createdAt);
        } catch (ParseException e) {
            Log.d(TAG, e.toString(), e);
        }
        displayTime = authorPrefix + HelpshiftDateFormats.displayFormat.format(date);                    
    }
}
