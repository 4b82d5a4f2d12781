/*
 * Copies a feedback payload into display fields, converting the feedback time from seconds to
 * milliseconds.
 */
package ua.com.calvino.model;

import ua.com.calvino.model.json.JsFeedback;

public class Feedback {
    public long id;
    public String avatarUrl;
    public String name;
    public int rating;
    public String feedbackText;
    public long timeMilliseconds;

    public Feedback(final JsFeedback jsFeedback) {
        id = jsFeedback.ID;
        avatarUrl = jsFeedback.ClientAvatarPath;
        name = jsFeedback.ClientName;
        rating = jsFeedback.Rate;
        feedbackText = jsFeedback.FeedbackText;
        // Multiplying by 1000L keeps the product in long arithmetic, so large second counts do not
        // wrap.
        timeMilliseconds = jsFeedback.FeedbackTime * 1000L;
    }
}
