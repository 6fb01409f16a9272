package jalredor;

/**
 * Creates the message for a class identifier that the converter does not know by itself; null
 * leaves it to the converter's own lookup.
 */
public interface FTMessageConverterDataSource {
    /**
     * Return null for an unknown identifier; the converter then does its own lookup.
     */
    FTMessage createMessageForClassIdentifier(String classIdentifier);
}
