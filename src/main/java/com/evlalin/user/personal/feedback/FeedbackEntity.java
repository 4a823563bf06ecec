/*
 * Getter-only holder of the feedback-record reply: a status and a list of Feedback entries, each
 * with an id, a creation time, the content and the response, all kept as Strings.
 */
package com.evlalin.user.personal.feedback;

import java.util.List;

/**
 * Reply of the feedback record: a status string plus the feedback in data.
 */
public class FeedbackEntity {
    private String status;
    /**
     * Never assigned here; it is null unless set from outside.
     */
    private List<Feedback> data;

    public String getStatus() {
        return status;
    }

    public List<Feedback> getData() {
        return data;
    }

    public static class Feedback {
        private String f_id;
        private String gmt_create;
        private String f_response;
        private String f_content;

        public String getF_id() {
            return f_id;
        }

        public String getGmt_create() {
            return gmt_create;
        }

        public String getF_response() {
            return f_response;
        }

        public String getF_content() {
            return f_content;
        }
    }
}
