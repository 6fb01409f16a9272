/*
 * Lets callers supply the container object for a Type name; returning null selects the handler's
 * default.
 */
package content;

public interface IContentHandlerDataSource {
	ContentContainer createContainerForType(String typeName);
}
