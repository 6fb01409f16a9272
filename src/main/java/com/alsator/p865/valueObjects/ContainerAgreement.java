/*
 * Agreement container that reads its id and its left and right texts from stored properties. It
 * keeps an agreed flag and sends hasAgreed only when the flag actually changes.
 */
package com.alsator.p865.valueObjects;

public class ContainerAgreement extends ContainerBase {
    // Properties
    private Integer _metadataId;
    /**
     * Returns the raw MetadataId text. The Integer field is set separately and is not parsed from
     * this text here.
     */
    public String getMetadataIdString() {
        return readProperty( "MetadataId" );
    }
    public Integer getMetadataId() {
        return _metadataId;
    }
    public void setMetadataId( Integer metadataId ) {
        _metadataId = metadataId;
    }

    public String getTextLeft() {
        return readProperty( "TextLeft" );
    }
    public String getTextRight() {
        return readProperty( "TextRight" );
    }

    public static final String PropertyHasAgreed = "hasAgreed";
    private boolean _hasAgreed;
    public boolean getHasAgreed()
    {
        return _hasAgreed;
    }

    public void setHasAgreed(boolean hasAgreed) {
        if (_hasAgreed != hasAgreed) {
            _hasAgreed = hasAgreed;

            notify(ContainerAgreement.PropertyHasAgreed);
        }
    }
}
