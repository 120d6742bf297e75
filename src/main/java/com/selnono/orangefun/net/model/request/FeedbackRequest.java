/*
 * JSON body carrying one feedback text for the feedback call.
 */
package com.selnono.orangefun.net.model.request;

public class FeedbackRequest {
    public String content;
}
