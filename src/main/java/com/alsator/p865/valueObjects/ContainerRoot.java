package com.alsator.p865.valueObjects;

/**
 * Root of the content tree loaded from data.xml (content type "Root"); its children are the
 * language containers.
 */
public class ContainerRoot extends ContainerBase
{

}
