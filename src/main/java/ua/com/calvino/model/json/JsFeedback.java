/*
 * Feedback record: order, raw numeric time, rating, text, reply, moderation status and the
 * client's name and avatar.
 */
package ua.com.calvino.model.json;

public class JsFeedback {
    public long ID;
    public int OrderId;
    public long FeedbackTime;
    public int Rate;
    public String FeedbackText;
    public String ResponseText;
    public int ModerationStatus;
    public String ClientName;
    public String ClientAvatarPath;

}
