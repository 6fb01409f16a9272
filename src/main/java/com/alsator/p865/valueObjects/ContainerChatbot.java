package com.alsator.p865.valueObjects;

/**
 * Chatbot entry (content type "Chatbot"): a folder of conversations, presented like a user whose
 * company and job come from its content properties.
 */
public class ContainerChatbot extends ContainerFolder {
    /**
     * Property names as they appear in the content; renaming them stops existing content from
     * being read.
     */
    public static final String PropertyCompany = "Company";
    public static final String PropertyJob = "Job";

    // Properties
    public String getCompany() {
        return readProperty( ContainerChatbot.PropertyCompany );
    }

    public String getJob() {
        return readProperty( ContainerChatbot.PropertyJob );
    }
}
