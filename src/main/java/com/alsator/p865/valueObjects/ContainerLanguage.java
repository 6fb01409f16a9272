package com.alsator.p865.valueObjects;

/**
 * Folder for one language of the content; holds the language code, the two project colours and
 * the Q&A and polling addresses in its content properties.
 */
public class ContainerLanguage extends ContainerFolder {
    /**
     * These keys must match the property names in the content exactly, since the values are looked
     * up by these names.
     */
    public static final String PropertyTwoDigitISOCode = "TwoDigitISOCode";
    public static final String PropertyColor1 = "Color1";
    public static final String PropertyColor2 = "Color2";
    public static final String PropertyUrlQuestions = "UrlQuestions";
    public static final String PropertyUrlPolling = "UrlPolling";

    /**
     * Two-letter language code as stored in the content, for example "en".
     */
    public String getTwoDigitISOCode() {
        return readProperty( ContainerLanguage.PropertyTwoDigitISOCode );
    }

    /**
     * Raw colour text as stored in the content; converted to a colour by the caller.
     */
    public String getColor1String() {
        return readProperty( ContainerLanguage.PropertyColor1 );
    }

    public String getColor2String() {
        return readProperty( ContainerLanguage.PropertyColor2 );
    }

    public String getUrlQuestions() {
        return readProperty( ContainerLanguage.PropertyUrlQuestions );
    }

    public String getUrlPolling() {
        return readProperty( ContainerLanguage.PropertyUrlPolling );
    }
}
